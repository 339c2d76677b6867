/*
 * Lays out and paints even gaps around the cells of a RecyclerView grid. getItemOffsets gives each
 * cell a share of the gap based on its column, so every cell loses the same width. onDraw fills
 * the gaps with the paint colour. The Builder turns dimension and colour resources into pixels and
 * a colour before construction.
 */
package label.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps between the cells of a grid (and around it with includeEdge), painted in one colour.
 */
class GridSpacingDecoration private constructor(
    private val spacing: Int,
    private val edgeSpacing: Int,
    color: Int,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    /**
     * One paint is shared by every rectangle drawn in onDraw.
     */
    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Views being removed or not yet bound have no adapter position, so they get no offsets.
        if (position == RecyclerView.NO_POSITION) return
        // Any layout manager that is not a GridLayoutManager is treated as a single column, so
        // column is always 0.
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = position % spanCount
        if (includeEdge) {
            // Cells share the width evenly: the outer edges get edgeSpacing, inner gaps spacing.
            outRect.left = edgeSpacing + column * (spacing - 2 * edgeSpacing) / spanCount
            outRect.right = spacing - edgeSpacing - (column + 1) * (spacing - 2 * edgeSpacing) / spanCount
            // A position below spanCount is in the first row, which also takes the top edge; every
            // row takes spacing below it.
            if (position < spanCount) outRect.top = edgeSpacing
            outRect.bottom = spacing
        } else {
            // Without edges, 12 and 3 columns give left/right 0/8, 4/4 and 8/0: the inner gaps are
            // 12 and the outer sides are 0.
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            // Only rows after the first get a top gap, so spacing separates rows but nothing is
            // added above the grid.
            if (position >= spanCount) outRect.top = spacing
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val bounds = Rect()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Decorated bounds include the offsets and the child's margins, so the painted area
            // covers both.
            parent.getDecoratedBoundsWithMargins(child, bounds)
            // The top and bottom strips span the full decorated width; the left and right strips
            // only cover the child's height, so the corners are not painted twice.
            c.drawRect(bounds.left.toFloat(), bounds.top.toFloat(), bounds.right.toFloat(), child.top.toFloat(), paint)
            c.drawRect(bounds.left.toFloat(), child.bottom.toFloat(), bounds.right.toFloat(), bounds.bottom.toFloat(), paint)
            c.drawRect(bounds.left.toFloat(), child.top.toFloat(), child.left.toFloat(), child.bottom.toFloat(), paint)
            c.drawRect(child.right.toFloat(), child.top.toFloat(), bounds.right.toFloat(), child.bottom.toFloat(), paint)
        }
    }

    /** Sizes and colour are given as resources. */
    class Builder(private val context: Context) {
        /**
         * Values never set stay 0, and build() uses them as they are.
         */
        private var spacing = 0
        private var edgeSpacing = 0
        private var color = 0
        private var includeEdge = false

        fun setSpacing(dimenRes: Int) = apply { spacing = context.resources.getDimensionPixelSize(dimenRes) }
        fun setEdgeSpacing(dimenRes: Int) = apply { edgeSpacing = context.resources.getDimensionPixelSize(dimenRes) }
        fun setColor(colorRes: Int) = apply { color = ContextCompat.getColor(context, colorRes) }
        fun setIncludeEdge(include: Boolean) = apply { includeEdge = include }
        fun build() = GridSpacingDecoration(spacing, edgeSpacing, color, includeEdge)
    }
}
