// Stand-in for Chainway's UHF device API: the signal value (0-100) of the tag being located.
package com.rscja.deviceapi.interfaces;

public interface IUHFLocationCallback {
    void getLocationValue(int value);
}
