package com.melviza.EventBus;

import org.greenrobot.eventbus.EventBus;

/**
 * The one event bus of the app.
 */
public class GlobalBus {

    private static EventBus sBus;

    /**
     * Not synchronized; a race is harmless because EventBus.getDefault always returns the same
     * instance.
     */
    public static EventBus getBus() {
        if (sBus == null)
            sBus = EventBus.getDefault();
        return sBus;
    }
}
