package app.fingerprint;

import android.media.AudioManager;
import android.media.ToneGenerator;

import com.rscja.deviceapi.enums.AntennaEnum;

import config.DeviceSettings;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Common part of the UHF boards wired to the terminal: the device identity the vendor API is
 * addressed with, the read notification (beep) and the antenna set-up (enabled ports and each
 * port's work time in ms).
 */
public abstract class UhfBaseReader {
    public DeviceSettings deviceIdentity = DeviceSettings.getInstance();

    private final List antennas = new ArrayList();
    private final Map<AntennaEnum, Integer> workTimes = new EnumMap<>(AntennaEnum.class);
    private ToneGenerator tone;

    public void successNotify() {
        buzzer();
        led();
    }

    public void buzzer() {
        if (tone == null) {
            tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
        }
        tone.startTone(ToneGenerator.TONE_PROP_BEEP, 100);
    }

    /** The boards light their read LED from the UHF module itself; nothing to drive here. */
    public void led() {
    }

    public boolean free() {
        if (tone != null) {
            tone.release();
            tone = null;
        }
        antennas.clear();
        workTimes.clear();
        return true;
    }

    public List getANT() {
        return new ArrayList(antennas);
    }

    public boolean setANT(List antList) {
        if (antList == null) {
            return false;
        }
        antennas.clear();
        antennas.addAll(antList);
        return true;
    }

    public boolean setAntennaWorkTime(AntennaEnum antennaEnum, int workTime) {
        if (antennaEnum == null || workTime <= 0) {
            return false;
        }
        workTimes.put(antennaEnum, workTime);
        return true;
    }

    public int getAntennaWorkTime(AntennaEnum antennaEnum) {
        Integer t = workTimes.get(antennaEnum);
        return t == null ? -1 : t;
    }
}
