/*
 * Collects a national ID number, a card number split across three four-character fields, a card
 * password and a validation code, then hands them to LoginButtonListener, which validates them and
 * calls requestLogin. requestLogin copies MHB.requestParams, adds the inputs and posts them to
 * ApiEndpoints.LOGIN with a LoginCallback; on success that callback starts PlanSelectActivity for
 * a result. onActivityResult then either finishes this screen or clears the form and refills it. A
 * remembered card number is read through CryptoPrefs under HEALTH_CARD_NUMBER and split on dashes
 * to prefill the three fields. State shared with the rest of the SDK lives in static MHB fields
 * (errorMessage, resultList, requestParams, token, idNumber), which this activity reads and
 * resets.
 */
package com.calvazo.mhbsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.calvazo.mhbsdk.api.ApiEndpoints;
import com.calvazo.mhbsdk.api.ApiRequest;
import com.calvazo.mhbsdk.util.CryptoPrefs;
import com.calvazo.mhbsdk.dialog.DialogHelper;
import com.calvazo.mhbsdk.dialog.PasswordMaskMethod;
import com.calvazo.mhbsdk.util.SecureStore;
import com.calvazo.mhbsdk.dialog.ValidationCodeView;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 載具登入
 */
public class CardLoginActivity extends AppCompatActivity {

    /**
     * The view fields are package-private because LoginButtonListener and LoginCallback read them
     * directly through their CardLoginActivity reference.
     */
    EditText validationCodeInput;
    ImageView cardNoShowHideImg;
    TextView cardNoHint;
    LinearLayout cardNoInputLayout;
    CheckBox rememberCardNoCheck;
    EditText identityCardNoEdit;
    EditText cardNoEdit1;
    EditText cardNoEdit2;
    EditText cardNoEdit3;
    EditText cardPasswordEdit;
    ValidationCodeView validationCodeView;
    /**
     * Set to this in onCreate, so the listeners and callbacks can use it wherever an Activity or
     * Context is needed.
     */
    Activity activity;

    private Gson gson;
    /**
     * False means the three card fields are masked; the show/hide button flips it and passes it to
     * updateCardNoVisibility.
     */
    boolean cardNoVisible = false;
    private LinearLayout loginInputLayout;
    private LinearLayout maintenancePeriodLayout;
    private LinearLayout bottomButtonBar;

    /**
     * Only decryptString reads this key: each output character is XORed with its index times this
     * value and with the per-call key.
     */
    private static long stringKey = -382200552066263394L;

    private static char[] stringChars = {};

    private RelativeLayout closeButton;
    private RelativeLayout helpButton;
    private RelativeLayout cardNoShowHideButton;
    private TextView reproduceValidationCodeBtn;
    private RelativeLayout clearButton;
    private RelativeLayout loginButton;
    private TextView maintenanceMsg;

    /**
     * LoginCallback passes this to startActivityForResult for PlanSelectActivity; onActivityResult
     * does not compare it, so any returning result is handled the same way.
     */
    static int requestCode = 5006;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // 處理關閉請求
        Bundle intentExtras = getIntent().getExtras();
        // A launch carrying isCloseApp=true finishes before setContentView, so no views or
        // listeners are ever set up for that instance.
        if (intentExtras != null) {
            if (intentExtras.getBoolean("isCloseApp", false)) {
                finish();
                return;
            }
        }

        this.activity = this;
        this.gson = new Gson();

        setContentView(R.layout.activity_login_sdk);

        this.cardNoShowHideImg = findViewById(R.id.nhisdk_card_no_show_hide_img);
        this.maintenanceMsg = findViewById(R.id.maintenance_msg);
        this.cardNoHint = findViewById(R.id.nhisdk_card_no_hint);
        this.cardNoInputLayout = findViewById(R.id.nhisdk_card_no_input_layout);
        this.loginInputLayout = findViewById(R.id.nhisdk_login_input_layout);
        this.maintenancePeriodLayout = findViewById(R.id.maintenance_period_layout);
        this.bottomButtonBar = findViewById(R.id.nhisdk_bottom_btn_bar);

        this.closeButton = findViewById(R.id.nhisdk_close_btn);
        this.helpButton = findViewById(R.id.nhisdk_help_btn);
        this.cardNoShowHideButton = findViewById(R.id.nhisdk_card_no_show_hide_btn);
        this.clearButton = findViewById(R.id.nhisdk_clear_btn);
        this.loginButton = findViewById(R.id.nhisdk_login_btn);

        this.identityCardNoEdit = findViewById(R.id.nhisdk_identity_card_no);
        // AllCaps runs first, so typed letters become upper case, and then the length filter caps
        // the ID at 10 characters.
        this.identityCardNoEdit.setFilters(new InputFilter[]{
                new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(10)
        });

