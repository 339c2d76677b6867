/*
 * Opens a hardware barcode decoder off the main thread and forwards each decoded scan to the
 * Flutter side through NotifyChannel. init selects and opens the decoder on the IO dispatcher,
 * enables the success sound and registers onBarcodeScanned as the decode callback. It then calls
 * onSuccess or onError back on the main dispatcher.
 */
package app.device

import barcode.Barcode2DFactory
import decoder.BarcodeDecoder
import decoder.BarcodeDecoderFactory
import android.content.Context
import app.flutter.NotifyChannel
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.rscja.deviceapi.entity.BarcodeEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object BarcodeManager {

    /**
     * Assigned only inside init's IO work, so reading it before that work finishes throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mBarcodeDecoder : BarcodeDecoder
    private var scanJob: Job? = null

    /**
     * 扫码结果回调
     */
    fun onBarcodeScanned(entity: BarcodeEntity) {
        // Only result code 1 counts as a good read; any other code shows a toast and sends
        // nothing.
        if (entity.resultCode == 1) {
            val barcode = entity.barcodeData

            LogUtils.i("C72红外 扫描结果$barcode")
            val map = mutableMapOf<String, Any?>()
            map["infrared_scan_result"] = barcode
            NotifyChannel.send(map)
        } else {
            ToastUtils.showShort("识别失败")
        }
    }

    fun init(context: Context, onSuccess: () -> Unit, onError: (e : Exception) -> Unit) {
        scanJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                withContext(Dispatchers.IO) {
                    mBarcodeDecoder = Barcode2DFactory.getInstance().selectDecoder()
                    initDecoder(context)
                }
                onSuccess()
            }catch (e: Exception){
                LogUtils.e("初始化失败",e)
                onError(e)
            }
        }
    }

    /**
     * Stops only the init coroutine and does not close the decoder.
     */
    fun cancelJob() {
        scanJob?.cancel()
    }

    private fun initDecoder(context: Context) {
        openDecoder(context)
    }

    /**
     * 打开解码器
     */
    private fun openDecoder(context: Context) {
        mBarcodeDecoder.open(context)
        BarcodeDecoderFactory.getInstance().enablePlaySuccessSound(context, true)
        mBarcodeDecoder.setDecodeCallback { barcodeEntity ->
            onBarcodeScanned(barcodeEntity)
        }
    }
}
