// Stand-in for LoadSir (com.kingja.loadsir), which no registry serves: only the members the app calls.
package com.kingja.loadsir.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.kingja.loadsir.callback.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state pages added by the builder and wraps an activity's content or a view in a
 * LoadLayout that swaps them.
 */
public class LoadSir {
    private static volatile LoadSir sDefault = new LoadSir(new Builder());
    private final List<Class<? extends Callback>> mCallbacks;
    private final Class<? extends Callback> mDefaultCallback;

    private LoadSir(Builder builder) {
        mCallbacks = builder.mCallbacks;
        mDefaultCallback = builder.mDefaultCallback;
    }

    public static LoadSir getDefault() {
        return sDefault;
    }

    public static Builder beginBuilder() {
        return new Builder();
    }

    public LoadService register(Object target, Callback.OnReloadListener onReloadListener) {
        View content;
        ViewGroup parent;
        if (target instanceof Activity) {
            parent = ((Activity) target).findViewById(android.R.id.content);
            content = parent.getChildAt(0);
        } else {
            content = (View) target;
            parent = (ViewGroup) content.getParent();
        }
        LoadLayout loadLayout = new LoadLayout(content.getContext(), mCallbacks, onReloadListener);
        if (parent != null) {
            int index = parent.indexOfChild(content);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            parent.removeView(content);
            parent.addView(loadLayout, index, params);
        }
        loadLayout.setSuccessView(content);
        LoadService loadService = new LoadService(loadLayout);
        if (mDefaultCallback != null) {
            loadService.showCallback(mDefaultCallback);
        }
        return loadService;
    }

    public static class Builder {
        private final List<Class<? extends Callback>> mCallbacks = new ArrayList<>();
        private Class<? extends Callback> mDefaultCallback;

        public Builder addCallback(Callback callback) {
            // Keeps only the callback's class, so fields set on the passed object are lost; the
            // LoadSir library keeps the object itself.
            mCallbacks.add(callback.getClass());
            return this;
        }

        public Builder setDefaultCallback(Class<? extends Callback> defaultCallback) {
            mDefaultCallback = defaultCallback;
            return this;
        }

        public void commit() {
            sDefault = new LoadSir(this);
        }
    }
}
