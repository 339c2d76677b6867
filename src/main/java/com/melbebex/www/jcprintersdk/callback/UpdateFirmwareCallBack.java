package com.melbebex.www.jcprintersdk.callback;

/**
 *info:更新固件接口
 */
public interface UpdateFirmwareCallBack {
    /**
     *info:
     * needSend 已发送指令
     * sendLen 总共需要发送的指令
     */
    void onFirmwareUpgrade(int needSend,int sendLen);
}
