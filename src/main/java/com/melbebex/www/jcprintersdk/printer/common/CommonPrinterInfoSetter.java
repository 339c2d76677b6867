/*
 * Applies printer settings over a pair of byte streams and runs a firmware upgrade handshake. Most
 * setters first read the ConfigBean given to setConfig, whose strings carry per-feature flags ('0'
 * meaning unsupported) and whose int arrays carry {max, min} ranges, then pass the value to a
 * DataSend call; -1 mostly marks a missing config and -3 an unsupported feature or bad value. An
 * upgrade runs on an UpgradeThread through setUpdateFirmwareRequestSync, the start-instruction
 * check and a request-driven chunk loop. The static cancel flag and the shared heartbeat switch
 * tie that thread to the rest of the SDK.
 */
package com.melbebex.www.jcprintersdk.printer.common;

import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.bean.BaseResult;
import com.melbebex.www.jcprintersdk.bean.CloudParam;
import com.melbebex.www.jcprintersdk.bean.ConfigBean;
import com.melbebex.www.jcprintersdk.bean.FeedResult;
import com.melbebex.www.jcprintersdk.bean.GetResultBean;
import com.melbebex.www.jcprintersdk.bean.LocalTemplateSettings;
import com.melbebex.www.jcprintersdk.bean.OnFirmwareUpgrade;
import com.melbebex.www.jcprintersdk.bean.OutNetParameter;
import com.melbebex.www.jcprintersdk.bean.TubeInfoResult;
import com.melbebex.www.jcprintersdk.bean.WifiModuleOTAResult;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printerInterface.AutoPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.List;

public class CommonPrinterInfoSetter implements AutoPrinterInfoSetter {

    protected static final String TAG = "K1PrinterInfoSetter";
    /**
     * Number of 50 ms polls made while waiting for the printer, so each wait that uses it lasts
     * about 5 seconds (100 × 50 ms) before it counts as a timeout.
     */
    private static final int TIME_OUT = 100;
    /**
     * Static and volatile: one flag for all instances, written by cancelUpdateFirmwareRequest on a
     * caller's thread and read by the UpgradeThread, which checks it before sending the start
     * instruction and before each chunk.
     */
    private static volatile boolean isCancelUpdate = false;
    /**
     * Last progress percentage reported to the upgrade callback; a progress event is sent only
     * when the percentage changes. setUpdateFirmwareRequest resets it to 0, so a first request at
     * 0% produces no event.
     */
    private int mLastUpgradeProgress;

    /**
     * Capability data from setConfig. It stays null until then, and each setter that reads it
     * returns early without sending anything while it is null.
     */
    ConfigBean configBean;
    /**
     * Protocol level from the constructor; only setUpdateType reads it, to decide whether the
     * printer is asked at all.
     */
    int protocol;

    public CommonPrinterInfoSetter(int protocol) {
        this.protocol = protocol;
    }

