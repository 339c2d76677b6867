// Stand-in for Chainway's device API: a UHF module on the terminal's own UART (notify, antennas).
package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.enums.AntennaEnum;

import java.util.List;

public interface IUHFOfAndroidUart {
    void successNotify();

    void buzzer();

    void led();

    boolean free();

    List getANT();

    boolean setANT(List antList);

    boolean setAntennaWorkTime(AntennaEnum antenna, int workTime);

    int getAntennaWorkTime(AntennaEnum antenna);
}
