/*
 * Drives an RFID reader module. The constructor finds the device code, and configurePort stores in
 * a DeviceProfile the serial port and the way power is switched: by Android broadcasts in
 * broadcast mode, or by writing an ordered list of IO byte values to an IO device path. powerOn
 * switches power on and then probes the serial port; reads, result checks and release go to the
 * RealIDRfid instance. powerOn and powerOff return false while the profile has no device code.
 */
package device.rfid;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.idata.rfid.SerialPortControl;

import config.DeviceProfile;
import realid.rfidlib.RealIDRfid;

/**
 * RFID功能对接类
 */
public class RfidReader {
    public final int slotA = 0x00;
    public final int slotB = 0x01;
    public final int slotC = 0x02;
    public final int slotD = 0x03;
    public DeviceProfile profile;
    public Context context;
    public RealIDRfid rfid = new RealIDRfid();

    public final String deviceA25 = "A25V200";
    public final String deviceA28 = "A28V200";
    public final String deviceA20 = "A20V200";
    public final String deviceM102 = "M102";
    public final String deviceM107 = "M107";
    public final String deviceL107 = "L107";
    public final String deviceM116 = "M116";
    public final String deviceKBA2 = "KBA2KV100";

    public boolean isSpecialDevice = false;    // 是否是特殊设备


