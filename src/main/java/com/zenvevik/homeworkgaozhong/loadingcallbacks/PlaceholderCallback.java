/*
 * Supplies LoadSir's placeholder layout and overrides reload handling for that page.
 */
package com.zenvevik.homeworkgaozhong.loadingcallbacks;

import android.content.Context;
import android.view.View;

import com.kingja.loadsir.callback.Callback;
import com.zenvevik.homeworkgaozhong.R;

public class PlaceholderCallback extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.layout_loading_placeholder;
    }

    @Override
    protected boolean onReloadEvent(Context context, View view) {
        // Returns true and does nothing else, so a tap on this page is taken as handled.
        return true;
    }
}
