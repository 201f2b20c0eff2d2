/*
 * Defines a LoadSir state page with a custom layout. A reload tap shows a greeting toast and makes
 * a gift image show its own toast when tapped.
 */
package com.zenvevik.homeworkgaozhong.loadingcallbacks;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.kingja.loadsir.callback.Callback;
import com.zenvevik.homeworkgaozhong.R;

public class CustomCallback extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.layout_loading_custom;
    }

    @Override
    protected boolean onReloadEvent(final Context context, View rootView) {
        Toast.makeText(context.getApplicationContext(), "Hello buddy, how r u! :p", Toast.LENGTH_SHORT).show();
        // The listener is set again on every reload tap, and each call replaces the one before
        // rather than adding another.
        rootView.findViewById(R.id.iv_gift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context.getApplicationContext(), "It's your gift! :p", Toast.LENGTH_SHORT).show();
            }
        });

        // Reports the reload event as handled here.
        return true;
    }
}
