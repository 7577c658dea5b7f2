/*
 * Fills seven buttons with the member's name, id number, birthday, phone, e-mail, password and
 * confirmation, and marks rememberPwdIB selected from isRememberPwd, all read from the memberItem
 * LiveData of the MemberVM set as data. The dirty bits, the single observed slot 0 and the lock
 * around mDirtyFlags work as in FragmentMemberProfileBinding: any of the bits 0x1, 0x2 or 0x4
 * makes executeBindings rewrite every field.
 */
package com.dradetor.mobile.external.module.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.dradetor.hospital.sinlau.BR;
import com.dradetor.mobile.external.module.R;
import com.dradetor.mobile.external.module.member.MemberItem;
import com.dradetor.mobile.external.module.member.MemberVM;

/**
 * Written by hand in place of the class that the data-binding compiler generates for
 * fragment_member_profile_detail: its views, each field button's text and the remember-password
 * button's state bound from data.memberItem.
 */
public class FragmentMemberProfileDetailBinding extends ViewDataBinding {
    public final RelativeLayout profileRL;
    public final ViewGroup profilePwdArea;
    public final ImageButton sendIB;
    public final ImageButton rememberPwdIB;
    public final Button nameBtn;
    public final Button idNOBtn;
    public final Button birthdayBtn;
    public final Button phoneBtn;
    public final Button emailBtn;
    public final Button pwdBtn;
    public final Button confirmPwdBtn;

    protected MemberVM mData;
    // 0x1 data.memberItem changed, 0x2 data set, 0x4 everything
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentMemberProfileDetailBinding(DataBindingComponent bindingComponent, View root) {
        // One observed field, slot 0, holds the memberItem LiveData.
        super(bindingComponent, root, 1);
        profileRL = root.findViewById(R.id.profileRL);
        profilePwdArea = root.findViewById(R.id.profilePwdArea);
        sendIB = root.findViewById(R.id.sendIB);
        rememberPwdIB = root.findViewById(R.id.rememberPwdIB);
        nameBtn = root.findViewById(R.id.nameBtn);
        idNOBtn = root.findViewById(R.id.idNOBtn);
        birthdayBtn = root.findViewById(R.id.birthdayBtn);
        phoneBtn = root.findViewById(R.id.phoneBtn);
        emailBtn = root.findViewById(R.id.emailBtn);
        pwdBtn = root.findViewById(R.id.pwdBtn);
        confirmPwdBtn = root.findViewById(R.id.confirmPwdBtn);
        setRootTag(root);
        invalidateAll();
    }

    public void setData(MemberVM data) {
        mData = data;
        synchronized (this) {
            // The bit is set under the same lock that executeBindings uses when it takes and
            // clears the flags.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    public MemberVM getData() {
        return mData;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == BR.data) {
            // The cast fails for anything but a MemberVM passed under BR.data.
            setData((MemberVM) variable);
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites every other bit, since 0x4 already asks for a full pass.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 with BR._all, the id a LiveData change arrives with, marks memberItem
        // changed.
        if (localFieldId == 0 && fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The 0x7 mask covers the three known bits; the initial all-ones value passes it as well.
        if ((dirtyFlags & 0x7L) == 0) {
            return;
        }
        MutableLiveData<MemberItem> memberItem = mData == null ? null : mData.getMemberItem();
        // Observation follows the current MemberVM's LiveData; with no data, slot 0 is
        // unregistered.
        updateLiveDataRegistration(0, memberItem);
        // getValue can be null before the LiveData is first set, and every field then falls back
        // to null text.
        MemberItem item = memberItem == null ? null : memberItem.getValue();
        TextViewBindingAdapter.setText(nameBtn, item == null ? null : item.getName());
        TextViewBindingAdapter.setText(idNOBtn, item == null ? null : item.getIdNo());
        TextViewBindingAdapter.setText(birthdayBtn, item == null ? null : item.getBirthdayCH());
        TextViewBindingAdapter.setText(phoneBtn, item == null ? null : item.getPhone());
        TextViewBindingAdapter.setText(emailBtn, item == null ? null : item.getEmail());
        TextViewBindingAdapter.setText(pwdBtn, item == null ? null : item.getPwd());
        TextViewBindingAdapter.setText(confirmPwdBtn, item == null ? null : item.getConfirmPwd());
        // A null item leaves the button unselected rather than keeping its last state.
        rememberPwdIB.setSelected(item != null && item.isRememberPwd());
    }
}
