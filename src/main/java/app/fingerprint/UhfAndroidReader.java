/*
 * Serves GPIO input and output requests on an Android board by forwarding each one to a GpioDriver
 * chosen once by platform. getDriver creates the driver on first use and caches it in gpioDriver,
 * so every later call uses the same instance. The class is a lazily created singleton. Its
 * remaining overrides only call UhfBaseReader.
 */
package app.fingerprint;

import config.DeviceSettings;
import app.gpio.DefaultGpioDriver;
import app.gpio.GpioDriver;
import app.gpio.RockchipGpioDriver;

import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA4;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;

import java.util.List;

/**
 * 主板输入输出的扩展接口
 */

public class UhfAndroidReader extends UhfBaseReader implements IRFIDWithUHFA4, IUHFOfAndroidUart {

    /**
     * Null until the first getDriver call; read it through getDriver rather than directly.
     */
    public GpioDriver gpioDriver = null;

    public GpioDriver getDriver() {
        if (gpioDriver == null) {
            // RockchipGpioDriver is chosen when DeviceSettings.getPlatform() equals the string
            // checked here; every other platform value gets DefaultGpioDriver. The choice stays
            // fixed after the first call, even if the platform value later changes.
            if (DeviceSettings.getPlatform().equals("rockchip")) {
                gpioDriver = new RockchipGpioDriver();
            } else {
                gpioDriver = new DefaultGpioDriver();
            }
        }
        return gpioDriver;
    }

    public static UhfAndroidReader instance;

    /**
     * 实例
     */
    public static synchronized UhfAndroidReader getInstance() {
        // Uses the same lock as the static synchronized method, so getInstance creates only one
        // instance.
        synchronized (UhfAndroidReader.class) {
            if (instance == null) {
                instance = new UhfAndroidReader();
            }
        }
        return instance;
    }

    @Override
    public List inputStatus() {
        // inputStatus and the output methods return whatever the driver returns, with no checks
        // here.
        return getDriver().inputStatus();
    }

    @Override
    public boolean outputWgData0On() {
        return getDriver().outputWgData0On();
    }

    @Override
    public boolean outputWgData0Off() {
        return getDriver().outputWgData0Off();
    }

    @Override
    public boolean outputWgData1On() {
        return getDriver().outputWgData1On();
    }

    @Override
    public boolean outputWgData1Off() {
        return getDriver().outputWgData1Off();
    }

    @Override
    public boolean output1On() {
        return getDriver().output1On();
    }

    @Override
    public boolean output1Off() {
        return getDriver().output1Off();
    }

    @Override
    public boolean output2On() {
        return getDriver().output2On();
    }

    @Override
    public boolean output2Off() {
        return getDriver().output2Off();
    }

    @Override
    public boolean output3On() {
        return getDriver().output3On();
    }

    @Override
    public boolean output3Off() {
        return getDriver().output3Off();
    }

    @Override
    public boolean output4On() {
        return getDriver().output4On();
    }

    @Override
    public boolean output4Off() {
        return getDriver().output4Off();
    }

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

    /**
     * free, getANT and setANT lock this instance before calling the base method; the other
     * overrides forward without locking.
     */
    @Override
    public synchronized boolean free() {
        return super.free();
    }

    @Override
    public synchronized List getANT() {
        return super.getANT();
    }

    @Override
    public boolean setAntennaWorkTime(AntennaEnum antennaEnum, int workTime) {
        return super.setAntennaWorkTime(antennaEnum, workTime);
    }

    @Override
    public int getAntennaWorkTime(AntennaEnum antennaEnum) {
        return super.getAntennaWorkTime(antennaEnum);
    }

    @Override
    public synchronized boolean setANT(List antList) {
        return super.setANT(antList);
    }

}
