package label.adapter

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.setThrottledClickWithInterval
import com.ixlebex.fixed_assets.R
import sdk.PrinterSdk

/**
 * Printers in range, one row each: name and state (connected, selected, paired). The printer
 * search screen passes onItemClick (is this row the connected printer, device); the devices screen
 * passes onSearchAction (is a scan running, device) and, for its own list, onUpdateAction, which
 * the connected row offers while a firmware update is waiting (setBusy(true)).
 */
@SuppressLint("MissingPermission", "NotifyDataSetChanged")
class DeviceListAdapter(
    private val context: Context,
    private val onItemClick: ((Boolean, BluetoothDevice) -> Unit)? = null,
    private val onSearchAction: ((Boolean, BluetoothDevice) -> Unit)? = null,
    private val onUpdateAction: ((BluetoothDevice) -> Unit)? = null,
) : RecyclerView.Adapter<DeviceListAdapter.Holder>() {

    private val devices = mutableListOf<BluetoothDevice>()
    private var selected: String? = null
    private var updateWaiting = false

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.deviceName)
        val state: TextView = view.findViewById(R.id.deviceState)
        val update: TextView = view.findViewById(R.id.updateText)
    }

    /** Adds a device once (by address). */
    fun addDevice(device: BluetoothDevice) {
        if (devices.none { it.address == device.address }) {
            devices.add(device)
            notifyItemInserted(devices.size - 1)
        }
    }

    /** Adds the device, or redraws its row when it is listed already. */
    fun updateDevice(device: BluetoothDevice) {
        val index = devices.indexOfFirst { it.address == device.address }
        if (index < 0) addDevice(device) else {
            devices[index] = device
            notifyItemChanged(index)
        }
    }

    fun clearDevices() {
        devices.clear()
        notifyDataSetChanged()
    }

    fun refresh() = notifyDataSetChanged()

    fun setBusy(busy: Boolean) {
        updateWaiting = busy
        notifyDataSetChanged()
    }

    fun selectDevice(device: BluetoothDevice) {
        selected = device.address
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selected = null
        notifyDataSetChanged()
    }

    private fun isConnected(device: BluetoothDevice): Boolean {
        val sdk = PrinterSdk.getInstance()
        return sdk.isConnected() && sdk.bluetoothNotifier.getConnectedDevice()?.address == device.address
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_device, parent, false))

    override fun getItemCount() = devices.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val device = devices[position]
        val connected = isConnected(device)
        holder.name.text = device.name ?: device.address
        holder.state.text = when {
            connected -> "已连接"
            device.address == selected -> "已选择"
            device.bondState == BluetoothDevice.BOND_BONDED -> "已配对"
            else -> "未连接"
        }
        holder.update.visibility = if (connected && updateWaiting && onUpdateAction != null) View.VISIBLE else View.GONE
        holder.update.setThrottledClickWithInterval { onUpdateAction?.invoke(device) }
        holder.itemView.setThrottledClickWithInterval {
            onItemClick?.invoke(connected, device)
            onSearchAction?.invoke(PrinterSdk.getInstance().bluetoothNotifier.isScanning(), device)
        }
    }
}
