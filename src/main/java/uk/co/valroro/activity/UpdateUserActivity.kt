/*
 * A MainActivity that shows the startup layout; everything else comes from MainActivity.
 */
package uk.co.valroro.activity

import android.os.Bundle
import app.main.MainActivity
import uk.co.valroro.tomiarayomi1.R

/** Where the user completes their profile. */
class UpdateUserActivity : MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_startup)
    }
}
