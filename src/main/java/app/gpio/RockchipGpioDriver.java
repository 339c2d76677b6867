package app.gpio;

/** GPIO wiring of the Rockchip boards (bank 3 pins). */
public class RockchipGpioDriver extends GpioDriver {
    @Override
    protected int[] inputPins() { return new int[]{96, 97, 98, 99}; }

    @Override
    protected int[] outputPins() { return new int[]{100, 101, 102, 103}; }

    @Override
    protected int[] wiegandPins() { return new int[]{104, 105}; }
}
