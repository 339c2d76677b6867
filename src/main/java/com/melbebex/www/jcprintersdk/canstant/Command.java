/*
 * Holds the byte frames used to talk to the printer: full requests, full replies, and short heads
 * that hold only the opening bytes of a reply. Most frames start with two FRAME_HEADER bytes and a
 * command byte. Most full frames then carry a byte count, the payload, one derived byte and two
 * FRAME_END bytes. In single-payload frames such as CONNECTED, the derived byte is the XOR of the
 * command, count and payload bytes. Paired replies often share a command byte and differ only in a
 * payload of 0x01 versus 0x00, which also shifts the derived byte by one.
 */
package com.melbebex.www.jcprintersdk.canstant;

/**
 * Has only static fields and no methods. Its arrays are built once, when the class is initialised,
 * in declaration order. That order matters for the two non-final WIFI header bytes: they are not
 * compile-time constants, so SEARCH_PRINTER_DEVICE reads their current values during
 * initialisation. Declaring them above that array is what makes it capture 87 and 70 rather than
 * the default 0. The final FRAME_HEADER and FRAME_END have constant initialisers, so their values
 * are inlined wherever they are used.
 */
public class Command {

    /**
     * Value 85 (0x55). Most frames repeat it in their first two bytes, so a head such as
     * PRINTER_STATUS_HEAD is two copies of it plus a command byte. Many arrays further down write
     * the literal 85 instead of this name. They hold the same value now, but editing this constant
     * would change only the arrays that name it, leaving the literal ones with the old value.
     */
    public static final byte FRAME_HEADER = 85;
    /**
     * Non-final, so any code can reassign it at run time. SEARCH_PRINTER_DEVICE copies the value
     * into its second byte when the class is initialised, so a later assignment leaves that array
     * holding 70. Code that reads this field after the assignment sees the new value instead. That
     * means the array and the field can disagree.
     */
    public static byte FRAME_HEADER_TAIL_WIFI = (byte) 70;
    /**
     * Value -86, which is 0xAA (170) read as an unsigned byte. Full frames end with two copies of
     * it. Heads and the seven-byte CRC arrays leave it out because they hold only a frame's first
     * bytes. As with FRAME_HEADER, arrays that spell out -86 directly, such as WRITE_RFID_SUCCESS,
     * do not follow edits to this name.
     */
    public static final byte FRAME_END = -86;
    /**
     * Value 87. It takes the place of FRAME_HEADER as the first byte of SEARCH_PRINTER_DEVICE,
     * which is the only frame here that uses the two WIFI header bytes. Non-final, with the same
     * rule as FRAME_HEADER_TAIL_WIFI: the array captured 87 at class initialisation and does not
     * see later reassignment. That array keeps the usual derived byte: 0x17 ^ 0x01 ^ 0x01 = 0x17.
     */
    public static byte FRAME_HEADER_WIFI = (byte) 87;

    /**
     * info:连接成功后询问当前绑定的id:客户端询问
     */
    public static final byte[] CONNECT = {0x03, FRAME_HEADER, FRAME_HEADER, -0x3F, 0x01, 0x01, -0x3F, FRAME_END, FRAME_END};

    /**
     * info:绑定当前id:打印机响应
     */
    public static final byte[] CONNECTED = {FRAME_HEADER, FRAME_HEADER, -0x3E, 0x01, 0x01, -0x3E, FRAME_END, FRAME_END};

    /***
     * info:
     * 解绑id
     */
    public static final byte[] DISCONNECT = {FRAME_HEADER, FRAME_HEADER, -0x3E, 0x01, 0x00, -0x3D, FRAME_END, FRAME_END};

    /**
     * info:连绑成功后询问当前的id:打印机响应
     */
    public static final byte[] CONNECTED_NEW = {FRAME_HEADER, FRAME_HEADER, -0x3E, 0x01, 0x02, -0x3F, FRAME_END, FRAME_END};

    /**
     * Same shape as CONNECTED and CONNECTED_NEW: command -0x3E (0xC2), byte count 0x01, one
     * payload byte. The payload is 0x03 here, against 0x01 and 0x02 in those two. The derived byte
     * follows the payload: 0xC2 ^ 0x01 ^ 0x03 = 0xC0, written -0x40. For CONNECTED_NEW it is 0xC2
     * ^ 0x01 ^ 0x02 = 0xC1 (-0x3F). Changing the payload means recomputing that byte the same way.
     */
    public static final byte[] CONNECTED_V3 = {FRAME_HEADER, FRAME_HEADER, -0x3E, 0x01, 0x03, -0x40, FRAME_END, FRAME_END};
    /**
     * These three bytes open CONNECTED, CONNECTED_NEW, CONNECTED_V3 and DISCONNECT, and also
     * FIRM_ERRORS, whose payload is 0x5A. So a frame that starts with them can be any of those
     * five. Telling them apart takes the payload byte at index 4: for example 0x00 for DISCONNECT,
     * 0x03 for CONNECTED_V3, 0x5A for FIRM_ERRORS.
     */
    public static final byte[] CONNECTED_HEAD = {FRAME_HEADER, FRAME_HEADER, -0x3E};

    /**
     * info:查询打印机的状态:客户端询问
     */
    public static final byte[] PRINTER_STATUS = {FRAME_HEADER, FRAME_HEADER, -0x5B, 0x01, 0x01, -0x5B, FRAME_END, FRAME_END};

    /**
     * info:查询打印机的状态:打印机响应
     */
    public static final byte[] PRINTER_STATUS_HEAD = {FRAME_HEADER, FRAME_HEADER, -0x4B};

    /**
     * info:查询配置信息:客户询问
     */
    public static final byte[] PRINTER_CONFIG = {FRAME_HEADER, FRAME_HEADER, -0x51, 0x01, 0x01, -0x51, FRAME_END, FRAME_END};

