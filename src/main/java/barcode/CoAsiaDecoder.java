/*
 * Drives a camera-based decoding library as a barcode scanner singleton behind the shared
 * BarcodeDecoder interface. open obtains the library on the main thread and registers result and
 * timeout callbacks. It then applies AE, flash, debug, aimer, camera and engine settings and
 * starts the camera preview and a feedback monitor. startScan runs one decode at a time, guarded
 * by an idle flag that results, timeouts, stopScan and close all reset. Each result or timeout
 * becomes a BarcodeEntity carrying the time since the matching startScan.
 */
package barcode;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.rscja.deviceapi.entity.BarcodeEntity;

import java.util.concurrent.atomic.AtomicBoolean;

import decoder.BarcodeDecoder;
import device.DeviceInfo;
import feedback.MonitorFactory;
import feedback.ScanFeedback;
import logging.Log2;
import app.camera.CameraDecoder;
import com.imagealgorithmlab.barcode.DecodeEngine;
import app.decode.SaveImageMode;

/**
 * CoAsia 2D barcode decoder
 */
public class CoAsiaDecoder  extends BarcodeDecoder {

	/**
	 * CoAsia 解码器单例
	 */
	private static CoAsiaDecoder instance = new CoAsiaDecoder();

	/**
	 * 是否空闲
	 */
	private AtomicBoolean idle = new AtomicBoolean(true);

	/**
	 * 日志标签
	 */
	private String tag = "CoAsia2DDecoder";

	/**
	 * 解码库
	 */
	private CameraDecoder library;
	
	/**
	 * 扫描回调函数
	 */
	private BarcodeDecoder.DecodeCallback2 callback ;
	
	/**
	 * 开始时间
	 */
	private long startTime = System.currentTimeMillis();
	
    private ScanFeedback feedback = null;
    private Context context;
    
	/**
	 * 获取扫描解码对象
	 * @return
	 */
	public static CoAsiaDecoder getInstance(){
		return instance;
	}

	/**
	 * 设置扫描结果回调
	 * @param callback 回调
	 */
	@Override
	public void setDecodeCallback(BarcodeDecoder.DecodeCallback2 callback) {
		this.callback = callback;
	}
	
	/**
	 * 关闭条码头
	 */
	@Override
	public synchronized void close() {
		Log2.info(tag,"close()!");
		// The library reference is kept after closing, so the next open skips acquisition and only
		// reconfigures it.
		if(library != null){
				stopScanning2(library);
				closeCamera2(library);
			Log2.info(tag,"mDecodeLibrary.closeSharedObject()");
		}else{
			Log2.info(tag,"mDecodeLibrary == null!");
		}
		if(feedback!=null){
			feedback.release();
		}
		// Resetting idle lets the first startScan after a reopen proceed even if a decode was
		// still pending at close.
		idle.set(true);
		setOpen(false);
	}
	
	/**
	 * 停止预览
	 * @param library 解码库
	 */
	private void closeCamera2(CameraDecoder library){
		
        Log2.info(tag,"closeCamera()");
   		// Decoding stops before the preview, and the preview before the camera closes. close calls
   		// stopScanning2 first, so stopDecoding3 runs twice on that path.
   		library.stopDecoding3();
  		
   		library.stopCameraPreview();
  		
   		library.closeCamera();
	}
	
	/**
	 * 初始化配置
	 * @param library 解码库
	 */
    private void initConfig2(CameraDecoder library){
    	
    	Log2.debug(tag,"initConfig()");
    	
 		// Decode state is reset before any setting is applied, and the camera type is chosen
 		// before the resolution is set below.
 		library.resetDecodeState();
		
		library.setAEEnabled(true);
		
 		library.setFlashEnabled(true);
		
 		library.setDebugEnabled(true);
		
 		library.setAimerEnabled(true);
				
    	//设置摄像头
    	this.configureCamera(library);
	
 		saveImage(0, library);

		// Resolution defaults to 640x480, and only some listed models keep it. Any model not
		// listed gets 1280x800 and engine value 181. The engine value is passed through a static
		// call on DecodeEngine, not on this library.
		CameraDecoder.Resolution mCameraResolution = CameraDecoder.Resolution.Resolution_640x480;
		int mBarcodeScanner;
		if (DeviceInfo.getModel().equals("IA_101")) {
			mBarcodeScanner = 101;
		} else if (DeviceInfo.getModel().equals("IA_400")) {
			mCameraResolution = CameraDecoder.Resolution.Resolution_1280x800;
			mBarcodeScanner = 417;
		} else if (DeviceInfo.getModel().equals("IA_417")) {
			mCameraResolution = CameraDecoder.Resolution.Resolution_1280x800;
			mBarcodeScanner = 417;
		} else if (DeviceInfo.getModel().equals("IA_166")) {
			mBarcodeScanner = 166;
		} else if (DeviceInfo.getModel().equals("IA_171")) {
			mBarcodeScanner = 171;
		}
		else {
			mCameraResolution = CameraDecoder.Resolution.Resolution_1280x800;
			mBarcodeScanner = 181;
		}
		DecodeEngine.setScanner(mBarcodeScanner);// 设置扫描引擎型号
		library.setResolution(mCameraResolution);

		//获取解码引擎信息
		Log.v(tag, "DecodeEngine.setScanner " + mBarcodeScanner);
		Log.v("hqs", DecodeEngine.getAEVersion() + "----getAEVersion");
		Log.v("hqs", DecodeEngine.getDecodeLibVersion() + "----getDecodeLibVersion");
	}

