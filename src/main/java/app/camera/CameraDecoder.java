/*
 * Drives an Android Camera1 barcode scanner. Preview frames arrive in
 * Camera1Device.onPreviewFrame, are copied and posted to a decode HandlerThread, and decodeFrame
 * runs DecodeEngine on each one, passing a hit to the DecodeCallback2. Camera open and release run
 * on a separate camera thread: a ConditionVariable marks a pending release, and a CountDownLatch
 * lets callers wait for an open. Each decode is watched by a task on a timeout thread that calls
 * DecodeEngine.kill() after killTimeout, and the first frame of a session arms a
 * ReleaseTimeoutTask that ends the session after reDecodeDelay. Public CameraDecoder methods check
 * that the shared instance is still live and forward to the CameraDevice, and a BroadcastReceiver
 * starts or toggles decoding.
 */
package app.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.view.Surface;
import android.view.WindowManager;

import com.imagealgorithmlab.barcode.AEMgr;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.google.zxing.Result;
import com.imagealgorithmlab.barcode.DecodeEngine;

import app.decode.ImageSaver;
import logging.Log2;
import app.decode.SaveImageMode;

public class CameraDecoder
{
  /**
   * Wraps one android.hardware.Camera at a time and registers itself as the buffered preview
   * callback when it opens one; opening, stopping preview and releasing are guarded by cameraLock.
   */
  public class Camera1Device
    implements Camera.PreviewCallback, CameraDevice
  {
    private Camera.AutoFocusCallback autoFocusCallback = new AutoFocusListener(CameraDecoder.this, this);
    /**
     * Set when an autofocus cycle is requested; cleared by resetAutoFocus and when preview stops.
     */
    private boolean autoFocusPending = false;
    /**
     * Null while closed; isCameraOpen, openCamera2 and closeCamera2 all test it.
     */
    private Camera camera;
    private final Object cameraLock = new Object();
    /**
     * Cached from the opened camera's parameters; switchCamera clears it so the next open reloads
     * it for the new device.
     */
    private List<String> focusModes;
    private List<String> flashModes = null;
    private boolean ready = true;
    /**
     * Gates onPreviewFrame and queueDecode; set by startDecoding2, cleared by stopDecoding2 and
     * read by ReleaseTimeoutTask.
     */
    private boolean decoding = false;
    private volatile boolean stopRequested = false;
    private int frameCounter = 0;
    /**
     * Index passed to Camera.open, needed later by getDisplayOrientation to read facing and sensor
     * orientation.
     */
    private int cameraId;

    Camera1Device()
    {
    }

    /**
     * Runs on the decode thread for each queued frame. It arms the session timeout on the first
     * frame, starts a kill watcher, optionally updates AE, decodes, saves the image if asked, and
     * on success stops decoding and reports the result.
     */
    public void decodeFrame(byte[] frame, int width, int height)
    {
    	// block(1) waits at most 1 ms and returns true only while frameLock is open, that is,
    	// while no session timeout is pending. Example: the first frame at t=0 closes it and
    	// schedules ReleaseTimeoutTask for t=2000 ms; frames at t=100 ms and later find it closed
    	// and arm nothing until that task reopens it.
    	if(frameLock.block(1))
    	{
    		frameLock.close();
    		decodeTimeOutHandler.postDelayed(new ReleaseTimeoutTask(this),reDecodeDelay);
    	}
    	
        // Counted down right after decoding and before any image save, so save time never counts
        // toward killTimeout.
        final CountDownLatch decodeDone = new CountDownLatch(1);
        if(timeOutHandler != null)
        {
        	// The watcher is posted before decoding starts so that its wait on decodeDone overlaps
        	// the decode. If decodeDone is not counted down within killTimeout (300 ms), the watcher
        	// calls DecodeEngine.kill().
        	timeOutHandler.post(new TimeoutWatcher(decodeDone));
        }
        // AE statistics are computed on the raw frame before it is decoded; the time taken is only
        // logged.
        if (aeEnabled) {
            long st = System.currentTimeMillis();
            aeManager.caculateFrameAE(frame, width, height);
            long et = System.currentTimeMillis();
            Log2.debug("DL.doDecode", "caculateFrameAE takes " + (et-st)+ "ms");
        }
        {
            long st = System.currentTimeMillis();
            Result result = null;
            // Both levels start at initialIllAvg, and setAEEnabled(false) resets them together. No
            // other shown code changes them, so this check passes and every frame is decoded.
            if (currentIllAvg >= defaultIllAvg) {
                Log2.debug("DL.doDecode", "currentIllAvg >= defaultIllAvg:" + currentIllAvg + ">=" + defaultIllAvg);
                result = DecodeEngine.decode(frame, width, height);
            }
            long et = System.currentTimeMillis();
            Log2.debug("DL.doDecode", "It takes " + (et-st)+ " ms to decode!");
            
            decodeDone.countDown();
            
            // Only the two preview save modes write the frame; ImageSaver also receives the mode.
            switch(saveMode)
            {
            case SAVEPREVIEWALLBMP:
            case SAVEPREVIEWLASTBMP:
            	ImageSaver.save(context, frame, width, height, saveMode);
            	break;
            default:
            	break;
            }
            
            if (result != null) {
                // a read code ends the session and goes to the callback
                Log2.debug("DL.doDecode", "Decoded: " + result.getText());
                // Decoding stops before the callback runs, so frames arriving during the callback
                // are no longer queued.
                stopDecoding3();
                if (callback != null) callback.onDecodeComplete(result);
            } else {
                Log2.debug("DL.doDecode", "Decoding is failure");
            }
            // Drops DecodeTasks queued while this frame was decoding, so the next decode works on
            // a frame that arrives after this point rather than on a backlog. The timeout thread
            // likewise loses watchers that have not started yet.
            decodeHandler.removeCallbacksAndMessages(null);
            if (timeOutHandler != null) {
            	timeOutHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * True when the device reports a camera at the type's index: Camera0 needs at least one
     * camera, Camera1 two and Camera2 three. With zero cameras the loop never runs and the method
     * returns false.
     */
    public boolean hasCamera(CameraType camType) {
        int numCams = Camera.getNumberOfCameras();
        for (int i = 0; i < numCams; i++) {
            android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if((i == 0) && (camType == CameraType.Camera0))
                return true;
            else if((i == 1) && (camType == CameraType.Camera1))
                return true;
            if(camType == CameraType.Camera2 && i == 2)
            	return true;
        }
        return false;
    }

    public boolean isCameraOpen() {
        return this.camera != null;
    }

    /**
     * Opens the camera if needed. For Focus_Normal it tries continuous-picture, then
     * continuous-video, then auto, and keeps the first mode the device both lists and accepts;
     * focusMode changes only on success. Any other FocusMode value, a failed open or an exception
     * gives false.
     */
    public boolean setFocus(FocusMode fm) {
        Log2.debug("DL.Camera1", "setFocus(" + fm + ")");
        if (!device.openCamera2())
            return false;

        try {
            switch (fm) {
                case Focus_Normal:
                    if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        Log2.debug("DL.Camera1", "setFocusMode(FOCUS_MODE_CONTINUOUS_PICTURE)");
                        if (tryFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                            focusMode = fm;
                            return true;
                        }
                    }
                    if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        Log2.debug("DL.Camera1", "setFocusMode(FOCUS_MODE_CONTINUOUS_VIDEO)");
                        if (tryFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                            focusMode = fm;
                            return true;
                        }
                    }
                    Log2.debug("DL.Camera1", "setFocusMode(FOCUS_MODE_AUTO)");
                    if(focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        Log2.debug("DL.Camera1", "setFocusMode(FOCUS_MODE_AUTO)");
                        if (tryFocusMode(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            focusMode = fm;
                            return true;
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch(Exception e) {
                Log2.debug("DL.Camera1", "setFocus("+ e + ")");
        }
        return false;
    }

    /**
     * Synchronized on the device, so only one caller opens at a time. It first waits up to
     * cameraCloseTimeout (5000 ms) for a pending release to finish, and carries on even after that
     * wait times out.
     */
    public synchronized boolean openCamera2()
    {
        boolean blocked = cameraClosed.block(cameraCloseTimeout);
        if(!blocked)
        {
            Log2.debug("DL.Camera1", "openCamera():Timeout waiting camera to close!");
        }
        if(camera != null)
            return true;
        // On the camera thread itself the open runs inline, because posting an OpenTask and
        // waiting on the latch would block the very thread that must run it.
        if(Thread.currentThread() == cameraThread)
        {
            Log2.debug("DL.Camera1", "openCamera() called on background thread!");
            return openCameraSynchronous2();
        } else
        {
            // The one-element array and the latch are shared with OpenTask, which writes the
            // result before counting down, so the value is visible here after await returns.
            boolean ready[] = new boolean[1];
            CountDownLatch latch = new CountDownLatch(1);
            postToCameraThread(new OpenTask(this,ready,latch));
            Log2.debug("DL.Camera1", "Waiting for camera to open...");
            try {
                // The return value of await is ignored. If openCameraTimeout (1500 ms) passes
                // first, ready[0] is still false and the method reports failure.
                latch.await(openCameraTimeout, TimeUnit.MILLISECONDS);
                Log2.debug("DL.Camera1", "b[0]: "+ready[0] + " this.mCamera:" + camera);
                if(ready[0]) {
                    return camera != null;
                } else {
                    return false;
                }
            } catch (InterruptedException e) {
                Log2.debug("DL.Camera1", "Timeout waiting for camera to open");
            }
            return false;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        // Frames from a camera other than the current one are not decoded.
        if(this.camera == camera)
        {
        	Log2.debug("DL.Camera1", "onPreviewFrame.onPreviewFrame: startDecoding-" + this.decoding);
            if(decoding)
            {
                try {
                    // Cloned because the same buffer goes back to the camera below and would be
                    // refilled while the decode thread still reads it.
                    queueDecode(data.clone());
                } catch(Exception e) {
                    Log2.debug("DL.Camera1", "onPreviewFrame.startDecode():" + e);
                }
            }
        }
        // The buffer is always handed back, even for a frame from a camera that is no longer
        // current. With setPreviewCallbackWithBuffer only queued buffers are filled, and only
        // frameBuffer (or the larger one applyResolution adds) is queued, so skipping this would
        // stop further frames.
        camera.addCallbackBuffer(data);
    }

    /**
     * Requests one autofocus cycle only when a camera is open, its current focus mode is "auto"
     * and preview has started; in continuous modes or before preview it only logs. If autoFocus
     * throws, the error is logged and autoFocusPending stays unchanged.
     */
    public void startAutoFocus2() {
        Log2.debug("DL.Camera1", "startAutoFocus() mCamera=" +
                this.camera + " mFocusMode=" + focusMode + " mPreviewStarted=" + previewStarted);
        if (this.camera != null && "auto".equals(getFocusModeName()) && previewStarted)
        {
            try
            {
                Log2.debug("DL.Camera1", "mCamera.autoFocus(autoFocusCallBack)");
                this.camera.autoFocus(autoFocusCallback);
                autoFocusPending = true;
            }
            catch (Exception e)
            {
                Log2.debug("DL.Camera1", "mCamera.autoFocus(autoFocusCallback): " + e);
            }
        }
        else
        {
            Log2.debug("DL.Camera1", "Skipping mCamera.autoFocus(autoFocusCallback)");
        }
    }

    public void resetAutoFocus()
    {
        this.autoFocusPending = false;
    }

    /**
     * Returns null on any failure, including a null camera, so a caller comparing with
     * "auto".equals gets false instead of an exception.
     */
    String getFocusModeName() {
        try {
            Camera.Parameters p = this.camera.getParameters();
            return p.getFocusMode();
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * Changes the selected camera index and reopens the camera and restarts preview only if the
     * camera was open. Asking for the current type returns true with no reopen; a type the device
     * lacks returns false and keeps the old selection.
     */
    public boolean switchCamera(CameraType cameraType)
    {
        if(!hasCamera(cameraType))
            return false;
        if(CameraDecoder.this.cameraType == cameraType)
        {
            CameraDecoder.this.cameraType = cameraType;
            return true;
        }

        // Captured before stopping, because stopCameraPreview2 clears previewRequested and
        // previewStarted.
        boolean startPreview = previewRequested || previewStarted;
        boolean restartCamera = (camera != null);

        if(restartCamera)
        {
            // When preview was running, stopCameraPreview2 already releases the camera, so the
            // following closeCamera2 finds it null and just reopens cameraClosed. Otherwise
            // closeCamera2 does the release.
            stopCameraPreview2(true /* synchronous */);
            closeCamera2(true /* synchronous */);
        }
        CameraDecoder.this.cameraType = cameraType;
        // The cached mode lists belong to the old device; openCameraSynchronous2 reloads them.
        focusModes = null;
        flashModes = null;
        if(restartCamera)
        {
            if(!openCamera2())
                return false;
            if(startPreview)
            {
                startCameraPreview2();
            }
        }
        return true;
    }

    /**
     * cameraClosed is open while no release is pending. This method closes it before releasing,
     * and releaseCameraSynchronous2 reopens it; openCamera2 waits on that signal.
     */
    public void closeCamera2(boolean synchronous)
    {
        Log2.debug("DL.Camera1", "releaseCamera(synchronous " + synchronous + ")");
        if(camera == null)
        {
        	Log2.debug("DL.Camera1", "releaseCamera(): camera already closed");
            cameraClosed.open();
            return;
        }
        // A 1 ms probe: false means another release has closed the condition and not yet finished,
        // so this call returns without starting a second release.
        boolean notPending = cameraClosed.block(1);
        if(!notPending)
        {
        	Log2.debug("DL.Camera1", "releaseCamera(): releaseCamera() already pending");
            return;
        }
        cameraClosed.close();
        if(synchronous)
        {
            releaseCameraSynchronous2();
        } else
        {
            // An asynchronous release runs on the camera thread; the caller returns at once while
            // cameraClosed is still closed.
            postToCameraThread(new ReleaseTask(this));
        }
    }

    /**
     * Stops preview first. Then, under cameraLock, it clears the preview callback before release
     * so no frame reaches a released camera, nulls the field and reopens cameraClosed.
     */
    void releaseCameraSynchronous2()
    {
    	Log2.debug("DL.Camera1", "releaseCameraSynchronous()");
        try
        {
            stopCameraPreviewSynchronous2();
            synchronized (cameraLock)
            {
                if(camera != null)
                {
                    cameraClosed.close();
                    Log2.debug("DL.Camera1", "mCamera.setPreviewCallbackWithBuffer(null)");
                    camera.setPreviewCallbackWithBuffer(null);
                    Log2.debug("DL.Camera1", "mCamera.release()");
                    camera.release();
                    camera = null;
                    cameraClosed.open();
                }
                else
                {
                	Log2.debug("DL.Camera1", "releaseCamera(): camera already closed");
                    cameraClosed.open();
                }
            }
        }
        catch (Exception e)
        {
        	Log2.debug("DL.Camera1", "Error in releaseCameraSynchronous(): " + e);
        }
    }

    /**
     * Only sets the flag; decoding begins with the next preview frame.
     */
    public void startDecoding2()
    {
        this.decoding = true;
    }

    /**
     * Clears the flag so onPreviewFrame and queueDecode stop posting, then turns off whichever of
     * the aimer, flash and AE are enabled.
     */
    public void stopDecoding2()
    {
        this.decoding = false;
        if(aimerEnabled)
            setAimerOff();
        if(flashEnabled)
            turnFlashOff();
        if(aeEnabled)
            aeManager.endAE();
    }

    public boolean isDecoding()
    {
        return this.decoding;
    }

    /**
     * Stores the resolution even when the camera is closed; openCameraSynchronous2 applies the
     * stored value on the next open.
     */
    public void applyResolution(Resolution res) {
        Log2.debug("DL.Camera1", "setDecoderResolution(" + res + ")");
        resolution = res;
        if(this.camera != null) {
            try {
                // fills the static PreviewSize fields used below
                sizeForResolution(res);
                CameraSizeUtil.setAspectRatio(this.camera, PreviewSize.width, PreviewSize.height);
                Camera.Parameters p = this.camera.getParameters();
                Log2.debug("DL.Camera1", "p.setPreviewSize(" + PreviewSize.width + ", " + PreviewSize.height + ")");
                p.setPreviewSize(PreviewSize.width, PreviewSize.height);
                // Buffer sizes assume 12 bits per pixel (w*h*3/2). Example: 1280x800 needs
                // 1,536,000 bytes, which fits the 3,110,400-byte frameBuffer, so no buffer is
                // added; 4160x3120 needs 19,468,800 bytes, so a new buffer of that size is queued.
                this.camera.setParameters(p);
                // A frame larger than frameBuffer needs a callback buffer of its own size.
                if (PreviewSize.width * PreviewSize.height * 3 / 2 > frameBuffer.length)
                    this.camera.addCallbackBuffer(new byte[PreviewSize.width * PreviewSize.height * 3 / 2]);
                // Kept in its own try so a device that rejects this picture size still keeps the
                // preview size set above; p already holds that preview size, so it is sent again
                // along with the picture size.
                try
                {
                	p.setPictureSize(PreviewSize.width, PreviewSize.height);
                    this.camera.setParameters(p);
                }
                catch(Exception e)
                {
                	Log2.debug("DL.Camera1", "Could not set picture size to match preview size: " + e);
                }
            } catch(Exception e) {
                Log2.debug("DL.Camera1", "setDecoderResolution("+res+"):" + e);
            }
        }
    }

    /**
     * Marks preview as requested first, so switchCamera restarts it even if this call fails.
     * Opening may block up to the openCamera2 timeouts. Orientation is set before startPreview,
     * and focus is applied only after previewStarted is true so that startAutoFocus2 can run.
     */
    public void startCameraPreview2() {
        Log2.debug("DL.Camera1", "startCameraPreview()");
        previewRequested = true;
        this.stopRequested = false;
        if(previewStarted) {
            Log2.debug("DL.Camera1", "startCameraPreview() preview already started");
            return;
        }

        try {
            boolean openOK = openCamera2();
            if(!openOK)
                return;
            synchronized (cameraLock) {
                int orientation = getDisplayOrientation();
                Log2.debug("DL.Camera1", "mCamera.setDisplayOrientation(" + orientation + ")");
                this.camera.setDisplayOrientation(orientation);
                Log2.debug("DL.Camera1", "mCamera.startPreview()");
                this.camera.startPreview();
                previewStarted = true;
                setFocus(focusMode);
            }
        } catch(Exception e) {
            Log2.debug("DL.Camera1", "Exception: " + e);
        }

    }

    /**
     * Clears previewRequested in every case. When preview is running, it turns flash and aimer off
     * through aeManager regardless of their enabled flags, cancels autofocus, stops the preview
     * and then also releases the camera, so a later start must reopen it.
     */
    public void stopCameraPreview2(boolean synchronous)
    {
        Log2.debug("DL.Camera1", "stopCameraPreview(synchronous " + synchronous + ")");
        previewRequested = false;
        if (this.camera != null && previewStarted)
        {
        	aeManager.setFlashOn(false);
        	aeManager.setAimerOn(false);
            previewStarted = false;
            this.camera.cancelAutoFocus();
            Log2.debug("DL.Camera1", "cancelled auto focus");
            try
            {
                if (synchronous)
                    stopCameraPreviewSynchronous2();
                else
                    postToCameraThread(new StopPreviewTask(this));
            }
            catch (Exception e)
            {
                Log2.debug("DL.Camera1", "Error in stopCameraPreview(): " + e);
            }
            // Uses the same mode as the preview stop; in the asynchronous case its ReleaseTask is
            // posted after StopPreviewTask on the same handler, so it runs after it.
            closeCamera2(synchronous);
        }
        else
        {
            Log2.debug("DL.Camera1", "stopCameraPreview(): Preview is already stopped");
        }
    }

    /**
     * Detaches the preview callback before stopPreview so no further frames reach onPreviewFrame,
     * then clears the pending-autofocus and stop flags. With no camera it only logs.
     */
    void stopCameraPreviewSynchronous2()
    {
        Log2.debug("DL.Camera1", "stopCameraPreviewSynchronous()");
        try
        {
            synchronized (cameraLock)
            {
                if (camera != null)
                {
                    Log2.debug("DL.Camera1", "mCamera.setPreviewCallbackWithBuffer(null)");
                    camera.setPreviewCallbackWithBuffer(null);
                    Log2.debug("DL.Camera1", "mCamera.stopPreview()");
                    camera.stopPreview();
                    autoFocusPending = false;
                    stopRequested = false;
                }
                else
                {
                    Log2.debug("DL.Camera1",  "stopCameraPreviewSynchronous(): mCamera is null!");
                }
            }
        }
        catch (Exception e)
        {
            Log2.error("DL.Camera1", "Error in stopCameraPreviewSynchronous():", e);
        }
    }

    /**
     * Rechecks decoding and reads the shared PreviewSize when posting, so each DecodeTask carries
     * the size that was current when its frame was queued.
     */
    void queueDecode(byte[] data)
    {
        if(decoding)
            decodeHandler.post(new DecodeTask(this, data, PreviewSize.width, PreviewSize.height));
    }

    /**
     * Combines the display rotation with the sensor orientation of cameraId. Back camera:
     * (orientation - degrees + 360) % 360, so sensor 90 with rotation 90 gives 0. Front camera is
     * mirrored: (orientation + degrees) % 360, then (360 - that) % 360, so sensor 270 with
     * rotation 0 gives 270 and then 90.
     */
    int getDisplayOrientation() {
        Context context = CameraDecoder.this.context;
        android.view.Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int degrees = 0;
        switch (display.getRotation()) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int result;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        }
        else {  // back-facing
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }
        return result;
    }
    
    /**
     * Runs on timeOutThread for one decode. Example: a decode finishing in 120 ms releases the
     * latch at about 120 ms and nothing happens; one taking 400 ms lets the wait end at
     * killTimeout (300 ms), time >= 300, and DecodeEngine.kill() is called.
     */
    private class TimeoutWatcher implements Runnable
    {
    	private CountDownLatch lock;
    	public TimeoutWatcher(CountDownLatch lock)
    	{
    		this.lock = lock;
    	}
    	
    	@Override
    	public void run()
    	{
    		// await() can return before the timeout, so the decision rests on the measured elapsed
    		// time, not on how the wait ended.
    		long st = System.currentTimeMillis();
			try 
			{
				lock.await(killTimeout, TimeUnit.MILLISECONDS);
			}
			catch (InterruptedException e)
			{
			}
			long et = System.currentTimeMillis();
			long time = et - st;
			Log2.debug("Timeout", "time:"+time);
			if(time >= killTimeout)
			{
				Log2.debug("kill", "DecodeEngine.kill() and It takes " + time);
				DecodeEngine.kill();
			}
			
    	}
    	
    }
    
    /**
     * Carries one cloned frame and the preview size captured by queueDecode to decodeFrame on the
     * decode thread.
     */
    private class DecodeTask implements Runnable
    {
    	Camera1Device owner;
    	private byte[] frame;
    	private int width;
    	private int height;
    	public DecodeTask(Camera1Device owner, byte[] frame, int width, int height)
    	{
    		this.owner = owner;
    		this.frame = frame;
    		this.width = width;
            this.height = height;
    	}

		@Override
		public void run() {
			Camera1Device.this.decodeFrame(frame, width, height);
		}
    	
    }
    
    /**
     * Opens the camera on the camera thread for openCamera2, storing the outcome in result[0] and
     * the time taken in cameraOpenTime before counting down openLatch.
     */
    private class OpenTask implements Runnable
    {
    	Camera1Device owner;
    	boolean[] result;
    	CountDownLatch openLatch;
    	
    	public OpenTask(Camera1Device owener, boolean[] result, CountDownLatch openLatch)
    	{
    		this.owner = owener;
    		this.result = result;
    		this.openLatch = openLatch;
    	}
    	
		@Override
		public void run() 
		{
			Log2.debug("DL.Camera1", "into run() method to open  Camera");
			long st = System.currentTimeMillis();
			result[0] = Camera1Device.this.openCameraSynchronous2();
			long et = System.currentTimeMillis();
			Log2.debug("DL", "open camera cost " + (et - st) + " ms");
			Log2.debug("DL", "this.b[0]: " + result[0] + " Camera1.this.mcamera:" + Camera1Device.this.camera);
			cameraOpenTime = System.currentTimeMillis() - st;
			openLatch.countDown();
		}
    }

    /**
     * Opens the single index that cameraType selects: the skips leave only i == 0 for Camera0, i
     * == 1 for Camera1 and i == 2 for Camera2. At most one Camera.open is tried, because the loop
     * breaks after it whether or not it threw.
     */
    private boolean openCameraSynchronous2()
    {
        Log2.debug("DL.Camera1", "openCameraSynchronous()");
        synchronized (cameraLock)
        {
            int numCams = Camera.getNumberOfCameras();
            for(int i = 0; i < numCams; i++)
            {
                android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                Log2.debug("DL.Camera1", "cameraInfo.facing == " + cameraInfo.facing + "  this.mCameraType == " + cameraType);
                if((i == 0) && (cameraType != CameraType.Camera0))
                    continue;
                if((i == 1) && (cameraType != CameraType.Camera1))
                    continue;
                if(cameraType == CameraType.Camera2 && i != 2)
                	continue;
                {
                    Log2.debug("DL.Camera1", "mCamera = Camera.open(" + i + ")");
                    try
                    {
                    	camera = Camera.open(i);
                        if(camera != null)
                        {
                            cameraId = i;
                            // On success the mode lists are cached, this object becomes the
                            // buffered preview callback with frameBuffer queued, the preview is
                            // attached to surfaceTexture, and the stored resolution is applied,
                            // which may queue a larger buffer.
                            Camera.Parameters p = camera.getParameters();
                            flashModes = p.getSupportedFlashModes();
                            focusModes = p.getSupportedFocusModes();
                            Log2.debug("DL.Camera1", "mCamera.setPreviewCallbackWithBuffer(this)");
                            camera.setPreviewCallbackWithBuffer(this);
                            camera.addCallbackBuffer(frameBuffer);
                            camera.setPreviewTexture(surfaceTexture);
                            applyResolution(resolution);
                        } else
                        {
                        	Log2.debug("DL.Camera1", "Could not open camera!");
                            return false;
                        }
                    }
                    catch (Exception e)
                    {
                    	Log2.debug("DL.Camera1", "Camera.open(): " + e);
                    }
                    break;
                }
            }
            return camera != null;
        }
    }

    /**
     * Returns false if the camera rejects the mode or any call throws. On success, startAutoFocus2
     * starts a cycle only when the mode is "auto" and preview is running. cameraLock is reentrant,
     * so a caller already holding it, such as startCameraPreview2, does not block here.
     */
    private boolean tryFocusMode(String sFocusMode)
    {
        try
        {
            synchronized (this.cameraLock)
            {
                Camera.Parameters params = this.camera.getParameters();
                params.setFocusMode(sFocusMode);
                this.camera.setParameters(params);
                this.startAutoFocus2();
            }
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     * Posts a RestartTask after decodeDelay (500 ms) on defaultHandler, which runs on the looper
     * of the thread that constructed CameraDecoder.
     */
    public void schedulePreview()
    {
        defaultHandler.postDelayed(new RestartTask(this), decodeDelay);
    }
    
  }

  /**
   * The operations CameraDecoder forwards through its device field; Camera1Device is the
   * implementation constructed here.
   */
  public static interface CameraDevice
  {

      public abstract boolean switchCamera(CameraType cameratype);

      public abstract boolean isDecoding();

      public abstract void stopCameraPreview2(boolean flag);

      public abstract void closeCamera2(boolean flag);

      public abstract void schedulePreview();

      public abstract void applyResolution(Resolution resolution);

      public abstract void startCameraPreview2();

      public abstract boolean isCameraOpen();

      public abstract boolean openCamera2();

      public abstract void stopDecoding2();

      public abstract void startDecoding2();
  }

  /**
   * Receives a successful result from decodeFrame on the decode thread, after decoding has already
   * been stopped.
   */
  public static interface DecodeCallback2 {
      void onDecodeComplete(Result result);
  }

  /**
   * hasCamera and openCameraSynchronous2 map each constant to the camera index equal to its id.
   */
  public static enum CameraType
  {
      Camera0(0),Camera1(1),Camera2(2);
      public int id;
      CameraType(int id) {
          this.id = id;
      }
  }
  
  /* used for setResolution() */
  public static enum Resolution
  {
      Resolution_1920x1080,
      Resolution_1280x720,
      Resolution_640x480,
      Resolution_1208x800,
      Resolution_1280x800,
      Resolution_1280x960,
      Resolution_4160x3120,
      Resolution_352x288
  }

  /**
   * Its fields are static, so each construction overwrites one shared size that applyResolution,
   * queueDecode and toString read; instances hold no size of their own.
   */
  public static class PreviewSize
  {

      public static int width;
      public static int height;

      PreviewSize(int width, int height)
      {
          this.width = width;
          this.height = height;
      }

      public boolean equals(Object s)
      {
          if (s != null && (s instanceof PreviewSize))
          {
              PreviewSize otherSize = (PreviewSize)s;
              return true;
          }
          else
          {
              return false;
          }
      }

      public String toString()
      {
          return (new StringBuilder()).append(width).append("x").append(height).toString();
      }

  }

  /**
   * Called from ReleaseTimeoutTask on the decode-timeout thread when a session's reDecodeDelay
   * elapses while decoding is still on.
   */
  public static interface TimeoutCallback
  {
      public abstract void  onTimeout();
  }
  
  /*
   * Camera open status lock
   */
  private ConditionVariable cameraClosed;
  /**
   * Open while no session timeout is armed; decodeFrame closes it on a session's first frame and
   * ReleaseTimeoutTask reopens it.
   */
  private ConditionVariable frameLock;
  FocusMode focusMode;
  boolean flashEnabled;
  boolean aimerEnabled;
  boolean aeEnabled;

  CameraType cameraType;
  /**
   * Sized for one 1920x1080 frame at 12 bits per pixel, which is 3,110,400 bytes; larger previews
   * get an extra buffer in applyResolution.
   */
  final byte frameBuffer[] = new byte[1920 * 1080 * 3 / 2];
  private boolean previewStarted;
  private boolean previewRequested;
  public Vibrator vibrator;
  public SurfaceTexture surfaceTexture;
  private HandlerThread imageThread;
  private Handler imageHandler;
  private HandlerThread decodeThread;
  private Handler decodeHandler;
  private HandlerThread timeOutThread;
  private Handler timeOutHandler; /*used to timeout*/
  private HandlerThread decodeTimeOutThread;
  private Handler decodeTimeOutHandler; /*used to decode timeout*/
  public CameraDevice device;
  private boolean syncRelease;
  private Context context;
  public Handler defaultHandler;
  private Resolution resolution;
  private Handler cameraHandler; /*used to camera open close*/
  private Handler uiHandler;
  public Handler mainHandler;
  private HandlerThread cameraThread;
  private AEMgr aeManager;
  private SaveImageMode saveMode;/* used to save bitmap*/
  /**
   * decodeReady and timeoutArmed decide how decodeReceiver reacts and whether ReleaseTimeoutTask
   * stops decoding or turns the aimer and flash back on; resetDecodeState restores true and false.
   */
  private boolean decodeReady;
  private TimeoutCallback timeoutCallback;
  
  

  private DecodeCallback2 callback;
  /**
   * Values are in milliseconds: cameraCloseTimeout bounds openCamera2's wait for a release,
   * openCameraTimeout its wait for OpenTask, decodeDelay the restart delay, killTimeout the limit
   * per decode, and reDecodeDelay the session length.
   */
  private long cameraCloseTimeout = 5000L;
  private long openCameraTimeout = 1500L;  /* used for opening camera */
  private long frameIntervalShort = 100L;
  private long frameIntervalLong = 50L;
  private long decodeDelay = 500L;
  private long killTimeout = 300L;
  private long reDecodeDelay = 2000L;
  /**
   * initialIllAvg is the reset value for both levels; decodeFrame decodes only when currentIllAvg
   * >= defaultIllAvg.
   */
  private int initialIllAvg = 50;
  private int defaultIllAvg = 50;
  private int currentIllAvg = 50;
  private long decodeStartTime;
  private long cameraOpenTime = 0L;
  private boolean timeoutArmed;
  /**
   * Set only by getInstance and cleared by closeSharedObject. checkNotClosed throws while it is
   * null, so an instance built directly with the constructor before any getInstance call fails its
   * checked calls.
   */
  public static CameraDecoder sharedInstance;
  private boolean receiverRegistered = false;
  private Object stateLock = new Object();
  private Object resultLock = new Object();

  /**
   * Acts only while the camera is open. With decodeReady, each broadcast starts decoding;
   * otherwise, when timeoutArmed is set, a broadcast stops decoding if it is running and starts it
   * if not. With both flags false it does nothing.
   */
  private BroadcastReceiver decodeReceiver = new BroadcastReceiver()
  {
      @Override
      public void onReceive(Context context, Intent intent)
      {
          if(device.isCameraOpen())
          {
              if(decodeReady)
              {
                  startDecoding();
                  return;
              }
              if(timeoutArmed)
              {
                  if(isDecoding())
                  {
                      stopDecoding3();
                      return;
                  }
                  startDecoding();
              }
          }
      }
  };

  /**
   * Must run on a thread with a Looper, because new Handler() for defaultHandler binds to the
   * current thread's looper and throws otherwise. All handler threads are started before
   * Camera1Device is created, so their handlers exist before the device can post to them.
   */
  public CameraDecoder(Context context)
  {
      this.context = context;
      syncRelease = false;
      resolution = Resolution.Resolution_1280x800;
      cameraClosed = new ConditionVariable(true);
      frameLock = new ConditionVariable(true);
      cameraType = CameraType.Camera0;
      previewRequested = false;
      previewStarted = false;
      flashEnabled = false;
      aimerEnabled = false;
      aeEnabled = false;
      focusMode = FocusMode.Focus_Normal;
      currentIllAvg = defaultIllAvg = initialIllAvg;
      vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
      surfaceTexture = new SurfaceTexture(10);
      mainHandler = new Handler(Looper.getMainLooper());
      uiHandler = new Handler(Looper.getMainLooper());
      defaultHandler = new Handler();
      startBackgroundThread();
      startTimeOutThread();
      startImageThread();
      startDecodeTimeOutThread();
      device = new Camera1Device();
      aeManager = new AEMgr();
      aeManager.initialize(0, 50, 0, 56, 90);
      saveMode = SaveImageMode.NOTSAVE;
      decodeReady = true;
      timeoutArmed = false;
  }

  /**
   * Creates the instance on the first call with that context. Later calls return it and ignore
   * their argument until closeSharedObject clears it.
   */
  public static CameraDecoder getInstance(Context context)
  {
      if(sharedInstance == null)
      {
          sharedInstance = new CameraDecoder(context);
      }
      return sharedInstance;
  }

  public void setAimerOff()
  {
      aeManager.setAimerOn(false);
  }

  public void setAimerOn2()
  {
      aeManager.setAimerOn(true);
  }

  /**
   * With no camera handler, the runnable is dropped after a log line, so a caller waiting on it,
   * such as openCamera2, runs into its timeout.
   */
  private void postToCameraThread(Runnable runnable)
  {
      if(cameraHandler != null)
      {
          Log2.debug("DL", "this.mCameraBackgroundHandler.post(runnable):" + runnable);
          cameraHandler.post(runnable);
          return;
      }
      Log2.debug("DL", "mCameraBackgroundHandler is null!");
  }

  public void restartPreview()
  {
      checkNotClosed();
      device.schedulePreview();
  }

  /**
   * Stops decoding first so no more frames are queued, then stops preview, which releases the
   * camera if preview was running. The final closeCamera2 releases a camera opened without
   * preview; after an earlier release it finds the camera null or that release still pending, and
   * does not release twice.
   */
  public void closeCamera()
  {
      Log2.debug("DL", "closeCamera()");
      checkNotClosed();
      stopDecoding3();
      stopCameraPreview();
      device.closeCamera2(syncRelease);
  }

  /**
   * quitSafely still runs messages that are already due, such as an asynchronous ReleaseTask just
   * posted by closeCamera, while delayed ones like a pending ReleaseTimeoutTask are dropped. Once
   * sharedInstance is null, every checked call throws.
   */
  public void closeSharedObject()
  {
      Log2.debug("DL", "closeSharedObject()");
      checkNotClosed();
      closeCamera();
      unregisterDecodeReceiver();
      quitThread(cameraThread);
      quitThread(decodeThread);
      quitThread(timeOutThread);
      quitThread(imageThread);
      quitThread(decodeTimeOutThread);
      sharedInstance = null;
  }

  private static void quitThread(HandlerThread thread)
  {
      if(thread != null)
          thread.quitSafely();
  }

  public boolean isDecoding()
  {
      return device.isDecoding();
  }

  /**
   * Disabling AE also resets both illumination levels to initialIllAvg.
   */
  public void setAEEnabled(boolean enabled)
  {
      aeEnabled = enabled;
      if(!enabled)
      {
          currentIllAvg = defaultIllAvg = initialIllAvg;
      }
  }

  public void setAimerEnabled(boolean enabled)
  {
      aimerEnabled = enabled;
  }

  public void setCallback(DecodeCallback2 callback)
  {
      Log2.debug("DL", "setCallback(" + callback + ")");
      checkNotClosed();
      this.callback = callback;
  }

  public boolean setCameraType(CameraType type)
  {
      checkNotClosed();
      return device.switchCamera(type);
  }

  public void setDebugEnabled(boolean enabled)
  {
      if(enabled)
      {
          Log2.setLevel(1);
          return;
      }
      Log2.setLevel(4);
  }

  public void setResolution(Resolution res)
  {
      checkNotClosed();
      device.applyResolution(res);
  }

  /**
   * Each case sets the shared PreviewSize width and height through the constructor, and
   * applyResolution relies on that side effect. Example: Resolution_1280x800 leaves PreviewSize at
   * 1280x800. A null res throws NullPointerException at the switch.
   */
  private PreviewSize sizeForResolution(Resolution res)
  {
      switch(res)
      {
          case Resolution_1920x1080:
              return new PreviewSize(1920, 1080);
          case Resolution_1280x720:
              return new PreviewSize(1280, 720);
          case Resolution_1280x960:
              return new PreviewSize(1280, 960);
          case Resolution_640x480:
              return new PreviewSize(640, 480);
          case Resolution_352x288:
              return new PreviewSize(352, 288);
          case Resolution_1208x800:
              return new PreviewSize(1208, 800);
          case Resolution_1280x800:
              return new PreviewSize(1280, 800);
          case Resolution_4160x3120:
              return new PreviewSize(4160, 3120);
          default:
              Log2.debug("DL", "Unknown value for resolution:" + res);
              return new PreviewSize(0, 0);
      }
  }

  public void setSaveMode(SaveImageMode mode)
  {
      saveMode = mode;
  }

  /**
   * Restores the defaults under which each broadcast starts decoding and ReleaseTimeoutTask does
   * not turn the aimer or flash back on.
   */
  public void resetDecodeState()
  {
      decodeReady = true;
      timeoutArmed = false;
  }

  public void setTimeoutCallback(TimeoutCallback callback)
  {
      Log2.debug("DL", "setTimeoutCallback(" + callback + ")");
      checkNotClosed();
      timeoutCallback = callback;
  }

  public void setFlashEnabled(boolean enabled)
  {
      flashEnabled = enabled;
  }

  /**
   * Throws IllegalStateException whenever sharedInstance is null, including after
   * closeSharedObject.
   */
  private void checkNotClosed()
  {
      if(sharedInstance == null)
      {
          Log2.debug("DL", "Shared object has already been closed!");
          throw new IllegalStateException("Shared object has already been closed!");
      }
  }

  /**
   * Creates the camera thread and, only in that same branch, the decode thread; being
   * synchronized, two concurrent calls cannot both create them. openCamera2 compares the current
   * thread with cameraThread.
   */
  public synchronized void startBackgroundThread()
  {
      Log2.debug("DL", "startBackgroundThread()");
      if(cameraThread != null)
      {
          Log2.debug("DL", "Background thread already started!");
      }
      else
      {
          cameraThread = new HandlerThread("CameraBackground", Process.THREAD_PRIORITY_BACKGROUND);
          cameraThread.start();
          cameraHandler = new Handler(cameraThread.getLooper());
          Log2.debug("DL", "startDecodeBackgroundThread()");
          if(decodeThread != null)
          {
              Log2.debug("DL", "The Decode thread already started!");
          }
          else
          {
              decodeThread = new HandlerThread("DoDocodeBackground", Process.THREAD_PRIORITY_BACKGROUND);
              decodeThread.start();
              decodeHandler = new Handler(decodeThread.getLooper());
          }
      }
  }

  public void startCameraPreview()
  {
      Log2.debug("DL", "startCameraPreview()");
      checkNotClosed();
      device.startCameraPreview2();
  }

  public synchronized void startDecodeTimeOutThread()
  {
      Log2.debug("DL", "startDecodeTimeOutThread()");
      if(decodeTimeOutThread != null)
      {
          Log2.debug("DL", "decode time out thread already started!");
      }
      else
      {
          decodeTimeOutThread = new HandlerThread("DecodeTimeOutBackground", Process.THREAD_PRIORITY_BACKGROUND);
          decodeTimeOutThread.start();
          decodeTimeOutHandler = new Handler(decodeTimeOutThread.getLooper());
      }
  }

  /**
   * Turns on the aimer, flash and AE as enabled, records decodeStartTime and then sets the
   * decoding flag; decoding begins with the next onPreviewFrame.
   */
  public void startDecoding()
  {
      if(aimerEnabled)
          setAimerOn2();
      if(flashEnabled)
          turnFlashOn();
      if(aeEnabled)
          aeManager.beginAE();
      decodeStartTime = System.currentTimeMillis();
      Log2.debug("DL", "startDecoding()");
      checkNotClosed();
      device.startDecoding2();
  }

  public synchronized void startImageThread()
  {
      Log2.debug("DL", "startImageThread()");
      if(imageThread != null)
      {
          Log2.debug("DL", "save Image thread already started!");
      }
      else
      {
          imageThread = new HandlerThread("ImageBackground", Process.THREAD_PRIORITY_BACKGROUND);
          imageThread.start();
          imageHandler = new Handler(imageThread.getLooper());
      }
  }

  public synchronized void startTimeOutThread()
  {
      if(timeOutThread != null)
      {
          Log2.debug("DL", "time out thread already started!");
      }
      else
      {
          timeOutThread = new HandlerThread("timeOutThread", Process.THREAD_PRIORITY_BACKGROUND);
          timeOutThread.start();
          timeOutHandler = new Handler(timeOutThread.getLooper());
      }
  }

  public void stopCameraPreview()
  {
      checkNotClosed();
      device.stopCameraPreview2(syncRelease);
  }

  /**
   * Synchronized on CameraDecoder because it is called from the decode thread, decodeReceiver,
   * ReleaseTimeoutTask and closeCamera.
   */
  public synchronized void stopDecoding3()
  {
      Log2.debug("DL", "stopDecoding()");
      checkNotClosed();
      device.stopDecoding2();
  }

  public void turnFlashOff()
  {
      aeManager.setFlashOn(false);
  }

  public void turnFlashOn()
  {
      aeManager.setFlashOn(true);
  }

  public void unregisterDecodeReceiver()
  {
      if(receiverRegistered)
      {
          context.unregisterReceiver(decodeReceiver);
      }
  }

  /**
   * Posted by decodeFrame on the decode-timeout thread reDecodeDelay (2000 ms) after a session's
   * first frame. If decoding is still on, it ends the session when decodeReady is set, turns the
   * aimer and flash off, vibrates, turns them back on when timeoutArmed is set, and notifies
   * timeoutCallback.
   */
  private class ReleaseTimeoutTask implements Runnable
  {
  	Camera1Device owner;
  	public ReleaseTimeoutTask(Camera1Device owner)
  	{
  		this.owner = owner;
  	}
      public void run()
      {
      	Log2.debug("DL", "DecodeTimeOutRunnable.run()");    
      	if(owner.decoding)
      	{
      		if(decodeReady)
				{
      			stopDecoding3();
      			if(aeEnabled)
          			aeManager.endAE(); 
      			}
				if(aimerEnabled)
				{
					Log2.debug("DL", "DecodeTimeOutRunnable.run().aimerOff");
					setAimerOff();
				}
				if(flashEnabled)
				{
					Log2.debug("DL", "DecodeTimeOutRunnable.run().torchOff");
					turnFlashOff();
				}
				
				// The pattern {20, 50} waits 20 ms and then vibrates for 50 ms; -1 means it does
				// not repeat.
				vibrator.vibrate(new long[]{20, 50}, -1);
				
				if(aimerEnabled && timeoutArmed)
				{
				    setAimerOn2();
				}
				if(flashEnabled  && timeoutArmed)
				{
				    turnFlashOn();
				}
				
				if(timeoutCallback != null)
				{
					timeoutCallback.onTimeout();
				}
      	} 
      	// Reopened whether or not decoding was on, so the next frame passed to decodeFrame arms a
      	// fresh timeout.
      	frameLock.open();
      }
      
  }

  /**
   * setFocus acts only on Focus_Normal; every other value makes it return false.
   */
  public static enum FocusMode
  {
      Focus_Normal, Focus_Fix_Normal, Focus_Far, Focus_Fix_Far
  }
}
