// Stand-in for LoadSir (com.kingja.loadsir), which no registry serves: only the members the app calls.
package com.kingja.loadsir.core;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows either the wrapped content or one state page; each page is inflated on first use.
 */
public class LoadLayout extends FrameLayout {
    private final List<Class<? extends Callback>> mCallbacks;
    private final Callback.OnReloadListener mOnReloadListener;
    private final Map<Class<? extends Callback>, View> mStateViews = new HashMap<>();
    private View mSuccessView;

    LoadLayout(Context context, List<Class<? extends Callback>> callbacks, Callback.OnReloadListener listener) {
        super(context);
        mCallbacks = callbacks;
        mOnReloadListener = listener;
    }

    void setSuccessView(View view) {
        mSuccessView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    View stateView(Class<? extends Callback> callbackClass) {
        if (!mCallbacks.contains(callbackClass)) {
            throw new IllegalArgumentException(callbackClass.getSimpleName() + " was not added to LoadSir");
        }
        View view = mStateViews.get(callbackClass);
        if (view == null) {
            try {
                // Builds a new Callback from its class through a no-argument constructor; the
                // LoadSir library instead copies the Callback object given to the builder.
                view = callbackClass.newInstance().inflate(getContext(), this, mOnReloadListener);
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            view.setVisibility(GONE);
            addView(view);
            mStateViews.put(callbackClass, view);
        }
        return view;
    }

    void show(View shown) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(getChildAt(i) == shown ? VISIBLE : GONE);
        }
    }

    void showSuccess() {
        show(mSuccessView);
    }
}
