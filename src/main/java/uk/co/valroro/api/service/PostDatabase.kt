package uk.co.valroro.api.service

/** Posts kept while the app runs, for the older API's screens. */
class PostDatabase
