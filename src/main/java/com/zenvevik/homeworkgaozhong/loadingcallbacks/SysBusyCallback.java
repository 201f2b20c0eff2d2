/*
 * Supplies the layout LoadSir shows for the system-busy state, and keeps the default reload
 * handling.
 */
package com.zenvevik.homeworkgaozhong.loadingcallbacks;

import com.kingja.loadsir.callback.Callback;
import com.zenvevik.homeworkgaozhong.R;

public class SysBusyCallback extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.layout_loading_sys_busy;
    }
}
