/*
 * Watches a printer connection on its own thread and reports loss through the callback. run
 * returns at once if there is no socket; otherwise createHeartBeatSocket chooses a mode from
 * protocol and printer type. In one mode the printer is polled every 2 s with a status request,
 * and matching replies are handed to DataCheck for parsing. In the other mode, used for the listed
 * types, only a socket probe is sent. Both loops run only while isConnectionStatus is true, so
 * setConnectionStatus(true) must come before start. Both skip work while the shared
 * HeartBeatConstant flag is off and send OnDisconnect after a missing socket, an exception or
 * repeated empty replies.
 */
package com.melbebex.www.jcprintersdk.heartbeatutil;

import com.melbebex.www.jcprintersdk.bean.OnDisconnect;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.factory.AbstractDeviceAttributes;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;

import java.io.IOException;
import java.util.Arrays;

/**
 * @Description: 心跳线程
 */
public class HeartbeatThread extends Thread {
    private static final String TAG = "HeartbeatThread";
    /**
     * 心跳指令
     */
    private byte[] mInstruction;
    /**
     * 构造方法入参
     */
    private AbstractDeviceAttributes mAbstractDeviceAttributes;
    private GlobalCallback mCallback;
    private int mPrinterType;

    /**
     * 是否建立心跳
     */
    private boolean isConnectionStatus;
    /**
     * 心跳线程保持的电量等级
     */
    int electricLevel = 4;
    /**
     * 心跳线程校验次数
     */
    private int count = 0;

    /**
     * 协议版本
     */
    private int protocol;

    /**
     * @param abstractDeviceAttributes
     * @param callback
     */
    public HeartbeatThread(AbstractDeviceAttributes abstractDeviceAttributes, GlobalCallback callback, int printerType, int protocol) {
        this.mCallback = callback;
        this.mAbstractDeviceAttributes = abstractDeviceAttributes;
        // printerType decides socket-probe mode on protocols below 3 and is passed on to
        // DataCheck.parsePrinterAdvancedData.
        this.mPrinterType = printerType;
        this.protocol = protocol;
    }

    /**
     * 创建心跳子线程
     *
     * @param callback 设备断开回调
     */
    private void createHeartBeatSocket(final GlobalCallback callback) {
        try {
            // Protocol 3 and above always use the V4 request, whatever the printer type; only
            // older protocols branch on the type list.
            if (protocol >= 3) {
                mInstruction = Command.GET_PRINTER_ADVANCED_PARAMETERS4;
                sendHeartBeat(callback);
            } else {
                if (mPrinterType == 256
                        || mPrinterType == 260
                        || mPrinterType == 262
                        || mPrinterType == 257
                        || mPrinterType == 258) {
                    /*
                     * 这类机器不发心跳，只检测套接字是否存在
                     */
                    listenSocketConnection();
                } else {
                    mInstruction = Command.GET_PRINTER_ADVANCED_PARAMETERS;
                    sendHeartBeat(callback);
                }
            }

            // This line is reached only when a loop has ended because the flag went false, either
            // through setConnectionStatus or through the loop itself after it already sent
            // OnDisconnect, so no callback is raised here.
            isConnectionStatus = false;
        } catch (IOException | InterruptedException e) {
            // The flag is still true only if an exception broke out of a live loop; clearing it
            // before the callback keeps OnDisconnect to a single report.
            if (isConnectionStatus) {
                isConnectionStatus = false;
                callback.sdkCallback(new OnDisconnect());
            }
            isConnectionStatus = false;
            PrintLog.info(TAG, "sendHeartBeat", "回调onDisConnect");
        } catch (Exception e) {
            PrintLog.info(TAG, "createHeartBeatSocket:", "exception:" + e.getMessage());
            if (isConnectionStatus) {
                isConnectionStatus = false;
                if (callback != null) {
                    callback.sdkCallback(new OnDisconnect());
                }
            }
        }
    }

