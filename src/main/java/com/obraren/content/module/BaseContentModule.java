package com.obraren.content.module;

import android.app.Application;
import android.content.Context;

import com.obraren.content.ContentLog;
import com.obraren.content.ContentParams;

/**
 * Base of the content modules: Module.init initialises each once, and a module serves only when its
 * nativeInit succeeded.
 */
public abstract class BaseContentModule implements IContentBaseModule {
    private Application application;
    private boolean initSuccess;

    public BaseContentModule() {
    }

    final void init(Application application, ContentParams params) {
        this.application = application;
        initSuccess = nativeInit(application, params);
        ContentLog.d(getClass().getSimpleName() + " " + codeName() + " init " + initSuccess);
    }

    /** Whether nativeInit succeeded; logs when it did not. */
    public boolean checkInit() {
        if (!initSuccess) {
            ContentLog.e(getClass().getSimpleName() + " 未初始化");
        }
        return initSuccess;
    }

    @Override
    public Context getApplicationContext() {
        return application;
    }

    public abstract int getCode();

    public abstract String codeName();

    public abstract boolean nativeInit(Application application, ContentParams params);
}