	/**
	 * 设置图像采样模型
	 * @param which 模式号
	 * @param library 解码库
	 */
    private void saveImage(int which,CameraDecoder library){

    	Log2.debug(tag,"savaImg()  which=" + which);
    	// Values outside 0 to 4 leave the save mode unchanged.
    	if (which==0){
			library.setSaveMode(SaveImageMode.NOTSAVE);
    	}else if(which == 1) {
			library.setSaveMode(SaveImageMode.SAVEPREVIEWLASTBMP);
    	}else if(which == 2) {
			library.setSaveMode(SaveImageMode.SAVEDECODESUCCESSLASTBMP);
    	}else if(which == 3) {
			library.setSaveMode(SaveImageMode.SAVEPREVIEWALLBMP);
    	}else if(which == 4) {
			library.setSaveMode(SaveImageMode.SAVEDECODESUCCESSALLBMP);
    	}
	}

	/**
	 * Configure the decode library
	 * @param library 解码库
	 */
	private void configureCamera(CameraDecoder library){
		
		Log2.debug(tag,"settingCamera()");
		
		// 获取camera摄像头个数
		int cameraNum = Camera.getNumberOfCameras();
		
		// 默认使用后置摄像头
		int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
		
		// The platform constants are back 0 and front 1. Three or more cameras map to id 2 and
		// Camera2, exactly two map to id 1 and Camera1, and one or none map to id 0 and Camera0.
		// For example, a device reporting 3 cameras gets Camera2.
		if (cameraNum > 2)
			mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT + 1;
		else if (cameraNum > 1)
			mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
		else
			mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
		
		Log2.debug(tag,"CameraID =" + mCameraId);
		
		if(mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK){
			
			library.setCameraType(CameraDecoder.CameraType.Camera0);
			
		}else if(mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT){
			
			library.setCameraType(CameraDecoder.CameraType.Camera1);
			
		}else if(mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT + 1){
			 
			library.setCameraType(CameraDecoder.CameraType.Camera2);
			
		}
	}

	/**
	 * 停止扫描
	 * @param library 解码库
	 */
	private void stopScanning2(CameraDecoder library){
		
		Log2.debug(tag,"stopScanning()");
		
  		library.stopDecoding3();
	}
    
	/**
	 * 读取回调
	 */
	private class ScanCallbackAdapter implements CameraDecoder.DecodeCallback2 {
		@Override
		public void onDecodeComplete(com.google.zxing.Result result) {
			// Idle is set before the callback runs, so a callback that calls startScan again is
			// not refused.
			idle.set(true);
			if (callback != null) {
				BarcodeEntity entity = new BarcodeEntity();
				entity.setResultCode(1);
				entity.setBarcodeData(result.getText());
				// The bytes are re-encoded from the text with the platform default charset rather
				// than taken as raw decoded bytes. The symbology number is the format's position
				// in the ZXing BarcodeFormat enum.
				entity.setBarcodeBytesData(result.getText().getBytes());
				entity.setBarcodeSymbology(result.getBarcodeFormat().ordinal());
				entity.setBarcodeName(result.getBarcodeFormat().name());
				entity.setDecodeTime((int) (System.currentTimeMillis() - startTime));
				callback.onDecodeComplete(entity);
			}
		}
	}
    
