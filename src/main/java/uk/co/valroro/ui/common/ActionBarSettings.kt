package uk.co.valroro.ui.common

/** A screen's toolbar settings: the same class as the home screen's ActionBarConfig. */
typealias ActionBarSettings = app.webview.actionbar.ActionBarConfig
