/*
 * Loads the native RedSdk library at class initialization and exposes one lazily created shared
 * instance, whose increasing handles pair a native command with a later interrupt.
 */
package com.zenvevik.redsdk;

import android.util.Log;

public class RedApi{
    private int mHandle = 1;
    static RedApi mInstance = null;
    /**initialization library*/
    static {
        try {
            System.loadLibrary("RedSdk");
        }catch (UnsatisfiedLinkError e) {
            // The failure is only logged, so each later native call throws UnsatisfiedLinkError.
            Log.e("RedApi", "Load libRedSdk.so fail:"+e.getMessage());
        }
    }
    
    public static RedApi getInstance() {
    	if(mInstance == null) mInstance = new RedApi();
    	return mInstance;
    }

    public int getHandle() {
        // Post-increment returns the current value first: 1, then 2, and so on.
        return mHandle++;
    }

    public native String getSdkVersion();
    public native String execCommand(int handle, String jsonParams);
    public native int interruptCommand(int handle);

}
