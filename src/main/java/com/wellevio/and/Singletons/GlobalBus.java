package com.wellevio.and.Singletons;

import com.squareup.otto.Bus;

/**
 * The one Otto bus of the app. It keeps Otto's default: register, unregister and post on the
 * main thread.
 */
public class GlobalBus {

    private static Bus sBus;

    public static synchronized Bus getBus() {
        if (sBus == null) {
            sBus = new Bus();
        }
        return sBus;
    }
}
