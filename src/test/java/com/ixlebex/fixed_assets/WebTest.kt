/*
 * Opens the feedback and client web screens and acts for the page's file input with the launcher's
 * page file command. It then checks which intent each input started and what file the page got
 * back. Each test reads the host log for "intent" lines and for "page files" answers. openClient
 * points both external storage folders at one temp folder, so a camera photo lands in Pictures
 * under it.
 */
package com.ixlebex.fixed_assets

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import com.ixlebex.fixed_assets.activity.ClientActivity
import com.ixlebex.fixed_assets.activity.FeedbackActivity
import com.ixlebex.fixed_assets.shell.ShadowPageWebView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowEnvironment

/**
 * The shadow records the URL and body posted to the WebView, which the feedback test reads back.
 */
@Config(shadows = [ShadowPageWebView::class])
class WebTest : AppTest() {
    /**
     * The prefix of every plugin call in these tests.
     */
    private val plugin = "call com.ixlebex.fixed_asset/plugin"

    /** What the page's file input received, one entry per answer ("null" for no file). */
    private val answers get() = host.lines().filter { it.startsWith("page files ") }
        .map { it.removePrefix("page files ").removeSurrounding("[", "]") }

    /** The page's file input asks for a file of that type (the launcher's `page file`). */
    private fun fileInput(accept: String) = host.exec("page file $accept")

    private fun openClient(): ClientActivity {
        // One shared storage, as on a device: the public Pictures folder lies in it. A fixed folder, as
        // FileProvider keeps the roots it first resolved for the whole test run.
        val sdcard = File(System.getProperty("java.io.tmpdir"), "web-test-sdcard").toPath()
        // The two folders point at the same path, which makes Pictures a subfolder of that one
        // storage.
        ShadowEnvironment.setExternalStorageDirectory(sdcard)
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard)
        host.exec("$plugin native_client {\"url\":\"https://service.test/chat\"}")
        return host.topActivity() as ClientActivity
    }

    @Test
    fun feedbackPostsTheBodyOpensTheImageChooserAndHandsWeixinLinksOut() {
        host.exec("$plugin native_feedback {\"url\":\"https://feedback.test/form\",\"body\":{\"openid\":\"u7\",\"nickname\":\"Li\",\"empty\":\"\"}}")
        // The shadow is pulled from this same WebView to read what was posted.
        val webView = (host.topActivity() as FeedbackActivity).viewBinding.webView
        val posted = Shadow.extract<ShadowPageWebView>(webView)
        assertEquals("https://feedback.test/form", posted.postedUrl)
        // The empty field is left out of the body. Compared as a set, because the order of the
        // fields is not fixed.
        assertEquals(setOf("openid=u7", "nickname=Li"), posted.postedBody.split("&").toSet())

        fileInput("image/*")
        // Here an image input opens the chooser, not the camera.
        assertEquals("intent android.intent.action.CHOOSER null null", host.last("intent"))
        // The custom-scheme link is handed to a VIEW intent with the same URI.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "weixin://dl/business/?t=abc")
        host.pump()
        assertEquals("intent android.intent.action.VIEW weixin://dl/business/?t=abc null", host.last("intent"))
    }

    @Test
    fun clientFileInputsStartTheirIntentsAndAnswerThePage() {
        // Every camera and media permission is granted up front, so no explanation dialog appears.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val activity = openClient()
        val webView = activity.viewBinding.webView
        assertEquals("https://service.test/chat", shadowOf(webView).lastLoadedUrl)

        fileInput("image/*")
        assertEquals("intent android.media.action.IMAGE_CAPTURE null null", host.last("intent"))
        // The camera returns no data, so the answer becomes a jpg file in Pictures with a numeric
        // name.
        shadowOf(activity).receiveResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null)
        fileInput("video/*")
        assertEquals("intent android.media.action.VIDEO_CAPTURE null null", host.last("intent"))
        val video = Intent().setData(Uri.parse("content://media/external/video/media/7"))
        shadowOf(activity).receiveResult(Intent(MediaStore.ACTION_VIDEO_CAPTURE), Activity.RESULT_OK, video)
        fileInput("application/pdf")
        assertEquals("intent android.intent.action.CHOOSER null null", host.last("intent"))
        // A cancelled choice still gets an answer: "null".
        shadowOf(activity).receiveResult(Intent(Intent.ACTION_CHOOSER), Activity.RESULT_CANCELED, null)
        fileInput("application/pdf")
        val picked = Intent().setData(Uri.parse("file:///sdcard/Download/a.pdf"))
        shadowOf(activity).receiveResult(Intent(Intent.ACTION_CHOOSER), Activity.RESULT_OK, picked)

        // There are four inputs and four answers, in the order they were made.
        assertEquals(4, answers.size)
        assertEquals(true, answers[0].matches(Regex("file:///.*/Pictures/\\d+\\.jpg")))
        assertEquals(listOf("content://media/external/video/media/7", "null", "file:///sdcard/Download/a.pdf"), answers.drop(1))
    }

    @Test
    fun aFirstTimeCameraGrantGoesOnToTheCamera() {
        val activity = openClient()
        fileInput("image/*")
        // No permission was granted in this test, so the dialog comes first.
        host.exec("click button1") // the explanation dialog's confirm
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Delivering the result by hand, with the request's own code, takes the app on to the
        // camera.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        host.pump()
        assertEquals("intent android.media.action.IMAGE_CAPTURE null null", host.last("intent"))
    }
}
