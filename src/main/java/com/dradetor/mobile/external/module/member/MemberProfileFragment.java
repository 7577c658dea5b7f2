/*
 * Shows the signed-in member's profile screen, binding the activity-scoped MemberVM to the layout
 * and listing push news items held by the MemberManager singleton. The host activity must
 * implement both ICallbackUtils and Callback, because onCreateView casts it to each. Logout asks
 * for confirmation and then calls memberVM.logout. Updating the profile or changing the password
 * first re-checks the password through memberVM.login. A manager callback is registered in
 * onCreateView and removed in onDestroyView, and it reloads the news list whenever the manager
 * reports a verification success.
 */
package com.dradetor.mobile.external.module.member;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;

import com.dradetor.mobile.external.module.R;
import com.dradetor.mobile.external.module.databinding.FragmentMemberProfileBinding;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.utils.helper.InputHelper;
import com.dradetor.mobile.library.data.ICallbackUtils;
import com.dradetor.mobile.external.module.library.data.PushNewsItem;
import com.dradetor.mobile.external.module.member.tool.MemberManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class MemberProfileFragment extends Fragment {
    /**
     * Actions the host activity carries out: logout runs only after memberVM.logout reports
     * success, and showNewsWeb runs only for a tapped news item whose action JSON has a "news"
     * key.
     */
    public interface Callback {
        void logout();
        void showNewsWeb(String title, String url);
    }
    /**
     * Shows and hides the progress indicator around each memberVM call; both refer to the host
     * activity.
     */
    private ICallbackUtils callbackUtils;
    private Context context;
    /**
     * Taken from the activity's ViewModelProvider, so every fragment that asks the same activity
     * for MemberVM gets this same instance.
     */
    private MemberVM memberVM;
    private MemberProfileFragment.Callback callback;
    private MemberNewsAdapter memberNewsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These casts throw ClassCastException at view creation if the host activity lacks either
        // interface.
        callbackUtils = (ICallbackUtils)this.requireActivity();
        this.context = this.requireActivity();
        this.callback = (MemberProfileFragment.Callback) this.requireActivity();
        this.memberVM = ViewModelProviders.of(this.requireActivity()).get(MemberVM.class);
        // getValue() must already be non-null here, or this throws NullPointerException. readFile
        // runs before setData, so the binding sees whatever it loads into the member item.
        this.memberVM.getMemberItem().getValue().readFile(this.context);
        FragmentMemberProfileBinding fragmentMemberProfileBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_member_profile, container, false);
        this.initTheme(fragmentMemberProfileBinding);
        fragmentMemberProfileBinding.setData(this.memberVM);
        // The binding's observers follow this fragment's view and end when it is destroyed.
        fragmentMemberProfileBinding.setLifecycleOwner(this.getViewLifecycleOwner());
        fragmentMemberProfileBinding.logOutIB.setOnClickListener(this.funcBtnOnClick);
        fragmentMemberProfileBinding.updateProfileIB.setOnClickListener(this.funcBtnOnClick);
        fragmentMemberProfileBinding.changePwdIB.setOnClickListener(this.funcBtnOnClick);
        // The adapter is given the manager's list at creation. Item clicks look up the tapped
        // position in the manager's list rather than in the adapter, so both must keep the same
        // items in the same order.
        this.memberNewsAdapter = new MemberNewsAdapter(this.context,
                R.layout.member_push_news_item, MemberManager.getInstance().getPushNewsItems());
        fragmentMemberProfileBinding.base.setAdapter(this.memberNewsAdapter);
        fragmentMemberProfileBinding.base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PushNewsItem pushNewsItem = MemberManager.getInstance().getPushNewsItems().get(position);
                if (pushNewsItem.isHaveAction()) {
                    // The action must be a JSON object. Malformed text throws a Gson syntax
                    // exception, and a non-object such as an array throws IllegalStateException.
                    // Only a "news" member opens the web page; any other key is ignored.
                    JsonObject jsonObject = JsonParser.parseString(pushNewsItem.getAction()).getAsJsonObject();
                    if (jsonObject.has("news")) {
                        callback.showNewsWeb("this is a book", jsonObject.get("news").getAsString());
                    }
                }
            }
        });
        // The callback is registered after the adapter exists, because verificationSuccess refills
        // memberNewsAdapter.
        MemberManager.getInstance().updatePushCount();
        MemberManager.getInstance().addCallback(this.memberManagerCallback);
        return fragmentMemberProfileBinding.getRoot();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addCallback in onCreateView, so the singleton stops calling
        // verificationSuccess once this view is gone.
        MemberManager.getInstance().removeCallback(this.memberManagerCallback);
    }
    /**
     * Each background is looked up by a fixed name and resource type ("mipmap" or "drawable") for
     * the configured theme index. It uses the config item's context, not this fragment's.
     */
    private void initTheme(FragmentMemberProfileBinding fragmentMemberProfileBinding) {
        Context context = MemberManager.getInstance().getConfigItem().getContext();
        int themeIndex = MemberManager.getInstance().getConfigItem().getThemeIndex();
        int resId = CommonFunction.getThemeResId(context, "profile_userIconIV", "mipmap", themeIndex);
        fragmentMemberProfileBinding.userIconIV.setBackgroundResource(resId);
        resId = CommonFunction.getThemeResId(context, "profile_updateProfileIB", "drawable", themeIndex);
        fragmentMemberProfileBinding.updateProfileIB.setBackgroundResource(resId);
        resId = CommonFunction.getThemeResId(context, "profile_changePwdIB", "drawable", themeIndex);
        fragmentMemberProfileBinding.changePwdIB.setBackgroundResource(resId);
        resId = CommonFunction.getThemeResId(context, "profile_logOutIB", "drawable", themeIndex);
        fragmentMemberProfileBinding.logOutIB.setBackgroundResource(resId);
        resId = CommonFunction.getThemeResId(context, "userStatusTV", "mipmap", themeIndex);
        fragmentMemberProfileBinding.userStatusTV.setBackgroundResource(resId);
    }
    /**
     * Builds and shows the new-password dialog. It is reached only after the changePwdIB login
     * check succeeds.
     */
    private void changePwd() {
        View view = LayoutInflater.from(context).inflate(R.layout.member_change_pwd_datainputdialog, null);
        EditText pwdET = view.findViewById(R.id.pwdET);
        EditText confirmPwdET = view.findViewById(R.id.confirmPwdET);
        // One filter array is shared by both fields, capping each at 20 characters.
        InputFilter[] filterArray = { new InputFilter.LengthFilter(20) };
        pwdET.setFilters(filterArray);
        confirmPwdET.setFilters(filterArray);
        // Posting the showSoftInput call defers it until the focus change has been handled. The
        // listener also fires when the field loses focus.
        pwdET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                pwdET.post(new Runnable() {
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(pwdET, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        // Requested after the listener is set, so that listener can run for this first focus.
        pwdET.requestFocus();
        (new AlertDialog.Builder(this.context))
            .setView(view)
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            })
            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String inputString = pwdET.getText().toString();
                    String confirmInputString = confirmPwdET.getText().toString();
                    // The empty check comes before the mismatch check, so two empty fields report
                    // "no input", not a mismatch. Builder buttons dismiss the dialog after
                    // onClick, so on either error the user starts again from changePwdIB.
                    if (inputString.length() == 0 || confirmInputString.length() == 0) {
                        CommonFunction.showAlertDialog(context, "", "沒有輸入新密碼");
                        return;
                    }
                    if (!inputString.equals(confirmInputString)) {
                        CommonFunction.showAlertDialog(context, "", "兩次輸入的新密碼不同");
                        return;
                    }
                    callbackUtils.showProgress("", "資料處理中");
                    // Stored upper-cased, like the passwords entered through InputHelper: "abc1"
                    // becomes "ABC1".
                    memberVM.getMemberItem().getValue().setMemberNewPwd(inputString.toUpperCase());
                    // The result arrives in changePwdCompletion. The progress indicator is hidden
                    // before either branch runs.
                    memberVM.changePwd(new MemberVM(requireActivity().getApplication()).new MemberVMCallback() {
                        @Override
                        public void changePwdCompletion(boolean isSuccess, String message) {
                            callbackUtils.hideProgress();
                            if (isSuccess) {
                                // After a successful password change the user is logged out
                                (new AlertDialog.Builder(context))
                                        .setTitle("")
                                        .setMessage(message)
                                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Runs the same logout path as logOutIB, so
                                                // callback.logout is reached only when logout
                                                // reports success.
                                                memberVM.logout(new MemberVM(requireActivity().getApplication()).new MemberVMCallback() {
                                                    @Override
                                                    public void logoutCompletion(boolean isSuccess, String message) {
                                                        if (isSuccess) {
                                                            if (callback != null) {
                                                                callback.logout();
                                                            }
                                                        } else {
                                                            CommonFunction.showAlertDialog(context, "", message);
                                                        }
                                                    }
                                                });
                                            }
                                        }).show();
                            }
                            else {
                                CommonFunction.showAlertDialog(context, "", message);
                            }
                        }
                    });
                }
            })
            .setCancelable(false)
            .show();
    }
    /**
     * One listener serves all three buttons and picks the action by view ID. An ID other than the
     * three compared here does nothing.
     */
    private final View.OnClickListener funcBtnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            // Logout runs only from the confirmation's positive button. Cancel just closes the
            // dialog.
            if (viewId == R.id.logOutIB) {
                (new AlertDialog.Builder(context))
                        .setMessage("是否確定要登出?")
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                memberVM.logout(new MemberVM(requireActivity().getApplication()).new MemberVMCallback() {
                                    @Override
                                    public void logoutCompletion(boolean isSuccess, String message) {
                                        if (isSuccess) {
                                            if (callback != null) {
                                                callback.logout();
                                            }
                                        }
                                        else {
                                            CommonFunction.showAlertDialog(context, "", message);
                                        }
                                    }
                                });

                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
            else if (viewId == R.id.updateProfileIB) {
                // Re-verify the password by logging in before opening the profile editor
                InputHelper.getInstance().inputText(context, null,
                        "請輸入密碼", memberVM.getMemberItem().getValue().getPwd(),
                        20, new InputHelper.Callback() {
                    @Override
                    public void inputCompletion(Button button, String inputString) {
                        // The typed text, upper-cased, replaces the member item's pwd before
                        // login, so a failed check still leaves the new value stored.
                        memberVM.getMemberItem().getValue().setPwd(inputString.toUpperCase());
                        callbackUtils.showProgress("", "資料處理中");
                        memberVM.login(new MemberVM(requireActivity().getApplication()).new MemberVMCallback() {
                            @Override
                            public void loginCompletion(boolean isSuccess, String message) {
                                callbackUtils.hideProgress();
                                if (isSuccess) {
                                    // Navigation uses the clicked view captured from onClick to
                                    // find the NavController.
                                    Navigation.findNavController(view).navigate(R.id.action_memberProfileFragment_to_updateProfileFragment);
                                }
                                else {
                                    CommonFunction.showAlertDialog(context, "", message);
                                }
                            }
                        });
                    }
                });

            }
            else if (viewId == R.id.changePwdIB) {
                // This is the same password check as updateProfileIB, except the input is
                // prefilled from getConfirmPwd and success opens the new-password dialog instead
                // of navigating.
                InputHelper.getInstance().inputText(context, null,
                        "請輸入密碼", memberVM.getMemberItem().getValue().getConfirmPwd(),
                        20, new InputHelper.Callback() {
                    @Override
                    public void inputCompletion(Button button, String inputString) {
                        memberVM.getMemberItem().getValue().setPwd(inputString.toUpperCase());
                        callbackUtils.showProgress("", "資料處理中");
                        memberVM.login(new MemberVM(requireActivity().getApplication()).new MemberVMCallback() {
                            @Override
                            public void loginCompletion(boolean isSuccess, String message) {
                                callbackUtils.hideProgress();
                                if (isSuccess) {
                                    // The new-password dialog opens only after the entered
                                    // password passes login.
                                    changePwd();
                                }
                                else {
                                    CommonFunction.showAlertDialog(context, "", message);
                                }
                            }
                        });
                    }
                });
            }
        }
    };
    /**
     * Reloads the news list from the manager when it reports a verification success. The adapter
     * is cleared and refilled here, while the notify and the scroll run through runOnUiThread.
     */
    private final MemberManager.MemberManagerCallback memberManagerCallback = new MemberManager.MemberManagerCallback() {
        @Override
        public void verificationSuccess() {
            memberNewsAdapter.clear();
            memberNewsAdapter.addAll(MemberManager.getInstance().getPushNewsItems());
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    memberNewsAdapter.notifyDataSetChanged();
                    // Moves the list back to its first row, but only when there is a row to
                    // select. The ListView is found on the activity by the same "base" ID the
                    // binding uses.
                    if (MemberManager.getInstance().getPushNewsItems().size() != 0) {
                        ((ListView)requireActivity().findViewById(R.id.base)).setSelection(0);
                    }

                }
            });
            // Recounts push items after the adapter has been refilled, as onCreateView does after
            // its first fill.
            MemberManager.getInstance().updatePushCount();
        }
    };
}
