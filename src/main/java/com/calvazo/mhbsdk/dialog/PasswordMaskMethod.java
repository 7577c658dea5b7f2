package com.calvazo.mhbsdk.dialog;

import android.text.method.PasswordTransformationMethod;

/**
 * Masks the ID number while its field has no focus.
 */
public class PasswordMaskMethod extends PasswordTransformationMethod {
}
