package com.test.rommatch;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the RomMatch SDK (an outside permission-repair service, not served here): init
 * keeps the configuration it is given and logs; nothing else is done.
 */
public class RomMatchManager {
    private static final RomMatchManager INSTANCE = new RomMatchManager();
    private RomMatchConfig config;

    public static RomMatchManager getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return config != null;
    }

    public void init(Context context, RomMatchConfig config) {
        this.config = config;
        Log.i("RomMatch", "init channel=" + config.getChannel() + " permissions=" + config.getPermissions().keySet());
    }

    public RomMatchConfig getConfig() {
        return config;
    }
}
