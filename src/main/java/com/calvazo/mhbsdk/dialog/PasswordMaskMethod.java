package com.calvazo.mhbsdk.dialog;

import android.text.method.PasswordTransformationMethod;

/**
 * Masks the ID number while its field has no focus. ResponseParser is util.json.ResponseParser
 * under the name the callbacks use.
 */
public class PasswordMaskMethod extends PasswordTransformationMethod {

    public static class ResponseParser extends com.calvazo.mhbsdk.util.json.ResponseParser {
    }
}
