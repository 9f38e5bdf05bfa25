package uk.co.valroro.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import uk.co.valroro.giphy.GifSet

/**
 * The GIF picker. Searching GIFs is the GIF service's (not here): the GifSet picked there comes
 * in as GIPHY_PARCELABLE and goes back to the caller; with none the pick is cancelled.
 */
class GiphyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val gif = intent.getParcelableExtra<GifSet>(EXTRA)
        if (gif != null) setResult(RESULT_OK, Intent().putExtra(EXTRA, gif)) else setResult(RESULT_CANCELED)
        finish()
    }

    companion object {
        const val EXTRA = "GIPHY_PARCELABLE"
    }
}
