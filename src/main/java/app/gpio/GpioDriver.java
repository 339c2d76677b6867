/*
 * Subclasses supply only the pin arrays. Every read or write goes straight to DeviceAPI.a(), and
 * the pin is looked up by position on each call. A write reports true only when GpioSet returns 0.
 */
package app.gpio;

import com.rscja.deviceapi.entity.GpioInputState;
import com.rscja.team.qcom.deviceapi.DeviceAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * The board's GPIO lines through the device API's pin access; each platform wires the lines to
 * its own pins (pin numbers: inputs 1-4, outputs 1-4, Wiegand data 0/1).
 */
public abstract class GpioDriver {
    protected abstract int[] inputPins();

    protected abstract int[] outputPins();

    protected abstract int[] wiegandPins();

    private boolean set(int pin, int level) {
        return DeviceAPI.a().GpioSet(pin, level) == 0;
    }

    public List inputStatus() {
        List<GpioInputState> list = new ArrayList<>();
        int[] pins = inputPins();
        for (int i = 0; i < pins.length; i++) {
            // A negative level counts as a read error: the partly built list is dropped and null
            // returned, so callers must check for null.
            int level = DeviceAPI.a().GpioGet(pins[i]);
            if (level < 0) {
                return null;
            }
            // Names follow array position, e.g. pin 36 on DefaultGpioDriver becomes GPIO1.
            list.add(new GpioInputState("GPIO" + (i + 1), level));
        }
        return list;
    }

    /**
     * Outputs 1-4 are indexes 0-3 of outputPins, so it must hold at least four pins, and
     * wiegandPins at least two.
     */
    public boolean output1On() { return set(outputPins()[0], 1); }

    public boolean output1Off() { return set(outputPins()[0], 0); }

    public boolean output2On() { return set(outputPins()[1], 1); }

    public boolean output2Off() { return set(outputPins()[1], 0); }

    public boolean output3On() { return set(outputPins()[2], 1); }

    public boolean output3Off() { return set(outputPins()[2], 0); }

    public boolean output4On() { return set(outputPins()[3], 1); }

    public boolean output4Off() { return set(outputPins()[3], 0); }

    public boolean outputWgData0On() { return set(wiegandPins()[0], 1); }

    public boolean outputWgData0Off() { return set(wiegandPins()[0], 0); }

    public boolean outputWgData1On() { return set(wiegandPins()[1], 1); }

    public boolean outputWgData1Off() { return set(wiegandPins()[1], 0); }
}
