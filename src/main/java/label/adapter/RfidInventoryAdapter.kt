/*
 * Binds RFID inventory entries into item_rfid_inventory rows showing asset name and asset code,
 * plus an action icon chosen by the adapter's editable flag.
 */
package label.adapter

import android.content.Context
import android.view.ViewGroup
import app.ui2.RecyclerHolder
import base.BaseRecyclerAdapter
import com.ixlebex.fixed_assets.R
import com.ixlebex.fixed_assets.activity.model.RFIDInventoryData

class RfidInventoryAdapter(dataList: MutableList<RFIDInventoryData>, var editable: Boolean) :
    BaseRecyclerAdapter<RFIDInventoryData, RecyclerHolder>(dataList) {

    override fun createViewHolder(context: Context, parent: ViewGroup, viewType: Int): RecyclerHolder {
        return RecyclerHolder(R.layout.item_rfid_inventory, parent)
    }

    override fun convertItem(
        holder: RecyclerHolder,
        position: Int,
        item: RFIDInventoryData?
    ) {
        // item must be non-null; the !! throws otherwise.
        holder.setText(R.id.inventoryName, item!!.assetName)
        holder.setText(R.id.rfidCode, item.assetCode)
        // editable is a var, but the icon changes only for rows bound after it is set.
        // Non-editable rows show the delete icon and editable ones show the edit icon.
        if(!editable){
            holder.setImageResource(R.id.edit, R.drawable.svg_delete)
        } else {
            holder.setImageResource(R.id.edit, R.drawable.svg_edit)
        }
    }
}