    /**
     * 构造函数:读取设备码->配置端口
     */
    public RfidReader(Context context) {
        this.context = context;
        profile = DeviceProfile.getInstance();
        // Only fills a missing device code: below Android P it comes from one system property,
        // from P on from another. An unreadable property gives an empty code, which makes
        // configurePort throw.
        if (TextUtils.isEmpty(profile.getDeviceCode())) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                String deviceCode = SystemPropertyReader.get("persist.idata.device.code");
                profile.setDeviceCode(deviceCode);
            } else {
                String deviceCode = SystemPropertyReader.get("ro.idata.product.hardware");
                profile.setDeviceCode(deviceCode);
            }
        }

        // That exception is only printed, so construction still succeeds with nothing set by
        // configurePort.
        try {
            configurePort(profile.getDeviceCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * arg1 is 1 to enable and 0 to disable, and no reply is awaited. Both power paths send this
     * before sendPowerMode.
     */
    public final void sendUhfEnable(boolean open){
        Intent intent = new Intent("android.intent.extra.EMSH_REQUEST");
        intent.putExtra("cmd", "emsh.REQUEST_ENABLE_UHF_COMM");
        intent.putExtra("arg1", open?1:0);//0关闭，1打开
        context.sendBroadcast(intent);
    }

    /**
     * 设备初始化完毕标志位
     *
     * @return RFID已经初始化结束->true
     * @return RFID初始化中->false
     */
    public final boolean isReady() {
        return 0 == rfid.b();
    }

    /**
     * RFID设备初始化检查
     *
     * @return true表示初始化OK
     */
    public final boolean probePort(String path) {

        // Any result other than -1000 or -1 counts as success.
        int ret = rfid.d(path);
        if (-1000 == ret) {
            return false;
        }
        if (-1 == ret) {
            return false;
        }
        return true;
    }

    public final void configurePort(String deviceCode) throws Exception {
        if (TextUtils.isEmpty(deviceCode)) {
            throw new Exception("DeviceCode is null ");
        }
        Log.e("cyd", "deviceCode = " + deviceCode);
        // IO-pin devices get ordered power-on and power-off byte lists, an IO device path and a
        // serial port; broadcast-mode devices get only a serial port. An unlisted code takes the
        // default branch and is treated as broadcast mode on /dev/ttyMT2.
        switch (deviceCode) {
            case deviceA25:
            case deviceA28:
            case deviceA20:
                isSpecialDevice = true;
                profile.setPowerOnIo(new byte[]{0x22, 0x24});
                profile.setPowerOffIo(new byte[]{0x25, 0x23});
                profile.setIoPath("/dev/scandev");
                profile.setSerialPort("/dev/ttyMT0");
                break;
            case deviceM102:
                profile.setBroadcastMode(true);
                profile.setSerialPort("/dev/ttyS1");
                break;
            case deviceM107:
            case deviceM116:
                profile.setPowerOnIo(new byte[]{0x05});
                profile.setPowerOffIo(new byte[]{0x06});
                profile.setIoPath("/dev/idata_uhf");
                // M107 and M116 share settings except the port: /dev/ttyS1 for M116, /dev/ttyS0
                // for M107.
                profile.setSerialPort(deviceM116.equals(deviceCode) ? "/dev/ttyS1" : "/dev/ttyS0");
                break;
            case deviceKBA2:
                profile.setPowerOnIo(new byte[]{0x03, 0x15});
                profile.setPowerOffIo(new byte[]{0x04, 0x16});
                profile.setIoPath("/dev/scandev");
                profile.setSerialPort("/dev/ttyMT2");
                break;
            case deviceL107:
                profile.setPowerOnIo(new byte[]{0x05});
                profile.setPowerOffIo(new byte[]{0x06});
                profile.setIoPath("/dev/idata_uhf");
                profile.setSerialPort(deviceM116.equals(deviceCode) ? "/dev/ttyS1" : "/dev/ttyS0");
                break;
            default:
                profile.setBroadcastMode(true);
                profile.setSerialPort("/dev/ttyMT2");
                break;
        }
    }

    /**
     * RFID電源をOFFにする
     *
     * @return OFFしたかの結果
     */
    public boolean powerOff() {
        if (TextUtils.isEmpty(profile.getDeviceCode())) {
            return false;
        }

        // In IO mode each power-off byte is written in list order, and the first failed write
        // returns false without writing the rest.
        if(profile.isBroadcastMode()){
            sendUhfEnable(false);
            sendPowerMode(false);
        }else {
            for (byte ioValue : profile.getPowerOffIo()) {
                // 关闭IO管脚
                if (!SerialPortControl.controlIO(profile.getIoPath(), ioValue)) {
                    return false;
                }
            }
        }
        return isReady();
    }

    /**
     * RFID 1.电源ON 2.启动设备
     *
     * @return 启动设备的结果
     */
    public boolean powerOn() {
        boolean ok = false;
        // flag starts as the broadcast-mode setting; in IO mode each pin write overwrites it, so
        // after the loop it is true only if every write succeeded, and it stays false if the
        // power-on list is empty.
        boolean flag = profile.isBroadcastMode();
        if (TextUtils.isEmpty(profile.getDeviceCode())) {
            return ok;
        }
        if(flag){
            sendUhfEnable(true);
            sendPowerMode(true);
        }else {
            // 管脚IO_ON状态设置
            for (byte itemHexStr : profile.getPowerOnIo()) {
                flag = SerialPortControl.controlIO(profile.getIoPath(), itemHexStr);
                Log.e("cyd", "powerOn: ioVla = " + itemHexStr);
                if (!flag) {
                    return false;
                }
            }
        }
        // 启动设备
        boolean init = probePort(profile.getSerialPort());
        Log.e("cyd","init = " + init + " flag = " + flag + " portName = "  + profile.getSerialPort());
        ok = flag && init ;
        return ok;
    }

    /**
     * @param result 发给RFID的命令之后的处理结果
     * @return 是否读取OK
     * 1.OK
     * 2.NG
     */
    public boolean checkResult(int result) {
        return 1020 == rfid.c(result);
    }

    /**
     * 读卡操作
     *
     * @return null -> 读卡数据为空或错误，否则如下
     * result[0] -> 卡信息
     * result[1] -> 卡信息前段
     * result[2] -> 带一位小数的有符号数值
     */
    public String[] readData() {
        String[] result = null;
        // buf is hex text: its first two characters give a bit count, the next two are skipped,
        // and the rest splits into a front part, the card information, a four-character value and
        // two dropped characters.
        String buf = rfid.a();
        if (!TextUtils.isEmpty(buf) && !buf.equals("-1000")) {
            result = new String[3];
            String realEpc = buf.substring(4);
            // Example: prefix "30" is 48, and 48 / 8 * 4 gives 24, so result[1] is the first 24
            // characters of realEpc and result[0] runs from there to six characters before the
            // end.
            int epcLength = Integer.parseInt(buf.substring(0, 2), 16) / 8 * 4;
            result[0] = realEpc.substring(epcLength, realEpc.length() - 6);
            result[1] = realEpc.substring(0, epcLength);
            Log.e("cyd","buf.len = " + buf.length() +" len = " + result[1]);
            String esp = realEpc.substring(realEpc.length() - 6, realEpc.length() - 2);
            // The cast to short makes the value signed before dividing by ten: "FF9C" is 65436,
            // which is -100 as a short, giving "-10.0".
            result[2] = String.valueOf((short) Integer.parseInt(esp, 16) / 10.0);
        }
        return result;
    }

    /**
     * arg1 is 2 to enable and 0 to disable the power mode, sent after sendUhfEnable.
     */
    public final void sendPowerMode(boolean open){
        Intent intent = new Intent("android.intent.extra.EMSH_REQUEST");
        intent.putExtra("cmd", "emsh.REQUEST_SET_POWER_MODE");
        intent.putExtra("arg1", open?2:0);//0关闭，2打开
        context.sendBroadcast(intent);
    }

    /**
     * 设备是否正常
     */
    public boolean isDeviceAlive() {
        return !(-1000 == rfid.e());
    }

    /**
     * 释放设备
     */
    public boolean release() {
        // true is returned whatever rfid.f() does, so the result carries no status.
        rfid.f();
        return true;
    }
}
