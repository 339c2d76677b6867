/*
 * Shows a dialog that cannot be cancelled, with a device image, a device name and a percentage
 * progress bar. Callers push updates through setProgress once the dialog exists. A null name or
 * image URL falls back to an empty string, and R.mipmap.device_default is passed to ImageLoader
 * for both of its image arguments.
 */
package com.ixlebex.fixed_assets.view

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ixlebex.fixed_assets.R
import app.device.DensityUtils
import image.ImageLoader

class PrinterUpdateDialog(
    private val context: Activity,
    private val imageUrl: String?,
    private val name: String?,
    private val max: Int = 100
) : AlertDialog(context) {

    private lateinit var mProgress: ProgressBar
    private lateinit var mProgressText: TextView

    @SuppressLint("SetTextI18n", "InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_printer_update, null)
        mProgress = view.findViewById(R.id.pbProgress)
        mProgressText = view.findViewById(R.id.tvProgressText)
        val name = view.findViewById<TextView>(R.id.tvName)
        val image = view.findViewById<ImageView>(R.id.ivImage)
        // this.name is the constructor value, since the local name shadows it inside this method.
        name.text = this.name ?: ""
        mProgressText.text = "0%"
        // The label prints progress exactly as given, not as a share of max, so it matches the
        // bar's fill only when max is 100.
        mProgress.max = max
        ImageLoader.load(image, imageUrl ?: "", R.mipmap.device_default, R.mipmap.device_default)
        setView(view)
        setCancelable(false)
        super.onCreate(savedInstanceState)

        window?.setBackgroundDrawableResource(R.drawable.bg_transparent)
        val params = window?.attributes
        // This dialog uses 60% of the screen width, so a 1080 px screen gives 648 px.
        params?.width = (DensityUtils.screenWidth(context) * 0.6).toInt()
        window?.attributes = params
    }

    @SuppressLint("SetTextI18n")
    fun setProgress(progress: Int) {
        mProgress.progress = progress
        mProgressText.text = "$progress%"
    }
}
