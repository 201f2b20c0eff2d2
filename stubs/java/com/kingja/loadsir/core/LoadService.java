// Stand-in for LoadSir (com.kingja.loadsir), which no registry serves: only the members the app calls.
package com.kingja.loadsir.core;

import com.kingja.loadsir.callback.Callback;

/** The handle that register() returns: switches the pages of one LoadLayout. */
public class LoadService {
    private final LoadLayout mLoadLayout;

    LoadService(LoadLayout loadLayout) {
        mLoadLayout = loadLayout;
    }

    public void showSuccess() {
        mLoadLayout.showSuccess();
    }

    public void showCallback(Class<? extends Callback> callbackClass) {
        mLoadLayout.show(mLoadLayout.stateView(callbackClass));
    }

    public LoadService setCallBack(Class<? extends Callback> callbackClass, Transport transport) {
        transport.order(mLoadLayout.getContext(), mLoadLayout.stateView(callbackClass));
        return this;
    }

    public LoadLayout getLoadLayout() {
        return mLoadLayout;
    }
}
