/*
 * Holds one lazily loaded MemberItem in LiveData and runs member actions against it: login,
 * logout, password recovery, registration, profile update and password change. Each action except
 * logout reads the current item and checks its fields in a fixed order. It then either reports the
 * first failing check's message through the callback at once, or hands the item to MemberHelper
 * and reports the server result later. Successful login, profile update and password change save
 * the item with writeToFile, and login and password change also insert or replace it in the stored
 * MemberItemList. Callers fill the item's fields before starting an action, because the actions
 * take no input besides the callback.
 */
package com.dradetor.mobile.external.module.member;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.external.module.library.data.FHCReturnItem;
import com.dradetor.mobile.external.module.member.tool.MemberManager;

public class MemberVM extends AndroidViewModel {
    
    /**
     * Created on the first getMemberItem call, and most methods read it through that getter;
     * logout reads the field directly, so getMemberItem must have been called before logout.
     */
    private MutableLiveData<MemberItem> memberItem;
    
    /**
     * One completion per action: completion is the success flag, and errorMessages is the text to
     * show, which can also be the server's description on success.
     */
    public interface Callback {
        void loginCompletion(boolean completion, String errorMessages);
        void logoutCompletion(boolean completion, String errorMessages);
        void forgetPasswordCompletion(boolean completion, String errorMessages);
        void scanBarcodeCompletion(boolean completion, String errorMessages);
        void addMemberCompletion(boolean completion, String errorMessages);
        void updateProfileCompletion(boolean completion, String errorMessages);
        void changePwdCompletion(boolean completion, String errorMessages);
    }
    
    /**
     * Gives empty bodies for every completion, so a caller overrides only the one for the action
     * it starts. Being an inner class, it is created through a MemberVM instance.
     */
    public abstract class MemberVMCallback implements Callback {
        @Override
        public void loginCompletion(boolean completion, String errorMessages) {}
        @Override
        public void logoutCompletion(boolean completion, String errorMessages) {}
        @Override
        public void forgetPasswordCompletion(boolean completion, String errorMessages) {}
        @Override
        public void scanBarcodeCompletion(boolean completion, String errorMessages) {}
        @Override
        public void addMemberCompletion(boolean completion, String errorMessages) {}
        @Override
        public void updateProfileCompletion(boolean completion, String errorMessages) {}
        @Override
        public void changePwdCompletion(boolean completion, String errorMessages) {}
    }
    
    public MemberVM(Application application) {
        super(application);
    }
    
    /**
     * On the first call, builds the item by reading the saved member file, so values stored by
     * writeToFile are restored after a restart. Later calls return the same LiveData instance.
     */
    public MutableLiveData<MemberItem> getMemberItem() {
        if (memberItem == null) {
            MemberItem item = new MemberItem();
            item.readFile(getApplication().getApplicationContext());
            memberItem = new MutableLiveData<>(item);
        }
        return memberItem;
    }
    
    
    /**
     * Validates ID number, then birthday, then password, and stops at the first empty one; for
     * example, an empty ID and an empty password report only the ID message.
     */
    public void login(final MemberVMCallback callback) {
        final MemberItem item = getMemberItem().getValue();
        //檢查會員資訊
        boolean isParamValid = true;
        String message = "";
        if (TextUtils.isEmpty(item.getIdNo())) {
            isParamValid = false;
            message = "請輸入身分證字號";
        }else if (TextUtils.isEmpty(item.getBirthday())) {
            isParamValid = false;
            message = "請選擇生日";
        }else if (TextUtils.isEmpty(item.getPwd())) {
            isParamValid = false;
            message = "請輸入密碼";
        }
        if (isParamValid) {
            //執行API。
            MemberHelper.login(item, new MemberHelper.MemberHelperCallback() {
                @Override
                public void memberHelperLoginDidFinish(boolean success, FHCReturnItem retValue) {
                    // When callback is null, the item is not updated, saved, listed or signalled
                    // to MemberManager, so login has a local effect only if a callback is passed.
                    if (callback != null) {
                        if (success) {
                            // Only name, phone, email and memo come from the server's member; the
                            // entered ID, birthday and password stay. The login flag is set before
                            // writing, so the saved file records the logged-in state.
                            MemberItem revItem = retValue.getData().getMemberItem();
                            item.setName(revItem.getName());
                            item.setPhone(revItem.getPhone());
                            item.setEmail(revItem.getEmail());
                            item.setMemo(revItem.getMemo());
                            item.setLogin(true);
                            //把資料寫入檔案
                            item.writeToFile(getApplication().getApplicationContext());
                            
                            //保存至會員清單
                            addToMemberList(item);
                            //設定 push 事件。
                            MemberManager.getInstance().setPushInfo(retValue.getData().getPushNewsItems(), retValue.getData().getPushnews_no());
                            //進行會員登入的 callback。
                            MemberManager.getInstance().verificationCallback(true);
                            //回傳給使用者。
                            callback.loginCompletion(success, retValue.getData().getDesc());
                        }else {
                            //取出錯誤字眼
                            String omessage = "", dmessage="";
                            // Prefers the top-level description over the data description, and
                            // falls back to the generic network message when both are empty. For
                            // example, an empty top-level text with a data text of "X" reports
                            // "X".
                            if (retValue!=null) {
                                omessage = retValue.getDesc();
                                if (retValue.getData()!=null) {
                                    dmessage = retValue.getData().getDesc();
                                }
                            }
                            if (omessage.length()==0 && dmessage.length()==0) {
                                callback.loginCompletion(success, "發生不明錯誤，可能是網路問題，請稍後再試。");
                            }else if (omessage.length()!=0) {
                                callback.loginCompletion(success, omessage);
                            }else {
                                callback.loginCompletion(success, dmessage);
                            }
                        }
                    }
                    
                }
            });
        }else {
            // Here isParamValid is false, so the callback gets a failure with the first validation
            // message.
            if (callback!=null) {
                callback.loginCompletion(isParamValid, message);
            }
        }
    }
    
