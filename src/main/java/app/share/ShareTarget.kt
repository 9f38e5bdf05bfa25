/*
 * Names the destinations a share can be sent to.
 */
package app.share

enum class ShareTarget { email, facebook, gmail }
