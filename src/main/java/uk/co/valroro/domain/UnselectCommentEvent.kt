package uk.co.valroro.domain

/** No comment is selected any more. */
class UnselectCommentEvent
