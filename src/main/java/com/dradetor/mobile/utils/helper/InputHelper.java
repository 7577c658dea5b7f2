/*
 * Builds and shows the form input dialogs and reports results through callbacks. inputText and
 * inputNumber differ only in the input type they pass to showInput, and the shorter overloads pass
 * no default text. getBirthdayTW is static and converts the picked date into ROC and western
 * strings before calling back. Nothing is kept between dialogs; each call builds a new one.
 */
package com.dradetor.mobile.utils.helper;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.Locale;

/**
 * Input dialogs of the forms: a text or number field limited to maxLen characters, and the
 * birthday picker. OK hands the text and the button the dialog was opened for (null allowed) to
 * the callback; the callers set the button text themselves. Cancel does nothing.
 */
public class InputHelper {
    /**
     * One shared instance; the class keeps no state, so getInstance always hands out this same
     * object.
     */
    private static final InputHelper instance = new InputHelper();

    public interface Callback {
        void inputCompletion(Button button, String text);
    }

    /**
     * year and month are the ROC year and the month as picked, birthday is "yyyy/MM/dd" (western
     * year) and birthdayCH the ROC form "yyy/MM/dd" shown on the button.
     */
    public interface BirthdayTWCallback {
        void inputCompletion(String year, String month, String birthday, String birthdayCH);
    }

    public static InputHelper getInstance() {
        return instance;
    }

    public void inputText(Context context, Button button, String hint, int maxLen, Callback callback) {
        inputText(context, button, hint, null, maxLen, callback);
    }

    public void inputText(Context context, Button button, String hint, String defaultString, int maxLen, Callback callback) {
        showInput(context, button, hint, defaultString, maxLen, InputType.TYPE_CLASS_TEXT, callback);
    }

    public void inputNumber(Context context, Button button, String hint, int maxLen, Callback callback) {
        inputNumber(context, button, hint, null, maxLen, callback);
    }

    public void inputNumber(Context context, Button button, String hint, String defaultString, int maxLen, Callback callback) {
        showInput(context, button, hint, defaultString, maxLen, InputType.TYPE_CLASS_NUMBER, callback);
    }

    private void showInput(Context context, final Button button, String hint, String defaultString, int maxLen, int inputType, final Callback callback) {
        final EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setInputType(inputType);
        // The length filter caps typed or pasted text at maxLen characters; it also applies to the
        // setText below, so a longer default is cut to maxLen.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
        if (defaultString != null)
            editText.setText(defaultString);
        // The hint doubles as the dialog title.
        new AlertDialog.Builder(context)
                .setTitle(hint)
                .setView(editText)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed, so input of only spaces reaches the callback as an
                        // empty string.
                        callback.inputCompletion(button, editText.getText().toString().trim());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public static void getBirthdayTW(Context context, Button button, final BirthdayTWCallback callback) {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on 1 January of the year 30 years before the current one.
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // ROC years count from 1911: 1990 - 1911 = 79, padded to "079".
                String rocYear = String.format(Locale.TAIWAN, "%03d", year - 1911);
                // DatePicker months start at 0, so May arrives as 4 and becomes "05"; a pick of
                // 1990, 4, 20 gives "1990/05/20" and "079/05/20".
                String monthString = String.format(Locale.TAIWAN, "%02d", month + 1);
                String dayString = String.format(Locale.TAIWAN, "%02d", dayOfMonth);
                callback.inputCompletion(rocYear, monthString,
                        String.format(Locale.TAIWAN, "%04d/%s/%s", year, monthString, dayString),
                        rocYear + "/" + monthString + "/" + dayString);
            }
        }, calendar.get(Calendar.YEAR) - 30, Calendar.JANUARY, 1).show();
    }
}