    /**
     * Notifies MemberManager first, whether or not a callback is given. The saved member file is
     * removed only when a callback is passed, and that callback always reports success with an
     * empty message.
     */
    public void logout(MemberVMCallback callback) {
        MemberManager.getInstance().logoutCallback();
        
        if (callback!=null) {
            //直接刪除。
            memberItem.getValue().removeFile(getApplication().getApplicationContext());
            callback.logoutCompletion(true, "");
        }
        
    }
    
    /**
     * Needs only the ID number and birthday, checked in that order; the password is not checked
     * here.
     */
    public void forgetPassword(final MemberVMCallback callback) {
        final MemberItem item = getMemberItem().getValue();
        boolean isParamValid = true;
        String message = "";
        if (TextUtils.isEmpty(item.getIdNo())) {
            isParamValid = false;
            message = "請輸入身分證字號";
        }else if (TextUtils.isEmpty(item.getBirthday())) {
            isParamValid = false;
            message = "請選擇生日";
        }
        
        if (isParamValid) {
            MemberHelper.forgetPassword(item, new MemberHelper.MemberHelperCallback() {
                @Override
                public void memberHelperForgetPasswordDidFinish(boolean success, FHCReturnItem retValue) {
                    if (callback!=null) {
                        if (success) {
                            String message = retValue.getData().getDesc();
                            // A transport success still counts as failure unless getIsValid is
                            // "0". On failure, a description of two characters or fewer is
                            // replaced by a generic "check your data" message, so an empty or
                            // two-letter description shows the generic text.
                            if (retValue.getData().getIsValid().equals("0")) {
                                //驗證有效。
                                callback.forgetPasswordCompletion(success, message);
                            }else {
                                //驗證錯誤，輸出訊息。
                                if (message.length()>2) {
                                    callback.forgetPasswordCompletion(false, message);
                                }else {
                                    callback.forgetPasswordCompletion(false, "資料有誤，請檢查輸入的資料是否正確");
                                }
                            }
                        }else {
                            // A transport failure ignores retValue and always reports the generic
                            // network message.
                            callback.forgetPasswordCompletion(success, "發生不明錯誤，可能是網路問題，請稍後再試。");
                        }
                    }
                }
            });
        }else {
            if (callback!=null) {
                callback.forgetPasswordCompletion(isParamValid, message);
            }
        }
    }
    
    /**
     * Checks run in order: name, ID (empty or failing isValidIDorRCNumber), birthday, phone, email
     * format, password, confirmation, then equality. Equality is checked only after both passwords
     * are known to be non-empty.
     */
    public void addMember(final MemberVMCallback callback) {
        final MemberItem item = getMemberItem().getValue();
        boolean isParamValid = true;
        String message = "";
        if (TextUtils.isEmpty(item.getName())) {
            isParamValid = false;
            message = "請輸入姓名";
        }else if (TextUtils.isEmpty(item.getIdNo()) || !CommonFunction.isValidIDorRCNumber(item.getIdNo())) {
            isParamValid = false;
            message = "請檢查身分證字號是否正確";
        }else if (TextUtils.isEmpty(item.getBirthday())) {
            isParamValid = false;
            message = "請輸入出生日期";
        }else if (TextUtils.isEmpty(item.getPhone())) {
            isParamValid = false;
            message = "請輸入行動電話";
        }else if (!CommonFunction.isValidEmail(item.getEmail())) {
            isParamValid = false;
            message = "請檢查E-MAIL是否正確";
        }else if (TextUtils.isEmpty(item.getPwd())) {
            isParamValid = false;
            message = "請輸入密碼";
        }else if (TextUtils.isEmpty(item.getConfirmPwd())) {
            isParamValid = false;
            message = "請輸入確認密碼";
        }else if (!item.getPwd().equals(item.getConfirmPwd())) {
            isParamValid = false;
            message = "密碼和確認密碼不同";
        }
        
        if (isParamValid) {
            MemberHelper.addMember(item, new MemberHelper.MemberHelperCallback() {
                @Override
                public void memberHelperAddMemberDidFinish(boolean success, FHCReturnItem retValue) {
                    if (callback!=null) {
                        if (success) {
                            // Success only passes on the server description; unlike login, nothing
                            // is saved or added to the member list.
                            callback.addMemberCompletion(success, retValue.getData().getDesc());
                        }else {
                            //取出錯誤字眼
                            String omessage = "", dmessage="";
                            if (retValue!=null) {
                                omessage = retValue.getDesc();
                                if (retValue.getData()!=null) {
                                    dmessage = retValue.getData().getDesc();
                                }
                            }
                            if (omessage.length()==0 && dmessage.length()==0) {
                                callback.addMemberCompletion(success, "發生不明錯誤，可能是網路問題，請稍後再試。");
                            }else if (omessage.length()!=0) {
                                callback.addMemberCompletion(success, omessage);
                            }else {
                                callback.addMemberCompletion(success, dmessage);
                            }
                        }
                    }
                }
            });
        }else {
            if (callback!=null) {
                callback.addMemberCompletion(isParamValid, message);
            }
        }
    }
    
