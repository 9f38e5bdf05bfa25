package app.upgrade

/** A screen whose children can be refreshed. */
interface UiRefreshListener
