/*
 * Supplies LoadSir's loading page by returning the layout it should inflate.
 */
package com.zenvevik.homeworkgaozhong.loadingcallbacks;

import com.kingja.loadsir.callback.Callback;
import com.zenvevik.homeworkgaozhong.R;

/**
 * Loading state view, inflated from layout_loading.
 */
public class LoadingCallback extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.layout_loading;
    }
}
