package uk.co.valroro.api

/** The purchase server's API. */
class PurserApi
