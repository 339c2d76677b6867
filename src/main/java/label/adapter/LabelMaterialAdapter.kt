/*
 * Shows label materials as rows with a name and a rounded photo, keeping at most one of them
 * marked as selected. onBindViewHolder styles each row from the item's isSelected flag and
 * installs a throttled click handler. That handler rewrites isSelected across the shared items
 * list, redraws every row, and then passes the newly chosen item to onItemClick. setItems replaces
 * the list contents and redraws.
 */
package label.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.databinding.MaterialItemBinding
import app.ui.setThrottledClickWithInterval
import com.ixlebex.fixed_assets.R
import com.ixlebex.fixed_assets.activity.model.LabelMaterialInfo
import image.ImageLoader

/**
 * items is the list the adapter both shows and mutates; clicks edit isSelected on these same
 * objects, so anyone holding them sees the change.
 */
class LabelMaterialAdapter(
    private val context: Context,
    private val items: MutableList<LabelMaterialInfo> = mutableListOf(),
    private val onItemClick: (LabelMaterialInfo) -> Unit
) : RecyclerView.Adapter<LabelMaterialAdapter.MaterialViewHolder>() {
    private lateinit var binding: MaterialItemBinding

    inner class MaterialViewHolder(item: MaterialItemBinding) : RecyclerView.ViewHolder(item.root) {
        val binding = item
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MaterialViewHolder {
        binding = MaterialItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return MaterialViewHolder(binding)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(
        holder: MaterialViewHolder,
        position: Int
    ) {
        val binding = holder.binding
        val item = items[position]
        holder.itemView.apply {
            // Both branches set the drawable, padding, colour and text, so a recycled view never
            // keeps the previous row's check mark or blue colour.
            if (item.isSelected) {
                binding.materialName.apply {
                    setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_selectmark, 0, 0, 0)
                    compoundDrawablePadding = 15
                    setTextColor(ContextCompat.getColor(context, R.color.color_2878FF))
                    text = item.name
                }
            } else {
                binding.materialName.apply {
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    compoundDrawablePadding = 15
                    setTextColor(ContextCompat.getColor(context, R.color.color_141616))
                    text = item.name
                }
            }

            //加载图片
            binding.materialImage.tag = position
            if (binding.materialImage.tag == position) {
                // A null photoUrl is passed as an empty string, and the placeholder drawable is
                // also used as the error image.
                ImageLoader.loadRoundedImage(
                    url = item.photoUrl ?: "",
                    imageView = binding.materialImage,
                    placeholder = R.drawable.svg_placeholder,
                    error = R.drawable.svg_placeholder,
                    cornerRadius = 12

                )
            }

            setThrottledClickWithInterval {
                // Tapping the row that is already selected does nothing, so the selection cannot
                // be cleared this way and the callback does not fire twice.
                if (item.isSelected) return@setThrottledClickWithInterval
                // Because of the early return, the clicked item always flips to true here and
                // every other item is set to false; with A selected, tapping C leaves only C
                // selected.
                items.forEach { data ->
                    if (item == data) {
                        data.isSelected = !data.isSelected
                    } else {
                        data.isSelected = false
                    }
                }
               // A full redraw is needed because both the old and the new selected rows change.
               notifyDataSetChanged()
               if(item.isSelected){
                   onItemClick(item)
               }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: List<LabelMaterialInfo>?) {
        // A null or empty list is ignored, so the current rows stay in place rather than being
        // cleared.
        if(list.isNullOrEmpty()){
            return
        }
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

}
