/*
 * Covers WeChat login and app updates through plugin calls. The login test has the WeChat SDK
 * deliver an auth answer to the app and expects the pending wx_login call to get the code. The
 * update tests run a local HTTP server. A complete chunked download must be saved intact, fetched
 * with the stored token, show 100% and start an install intent. A download cut off halfway must
 * show a failure toast, close the progress dialog and leave no file.
 */
package com.ixlebex.fixed_assets

import android.app.AlertDialog
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import com.ixlebex.fixed_assets.application.AssetApplication
import com.sun.net.httpserver.HttpServer
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

/**
 * Robolectric must instrument the WeChat SDK package for its message classes to run inside the
 * test.
 */
@Config(instrumentedPackages = ["com.tencent.mm.opensdk"])
class LoginAndUpdateTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun weChatAuthAnswerRepliesToThePendingCall() {
        // The reply to wx_login stays pending until the auth answer below arrives.
        host.exec("call com.ixlebex.fixed_asset/plugin wx_login {}")
        // What the WeChat app sends back: the SDK's message intent carrying a SendAuth answer
        val answer = Bundle().apply {
            SendAuth.Resp().apply { errCode = 0; code = "071Xy" }.toBundle(this)
            putString("wx_token_key", "com.tencent.mm.openapi.token")
        }
        // The message targets the app's own package, as the WeChat app would.
        MMessageActV2.send(app, MMessageActV2.Args().apply { targetPkgName = app.packageName; bundle = answer; launchMode = 0 })
        host.pump()
        // The pending call is answered with the auth code and a login flag.
        assertEquals("reply {\"code\":\"071Xy\",\"wxLogin\":true}", host.last("reply"))
    }

    @Test
    fun updateDownloadsShowsProgressAndInstallsTheCompleteFile() {
        // The bytes repeat every 251, so a chunk written at the wrong offset or twice would not
        // match on readback.
        val apk = ByteArray(200_000) { (it % 251).toByte() }
        var token: String? = null
        AssetApplication.setToken("tk-1")
        // Port 0 lets the system choose a free port. It is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/app.apk") { ex ->
            token = ex.requestHeaders.getFirst("authorization")
            ex.sendResponseHeaders(200, 0) // chunked: no length known in advance
            ex.responseBody.use { it.write(apk) }
        }
        server.start()
        try {
            val dir = "${app.cacheDir}/update/"
            host.exec("call com.ixlebex.fixed_asset/plugin native_app_update {\"url\":\"http://127.0.0.1:${server.address.port}/app.apk\",\"path\":\"$dir\",\"fileName\":\"app.apk\",\"force\":true}")
            // Polls for up to 100 × 50 ms = 5 seconds until an install intent line is printed.
            repeat(100) { if (host.last("intent") == null) host.exec("wait 50") }
            // The cache directory's update/app.apk is shared through the app's FileProvider as
            // cache/update/app.apk, typed as a package archive.
            assertEquals("intent android.intent.action.VIEW content://com.ixlebex.fixed_assets.fileProvider/cache/update/app.apk application/vnd.android.package-archive", host.last("intent"))
            assertArrayEquals(apk, File(dir, "app.apk").readBytes())
            assertEquals("tk-1", token)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("100%", dialog.findViewById<TextView>(R.id.tvProgress).text.toString())
            assertEquals(100, dialog.findViewById<ProgressBar>(R.id.promarKhorizontal).progress)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun brokenUpdateDownloadClosesTheDialogAndLeavesNoFile() {
        // The connection drops after half of the announced length
        val server = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))
        thread {
            server.accept().use { socket ->
                socket.getInputStream().read(ByteArray(4096))
                // The response announces 200000 bytes, sends 100000, and then the socket is
                // closed.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 200000\r\n\r\n".toByteArray() + ByteArray(100_000))
            }
        }
        try {
            val dir = "${app.cacheDir}/update/"
            host.exec("call com.ixlebex.fixed_asset/plugin native_app_update {\"url\":\"http://127.0.0.1:${server.localPort}/app.apk\",\"path\":\"$dir\",\"fileName\":\"app.apk\",\"force\":true}")
            // Polls for up to 5 seconds until a toast appears.
            repeat(100) { if (ShadowToast.getTextOfLatestToast() == null) host.exec("wait 50") }
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast())
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            // The partial download must not be left at the target path.
            assertFalse(File(dir, "app.apk").exists())
        } finally {
            server.close()
        }
    }
}
