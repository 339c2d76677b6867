// Stand-in for Datalogic's EVL decoding library: the engine session (create, managers, destroy).
package com.datalogic.iptech.evl;

import com.datalogic.iptech.evl.command.EvlCommandManager;
import com.datalogic.iptech.evl.event.EvlEventManager;
import com.datalogic.iptech.evl.event.EvlEventRegistrationParams;
import com.datalogic.iptech.evl.result.EvlResult;
import com.datalogic.iptech.evl.result.EvlResultManager;
import com.datalogic.iptech.evl.result.EvlResultRegistrationParams;
import com.datalogic.iptech.evl.utils.EVLException;

/**
 * One shared instance holds the state: GetCommandManager throws until EVLCreate sets an observer,
 * and deliver drops each result until CreateResultManager has run. EVLDestroy clears both, and the
 * create calls return 1 whatever their arguments.
 */
public class EvlManager {
    private static final EvlManager INSTANCE = new EvlManager();
    private IEvlObserver observer;
    private EvlResultManager resultManager;
    private final EvlCommandManager commandManager = new EvlCommandManager(this);

    public static EvlManager getEvlInstance() {
        return INSTANCE;
    }

    public int EVLCreate(IEvlObserver observer) throws EVLException {
        this.observer = observer;
        return 1;
    }

    public int EVLDestroy() throws EVLException {
        observer = null;
        resultManager = null;
        return 1;
    }

    public EvlResultManager CreateResultManager(EvlResultRegistrationParams params) throws EVLException {
        resultManager = new EvlResultManager(1);
        return resultManager;
    }

    public EvlEventManager CreateEventManager(EvlEventRegistrationParams params) throws EVLException {
        return new EvlEventManager(2);
    }

    public EvlCommandManager GetCommandManager() throws EVLException {
        if (observer == null) throw new EVLException("EVL not created");
        return commandManager;
    }

    /** A decoded code: queued on the result manager, then the observer is told. */
    public void deliver(EvlResult result) {
        if (resultManager == null) return;
        resultManager.add(result);
        if (observer != null) observer.onResultAvailable();
    }
}
