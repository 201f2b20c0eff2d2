// Stand-in for LoadSir (com.kingja.loadsir), which no registry serves: only the members the app calls.
package com.kingja.loadsir.core;

import android.content.Context;
import android.view.View;

/** Lets the caller change a state page's view. */
public interface Transport {
    void order(Context context, View view);
}
