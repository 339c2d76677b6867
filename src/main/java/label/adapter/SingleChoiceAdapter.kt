/*
 * Renders a list of strings as a single-choice list. The row at selectedIndex gets a visible check
 * mark and blue text, while all other rows hide the mark and use dark text. Tapping a row passes
 * its position to onItemClick through a throttled click listener; the adapter itself does not move
 * the selection.
 */
package label.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ChoiceItemBinding
import app.ui.setThrottledClickWithInterval

/**
 * A selectedIndex outside 0 until items.size, such as -1, highlights no row.
 */
class SingleChoiceAdapter(
    private val context: Context,
    private val items: List<String>,
    private var selectedIndex: Int, // 选中索引
    private val onItemClick: (Int) -> Unit // 回调返回选中索引
) : RecyclerView.Adapter<SingleChoiceAdapter.ChoiceViewHolder>() {
    private lateinit var binding: ChoiceItemBinding

    inner class ChoiceViewHolder(itemView: ChoiceItemBinding) : RecyclerView.ViewHolder(itemView.root) {
        val binding = itemView
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ChoiceViewHolder {
        binding = ChoiceItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return ChoiceViewHolder(binding)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(
        holder: ChoiceViewHolder,
        position: Int
    ) {
        val binding = holder.binding
        holder.itemView.apply {

            // 设置文本内容
            binding.choiceText.text = items[position]
            // 根据选中索引设置样式
            if (position == selectedIndex) {
                binding.checkMark.visibility = View.VISIBLE
                binding.choiceText.setTextColor(Color.parseColor("#2878ff"))
            } else {
                // INVISIBLE rather than GONE keeps the mark's space, so the text lines up in both
                // selected and unselected rows.
                binding.checkMark.visibility = View.INVISIBLE
                binding.choiceText.setTextColor(Color.parseColor("#262626"))
            }
            // 设置点击事件（防抖）
            setThrottledClickWithInterval {
                // The position captured at bind time is reported, which matches the tapped row
                // because items is a read-only List that this adapter never changes.
                onItemClick(position)
            }
        }
    }
}
