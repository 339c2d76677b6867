package drivers

import android.database.MatrixCursor
import android.graphics.Rect
import android.widget.CursorAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.util.Consumer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.AlertDialogWrapper
import app.flow.ConsumerFlowRegistry
import app.flow2.SerialProducer
import app.ui2.RecyclerHolder
import app.ui2.StateContainer
import com.ixlebex.fixed_assets.R
import com.ixlebex.fixed_assets.activity.model.RFIDInventoryData
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import label.adapter.RfidInventoryAdapter
import model.AlbumItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ui.album.AlbumSpinner
import ui.album.GridSpacingItemDecoration
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class SmallPartsTest {
    private val context = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()

    @Test
    fun albumSpinnerShowsTheChosenAlbum() {
        val cursor = MatrixCursor(arrayOf("_id", AlbumItem.COLUMN_ID, AlbumItem.COLUMN_NAME, AlbumItem.COLUMN_COUNT))
        cursor.addRow(arrayOf(1, "b1", "Camera", 12))
        cursor.addRow(arrayOf(2, "b2", "Screenshots", 3))
        val spinner = AlbumSpinner(context)
        spinner.setAdapter(object : CursorAdapter(context, cursor, 0) {
            override fun newView(c: android.content.Context, cur: android.database.Cursor, p: android.view.ViewGroup) = TextView(c)
            override fun bindView(v: android.view.View, c: android.content.Context, cur: android.database.Cursor) {}
        })
        val label = TextView(context)
        label.setCompoundDrawables(null, null, android.graphics.drawable.ColorDrawable(0), null)
        spinner.setLabelView(label)
        spinner.selectPosition(context, 1)
        assertEquals("Screenshots", label.text.toString())
    }

    @Test
    fun gridDecorationSpacesColumns() {
        val list = RecyclerView(context)
        list.layoutManager = GridLayoutManager(context, 3)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(p: android.view.ViewGroup, t: Int) = object : RecyclerView.ViewHolder(TextView(context)) {}
            override fun onBindViewHolder(h: RecyclerView.ViewHolder, pos: Int) {}
            override fun getItemCount() = 3
        }
        list.measure(300, 300); list.layout(0, 0, 300, 300)
        val out = Rect()
        GridSpacingItemDecoration(3, 30, true).getItemOffsets(out, list.getChildAt(1), list, RecyclerView.State())
        assertEquals(Rect(20, 30, 20, 30), out)
    }

    @Test
    fun rfidInventoryAdapterBindsRows() {
        val adapter = RfidInventoryAdapter(mutableListOf(RFIDInventoryData("Laptop", "E2001", "A1")), editable = false)
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(holder, 0)
        assertEquals("Laptop", (holder.requireView(R.id.inventoryName) as TextView).text)
        assertEquals("E2001", (holder.requireView(R.id.rfidCode) as TextView).text)
        assertEquals(R.drawable.svg_delete, shadowOf((holder.requireView(R.id.edit) as ImageView).drawable).createdFromResId)
    }

    @Test
    fun helpersDoWhatTheyShow() {
        val dialog = AlertDialogWrapper(context)
        var clicked = false
        dialog.setTitle("Delete?")
        dialog.setPositiveButton("OK") { clicked = true }
        dialog.show().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(clicked)

        val seen = mutableListOf<String?>()
        ConsumerFlowRegistry().startCollecting(Executor { it.run() }, Consumer<String?> { seen.add(it) }, flowOf("a", "b"))
        assertEquals(listOf("a", "b"), seen)

        var runs = 0
        val producer = object : SerialProducer() {
            override suspend fun process() { runs++ }
        }
        runBlocking { repeat(3) { launch { producer.runLocked() } }; producer.awaitChannel() }
        assertEquals(1, runs)

        val first = TextView(context)
        val holder = StateContainer(FrameLayout(context), first)
        val second = TextView(context)
        holder.replaceContent(second)
        assertEquals(listOf(second), (0 until holder.stateLayout.childCount).map { holder.stateLayout.getChildAt(it) })
        assertTrue(RecyclerHolder(first).itemView === first)
    }
}
