/*
 * A RecyclerView view holder that looks up child views by id and caches them in a SparseArray. Its
 * chainable setters for text, image and background each fetch their view through that cache and
 * return the holder.
 */
package app.ui2

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

open class RecyclerHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Inflates the layout without attaching it to parent, because RecyclerView adds the item view
     * itself.
     */
    constructor(layoutRes: Int, parent: ViewGroup) : this(
        LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
    )

    val views = SparseArray<View>()

    /**
     * A missing id throws IllegalStateException here, whereas findView returns null.
     */
    fun requireView(id: Int): View = findView(id) ?: error("No view found with id $id")

    fun findView(id: Int): View? {
        val cached = views[id]
        if (cached != null) {
            return cached
        }
        // Misses are not cached, so an absent id is searched again on every call.
        val view = itemView.findViewById<View>(id) ?: return null
        views.put(id, view)
        return view
    }

    fun setText(id: Int, text: CharSequence?): RecyclerHolder {
        (requireView(id) as TextView).text = text
        return this
    }

    fun setImageResource(id: Int, resId: Int): RecyclerHolder {
        (requireView(id) as ImageView).setImageResource(resId)
        return this
    }

    fun setBackgroundColor(id: Int, color: Int): RecyclerHolder {
        requireView(id).setBackgroundColor(color)
        return this
    }
}
