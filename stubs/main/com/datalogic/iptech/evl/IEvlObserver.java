// Stand-in for Datalogic's EVL decoding library: told when results or events are waiting.
package com.datalogic.iptech.evl;

public interface IEvlObserver {
    void onResultAvailable();

    void onEventAvailable();
}
