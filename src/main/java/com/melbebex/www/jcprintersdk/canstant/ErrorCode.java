/*
 * Defines printer error codes as 16-bit ints whose high byte names a category and whose low byte
 * names a case within it, for example 0x0200 is LACK_PAPER, 0x0201 the same fault at print start
 * and 0x0202 during printing. The two static methods classify a code by masking it with 0xFF00 and
 * comparing only that category: isPause for the listed fault categories, isCommunicationException
 * for the 0x16 group. Some names share one value (0x0605 for DATA_ERROR_EMPTY and
 * DATA_ERROR_WRONG_LIST_SIZE, 0x0606 for DATA_ERROR_CANCEL_JOB and DATA_ERROR_WRONG_RFID_SIZE), so
 * such a code alone cannot say which was meant.
 */
package com.melbebex.www.jcprintersdk.canstant;

/**
 * 1.打印机异常
 * <p>
 * 2.通信异常
 * <p>
 * 3.上传的数据异常
 * <p>
 * 4.同一个打印机多个任务的指令冲突
 *
 */
@SuppressWarnings("all")
public class ErrorCode {

    /**
     * 打印机相关的异常
     */
    /**
     * 盒盖打开
     */
    public static final int COVER_OPEN = 0x0100;
    /**
     * 缺纸
     */
    public static final int LACK_PAPER = 0x0200;
    /**
     * 缺纸 -- 发起打印时
     */
    public static final int LACK_PAPER_PRINT_START = 0x0201;
    /**
     * 缺纸 -- 打印中
     */
    public static final int LACK_PAPER_PRINTING = 0x0202;
    /**
     * 低电量
     */
    public static final int LOW_BATTERY = 0x0300;
    /**
     * 低电量 -- 发起打印时
     */
    public static final int LOW_BATTERY_PRINT_START = 0x0301;
    /**
     * 低电量 -- 打印中
     */
    public static final int LOW_BATTERY_PRINTING = 0x0302;
    /**
     * 过热
     */
    public static final int OVERHEAT = 0x0700;
    /**
     * 过热 -- 发起打印时
     */
    public static final int OVERHEAT_PRINT_START = 0x0701;
    /**
     * 过热 -- 打印中
     */
    public static final int OVERHEAT_PRINTING = 0x0702;
    /**
     * 缺打印头
     */
    public static final int NO_PRINTER_HEAD = 0x0A00;
    /**
     * 缺打印头 -- 发起打印时
     */
    public static final int NO_PRINTER_HEAD_PRINT_START = 0x0A01;
    /**
     * 缺打印头 -- 打印中
     */
    public static final int NO_PRINTER_HEAD_PRINTING = 0x0A02;
    /**
     * 打印头松动
     */
    public static final int PRINTER_HEAD_LOOSE = 0x0C00;
    /**
     * 打印头松动 -- 发起打印时
     */
    public static final int PRINTER_HEAD_LOOSE_PRINT_START = 0x0C01;
    /**
     * 打印头松动 -- 打印中
     */
    public static final int PRINTER_HEAD_LOOSE_PRINTING = 0x0C02;
    /**
     * 缺色带
     */
    public static final int NO_RIBBON = 0x0D00;
    /**
     * 缺色带 -- 发起打印缺色带
     */
    public static final int NO_RIBBON_PRINT_START = 0x0D01;
    /**
     * 缺色带 -- 打印中
     */
    public static final int NO_RIBBON_PRINTING = 0x0D02;
    /**
     * 使用过的色带开封时
     */
    public static final int USED_RIBBON = 0x0F00;
    /**
     * 使用过的色带开封时 -- 发起打印时
     */
    public static final int USED_RIBBON_PRINT_START = 0x0F01;
    /**
     * 使用过的色带开封时 -- 打印中
     */
    public static final int USED_RIBBON_PRINTING = 0x0F02;
    /**
     * 打印机电池充电异常（及电量不足时无法打印）
     */
    public static final int BATTERY_EXCEPTION = 0x0400;
    /**
     * 打印机电池充电异常 -- 发起打印时
     */
    public static final int BATTERY_EXCEPTION_PRINT_START = 0x0401;
    /**
     * 打印机电池充电异常 -- 打印中
     */
    public static final int BATTERY_EXCEPTION_PRINTING = 0x0402;