	/**
	 * 超时回调
	 */
	private class TimeoutCallback implements CameraDecoder.TimeoutCallback {
		@Override
		public void onTimeout() {
			idle.set(true);
			Log2.debug(tag,"timeoutCallBack()");
			if(callback != null){
				// Elapsed time is measured from the last startScan. The entity is built from 0 and
				// this time, unlike the success path, which sets result code 1.
				int decodeTime = (int) (System.currentTimeMillis() - startTime);
				Log2.debug(tag,"decodeTime = " + decodeTime);
				BarcodeEntity entity = new BarcodeEntity(0, decodeTime);
				callback.onDecodeComplete(entity);
			}else{
				Log2.debug(tag,"scanCallbackListener == null");
			}
		}
	}
    
	/**
	 * 开始扫描
	 * @return 是否已经开始
	 */
	@Override
	public synchronized boolean startScan() {
		Log2.debug(tag,"startScan()");
		if (library != null) {
			// Only an idle scanner starts a decode. A second call before a result, timeout or stop
			// returns false without touching the library.
			if(idle.get()){
				idle.set(false);
				startTime = System.currentTimeMillis();
				Log2.debug(tag,"mDecodeLibrary.startDecoding()");

				library.startDecoding();
				return true;
			}else{
				Log2.debug(tag,"isIdle.get()=" + idle.get());
			}
		}else{
			Log2.debug(tag,"mDecodeLibrary == null!");
		} 
		return false;
	}
	
	/**
	 * 停止扫描
	 */
	@Override
	public synchronized void stopScan(){
		Log2.debug(tag,"stopScan()");
		if (library != null) {
				stopScanning2(library);
		} else {
			Log2.debug(tag,"mDecodeLibrary == null!");
		}
		// Idle is reset even when the library is missing, so a later startScan is not blocked by a
		// stale busy flag.
		idle.set(true);
	}

	/**
	 * 主线程中是否已获取到解码库
	 */
	private volatile boolean libraryLoaded = false;

	/**
	 * 打开条码头
	 * @param context 应用上下文
	 * @return 是否已经打开
	 */
	@Override
	public synchronized boolean open(android.content.Context context) {
		
		// Returns early when already open, so callbacks and settings are applied only once per
		// open.
		if(isOpen()){
			Log2.info(tag,"open() 扫描头已经打开!");
	        return true;
		}
		
		Log2.info(tag,"open()!");
		
		this.context = context;
		
		if(library==null){

			// On the main thread the library is fetched directly. An exception is logged and
			// leaves library null, so open returns false below.
			if (Looper.getMainLooper() == Looper.myLooper()) {
				Log.v("hqs",(Looper.myLooper() == Looper.getMainLooper())+"----1");
				try {
					Log2.info(tag,"111DecoderLibrary.sharedObject()");
					library = CameraDecoder.getInstance(context);
				} catch (Exception ex) {
					Log2.error(tag,"111getDecoderLibrary ex=" + ex.toString());
				}
			}
			else {
				Log.v("hqs",(Looper.myLooper() == Looper.getMainLooper())+"----2");
				// The flag is cleared before posting, so a value left from an earlier open cannot
				// end the wait early.
				libraryLoaded = false;
				// 解码库需在主线程中获取，最多等待 50 x 100ms
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							Log2.info(tag,"222DecoderLibrary.sharedObject()");
							library = CameraDecoder.getInstance(context);

							Log2.info(tag," DecoderLibrary.sharedObject(context)    flag=" + true);
							libraryLoaded = true;
						} catch (Exception ex) {
							Log2.info(tag,"CoAsia2DDecoder ==> getDecoderLibrary ex=" + ex.toString());
						}
					}
				});
				// Polls every 100 ms for at most 50 rounds, about 5 seconds. The flag is set only
				// on success, so a failed fetch waits the full time before library is found null.
				for (int k = 0; k < 50; k++) {
					if (libraryLoaded) {
						Log2.info(tag,"CoAsia2DDecoder 获取解码对象DecoderLibrary完成()");
						break;
					}
					Log2.info(tag,"CoAsia2DDecoder getDecoderLibrary () k=" + k);
					SystemClock.sleep(100);
				}
			}
		}
		
		if(library == null){
			Log2.info(tag,"mDecodeLibrary == null!");
			return false;
		}
		// New callback adapters are registered on each open, before configuration and the preview
		// start.
		library.setCallback(new ScanCallbackAdapter());
		library.setTimeoutCallback(new TimeoutCallback());

		initConfig2(library);
		Log2.info(tag,"startCameraPreview()");
		library.startCameraPreview();
		
		if(feedback==null){
			feedback = MonitorFactory.getInstance().create();
		}
		if(feedback!=null){
			feedback.start(context);
		}
		setOpen(true);
        return true;
	}
}
