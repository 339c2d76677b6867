/*
 * Wraps a vendor SDK decoder behind the shared BarcodeDecoder interface as a process-wide
 * singleton. getInstance fetches the SDK decoder into a static field, and most other methods
 * forward to it, logging or returning false when it is null. Results flow from the SDK into an
 * inner adapter that passes them to whichever callback was last set. Opening also starts a
 * feedback monitor. On API level 30 and above, a system property is set to 1 before opening and
 * back to 0 after closing.
 */
package barcode;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import com.rscja.cwq.decodeapi.DecodeCallback;
import com.rscja.cwq.decodeapi.Decoder;
import com.rscja.cwq.decodeapi.DecoderFactory;

import decoder.BarcodeDecoder;
import feedback.MonitorFactory;
import feedback.ScanFeedback;

/**
 * CW 2D Barcode decoder
 */
public class ChainwayDecoder extends BarcodeDecoder{

	/**
	 * Logging tag
	 */
	private static String tag = "CW2DSoftDecoder";

	/**
	 * Instance reference
	 */
	private static ChainwayDecoder instance = null;
	private static Decoder decoder = null;

	/**
	 * Call back
	 */
	private BarcodeDecoder.DecodeCallback2 callback = null;
	private CallbackAdapter callbackAdapter = new CallbackAdapter();

	/**
	 * Feedback controller
	 */
	private ScanFeedback feedback = null;

	/**
	 * Get 2D barcode decoder instance
	 */
	public static ChainwayDecoder getInstance(){
		// The SDK decoder is fetched outside the lock and only while the field is still null, so a
		// null fetch is retried on the next call.
		if(decoder==null){
			decoder = DecoderFactory.getInstance().getBarcodeDecoder();
		}
		if(instance==null){
			synchronized (ChainwayDecoder.class) {
				if(instance==null){
					instance = new ChainwayDecoder();
				}
			}			
		}
		return instance;
	}
	
	/**
	 * 设置解码回调
	 * @param callback 回调
	 */
	@Override
	public void setDecodeCallback(BarcodeDecoder.DecodeCallback2 callback) {

		// When the SDK decoder is missing, the callback is not stored at all. The adapter reads
		// the callback field on each result, so replacing the callback later takes effect without
		// registering again.
		if(decoder!=null){
			this.callback = callback;
			decoder.setDecodeCallback(callbackAdapter);
		}else{
			Log.e(tag,"setDecodeCallback: decoder==null");
		}
	}
	
	/**
	 * 打开扫描头
	 */
	@Override
	public synchronized boolean open(Context context) {
		if (Build.VERSION.SDK_INT >= 30) SystemProperties.set(
				"vendor.debug.feature.forceEnableIMGO", "1");
		if (decoder != null && decoder.open(context)) {
			// Feedback is created once and reused; it is started on every successful open and
			// released in close.
			if(feedback==null){
				feedback = MonitorFactory.getInstance().create();
			}
			if(feedback!=null){
				feedback.start(context);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 关闭扫描头
	 */
	@Override
	public synchronized void close() {

		if(feedback!=null){
			feedback.release();
		}
		if(decoder!=null){
			decoder.close();
		}
		if (Build.VERSION.SDK_INT >= 30) SystemProperties.set(
				"vendor.debug.feature.forceEnableIMGO", "0");
	}
	
	/**
	 * Scanner is open
	 */
	@Override
	public boolean isOpen(){
		return decoder != null && decoder.isOpen();
	}
	
	/**
	 * Start to scan
	 */
	@Override
	public boolean startScan(){
		if(decoder!=null) {
			return decoder.startScan();
		}else{
			Log.e(tag,"startScan: decoder==null");
		}
		return false;
	}
	
	/**
	 * Stop current session
	 */
	@Override
	public void stopScan(){
		if(decoder!=null) {
			decoder.stopScan();
		}
		else{
			Log.e(tag,"stopScan: decoder==null");
		}
	}
	
	/**
	 * Call back adapter for barcode decoder
	 */
	private class CallbackAdapter  implements DecodeCallback{
		@Override
		public void onDecodeComplete(com.rscja.deviceapi.entity.BarcodeEntity entity) {
			if (callback != null) callback.onDecodeComplete(entity);
		}
	}

	}
