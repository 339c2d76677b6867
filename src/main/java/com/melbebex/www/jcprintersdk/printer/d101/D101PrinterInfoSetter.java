/*
 * Runs the D101 firmware upgrade as a CRC-checked exchange, and checks the label, calibration and
 * density values against their allowed ranges before sending them. In the upgrade,
 * sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck waits for the printer to ask for CRC and
 * answers with a model-specific CRC instruction. It then loops:
 * updateFirmwareRequestProcessingWithCRC decodes each device reply into a packet request and a
 * progress value, and DataGenerator builds the next frame from the firmware bytes. The loop reads
 * the inherited isCancelUpdate flag, which setUpdateFirmwareRequestSync clears. Every return and
 * every caught exception turns the heartbeat back on.
 */
package com.melbebex.www.jcprintersdk.printer.d101;

import android.os.SystemClock;

import com.melbebex.www.jcprintersdk.bean.OnFirmwareUpgrade;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.List;

/**
 * TODO: D101 Label Printer
 *
 **/
public class D101PrinterInfoSetter extends D11PrinterInfoSetter {

    public D101PrinterInfoSetter(int runProtocol) {
        super(runProtocol);
    }

    private static final String TAG = "D101PrinterInfoSetter";

    @Override
    public void sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(String model, OutputStream outputStream, InputStream inputStream, GlobalCallback myListener,
                                                                      byte[] result, byte[] buffer) {
        // packetTotal is the firmware length in bytes. It is compared against packet counts of 200
        // bytes each to detect the end.
        int packetTotal = result.length;
        try {
            // clearStream runs before each wait so that later checks look at a reply to what was
            // just written.
            DataSend.clearStream(inputStream, buffer);
            // Waits up to 100 polls of 50 ms, about 5 seconds, for the printer's first message. If
            // the wait times out, control falls through to failure code 6 below.
            for (int i = 0; i < 100; i++) {
                if (inputStream.available() > 0) {
                    inputStream.read(buffer);
                    PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-接收数据:" + ByteUtil.toHexLog(buffer));
                    // Only a reply containing the CRC-request frame lets the upgrade go on; any
                    // other first message ends it at once with code 6.
                    if (DataCheck.isContainData(buffer, DataGenerator.generateCyclicRedundancyCheck(Command.REQUEST_CRC))) {
                        // 清空流
                        DataSend.clearStream(inputStream, buffer);
                        // The CRC instruction depends only on the model string, so isCrcAll builds
                        // the same bytes again.
                        byte[] bytes = DataGenerator.generateCyclicRedundancyCheckSendInstruction(model);
                        outputStream.write(bytes);
                        PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-发送数据:" + ByteUtil.toHexLog(bytes));
                        DataSend.clearStream(inputStream, buffer);
                        // 通知给设备发送完所有校验码
                        for (int y = 0; y < 100; y++) {
                            if (inputStream.available() > 0) {
                                inputStream.read(buffer);
                                // isCrcAll sends the CRC instruction again. If a reply arrives
                                // within about a second, it reads that reply into buffer, so the
                                // buffer logged next and decoded below may hold the newer reply.
                                isCrcAll(buffer, model, outputStream, inputStream);
                                PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-接收数据:" + ByteUtil.toHexLog(buffer));
                                byte[] sendBytes = null;
                                // 开始发送固件升级数据
                                // status: 0 running, 1 done, 2 cancelled, 3 no valid response, 4 device reported failure
                                int status = 0;
                                // Each pass decodes the request in buffer and answers it. A
                                // continue jumps to the while test with status still 0, so the
                                // next pass decodes the reply just read; falling through to status
                                // 3 ends the loop.
                                do {
                                    if (isCancelUpdate) {
                                        status = 2;
                                        break;
                                    }
                                    // Here -1 means buffer held no valid request, 0 means more
                                    // packets are wanted, and 1 means the device has reached the
                                    // full firmware length.
                                    int index = updateFirmwareRequestProcessingWithCRC(buffer, packetTotal, myListener);
                                    // all Error data
                                    if (index == -1) {
                                        // Tries up to five more reads, each after waiting about a
                                        // second. If all of them fail, index stays -1 and the pass
                                        // ends with status 3.
                                        for (int j = 0; j < 5; j++) {
                                            if (waitResponse(inputStream)) {
                                                inputStream.read(buffer);
                                                index = updateFirmwareRequestProcessingWithCRC(buffer, packetTotal, myListener);
                                                if (index != -1) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // more data to send
                                    if (index == 0) {
                                        // DataGenerator builds the next send frame from the
                                        // request in buffer and the firmware bytes. The List<Byte>
                                        // is copied into an array so it can be written.
                                        List<Byte> byteList = DataGenerator.generateSendInstructionWithCrc(buffer, 0, result, packetTotal);
                                        sendBytes = new byte[byteList.size()];
                                        for (int k = 0; k < sendBytes.length; k++) {
                                            sendBytes[k] = byteList.get(k);
                                        }
                                        DataSend.clearStream(inputStream, buffer);
                                        outputStream.write(sendBytes);
                                        PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-发送数据:" + ByteUtil.toHexLog(sendBytes));
                                        // 等待
                                        boolean received = false;
                                        // After the write, waits about 5 seconds for the next
                                        // request. A reply restarts the loop on that reply;
                                        // silence leaves the loop with status 3.
                                        for (int s = 0; s < 100; s++) {
                                            if (inputStream.available() > 0) {
                                                inputStream.read(buffer);
                                                PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-接收数据:" + ByteUtil.toHexLog(buffer));
                                                received = true;
                                                break;
                                            } else {
                                                try {
                                                    Thread.sleep(50);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        if (received) {
                                            continue;
                                        }

                                    } else if (index == 1) {
                                        // Mode 1 is used once the device's request covers the
                                        // whole firmware length.
                                        List<Byte> rsultlst = DataGenerator.generateSendInstructionWithCrc(buffer, 1, result, packetTotal);
                                        sendBytes = new byte[rsultlst.size()];
                                        for (int j = 0; j < sendBytes.length; j++) {
                                            sendBytes[j] = rsultlst.get(j);
                                        }
                                        DataSend.clearStream(inputStream, buffer);
                                        outputStream.write(sendBytes);
                                        PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-发送升级完成数据:" + ByteUtil.toHexLog(sendBytes));
                                        boolean received = false;
                                        for (int s = 0; s < 100; s++) {
                                            if (inputStream.available() > 0) {
                                                inputStream.read(buffer);
                                                PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-接收数据:" + ByteUtil.toHexLog(buffer));
                                                // A success frame is answered with the confirm frame
                                                // and sets status 1, and a failure frame sets status
                                                // 4. Any other reply leaves status 0, so the loop
                                                // decodes it as a fresh request.
                                                if (DataCheck.isContainData(buffer, DataGenerator.generateCyclicRedundancyCheck(Command.UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC))) {
                                                    DataSend.clearStream(inputStream, buffer);
                                                    byte[] confirmBytes = DataGenerator.generateCyclicRedundancyCheck(Command.CONFIRM_RECEIVE_DATA_SUCCESS_CRC);
                                                    outputStream.write(confirmBytes);
                                                    status = 1;
                                                } else if (DataCheck.isContainData(buffer,
                                                        DataGenerator.generateCyclicRedundancyCheck(Command.UPDATE_DATA_SEND_COMPLETE_FAIL_CRC))) {
                                                    status = 4;
                                                }
                                                received = true;
                                                break;
                                            } else {
                                                try {
                                                    Thread.sleep(50);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        if (received) {
                                            continue;
                                        }
                                    }
                                    status = 3;
                                } while (status != 1 && status != 3 && status != 4);
                                // Maps the loop result to listener codes: finished reports 8, no
                                // response reports 6, device failure reports 4, and cancellation
                                // reports nothing. The heartbeat comes back on in every case.
                                if (status == 1) {
                                    myListener.sdkCallback(new OnFirmwareUpgrade(8));
                                    HeartBeatConstant.getInstance().setBeat(true);
                                } else if (status == 2) {
                                    HeartBeatConstant.getInstance().setBeat(true);
                                } else if (status == 3) {
                                    myListener.sdkCallback(new OnFirmwareUpgrade(6));
                                    HeartBeatConstant.getInstance().setBeat(true);
                                } else {
                                    myListener.sdkCallback(new OnFirmwareUpgrade(4));
                                    HeartBeatConstant.getInstance().setBeat(true);
                                }
                                return;
                            } else {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Reached when the printer never answered the CRC instruction within the
                        // second wait.
                        myListener.sdkCallback(new OnFirmwareUpgrade(6));
                        HeartBeatConstant.getInstance().setBeat(true);
                        return;
                    } else {
                        myListener.sdkCallback(new OnFirmwareUpgrade(6));
                        HeartBeatConstant.getInstance().setBeat(true);
                        return;
                    }
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached when no first message arrived within the outer wait.
            myListener.sdkCallback(new OnFirmwareUpgrade(6));
            HeartBeatConstant.getInstance().setBeat(true);
        } catch (IOException e) {
            e.printStackTrace();
            myListener.sdkCallback(new OnFirmwareUpgrade(6));
            HeartBeatConstant.getInstance().setBeat(true);
        } catch (Exception e) {
            e.printStackTrace();
            myListener.sdkCallback(new OnFirmwareUpgrade(6));
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }

    /**
     * Writes the model's CRC instruction, waits about a second with waitResponse, and reads one
     * chunk into the caller's buffer. It returns true only when that chunk starts with 55 55 9A,
     * the head that updateFirmwareRequestProcessingWithCRC searches for. A write or read failure
     * is logged and gives false.
     */
    private boolean isCrcAll(byte[] buffer, String model, OutputStream outputStream, InputStream inputStream) {
        byte[] generateCyclicRedundancyCheckSendInstruction = DataGenerator.generateCyclicRedundancyCheckSendInstruction(model);
        try {
            PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-发送数据:" + ByteUtil.toHexLog(generateCyclicRedundancyCheckSendInstruction));
            outputStream.write(generateCyclicRedundancyCheckSendInstruction);

            if (waitResponse(inputStream)) {
                inputStream.read(buffer);
                PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-接收数据:" + ByteUtil.toHexLog(buffer));
                if (buffer[0] == 0x55 && buffer[1] == 0x55 && buffer[2] == (byte) 0x9A) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }

    /**
     * Polls available() up to 100 times with 10 ms sleeps, about one second in all. It returns
     * true as soon as any byte is waiting and reads nothing, so the caller must do the read.
     */
    public static boolean waitResponse(InputStream inputStream) throws IOException {
        for (int i = 0; i < 100; i++) {
            int available = inputStream.available();
            if (available > 0) {
                return true;
            }
            SystemClock.sleep(10);
        }
        return false;
    }


    /**
     * Finds the 55 55 9A head and checks a 13-byte frame that starts there. Offsets 11 and 12 must
     * be AA AA, and offsets 7 to 10 must equal the CRC that DataGenerator computes over offsets 2
     * to 6.
     */
    @Override
    public int updateFirmwareRequestProcessingWithCRC(byte[] responseData, int needDataLenth, GlobalCallback myListener) {
        int index = getByteIndexOf(responseData, new byte[]{0x55, 0x55, (byte) 0x9A});
        int tempStatus = -1;
        try {
            byte firstByte = responseData[index + 2];
            byte secondByte = responseData[index + 3];
            byte thirdByte = responseData[index + 4];
            byte fourthByte = responseData[index + 5];
            byte[] needCheckedData = new byte[]{firstByte, secondByte, thirdByte, fourthByte, responseData[index + 6]};
            byte[] checkedData = DataGenerator.generateCyclicRedundancyCheckInstruction(needCheckedData);
            PrintLog.info(TAG, "needCheckData", "result:" + ByteUtil.toHexLog(needCheckedData));
            PrintLog.info(TAG, "checkedData", "result:" + ByteUtil.toHexLog(checkedData));
            if (responseData[index] == 0x55
                    && responseData[index + 1] == 0x55
                    && responseData[index + 2] == (byte) 0x9A
                    && responseData[index + 11] == (byte) 0xAA
                    && responseData[index + 12] == (byte) 0xAA
                    && responseData[index + 7] == checkedData[0]
                    && responseData[index + 8] == checkedData[1]
                    && responseData[index + 9] == checkedData[2]
                    && responseData[index + 10] == checkedData[3]
            ) {
                // packet number sent by the device, 200 bytes per packet
                int firstData = ByteUtil.byte2int(secondByte);
                int secondData = ByteUtil.byte2int(thirdByte);
                // For example, packet bytes 0x01 and 0x2C give 1*256+44 = 300 packets, or 60000
                // bytes. Against a 120000-byte firmware the rate is 0.5, so progress is 50 and the
                // result is 0.
                int currentLength = 200 * (firstData * 256 + secondData);
                double rate = (double) currentLength / needDataLenth;
                DecimalFormat df = new DecimalFormat("#.00");
                df.format(rate);
                int progress = (int) (rate * 100);
                // Progress is reported only when it changes, tracked in the inherited
                // mLastUpgradeProgress, so repeated requests for the same packet do not repeat
                // callbacks.
                if (mLastUpgradeProgress != progress) {
                    mLastUpgradeProgress = progress;
                    myListener.sdkCallback(new OnFirmwareUpgrade(0, progress));
                }
                // Reaching or passing the length gives 1. Whole 200-byte packets can overshoot the
                // length: 601 packets is 120200 bytes, and progress comes out as 100.
                if (currentLength < needDataLenth) {
                    tempStatus = 0;
                } else {
                    tempStatus = 1;
                }
            }
        } catch (Exception e) {
            // A reply too short for the fixed offsets throws an index error, which lands here as
            // -1, the same result as a CRC or marker mismatch.
            tempStatus = -1;
        }
        PrintLog.info(TAG, "updateFirmwareRequestProcessingWithCRC", "result:" + tempStatus);
        return tempStatus;
    }

    @Override
    public int setLabelType(int labelModel, String languageCode, OutputStream outputStream,
                            InputStream inputStream, Callback callback) {
        // On protocol 2 or later any label model is sent. Older protocols accept only models 1 and
        // 5, and any other model returns -3 without touching the streams.
        if (protocol >= 2 || labelModel == 1 || labelModel == 5) {
            return DataSend.printerLabelSetterInstructionSend(labelModel, outputStream, inputStream);
        }
        return -3;
    }


    @Override
    public int setPositioningCalibration(int positionType, OutputStream outputStream,
                                         InputStream inputStream, Callback callback) {
        // Only types 1 and 5 are sent; any other value returns -3 with no I/O.
        if (positionType == 1 || positionType == 5) {
            return DataSend.printerLabelPositioningCalibrationSetterInstructionSend(positionType, outputStream, inputStream);
        }
        return -3;
    }

    @Override
    public void setUpdateFirmwareRequestSync(String model, String filePath, String bluetoothAddress,
                                             byte[] firmwareData, String languageCode, OutputStream outputStream, InputStream inputStream,
                                             GlobalCallback callback) {
        // Clearing the cancel flag first stops a cancel left over from an earlier upgrade from
        // ending this one.
        isCancelUpdate = false;
        setUpdateFirmwareRequestWithCyclicRedundancyCheck(languageCode, outputStream, inputStream,
                callback, firmwareData,
                DataGenerator.generateUpdateFirmwareInstruction(false, model));
    }


    @Override
    public int setPrinterDensity(String deviceModelCode, int brightnessValue, OutputStream outputStream,
                                 InputStream inputStream, Callback callback) {
        // Accepts -2 through 3 inclusive, which is six levels. Values outside that range return -3
        // without sending.
        if (brightnessValue >= -2 && brightnessValue <= 3) {
            return DataSend.printerDensitySetterInstructionSend(brightnessValue, outputStream, inputStream);
        }
        return -3;
    }

}
