package androidx.databinding;

import android.view.View;

import com.dradetor.mobile.external.module.R;
import com.dradetor.mobile.external.module.databinding.FragmentMemberProfileBinding;
import com.dradetor.mobile.external.module.databinding.FragmentMemberProfileDetailBinding;
import com.dradetor.mobile.external.module.databinding.FragmentMemberWebBinding;

/**
 * Written by hand in place of the class that the data-binding compiler generates for an app:
 * DataBindingUtil asks it for the binding of an inflated layout. It knows the member module's
 * three bound layouts.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.fragment_member_profile) {
            return new FragmentMemberProfileBinding(component, view);
        } else if (layoutId == R.layout.fragment_member_profile_detail) {
            return new FragmentMemberProfileDetailBinding(component, view);
        } else if (layoutId == R.layout.fragment_member_web) {
            return new FragmentMemberWebBinding(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int brId) {
        if (brId == com.dradetor.hospital.sinlau.BR.data) {
            return "data";
        }
        return brId == com.dradetor.hospital.sinlau.BR._all ? "_all" : null;
    }
}
