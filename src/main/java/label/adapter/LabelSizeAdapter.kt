/*
 * Binds label size choices into item_label_size rows, showing each one as width*length in
 * millimetres and tinting the row container by its isSelected flag.
 */
package label.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.ui2.RecyclerHolder
import base.BaseRecyclerAdapter
import com.ixlebex.fixed_assets.R
import com.ixlebex.fixed_assets.activity.model.LabelSizeInfo

class LabelSizeAdapter(data: List<LabelSizeInfo>) :
    BaseRecyclerAdapter<LabelSizeInfo, RecyclerHolder>(data.toMutableList()) {

    override fun createViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): RecyclerHolder {
        return RecyclerHolder(R.layout.item_label_size, parent)
    }

    override fun convertItem(
        holder: RecyclerHolder,
        position: Int,
        size: LabelSizeInfo?
    ) {
        holder.apply {
            // For example, sizeWide 40 and sizeLong 30 render as "40*30mm".
            setText(
                R.id.textView,
                "${size?.sizeWide}*${size?.sizeLong}mm"
            )

            // size must not be null here because of the !!. isSelected picks the purple_700
            // background, otherwise purple_200.
            if (size!!.isSelected){
                setBackgroundColor(R.id.sizeContainer, ContextCompat.getColor(this@LabelSizeAdapter.context, R.color.purple_700))
            }else{
                setBackgroundColor(R.id.sizeContainer, ContextCompat.getColor(this@LabelSizeAdapter.context, R.color.purple_200))
            }
        }
    }
}