    /**
     * 发送固件数据
     *
     * @param mUpdateDeviceSoftWareVersion 固件CRC校验值
     * @param mOutputStream 输出流
     * @param mInputStream  输入流
     * @param mUpDateDeviceSoftWareCallback 回调
     * @param mBys 需要升级的数据
     */
    private void sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(String mUpdateDeviceSoftWareVersion,
                                                                       OutputStream mOutputStream,
                                                                       InputStream mInputStream,
                                                                       GlobalCallback mUpDateDeviceSoftWareCallback, byte[] mBys) {
        // It is passed to both the request parser and the chunk builder, so the end of the
        // transfer is decided by comparing the printer's requested block address with this length.
        int totalCount = mBys.length;//数据需要传输的长度，用来校验固件数据是否传输完成

        byte[] receive;

        // Heartbeat is switched off before any byte of the transfer is exchanged; every outcome
        // branch below and the IOException handler switch it back on, so an upgrade that fails
        // here does not leave it off.
        HeartBeatConstant.getInstance().setBeat(false);

        try {
            // 等待打印机的CRC校验请求
            int count = 0;
            int available = 0;

            // Placeholder buffer; once data is seen it is replaced by one sized to the bytes
            // available, and later reads reuse whichever buffer is current.
            receive = new byte[20];

            boolean flagAvailable = false;
            // Polls up to TIME_OUT times, 50 ms apart, for the printer's first message; the read
            // below only happens once bytes are already waiting.
            while (count < TIME_OUT) {
                if (mInputStream.available() > 0) {
                    available = mInputStream.available();
                    flagAvailable = true;

                    break;
                }

                try {
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                count++;
            }

            if (flagAvailable) {
                if (available > 0) {
                    // Sizing the buffer to the available count makes the following read take at
                    // most what has arrived, so the contains check scans only fresh bytes.
                    receive = new byte[available];
                }

                mInputStream.read(receive);

                // The printer's first message must contain the REQUEST_CRC sequence; otherwise the
                // else branch further down ends the upgrade with code 6.
                PrintLog.debug("K1PrinterInfoSetter", "sendUpdate", "SDK-功能测试-升级测试-发送升级数据通讯" + "-read打印机数据:" + ByteUtil.toHexLog(receive));

                /**
                 * 发送固件CRC校验
                 */
                if (DataCheck.isContainData(receive
                        , DataGenerator.generateCyclicRedundancyCheck(Command.REQUEST_CRC))){
                    DataSend.clearStream(mInputStream, receive);

                    // The check string handed down from UpgradeThread (its mCheckValue, which
                    // setUpdateFirmwareRequest fills from finalInitSoftwarePassword) is built into
                    // the CRC instruction sent in answer to the printer's request.
                    byte[] mData = DataGenerator.generateCyclicRedundancyCheckSendInstruction(mUpdateDeviceSoftWareVersion);

                    mOutputStream.write(mData);

                    PrintLog.debug("K1PrinterInfoSetter", "sendUpdate", "SDK-功能测试-升级测试-发送升级数据通讯"+"-write打印机数据:" + ByteUtil.toHexLog(mData));

                    DataSend.clearStream(mInputStream, receive);

                    count = 0;
                    flagAvailable = false;
                    // Second wait of about 5 seconds, this time for the first data request; if
                    // nothing arrives the else branch reports code 6.
                    while (count < TIME_OUT) {
                        if (mInputStream.available() > 0) {
                            available = mInputStream.available();
                            flagAvailable = true;

                            break;
                        }

                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }

                        count++;
                    }

                    if (flagAvailable) {
                        if (available > 0) {
                            receive = new byte[available];
                        }

                        mInputStream.read(receive);

                        PrintLog.debug("K1PrinterInfoSetter", "sendUpdate", "SDK-功能测试-升级测试-发送升级数据通讯" + "-read打印机数据:" + ByteUtil.toHexLog(receive));

                        // The loop below stops on 1, 3 or 4 and leaves by break on 2, so status 0
                        // only means another pass.
                        int status = 0; //0 继续发送固件内容 1发送结束 2取消升级 3发送失败 4固件校验失败

                        do {
                            //发送升级固件任务取消
                            if (isCancelUpdate) {
                                status = 2;
                                break;
                            }

                            // Parses the request held in receive: -1 for a malformed frame or bad
                            // check bytes, 0 when the requested address lies inside the firmware,
                            // 1 when it reaches or passes the length, e.g. block 500 with 100000
                            // bytes gives address 100000 and so 1.
                            int state = updateFirmwareRequestProcessingWithCrc(receive, totalCount, mUpDateDeviceSoftWareCallback);

                            switch (state) {
                                case -1:
                                    // A frame that fails the check ends the transfer as a
                                    // communication failure, reported below as code 6.
                                    status = 3;
                                    break;
                                case 0:
                                    //发送固件数据
                                    List<Byte> list = DataGenerator.generateSendInstructionWithCrc(receive, 0, mBys, totalCount);
                                    int size = list.size();
                                    byte[] bytes = new byte[size];

                                    for (int i = 0; i < size; i++) {
                                        bytes[i] = list.get(i);
                                    }

                                    DataSend.clearStream(mInputStream, receive);

                                    mOutputStream.write(bytes);

                                    PrintLog.debug("K1PrinterInfoSetter", "sendUpdate0", "SDK-功能测试-升级测试-发送升级数据通讯" + "-write打印机数据:" + ByteUtil.toHexLog(bytes));

                                    // Waits up to 100 polls of 50 ms for the next request and
                                    // reads it into the current buffer, up to that buffer's
                                    // length; the next pass of the loop parses it.
                                    count = 0;
                                    while (count < 100) {
                                        if (mInputStream.available() > 0) {
                                            mInputStream.read(receive);
                                            PrintLog.debug("K1PrinterInfoSetter", "sendUpdate0", "SDK-功能测试-升级测试-发送升级数据通讯" + "-read打印机数据:" + ByteUtil.toHexLog(receive));
                                            break;
                                        }

                                        try {
                                            Thread.sleep(50);
                                        } catch (InterruptedException ex) {
                                            ex.printStackTrace();
                                        }

                                        count++;
                                    }

                                    // count reaches 100 only when no byte arrived during the whole
                                    // wait; a read breaks out earlier with a smaller count.
                                    if (count >= 100) {
                                        //等待打印机响应超时
                                        status = 3;
                                    }

                                    break;
                                case 1:
                                    //发送最后的固件数据
                                    List<Byte> list2 = DataGenerator.generateSendInstructionWithCrc(receive, 1, mBys, totalCount);
                                    int size2 = list2.size();
                                    byte[] bytes2 = new byte[size2];

                                    for (int i = 0; i < size2; i++) {
                                        bytes2[i] = list2.get(i);
                                    }

                                    DataSend.clearStream(mInputStream, receive);

                                    mOutputStream.write(bytes2);

                                    PrintLog.debug("K1PrinterInfoSetter", "sendUpdate1", "SDK-功能测试-升级测试-发送升级数据通讯" + "-write打印机数据:" + ByteUtil.toHexLog(bytes2));

                                    count = 0;
                                    // Unlike the chunk wait, this loop continues on empty polls
                                    // and breaks after the first read, whatever that read
                                    // contains.
                                    while (count < 100) {
                                        boolean flag3 = false;
                                        if (mInputStream.available() > 0) {
                                            mInputStream.read(receive);

                                            PrintLog.debug("K1PrinterInfoSetter", "sendUpdate1", "SDK-功能测试-升级测试-发送升级数据通讯" + "-read打印机数据:" + ByteUtil.toHexLog(receive));

                                            flag3 = true;
                                        } else {
                                            try {
                                                Thread.sleep(50);
                                            } catch (InterruptedException ex) {
                                                ex.printStackTrace();
                                            }

                                            count++;

                                            continue;
                                        }

                                        if (flag3) {
                                            byte[] successCrc = DataGenerator.generateCyclicRedundancyCheck(Command.UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC);

                                            // On success the SDK answers with the confirm sequence
                                            // and the transfer ends with status 1; a fail sequence
                                            // gives status 4; any other reply keeps status 0, so
                                            // the loop parses that reply as a new request.
                                            if (DataCheck.isContainData(receive, successCrc)) {
                                                DataSend.clearStream(mInputStream, receive);
                                                //通知打印机已确认接收成功
                                                byte[] confirmCrc = DataGenerator.generateCyclicRedundancyCheck(Command.CONFIRM_RECEIVE_DATA_SUCCESS_CRC);

                                                PrintLog.debug("K1PrinterInfoSetter", "sendUpdate1", "SDK-功能测试-升级测试-发送92完成:" + ByteUtil.toHexLog(confirmCrc));

                                                mOutputStream.write(confirmCrc);
                                                //升级完成
                                                status = 1;
                                            } else if (DataCheck.isContainData(
                                                    receive,
                                                    DataGenerator.generateCyclicRedundancyCheck(Command.UPDATE_DATA_SEND_COMPLETE_FAIL_CRC))
                                            ) {
                                                status = 4;
                                            }
                                        }

                                        break;
                                    }

                                    // Only reached with count 100 when no reply arrived at all;
                                    // after a read, the break leaves count below 100.
                                    if (count >= 100) {
                                        //等待打印机响应超时
                                        status = 3;
                                    }

                                    break;
                            }
                        } while (status != 1 && status != 3 && status != 4);

                        // Outcome mapping: 1 reports code 8, 3 reports 6 and 4 reports 4; a cancel
                        // (2) restores the heartbeat without any callback.
                        switch (status) {
                            case 1:
                                HeartBeatConstant.getInstance().setBeat(true);
                                mUpDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(8));
                                break;
                            case 2:
                                HeartBeatConstant.getInstance().setBeat(true);
                                break;
                            case 3:
                                PrintLog.debug("K1PrinterInfoSetter", "sendUpdate", "SDK-功能测试-升级测试-发送升级数据通讯异常是否心跳：" + HeartBeatConstant.getInstance().isBeat());

                                mUpDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
                                HeartBeatConstant.getInstance().setBeat(true);

                                break;
                            case 4:
                                PrintLog.debug("K1PrinterInfoSetter", "sendUpdate", "SDK-功能测试-升级测试-固件校验失败是否心跳：" + HeartBeatConstant.getInstance().isBeat());

                                mUpDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(4));
                                HeartBeatConstant.getInstance().setBeat(true);
                                break;
                            default:
                                break;
                        }
                    } else {
                        // No first data request arrived within the wait after the CRC instruction,
                        // reported as code 6.
                        PrintLog.debug("K1PrinterInfoSetter", "sendUpdate", "SDK-功能测试-升级测试-发送升级数据通讯-未接受到打印机数据是否心跳：" + HeartBeatConstant.getInstance().isBeat());

                        HeartBeatConstant.getInstance().setBeat(true);
                        mUpDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
                    }
                } else {
                    // The first message did not contain the CRC request sequence, reported as code
                    // 6.
                    PrintLog.debug("K1PrinterInfoSetter", "sendUpdate", "SDK-功能测试-升级测试-打印机crc校验失败是否心跳：" + HeartBeatConstant.getInstance().isBeat());

                    mUpDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
                    HeartBeatConstant.getInstance().setBeat(true);
                }
            } else {
                // Nothing arrived during the first wait, reported as code 6.
                PrintLog.debug("K1PrinterInfoSetter", "sendUpdate", "SDK-功能测试-升级测试-发送升级数据通讯-未接受到打印机超时退出数据是否心跳：" + HeartBeatConstant.getInstance().isBeat());
                HeartBeatConstant.getInstance().setBeat(true);

                mUpDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
            }
        } catch (IOException ex) {

            // Any stream failure during the handshake or transfer ends the upgrade with code 6
            // after restoring the heartbeat.
            ex.printStackTrace();

            PrintLog.debug("K1PrinterInfoSetter", "sendUpdate", "SDK-功能测试-升级测试-发送升级数据通讯-异常退出是否心跳：" + HeartBeatConstant.getInstance().isBeat());
            HeartBeatConstant.getInstance().setBeat(true);
            mUpDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
        }
    }

    /**
     * 升级固件同步请求
     *
     * @param mUpdateDeviceSoftWareVersion  升级固件版本号
     * @param mUpdateDeviceSoftWareByte     升级固件内容的byte数组
     * @param mCheckValue                   升级固件增加的CRC校验码
     * @param mOutputStream           输出流
     * @param mInputStream                  输入流
     * @param mUpDateDeviceSoftWareCallback 回调
     */
    private void setUpdateFirmwareRequestSync(String mUpdateDeviceSoftWareVersion,
                                              byte[] mUpdateDeviceSoftWareByte,
                                              String mCheckValue,
                                              OutputStream mOutputStream,
                                              InputStream mInputStream,
                                              GlobalCallback mUpDateDeviceSoftWareCallback) {
        // Clears a cancel left over from an earlier upgrade, since the flag is static; only a
        // cancel made after this line affects the current run.
        isCancelUpdate = false;

        // The version string goes into the start instruction, while mCheckValue is passed on as
        // the value sent later in the CRC handshake.
        byte[] mInstruction = DataGenerator.generateUpdateFirmwareInstruction(false, mUpdateDeviceSoftWareVersion);
        setUpdateFirmwareRequestWithCyclicRedundancyCheck(mCheckValue,
                mOutputStream, mInputStream, mUpDateDeviceSoftWareCallback, mUpdateDeviceSoftWareByte, mInstruction);
    }

    /**
     * 启动升级
     *
     * @param mUpdateDeviceSoftWareVersion  升级固件CRC校验值
     * @param mOutputStream                 输出流
     * @param mInputStream                  输入流
     * @param mUpDateDeviceSoftWareCallback 回调
     * @param mUpdateDeviceSoftWareByte     升级内容数据
     * @param mInstruction                  升级固件指令
     */
    private void setUpdateFirmwareRequestWithCyclicRedundancyCheck(String mUpdateDeviceSoftWareVersion,
                                                                   OutputStream mOutputStream,
                                                                   InputStream mInputStream,
                                                                   GlobalCallback mUpDateDeviceSoftWareCallback,
                                                                   byte[] mUpdateDeviceSoftWareByte, byte[] mInstruction) {
        // A cancel made between the reset in setUpdateFirmwareRequestSync and this check stops the
        // upgrade before anything is sent, with no callback.
        if (isCancelUpdate) {
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }

        // Sends the start instruction and returns the printer's reply; the branches below compare
        // it with the expected answers in order, so the first match decides the outcome.
        byte[] mReceive = DataSend.updateDeviceSoftwareVersionInstructionSendNew(mInstruction, mOutputStream, mInputStream);

        //可以发送固件
        if (DataCheck.isContainData(mReceive, DataGenerator.generateUpdateFirmwareInstructionCheck(0, false))) {
            // The printer accepts the firmware: the transfer runs on this same thread, so this
            // call returns only after the whole upgrade has ended.
            sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(mUpdateDeviceSoftWareVersion,
                    mOutputStream, mInputStream, mUpDateDeviceSoftWareCallback, mUpdateDeviceSoftWareByte);
        } else if (DataCheck.isContainData(mReceive, DataGenerator.generateUpdateFirmwareInstructionCheck(1, false))) {
            //此设备不可升级
            HeartBeatConstant.getInstance().setBeat(true);
            // Both the cannot-upgrade answer and a busy reply report code 5; any other reply
            // reports code 6.
            mUpDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(5));
        } else if (DataCheck.isContainDataBusy(mReceive)) {
            HeartBeatConstant.getInstance().setBeat(true);
            mUpDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(5));
        } else {
            HeartBeatConstant.getInstance().setBeat(true);
            mUpDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
        }
    }

    /**
     * 数据请求进度处理
     *
     * @param dataByte   打印机返回的数据
     * @param totalCount 固件数据总长度
     * @param callback   进度回调
     * @return -1 校验失败，0 继续发送，1 发送完成
     */
    private int updateFirmwareRequestProcessingWithCrc(byte[] dataByte, int totalCount,
                                                       GlobalCallback callback) {
        // Starts as a failure and is cleared only when every framing and check-byte test below
        // passes.
        boolean isBreak = true;

        // Indices 0 to 12 of dataByte are read, so a buffer shorter than 13 bytes is treated as a
        // malformed request.
        if (dataByte == null || dataByte.length < 13) {
            return -1;
        }

        // Bytes 2 to 6 of the frame, which include the 0x9a command byte and the two block-address
        // bytes, are the input for the check bytes; the four bytes returned must equal bytes 7 to
        // 10.
        byte[] byteX6 = new byte[5];

        byteX6[0] = dataByte[2];
        byteX6[1] = dataByte[3];
        byteX6[2] = dataByte[4];
        byteX6[3] = dataByte[5];
        byteX6[4] = dataByte[6];

        //注意取出的方法
        byte[] crcByte = DataGenerator.generateCyclicRedundancyCheckInstruction(byteX6);

        // Expected frame: 0x55 0x55 header, 0x9a at byte 2, check bytes at 7 to 10, and an 0xaa
        // 0xaa trailer at bytes 11 and 12.
        if (dataByte[0] == ((byte) 0x55) && dataByte[1] == ((byte) 0x55) && dataByte[2] == ((byte) 0x9a)
                && dataByte[11] == ((byte) 0xaa) && dataByte[12] == ((byte) 0xaa)
                && dataByte[7] == crcByte[0] && dataByte[8] == crcByte[1]
                && dataByte[9] == crcByte[2] && dataByte[10] == crcByte[3]) {
            isBreak = false;
        }

        if (isBreak) {
            return -1;
        }

        // Bytes 3 and 4 form a block number, high byte first, and each block is 200 bytes; e.g.
        // 0x01 0x02 gives 258 × 200 = 51600.
        int iAddr = (ByteUtil.byte2int(dataByte[3]) * 256 + ByteUtil.byte2int(dataByte[4])) * 200;

        double aa = (double) iAddr / (double) totalCount;

        DecimalFormat df = new DecimalFormat("#.00");

        df.format(aa);

        // With totalCount 100000, address 51600 gives 0.516 and a progress of 51, since the cast
        // truncates; an address past the end can give more than 100.
        int currentUpdateProgress = (int) (aa * 100);

        if (mLastUpgradeProgress != currentUpdateProgress) {
            mLastUpgradeProgress = currentUpdateProgress;

            callback.sdkCallback(new OnFirmwareUpgrade(0, currentUpdateProgress));
        }

        // Any address inside the firmware asks for another chunk, and one at or past its end moves
        // the loop to the final packet.
        if (iAddr < totalCount) {
            //发送数据
            return 0;
        }
        //发送完成
        return 1;
    }

    @Override
    public void cancelUpdateFirmwareRequest() {
        // Only sets the shared flag; the worker notices it at its next check and stops, restoring
        // the heartbeat but sending no callback.
        isCancelUpdate = true;
    }

    @Override
    public int setAntiLevel(int antiLevel,
                            OutputStream mOutputStream,
                            InputStream mInputStream, Callback mCallback) {
        // Passed straight through; the level is not checked against the config.
        return DataSend.printerAntiSetterSend(antiLevel, mOutputStream, mInputStream);
    }

    @Override
    public int setBluetoothDistributionNetwork(String mDeviceSNString,
                                               String mDevicePasswordString,
                                               OutputStream mOutputStream,
                                               InputStream mInputStream) {
        // Character 2 of styleSupport flags support for this; a missing config or empty string
        // gives -1 and a '0' there gives -3.
        if (configBean == null || TextUtils.isEmpty(configBean.styleSupport)) {
            return -1;
        }

        if (configBean.styleSupport.charAt(2) == '0') {
            return -3;
        }

        // DataSend returns a boolean here, mapped to 0 when true and -1 otherwise.
        return DataSend.printerSetterWifiNameAndWifiPasswordSend(mOutputStream, mInputStream, mDeviceSNString, mDevicePasswordString) ? 0 : -1;
    }

    @Override
    public int setBluetoothVoice(int volume,
                                 OutputStream mOutputStream,
                                 InputStream mInputStream) {
        // Character 0 of voiceSupport gates both this and setDeviceVoice, with -1 for no config
        // and -3 when unsupported.
        if (configBean == null || TextUtils.isEmpty(configBean.voiceSupport)) {
            return -1;
        }

        if (configBean.voiceSupport.charAt(0) == '0') {
            return -3;
        }

        return DataSend.setBluetoothVoiceSend(volume, mOutputStream, mInputStream);
    }

    @Override
    public BaseResult setCloudParam(List<CloudParam> cloudParamList, OutputStream mOutputStream, InputStream mInputStream) {
        // The DataSend status is wrapped without any config check.
        return new BaseResult(DataSend.setCloudParam(cloudParamList,  mOutputStream, mInputStream));
    }

    public void setConfig(ConfigBean configBean) {
        // Replaces the capability data read by the gated setters; passing null makes them return
        // early again.
        this.configBean = configBean;
    }

    @Override
    public int setDeviceVoice(int volume,
                              OutputStream mOutputStream,
                              InputStream mInputStream) {
        if (configBean == null || TextUtils.isEmpty(configBean.voiceSupport)) {
            return -1;
        }

        if (configBean.voiceSupport.charAt(0) == '0') {
            return -3;
        }

        return DataSend.setDeviceVoiceSend(volume, mOutputStream, mInputStream);
    }

    @Override
    public int setCurrentTimeFormat(int timeFormat, OutputStream mOutputStream, InputStream mInputStream) {
        return DataSend.setCurrentTimeFormat(timeFormat, mOutputStream, mInputStream);
    }

    @Override
    public int setHalfCut(int mPrintHalfCutNumber, OutputStream mOutputStream, InputStream mInputStream) {
        // Character 1 of slicer flags half-cut support and slicerHigh holds {max, min}; e.g. {10,
        // 2} accepts 2 to 10 and rejects 1 or 11 with -3.
        if (configBean == null || configBean.slicerHigh == null
                || configBean.slicer == null || configBean.slicer.charAt(1) == '0') {
            return -3;
        }

        if (mPrintHalfCutNumber < configBean.slicerHigh[1] || mPrintHalfCutNumber > configBean.slicerHigh[0]) {
            return -3;
        }

        return DataSend.setHalfCut(mPrintHalfCutNumber, mOutputStream, mInputStream);
    }

    @Override
    public int setKeyFunction(int keyIndex, int keyFunctionIndex, OutputStream mOutputStream, InputStream mInputStream) {
        // keyBeans holds one flag string per key, indexed by keyIndex, with keyFunctionIndex
        // counting from 1 within it; any index outside the list or string throws and becomes -3,
        // e.g. keyFunctionIndex 0 reads position -1.
        if (configBean == null || configBean.keyBeans == null || configBean.keyBeans.size() == 0) {
            return -3;
        }

        try {
            if (configBean.keyBeans.get(keyIndex).charAt(keyFunctionIndex - 1) == '0') {
                return -3;
            }
        } catch (Exception e) {
            return -3;
        }

        return DataSend.setKeyFunction(new int[]{keyIndex, keyFunctionIndex}, mOutputStream, mInputStream);
    }

    /**
     * Always -3 without touching the streams, as setVolumeLevel also does.
     */
    @Override
    public int setLabelMaterial(int labelMaterialIndex,
                                OutputStream mOutputStream,
                                InputStream mInputStream,
                                Callback mCallback) {
        //不支持
        return -3;
    }

    @Override
    public int setLabelType(int labelTypeIndex, String labelTypeData,
                            OutputStream mOutputStream,
                            InputStream mInputStream,
                            Callback mCallback) {

        // lableType holds one flag per label type, counted from 1, so type 3 reads character 2. An
        // index past the end returns -3 before charAt, and 0 or a negative index throws and is
        // caught as -3.
        if (configBean == null || TextUtils.isEmpty(configBean.lableType)) {
            return -1;
        }

        try {
            if (labelTypeIndex > configBean.lableType.length()) {
                return -3;
            }
            if (configBean.lableType.charAt(labelTypeIndex - 1) == '0') {
                return -3;
            }
        } catch (Exception e) {
            return -3;
        }

        return DataSend.printerLabelSetterInstructionSend(labelTypeIndex, mOutputStream, mInputStream);
    }

    @Override
    public int setLocalTemplate(List<LocalTemplateSettings> localTemplateSettingsList, OutputStream mOutputStream, InputStream mInputStream) {
        // Character 0 of localTemplate gates the call; a '0' there or a missing config gives -3.
        if (configBean == null || configBean.localTemplate.charAt(0) == '0') {
            return -3;
        }

        return DataSend.setLocalTemplateData(localTemplateSettingsList, mOutputStream, mInputStream);
    }

    @Override
    public BaseResult setOutNet(OutNetParameter outNetParameter, OutputStream mOutputStream, InputStream mInputStream) {
        // Character 3 of styleSupport gates this call. When the config is missing, that flag is
        // '0' or the string is empty, an empty BaseResult is returned and nothing is sent.
        if (configBean != null && !TextUtils.isEmpty(configBean.styleSupport) && configBean.styleSupport.charAt(3) != '0') {
            return new BaseResult(DataSend.setOutNet(outNetParameter, mOutputStream, mInputStream));
        }

        return new BaseResult();
    }

    @Override
    public BaseResult setPaperOffset(float mPaperShiftNumber,
                                     OutputStream mOutputStream,
                                     InputStream mInputStream) {
        // The offset is scaled by 10 and truncated toward zero, so 1.25 becomes 12 and -0.35
        // becomes -3.
        int status = DataSend.setPaperOffset((int) (mPaperShiftNumber * 10), mOutputStream, mInputStream);

        return new BaseResult(status);
    }

    @Override
    public int setPositioningCalibration(int printerLabelFindLlabelArea,
                                         OutputStream mOutputStream,
                                         InputStream mInputStream,
                                         Callback mCallback) {
        return DataSend.printerLabelPositioningCalibrationSetterInstructionSend(printerLabelFindLlabelArea, mOutputStream, mInputStream);
    }

    @Override
    public int setPrintMode(int printModeIndex, OutputStream mOutputStream, InputStream mInputStream, Callback mCallback) {
        // A missing config or empty printerModel gives -1.
        if (configBean == null || TextUtils.isEmpty(configBean.printerModel)) {
            return -1;
        }

        // printerModel must start with '1' '1' for the mode to be sent; otherwise 0 is returned
        // and nothing is sent.
        if (configBean.printerModel.charAt(0) != '1' || configBean.printerModel.charAt(1) != '1') {
            return 0;
        }

        return DataSend.setPrintMode(printModeIndex, mOutputStream, mInputStream, mCallback);
    }

    @Override
    public int setPrinterAutoShutDownTime(int printerShutDownTime,
                                          OutputStream mOutputStream,
                                          InputStream mInputStream,
                                          Callback mCallback) {
        if (configBean == null || configBean.supportAutoClose == null) {
            return -1;
        }

        // supportAutoClose holds {max, min}, with a max of 0 meaning unsupported; e.g. {4, 1}
        // accepts 1 to 4 and rejects 5 with -3.
        if (configBean.supportAutoClose[0] == 0 || printerShutDownTime > configBean.supportAutoClose[0] || printerShutDownTime < configBean.supportAutoClose[1]) {
            return -3;
        }

        return DataSend.printerAutoShutDownTimeSetterInstructionSend(printerShutDownTime, mOutputStream, mInputStream);
    }

    @Override
    public int setPrinterDensity(String printDemoContentString,
                                 int printerDensityNumber,
                                 OutputStream mOutputStream,
                                 InputStream mInputStream,
                                 Callback mCallback) {
        return DataSend.printerDensitySetterInstructionSend(printerDensityNumber, mOutputStream, mInputStream);
    }

    @Override
    public int setPrinterLanguage(int printerLanguageNumber,
                                  OutputStream mOutputStream,
                                  InputStream mInputStream,
                                  Callback mCallback) {
        if (configBean == null || TextUtils.isEmpty(configBean.language)) {
            return -1;
        }

        try {
            // Same 1-based flag check as setLabelType, applied to the language string.
            if (printerLanguageNumber > configBean.language.length()) {
                return -3;
            }
            if (configBean.language.charAt(printerLanguageNumber - 1) == '0') {
                return -3;
            }
        } catch (Exception e) {
            return -3;
        }

        return DataSend.printerLanguageSetterInstructionSend(printerLanguageNumber, mOutputStream, mInputStream);
    }

    @Override
    public int setPrinterReset(OutputStream mOutputStream, InputStream mInputStream, Callback mCallback) {
        return DataSend.printerResetSetterInstructionSend(mOutputStream, mInputStream);
    }

    @Override
    public int setPrinterSpeed(int printerSpeed, OutputStream mOutputStream, InputStream mInputStream, Callback mCallback) {
        if (configBean == null || configBean.speed == null) {
            return -1;
        }

        // speed holds {max, min}; values outside that range give -3, and a missing array gives -1.
        if (printerSpeed > configBean.speed[0] || printerSpeed < configBean.speed[1]) {
            return -3;
        }

        return DataSend.printerSpeedSetterInstructionSend(printerSpeed, mOutputStream, mInputStream);
    }

    @Override
    public int setPrinterTime(int time[], OutputStream mOutputStream, InputStream mInputStream) {
        // Character 0 of currentTime gates the call; here a missing config gives -3 rather than
        // -1.
        if (configBean == null
                || TextUtils.isEmpty(configBean.currentTime)
                || configBean.currentTime.charAt(0) == '0') {
            return -3;
        }

        return DataSend.setPrinterTime(time, mOutputStream, mInputStream);
    }

    @Override
    public int setTrachealCalibration(OutputStream mOutputStream, InputStream mInputStream) {
        // Character 0 of pipeCalibration gates the calibration; a missing config or empty string
        // also gives -3.
        if (configBean == null || TextUtils.isEmpty(configBean.pipeCalibration) || configBean.pipeCalibration.charAt(0) == '0') {
            return -3;
        }

        return DataSend.setTrachealCalibration(mOutputStream, mInputStream);
    }

    @Override
    public int setTrachealLength(float Length, OutputStream mOutputStream, InputStream mInputStream) {
        // Length is sent in hundredths, truncated: 2.5 becomes 250 and 0.125 becomes 12.
        return DataSend.setTrachealLength((int) (100 * Length), mOutputStream, mInputStream);
    }

    @Override
    public int setTubeTypeAndWidth(TubeInfoResult tubeinfo, OutputStream mOutputStream, InputStream mInputStream) {
        // Character 0 of supportTube gates the call; a missing config gives -3.
        if (configBean == null || configBean.supportTube.charAt(0) == '0') {
            return -3;
        }

        return DataSend.setTubeTypeAndWidth(tubeinfo, mOutputStream, mInputStream);
    }

    @Override
    public void setUpdateFirmwareRequest(String mUpdateDeviceSoftWareVersion,
                                         String md5Code,
                                         String mCheckValue,
                                         byte[] mUpdateDeviceSoftWareByte,
                                         String finalInitSoftwarePassword,
                                         OutputStream mOutputStream,
                                         InputStream mInputStream,
                                         GlobalCallback mUpDateDeviceSoftWareCallback) {

        // Reset before the thread starts, so progress events for this run are compared with 0, not
        // with the last run's value.
        mLastUpgradeProgress = 0;

        // Runs asynchronously and returns at once; outcomes arrive only through the callback. The
        // thread receives finalInitSoftwarePassword as its check value, which ends up as the
        // string sent in the CRC handshake.
        new UpgradeThread(mUpdateDeviceSoftWareVersion,
                mUpdateDeviceSoftWareByte,
                finalInitSoftwarePassword,
                mOutputStream, mInputStream, mUpDateDeviceSoftWareCallback).start();

    }

    @Override
    public BaseResult setUpdateType(int updateType, OutputStream mOutputStream, InputStream mInputStream) {
        // Printers below protocol 6 are not asked; the request succeeds only when bit 1 is set and
        // bits 2 and 4 are clear, so 1 or 9 gives 0, while 3 or 5 gives -3.
        if (protocol < 6) {
            if ((updateType & 1) == 1 && (updateType & 2) != 2 && (updateType & 4) != 4) {
                return new BaseResult(0);
            }

            return new BaseResult(-3);
        }


        // From protocol 6 on, the printer decides and its status is wrapped.
        return new BaseResult(DataSend.setUpdateType(updateType, mOutputStream, mInputStream));
    }

    @Override
    public int setVoice(OutputStream mOutputStream, InputStream mInputStream) {
        return DataSend.setVoiceSend(mOutputStream, mInputStream);
    }

    @Override
    public int setVolumeLevel(int Level, OutputStream mOutputStream, InputStream mInputStream) {
        return -3;
    }

    @Override
    public FeedResult reversePrinterFeed(OutputStream mOutputStream, InputStream mInputStream) {
        GetResultBean getResultBean = DataSend.setReversePrinterFeed(mOutputStream, mInputStream);

        FeedResult feedResult = new FeedResult();

        // State 0 means a reply was parsed: the byte 5 after index holds the result flag (0x01 for
        // success) and the byte 6 after it the feed code; any other state is passed through as the
        // code.
        if (getResultBean.state == 0) {
            if (getResultBean.data[getResultBean.index + 5] == 0x01) {
                feedResult.code = 0;
            } else {
                feedResult.code = -1;
            }

            feedResult.feedCode = getResultBean.data[getResultBean.index + 6];
        } else {
            feedResult.code = getResultBean.state;
        }

        return feedResult;
    }

    @Override
    public WifiModuleOTAResult setWifiModuleOTA(String filePath, OutputStream mOutputStream, InputStream mInputStream) {
        // A missing config, empty styleSupport or empty path gives -1; a '0' at character 2 of
        // styleSupport, the flag also checked for Bluetooth network setup, gives -3.
        if (configBean == null || TextUtils.isEmpty(configBean.styleSupport) || TextUtils.isEmpty(filePath)) {
            return new WifiModuleOTAResult(-1, 0);

        }

        if (configBean.styleSupport.charAt(2) == '0') {
            return new WifiModuleOTAResult(-3, 0);
        }

        return DataSend.setWifiModuleOTA(filePath, mOutputStream, mInputStream);
    }

    /**
     * Inner, non-static class, so run works on the enclosing instance and its progress field
     * through setUpdateFirmwareRequestSync.
     */
    public class UpgradeThread extends Thread {
        private final GlobalCallback mUpDateDeviceSoftWareCallback;
        private final String mUpdateDeviceSoftWareVersion;
        private final String mCheckValue;
        private final InputStream mInputStream;
        private final OutputStream mOutputStream;
        private byte[] firmware;

        public UpgradeThread(String mUpdateDeviceSoftWareVersion, byte[] bys, String mCheckValue,
                             OutputStream mOutputStream,
                             InputStream mInputStream,
                             GlobalCallback mUpDateDeviceSoftWareCallback) {

            this.mUpdateDeviceSoftWareVersion = mUpdateDeviceSoftWareVersion;
            this.firmware = bys;
            this.mCheckValue = mCheckValue;
            this.mOutputStream = mOutputStream;
            this.mInputStream = mInputStream;
            this.mUpDateDeviceSoftWareCallback = mUpDateDeviceSoftWareCallback;

        }

        @Override
        public void run() {
            // super.run() does nothing here because no Runnable was given; the whole upgrade,
            // including every wait, runs on this thread.
            super.run();

            setUpdateFirmwareRequestSync(mUpdateDeviceSoftWareVersion,
                    firmware,
                    mCheckValue,
                    mOutputStream,
                    mInputStream,
                    mUpDateDeviceSoftWareCallback);
        }
    }
}
