/*
 * Shows a two-column grid of label materials for the connected printer and lets the user choose
 * one as the default. initViews reads the preselected material id from the intent, sets up the
 * grid, then calls loadMaterials, which marks the matching item as selected before giving the list
 * to the adapter. Tapping an item calls setDefaultMaterial, which sends the choice with PUT. On
 * success the activity returns RESULT_OK and closes; on failure it reloads the list without a
 * loading dialog. Both requests send the printer name shortened by getPrinterName.
 */
package com.ixlebex.fixed_assets.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import app.databinding.ListToolbarBinding
import app.ui.BaseActivity
import app.ui.setThrottledClick
import com.google.gson.Gson
import com.ixlebex.fixed_assets.R
import com.ixlebex.fixed_assets.activity.model.LabelMaterialInfo
import com.ixlebex.fixed_assets.net.flutterApi
import com.google.gson.reflect.TypeToken
import sdk.PrinterSdk
import label.adapter.GridSpacingDecoration
import label.adapter.LabelMaterialAdapter

class LabelMaterialListActivity : BaseActivity<ListToolbarBinding>() {
    private var emptyView: RelativeLayout? = null
    private var errorView: RelativeLayout? = null
    lateinit var mAdapter: LabelMaterialAdapter
    /**
     * Id of the material now in use, read from the "id" extra. When the extra is absent it is
     * null, so no item is marked and every tap sends a request.
     */
    private var selectedMaterialId: String? = null

    override fun createViewBinding() = ListToolbarBinding.inflate(layoutInflater)

    override fun initViews(savedInstanceState: Bundle?) {
        selectedMaterialId = intent.getStringExtra("id")

        // 返回按钮点击事件
        viewBinding.titleText.setThrottledClick { finish() }

        // These views are looked up by id, not through the binding. loadMaterials dereferences
        // them with !!, so the layout must contain both ids.
        emptyView = findViewById(R.id.empty_view)
        errorView = findViewById(R.id.error_view)

        // 设置RecyclerView
        setupViews()

        // 加载数据
        loadMaterials()
    }

    private fun setupViews() {
        // 初始化适配器
        mAdapter = LabelMaterialAdapter(this) { materialInfo ->
            setDefaultMaterial(materialInfo)
        }

        // 双列网格布局
        with(viewBinding.itemList) {
            layoutManager = GridLayoutManager(this@LabelMaterialListActivity, 2)

            // 使用自定义分割线（包含边缘间距）
            addItemDecoration(
                GridSpacingDecoration.Builder(this@LabelMaterialListActivity)
                    .setSpacing(R.dimen.card_spacing)
                    .setEdgeSpacing(R.dimen.card_spacing)
                    .setColor(R.color.divider)
                    .setIncludeEdge(true)
                    .build()
            )

            adapter = this@LabelMaterialListActivity.mAdapter
        }
    }

    /**
     * 切换默认材质API调用
     */
    fun setDefaultMaterial(materialInfo: LabelMaterialInfo) {
        // 如果已经是当前选中的材质，不重复设置
        if (materialInfo.id == selectedMaterialId) return

        // 显示加载状态
        showLoading("设置材质...")

        val requestParams = mutableMapOf<String, Any?>()
        requestParams["materialId"] = materialInfo.id
        requestParams["printerName"] = getPrinterName()

        flutterApi {
            url = "/common/print/setDefaultMaterial"
            method = "PUT"
            // The response body is returned unchanged because only success or failure matters
            // here.
            parser = { it }
            params = requestParams

            onSuccess { _ ->
                Toast.makeText(
                    this@LabelMaterialListActivity,
                    "默认材质设置成功",
                    Toast.LENGTH_SHORT
                ).show()
                setResult(Activity.RESULT_OK)
                finish()
            }
            onFail { message, _ ->
                Toast.makeText(
                    this@LabelMaterialListActivity,
                    message,
                    Toast.LENGTH_SHORT
                ).show()
                // Passing false reloads the list without opening a second loading dialog. The
                // dialog opened above is closed by onComplete.
                loadMaterials(false)
            }
            onComplete {
                dismissLoading()
            }
        }
    }

    fun loadMaterials(isShow: Boolean = true) {
        if (isShow) showLoading()

        flutterApi {
            url = "/common/print/getTagMaterial"
            method = "GET"
            // The parsed response is written back to JSON and read again as
            // List<LabelMaterialInfo>, which turns whatever generic structure the API layer
            // returns into typed items.
            parser = {
                val type = object : TypeToken<List<LabelMaterialInfo>>() {}.type
                Gson().fromJson<List<LabelMaterialInfo>>(Gson().toJson(it), type)
            }
            queryParams = mapOf("printerName" to getPrinterName())

            onSuccess { data ->
                if (data.isNullOrEmpty()) {
                    // 数据为空
                    viewBinding.itemList.visibility = View.GONE
                    emptyView!!.visibility = View.VISIBLE
                } else {
                    // The selected flag is set on the newly parsed objects before setItems, so the
                    // adapter can show the current material. If several items share that id, all
                    // of them are marked.
                    for (materialInfo in data) {
                        if (materialInfo.id == selectedMaterialId) {
                            materialInfo.isSelected = true
                        }
                    }
                    mAdapter.setItems(data)
                }
            }
            onFail { message, _ ->
                viewBinding.itemList.visibility = View.GONE
                errorView!!.visibility = View.VISIBLE
                Toast.makeText(this@LabelMaterialListActivity, message, Toast.LENGTH_SHORT).show()
            }
            onComplete {
                // The dialog is dismissed only when this call opened it, matching the isShow check
                // at the top, so a silent reload leaves other dialogs alone.
                if (isShow) dismissLoading()
            }
        }
    }

    /**
     * 获取打印机名称
     */
    fun getPrinterName(): String {
        val printerName = PrinterSdk.getInstance().getDeviceName()
        // Only the part before the first hyphen is kept, so "ABC-123-X" becomes "ABC". A name with
        // no hyphen is returned unchanged.
        return if (!printerName.contains("-")) {
            printerName
        } else {
            printerName.split("-")[0]
        }
    }
}
