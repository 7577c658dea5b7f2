package com.dradetor.mobile.library.common;

/**
 * The screen that CommonFunction logs for; CommonFunction names its log tag after its class.
 */
public interface CommonFunctionCallBack {
}