    /**
     * info:查询配置信息:打印机响应
     */
    public static final byte[] PRINTER_CONFIG_HEAD = {FRAME_HEADER, FRAME_HEADER, -65};

    /**
     * info:查询止嘴高度:客户询问
     */
    public static final byte[] CHINK_HEIGHT = {FRAME_HEADER, FRAME_HEADER, 89, 0x01, 0x01, 89, FRAME_END, FRAME_END};

    /**
     * info:查询止嘴高度:打印机响应
     */
    public static final byte[] CHINK_HEIGHT_HEAD = {FRAME_HEADER, FRAME_HEADER, 105};

    /***
     * info:
     * 获取的打印机测试页
     */
    public static final byte[] GET_TEST_PAGE = {FRAME_HEADER, FRAME_HEADER, 90, 0x01, 0x01, 90, FRAME_END, FRAME_END};

    /***
     * info:
     * 获取的打印机测试页的响应
     */
    public static final byte[] GET_TEST_PAGE_HEAD = {FRAME_HEADER, FRAME_HEADER, 106};


    /**
     * info:查询打印机错误的指令
     */
    public static final byte[] FIRM_ERRORS = {FRAME_HEADER, FRAME_HEADER, -0x3E, 0x01, 0x5A, -0x67, FRAME_END, FRAME_END};

