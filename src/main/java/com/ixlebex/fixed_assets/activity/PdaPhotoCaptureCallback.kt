/*
 * Handles the result of a CameraX capture started by InventoryPdaRedActivity. On success it
 * records the saved file's path on the activity, shows the photo in the preview and enables the
 * commit button; on failure it only logs the error.
 */
package com.ixlebex.fixed_assets.activity

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import android.net.Uri
import android.util.Log
import android.view.View
import com.ixlebex.fixed_assets.R
import image.ImageLoader
import java.io.File

internal class PdaPhotoCaptureCallback(private val activity: InventoryPdaRedActivity, private val file: File) :
    ImageCapture.OnImageSavedCallback {

    override fun onError(exc: ImageCaptureException) {
        Log.e("TAG", "Photo capture failed: " + exc.message, exc)
    }

    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
        // The path must be stored before commit is enabled below, because commitPhoto reads
        // photoPath.
        activity.setPhotoPath(file.path)

        ImageLoader.loadWithSize(activity.viewBinding.previewImage, file.path, 0, 0)

        Log.d("TAG", "拍照成功，保存路径: " + Uri.fromFile(file))
        activity.viewBinding.dateText.text = "已拍照"
        activity.viewBinding.previewImage.visibility = View.VISIBLE
        activity.viewBinding.titleText.isEnabled = true
        activity.viewBinding.titleText.setBackgroundResource(R.drawable.bg_confirm_ripple)
    }
}
