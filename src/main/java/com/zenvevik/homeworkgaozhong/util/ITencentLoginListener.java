package com.zenvevik.homeworkgaozhong.util;

/**
 * Called on the main thread once a QQ login has been stored.
 */
public interface ITencentLoginListener {
    void onLoginComplete();
}