    /**
     * 打印机繁忙
     */
    public static final int PRINTER_BUSY = 0x0900;
    /**
     * 打印机繁忙 -- 走纸中
     */
    public static final int PRINTER_BUSY_PAPER_MOVING = 0x0901;

    /**
     * 打印机繁忙 -- 发起打印时
     */
    public static final int PRINTER_BUSY_PAPER_PRINT_START = 0x0902;
    /**
     * 打印机繁忙 -- 打印中
     */
    public static final int PRINTER_BUSY_PAPER_PRINTING = 0x0903;

    /**
     * 打印机繁忙 -- 固件升级中
     */
    public static final int PRINTER_BUSY_FIRMWARE_UPDATE =0x0904;

    /**
     * 打印机出纸异常
     */
    public static final int PAPER_OUT_EXCEPTION = 0x0800;
    /**
     * 打印机出纸异常 -- 发起打印时
     */
    public static final int PAPER_OUT_EXCEPTION_PRINT_START = 0x0801;
    /**
     * 打印机出纸异常 -- 打印中
     */
    public static final int PAPER_OUT_EXCEPTION_PRINTING = 0x0802;

    /**
     * 打印机低温异常
     */
    public static final int TEMPERATURE_LOW = 0x0B00;
    /**
     * 打印机低温异常 -- 发起打印时
     */
    public static final int TEMPERATURE_LOW_PRINT_START = 0x0B01;
    /**
     * 打印机低温异常 -- 打印中
     */
    public static final int TEMPERATURE_LOW_PRINTING = 0x0B02;

    /**
     * 用户主动取消
     */
    public static final int USER_CANCEL = 0x0500;

    /**
     * B3S出纸异常
     */
    public static final int B3S_ABNORMAL_PAPER_OUTPUT = 0x1B00;

    /**
     * 电子纸匹配异常
     */
    public static final int E_CHECK_PAPER = 0x1C00;


    /**
     * JSON参数异常 顶层
     */
    public static final int JSON_PARAMETER_EXCEPTION = 0x1A00;
    /**
     * JSON参数异常 - 打印份数
     */
    public static final int JSON_PARAMETER_EXCEPTION_PRINT_QUANTITY = 0x1A01;


    /**
     * 数据处理异常  顶层
     */
    public static final int DATA_ERROR = 0x0600;

    /**
     * 数据处理异常  -- data 的zip包大小不对
     */
    public static final int DATA_ERROR_COMPRESS_SIZE = 0x0601;

    /**
     * 数据处理异常  -- data 转换为图片时发生异常
     */
    public static final int DATA_ERROR_IMAGE_GENERATE_FAIL = 0x0602;

    /**
     * 数据处理异常  -- data 已转换过的图片属性 数据校验失败
     */
    public static final int DATA_ERROR_DATA_VERIFICATION_FAIL = 0x0603;

    /**
     * 数据处理异常  --  上传的数据列表为空
     */
    public static final int DATA_ERROR_EMPTY = 0x0605;

    /**
     * 数据处理异常  -- data data转换成List<string>出现异常
     */
    public static final int DATA_ERROR_WRONG_JSON = 0x0604;

    /**
     * 数据处理异常  -- data 上传的数据列表大小不正确
     */
    public static final int DATA_ERROR_WRONG_LIST_SIZE = 0x0605;

    /**
     * 取消打印
     */
    public static final int DATA_ERROR_CANCEL_JOB = 0x0606;

    /**
     * 数据处理异常  -- data RFID数据大小不正确
     */
    public static final int DATA_ERROR_WRONG_RFID_SIZE = 0x0606;

    /**
     * 数据处理异常  -- data RFID数据内容不正确
     */
    public static final int DATA_ERROR_WRONG_RFID_CONTENT = 0x2600;

    /**
     * 数据处理异常  -- data 开始页面时返回非成功状态
     */
    public static final int DATA_ERROR_START_PAGE = 0x0607;

    /**
     * 数据处理异常  -- data 结束页面时返回非成功状态
     */
    public static final int DATA_ERROR_END_PAGE = 0x0608;

    /**
     * 数据处理异常  -- data 结束作业时返回非成功状态
     */
    public static final int DATA_ERROR_END_JOB = 0x0609;

    /**
     * 数据处理异常  -- 图像库异常
     */
    public static final int DATA_ERROR_IMAGE_LIBRARY_ERROR = 0x60A0;

