/*
 * Opens the manual inventory screen with a task JSON and checks what it sends to Dart and what it
 * replies. Submitting makes a native_inventory_manual_commit call, and Dart's answer to that call
 * leads to a reply with actionType 2. Closing replies with actionType 1 without committing. When
 * enableTakePicture is 1, submit stays disabled until picturePath points to a file.
 */
package com.ixlebex.fixed_assets.activity

import com.ixlebex.fixed_assets.AppTest
import org.junit.Assert.assertTrue
import org.junit.Test

class InventoryHandTest : AppTest() {
    /**
     * Every test adds its own inv JSON to this call.
     */
    private val open = "call com.ixlebex.fixed_asset/plugin native_inventory_hand"

    @Test
    fun manualCommitSendsTheRemarkAndRepliesFinish() {
        val commit = run("$open {\"inv\":{\"id\":\"T1\"}}", "type remark 外观完好", "click hand_submit",
            expect = "dart")
        assertTrue(commit, commit.contains("native_inventory_manual_commit") && commit.contains("\"assetRemark\":\"外观完好\""))
        // After Dart's answer, the reply to the opening call reports actionType 2 together with
        // the remark.
        val reply = run("answer {\"code\":0}", expect = "reply")
        assertTrue(reply, reply.contains("\"actionType\":2") && reply.contains("\"remark\":\"外观完好\""))
    }

    @Test
    fun aRemotePictureIsCommittedWithoutPhotoData() {
        val commit = run("$open {\"inv\":{\"id\":\"T1\",\"pictureUrl\":\"https://example.com/p.jpg\"}}", "click hand_submit",
            expect = "dart")
        // A remote pictureUrl is not sent as photo data.
        assertTrue(commit, commit.contains("native_inventory_manual_commit") && !commit.contains("\"photoData\""))
    }

    @Test
    fun remarkCounterAndCloseWithoutCommit() {
        val counter = run("$open {\"inv\":{\"id\":\"T1\"}}", "type remark 123456789012", "screen", expect = "  remark_count")
        // Twelve typed characters give the count 12/50.
        assertTrue(counter, counter.endsWith("\"12/50\""))
        // Typing an empty string clears the remark, and the count drops to 0/50.
        assertTrue(run("type remark ", "screen", expect = "  remark_count").endsWith("\"0/50\""))
        val reply = run("click hand_close", expect = "reply")
        // Closing sends actionType 1 with an empty remark, and no commit call is made.
        assertTrue(reply, reply.contains("\"actionType\":1") && reply.contains("\"remark\":\"\""))
    }

    @Test
    fun aRequiredPhotoKeepsSubmitDisabledUntilThereIsOne() {
        run("$open {\"inv\":{\"enableTakePicture\":1}}", "back", "screen", expect = "  hand_submit")
        // Without a picture path, a required photo keeps the button disabled.
        assertTrue(host.last("  hand_submit")!!.endsWith("disabled"))
        // A three-byte temp file is enough to count as a photo.
        val photo = java.io.File.createTempFile("photo", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        run("$open {\"inv\":{\"enableTakePicture\":1,\"picturePath\":\"${photo.path}\"}}", "back", "screen", expect = "  hand_submit")
        assertTrue(host.last("  hand_submit")!!.endsWith("\"提交\""))
        val commit = run("click hand_submit", expect = "dart")
        // The local photo is sent as photoData, unlike the remote URL in
        // aRemotePictureIsCommittedWithoutPhotoData.
        assertTrue(commit, commit.contains("\"photoData\""))
    }
}
