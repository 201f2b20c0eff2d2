/*
 * Gives LoadSir the layout for its unknown-error state, and leaves reload taps to the base
 * Callback.
 */
package com.zenvevik.homeworkgaozhong.loadingcallbacks;

import com.kingja.loadsir.callback.Callback;
import com.zenvevik.homeworkgaozhong.R;

public class UnknownErrorCallback extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.layout_loading_unknown_error;
    }
}
