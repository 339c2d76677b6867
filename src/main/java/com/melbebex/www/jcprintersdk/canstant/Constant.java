/*
 * Holds the SDK's shared constants: integer result codes where 0 is success and failures are
 * negative, string copies of some of those codes, paper-type codes, firmware version thresholds
 * stored as doubles, string keys for RFID values, print modes, rotation angles, and one mutable
 * static HeartStatus. The negative codes are reused across groups: -1 is GET_FAIL_INT,
 * INSTRUCTION_SEND_TIME_OUT, PRINTER_TIME_OUT and SET_FAIL, and -4 is both TIME_OUT and
 * INSTRUCTION_SEND_BACK_TO_BUSY. So a returned int can only be read against the group of the call
 * that produced it.
 */
package com.melbebex.www.jcprintersdk.canstant;

import com.melbebex.www.jcprintersdk.bean.HeartStatus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 参数常量
 *
 */
@SuppressWarnings("all")
public class Constant {
//----------------操作结果---------------------//
    /**
     * 获取/设置成功
     */
    public static final int GET_SUCCESS = 0;

    /**
     *获取/设置失败
     */
    public static final int GET_FAIL_INT = -1;
    /**
     * Text form of GET_FAIL_INT for results returned as strings; it has the same text as
     * sPrinterDefaultHardwareAndSoftwareVersion, so the two cannot be told apart by value.
     */
    public static final String GET_FAIL_STRING = "-1";

    /**
     * 打印机被其他的占用
     */
    public static final int PRINTER_BUSY = -2;
    public static final String GET_PRINTER_BUSY = "-2";

    /**
     * 不支持该项功能
     */
    public static final int GET_NO_SUPPORT_INT = -3;
    public static final String GET_NO_SUPPORT_STRING = "-3";

    /**
     * 设置打印机标签纸张类型-- 间隙纸
     */
    public static final int GAP_GAP = 1;

    /**
     * 打印指令发送出错-- 超时
     */
    public static final int INSTRUCTION_SEND_TIME_OUT = -1;

    /**
     * 打印指令发送出错-- 打印机接受到错误的指令
     */
    public static final int INSTRUCTION_SEND_BACK_TO_REJECT = -2;
    /**
     * Has no doc comment of its own; its value -3 equals GET_NO_SUPPORT_INT, NO_SUPPORT and
     * SET_NO_SUPPORT, so it only means an exception when read as an instruction-send result.
     */
    public static final int INSTRUCTION_SEND_BACK_AN_EXCEPTION = -3;

    /**
     * 打印指令发送出错-- 打印机忙
     */
    public static final int INSTRUCTION_SEND_BACK_TO_BUSY = -4;

    /**
     * 打印指令发送出错-- ioException
     */
    public static final int INSTRUCTION_SEND_IO_EXCEPTION = -5;

    /**
     * 用户主动取消
     */
    public static final int INSTRUCTION_SEND_USER_CANCEL = -6;

    /**
     * 打印指令发送成功
     */
    public static final int INSTRUCTION_SEND_BACK_SUCCESSFULLY = 0;

    /**
     * 设置标签纸张类型-- 黑标纸
     */
    public static final int GAP_BLACK = 2;

    /**
     * 设置标签纸张类型-- 无间隙纸
     */
    public static final int GAP_NONE = 3;

    /**
     * 设置标签纸张类型-- 间隔吊牌
     */
    public static final int GAP_HOLD = 4;

    /**
     * 设置标签纸张类型-- 透明纸
     */
    public static final int GAP_TRANSPARENT = 5;

    /**
     * 设置标签纸张类型-- 标识牌
     */
    public static final int GAP_SIGN = 6;

    /**
     * 设置标签纸张类型-- 色带
     */
    public static final int GAP_RIBBON = 10;

    /**
     * 打印机超时
     */
    public static final int TIME_OUT = -4;

    /**
     * 不支持
     */
    public static final int NO_SUPPORT = -3;

