/*
 * Shows a searchable picker of label templates for the connected printer and saves the chosen one
 * as the printer's default. On startup it fetches the label sizes for the printer, and it fetches
 * them again when a network becomes available if the first fetch did not succeed. Picking a size,
 * searching a keyword or changing the tag-type filter each reloads the labels for the current
 * sizeId. Tapping a label sends it to the server as the default template, and the activity then
 * finishes with RESULT_OK. The sizeId, keyword and tagType fields are shared state that every
 * label request reads.
 */
package com.ixlebex.fixed_assets.activity

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import app.databinding.SearchEditBinding
import app.device.AnalyticsTracker
import app.ui.BaseActivity
import app.ui.setThrottledClick
import app.ui.setThrottledClickWithInterval

import analytics.AnalyticsEvents

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.ixlebex.fixed_assets.R
import com.ixlebex.fixed_assets.activity.model.Label
import com.ixlebex.fixed_assets.activity.model.LabelInfo
import com.ixlebex.fixed_assets.activity.model.LabelSizeInfo
import com.ixlebex.fixed_assets.net.flutterApi
import com.ixlebex.fixed_assets.view.FixPopupWindow

import com.google.gson.reflect.TypeToken
import sdk.PrinterSdk
import label.adapter.LabelSizeAdapter
import label.adapter.LabelTagAdapter
import label.adapter.SingleChoiceAdapter

/**
 * 标签模板搜索页面
 *
 */

class LabelStencilActivity : BaseActivity<SearchEditBinding>() {

    private var labelId: String? = null //标签id

    private var sizeId: String? = null//标签尺寸id

    private var tagType: Int = 0//0表示获取所有标签，1表示获取系统标签，2表示获取用户自定义标签


    private lateinit var mSizeAdapter: LabelSizeAdapter//尺寸adapter
    private lateinit var mLabelAdapter: LabelTagAdapter// 标签adapter

    /**
     * Picks which endpoints are used: when true, label listing and default-setting go to the
     * material routes instead of the plain tag routes.
     */
    private var isFromConsumable: Boolean? = null//是否是从耗材跳转

    /**
     * After a successful size fetch this holds the same list given to mSizeAdapter, so the size
     * click handler can index it by adapter position.
     */
    lateinit var mLableSizeList : List<LabelSizeInfo>

    private var emptyLayout: RelativeLayout? = null// 标签为空
    private var placeholderLayout: RelativeLayout? = null// 占位图

    /**
     * Becomes true only after a successful size fetch, which stops the network callback from
     * fetching the sizes again.
     */
    private var sizeLoaded = false