    /**
     * Validates name, then phone, then email format; the ID, birthday and password are not checked
     * for a profile update.
     */
    public void updateProfile(final MemberVMCallback callback) {
        final MemberItem item = getMemberItem().getValue();
        boolean isParamValid = true;
        String message = "";
        if (TextUtils.isEmpty(item.getName())) {
            isParamValid = false;
            message = "請輸入姓名";
        }else if (TextUtils.isEmpty(item.getPhone())) {
            isParamValid = false;
            message = "請輸入行動電話";
        }else if (!CommonFunction.isValidEmail(item.getEmail())) {
            isParamValid = false;
            message = "請檢查E-MAIL是否正確";
        }
        
        if (isParamValid) {
            MemberHelper.updateProfile(item, new MemberHelper.MemberHelperCallback() {
                @Override
                public void memberHelperUpdateProfileDidFinish(boolean success, FHCReturnItem retValue) {
                    if (callback != null) {
                        if (success) {
                            String message = retValue.getData().getDesc();
                            // The item is saved only when the server marks the data valid with
                            // "0". Otherwise the server description is reported as a failure, even
                            // when it is empty, because this method has no fallback text.
                            if (retValue.getData().getIsValid().equals("0")) {
                                //驗證有效。
                                //把資料寫入檔案
                                item.writeToFile(getApplication().getApplicationContext());
                                callback.updateProfileCompletion(success, message);
                            }else {
                                //驗證錯誤，輸出訊息。
                                callback.updateProfileCompletion(false, message);
                            }
                        }else {
                            callback.updateProfileCompletion(success, "發生不明錯誤，可能是網路問題，請稍後再試。");
                        }
                    }
                }
            });
        }else {
            if (callback != null) {
                callback.updateProfileCompletion(isParamValid, message);
            }
        }
    }
    
    /**
     * Requires the current password and the new password, checked in that order; there is no
     * confirmation field for the new one.
     */
    public void changePwd(final MemberVMCallback callback) {
        final MemberItem item = getMemberItem().getValue();
        boolean isParamValid = true;
        String message = "";
        if (TextUtils.isEmpty(item.getPwd())) {
            isParamValid = false;
            message = "請輸入密碼";
        }else if (TextUtils.isEmpty(item.getMemberNewPwd())) {
            isParamValid = false;
            message = "請輸入新密碼";
        }
        
        if (isParamValid) {
            MemberHelper.changePwd(item, new MemberHelper.MemberHelperCallback() {
                @Override
                public void memberHelperChangePwdDidFinish(boolean success, FHCReturnItem retValue) {
                    if (callback != null) {
                        if (success) {
                            String message = retValue.getData().getDesc();
                            // The stored password is replaced by the new one only after the server
                            // accepts the change. This way the file and the member list keep the
                            // password that currently works.
                            if (retValue.getData().getIsValid().equals("0")) {
                                //驗證有效。
                                item.setPwd(item.getMemberNewPwd());
                                //把資料寫入檔案
                                item.writeToFile(getApplication().getApplicationContext());
                                
                                //保存至會員清單
                                addToMemberList(item);
                                callback.changePwdCompletion(success, message);
                            }else {
                                //驗證錯誤，輸出訊息。
                                callback.changePwdCompletion(false, message);
                            }
                        }else {
                            callback.changePwdCompletion(success, "發生不明錯誤，可能是網路問題，請稍後再試。");
                        }
                    }
                }
            });
        }else {
            if (callback != null) {
                callback.changePwdCompletion(isParamValid, message);
            }
        }
    }
    
    /**
     * Loads the saved list and replaces the matching entry at its position, so the order is kept;
     * if no entry matches, the item is appended. The whole list is then saved, so the entries are
     * never duplicated for an existing member.
     */
    public void addToMemberList(MemberItem item) {
        Context context = getApplication().getApplicationContext();
        
        MemberItemList list = new MemberItemList();
        list.load(context);
        if (list.isMemberExist(item)) {
            int index = list.memberIndex(item);
            // If memberIndex gives -1 even though isMemberExist matched, the list is saved
            // unchanged.
            if (index!=-1) {
                list.getMemberItems().remove(index);
                list.getMemberItems().add(index, item);
            }
        }else {
            list.getMemberItems().add(item);
        }
        list.save(context);
    }
}
