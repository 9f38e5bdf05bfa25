package uk.co.valroro.ui.common

/** What the toolbar's left icon does: nothing, go back, or close the screen. */
enum class LeftIconMode { NONE, BACK, CLOSE }
