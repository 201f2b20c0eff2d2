/*
 * Supplies the layout LoadSir shows for its empty state, and keeps the base Callback's reload
 * behaviour.
 */
package com.zenvevik.homeworkgaozhong.loadingcallbacks;

import com.kingja.loadsir.callback.Callback;
import com.zenvevik.homeworkgaozhong.R;

public class EmptyCallback extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.layout_loading_empty;
    }
}