    /***
     * info:
     * 设置打印机浓度 的成功响应
     */
    public static final byte[] SET_PRINT_DENSITY_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 0x31, 0x01, 0x01, 0x31, FRAME_END, FRAME_END};

    /***
     * info:
     *  设置打印机浓度 的拒绝响应
     */
    public static final byte[] SET_PRINT_DENSITY_REFUSE = {FRAME_HEADER, FRAME_HEADER, 0x31, 0x01, 0x00, 0x30, FRAME_END, FRAME_END};

    /***
     * info:
     * 当有纸仓状态的时候，只允许空仓打印标签,一般通用于二维码打印
     */
    public static final byte[] ALLOW_PRINT_CLEAR = {FRAME_HEADER, FRAME_HEADER, 0x20, 0x01, 0x01, 0x20, FRAME_END, FRAME_END};

    /***
     * info:
     * 允许空仓打印
     */
    public static final byte[] ALLOW_PRINT_CLEAR_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 0x30, 0x01, 0x01, 0x30, FRAME_END, FRAME_END};

    /**
     * info:
     * 设置打印机速度的响应
     */
    public static final byte[] SET_PRINT_SPEED_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 0x32, 0x01, 0x01, 0x32, FRAME_END, FRAME_END};

    /**
     * info:
     * 设置打印机速度的拒绝
     */
    public static final byte[] SET_PRINT_SPEED_REFUSE = {FRAME_HEADER, FRAME_HEADER, 0x32, 0x01, 0x00, 0x33, FRAME_END, FRAME_END};

    /***
     * info:
     * 设置定位纸/连续纸
     */
    public static final byte[] SET_LABEL_TYPE_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 0x33, 0x01, 0x01, 0x33, FRAME_END, FRAME_END};

    /***
     * info:设置定位纸/连续纸失败
     */
    public static final byte[] SET_LABEL_TYPE_REFUSE = {FRAME_HEADER, FRAME_HEADER, 0x33, 0x01, 0x00, 0x32, FRAME_END, FRAME_END};

    /***
     * info:
     * 设置音量成功
     */
    public static final byte[] SET_VOLUME_LEVEL_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 0x3E, 0x01, 0x01, 0x3E, FRAME_END, FRAME_END};

    /***
     *  info:
     *  设置音量失败
     */
    public static final byte[] SET_VOLUME_LEVEL_REFUSE = {FRAME_HEADER, FRAME_HEADER, 0x3E, 0x01, 0x00, 0x3F, FRAME_END, FRAME_END};

    /***
     * info:
     * 设置砍刀间距类型成功
     */
    public static final byte[] SET_ANTI_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 0x3F, 0x01, 0x01, 0x3F, FRAME_END, FRAME_END};
    /***
     *  info:
     *  设置砍刀间距类型失败
     */
    public static final byte[] SET_ANTI_REFUSE = {FRAME_HEADER, FRAME_HEADER, 0x3F, 0x01, 0x00, 0x3E, FRAME_END, FRAME_END};

    /****
     * info:
     * 查询打印机音量大小
     */
    public static final byte[] GET_VOLUME_LEVEL = {FRAME_HEADER, FRAME_HEADER, 0x70, 0x01, 0x01, 0x70, FRAME_END, FRAME_END};

    /***
     * info:设置打印机音量成功
     */
    public static final byte[] SET_DEVICE_VOICE_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 0x68, 0x3, 0x1, 0x02, 0x01, 0x69, FRAME_END, FRAME_END};

    /***
     * info:设置打印机音量失败
     */
    public static final byte[] SET_DEVICE_VOICE_REFUSE = {FRAME_HEADER, FRAME_HEADER, 0x68, 0x3, 0x1, 0x02, 0x00, 0x68, FRAME_END, FRAME_END};

    /***
     * info:获得打印机音量大小指令头
     */
    public static final byte[] GET_DEVICE_VOICE_HEADER = {FRAME_HEADER, FRAME_HEADER, 0x68};

    /***
     * info:设置蓝牙成功
     */
    public static final byte[] SET_BLUETOOTH_VOICE_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 0x68, 0x03, 0x01, 0x01, 0x01, 0x6A, FRAME_END, FRAME_END};

    /***
     *  info::设置蓝牙失败
     */
    public static final byte[] SET_BLUETOOTH_VOICE_REFUSE = {FRAME_HEADER, FRAME_HEADER, 0x68, 0x03, 0x01, 0x01, 0x00, 0x6B, FRAME_END, FRAME_END};

    /***
     * info:获得蓝牙音量大小指令头
     */
    public static final byte[] GET_BLUETOOTH_VOICE_HEADER = {FRAME_HEADER, FRAME_HEADER, 0x68};

    /***
     * info:开启/关闭电子面单识别成功
     */
    public static final byte[] SET_VOICE_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 0x68, 0x02, 0x3, 0x01, 0x68, FRAME_END, FRAME_END};

    /***
     * info: 开启/关闭电子面单识别失败
     */
    public static final byte[] SET_VOICE_REFUSE = {FRAME_HEADER, FRAME_HEADER, 0x68, 0x02, 0x3, 0x0, 0x69, FRAME_END, FRAME_END};

    /***
     * info: 设置云之讯参数的成功
     */
    public static final byte[] SET_CLOUD_PARAM_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 0x20, 0x02, 0x03, 0x01, 0x20, FRAME_END, FRAME_END};

    /***
     *  info: 设置云之讯参数的失败
     */
    public static final byte[] SET_CLOUD_PARAM_REFUSE = {FRAME_HEADER, FRAME_HEADER, 0x20, 0x02, 0x03, 0x0, 0x21, FRAME_END, FRAME_END};

    /***
     * info: 获取音量大小指令头
     */
    public static final byte[] GET_VOLUME_LEVEL_HEADER = {FRAME_HEADER, FRAME_HEADER, 0x71};

    /***
     * info: 校准时间成功
     */
    public static final byte[] SET_PRINTER_TIME_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 0x08, 0x02, 0x01, 0x01, 0x0A, FRAME_END, FRAME_END};

    /***
     * info: 校准时间失败
     */
    public static final byte[] SET_PRINTER_TIME_REFUSE = {FRAME_HEADER, FRAME_HEADER, 0x08, 0x02, 0x01, 0x0, 0x0B, FRAME_END, FRAME_END};

    /***
     * info: 获取时间
     */
    public static final byte[] GET_PRINTER_TIME_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x8};

    /***
     * info:配置打印机按键成功
     */
    public static final byte[] SET_KEY_FUNCTION_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 0x0A, 0x02, 0x01, 0x01, 0x08, FRAME_END, FRAME_END};

    /***
     * info:配置打印机按键失败
     */
    public static final byte[] SET_KEY_FUNCTION_REFUSE = {FRAME_HEADER, FRAME_HEADER, 0x0A, 0x02, 0x01, 0x0, 0x09, FRAME_END, FRAME_END};

    /***
     * info:配置打印机按键获得
     */
    public static final byte[] GET_KEY_FUNCTION_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x0A};

    /***
     * info: 获取打印质量
     */
    public static final byte[] GET_PRINT_QUALITY_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x0D};

    /***
     * info: 获取半切的过程
     */
    public static final byte[] GET_HALF_CUT_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x6C};

    /***
     * info: 气管校准成功
     */
    public static final byte[] TRACHEAL_CALIBRATION_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 0x0E, 0x03, 0x02, 0x01, 0x01, 0x0F, FRAME_END, FRAME_END};

    /***
     * info: 气管校准失败
     */
    public static final byte[] TRACHEAL_CALIBRATION_FAIL = {FRAME_HEADER, FRAME_HEADER, 0x0E, 0x03, 0x02, 0x01, 0x0, 0x0E, FRAME_END, FRAME_END};

    /***
     * info: 气管长度校准成功
     */
    public static final byte[] TRACHEAL_LENGTH_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 0x0E, 0x03, 0x02, 0x02, 0x01, 0x0C, FRAME_END, FRAME_END};

    /***
     * info: 气管长度校准失败
     */
    public static final byte[] TRACHEAL_LENGTH_FAIL = {FRAME_HEADER, FRAME_HEADER, 0x0E, 0x03, 0x02, 0x02, 0x0, 0x0D, FRAME_END, FRAME_END};

    /***
     * info: 设置半切成功
     */
    public static final byte[] SET_HALF_CUT_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 0x6C, 0x2, 0x1, 0x1, 0x6E, FRAME_END, FRAME_END};

    /***
     * info: 设置半切失败
     */
    public static final byte[] SET_HALF_CUT_FAIL = {FRAME_HEADER, FRAME_HEADER, 0x6C, 0x2, 0x1, 0x0, 0x6F, FRAME_END, FRAME_END};

    /***
     * info:设置碳带类型宽度成功
     */
    public static final byte[] SET_TUBE_TYPE_WIDTH_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 0x0F, 0x03, 0x02, 0x01, 0x01, 0x0E, FRAME_END, FRAME_END};

    /***
     *  info:设置碳带类型宽度失败
     */
    public static final byte[] SET_TUBE_TYPE_WIDTH_FAIL = {FRAME_HEADER, FRAME_HEADER, 0x0F, 0x03, 0x02, 0x01, 0x0, 0x0F, FRAME_END, FRAME_END};

    /***
     * info:碳带类型和宽的获得指令头
     */
    public static final byte[] GET_TUBE_TYPE_WIDTH_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x0F};

    /***
     * info:自动关闭时间配置成功
     */
    public static final byte[] SET_AUTO_SHUT_DOWN_TIME_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 0x37, 0x01, 0x01, 0x37, FRAME_END, FRAME_END};
    /***
     * info: 自动关闭时间配置失败
     */
    public static final byte[] SET_AUTO_SHUT_DOWN_TIME_REFUSE = {FRAME_HEADER, FRAME_HEADER, 0x37, 0x01, 0x00, 0x36, FRAME_END, FRAME_END};

    /***
     *info: 设置语言类型的成功
     */
    public static final byte[] SET_LANGUAGE_TYPE_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 0x36, 0x01, 0x01, 0x36, FRAME_END, FRAME_END};

    /***
     * info:设置语言类型的失败
     */
    public static final byte[] SET_LANGUAGE_TYPE_FAIL = {FRAME_HEADER, FRAME_HEADER, 0x36, 0x01, 0x00, 0x37, FRAME_END, FRAME_END};

    /***
     * info:恢复出厂设置的指令
     */
    public static final byte[] SET_PRINTER_RESET = {FRAME_HEADER, FRAME_HEADER, 0x28, 0x01, 0x01, 0x28, FRAME_END, FRAME_END};

    /***
     * info:恢复出厂设置的响应
     */
    public static final byte[] SET_RESET_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 0x38, 0x01, 0x01, 0x38, FRAME_END, FRAME_END};

    /***
     * info:恢复出厂设置的拒绝响应
     */
    public static final byte[] SET_RESET_REFUSE = {FRAME_HEADER, FRAME_HEADER, 0x38, 0x01, 0x00, 0x39, FRAME_END, FRAME_END};

    /***
     *info:获得打印机的浓度的数据
     */
    public static final byte[] GET_PRINTER_DENSITY_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x41};

    /***
     * info:获得打印机的速度的数据
     */
    public static final byte[] GET_PRINTER_SPEED_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x42};

    /***
     * info:获得打印机的标签类型的响应指令头
     */
    public static final byte[] GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x43};

    /**
     * info:获得语言类型的指令头
     */
    public static final byte[] GET_PRINTER_LANGUAGE_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x46};

    /**
     * info:获得自动关机时间的指令头
     */
    public static final byte[] GET_PRINTER_AUTO_SHUTDOWN_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x47};

    /***
     * info:获取打印机型号的指令头
     */
    public static final byte[] GET_PRINTER_TYPE_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x48};

    /***
     * info:获取打印机软件版本的指令头
     */
    public static final byte[] GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x49};

    /***
     * info:获取打印机电量的指令头
     */
    public static final byte[] GET_PRINTER_ELECTRICITY_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x4A};

    /***
     * info:获取打印机硬件版本的指令头
     */
    public static final byte[] GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x4C};

    /**
     * info:获取打印机蓝牙地址的响应指令头
     */
    public static final byte[] GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x4D};

    /***
     *info:获取打印机区域的响应指令头
     */
    public static final byte[] GET_PRINTER_AREA_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x4F};

    /**
     * info:获取打印机结束打印指令头
     */
    public static final byte[] GET_END_PRINT_HEAD = {FRAME_HEADER, FRAME_HEADER, -0xC};

    /***
     * info:取消打印的响应指令头
     */
    public static final byte[] GET_CANCEL_PRINT_HEAD = {FRAME_HEADER, FRAME_HEADER, -0x30};

    /**
     * info:打印页索引头
     */
    public static final byte[] PRINTER_PAGE_INDEX = {FRAME_HEADER, FRAME_HEADER, -0x20};

    /***
     * info:获得打印机的信息
     */
    public static final byte[] GET_PRINTER_INFORMATION = {FRAME_HEADER, FRAME_HEADER, -0x24, 0x01, 0x03, -0x22, FRAME_END, FRAME_END};

    /***
     * info:获得打印机的信息响应指令头
     */
    public static final byte[] GET_PRINTER_INFORMATION_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, -0x22};

    /***
     * info:获得打印机的日志
     */
    public static final byte[] GET_PRINTER_LOG = {FRAME_HEADER, FRAME_HEADER, 0x05, 0x01, 0x01, 0x05, FRAME_END, FRAME_END};

    /***
     * info:获得打印机的日志指令头
     */
    public static final byte[] GET_PRINTER_GET_PRINTER_LOG_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x06};

    /***
     * info:获得打印机的日志结束
     */
    public static final byte[] GET_PRINTER_GET_PRINTER_LOG_END = {FRAME_HEADER, FRAME_HEADER, 0x06, 0x00};

    /**
     * info:获得日志(闪存)
     */
    public static final byte[] GET_PRINTER_LOG_V2_FRAME = {FRAME_HEADER, FRAME_HEADER, 0x5B,0x01,0x01,0x5B, FRAME_END, FRAME_END};

    /**
     * info:获得日志(内存)
     */
    public static final byte[] GET_PRINTER_LOG_V2_RAM = {FRAME_HEADER, FRAME_HEADER, 0x5B,0x01,0x02,0x58, FRAME_END, FRAME_END};


    /**
     * info:获得日志指令头（内存\闪存）
     */
    public static final byte[] GET_PRINTER_LOG_V2_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x5B};


    /***
     * info:获得打印机的打印模式指令头
     */
    public static final byte[] GET_PRINTER_PRINT_MODE_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x4E};

    /***
     * info:获得打印机的序列号
     */
    public static final byte[] GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x4B};

    /***
     * info:获得打印机的高级参数⑮-⑲
     */
    public static final byte[] GET_PRINTER_ADVANCED_PARAMETERS_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, -0x23};

    /***
     * info:获得打印机的高级参数⑳
     */
    public static final byte[] GET_PRINTER_ADVANCED_PARAMETERS4_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, -0x27};

    /***
     *info:查询发送给和开通碳带的状态
     */
    public static final byte[] QUERY_RFID_PARAMETER = {FRAME_HEADER, FRAME_HEADER, 0x1A, 0x01, 0x01, 0x1A, FRAME_END, FRAME_END};

    /***
     * info:无效命令
     */
    public static final byte[] ILLEGAL_RFID_PARAMETER = {FRAME_HEADER, FRAME_HEADER, 0x1B, 0x01, 0x00, 0x1A, FRAME_END, FRAME_END};

    /**
     * info:响应碳带类型和位置的命令
     */
    public static final byte[] QUERY_RFID_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x1B};

    /***
     *  info:查询碳带的长度命令
     */
    public static final byte[] QUERY_RFID2_PARAMETER = {FRAME_HEADER, FRAME_HEADER, 0x1C, 0x01, 0x01, 0x1C, FRAME_END, FRAME_END};

    /**
     * info:无效命令
     */
    public static final byte[] ILLEGAL_RFID2_PARAMETER = {FRAME_HEADER, FRAME_HEADER, 0x1D, 0x01, 0x00, 0x1C, FRAME_END, FRAME_END};

    /***
     * info:响应命令
     */
    public static final byte[] QUERY_RFID2_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x1D};

    /**
     * info:查询高级的参数  ⑮-⑲
     */
    public static final byte[] GET_PRINTER_ADVANCED_PARAMETERS = {FRAME_HEADER, FRAME_HEADER, -0x24, 0x01, 0x01, -0x24, FRAME_END, FRAME_END};

    /***
     * info:查询高级的参数  ⑳
     */
    public static final byte[] GET_PRINTER_ADVANCED_PARAMETERS4 = {FRAME_HEADER, FRAME_HEADER, -0x24, 0x01, 0x04, -0x27, FRAME_END, FRAME_END};

    /***
     * 开始打印的命令
     * info:
     */
    public static final byte[] START_PRINT = {FRAME_HEADER, FRAME_HEADER, 0x1, 0x01, 0x1, 0x1, FRAME_END, FRAME_END};

    /**
     * info:
     * 允许开始打印的命令
     */
    public static final byte[] ALLOW_START_PRINT = {FRAME_HEADER, FRAME_HEADER, 0x2, 0x01, 0x1, 0x2, FRAME_END, FRAME_END};

    /**
     * info:
     * 拒绝开始打印的命令
     */
    public static final byte[] REFUSE_START_PRINT = {FRAME_HEADER, FRAME_HEADER, 0x2, 0x01, 0x0, 0x3, FRAME_END, FRAME_END};

    /***
     * info:
     * 开始页的命令
     */
    public static final byte[] START_PAGE_PRINT = {FRAME_HEADER, FRAME_HEADER, 0x3, 0x01, 0x01, 0x3, FRAME_END, FRAME_END};


    /***
     * info:
     * 允许开始页的命令
     */
    public static final byte[] ALLOW_PAGE_PRINT = {FRAME_HEADER, FRAME_HEADER, 0x4, 0x01, 0x01, 0x4, FRAME_END, FRAME_END};

    /**
     * info:
     * 拒绝开始页的命令
     */
    public static final byte[] REFUSE_PAGE_PRINT = {FRAME_HEADER, FRAME_HEADER, 0x4, 0x01, 0x0, 0x5, FRAME_END, FRAME_END};

    /***
     * info:
     * 接收到多少页
     */
    public static final byte[] RECEIVED_PAGE_NUMBER = {FRAME_HEADER, FRAME_HEADER, 0x6, 0x01, 0x01, 0x6, FRAME_END, FRAME_END};

    /***
     * info:
     * 接收到页的宽度
     */
    public static final byte[] RECEIVED_PAGE_WIDTH = {FRAME_HEADER, FRAME_HEADER, 0x18, 0x01, 0x01, 0x18, FRAME_END, FRAME_END};

    /***
     * info:
     * 接收到页的距离顶部的命令
     */
    public static final byte[] RECEIVED_MARGIN_TOP_HEIGHT = {FRAME_HEADER, FRAME_HEADER, 0x1F, 0x01, 0x01, 0x1F, FRAME_END, FRAME_END};

    /***
     * info:
     * 接收到页的高度
     */
    public static final byte[] RECEIVED_PAGE_HEIGHT = {FRAME_HEADER, FRAME_HEADER, 0x14, 0x01, 0x01, 0x14, FRAME_END, FRAME_END};

    /**
     * Second form of RECEIVED_PAGE_HEIGHT with the same command byte 0x14. A byte count of 0x02
     * and two payload bytes (0x01, 0x00) make it nine bytes long instead of eight. The derived
     * byte covers both payload bytes: 0x14 ^ 0x02 ^ 0x01 ^ 0x00 = 0x17, against 0x14 in the
     * one-byte form. Because the two arrays differ in length, a whole-array comparison against one
     * form never accepts the other.
     */
    public static final byte[] RECEIVED_PAGE_HEIGHT_V3 = {FRAME_HEADER, FRAME_HEADER, 0x14, 0x02, 0x01, 0x00, 0x17, FRAME_END, FRAME_END};
    /***
     * info:
     * 接收到打印份数
     */
    public static final byte[] RECEIVED_PRINT_QUANTITY = {FRAME_HEADER, FRAME_HEADER, 0x16, 0x01, 0x01, 0x16, FRAME_END, FRAME_END};

    /***
     * info:
     * 结束页的做是否允许
     */
    public static final byte[] END_PAGE_PRINT = {FRAME_HEADER, FRAME_HEADER, -0x1D, 0x01, 0x01, -0x1D, FRAME_END, FRAME_END};

    /***
     * info:
     * 结束页的时候不允许
     */
    public static final byte[] REFUSE_END_PAGE_PRINT = {FRAME_HEADER, FRAME_HEADER, -0x1C, 0x01, 0x00, -0x1B, FRAME_END, FRAME_END};

    /***
     * info:
     * 结束页的时候允许
     */
    public static final byte[] ALLOW_END_PAGE_PRINT = {FRAME_HEADER, FRAME_HEADER, -0x1C, 0x01, 0x01, -0x1C, FRAME_END, FRAME_END};

    /***
     * info:
     * 结束任务的做是否允许
     */
    public static final byte[] END_PRINT = {FRAME_HEADER, FRAME_HEADER, -0xd, 0x01, 0x01, -0xd, FRAME_END, FRAME_END};

    /***
     * info:
     * 结束任务的做是允许的
     */
    public static final byte[] ALLOW_END_PRINT = {FRAME_HEADER, FRAME_HEADER, -0xc, 0x01, 0x01, -0xc, FRAME_END, FRAME_END};

    /***
     * info:
     * 结束任务的做是不允许的
     */
    public static final byte[] REFUSE_END_PRINT = {FRAME_HEADER, FRAME_HEADER, -0xc, 0x01, 0x0, -0xb, FRAME_END, FRAME_END};

    /***
     * info:
     * 取消工作的命令
     */
    public static final byte[] CANCEL_PRINT_JOB = {FRAME_HEADER, FRAME_HEADER, -0x26, 0x01, 0x01, -0x26, FRAME_END, FRAME_END};
    /***
     * info:
     * 取消的工作允许的指令
     */
    public static final byte[] ALLOW_CANCEL_PRINT_JOB = {FRAME_HEADER, FRAME_HEADER, -0x30, 0x01, 0x01, -0x30, FRAME_END, FRAME_END};

    /***
     * info:
     * 取消工作做不到设置的命令
     */
    public static final byte[] REFUSE_CANCEL_PRINT_JOB = {FRAME_HEADER, FRAME_HEADER, -0x30, 0x01, 0x0, -0x2F, FRAME_END, FRAME_END};

    /***
     * info:
     * 告诉打印机发送完成
     */
    public static final byte[] UPDATE_DATA_SEND_COMPLETE_SUCCESS = {FRAME_HEADER, FRAME_HEADER, -0x63, 0x0, 0x0, 0x01, 0x1, -0x63, FRAME_END, FRAME_END};

    /***
     * info:引用:发送的数据有误的
     */
    public static final byte[] UPDATE_DATA_SEND_COMPLETE_FAIL = {FRAME_HEADER, FRAME_HEADER, -0x63, 0x0, 0x0, 0x01, 0x0, -0x64, FRAME_END, FRAME_END};

    /**
     * The first seven bytes of UPDATE_DATA_SEND_COMPLETE_FAIL, cut before its derived byte -0x64
     * and the two FRAME_END bytes. After command -0x63 (0x9D) come three bytes, 0x00 0x00 0x01,
     * where most frames have a single count byte, then a result byte of 0x00. It differs from
     * UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC only in that last byte, so index 6 decides between
     * them.
     */
    public static final byte[] UPDATE_DATA_SEND_COMPLETE_FAIL_CRC = {FRAME_HEADER, FRAME_HEADER, -0x63, 0x0, 0x0, 0x01, 0x0};

    /**
     * Counterpart of the array above, ending in 0x01. In the full
     * UPDATE_DATA_SEND_COMPLETE_SUCCESS, the next byte is 0x9D ^ 0x00 ^ 0x00 ^ 0x01 ^ 0x01 = 0x9D
     * (-0x63). In the full failure form it is 0x9D ^ 0x01 ^ 0x00 = 0x9C (-0x64). So these cut
     * forms hold everything except that derived byte and the tail.
     * CONFIRM_RECEIVE_DATA_SUCCESS_CRC and REQUEST_CRC below use the same seven-byte layout with
     * other command bytes.
     */
    public static final byte[] UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC = {FRAME_HEADER, FRAME_HEADER, -0x63, 0x0, 0x0, 0x01, 0x1};

    /***
     * info:确认接收数据成功(CRC)
     */
    public static final byte[] CONFIRM_RECEIVE_DATA_SUCCESS_CRC = {FRAME_HEADER, FRAME_HEADER, -0x6E, 0x0, 0x0, 0x01, 0x01};

    /***
     * info:要求CRC
     */
    public static final byte[] REQUEST_CRC = {FRAME_HEADER, FRAME_HEADER, -0x70, 0x0, 0x0, 0x01, 0x01};


    /**
     * info:查询打印机数据已经处理完成,将会处于空闲的状态
     */
    public static final byte[] PRINTER_FREE = {FRAME_HEADER, FRAME_HEADER, -0x3D, 0x01, 0x01, -0x3D, FRAME_END, FRAME_END};

    /**
     * info:查询到打印机返回的命令
     */
    public static final byte[] PRINTER_FREE_RESULT_SUCCESS = {FRAME_HEADER, FRAME_HEADER, -0x3C};

    /***
     * info:
     * 查询到打印机已经空闲可以进行打印
     */
    public static final byte[] PRINTER_IS_FREE = {FRAME_HEADER, FRAME_HEADER, -0x3C, 0x01, 0x01, -0x3C, FRAME_END, FRAME_END};

    /***
     * info:
     * 查询到打印繁忙不可以进行打印
     */
    public static final byte[] PRINTER_IS_BUSY = {FRAME_HEADER, FRAME_HEADER, -0x3C, 0x01, 0x0, -0x3B, FRAME_END, FRAME_END};


    /**
     * info:搜索打印机设备
     */
    public static final byte[] SEARCH_PRINTER_DEVICE = {FRAME_HEADER_WIFI, FRAME_HEADER_TAIL_WIFI, 0x17, 0x01, 0x01, 0x17, FRAME_END,FRAME_END};


    /**
     * info:定位校准指令
     */
    public static final byte[] POSITIONING_CALIBRATION = {FRAME_HEADER, FRAME_HEADER, -0x72, 0x01, 0x01, -0x72, FRAME_END, FRAME_END};

    /**
     * info:定位校准成功指令
     */
    public static final byte[] CALIBRATION_SUCCESS = {FRAME_HEADER, FRAME_HEADER, -0x71, 0x01, 0x01, -0x71, FRAME_END, FRAME_END};


    /**
     * info:定位校准失败指令
     */

    public static final byte[] CALIBRATION_FAIL = {FRAME_HEADER, FRAME_HEADER, -0x71, 0x01, 0x0, -0x72, FRAME_END, FRAME_END};

    /**
     * info:获取参数指令
     */
    public static final byte[] GET_PARAMETER_COMMAND_WORD = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N'};


    /**
     * info:获取历史打印数据的指令头
     */
    public static final byte[] GET_HISTORY_PRINTING_SINGLE_PRINT_DATA_ACQUISITION_HEADER = {FRAME_HEADER, FRAME_HEADER, 0x62};

    /**
     * info:获取打印的返回指令头
     */
    public static final byte[] GET_HISTORY_PRINTING_RETURN_PASS_HEADER = {85, 85, 0x63, 0x01};


    /**
     * info:获取RFID读取次数
     */
    public static final byte[] GET_PRINTER_RFID_SUCCESS_TIMES = {85, 85, 0x54, 1, 1, 84, -86, -86};
    /**
     * info:获取RFID读取返回指令头
     */
    public static final byte[] GET_PRINTER_RFID_SUCCESS_TIMES_HEADER = {85, 85, 0x64};


    /**
     * info:获取打印机WIFI信息
     */
    public static final byte[] GET_PRINTER_CONFIGURATION_WIFI = {85, 85, -0x5E, 0x01, 0x01, -0x5E, FRAME_END, FRAME_END};

    /**
     * info:配置信息的返回头
     */
    public static final byte[] GET_PRINTER_CONFIGURATION_WIFI_HEADER = {85, 85, -0x4E};

    /**
     * info:设置打印机WIFI名称和密码的指令头
     */
    public static final byte[] SET_PRINTER_WIFI_NAME_AND_PASSWORD_HEADER = {85, 85, -0x5F};
    /**
     * info:设置打印机WIFI成功
     */
    public static final byte[] SET_PRINTER_WIFI_NAME_AND_PASSWORD_SUCCESS = {85, 85, -0x4F, 0x01, 0x01, -0x4F, FRAME_END, FRAME_END};
    /**
     * info:设置打印机WIFI失败
     */
    public static final byte[] SET_PRINTER_WIFI_NAME_AND_PASSWORD_FAIL = {85, 85, -0x4F, 0x01, 0x00, -0x50, FRAME_END, FRAME_END};


    /**
     * info:打印机防伪查询
     */
    public static final byte[] GET_PRINTER_ANTI_FAKE = {85, 85, 0x0B, 0x01, 0x01, 0x0B, FRAME_END, FRAME_END};

    /**
     * info:查询打印机返回头
     */
    public static final byte[] GET_PRINTER_ANTI_FAKE_HEADER = {85, 85, 0x0C};

    /**
     * info:查询打印机返回成功的尾
     */
    public static final byte[] GET_PRINTER_ANTI_FAKE_END = {85, 85, 0x0C, 0x00, 0x0C, FRAME_END, FRAME_END};

    /**
     * info:写入碳带数据完成确认指令
     */
    public static final byte[] WRITE_RFID_SUCCESS = {85, 85, 0x71, 0x1, 0x1, 113, -86, -86};

    /**
     * info:
     * 写入碳带数据拒绝指令
     */
    public static final byte[] WRITE_RFID_REFUSE = {85, 85, 0x71, 0x1, 0x0, 112, -86, -86};


    /***
     * info:
     * 空行控制 打印的返回指令
     */
    public static final byte[] EMPTY_ROW_DATA_HEADER = {85, 85, -0x7c, 0x03};

    /**
     * info:
     * 设置打印方式为热敏
     */
    public static final byte[] SET_PRINT_MODE_THERMAL = {85, 85, 0x2C, 0x01, 0x01, 0x2C, FRAME_END, FRAME_END};

    /**
     * info:
     * 设置打印方式为热转印指令
     */
    public static final byte[] SET_PRINT_MODE_HEAT_TRANSFER = {85, 85, 0x2C, 0x01, 0x02, 0x2F, FRAME_END, FRAME_END};


    /**
     * info:
     * 设置打印方式为接收成功
     */
    public static final byte[] SET_PRINT_MODE_ACCEPT = {85, 85, 0x3C, 0x01, 0x01, 0x3C, FRAME_END, FRAME_END};

    /**
     * info:
     * 设置打印模式的拒绝指令
     */
    public static final byte[] SET_PRINT_MODE_REJECT = {85, 85, 0x3C, 0x01, 0x00, 0x3D, FRAME_END, FRAME_END};

    /**
     * info:
     * 设置打印标签材料的成功
     */
    public static final byte[] SET_PRINT_LABEL_MATERIAL_ACCEPT = {85, 85, 0x3D, 0x01, 0x01, 0x3D, FRAME_END, FRAME_END};

    /**
     * info:
     * 设置打印标签材料的拒绝
     */
    public static final byte[] SET_PRINT_LABEL_MATERIAL_REJECT = {85, 85, 0x3D, 0x01, 0x00, 0x3C, FRAME_END, FRAME_END};


    /**
     * Full request with command -0x5D (0xA3), count 0x01, payload 0x01 and derived byte 0xA3 ^
     * 0x01 ^ 0x01 = 0xA3. It is a different command from PRINTER_STATUS (-0x5B, 0xA5). The reply
     * heads below use -0x4D (0xB3), which is 0x10 above this command. PRINTER_STATUS and
     * PRINTER_STATUS_HEAD show the same offset (0xA5 to 0xB5).
     */
    public static final byte[] QUERY_PRINTER_STATUS = {85, 85, -0x5D, 0x01, 0x01, -0x5D, FRAME_END, FRAME_END};

    /**
     * Four-byte head that adds 0x04 in the slot where frames like CONNECTED hold their byte count.
     * So it fits only replies with command -0x4D that carry 0x04 there. Any frame that fits it
     * also fits QUERY_PRINTER_STATUS_RECEIVE_HEAD_V3, which stops one byte earlier.
     */
    public static final byte[] QUERY_PRINTER_STATUS_RECEIVE_HEAD = {85, 85, -0x4D, 0x04};

    /**
     * Three-byte prefix of the head above, with no constraint on the fourth byte. Every reply with
     * command -0x4D starts with it, including those the four-byte head fits. When both are checked
     * against the same data, checking the four-byte head first is what separates the 0x04 case
     * from the rest.
     */
    public static final byte[] QUERY_PRINTER_STATUS_RECEIVE_HEAD_V3 = {85, 85, -0x4D};

    /**
     * Three-byte head with command -0x78 (0x88), unlike the -0x4D of the two heads above. A frame
     * that starts with it can never start with either of those, so the order of checks between
     * this head and them does not change which one fits.
     */
    public static final byte[] QUERY_PRINTER_STATUS_RECEIVE_COMPRESS = {85, 85, -0x78};

    /**
     * Four-byte head: command -0x4A (0xB6), one above PRINTER_STATUS_HEAD's 0xB5, then 0x01 in the
     * byte-count slot. A reply with command 0xB6 but a different value in that slot does not start
     * with these bytes.
     */
    public static final byte[] RECEIVE_PAUSE_RESUME = {85, 85, -0x4A, 0x01};
    /**
     * info:
     * 打印机出错
     */
    public static final byte[] PRINTER_STATUS_ERROR_HEAD = {85, 85, -0x25, 0x01};

    /**
     * info:打印机返回数据
     */
    public static final byte[] QUERY_PRINTER_CHECK_LINE_HEAD = {85, 85, -0x2D, 0x03};


    /**
     * info:打印机不支持
     */
    public static final byte[] PRINTER_NOT_SUPPORTED = {85, 85, 0x00, 0x01, 0x01, 0x00, FRAME_END, FRAME_END};

    /**
     * info:
     * 打印配置模板成功的
     */
    public static final byte[] SET_LOCAL_TEMPLATE_SUCCESS = {85, 85, 0x11, 0x02, 01, 0x01, 0x13, FRAME_END, FRAME_END};

    /**
     *info: 设置本地模板打印机的拒绝
     */
    public static final byte[] SET_LOCAL_TEMPLATE_FAIL = {85, 85, 0x11, 0x02, 01, 0x00, 0x12, FRAME_END, FRAME_END};


    /**
     * info:
     * 设置时间格式的确认指令
     */
    public static final byte[] SET_CURRENT_TIME_FORMAT_SUCCESS = {85, 85, 0x11, 0x02, 02, 0x01, 0x10, FRAME_END, FRAME_END};


    /**
     * info:
     * 设置时间格式的异常指令
     */
    public static final byte[] SET_CURRENT_TIME_FORMAT_FAIL = {85, 85, 0x11, 0x02, 02, 0x00, 0x11, FRAME_END, FRAME_END};


    /**
     * info:
     * 获得时间格式的指令头
     */
    public static final byte[] GET_CURRENT_TIME_FORMAT_HEAD = {85, 85, 0x12, 0x02, 02};


    /**
     * info:
     * 获得模板配置信息指令头
     */
    public static final byte[] GET_TEMPLATE_INFO_HEAD = {85, 85, 0x12, 0x21, 01};

    /**
     * info:
     * 设置off()成功
     */
    public static final byte[] SET_OUT_NEN_SUCCESS = {85, 85, 0x10, 0x1, 0x01, 0x10, FRAME_END, FRAME_END};

    /**
     * info:
     * 设置OFF（）失败
     */
    public static final byte[] SET_OUT_NEN_FAIL = {85, 85, 0x10, 0x1, 0x00, 0x11, FRAME_END, FRAME_END};

    /***
     * info:
     * 设置走纸方式之后的回退指令
     */
    public static final byte[] SET_REVERSE_PRINTER_FEED_SUCCESS = {85, 85, 0x1E, 0x03, 0x01, 0x00, -0x73, FRAME_END, FRAME_END};

    /**
     * The first five bytes of SET_REVERSE_PRINTER_FEED_SUCCESS: command 0x1E, then 0x03 and 0x01.
     * The success array continues with 0x00, -0x73 and the two FRAME_END bytes. A reply starting
     * with this head may hold any value from the sixth byte on, so the success array is the
     * stricter of the two.
     */
    public static final byte[] SET_REVERSE_PRINTER_FEED_HEAD = {85, 85, 0x1E, 0x03, 0x01};

    /***
     * info:
     * 返回纸张的使用情况响应指令头
     */
    public static final byte[] GET_PRINT_USE_HEAD = {85, 85, 0x19, 0x08};


    /***
     * info:
     * 设置WIFIOTA的指令
     */
    public static final byte[] SET_WIFI_OTA_HEAD = {85, 85, 0x20, 0x3, 0x01};


    /**
     * info:设置升级类型成功
     */
    public static final byte[] SET_UPDATE_TYPE_SUCCESS = {85, 85, 0x20, 0x2, 0X02, 0x01, 0x21, FRAME_END, FRAME_END};

    /**
     * info:设置升级类型失败
     */
    public static final byte[] SET_UPDATE_TYPE_FAIL = {85, 85, 0x20, 0x2, 0X02, 0x00, 0x20, FRAME_END, FRAME_END};

    /**
     * info:获取WIFI模块的信息
     */
    public static final byte[] GET_WIFI_MODEL_INFO_HEAD = {85, 85, 0x30,};

    /**
     * info:获取蓝牙模块的信息
     */
    public static final byte[] GET_BLUETOOTH_MODEL_INFO_HEAD = {85, 85, 0x30,};


    /**
     * info:切刀参数设置成功
     */
    public static final byte[] SET_CUT_MODEL_SUCCESS = {85, 85, 0x1F, 0x03, 0X01, 0x01, 0x01, 0x1D, FRAME_END, FRAME_END};

    /**
     * info:切刀参数设置失败
     */
    public static final byte[] SET_CUT_MODEL_FAIL = {85, 85, 0x1F, 0x03, 0X01, 0x01, 0x00, 0x1C, FRAME_END, FRAME_END};


    /***
     * info:获取切刀型号的指令
     */
    public static final byte[] GET_CUT_MODEL_HEAD = {85,85,0x1F,0x05,0x01,0x02};

    /**
     * info:直接获取切刀的响应头
     */
    public static final byte[]GET_NUMBER_CUT_HEAD = {85,85,0x1F};

    /**
     * info:获取定位校准的结果
     */
    public static final byte[] GET_POSITIONING_CALIBRATION_RESULT_HEAD ={85,85,0x5D};
}
