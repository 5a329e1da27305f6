/*
 * Finds the Activity behind a context by peeling off ContextWrapper layers one at a time.
 */
package com.obraren.content.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Context helpers.
 */
public final class ContextCompat {

    private ContextCompat() {
    }

    /** The Activity a context is or wraps, or null. */
    public static Activity getActivity(Context context) {
        // A base context that is not a ContextWrapper ends the loop with null, and a null context
        // returns null at once.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
