/*
 * A screen that is told whether the upgrade is required or only recommended.
 */
package app.upgrade

/** A screen that shows the force-upgrade dialog when the app is too old for the server. */
interface ForceUpgradeListener {
    enum class ForceUpgradeType { REQUIRED, RECOMMENDED }

    fun onShowForceUpgrade(forceUpgradeType: ForceUpgradeType)
}
