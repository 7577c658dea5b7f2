/*
 * Shows and edits the member profile held in the activity-scoped MemberVM, either for the
 * logged-in member or for a new sign-up. onCreateView may first seed the view model from a
 * parcelable argument (the booking flow), then themes the view, enables or hides fields by login
 * state and wires the buttons. Field buttons open InputHelper dialogs whose results are written
 * into the same MemberItem and posted back to the LiveData so bound views refresh. The send button
 * either updates the profile or adds a member; a new member then goes to the activity's Callback,
 * or is marked logged in, saved and shown on the profile screen.
 */
package com.dradetor.mobile.external.module.member;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;

import com.dradetor.mobile.external.module.R;
import com.dradetor.mobile.external.module.databinding.FragmentMemberProfileDetailBinding;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.utils.helper.InputHelper;
import com.dradetor.mobile.library.data.ICallbackUtils;
import com.dradetor.mobile.external.module.member.tool.MemberManager;

public class MemberProfileDetailFragment extends Fragment {
    private Context context;
    private ICallbackUtils callbackUtils;
    private MemberVM memberVM;
    /**
     * Set only when arguments are present; it decides whether a successful sign-up is handed to
     * the Callback or finished in this fragment.
     */
    private boolean isFromBooking = false;
    /**
     * Stays null unless arguments were supplied; in that case the hosting activity must implement
     * Callback, or the cast throws ClassCastException.
     */
    private Callback callback;

    public MemberProfileDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must implement ICallbackUtils, since progress display goes through it.
        callbackUtils = (ICallbackUtils) requireActivity();
        context = requireActivity();
        // Scoped to the activity, so the same MemberVM and its MemberItem are shared with other
        // fragments of that activity.
        memberVM = ViewModelProviders.of(requireActivity()).get(MemberVM.class);

        // Any non-null arguments bundle is taken as the booking flow; its MemberItem replaces the
        // view model's value before initTheme and the login check read it.
        if(getArguments() != null){ //From Booking
            callback = (Callback) requireActivity();
            MemberItem memberItem = getArguments().getParcelable("MemberItem");
            memberVM.getMemberItem().setValue(memberItem);
            isFromBooking = true;
        }

        FragmentMemberProfileDetailBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_member_profile_detail, container, false);

        initTheme(binding);

        binding.setData(memberVM);
        binding.setLifecycleOwner(getViewLifecycleOwner());

        // Assumes the LiveData already holds a MemberItem. Logged-in members cannot change their
        // ID number or birthday, which are greyed at 0x80 per channel, and the password fields are
        // hidden; new members get every field editable.
        if(memberVM.getMemberItem().getValue().isLogin()){
            binding.idNOBtn.setEnabled(false);
            binding.birthdayBtn.setEnabled(false);
            binding.profilePwdArea.setVisibility(View.GONE);
            binding.rememberPwdIB.setVisibility(View.GONE);
            binding.idNOBtn.setTextColor(Color.rgb(0x80,0x80,0x80));
            binding.birthdayBtn.setTextColor(Color.rgb(0x80,0x80,0x80));
        }else{
            binding.idNOBtn.setEnabled(true);
            binding.birthdayBtn.setEnabled(true);
            binding.profilePwdArea.setVisibility(View.VISIBLE);
            binding.rememberPwdIB.setVisibility(View.VISIBLE);
            binding.idNOBtn.setTextColor(Color.BLACK);
            binding.birthdayBtn.setTextColor(Color.BLACK);
        }

        binding.sendIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(memberVM.getMemberItem().getValue().isLogin()) {
                    callbackUtils.showProgress("", "資料處理中");
                    // MemberVMCallback is an inner class, so it needs an enclosing MemberVM; a new
                    // one is built only for that, while updateProfile is called on the shared
                    // memberVM. Only updateProfileCompletion is overridden here.
                    memberVM.updateProfile(new MemberVM(requireActivity().getApplication()).new MemberVMCallback() {
                        @Override
                        public void updateProfileCompletion(boolean success, String message) {
                            callbackUtils.hideProgress();
                            if (success) {
                                // On success the fragment pops back to the previous screen; on
                                // failure the view model's message is shown in an alert.
                                Navigation.findNavController(v).popBackStack();
                            } else {
                                CommonFunction.showAlertDialog(context, "", message);
                            }
                        }
                    });
                }else{
                    callbackUtils.showProgress("", "資料處理中");
                    memberVM.addMember(new MemberVM(requireActivity().getApplication()).new MemberVMCallback() {
                        @Override
                        public void addMemberCompletion(boolean success, String message) {
                            callbackUtils.hideProgress();
                            if (success) {
                                // In the booking flow the new member is passed to the activity,
                                // and this fragment neither navigates nor saves anything itself.
                                if(isFromBooking){
                                    if(callback != null){
                                        callback.memberProfileDetailDidAddMemberForBooking(memberVM.getMemberItem().getValue());
                                    }
                                }else {
                                    CommonFunction.showAlertDialog(context, "", "您已成功加入會員");
                                    // Outside the booking flow the item is flagged as logged in,
                                    // saved with writeToFile, posted back and added to the member
                                    // list, then the fragment navigates to the profile screen and
                                    // calls verification.
                                    MemberItem memberItem = memberVM.getMemberItem().getValue();
                                    memberItem.setLogin(true);
                                    memberItem.writeToFile(context);
                                    memberVM.getMemberItem().setValue(memberItem);
                                    memberVM.addToMemberList(memberItem);

                                    Navigation.findNavController(v).navigate(R.id.action_updateProfileFragment_to_memberProfileFragment);
                                    MemberManager.getInstance().verification();
                                }
                            } else {
                                CommonFunction.showAlertDialog(context, "", message);
                            }
                        }
                    });
                }
            }
        });

        binding.rememberPwdIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MemberItem memberItem = memberVM.getMemberItem().getValue();
                // Flips the model flag and, separately, the button's selected state, so the two
                // match only while they start out in agreement.
                memberItem.setRememberPwd(!memberItem.isRememberPwd());
                // setValue with the same mutated object still notifies observers, and that
                // notification is what refreshes the bound layout; every edit below follows the
                // same pattern.
                memberVM.getMemberItem().setValue(memberItem);

                view.setSelected(!(view.isSelected()));
            }
        });

        // 按鈕.behavior button
        binding.nameBtn.setOnClickListener(dataInputOnClick);
        binding.idNOBtn.setOnClickListener(dataInputOnClick);
        binding.birthdayBtn.setOnClickListener(dataInputOnClick);
        binding.phoneBtn.setOnClickListener(dataInputOnClick);
        binding.emailBtn.setOnClickListener(dataInputOnClick);
        binding.pwdBtn.setOnClickListener(dataInputOnClick);
        binding.confirmPwdBtn.setOnClickListener(dataInputOnClick);

        return binding.getRoot();
    }

    /**
     * Must run after memberVM is assigned and seeded, because the send button image depends on
     * login state: sendIB2 for logged-in members, sendIB otherwise.
     */
    private void initTheme(FragmentMemberProfileDetailBinding binding){
        Context mContext = MemberManager.getInstance().getConfigItem().getContext();
        int themeIndex = MemberManager.getInstance().getConfigItem().getThemeIndex();
        String resourceName = "profile_detail_profileRL";
        String type = "mipmap";
        // Each resource is looked up by name and type for the current theme index, through the
        // config context from MemberManager.
        int resId = CommonFunction.getThemeResId(mContext,resourceName,type,themeIndex);
        binding.profileRL.setBackgroundResource(resId);

        resourceName = "profile_detail_profilePwdArea";
        type = "mipmap";
        resId = CommonFunction.getThemeResId(mContext,resourceName,type,themeIndex);
        binding.profilePwdArea.setBackgroundResource(resId);

        resourceName = "profile_detail_sendIB";
        type = "drawable";
        if(memberVM.getMemberItem().getValue().isLogin()) resourceName = "profile_detail_sendIB2";
        resId = CommonFunction.getThemeResId(mContext,resourceName,type,themeIndex);
        binding.sendIB.setBackgroundResource(resId);

        resourceName = "profile_detail_rememberPwdIB";
        type = "drawable";
        resId = CommonFunction.getThemeResId(mContext,resourceName,type,themeIndex);
        binding.rememberPwdIB.setBackgroundResource(resId);
    }

    /*
        ================================================
        InputHelper預設點選事件
        ================================================
     */
    private final View.OnClickListener dataInputOnClick = new View.OnClickListener() {
        // Shared by all seven field buttons. It is a field, so it exists as soon as the fragment
        // does, but it reads memberVM only when clicked, after onCreateView has set it.
        @Override
        public void onClick(View view) {
            MemberItem memberItem = memberVM.getMemberItem().getValue();

            String hint = "";
            // These defaults apply if the id matches no branch: an empty hint and default, and no
            // practical length limit.
            int limitNumber = Integer.MAX_VALUE;
            String defaultString = "";

            Button button = (Button) view;

            // 按鈕.behavior button
            if(view.getId() == R.id.nameBtn){
                defaultString = memberItem.getName();
                hint = "請輸入姓名";
                limitNumber = 20;
            }else if(view.getId() == R.id.idNOBtn){
                defaultString = memberItem.getIdNo();
                hint = "請輸入身分證字號";
                limitNumber = 10;
            }else if(view.getId() == R.id.birthdayBtn){
                // Birthday uses its own picker and returns early; its callback stores both the
                // birthday and birthdayCH values that the picker returns.
                InputHelper.getBirthdayTW(context, button, new InputHelper.BirthdayTWCallback() {
                    @Override
                    public void inputCompletion(String year, String month, String birthday, String birthdayCH) {
                        MemberItem memberItem = memberVM.getMemberItem().getValue();
                        memberItem.setBirthday(birthday);
                        memberItem.setBirthdayCH(birthdayCH);
                        memberVM.getMemberItem().setValue(memberItem);
                    }
                });
                return;
            }else if(view.getId() == R.id.phoneBtn){
                String phoneNumber = memberItem.getPhone();
                limitNumber = 10;

                // Phone uses numeric input capped at 10 characters and returns early, so the
                // shared text callback below never handles the phone field.
                InputHelper.getInstance().inputNumber(context, button, "請輸入行動電話", phoneNumber, limitNumber, new InputHelper.Callback() {
                    @Override
                    public void inputCompletion(Button button, String value) {
                        MemberItem memberItem = memberVM.getMemberItem().getValue();
                        memberItem.setPhone(value);
                        memberVM.getMemberItem().setValue(memberItem);
                    }
                });
                return;
            }else if(view.getId() == R.id.emailBtn){
                defaultString = memberItem.getEmail();
                hint = "請輸入E-MAIL";
                limitNumber = 50;
            }else if(view.getId() == R.id.pwdBtn){
                defaultString = memberItem.getPwd();
                hint = "請輸入密碼";
                limitNumber = 20;
            }else if(view.getId() == R.id.confirmPwdBtn){
                defaultString = memberItem.getConfirmPwd();
                hint = "請輸入密碼";
                limitNumber = 20;
            }
            // Name, ID number, e-mail, password and confirm password share this text dialog; the
            // callback branches on the button id to pick the setter.
            InputHelper.getInstance().inputText(context, button, hint, defaultString, limitNumber, new InputHelper.Callback() {
                @Override
                public void inputCompletion(Button button, String value) {
                    MemberItem memberItem = memberVM.getMemberItem().getValue();

                    if(button.getId() == R.id.nameBtn){
                        memberItem.setName(value);

                    }else if(button.getId() == R.id.idNOBtn){
                        // Only letters change; for example, a123456789 becomes A123456789.
                        value = value.toUpperCase(); //英文強制大寫
                        memberItem.setIdNo(value);

                        // For a valid ID, the characters at indexes 6 to 9 become the password, so
                        // A123456789 gives 6789. An empty or invalid ID shows an alert and clears
                        // the password, but the upper-cased ID is still stored.
                        if(!TextUtils.isEmpty(value) && CommonFunction.isValidIDorRCNumber(value)) {
                            String password = value.substring(6, 10);
                            memberItem.setPwd(password);
                        }else{
                            CommonFunction.showAlertDialog(context, "", "輸入的身分證字號不正確");
                            memberItem.setPwd("");
                        }

                    }else if(button.getId() == R.id.emailBtn){
                        memberItem.setEmail(value);

                    }else if(button.getId() == R.id.pwdBtn){
                        // Both password entries are upper-cased before they are stored.
                        memberItem.setPwd(value.toUpperCase()); //英文強制大寫
                    }else if(button.getId() == R.id.confirmPwdBtn){
                        memberItem.setConfirmPwd(value.toUpperCase()); //英文強制大寫
                    }

                    // A button id matched by no branch leaves the item unchanged, but it is still
                    // posted back.
                    memberVM.getMemberItem().setValue(memberItem);
                }
            });
        }
    };

    /*
        ================================================
        介面
        ================================================
     */
    public interface Callback{
        /**
         * Implemented by the hosting activity in the booking flow; it receives the member after a
         * successful sign-up.
         */
        void memberProfileDetailDidAddMemberForBooking(MemberItem memberItem);
    }
}