    /**
     * This probe loop runs every 2 s while connected. Each round sends DataSend.getHeartConnect
     * and reads the raw reply: any nonzero byte resets count, and an all-zero reply adds one to
     * it.
     */
    private void listenSocketConnection() throws InterruptedException {
        while (isConnectionStatus) {
            if (HeartBeatConstant.getInstance().isBeat()) {
                // A socket that has gone away ends the loop at once, without waiting for further
                // misses.
                if (!mAbstractDeviceAttributes.hasSocket()) {
                    isConnectionStatus = false;
                    PrintLog.info(TAG, "sendHeartBeat", "回调onDisConnect");
                    mCallback.sdkCallback(new OnDisconnect());
                    break;
                }
                try {
                    byte[] send = DataSend.getHeartConnect(mAbstractDeviceAttributes.getOutputStream(), mAbstractDeviceAttributes.getInputStream());
                    /*
                     * 通过发送数据的方式校验套接字是否断开，有非零响应即清零计数
                     */
                    boolean isResponse = false;
                    for (byte responseByte : send) {
                        if (responseByte != 0) {
                            count = 0;
                            isResponse = true;
                            break;
                        }
                    }
                    // The check runs before this round's increment, so five empty probes raise
                    // count from 0 to 5 and the sixth empty probe triggers the disconnect.
                    if (count == 5) {
                        /*连续5次无响应则断开*/
                        isConnectionStatus = false;
                        PrintLog.debug(HeartbeatThread.class.getSimpleName(), "listenSocketConnection", "onDisConnect for no response");
                        // The socket is closed before the callback, so listeners see a closed
                        // connection when OnDisconnect arrives.
                        mAbstractDeviceAttributes.onlyCloseSocket();
                        mCallback.sdkCallback(new OnDisconnect());
                        break;
                    } else {
                        //空响应才累计
                        if (!isResponse) {
                            count++;
                        }
                    }
                } catch (JCPrinter.PrinterException e) {
                    // The loop stops only when mCallback is set; with no callback it keeps probing
                    // after the 2 s sleep.
                    if (mCallback != null) {
                        isConnectionStatus = false;
                        PrintLog.debug(HeartbeatThread.class.getSimpleName(), "listenSocketConnection", "onDisConnect for exception");
                        mCallback.sdkCallback(new OnDisconnect());
                        break;
                    }
                }
            } else {
                // The counter is reset while heartbeats are paused, so misses from before a pause
                // never add to misses after it.
                count = 0;
            }
            // An interrupt during this sleep throws InterruptedException up to
            // createHeartBeatSocket, which reports a disconnect if the flag is still true.
            Thread.sleep(2000);
        }
    }