    /**
     * 数据处理异常  -- 打印总数异常 比如 打0 份
     */
    public static final int DATA_ERROR_TOTAL_QUANTITY_OF_PRINTS_ERROR = 0x60A1;

    /**
     * 非法页面
     */
    public static final int ILLEGAL_PAGE = 0x3200;

    /**
     * 非法色带页面
     */
    public static final int ILLEGAL_RIBBON_PAGE = 0x3300;
    /**
     * 接收数据超时
     *
     */
    public static final int RECEIVE_DATA_TIMEOUT = 0x3400;

    /**
     * 色带错误
     */
    public static final int WRONG_RIBBON = 0x0E00;

    /**
     * 纸张不兼容
     */
    public static final int WRONG_PAPER = 0x1000;

    /**
     * RFID标签未写入
     */
    public static final int RFID_TAG_NOT_WRITTEN = 0x1D00;

    /**
     * 不支持设置浓度
     */
    public static final int SET_PRINT_DENSITY_NO_SUPPORT = 0x1E00;

    /**
     * 不支持写入 RFID 标签
     */
    public static final int NOT_SUPPORT_WRITTEN_RFID = 0X2200;

    /**
     * 设置纸张类型失败
     */
    public static final int SET_PAPER_FAIL = 0x1100;

    /**
     * 不支持设置打印模式
     */
    public static final int SET_PRINT_MODE_NO_SUPPORT = 0x1F00;
    /**
     * 设置页边距失败
     */
    public static final int SET_MARGIN_FAIL = 0x1500;


    /**
     * 不支持设置打印机标签材料类型
     */
    public static final int SET_PRINT_LABEL_MATERIAL_NO_SUPPORT = 0x2100;
    /**
     * 打印机标签材料类型指令错误
     */
    public static final int SET_PRINT_LABEL_MATERIAL_ERROR = 0x2000;
    /**
     * 设置浓度失败
     */
    public static final int SET_PRINT_DENSITY_FAIL = 0x1300;

    /**
     * 设置打印模式失败
     */
    public static final int SET_PRINT_MODE_FAIL = 0x1200;
    /**
     * 写入RFID失败
     */
    public static final int WRITE_RFID_FAIL = 0x1400;

    /**
     * 通信异常
     */
    public static final int COMMUNICATION_EXCEPTION = 0x1600;
    /**
     * 通信异常 发起打印时
     */
    public static final int COMMUNICATION_EXCEPTION_PRINT_START = 0x1603;
    /**
     * 通信异常 开始页面被拒绝
     */
    public static final int COMMUNICATION_EXCEPTION_PAGE_START_REJECT = 0x1604;


    /**
     * 超时异常
     */
    public static final int TIMEOUT_SET_PARAMETER = 0x1601;
    /**
     * Like TIMEOUT_SET_PARAMETER, every TIMEOUT_ code lies in the 0x16 category, so
     * isCommunicationException returns true for each: 0x1602 & 0xFF00 gives 0x1600, which is
     * COMMUNICATION_EXCEPTION.
     */
    public static final int TIMEOUT_GET_PARAMETER = 0x1602;
    /**
     * Page and job timeouts use low bytes 0x05 to 0x09, next to the 0x03 print-start and 0x04
     * page-reject cases of the same category.
     */
    public static final int TIMEOUT_START_PAGE = 0x1605;
    public static final int TIMEOUT_END_PAGE = 0x1606;
    /**
     * Start and end of job take 0x07 and 0x08; the category byte, not the name, decides how the
     * two classifiers treat them.
     */
    public static final int TIMEOUT_START_JOB = 0x1607;
    public static final int TIMEOUT_END_JOB = 0x1608;
    /**
     * This cancel timeout, 0x1609, is distinct from DATA_ERROR_CANCEL_JOB 0x0606, which sits in
     * the data category and is not counted as a communication error.
     */
    public static final int TIMEOUT_CANCEL_JOB = 0x1609;
    /**
     * Low bytes run on past 9 in hex, so 0x160A and 0x160B still mask to 0x1600.
     */
    public static final int TIMEOUT_SEND_HEIGHT_TIMEOUT = 0x160A;
    public static final int TIMEOUT_200_DATA_TIMEOUT = 0x160B;
    /**
     * Highest case of the 0x16 category here, low byte 0x0C; no 0x16 code is in the isPause list,
     * so isPause returns false for each.
     */
    public static final int TIMEOUT_WAIT_PRINT_QUANTITY = 0x160C;


