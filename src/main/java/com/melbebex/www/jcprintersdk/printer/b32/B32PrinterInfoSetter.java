/*
 * Applies settings to a printer over a pair of streams and runs its firmware upgrade. Most setters
 * check the `protocol` level or a value range, return -3 when the setting is refused, and
 * otherwise pass the value to `DataSend`. A firmware upgrade runs on a separate `UpgradeThread`.
 * That thread sends the upgrade instruction, waits for the printer's checksum request and answers
 * it with the checksum. It then sends firmware packets, each one answering the printer's request
 * for it, until the last packet is confirmed, the printer fails, a wait times out or the upgrade
 * is cancelled. Progress and results go to the caller's `GlobalCallback`, and each result branch
 * calls `setBeat(true)` on `HeartBeatConstant`.
 */
package com.melbebex.www.jcprintersdk.printer.b32;

import com.melbebex.www.jcprintersdk.bean.BaseResult;
import com.melbebex.www.jcprintersdk.bean.CloudParam;
import com.melbebex.www.jcprintersdk.bean.OnFirmwareUpgrade;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.List;

public class B32PrinterInfoSetter implements PrinterInfoSetter {

    private static final String TAG = "B32PrinterInfoSetter";

    /**
     * Number of polls in each wait loop below; each poll sleeps 50 ms, so a wait lasts at most
     * about 100 × 50 = 5000 ms.
     */
    private static final int TIME_OUT = 100;

    private static final int MAX_PRINT_DENSITY_LEVEL = 15;
    private static final int MIN_PRINT_DENSITY_LEVEL = 1;

    private static final int MAX_LABEL_TYPE = 5;
    private static final int MIN_LABEL_TYPE = 1;
    /**
     * Rejected, like any value outside 1..5, but only when `protocol` is below 2, so the accepted
     * types there are 1, 2, 3 and 5.
     */
    private static final int NO_SUPPORT_LABEL_TYPE = 4;


    private static final int MIN_AUTO_SHUT_DOWN_TIME_LEVEL = 1;
    private static final int MAX_AUTO_SHUT_DOWN_TIME_LEVEL = 4;

    /**
     * Feature level used to gate setters: 0 refuses both voice setters, and below 2 refuses
     * `setVoice`, skips cloud parameters and restricts label types.
     */
    int protocol;

    public B32PrinterInfoSetter(int protocol) {
        this.protocol = protocol;
    }

    /**
     * Last percentage sent to the callback, so that a repeated value is not reported twice;
     * `setUpdateFirmwareRequest` resets it to 0.
     */
    private int mLastUpgradeProgress;
    /**
     * Static, so a cancel affects the upgrade started by any instance; volatile so the upgrade
     * thread sees a cancel set from the caller's thread.
     */
    private static volatile boolean isCancelUpdate = false;

    /**
     * Inner class, so it runs the outer instance's blocking upgrade and shares its progress field;
     * it keeps the blocking work off the caller's thread.
     */
    public class UpgradeThread extends Thread {

        private final String mUpdateDeviceSoftWareVersion;
        private final String mCheckValue;
        private final OutputStream mOutputStream;
        private final InputStream mInputStream;
        private final GlobalCallback mUpDateDeviceSoftWareCallback;
        private byte[] firmware;

        public UpgradeThread(String mUpdateDeviceSoftWareVersion, byte[] firmware, String mCheckValue, OutputStream mOutputStream, InputStream mInputStream, GlobalCallback mUpDateDeviceSoftWareCallback) {
            this.mUpdateDeviceSoftWareVersion = mUpdateDeviceSoftWareVersion;
            this.firmware = firmware;
            this.mCheckValue = mCheckValue;
            this.mOutputStream = mOutputStream;
            this.mInputStream = mInputStream;
            this.mUpDateDeviceSoftWareCallback = mUpDateDeviceSoftWareCallback;
        }

        @Override
        public void run() {
            super.run();
            setUpdateFirmwareRequestSync(mUpdateDeviceSoftWareVersion, firmware, mCheckValue, mOutputStream, mInputStream, mUpDateDeviceSoftWareCallback);
        }
    }

