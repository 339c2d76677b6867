/*
 * A RecyclerView holder whose item view is a full-size FrameLayout showing at most one state view.
 * The initial content is attached while that layout is created, and replaceContent later swaps it
 * through the same attach routine.
 */
package app.ui2

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.state.StateHost

class StateContainer(
    parent: ViewGroup,
    content: View?,
    val stateLayout: FrameLayout = FrameLayout(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        /**
         * Runs while the default argument is evaluated, before the holder exists, so attach cannot
         * use instance members.
         */
        attach(this, content)
    }
) : RecyclerView.ViewHolder(stateLayout), StateHost {

    /**
     * 移除旧状态视图，添加新状态视图；视图没有 LayoutParams 时设置居中的默认值。
     */
    fun replaceContent(view: View?) {
        attach(stateLayout, view)
    }

    companion object {
        private fun attach(group: ViewGroup, view: View?) {
            // Null clears the layout and leaves no state view.
            if (view == null) {
                group.removeAllViews()
                return
            }
            // Attaching the view that is already the only child does nothing, so it is not removed
            // and re-added.
            if (group.childCount == 1 && group.getChildAt(0) == view) {
                return
            }
            (view.parent as? ViewGroup)?.removeView(view)
            if (view.layoutParams == null) {
                view.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { gravity = Gravity.CENTER }
            }
            group.removeAllViews()
            group.addView(view)
        }
    }
}