    /**
     * 断开连接
     */
    public static final int DISCONNECT = 0x1700;

    /**
     * 画布参考尺寸异常
     */
    public static final int CANVAS_PARAMETER_ERROR = 0x1800;

    /**
     * Canvas cases keep the 0x18 category, so masking 0x1801 gives CANVAS_PARAMETER_ERROR; neither
     * classifier lists 0x1800, so both return false for these.
     */
    public static final int CANVAS_PARAMETER_EXCEPTION_HEIGHT = 0x1801;
    /**
     * Low byte 0x03 marks both dimensions and 0x04 width alone, while 0x01 above marks height.
     */
    public static final int CANVAS_PARAMETER_EXCEPTION_WIDTH_HEIGHT = 0x1803;
    public static final int CANVAS_PARAMETER_EXCEPTION_WIDTH = 0x1804;


    /**
     * 旋转角度参数异常
     */
    public static final int ROTATION_PARAMETER_EXCEPTION = 0x1900;


    /**
     * W/R
     * 消耗品标签不匹配
     */
    public static final int ILLEGAL_LABEL = 0x3E00;

    /**
     * W/R
     * 消耗品色带不匹配
     */
    public static final int ILLEGAL_RIBBON = 0x3B00;

    /**
     * W/R
     * 消耗品不匹配
     */
    public static final int ILLEGAL_CONSUMABLE = 0x3A00;
    /**
     * W/R
     * 非专用色带
     */
    public static final int NON_DEDICATED_RIBBON = 0x3500;
    /**
     * W/R
     * 打印机停管纸
     */
    public static final int STOP_TUBE = 0x3700;
    /**
     * w/r
     * 标签牵引力过大
     */
    public static final int PULL_POWER = 0x3600;
    /**
     * w/r
     * 色带超出限制
     */
    public static final int RIBBON_OVER_LIMIT = 0x3D00;
    /**
     * w/r
     * 标签超出限制
     */
    public static final int LABEL_OVER_LIMIT = 0x3F00;
    /**
     * W/R
     * 切刀卡住
     */
    public static final int CUTTER_STUCK = 0x4000;

    /**
     * W/R
     * 耗材超出限制
     */
    public static final int CONSUMABLE_OVER_LIMIT = 0x3C00;

    /**
     * 未知异常
     */
    public static final int UNKNOWN_ERROR = 0xFF00;

    /**
     * 是否为需要暂停打印的错误
     */
    public static boolean isPause(int errorCode) {
        // Masks off the low byte so every case of a listed category counts, whether at print
        // start, during printing or with a low byte that has no name here: 0x0202 & 0xFF00 =
        // 0x0200 equals LACK_PAPER and returns true, while 0x0301 gives 0x0300, LOW_BATTERY, which
        // is not listed and returns false. Overheat, low temperature, low battery, missing print
        // head, busy, data and communication categories all return false. Single-value categories
        // such as WRONG_RIBBON 0x0E00 and CUTTER_STUCK 0x4000 also match through their high byte
        // alone.
        return (errorCode & 0xFF00) == COVER_OPEN
                || (errorCode & 0xFF00) == LACK_PAPER
                || (errorCode & 0xFF00) == PAPER_OUT_EXCEPTION
                || (errorCode & 0xFF00) == PRINTER_HEAD_LOOSE
                || (errorCode & 0xFF00) == NO_RIBBON
                || (errorCode & 0xFF00) == WRONG_RIBBON
                || (errorCode & 0xFF00) == USED_RIBBON
                || (errorCode & 0xFF00) == B3S_ABNORMAL_PAPER_OUTPUT
                || (errorCode & 0xFF00) == RFID_TAG_NOT_WRITTEN//rfid异常
                || (errorCode & 0xFF00) == CUTTER_STUCK//切刀无法复位
                ;
    }

    /**
     * 是否是通信异常
     */
    public static boolean isCommunicationException(int errorCode) {
        // Same masking as isPause: 0x1603, COMMUNICATION_EXCEPTION_PRINT_START, gives 0x1600 and
        // returns true, as do the TIMEOUT_ codes, while DISCONNECT 0x1700 keeps 0x1700 and returns
        // false because it has its own category.
        return (errorCode & 0xFF00) == COMMUNICATION_EXCEPTION;
    }
}
