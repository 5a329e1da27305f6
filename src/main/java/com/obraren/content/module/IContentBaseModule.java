package com.obraren.content.module;

import android.content.Context;

/**
 * What every content module offers the sdk's own classes.
 */
public interface IContentBaseModule {
    /** The application the module was initialised with. */
    Context getApplicationContext();
}
