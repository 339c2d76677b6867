package base

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView adapter over a mutable list: subclasses make the holder and bind one item; a row
 * click goes to the listener set with setOnItemClickListener.
 */
abstract class BaseRecyclerAdapter<T, VH : RecyclerView.ViewHolder>(
    private var data: MutableList<T> = mutableListOf()
) : RecyclerView.Adapter<VH>() {

    /** The context of the list this adapter is attached to (set when the first holder is made). */
    lateinit var context: Context

    private var onItemClickListener: OnItemClickListener? = null

    fun interface OnItemClickListener {
        fun onItemClick(adapter: BaseRecyclerAdapter<*, *>, view: View, position: Int)
    }

    abstract fun createViewHolder(context: Context, parent: ViewGroup, viewType: Int): VH

    abstract fun convertItem(holder: VH, position: Int, item: T?)

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    fun getData(): MutableList<T> = data

    /** Replaces the items (null clears them) and redraws the list. */
    fun setList(list: Collection<T>?) {
        if (list !== data) {
            data = list?.toMutableList() ?: mutableListOf()
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        context = parent.context
        val holder = createViewHolder(context, parent, viewType)
        holder.itemView.setOnClickListener { view ->
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                onItemClickListener?.onItemClick(this, view, position)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        convertItem(holder, position, data.getOrNull(position))
    }

    override fun getItemCount(): Int = data.size
}
