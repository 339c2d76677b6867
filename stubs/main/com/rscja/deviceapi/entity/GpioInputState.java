// Stand-in for Chainway's device API: the level (0/1) of one named GPIO input of a UHF board.
package com.rscja.deviceapi.entity;

public class GpioInputState {
    private final String name;
    private final int state;

    public GpioInputState(String name, int state) {
        this.name = name;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        return name + "=" + state;
    }
}
