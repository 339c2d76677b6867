/*
 * Drives a scan engine through the EVL library and reports each scan to a DecodeCallback2 as a
 * BarcodeEntity. open creates the EVL session with this object as observer, along with result,
 * event and command managers and a ScanHandler on the main looper. startScan turns the engine on
 * with PhaseOn and arms a timeout, and stopScan turns it off with PhaseOff. The observer methods
 * only post messages, so results, events and timeouts are all processed in handleMessage on the
 * main looper. The idle flag, shared between callers and that thread, allows one scan at a time:
 * startScan clears it, and a result, timeout, stopScan or close sets it again.
 */
package barcode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.datalogic.iptech.evl.EvlManager;
import com.datalogic.iptech.evl.IEvlObserver;
import com.datalogic.iptech.evl.command.EvlCommandManager;
import com.datalogic.iptech.evl.command.EvlProperty;
import com.datalogic.iptech.evl.event.EvlEventManager;
import com.datalogic.iptech.evl.event.EvlEventRegistrationParams;
import com.datalogic.iptech.evl.result.EvlResult;
import com.datalogic.iptech.evl.result.EvlResultManager;
import com.datalogic.iptech.evl.result.EvlResultRegistrationParams;
import com.datalogic.iptech.evl.utils.EVLException;
import com.mobydata.NativeLib;
import com.rscja.deviceapi.entity.BarcodeEntity;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import config.Config;
import decoder.BarcodeDecoder;
import feedback.MonitorFactory;
import feedback.ScanFeedback;
import logging.Log2;

public class MobyDataDecoder extends BarcodeDecoder implements IEvlObserver
{
    private static MobyDataDecoder instance = null;
    private static String logTag = "MobyDataDecoder";

    static {
        // The native library is loaded only when Config.loadLibraries is set, and the singleton is
        // built after this step, so its field initializers run with the library already loaded.
        if (Config.loadLibraries) {
            Log2.info(logTag, "System.loadLibrary(hwtoevl) being");
            System.loadLibrary("hwtoevl");
            Log2.info(logTag, "System.loadLibrary(hwtoevl) end");
        } else {
            Log2.info(logTag, "不加载so");
        }
        instance = new MobyDataDecoder();
    }

    private NativeLib nativeLib = new NativeLib();
    private static final int MESSAGE_EVENT = 1;
    /**
     * The three message codes share one handler, so they must differ; removeMessages with
     * MESSAGE_TIMEOUT drops only pending timeouts.
     */
    private static final int MESSAGE_RESULT = 4080;
    private static final int MESSAGE_TIMEOUT = 4081;
    /**
     * Set by startScan and subtracted from the current time to give each entity's decode time in
     * milliseconds.
     */
    private long decodeStartTime = System.currentTimeMillis();
    /**
     * Delay in milliseconds before a started scan is given up; with 10000, a scan started at t=0
     * that gets no result is reported at about t=10000.
     */
    private int timeoutMs = 10000;

    private int lastEvent = -1;
    private EvlResultManager resultManager = null;
    private EvlCommandManager commandManager = null;
    private EvlEventManager eventManager = null;
    private EvlManager evlManager = EvlManager.getEvlInstance();
    private DecodeCallback2 callback = null;
    private ScanHandler handler = null;
    /**
     * True while no scan is running; startScan only calls PhaseOn when it is true.
     */
    private AtomicBoolean idle = new AtomicBoolean(true);
    private LinkedBlockingQueue queue = new LinkedBlockingQueue<>(1024);

    private Context context = null;
    private ScanFeedback helper = null;

    public static String getTag() {
        return logTag;
    }

    public static MobyDataDecoder getInstance() {
        return instance;
    }

    /**
     * Does nothing until open has created the handler.
     */
    private void sendTimeout() {
        if (handler != null)
            handler.sendEmptyMessageDelayed(MESSAGE_TIMEOUT, timeoutMs);
    }
    private void removeTimeout() {
        if (handler != null)
            handler.removeMessages(MESSAGE_TIMEOUT);
    }

    public class ScanHandler extends Handler {

