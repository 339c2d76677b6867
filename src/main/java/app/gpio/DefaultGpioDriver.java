/*
 * Gives GpioDriver its pins in line order, so 36 is input 1 and 44 is Wiegand data 0.
 */
package app.gpio;

/** GPIO wiring of the Qualcomm/MTK boards. */
public class DefaultGpioDriver extends GpioDriver {
    @Override
    protected int[] inputPins() { return new int[]{36, 37, 38, 39}; }

    @Override
    protected int[] outputPins() { return new int[]{40, 41, 42, 43}; }

    @Override
    protected int[] wiegandPins() { return new int[]{44, 45}; }
}
