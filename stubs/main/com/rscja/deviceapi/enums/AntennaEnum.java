// Stand-in for Chainway's device API: the antenna ports of a UHF board.
package com.rscja.deviceapi.enums;

public enum AntennaEnum { ANT1, ANT2, ANT3, ANT4 }
