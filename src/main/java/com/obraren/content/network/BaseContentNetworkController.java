/*
 * Base for content network controllers that ties each controller to its hosting activity's
 * lifecycle, so the controller destroys itself when that activity is destroyed. Subclasses create
 * requests through newRequestBuilder and attach a JSON parser with bindParser.
 */
package com.obraren.content.network;

import android.app.Activity;
import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.obraren.content.utils.ContextCompat;

import org.json.JSONObject;

import unnamed.BaseNetController;
import unnamed.ContentRequestBuilder;
import unnamed.ResponseParser;

public abstract class BaseContentNetworkController extends BaseNetController implements LifecycleEventObserver {

    /**
     * Stays null when the context does not resolve to a ComponentActivity, and destroy resets it
     * to null so a second destroy skips deregistration.
     */
    public Lifecycle lifecycle;

    public BaseContentNetworkController(Context context) {
        super(context);
        Activity activity = ContextCompat.getActivity(context);
        if (activity instanceof ComponentActivity) {
            lifecycle = ((ComponentActivity) activity).getLifecycle();
            lifecycle.addObserver(this);
        }
    }

    public ContentRequestBuilder newRequestBuilder() {
        return ContentRequestBuilder.create(mContext);
    }

    @Override
    @CallSuper
    public void destroy() {
        if (lifecycle != null) {
            lifecycle.removeObserver(this);
            lifecycle = null;
        }
        super.destroy();
    }

    /**
     * Only ON_DESTROY is handled; it runs destroy, which also removes this observer.
     */
    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            destroy();
        }
    }

    public <T> void bindParser(ContentRequest<T> request, final ResponseParser<T, JSONObject> parser) {
        request.setParser(parser);
    }
}
