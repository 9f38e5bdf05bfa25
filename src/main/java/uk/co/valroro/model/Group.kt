package uk.co.valroro.model

/** A wall or group that posts go to. */
class Group(val key: String = "", val name: String = "")
