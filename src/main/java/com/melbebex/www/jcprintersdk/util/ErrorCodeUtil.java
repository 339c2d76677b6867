package com.melbebex.www.jcprintersdk.util;

import com.melbebex.www.jcprintersdk.canstant.ErrorCode;

/**
 * Text for an error category, the high byte of an SDK error code (ErrorCode).
 */
public class ErrorCodeUtil {

    public static String errorCodeToMsg(int category) {
        switch (category) {
            case ErrorCode.COVER_OPEN >> 8:
                return "盒盖打开";
            case ErrorCode.LACK_PAPER >> 8:
                return "缺纸";
            case ErrorCode.LOW_BATTERY >> 8:
                return "低电量";
            case ErrorCode.OVERHEAT >> 8:
                return "过热";
            case ErrorCode.NO_PRINTER_HEAD >> 8:
                return "缺打印头";
            case ErrorCode.PRINTER_HEAD_LOOSE >> 8:
                return "打印头松动";
            case ErrorCode.NO_RIBBON >> 8:
                return "缺色带";
            case ErrorCode.USED_RIBBON >> 8:
                return "使用过的色带开封时";
            case ErrorCode.BATTERY_EXCEPTION >> 8:
                return "打印机电池充电异常（及电量不足时无法打印）";
            case ErrorCode.PRINTER_BUSY >> 8:
                return "打印机繁忙";
            case ErrorCode.PAPER_OUT_EXCEPTION >> 8:
                return "打印机出纸异常";
            case ErrorCode.TEMPERATURE_LOW >> 8:
                return "打印机低温异常";
            case ErrorCode.USER_CANCEL >> 8:
                return "用户主动取消";
            case ErrorCode.B3S_ABNORMAL_PAPER_OUTPUT >> 8:
                return "B3S出纸异常";
            case ErrorCode.E_CHECK_PAPER >> 8:
                return "电子纸匹配异常";
            case ErrorCode.JSON_PARAMETER_EXCEPTION >> 8:
                return "JSON参数异常 顶层";
            case ErrorCode.DATA_ERROR >> 8:
                return "数据处理异常  顶层";
            case ErrorCode.DATA_ERROR_WRONG_RFID_CONTENT >> 8:
                return "数据处理异常  -- data RFID数据内容不正确";
            case ErrorCode.ILLEGAL_PAGE >> 8:
                return "非法页面";
            case ErrorCode.ILLEGAL_RIBBON_PAGE >> 8:
                return "非法色带页面";
            case ErrorCode.WRONG_RIBBON >> 8:
                return "色带错误";
            case ErrorCode.WRONG_PAPER >> 8:
                return "纸张不兼容";
            case ErrorCode.RFID_TAG_NOT_WRITTEN >> 8:
                return "RFID标签未写入";
            case ErrorCode.SET_PRINT_DENSITY_NO_SUPPORT >> 8:
                return "不支持设置浓度";
            case ErrorCode.SET_PAPER_FAIL >> 8:
                return "设置纸张类型失败";
            case ErrorCode.SET_PRINT_MODE_NO_SUPPORT >> 8:
                return "不支持设置打印模式";
            case ErrorCode.SET_MARGIN_FAIL >> 8:
                return "设置页边距失败";
            case ErrorCode.SET_PRINT_LABEL_MATERIAL_NO_SUPPORT >> 8:
                return "不支持设置打印机标签材料类型";
            case ErrorCode.SET_PRINT_LABEL_MATERIAL_ERROR >> 8:
                return "打印机标签材料类型指令错误";
            case ErrorCode.SET_PRINT_DENSITY_FAIL >> 8:
                return "设置浓度失败";
            case ErrorCode.SET_PRINT_MODE_FAIL >> 8:
                return "设置打印模式失败";
            case ErrorCode.WRITE_RFID_FAIL >> 8:
                return "写入RFID失败";
            case ErrorCode.COMMUNICATION_EXCEPTION >> 8:
                return "通信异常";
            case ErrorCode.DISCONNECT >> 8:
                return "断开连接";
            case ErrorCode.CANVAS_PARAMETER_ERROR >> 8:
                return "画布参考尺寸异常";
            case ErrorCode.ROTATION_PARAMETER_EXCEPTION >> 8:
                return "旋转角度参数异常";
            default:
                return "未知异常";
        }
    }
}
