/*
 * A MainActivity that only sets the startup layout; all other behaviour is inherited.
 */
package uk.co.valroro.activity.startup

import android.os.Bundle
import app.main.MainActivity
import uk.co.valroro.tomiarayomi1.R

/** The screen before the paywall. */
class PrePayWallActivity : MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_startup)
    }
}
