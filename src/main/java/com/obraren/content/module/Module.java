package com.obraren.content.module;

import android.app.Application;

import com.obraren.content.ContentParams;
import com.obraren.content.info.BaiduModule;
import com.tencent.mmkv.MMKV;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The content modules: init creates and initialises them, get finds the one of a type.
 */
public final class Module {
    private static final List<BaseContentModule> modules = new CopyOnWriteArrayList<>();

    private Module() {
    }

    public static void init(Application application, ContentParams params) {
        MMKV.initialize(application);
        modules.clear();
        modules.add(new BaiduModule());
        for (BaseContentModule module : modules) {
            module.init(application, params);
        }
    }

    /** The module that is a clazz, or null before init. */
    public static <T> T get(Class<T> clazz) {
        for (BaseContentModule module : modules) {
            if (clazz.isInstance(module)) {
                return clazz.cast(module);
            }
        }
        return null;
    }
}
