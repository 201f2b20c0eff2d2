/*
 * Gives LoadSir the layout for its network-error state, and leaves reload taps to the base
 * Callback.
 */
package com.zenvevik.homeworkgaozhong.loadingcallbacks;

import com.kingja.loadsir.callback.Callback;
import com.zenvevik.homeworkgaozhong.R;

public class NetworkErrorCallback extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.layout_loading_network_error;
    }
}
