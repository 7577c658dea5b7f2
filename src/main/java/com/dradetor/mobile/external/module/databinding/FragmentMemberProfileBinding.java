/*
 * Shows the member's name in userStatusTV and the phone and e-mail in their text views, taken from
 * the memberItem LiveData of the MemberVM set as data. Three dirty bits drive rebinding: setData
 * sets 0x2, a change in the observed LiveData sets 0x1, and invalidateAll sets 0x4.
 * executeBindings takes and clears them under the lock, then rewrites all three texts if any is
 * set. Observation slot 0 is moved on each bind to whatever LiveData the current MemberVM returns.
 */
package com.dradetor.mobile.external.module.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
 * fragment_member_profile: its views, and the member's name, phone and e-mail bound from
 * data.memberItem.
 */
public class FragmentMemberProfileBinding extends ViewDataBinding {
    public final ImageView userIconIV;
    public final TextView userStatusTV;
    public final TextView profilePhoneTV;
    public final TextView profileEmailTV;
    public final ImageButton updateProfileIB;
    public final ImageButton changePwdIB;
    public final ImageButton logOutIB;
    public final ListView base;

    protected MemberVM mData;
    // 0x1 data.memberItem changed, 0x2 data set, 0x4 everything
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentMemberProfileBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one observed field, slot 0, which updateLiveDataRegistration and
        // onFieldChange use.
        super(bindingComponent, root, 1);
        userIconIV = root.findViewById(R.id.userIconIV);
        userStatusTV = root.findViewById(R.id.userStatusTV);
        profilePhoneTV = root.findViewById(R.id.profilePhoneTV);
        profileEmailTV = root.findViewById(R.id.profileEmailTV);
        updateProfileIB = root.findViewById(R.id.updateProfileIB);
        changePwdIB = root.findViewById(R.id.changePwdIB);
        logOutIB = root.findViewById(R.id.logOutIB);
        base = root.findViewById(R.id.base);
        setRootTag(root);
        // Invalidating here makes the first executeBindings fill the views.
        invalidateAll();
    }

    public void setData(MemberVM data) {
        mData = data;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        // Notifies bindings that observe this one's data variable; requestRebind then schedules
        // executeBindings.
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    public MemberVM getData() {
        return mData;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == BR.data) {
            setData((MemberVM) variable);
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigned, not ORed, since 0x4 already forces a full pass.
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
        // A LiveData change is reported with BR._all; returning true asks the base class for a
        // rebind.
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
            // Flags are cleared before binding, so a change that lands during this pass sets them
            // again for the next one.
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x7L) == 0) {
            return;
        }
        MutableLiveData<MemberItem> memberItem = mData == null ? null : mData.getMemberItem();
        // Re-registering before reading the value moves the observer to the current LiveData; a
        // null unregisters slot 0.
        updateLiveDataRegistration(0, memberItem);
        MemberItem item = memberItem == null ? null : memberItem.getValue();
        // With no data or no member item the texts are set to null, which clears them.
        TextViewBindingAdapter.setText(userStatusTV, item == null ? null : item.getName());
        TextViewBindingAdapter.setText(profilePhoneTV, item == null ? null : item.getPhone());
        TextViewBindingAdapter.setText(profileEmailTV, item == null ? null : item.getEmail());
    }
}