    private void setUpdateFirmwareRequestSync(String updateDeviceSoftWareVersion, byte[] firmware, String checkValue,
                                              OutputStream outputStream, InputStream inputStream, GlobalCallback callback) {
        // Clears any earlier cancel at the start of each run, so a cancel requested before the
        // thread reaches this point has no effect.
        isCancelUpdate = false;
        String versionUpdate = updateDeviceSoftWareVersion;

        byte[] instruction = DataGenerator.generateUpdateFirmwareInstruction(false, versionUpdate);
        setUpdateFirmwareRequestWithCyclicRedundancyCheck(checkValue, outputStream, inputStream, callback, firmware, instruction);
    }

    private void setUpdateFirmwareRequestWithCyclicRedundancyCheck(String checkValue, OutputStream outputStream, InputStream inputStream, GlobalCallback callback,
                                                                   byte[] firmware, byte[] instruction) {
        // A cancel before the instruction is sent ends the upgrade without any callback.
        if (isCancelUpdate) {
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        final byte[] result = DataSend.updateDeviceSoftwareVersionInstructionSend(instruction, outputStream, inputStream);
        // Accept reply 0 starts the data transfer; reply 1 or a busy reply gives code 5; any other
        // reply, including none, gives code 6.
        if (DataCheck.isContainData(result, DataGenerator.generateUpdateFirmwareInstructionCheck(0, false))) {
            sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(checkValue, outputStream, inputStream, callback, firmware);
        } else if (DataCheck.isContainData(result, DataGenerator.generateUpdateFirmwareInstructionCheck(1, false))) {
            HeartBeatConstant.getInstance().setBeat(true);
            callback.sdkCallback(new OnFirmwareUpgrade(5));
        } else if (DataCheck.isContainDataBusy(result)) {
            HeartBeatConstant.getInstance().setBeat(true);
            callback.sdkCallback(new OnFirmwareUpgrade(5));
        } else {
            HeartBeatConstant.getInstance().setBeat(true);
            callback.sdkCallback(new OnFirmwareUpgrade(6));
        }
    }


    private void sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(String checkValue, OutputStream outputStream,
                                                                       InputStream inputStream, GlobalCallback callback, byte[] firmware) {
        final int totalByteLength = firmware.length;
        try {
            int size = 0;
            boolean isAvailable = false;
            // Default buffer size; each wait loop below replaces it with a buffer sized to what
            // the stream reports as available.
            int verInfoByte = 20;
            byte[] bytes = new byte[verInfoByte];
            // 读取机器数据
            for (int k = 0; k < TIME_OUT; k++) {
                // Waits for any byte of the printer's checksum request, with the same limit of
                // about 5000 ms as the other waits.
                if (inputStream.available() > 0) {
                    size = inputStream.available();
                    isAvailable = true;
                    break;
                } else {
                    try {
                        //最大响应时间为 5000 ms
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            //接收返回数据
            if (!isAvailable) {
                HeartBeatConstant.getInstance().setBeat(true);
                callback.sdkCallback(new OnFirmwareUpgrade(6));
                return;
            }
            if (size > 0) {
                bytes = new byte[size];
            }
            inputStream.read(bytes);
            PrintLog.debug(TAG, "sendUpdate","SDK-功能测试-升级测试-read打印机数据:" + ByteUtil.toHexLog(bytes));
            // The printer must first ask for the checksum; any other frame ends the upgrade with
            // code 6 before firmware is sent.
            if (!DataCheck.isContainData(bytes, DataGenerator.generateCyclicRedundancyCheck(Command.REQUEST_CRC))) {
                callback.sdkCallback(new OnFirmwareUpgrade(6));
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }

            //发送作为验证
            DataSend.clearStream(inputStream, bytes);
            byte[] sendCheckInfoBytes = DataGenerator.generateCyclicRedundancyCheckSendInstruction(checkValue);
            outputStream.write(sendCheckInfoBytes);
            PrintLog.debug(TAG, "sendUpdate","SDK-功能测试-升级测试-write打印机数据:" + ByteUtil.toHexLog(sendCheckInfoBytes));
            DataSend.clearStream(inputStream, bytes);

            // 读取机器数据
            isAvailable = false;
            for (int k = 0; k < TIME_OUT; k++) {
                // Waits for at least 13 bytes, the full frame that
                // `updateFirmwareRequestProcessingWithCrc` reads (indices 0 to 12).
                if (inputStream.available() >= 13) {
                    size = inputStream.available();
                    isAvailable = true;
                    break;
                } else {
                    try {
                        //最大响应时间为 5000 ms
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            //接收返回数据
            if (!isAvailable) {
                HeartBeatConstant.getInstance().setBeat(true);
                callback.sdkCallback(new OnFirmwareUpgrade(6));
                return;
            }
            if (size > 0) {
                bytes = new byte[size];
            }
            inputStream.read(bytes);
            PrintLog.debug(TAG, "sendUpdate","SDK-功能测试-升级测试-read打印机数据:" + ByteUtil.toHexLog(bytes));

            // Loop state: 0 keep sending, 1 success, 2 cancelled, 3 bad frame or timeout, 4
            // printer reported failure. The loop ends on 1, 3 or 4, and a cancel leaves by
            // `break`.
            int updateResult = 0;
            do {
                if (isCancelUpdate) {
                    updateResult = 2;
                    break;
                }
                // Parses the frame in `bytes` as the printer's request for the next packet. In the
                // first pass that frame is the reply to the checksum; after that it is the reply
                // read for the previous packet.
                int check = updateFirmwareRequestProcessingWithCrc(bytes, totalByteLength, callback);
                List<Byte> sendMessage;
                switch (check) {
                    case 0:
                        // Flag 0 builds a normal packet for the requested index; flag 1, used when
                        // the requested offset reaches the end of the firmware, builds the last
                        // packet.
                        sendMessage = DataGenerator.generateSendInstructionWithCrc(bytes, 0, firmware, totalByteLength);
                        break;
                    case 1:
                        sendMessage = DataGenerator.generateSendInstructionWithCrc(bytes, 1, firmware, totalByteLength);
                        break;
                    default:
                        // In a do-while, `continue` jumps to the loop condition, which ends the
                        // loop with result 3.
                        updateResult = 3;
                        continue;
                }
                byte[] buff = new byte[sendMessage.size()];
                for (int j = 0; j < buff.length; j++) {
                    buff[j] = sendMessage.get(j);
                }
                //发送
                DataSend.clearStream(inputStream, bytes);
                outputStream.write(buff);
                PrintLog.debug(TAG, "sendUpdate","SDK-功能测试-升级测试-write打印机数据:" + ByteUtil.toHexLog(buff));
                isAvailable = false;
                //接受机器主动返回的数据
                for (int j = 0; j < TIME_OUT; j++) {
                    if (inputStream.available() > 0) {
                        // Reads into the existing buffer without resizing it, so the next pass
                        // parses this reply as the next packet request.
                        inputStream.read(bytes);
                        PrintLog.debug(TAG, "sendUpdate","SDK-功能测试-升级测试-read打印机数据:" + ByteUtil.toHexLog(bytes));
                        isAvailable = true;
                        // 仅在最后一包发送后检查升级结果
                        if (check == 1) {
                            if (DataCheck.isContainData(bytes, DataGenerator.generateCyclicRedundancyCheck(Command.UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC))) {
                                DataSend.clearStream(inputStream, bytes);
                                byte[] sendConfirmBytes = DataGenerator.generateCyclicRedundancyCheck(Command.CONFIRM_RECEIVE_DATA_SUCCESS_CRC);
                                outputStream.write(sendConfirmBytes);
                                PrintLog.debug(TAG, "sendUpdate","SDK-功能测试-升级完成-write打印机数据:" + ByteUtil.toHexLog(sendConfirmBytes));
                                updateResult = 1;
                            } else if (DataCheck.isContainData(bytes, DataGenerator.generateCyclicRedundancyCheck(Command.UPDATE_DATA_SEND_COMPLETE_FAIL_CRC))) {
                                updateResult = 4;
                            }
                        }
                        break;
                    } else {
                        try {
                            //最大响应时间为 5000 ms
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // 超时未收到应答
                if (!isAvailable) {
                    updateResult = 3;
                }
            } while (updateResult != 1 && updateResult != 3 && updateResult != 4);

            // Maps the loop state to callbacks: 1 gives code 8, 2 (cancel) gives no callback, 3
            // gives code 6, and anything else (4) gives code 4.
            switch (updateResult) {
                case 1:
                    HeartBeatConstant.getInstance().setBeat(true);
                    callback.sdkCallback(new OnFirmwareUpgrade(8));
                    break;
                case 2:
                    HeartBeatConstant.getInstance().setBeat(true);
                    break;
                case 3:
                    callback.sdkCallback(new OnFirmwareUpgrade(6));
                    HeartBeatConstant.getInstance().setBeat(true);
                    break;
                default:
                    callback.sdkCallback(new OnFirmwareUpgrade(4));
                    HeartBeatConstant.getInstance().setBeat(true);
                    break;
            }
        } catch (IOException e) {
            // A stream failure anywhere in the transfer gives code 6.
            e.printStackTrace();
            HeartBeatConstant.getInstance().setBeat(true);
            callback.sdkCallback(new OnFirmwareUpgrade(6));
        }
    }

    /**
     * -1 传输错误
     * 0 成功接收到数据包并响应
     * 1 发送升级数据完成
     *
     * @param data
     * @return
     */
    private int updateFirmwareRequestProcessingWithCrc(byte[] data, int totalByteLength, GlobalCallback callback) {
        // Recomputes the checksum over bytes 2 to 6 of the request frame, to compare with bytes 7
        // to 10 below.
        byte[] check = DataGenerator.generateCyclicRedundancyCheckInstruction(new byte[]{data[2], data[3], data[4], data[5], data[6]});
        // Expected frame layout: bytes 0 and 1 are 0x55, byte 2 is 0x9a, and bytes 11 and 12 are
        // 0xaa. A mismatch in layout or checksum returns -1, which ends the transfer with result
        // 3.
        if (data[0] != (byte) 0x55 || data[1] != (byte) 0x55 || data[2] != (byte) 0x9a || data[11] != (byte) 0xaa
                || data[12] != (byte) 0xaa || data[7] != check[0] || data[8] != check[1] || data[9] != check[2]
                || data[10] != check[3]) {
            return -1;
        }
        // Packet index as a big-endian pair, e.g. bytes 0x01, 0x02 give 1 × 256 + 2 = 258.
        int currentIndex = ByteUtil.byte2int(data[3]) * 256 + ByteUtil.byte2int(data[4]);
        //进度条计数
        int progress = currentIndex * 200;
        double b = (double) progress / (double) totalByteLength;
        DecimalFormat df = new DecimalFormat("#.00");
        df.format(b);
        // Truncated percentage: offset 51600 against a total of 100000 gives b = 0.516 and
        // percentage 51.
        int percentage = (int) (b * 100);
        if (mLastUpgradeProgress != percentage) {
            mLastUpgradeProgress = percentage;
            callback.sdkCallback(new OnFirmwareUpgrade(0, percentage));
        }
        // Returns 1 once the requested offset reaches the total, e.g. total 1000 and index 5 give
        // 1000 ≥ 1000, so the last packet is sent.
        return progress >= totalByteLength ? 1 : 0;
    }

    /**
     * 取消更新固件
     */
    @Override
    public void cancelUpdateFirmwareRequest() {
        // Only sets the flag. The upgrade thread checks it before the start instruction and at the
        // top of each packet round, so a packet already being written still completes.
        isCancelUpdate = true;
    }

    @Override
    public int setAntiLevel(int level, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Anti-level setting is refused at every protocol level.
        return -3;
    }

    @Override
    public int setBluetoothVoice(int volume, OutputStream outputStream, InputStream inputStream) {
        // Protocol level 0 refuses this without writing to the printer.
        if(protocol == 0)return -3;
        return DataSend.setBluetoothVoiceSend(volume, outputStream, inputStream);
    }

    @Override
    public BaseResult setCloudParam(List<CloudParam> param, OutputStream outputStream, InputStream inputStream) {
        if(protocol < 2){
            // Below protocol level 2 nothing is sent, and an empty result is returned.
            return new BaseResult();
        }
        return new BaseResult(DataSend.setCloudParam(param, outputStream, inputStream));
    }

    @Override
    public int setDeviceVoice(int level, OutputStream outputStream, InputStream inputStream) {
        if(protocol == 0)return -3;
        return DataSend.setDeviceVoiceSend(level, outputStream, inputStream);
    }

    @Override
    public int setLabelMaterial(int material, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.setLabelMaterial(material, outputStream, inputStream);
    }

    @Override
    public int setLabelType(int labelType, String mac, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The label type range is enforced only below protocol level 2; higher levels pass any
        // value through.
        if(protocol<2){
            if(labelType==NO_SUPPORT_LABEL_TYPE)return -3;
            if(labelType>MAX_LABEL_TYPE)return -3;
            if(labelType<MIN_LABEL_TYPE)return -3;
        }
        return DataSend.printerLabelSetterInstructionSend(labelType, outputStream, inputStream);
    }

    @Override
    public int setPositioningCalibration(int positioningCalibration, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerLabelPositioningCalibrationSetterInstructionSend(positioningCalibration, outputStream, inputStream);
    }

    @Override
    public int setPrintMode(int model, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.setPrintMode(model, outputStream, inputStream, callback);
    }


    /**
     * 设置自动关机时间
     *
     * @param time
     * @return
     */
    @Override
    public int setPrinterAutoShutDownTime(int time, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Accepts only levels 1 to 4; anything else returns -3 without writing to the printer.
        if (time > MAX_AUTO_SHUT_DOWN_TIME_LEVEL || time < MIN_AUTO_SHUT_DOWN_TIME_LEVEL) {
            return -3;
        }
        return DataSend.printerAutoShutDownTimeSetterInstructionSend(time, outputStream, inputStream);
    }

    /**
     * 设置打印浓度
     *
     * @param density 1~15
     * @return
     */
    @Override
    public int setPrinterDensity(String mac, int density, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Accepts only 1 to 15; e.g. 0 or 16 return -3 without writing to the printer.
        if (density > MAX_PRINT_DENSITY_LEVEL || density < MIN_PRINT_DENSITY_LEVEL) {
            return -3;
        }
        return DataSend.printerDensitySetterInstructionSend(density, outputStream, inputStream);
    }

    @Override
    public int setPrinterLanguage(int language, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerLanguageSetterInstructionSend(language, outputStream, inputStream);

    }

    /**
     * 发送打印机复位指令
     *
     * @return
     */
    @Override
    public int setPrinterReset(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerResetSetterInstructionSend(outputStream, inputStream);
    }

    /**
     * 设置打印速度
     *
     * @param speed
     * @return
     */
    @Override
    public int setPrinterSpeed(int speed, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Speed setting is refused at every protocol level, whatever the value.
        return -3;
    }

    @Override
    public void setUpdateFirmwareRequest(String updateVersion, String file, String mac, byte[] bytes, String checkSum,
                                         OutputStream outputStream, InputStream inputStream, GlobalCallback callback) {
        // Resets progress before the thread starts, so a new upgrade is not compared with the last
        // run's percentage. The call returns at once, and all results arrive through the callback.
        mLastUpgradeProgress = 0;
        new UpgradeThread(updateVersion, bytes, checkSum, outputStream, inputStream, callback).start();
    }

    @Override
    public int setVoice(OutputStream outputStream, InputStream inputStream) {
        // Protocol levels 0 and 1 refuse this without writing to the printer.
        if(protocol<2) return -3;
        return DataSend.setVoiceSend(outputStream, inputStream);
    }

    @Override
    public int setVolumeLevel(int volume, OutputStream outputStream, InputStream inputStream) {
        // Volume level setting is refused at every protocol level.
        return -3;
    }
}
