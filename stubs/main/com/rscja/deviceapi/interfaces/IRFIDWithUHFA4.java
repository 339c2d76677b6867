// Stand-in for Chainway's device API: the GPIO lines of a UHF board (inputs 1-4, outputs 1-4, Wiegand data lines).
package com.rscja.deviceapi.interfaces;

import java.util.List;

public interface IRFIDWithUHFA4 {
    List inputStatus();

    boolean output1On();

    boolean output1Off();

    boolean output2On();

    boolean output2Off();

    boolean output3On();

    boolean output3Off();

    boolean output4On();

    boolean output4Off();

    boolean outputWgData0On();

    boolean outputWgData0Off();

    boolean outputWgData1On();

    boolean outputWgData1Off();
}
