/*
 * Shows print progress as "progress/max" and lets the user cancel, pause or resume through caller
 * callbacks. The pause button's text doubles as state: "暂停打印" means printing and "继续打印" means
 * paused, alongside the isPause flag. A first tap switches the view to paused and calls pause. The
 * next tap only clears isPause and calls resume, so the paused look stays until a later
 * setProgress with isPrint restores the printing look. setPauseInfo and setProgress use views
 * bound in onCreate, so they must only be called after the dialog is created.
 */
package com.ixlebex.fixed_assets.view

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.ixlebex.fixed_assets.R
import app.device.DensityUtils
import app.ui.setThrottledClick
import app.ui.setThrottledClickWithInterval

/**
 * 打印进度对话框
 */
class PrintProgressDialog(
    private val context: Activity,
    private val max: Int = 100,
    private val cancel: () -> Unit,
    private val pause: () -> Unit,
    private val resume: () -> Unit
) : AlertDialog(context) {

    private lateinit var mProgress: ProgressBar
    private lateinit var mProgressText: TextView
    private lateinit var mCancelText: TextView
    private lateinit var mTitleText: TextView
    private lateinit var mPauseText: TextView
    private lateinit var mMessageText: TextView
    /**
     * Set only by a user pause tap. setPauseInfo leaves it false, so a pause shown that way is
     * undone by the next printing setProgress.
     */
    private var isPause = false

    @SuppressLint("SetTextI18n", "InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_print_progress, null)
        mProgress = view.findViewById(R.id.pbProgress)
        mProgressText = view.findViewById(R.id.tvProgressText)
        mCancelText = view.findViewById(R.id.tvCancel)
        mPauseText = view.findViewById(R.id.tvPause)
        mTitleText = view.findViewById(R.id.tvTitle)
        mMessageText = view.findViewById(R.id.tvMessage)

        mCancelText.setThrottledClick {
            cancel.invoke()
            dismiss()
        }

        mPauseText.setThrottledClickWithInterval(interval = 2000L) {
            // Because the text is checked as well as the flag, a pause shown by setPauseInfo sends
            // this tap to the resume branch.
            if (mPauseText.text == "暂停打印" && !isPause) {
                mTitleText.text = "打印暂停"
                mPauseText.text = "继续打印"
                mMessageText.text = ""
                mProgress.progressDrawable =
                    ContextCompat.getDrawable(view.context, R.drawable.progress_red)
                isPause = true
                pause.invoke()
            } else {
                // Only the flag and the callback change here. The title, label and colour stay
                // paused until setProgress switches them back.
                isPause = false
                resume.invoke()
            }
        }

        // The label starts at zero. With max 100, setProgress(40) later shows "40/100".
        mProgressText.text = "0/$max"

        mProgress.setMax(max)

        setCancelable(false)

        setView(view)

        super.onCreate(savedInstanceState)

        window?.setBackgroundDrawableResource(R.drawable.bg_transparent)
        val params = window?.attributes
        params?.width = (DensityUtils.instance.screenWidth(context) * 0.7).toInt()
        window?.attributes = params
    }

    fun setPauseInfo(msg: String) {
        mMessageText.text = msg
        mTitleText.text = "打印暂停"
        mPauseText.text = "继续打印"
        mProgress.progressDrawable =
            ContextCompat.getDrawable(context, R.drawable.progress_red)
    }

    private fun setResume() {
        mTitleText.text = "正在打印..."
        mPauseText.text = "暂停打印"
        mMessageText.text = "请勿开盖或断开蓝牙"
        mProgress.progressDrawable =
            ContextCompat.getDrawable(context, R.drawable.progress_green)
    }

    @SuppressLint("SetTextI18n")
    fun setProgress(progress: Int, isPrint: Boolean = true) {
        // The printing look is restored only while the view shows paused but the user has not
        // paused. For example, after a resume tap, setProgress(3) turns the bar green again,
        // whereas while isPause is true only the numbers change.
        if (mPauseText.text == "继续打印" && isPrint && !isPause) {
            setResume()
        }
        mProgress.progress = progress
        mProgressText.text = "$progress/$max"
    }
}
