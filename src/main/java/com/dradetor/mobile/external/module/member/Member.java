/*
 * Member page that switches between a login form in its own layout and a navigation host fragment
 * it creates afresh on every switch. onCreate picks the starting view from MemberManager's login
 * state. The login buttons run MemberVM calls behind a progress dialog, and a successful login
 * replaces the form with the profile destination. The profile fragment calls back through logout
 * and showNewsWeb, and the back key pops the host's stack before the activity handles it. The form
 * writes into the MemberItem held by the MemberVM, so the screens read one item.
 */
package com.dradetor.mobile.external.module.member;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import com.dradetor.mobile.external.module.R;
import com.dradetor.mobile.external.module.member.tool.MemberManager;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.utils.helper.InputHelper;

/**
 * The member page that MemberManager.start opens: the login form while nobody is logged in, and
 * otherwise the member screens of the navigation graph (profile, profile editor or registration,
 * and the news page). All of them share one MemberVM.
 */
public class Member extends CommonFunctionCallBackActivity implements MemberProfileFragment.Callback {
    private MemberVM memberVM;
    private LinearLayout loginLL;
    private View navHostFL;
    private EditText idNoET;
    private EditText pwdET;
    private Button birthdayBtn;
    /**
     * Null while the login form shows; set by showMemberPage and cleared by showLogin, while the
     * back key and showNewsWeb read it.
     */
    private NavHostFragment navHostFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_activity);
        ApplicationShare.getCommonList().setupTheme(this, "會員專區");

        // ViewModelProviders.of(this) ties the model to this activity, so it outlives a rotation
        // and the item typed so far keeps its values.
        memberVM = ViewModelProviders.of(this).get(MemberVM.class);
        loginLL = findViewById(R.id.memberLoginLL);
        navHostFL = findViewById(R.id.memberNavHostFL);
        idNoET = findViewById(R.id.memberIdNoET);
        pwdET = findViewById(R.id.memberPwdET);
        birthdayBtn = findViewById(R.id.memberBirthdayBtn);

        if (MemberManager.getInstance().getConfigItem().isHiddenRetBtn()) {
            findViewById(R.id.memberRetBtn).setVisibility(View.GONE);
        }
        // Starting at the profile skips the form when MemberManager already reports a login.
        if (MemberManager.getInstance().isLogin()) {
            showMemberPage(R.id.memberProfileFragment);
        } else {
            showLogin();
        }
    }

    /** onClick of the login form's buttons, told apart by tag: 1 login, 2 forgot password, 3 join. */
    public void memberLoginListener(View view) {
        // The typed values go into the view model's own item, not a copy, before any branch runs,
        // so even the join button leaves the typed ID number in the shared item.
        MemberItem item = memberVM.getMemberItem().getValue();
        // The ID is trimmed and upper-cased, so " a123 " becomes "A123"; the password is
        // upper-cased but not trimmed, so spaces in it count.
        item.setIdNo(idNoET.getText().toString().trim().toUpperCase());
        item.setPwd(pwdET.getText().toString().toUpperCase()); //英文強制大寫
        String tag = view.getTag().toString();
        if (tag.equals("1")) {
            showProgress("", "資料處理中");
            // MemberVMCallback is an inner class of MemberVM, so it is created through this
            // memberVM instance; only loginCompletion is overridden, and the progress dialog stays
            // until it runs.
            memberVM.login(memberVM.new MemberVMCallback() {
                @Override
                public void loginCompletion(boolean completion, String errorMessages) {
                    hideProgress();
                    // On success the form is replaced by the profile; on failure the form stays
                    // with the error message shown.
                    if (completion) {
                        showMemberPage(R.id.memberProfileFragment);
                    } else {
                        CommonFunction.showAlertDialog(context, "", errorMessages);
                    }
                }
            });
        } else if (tag.equals("2")) {
            showProgress("", "資料處理中");
            memberVM.forgetPassword(memberVM.new MemberVMCallback() {
                @Override
                public void forgetPasswordCompletion(boolean completion, String errorMessages) {
                    hideProgress();
                    // The same alert shows on both outcomes, since the message text carries the
                    // result either way.
                    CommonFunction.showAlertDialog(context, "", errorMessages);
                }
            });
        } else {
            // Tag 3, and any other tag, opens the profile editor as the graph's start destination.
            showMemberPage(R.id.updateProfileFragment);
        }
    }

    public void memberBirthdayListener(View view) {
        // The picked date is stored in both forms on the shared item: birthday for the service
        // requests and birthdayCH for the button and the next showLogin.
        InputHelper.getBirthdayTW(context, birthdayBtn, new InputHelper.BirthdayTWCallback() {
            @Override
            public void inputCompletion(String year, String month, String birthday, String birthdayCH) {
                MemberItem item = memberVM.getMemberItem().getValue();
                item.setBirthday(birthday);
                item.setBirthdayCH(birthdayCH);
                birthdayBtn.setText(birthdayCH);
            }
        });
    }

    private void showLogin() {
        // Removing the host with commitNow drops the member screens and their back stack at once,
        // so the back key finds nothing to pop.
        if (navHostFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(navHostFragment).commitNow();
            navHostFragment = null;
        }
        MemberItem item = memberVM.getMemberItem().getValue();
        // The ID number and birthday are kept for the next try, while the password field is always
        // cleared.
        idNoET.setText(item.getIdNo());
        birthdayBtn.setText(item.getBirthdayCH());
        pwdET.setText("");
        navHostFL.setVisibility(View.GONE);
        loginLL.setVisibility(View.VISIBLE);
    }

    /** Shows the member screens, starting at the given destination of the graph. */
    private void showMemberPage(int startDestination) {
        loginLL.setVisibility(View.GONE);
        navHostFL.setVisibility(View.VISIBLE);
        // A new host each time means the graph begins at the requested destination with an empty
        // back stack.
        NavHostFragment fragment = new NavHostFragment();
        // commitNow attaches the fragment synchronously, so getNavController on the following
        // lines finds a host that has already been created.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.memberNavHostFL, fragment)
                .setPrimaryNavigationFragment(fragment)
                .commitNow();
        navHostFragment = fragment;
        NavController navController = fragment.getNavController();
        NavGraph graph = navController.getNavInflater().inflate(R.xml.member_nav_graph);
        // Overriding the start destination lets one graph open on the profile after login or on
        // the editor for joining.
        graph.setStartDestination(startDestination);
        navController.setGraph(graph);
    }

    @Override
    public void logout() {
        // The stored login is gone; the shared item still holds the old member until replaced.
        memberVM.getMemberItem().setValue(new MemberItem());
        // The fresh item is empty, so showLogin fills the form with an empty ID number and
        // birthday.
        showLogin();
    }

    @Override
    public void showNewsWeb(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(MemberWebFragment.FUN_Name, title);
        bundle.putString(MemberWebFragment.SHOW_URL, url);
        // Title and address travel under MemberWebFragment's argument keys, and the action id is
        // the one leading from the profile destination.
        navHostFragment.getNavController().navigate(R.id.action_memberProfileFragment_to_memberWebFragment, bundle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves the news page or the editor for the profile.
        if (keyCode == KeyEvent.KEYCODE_BACK && navHostFragment != null
                && navHostFragment.getNavController().getPreviousBackStackEntry() != null) {
            // Returning true consumes the key; with no previous entry, or while the login form
            // shows, the activity handles back as usual.
            navHostFragment.getNavController().popBackStack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
