// Stand-in for Chainway's device API: the A8 board's opto inputs (GPIO3/4) and outputs 3/4.
package com.rscja.deviceapi.interfaces;

import java.util.List;

public interface IRFIDWithUHFA8 {
    List inputStatus();

    boolean output3On();

    boolean output3Off();

    boolean output4On();

    boolean output4Off();
}