    /**
     * 调用处理心跳数据方法
     *
     * @param callback
     * @throws IOException
     * @throws InterruptedException
     */
    private void sendHeartBeat(final GlobalCallback callback) throws IOException, InterruptedException {
        // Each 2 s round sends mInstruction with the retrying request helper and scans the reply
        // for a frame that echoes the request. Matched frames are parsed; rounds without one count
        // toward a disconnect. The callback used here is the one passed in at start, so a later
        // setCallback does not reach this loop.
        while (isConnectionStatus) {
            if (HeartBeatConstant.getInstance().isBeat()) {
                if (!mAbstractDeviceAttributes.hasSocket()) {
                    isConnectionStatus = false;
                    PrintLog.info(TAG, "sendHeartBeat", "回调onDisConnect");
                    callback.sdkCallback(new OnDisconnect());
                    break;
                }

                // This is an all-zero 40-byte reference; a reply equal to it is treated as no data
                // at all.
                byte[] null40 = new byte[40];
                byte[] returnStatus = new byte[40];
                returnStatus = DataSend.repeatRequestAndTimeoutProcessingForHeart(
                        mAbstractDeviceAttributes.getOutputStream(),
                        mAbstractDeviceAttributes.getInputStream(),
                        returnStatus, mInstruction);
                int getLenData = returnStatus.length;
                // Setting the length to 0 skips the frame scan, so an all-zero reply goes straight
                // to miss counting.
                if (Arrays.equals(returnStatus, null40)) {
                    getLenData = 0;
                }
                boolean isReved = false;
                // Every offset i is tried as a frame start. Bytes i and i+1 must equal the
                // request's first two bytes, and byte i+3 holds the payload length. For example,
                // with i=0 and a length byte of 10, endPos is 3+10+3=16. Byte 15 must then equal
                // the request's second-to-last byte and byte 16 its last byte.
                for (int i = 0; i < getLenData; i++) {
                    int packageLengthPos = i + 3;
                    // When the length byte or the end byte would fall past the data, the whole
                    // scan stops rather than moving to the next offset.
                    if (packageLengthPos >= getLenData) break;

                    int packageLength = returnStatus[packageLengthPos];
                    int endPos = packageLengthPos + packageLength + 3;
                    if (endPos >= getLenData) break;

                    //头指令、业务指令与结束位
                    if (mInstruction[0] == returnStatus[i]
                            && mInstruction[1] == returnStatus[i + 1]
                            && mInstruction[mInstruction.length - 1] == returnStatus[endPos]) {
                        //CRC
                        if (mInstruction[mInstruction.length - 2] == returnStatus[endPos - 1]) {
                            //累计次数清零
                            count = 0;
                            // A matched frame counts as a reply even when byte i+2 selects neither
                            // parser. The command byte then chooses the parser: -35 goes to the
                            // older parser with the frame offset i, and -39 goes to the V4 parser,
                            // which takes the whole buffer with no offset.
                            isReved = true;
                            /**
                             * 获取业务类<请求打印机高级返回参数指令>后的参数解析
                             * */
                            if (returnStatus[i + 2] == -35) {
                                //校验数据，给业务通道返回数据
                                DataCheck.parsePrinterAdvancedData(
                                        mPrinterType,
                                        i,
                                        returnStatus, electricLevel, callback);
                            } else if (returnStatus[i + 2] == -39) {
                                DataCheck.parsePrinterAdvancedDataV4(
                                        returnStatus, electricLevel, callback);
                            }
                        }
                    }
                }


                //连续5次读不到数据就上报断开连接回调
                if (!isReved) {
                    // A non-empty reply with no matching frame still proves the link is alive. It
                    // resets count and sleeps an extra 2 s, so the next poll comes about 4 s
                    // later.
                    if (!Arrays.equals(returnStatus, null40)) {
                        for (byte tempRe : returnStatus) {
                            if (tempRe != 0) {
                                count = 0;
                                Thread.sleep(2000);
                                break;
                            }
                        }
                    }

                    if (count == 5) {
                        isConnectionStatus = false;
                        PrintLog.info(TAG, "sendHeartBeat", "SDK-功能测试-心跳断开");
                        /**
                         * 心跳读不到数据 关闭连接
                         */
                        mAbstractDeviceAttributes.onlyCloseSocket();
                        callback.sdkCallback(new OnDisconnect());
                    }
                    // This increment runs on every unmatched round, including one just reset by a
                    // non-empty reply, which leaves count at 1.
                    count++;
                }
            } else {
                // While heartbeats are paused, misses are forgotten rather than carried over.
                count = 0;
            }
            Thread.sleep(2000);
        }
    }

    /**
     * 是否已建立连接
     *
     * @return 是否已经建立连接
     */
    public boolean isConnection() {
        // This becomes false once either loop ends, whether through disconnect, an exception or
        // setConnectionStatus(false).
        return isConnectionStatus;
    }

    @Override
    public void run() {
        // With no socket, the thread exits without sending OnDisconnect and without touching the
        // flag.
        if (!mAbstractDeviceAttributes.hasSocket()) {
            return;
        }
        createHeartBeatSocket(mCallback);
    }

    /**
     * Only listenSocketConnection reads mCallback on each round; sendHeartBeat keeps the callback
     * it was given when run started.
     */
    public void setCallback(GlobalCallback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * Setting false stops the running loop at its next condition check, after the current sleep of
     * 2 s, or 4 s after a non-empty unmatched reply.
     */
    public void setConnectionStatus(boolean connectionStatus) {
        isConnectionStatus = connectionStatus;
    }

    /**
     * 用于电量更新检测 electric 的心跳更新电量
     *
     * @param level
     */
    public void setElectricLevel(int level) {
        // The new level is passed to the DataCheck parsers on the next matched frame.
        electricLevel = level;
    }

}
