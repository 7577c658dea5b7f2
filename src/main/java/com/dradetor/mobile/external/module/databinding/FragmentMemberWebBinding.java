/*
 * Binding for the member web page layout. The constructor looks up the web view by id once and
 * tags the root so the binding can be found again from that view. setVariable accepts only the
 * data variable id, and the view model it receives is stored but never read here. No fields are
 * observed and no bindings are ever pending, so every refresh hook does nothing.
 */
package com.dradetor.mobile.external.module.databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dradetor.hospital.sinlau.BR;
import com.dradetor.mobile.external.module.R;
import com.dradetor.mobile.external.module.member.MemberVM;

/**
 * Written by hand in place of the class that the data-binding compiler generates for
 * fragment_member_web: its web view; the data variable binds nothing.
 */
public class FragmentMemberWebBinding extends ViewDataBinding {
    public final WebView webView;

    protected MemberVM mData;

    public FragmentMemberWebBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observable local fields are registered, which is why onFieldChange never has
        // anything to report.
        super(bindingComponent, root, 0);
        webView = root.findViewById(R.id.webView);
        setRootTag(root);
    }

    public void setData(MemberVM data) {
        mData = data;
    }

    public MemberVM getData() {
        return mData;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other variable id returns false, telling the caller the variable was not taken.
        if (variableId == BR.data) {
            setData((MemberVM) variable);
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
