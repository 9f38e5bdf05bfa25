/*
 * Shows a list and a search field. Each edit of the field starts a search on the io scheduler and
 * disposes the one before. The answer, delivered on the main thread, replaces both the gifs list
 * and the adapter's titles. A tap returns the matching Gif converted to a GifSet. The pending
 * search is disposed when the screen is destroyed.
 */
package uk.co.valroro.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.giphy.GiphyApi
import uk.co.valroro.tomiarayomi1.R

/**
 * The GIF picker: it lists the GIFs that the GIF service finds for the typed query, by title. The
 * GifSet tapped goes back to the caller as GIPHY_PARCELABLE; back cancels the pick.
 */
class GiphyActivity : AppCompatActivity() {

    private var gifs = emptyList<GiphyApi.Gif>()
    private var search: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_giphy)
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1)
        val list = findViewById<ListView>(R.id.giphy_list)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(RESULT_OK, Intent().putExtra(EXTRA, gifs[position].toGifSet()))
            finish()
        }
        findViewById<EditText>(R.id.giphy_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // only the answer to the latest query is shown
                search?.dispose()
                search = DiscipleApplication.appComponent.giphyApi.search(s.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ found ->
                        gifs = found.data
                        // gifs is assigned before the adapter is refilled, so any row the user can
                        // tap has its entry.
                        adapter.clear()
                        adapter.addAll(gifs.map { it.title })
                    }, { it.printStackTrace() })
            }
        })
    }

    override fun onDestroy() {
        // Disposing here keeps a late answer from filling the adapter of a destroyed screen.
        search?.dispose()
        super.onDestroy()
    }

    companion object {
        const val EXTRA = "GIPHY_PARCELABLE"
    }
}