    /**
     * 打印机默认的硬件版本号
     */
    public static final String sPrinterDefaultHardwareAndSoftwareVersion = "-1";

    /**
     * Version thresholds are doubles, so they compare numerically: 1.19 is below 1.2 and above
     * 1.1, and 4.01 is just above 4.0; this value equals SUPPORT_B3S_NO_SUPPORT.
     */
    public static final double B3S_SUPPORT_GET_MAC_ADDRESS_SOFTWARE_VERSION = 4.01;

    public static final double B21_SUPPORT_HISTORY_SOFTWARE_VERSION = 1.19;

    public static final double SUPPORT_GET_PRINTER_SN = 2.0;

    public static final double SUPPORT_GET_PRINTER_FIVE_SN_B32 = 1.0;

    public static final double SUPPORT_GET_PRINTER_FIVE_SN_P1S = 2.0;

    public static final double SUPPORT_GET_PRINTER_FIVE_SN_B3S = 5.0;

    public static final double SUPPORT_B3S_NO_SUPPORT = 4.01;

    public static final double SUPPORT_CRC_D11_B3S_VERSION = 2.0;

    public static final double SUPPORT_RFID_D11_VERSION = 3.0;

    public static final double RFID_READ_SUPPORT_SOFTWARE_VERSION_NUMBER = 1.19;

    /**
     * Keys naming RFID fields; string matching is case-sensitive, and the two history keys start
     * with lower-case "rfid" unlike the rest, so each key must be used exactly as written.
     */
    public static final String RFID_CLASS_CODE = "ClassCode";

    public static final String RFID_CONSUMABLES_TYPE = "RfidConsumablesType";

    public static final String RFID_BARCODE = "RfidBarCode";

    public static final String RFID_DEFAULT_STATE = "RfidDefaultState";

    public static final String RFID_CAPACITY = "RfidCapacity";

    public static final String RFID_UUID = "RfidUuid";

    public static final String RFID_USED_PAPER_METRES = "RfidUsedPaperMetres";

    public static final String RFID_BATCH_SERIAL_NUMBER = "RfidBatchSerialNumber";

    public static final String RFID_UUID2 = "RfidUuid2";

    public static final String RFID_READ_SUCCESS_NUMBER = "RfidReadSuccessNumber";

    public static final String RFID_READ_TOTAL_NUMBER = "RfidReadTotalNumber";

    public static final String RFID_ALL_PAPER_METRES = "RfidAllPaperMetres";

    public static final String RFID_HISTORY_PAPER_METRES = "rfidHistoryMetres";

    public static final String RFID_HISTORY_PAPER_METRES_STATUS_CODE = "rfidHistoryMetresStatusCode";

    /**
     * Non-final static reference shared by the whole process; it is null until some code assigns
     * it, and each assignment replaces it for every reader.
     */
    public static HeartStatus heartStatus;

    /**
     * 打印机正常
     */
    public static final int NO_ABNORMALITY = 0;
    public static final int PRINTER_NORMAL = 0;

    /**
     * 打印机超时
     */
    public static final int PRINTER_TIME_OUT = -1;

    /**
     * 设置失败
     */
    public static final int SET_FAIL = -1;
    /**
     * SET codes use the same numbers as the GET codes: -1 fail, -3 unsupported, 0 success.
     */
    public static final int SET_NO_SUPPORT = -3;
    public static final int SET_SUCCESS = 0;


    public static final int THERMAL_MODE = 1;
    public static final int HEAT_TRANSFER_MODE = 2;


    public static final int ROTATION_ANGLE_0 = 0;
    public static final int ROTATION_ANGLE_90 = 90;
    public static final int ROTATION_ANGLE_180 = 180;
    public static final int ROTATION_ANGLE_270 = 270;

    /**
     * SOURCE retention makes the compiler drop this annotation, so nothing can read it at run
     * time; it declares no elements.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LabelType {
    }
}