    /**
     * mLableSizeList must be assigned before setupRecyclerViews builds the size adapter from it.
     * The adapters must also exist before loadSizeList, because its success handler uses
     * mSizeAdapter.
     */
    override fun initViews(savedInstanceState: Bundle?) {

        AnalyticsTracker.trackEvent(AnalyticsEvents.view103.eventName,
            AnalyticsEvents.view103.viewName,AnalyticsEvents.view103.properties)

        labelId = intent.getStringExtra("id")
        sizeId = intent.getStringExtra("sizeId")

        isFromConsumable = intent.getBooleanExtra("isFromCons", false)

        emptyLayout = findViewById(R.id.empty_layout)
        placeholderLayout = findViewById(R.id.placeholder_layout)

        viewBinding.titleText.setThrottledClick { finish() }

        mLableSizeList = ArrayList()
        setupRecyclerViews()
        loadSizeList()
        viewBinding.emptyHint.setThrottledClickWithInterval {
            showFilterPopup()
        }

        viewBinding.keywordInput.setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(viewBinding.keywordInput)
                    // The search action stores the typed text as the keyword and then reloads
                    // labels for the size that is currently selected.
                    keyword = viewBinding.keywordInput.text?.toString() ?: ""
                    loadLabels(sizeId)
                    true
                } else {
                    false
                }
            }
        })
        registerNetworkCallback()


    }

    override fun createViewBinding(): SearchEditBinding = SearchEditBinding.inflate(layoutInflater)

    /**
     * Sent as "kw" on every label request, so an empty string is sent until a search is made.
     */
    private var keyword: String = ""

    /**
     * ConnectivityManager delivers network callbacks off the main thread, so the reload is posted
     * here to run on the main thread, where the views live.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * When the callback is registered it is also told about a network that is already connected.
     * The sizeLoaded check lets it retry only when no size fetch has succeeded yet.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            handler.post {
                if (!sizeLoaded) {
                    loadSizeList()
                }
            }
        }
    }
    private var connectivityManager: ConnectivityManager? = null
    private fun registerNetworkCallback() {
        connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkRequest: NetworkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        connectivityManager?.registerNetworkCallback(networkRequest, networkCallback)
    }
    /**
     * Captures the generic List<LabelSizeInfo> type so Gson can build a typed list despite
     * erasure.
     */
    private object SizeListType : TypeToken<List<LabelSizeInfo?>?>()
    private fun loadSizeList() {//获取标签尺寸列表
        dismissLoading()
        showLoading()
        flutterApi {
            url = "/app/tag/sizeList"
            method = "GET"
            queryParams = mapOf("printerName" to getPrinterName())
            // The raw response data is serialized back to JSON and parsed again, which turns the
            // untyped structure into LabelSizeInfo objects.
            parser = { data ->
                Gson().fromJson<List<LabelSizeInfo>>(Gson().toJson(data), SizeListType.type) as List<LabelSizeInfo>
            }
            onSuccess { data ->
                sizeLoaded = true
                // The size whose id equals the sizeId passed in is marked selected. Labels are
                // loaded right away only when such an id was provided; otherwise the user has to
                // tap a size first.
                if (data.isNotEmpty()) {
                    data.forEach {
                        if(it.id == sizeId){
                            it.isSelected = true
                        }
                    }
                    mLableSizeList = data
                    mSizeAdapter.setList(data)
                    if(!sizeId.isNullOrEmpty()){
                        loadLabels(sizeId)
                    }
                } else {
                    // With no sizes for this printer, the whole content area is replaced by the
                    // empty layout.
                    viewBinding.contentLayout.visibility = View.GONE
                    emptyLayout!!.visibility = View.VISIBLE
                }
            }
            onFail { msg, code ->
                Toast.makeText(this@LabelStencilActivity, msg, Toast.LENGTH_SHORT).show()
            }
            onComplete {
                dismissLoading()
            }
        }

    }

    /**
     * Uses the current keyword, tagType and printer name. The sizeId comes in as a parameter, and
     * callers pass the sizeId field.
     */
    private fun loadLabels(sizeId: String?) {//获取尺寸下的标签列表
        val params = mapOf(
            "kw" to keyword,
            "sizeId" to sizeId,
            "tagType" to tagType,
            "printerName" to getPrinterName()
        )
        val url = if(isFromConsumable == true) "/app/tag/material" else "/app/tag"
        flutterApi {
            this.url = url
            method = "GET"
            queryParams = params as Map<String, Any>
            parser = { data ->
                Gson().fromJson(Gson().toJson(data), LabelInfo::class.java) as LabelInfo
            }
            onSuccess { data ->
                val groupData = data?.groupData
                if(!groupData.isNullOrEmpty()){
                    // Every label whose id matches labelId is marked selected, but selectedLabel
                    // keeps only the last match. With no match, selectedLabel stays null and
                    // indexOf returns -1.
                    var selectedLabel : Label? = null
                    for(idx in 0 until groupData.size){
                        if(groupData[idx].id == labelId){
                            groupData[idx].selected = 1
                            selectedLabel = groupData[idx]
                        }
                    }
                    mLabelAdapter.setList(groupData)
                    viewBinding.resultList.post() {
                        // The list scrolls to one item past the selected label so that label is
                        // not left at the very top. For example, a match at index 3 of 10 scrolls
                        // to 4, and a match at index 9 of 10 scrolls to 9. With no match, indexOf
                        // gives -1, so the list scrolls to position 0.
                        if(groupData.size > groupData.indexOf(selectedLabel) + 1){
                            viewBinding.resultList.scrollToPosition(groupData.indexOf(selectedLabel) + 1)
                        } else {
                            viewBinding.resultList.scrollToPosition(groupData.indexOf(selectedLabel))
                        }
                    }
                } else {
                    showToast("未查询到数据")
                    // Clears any labels from an earlier query so stale results are not left on
                    // screen.
                    mLabelAdapter.setList(null)
                }
            }
            onFail { msg, code ->
                Toast.makeText(this@LabelStencilActivity, msg, Toast.LENGTH_SHORT).show()
            }
       }
    }

    /**
     * historyList shows the sizes in a vertical list. resultList shows the labels in a one-column
     * staggered grid.
     */
    private fun setupRecyclerViews() {//设置数据
        viewBinding.historyList.layoutManager = LinearLayoutManager(this@LabelStencilActivity)
        viewBinding.resultList.layoutManager = StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL)

        mSizeAdapter = LabelSizeAdapter(mLableSizeList)
        // Clears every selected size, redrawing only the rows that changed, then selects the
        // tapped size, records its id as sizeId and reloads the labels.
        mSizeAdapter.setOnItemClickListener { _, _, position ->

            mLableSizeList.forEachIndexed { index, labelSizeInfo ->
                if (labelSizeInfo.isSelected) {
                    labelSizeInfo.isSelected = false
                    mSizeAdapter.notifyItemChanged(index)
                }
            }
            mLableSizeList[position].isSelected = true
            sizeId = mLableSizeList[position].id
            val sizeLong = mLableSizeList[position].sizeLong
            val sizeWide  = mLableSizeList[position].sizeWide
            LogUtils.i(
                "点击 sizelog"+sizeLong +" sizeWide"+sizeWide+ "   id"+mLableSizeList[position].id
            )
            mSizeAdapter.notifyItemChanged(position)
            loadLabels(sizeId)

        }

        mLabelAdapter = LabelTagAdapter()
        // Only the first label marked selected is cleared before the tapped one is marked. The
        // choice is then sent to the server right away.
        mLabelAdapter.setOnItemClickListener { adapter, view, position ->
            val list = ArrayList<Label>()
            mLabelAdapter.getData().forEach { label ->
                if(label.selected == 1){
                    list.add(label)
                }
            }

            if(list.isNotEmpty()){
                var i = mLabelAdapter.getData().indexOf(list[0])
                mLabelAdapter.getData()[i].selected = 0
                mLabelAdapter.notifyItemChanged(i)
            }

            mLabelAdapter.getData()[position].selected = 1
            mLabelAdapter.notifyItemChanged(position)
            // The tapped label must have a non-null id, because it becomes the tagId sent to the
            // server.
            val id = mLabelAdapter.getData()[position].id!!
            setDefaultLabel(id)

        }



        viewBinding.historyList.adapter = mSizeAdapter
        viewBinding.resultList.adapter = mLabelAdapter

    }

    /**
     * Returns the connected printer name up to its first hyphen, for example "ABC-1234" becomes
     * "ABC". A name without a hyphen is returned whole.
     */
    private fun getPrinterName(): String {//获取打印机名称

        val printerName = PrinterSdk.getInstance().getConnectedPrinterName()
        return if(printerName.contains("-")){
            printerName.split("-")[0]
        }else{
            printerName
        }

    }

    /**
     * Sends a PUT with the printer name and tag id. On success it finishes with RESULT_OK so the
     * caller can react. On failure the labels are reloaded, which rebuilds the list with only
     * labelId marked and undoes the local selection.
     */
    private fun setDefaultLabel(id:String) {

        showLoading("设置模版...")

        val params = mapOf(
            "printerName" to getPrinterName(),
            "tagId" to id,
        )
        val url = if(isFromConsumable == true) "/common/print/material/setDefaultTag" else "/common/print/setDefaultTag"
        flutterApi {
            this.url = url
            method = "PUT"
            this.params = params
            parser = { data ->
                data
            }
            onSuccess { data ->
                Toast.makeText(this@LabelStencilActivity, "模板设置成功", Toast.LENGTH_SHORT).show()
                setResult(RESULT_OK)
                finish()
            }
            onFail { msg, code ->
                Toast.makeText(this@LabelStencilActivity, msg, Toast.LENGTH_SHORT).show()
                loadLabels(sizeId)
            }
            onComplete {
                dismissLoading()
            }
        }

    }

    /**
     * Hides the soft keyboard using the window token of the view that has focus.
     */
    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * The popup's row positions 0, 1 and 2 are used directly as the tagType values. Choosing a row
     * stores it, closes the popup, reloads the labels and shows the chosen name on emptyHint.
     */
    private fun showFilterPopup() {
        val window = FixPopupWindow(this)
        val contentView = LayoutInflater.from(this).inflate(R.layout.pup_list, null, false)

        val recyclerView = contentView.findViewById<RecyclerView>(R.id.listview)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val list = ArrayList<String>()
        list.add("全部")
        list.add("系统标签")
        list.add("自定义标签")
        val adapter = SingleChoiceAdapter(
            this,list, tagType) { position ->
            tagType = position
            window.dismiss()
            loadLabels(sizeId)
            viewBinding.emptyHint.text = when (tagType) {
                0 -> "全部"
                1 -> "系统标签"
                else -> "自定义标签"
            }

        }

        contentView.findViewById<RecyclerView>(R.id.listview).adapter = adapter

        window.contentView = contentView
        window.isOutsideTouchable = true
        window.isFocusable = true
        window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        // The popup opens under emptyHint, shifted 50 pixels to the left.
        window.showAsDropDown(viewBinding.emptyHint, -50, 0)


        window.setOnDismissListener {
        }
    }

    /**
     * Unregisters the network callback so it cannot start a size fetch after the activity is
     * destroyed.
     */
    override fun onDestroy() {
        connectivityManager?.unregisterNetworkCallback(networkCallback)
        super.onDestroy()
    }
}
