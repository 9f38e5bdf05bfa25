/*
 * View helpers: inflate uses the group for layout params and by default does not attach the view,
 * and show makes a view visible.
 */
package app.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.inflate(layout: Int, attachToRoot: Boolean = false): View = LayoutInflater.from(context).inflate(layout, this, attachToRoot)

fun View.show() {
    visibility = View.VISIBLE
}
