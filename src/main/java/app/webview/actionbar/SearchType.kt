/*
 * The kinds of search a screen's toolbar can run, or NONE.
 */
package app.webview.actionbar

enum class SearchType { NONE, HASHTAG, ARCHIVE }
