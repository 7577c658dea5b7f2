/*
 * Callback for closing a base activity and showing or hiding progress.
 */
package com.dradetor.mobile.library.data;

public interface ICallbackUtils {
    void navBaseActivityFinish();
    void showProgress(String title, String content);
    void hideProgress();
}
