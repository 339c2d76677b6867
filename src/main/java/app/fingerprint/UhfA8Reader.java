/*
 * Reads two GPIO inputs from a sysfs status file and switches outputs 3 and 4 through DeviceAPI,
 * as a lazily created singleton. inputStatus picks the status file path from the device model and
 * the Android SDK level. It reads the file's first line with readSysFile and splits the number
 * into two bits. The remaining overrides forward to UhfBaseReader, and some of them are declared
 * synchronized on this instance.
 */
package app.fingerprint;

import android.os.Build;
import android.util.Log;

import config.DeviceSettings;

import com.rscja.deviceapi.entity.GpioInputState;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA8;
import com.rscja.team.qcom.deviceapi.DeviceAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 这是A8主板中GPIO接口的实现
 */

public class UhfA8Reader extends UhfBaseReader implements IRFIDWithUHFA8 {
    public static UhfA8Reader instance;

    /**
     * 实例
     */
    public static synchronized UhfA8Reader getInstance() {
        // A static synchronized method already holds the class lock, so this block re-enters the
        // same lock and adds no further exclusion.
        synchronized (UhfA8Reader.class) {
            if (instance == null) {
                instance = new UhfA8Reader();
            }
        }
        return instance;
    }

    public static String TAG = "DeviceAPI_RFIDWithUHFA8";

    /**
     * Returns the first line of the file, null when the file is empty, or an empty string when
     * opening or reading throws. Errors while closing the streams are ignored.
     */
    public static String readSysFile(String path_name) {
        String ReadStatus = "";
        BufferedReader br = null;
        InputStreamReader isr = null;
        FileInputStream inptstrem = null;
        try {
            Log.i(TAG, "ReadStatus path=" + path_name);
            File file = new File(path_name);
            inptstrem = new FileInputStream(file);
            isr = new InputStreamReader(inptstrem);
            br = new BufferedReader(isr, 1024 * 4);
            ReadStatus = br.readLine();
            Log.i(TAG, "ReadStatus:" + ReadStatus);
        } catch (Exception ex) {
            Log.i(TAG, "ReadStatus ex=" + ex.getMessage());
        } finally {

            try {
                if (inptstrem != null) {
                    inptstrem.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (br != null) {
                    br.close();
                }

            } catch (Exception e) {
            }
        }
        return ReadStatus;
    }

    @Override
    public List inputStatus() {
        // Set to 0 for other models, 1 for the expected model below SDK 26 and 2 for it at SDK 26
        // or later; each value selects one status file path.
        int model_value_references = 0;
        if (DeviceSettings.getModel().equals(DeviceSettings.EXPECTED_MODEL)) {
            model_value_references = 1;
            if (Build.VERSION.SDK_INT >= 26) {
                Log.i(TAG, "Build.VERSION.SDK_INT =" + Build.VERSION.SDK_INT);
                model_value_references = 2;
            }
        }

        String ReadStatus = "";
        if (model_value_references == 2) {
            ReadStatus = readSysFile("/sys/devices/soc/soc:msmgpio_ctrl/optoc_status");
        } else if (model_value_references == 1) {
            ReadStatus = readSysFile("/sys/devices/soc.0/msmgpio_ctrl.71/optoc_status");
        } else {
            ReadStatus = readSysFile("sys/devices/platform/soc/soc:msmgpio_ctrl/optoc_status");
        }
        // A null or empty read yields null rather than a list.
        if (ReadStatus != null && !ReadStatus.isEmpty()) {

            int[] valueInt = new int[2];
            int readint = Integer.parseInt(ReadStatus);

            // Bit 0 goes to GPIO3 and bit 1 to GPIO4, and higher bits are dropped. A file value of
            // 2 gives GPIO3 as 0 and GPIO4 as 1, and 3 gives both as 1.
            for (int i = 0; i < valueInt.length; i++) {
                valueInt[i] = (readint >> i) & 1;
            }

            ArrayList ioList = new ArrayList();
            GpioInputState gpio3 = new GpioInputState("GPIO3", valueInt[0]);
            GpioInputState gpio4 = new GpioInputState("GPIO4", valueInt[1]);
            ioList.add(gpio3);
            ioList.add(gpio4);
            return ioList;
        }
        return null;
    }

    @Override
    public boolean output3On() {

        // Each output call passes the device id from deviceIdentity and reports success only when
        // the result code is 0.
        int resultCode = DeviceAPI.a()
                .A8UhfOutput3On(deviceIdentity.getDeviceId());
        return resultCode == 0;
    }

    @Override
    public boolean output3Off() {
        int resultCode = DeviceAPI.a()
                .A8UhfOutput3Off(deviceIdentity.getDeviceId());
        return resultCode == 0;
    }

    @Override
    public boolean output4On() {

        int resultCode = DeviceAPI.a()
                .A8UhfOutput4On(deviceIdentity.getDeviceId());
        return resultCode == 0;
    }

    @Override
    public boolean output4Off() {
        int resultCode = DeviceAPI.a()
                .A8UhfOutput4Off(deviceIdentity.getDeviceId());
        return resultCode == 0;

    }

    /**
     * These overrides only call the base method; free, getANT and setANT also lock this instance
     * first.
     */
    @Override
    public void successNotify() {
        super.successNotify();
    }

    @Override
    public void buzzer() {
        super.buzzer();
    }

    @Override
    public void led() {
        super.led();
    }

    @Override
    public synchronized boolean free() {
        return super.free();
    }

    @Override
    public synchronized List getANT() {
        return super.getANT();
    }

    @Override
    public synchronized boolean setANT(List antList) {
        return super.setANT(antList);
    }

    @Override
    public boolean setAntennaWorkTime(AntennaEnum antennaEnum, int workTime) {
        return super.setAntennaWorkTime(antennaEnum, workTime);
    }
}