        this.cardNoEdit1 = findViewById(R.id.nhisdk_card_no_edit1);
        this.cardNoEdit2 = findViewById(R.id.nhisdk_card_no_edit2);
        this.cardNoEdit3 = findViewById(R.id.nhisdk_card_no_edit3);
        this.cardPasswordEdit = findViewById(R.id.nhisdk_card_password);
        this.validationCodeInput = findViewById(R.id.nhisdk_validation_code_input);

        this.validationCodeView = findViewById(R.id.nhisdk_validation_code);
        this.reproduceValidationCodeBtn = findViewById(R.id.nhisdk_re_produce_validation_code);
        this.rememberCardNoCheck = findViewById(R.id.nhisdk_remember_card_no);

        // The saved number is filled before the mask is applied, so a prefilled card number starts
        // hidden because cardNoVisible is false.
        fillSavedCardNumber();
        updateCardNoVisibility(cardNoVisible);

        // The ID shows as plain text only while the field has focus and is masked with
        // PasswordMaskMethod once focus leaves.
        this.identityCardNoEdit.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                identityCardNoEdit.setTransformationMethod(new HideReturnsTransformationMethod());
            } else {
                identityCardNoEdit.setTransformationMethod(new PasswordMaskMethod());
            }
        });

        this.closeButton.setOnClickListener(new CloseButtonListener(this));
        this.helpButton.setOnClickListener(v -> {
            Intent helpIntent = new Intent();
            helpIntent.setClass(activity, HelpActivity.class);
            activity.startActivity(helpIntent);
        });

        // Tapping the hint swaps it for the three card fields and puts the cursor in the first
        // one.
        this.cardNoHint.setOnClickListener(v -> {
            cardNoHint.setVisibility(View.GONE);
            cardNoInputLayout.setVisibility(View.VISIBLE);
            cardNoEdit1.requestFocus();
        });

        // The three watchers form an auto-advance chain: a field reaching exactly four characters
        // moves focus to the next card field, and the third moves it to the password field.
        // Deleting back below four does not move focus.
        cardNoEdit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 4) {
                    cardNoEdit2.requestFocus();
                }
            }
        });
        cardNoEdit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 4) {
                    cardNoEdit3.requestFocus();
                }
            }
        });
        cardNoEdit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 4) {
                    cardPasswordEdit.requestFocus();
                }
            }
        });

        // Each tap flips cardNoVisible, swaps the eye icon to match and then re-applies masking to
        // all three card fields.
        this.cardNoShowHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardNoVisible) {
                    cardNoVisible = false;
                    cardNoShowHideImg.setImageResource(R.drawable.nhisdk_icon_see);
                } else {
                    cardNoVisible = true;
                    cardNoShowHideImg.setImageResource(R.drawable.nhisdk_icon_no_see);
                }
                updateCardNoVisibility(cardNoVisible);
            }
        });
        this.reproduceValidationCodeBtn.setOnClickListener(v -> validationCodeView.refresh());
        this.loginButton.setOnClickListener(new LoginButtonListener(this));
        this.clearButton.setOnClickListener(v -> clearInputs());

        // MHB.errorMessage must not be null here. An empty value shows the maintenance panel and
        // hides the login inputs, and any other value does the opposite.
        if (MHB.errorMessage.equals("")) {
            this.maintenancePeriodLayout.setVisibility(View.VISIBLE);
            this.loginInputLayout.setVisibility(View.GONE);
        } else {
            this.maintenancePeriodLayout.setVisibility(View.GONE);
            this.loginInputLayout.setVisibility(View.VISIBLE);
        }
        // Every entry is scanned, and each one whose oType is empty overwrites maintenanceMsg, so
        // the last matching entry sets the text. Each entry must contain oType, or equals throws.
        if (MHB.resultList != null) {
            Iterator<HashMap<String, String>> iterator = MHB.resultList.iterator();
            while (iterator.hasNext()) {
                HashMap<String, String> hashMap = iterator.next();
                if (hashMap.get("oType").equals("")) {
                    this.maintenanceMsg.setText(hashMap.get("oMsg"));
                }
            }
        }
        // Failures in the launch-state check are printed and ignored, so onCreate still completes
        // and the form stays usable.
        try {
            // 啟動狀態為空時開啟 HelpActivity
            if (TextUtils.isEmpty(SecureStore.getInstance().getLaunchState())
                    || SecureStore.getInstance().getLaunchState().equals("")) {
                SecureStore.getInstance().setLaunchState("");
                Intent intent = new Intent();
                intent.setClass(activity, HelpActivity.class);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Resets every input, collapses the card fields back to the hint, unchecks remember and draws
     * a new validation code. Both the clear button and onActivityResult call it.
     */
    final void clearInputs() {
        identityCardNoEdit.setText("");
        cardPasswordEdit.setText("");
        cardNoHint.setVisibility(View.VISIBLE);
        cardNoInputLayout.setVisibility(View.GONE);
        cardNoEdit1.setText("");
        cardNoEdit2.setText("");
        cardNoEdit3.setText("");
        validationCodeInput.setText("");
        rememberCardNoCheck.setChecked(false);

        if (validationCodeView != null) {
            validationCodeView.refresh();
        }
    }

    /**
     * A null transformation method shows the text as typed, and PasswordTransformationMethod masks
     * it. All three card fields always get the same setting.
     */
    final void updateCardNoVisibility(boolean visible) {
        cardNoEdit1.setTransformationMethod(visible ? null : PasswordTransformationMethod.getInstance());
        cardNoEdit2.setTransformationMethod(visible ? null : PasswordTransformationMethod.getInstance());

        if (visible) {
            cardNoEdit3.setTransformationMethod(null);
        } else {
            cardNoEdit3.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * CryptoPrefs.read must return a non-null value, because equals is called on it. An empty
     * value leaves remember unchecked and the card fields collapsed.
     */
    private void fillSavedCardNumber() {
        String savedCardNumber = CryptoPrefs.read("HEALTH_CARD_NUMBER");
        if (savedCardNumber.equals("")) {
            rememberCardNoCheck.setChecked(false);
            cardNoHint.setVisibility(View.VISIBLE);
            cardNoInputLayout.setVisibility(View.GONE);
            return;
        }
        rememberCardNoCheck.setChecked(true);
        // For example, "1234-5678-9012" splits into three parts that go into the three fields.
        // With fewer than three parts the fields stay unchanged, yet the checkbox is still checked
        // and the layout still expanded; extra parts are ignored.
        String[] split = savedCardNumber.split("-");
        if (split != null && split.length > 2) {
            try {
                cardNoEdit1.setText(split[0]);
                cardNoEdit2.setText(split[1]);
                cardNoEdit3.setText(split[2]);
            } catch (Exception ignored) {
            }
        }
        cardNoHint.setVisibility(View.GONE);
        cardNoInputLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Token and ID are cleared whatever comes back. Any result other than RESULT_CANCELED ends
     * this screen. A cancel with isCloseAppOrToLogin set also ends it, and a plain cancel calls
     * clearInputs and then fillSavedCardNumber, in that order, so a remembered number and its
     * checkbox come back after the reset.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MHB.token = "";
        MHB.idNumber = "";
        if (resultCode != RESULT_CANCELED) {
            finish();
            return;
        }

        boolean isCloseAppOrToLogin = false;
        if (data != null && data.getExtras() != null) {
            isCloseAppOrToLogin = data.getExtras().getBoolean("isCloseAppOrToLogin", false);
        }

        if (!isCloseAppOrToLogin) {
            clearInputs();
            fillSavedCardNumber();
        } else {
            finish();
        }
    }

    /**
     * The shared MHB.requestParams map is copied, so adding login fields never changes it for
     * later requests. Dashes are stripped from the card number, turning "1234-5678-9012" into
     * "123456789012". An exception while filling the map is swallowed, and the request is still
     * sent.
     */
    void requestLogin(String idNumber, String cardNumber, String password) {
        HashMap<String, String> params = new HashMap<>(MHB.requestParams);
        try {
            params.put(decryptString(6, '\u4660', 0).intern(), idNumber);
            params.put("", cardNumber.replaceAll("-", ""));
            params.put("", password);
        } catch (Exception ignored) {
        }
        // idNumber is given to the callback so that it can store it in MHB.idNumber only after the
        // server accepts the login. The request is a POST with an empty extra map.
        ApiRequest.request(activity, ApiEndpoints.LOGIN, params, new LoginCallback(this, idNumber),
                ApiRequest.HttpConnectType.HTTP_POST, new HashMap<String, String>());
    }

    /**
     * Shows the message with the check-input button label, and LoginFailedDialogListener receives
     * the dialog's callback.
     */
    void showLoginFailedDialog(String message) {
        DialogHelper.show(activity, message, getString(R.string.nhisdk_login_failed_check),
                new LoginFailedDialogListener(this));
    }

    /**
     * Builds length characters from stringChars starting at offset. Each one is XORed with
     * i*stringKey and with key, and the cast to char keeps only the low 16 bits. offset+length
     * must stay within stringChars.
     */
    static String decryptString(int length, char key, int offset) {
        final char[] array = new char[length];
        for (int i = 0; i < length; i++) {
            array[i] = (char) (stringChars[offset + i] ^ i * stringKey ^ key);
        }
        return new String(array);
    }
}
