/*
 * Receives the outcome of a capture started by InventoryHandActivity's capture toggle. A failure
 * is only logged and leaves submit disabled. A saved file is shown in handPhoto and its path
 * becomes the activity's picturePath for submit. The screen then switches to the photo-taken
 * state.
 */
package com.ixlebex.fixed_assets.activity

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import android.net.Uri
import android.util.Log
import android.view.View
import image.ImageLoader
import com.ixlebex.fixed_assets.R
import java.io.File

class PhotoCaptureCallback(
    private val activity: InventoryHandActivity,
    private val file: File
) : ImageCapture.OnImageSavedCallback {

    override fun onError(exc: ImageCaptureException) {
        Log.e("TAG", "Photo capture failed: ${exc.message}", exc)
    }

    /**
     * Called on the main executor given to takePicture, so views are updated directly.
     */
    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
        // Unbinding stops the preview so the saved image replaces it; unchecking the toggle
        // rebinds the camera for a retake.
        activity.cameraProvider?.unbindAll()
        val binding = activity.viewBinding

        ImageLoader.loadWithSize(
            binding.handPhoto,
            file.path,
            0,
            0
        )
        activity.picturePath = file.path
        Log.d("TAG", "拍照成功，保存路径: ${Uri.fromFile(file)}")

        binding.run {
            handTitle.text = "已拍照"
            handPhoto.visibility = View.VISIBLE
            handSubmit.isEnabled = true
            handSubmit.setBackgroundResource(R.drawable.blue_btn_selector0)
        }
    }
}
