/*
 * Binds label tags into item_label_tag rows: the tag name, a check mark and blue text when the
 * tag's selected field equals 1, and an image loaded from tagUrl. Selection is only read here, and
 * nothing in this adapter changes it.
 */
package label.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ui2.RecyclerHolder
import base.BaseRecyclerAdapter
import com.ixlebex.fixed_assets.R
import com.ixlebex.fixed_assets.activity.model.Label
import image.ImageLoader

class LabelTagAdapter(data: MutableList<Label> = mutableListOf()) :
    BaseRecyclerAdapter<Label, RecyclerHolder>(data) {

    override fun createViewHolder(context: Context, parent: ViewGroup, viewType: Int): RecyclerHolder {
        return RecyclerHolder(R.layout.item_label_tag, parent)
    }

    override fun convertItem(holder: RecyclerHolder, position: Int, label: Label?) {
        // The TextView is fetched directly because holder.setText alone cannot set compound
        // drawables or the text colour.
        val tagNameView = holder.requireView(R.id.tagName) as TextView
        holder.setText(R.id.tagName, label?.tagName)
        // selected is compared to 1, so 0, any other value, or a null label all render as
        // unselected.
        if (label?.selected == 1) {
            // 添加选中图标
            tagNameView.apply {
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_selectmark, 0, 0, 0)
                compoundDrawablePadding = 15
                setTextColor(ContextCompat.getColor(context, R.color.color_2878FF))
            }
        } else {
            // Clearing the drawable and colour keeps a recycled row from showing the previous
            // tag's selected style.
            tagNameView.apply {
                setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                setTextColor(ContextCompat.getColor(context, R.color.color_141616))
            }
        }
        val img = holder.requireView(R.id.tagImage) as ImageView

        img.apply {
            tag = position
            if (tag == position) {
                // A missing tagUrl is passed as an empty string, with the placeholder also used as
                // the error drawable.
                ImageLoader.loadImage(
                    this,
                    label?.tagUrl ?: "",
                    placeholder = R.drawable.svg_placeholder,
                    error = R.drawable.svg_placeholder,
                )
            }
        }

    }
}