        public ScanHandler(Looper ui) {
            super(ui);
        }
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Runs only if no result cleared the timeout first; the scan is marked finished
                // and the callback gets an entity built from 0 and the elapsed time, which is
                // about timeoutMs.
                case MESSAGE_TIMEOUT: {
                    Log2.debug(getTag(), "handleMessage timeout ");
                    idle.set(true);
                    if (callback != null) {
                        int duration = (int) (System.currentTimeMillis() - decodeStartTime);
                        BarcodeEntity entity = new BarcodeEntity(0, duration);
                        callback.onDecodeComplete(entity);
                    } else
                        Log2.debug(getTag(), "scanCallbackListener == null");
                    break;
                }
                case MESSAGE_EVENT:
                    try {
                        // Events are drained until GetEvent returns 0, since one notification may
                        // cover several queued events.
                        for (int event = getEventManager().GetEvent(); event != 0; event = getEventManager().GetEvent()) {
                            Log2.debug(getTag(), "handleMessage ==>evEventManager Event received: " + event);
                            // The event the code logs as a hardware failure is not stored in
                            // lastEvent; every other event becomes the new lastEvent.
                            if (event == 14) {
                                Log2.debug(getTag(), "handleMessage ==>evEventManager Hardware failure");
                            } else {
                                Log2.debug(getTag(), "handleMessage ==>evEventManager lastEvent=" + getLastEvent());
                                if (event == 18) {
                                    lastEvent = getLastEvent();
                                }
                                setLastEvent(event);
                            }
                        }
                    } catch (EVLException ex) {
                        Log2.error(getTag(), "handleMessage ==>evEventManager   EVLException  ex=" + ex.toString());
                    }
                    break;
                case MESSAGE_RESULT: {
                    Log2.debug(getTag(), "handleMessage DECODE_COMPLETE ");
                    // The timeout is cancelled first so that it cannot report a failed scan after
                    // this result has been delivered.
                    clearTimeout();
                    idle.set(true);
                    try {
                        // Queued results are drained until GetResult returns null, and each one
                        // produces its own callback.
                        for (EvlResult result = getResultManager().GetResult(); result != null; result = getResultManager().GetResult()) {

                            // The text uses only the first stringLength bytes, decoded with the
                            // platform default charset, while the entity receives the whole
                            // stringValue array.
                            String barcode = new String(result.stringValue, 0, result.stringLength);
                            Log2.debug(getTag(), "handleMessage DECODE_COMPLETE barcode=" + barcode);
                            if (callback != null) {
                                // For example, a scan started at 1000 ms whose result is handled
                                // at 1350 ms reports a decode time of 350.
                                int duration = (int) (System.currentTimeMillis() - decodeStartTime);
                                if (getHelper() != null)
                                    getHelper().playSuccess();
                                BarcodeEntity entity = new BarcodeEntity();
                                entity.setBarcodeBytesData(result.stringValue);
                                entity.setBarcodeData(barcode);
                                entity.setDecodeTime(duration);
                                entity.setResultCode(1);
                                entity.setBarcodeSymbology(result.symbology);
                                callback.onDecodeComplete(entity);

                            } else
                                Log2.debug(getTag(), "scanCallbackListener == null");
                        }
                    } catch (EVLException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }
    @Override
    public synchronized void close()
    {
        Log2.info(logTag, "close()");
        try
        {
            // The EVL session is destroyed first; a failure is only logged, and the rest of the
            // shutdown still runs.
            if (evlManager != null) {
                int nRet = 0;
                nRet = evlManager.EVLDestroy();
                Log2.info(logTag,"close nRet= "+nRet);
            }
        }
        catch (EVLException ex)
        {
            Log2.error(logTag,"close EVLException: " + ex.toString());
        }


        clearTimeout();
        idle.set(true);
        setOpen(false);

        // The helper is released but kept, so the next open reuses it and calls start on it again.
        if (helper != null) {
            helper.release();
        }
    }

    @Override
    public synchronized boolean open(Context context)
    {
        // The queue and context are reset even when the call returns early below.
        queue.clear();
        this.context = context;
        if(context == null){
            return false;
        }

        // A repeated open while already open returns true without recreating the session or the
        // managers.
        if(isOpen()){
            Log2.info(logTag,"open() 扫描头已经打开!");
            return true;
        }

        try {
            //初始化EVL
            int nRet = evlManager.EVLCreate(this);
            // EVLCreate has registered this object as observer, so onResultAvailable and
            // onEventAvailable may be called from here on; any return value other than 1 is
            // treated as failure.
            if (nRet != 1) {
                Log2.error(logTag,"EVLCreate returned: " + nRet);
                return false;
            }

            // The handler is created once, bound to the context's main looper, and kept across
            // close and reopen.
            if (handler == null) {
                Log2.info(logTag, " mHandler = new ScanHandler())");
                handler = new ScanHandler(context.getMainLooper());
            }
            //分配结果管理器
            EvlResultRegistrationParams resultParams = new EvlResultRegistrationParams();
            resultManager = evlManager.CreateResultManager(resultParams);
            Log2.info(logTag, "ResultManager id is: " + resultManager.GetID());
            //分配事件管理器
            EvlEventRegistrationParams regparams = new EvlEventRegistrationParams();
            regparams.eventType = 224;
            eventManager = evlManager.CreateEventManager(regparams);
            Log2.info(logTag, "EventManager id is " + eventManager.GetID());
            //分配命令管理器
            commandManager = evlManager.GetCommandManager();
            // These two property reads only feed the log lines below.
            EvlProperty prop = new EvlProperty(152);
            commandManager.GetProperty(prop);
            Log2.info(logTag,"EVL Version: " + prop.toString());
            EvlProperty prop2 = new EvlProperty(17011);
            commandManager.GetProperty(prop2);
            Log2.info(logTag,"Dec lib Version: " + prop2.toString());

            if (helper == null) {
                helper = MonitorFactory.getInstance().create();
            }
            if (helper != null) {
                helper.start(context);
            }

            setOpen(true);
            Log2.info(logTag,"open() 成功!");
            return true;
        }
        catch (EVLException ex) {
            Log2.error(logTag,"open EVL exception: " + ex.toString());
            // After an EVL failure the partly built session is destroyed, and any error from this
            // cleanup is ignored.
            try
            {
                evlManager.EVLDestroy();
            }
            catch (EVLException e2) {
            }
        } catch (Exception ex) {
            Log2.error(logTag,"open Exception: " + ex.toString());
        }
        Log2.error(logTag,"open() 失败!");
        return false;
    }

    private void clearTimeout() {
        if (handler != null) {
            handler.removeMessages(MESSAGE_TIMEOUT);
        }
    }
    @Override
    public void setDecodeCallback(DecodeCallback2 callback) {
        this.callback = callback;
    }

    /**
     * Returns true only when PhaseOn returns 1; it returns false when not open, when no command
     * manager exists, while a scan is running, or when PhaseOn fails.
     */
    @Override
    public synchronized boolean startScan() {
        try {
            if(commandManager != null){
                if(!isOpen()){
                    Log2.info(logTag,"startScan()   isOpen==false");
                    return false;
                }
                else if(idle.get()) {
                    // The flag is cleared before PhaseOn and restored below if PhaseOn does not
                    // return 1, so a failed start leaves the decoder ready for another attempt.
                    idle.set(false);
                    decodeStartTime = System.currentTimeMillis();
                    Log2.debug(logTag, "scanner.doStart()  decodeStartTime=" + decodeStartTime);
                    lastEvent = -1;
                    Log2.info(logTag,"startScan()  PhaseOn begin ");
                    int ret = commandManager.PhaseOn();
                    Log2.debug(logTag, "startScan() PhaseOn end nRet: " + ret);
                    if (ret == 1) {
                        // The timeout is armed only after a successful PhaseOn.
                        sendTimeout();
                        return true;
                    }
                    Log2.debug(logTag, "idata startScan() fail");
                    idle.set(true);
                }else
                {
                    Log2.debug(logTag, "还在扫描中,startScan不执行!");
                }
            } else
            {
                Log2.error(logTag, "commandManager==null");
            }
            return false;
        } catch (EVLException ex) {
            // An EVL exception resets idle and closes the decoder; commandManager stays set, so
            // later calls stop at the isOpen check until open runs again.
            Log2.error(logTag,"startScan() EVLException: " + ex.toString());
            idle.set(true);
            close();
            return false;
        }
    }

    @Override
    public synchronized void stopScan() {
        try {
            if(!isOpen()){
                Log2.debug(logTag,"stopScan()   isOpen==false");
                return;
            }
            else if(commandManager != null){
                // The pending timeout is removed even when no scan is running.
                removeTimeout();
                // PhaseOff is sent only while a scan is marked as running.
                if(!idle.get()) {
                    Log2.debug(logTag,"stopScan() PhaseOff  begin ");
                    int nRet = commandManager.PhaseOff();
                    Log2.debug(logTag, "stopScan() PhaseOff nRet: " + nRet);
                }else{
                    Log2.debug(logTag,"没有扫描所以stopScan()不执行");
                }

            }
            else
            {
                Log2.error(logTag, "commandManager==null");
            }

        }
        catch (EVLException ex)
        {
            Log2.error(logTag,"stopScan EVLException: " + ex.toString());
            Log.v("hqs","------stop close");
            close();
        }
        // Reached on every path except the early return when closed, so the decoder is idle after
        // stopScan even if PhaseOff threw.
        idle.set(true);
    }

    /**
     * Called by the EVL observer; it only posts a message, and the call is dropped if open never
     * created the handler.
     */
    @Override
    public void onResultAvailable() {
        if (handler != null) handler.sendEmptyMessage(MESSAGE_RESULT);
    }

    @Override
    public void onEventAvailable() {
        if (handler != null) handler.sendEmptyMessage(MESSAGE_EVENT);
    }

    private EvlEventManager getEventManager() {
        return eventManager;
    }
    private EvlResultManager getResultManager() {
        return resultManager;
    }

    private ScanFeedback getHelper() {
        return helper;
    }

    private int getLastEvent() {
        return lastEvent;
    }

    /**
     * Returns the value it has just stored.
     */
    private int setLastEvent(int ev) {
        lastEvent = ev;
        return lastEvent;
    }

}
