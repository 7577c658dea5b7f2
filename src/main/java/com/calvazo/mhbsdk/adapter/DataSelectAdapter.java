/*
 * Backs an expandable list with the MedicalInfoData list it is given and keeps the selection
 * inside those items. Each item's allSelect flag and the check flags of its months are held in
 * step in both directions. Every edit ends in changed(), which redraws the rows and restyles the
 * all-button text view that the screen passed in. A group's children are all of its years' months
 * in one flat list.
 */
package com.calvazo.mhbsdk.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.calvazo.mhbsdk.R;
import com.calvazo.mhbsdk.domain.DataYearMonth;
import com.calvazo.mhbsdk.domain.MedicalDataHistory;
import com.calvazo.mhbsdk.domain.MedicalInfoData;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories of health data, each with its months to pick. A category's box picks all of it,
 * a month's row picks that month; the "all" button of the screen picks or clears everything.
 */
public class DataSelectAdapter extends BaseExpandableListAdapter {
    private final Activity activity;
    private final List<MedicalInfoData> list;
    private final TextView allCheckText;

    public DataSelectAdapter(Activity activity, List<MedicalInfoData> list, TextView allCheckText) {
        this.activity = activity;
        this.list = list;
        this.allCheckText = allCheckText;
    }

    public boolean isAllChecked() {
        for (MedicalInfoData item : list) {
            if (!item.isAllSelect()) {
                return false;
            }
        }
        // The loop also passes for an empty list, so this check makes "all picked" false when
        // there is nothing to pick.
        return !list.isEmpty();
    }

    /**
     * A new list of every category, picked or not. The items are the same objects, so their flags
     * tell the caller what was picked.
     */
    public List<MedicalInfoData> getSelectedData() {
        return new ArrayList<MedicalInfoData>(list);
    }

    public void toggleAll() {
        // If everything is picked, it is all cleared; otherwise, for example with one of three
        // categories picked, everything becomes picked.
        boolean check = !isAllChecked();
        for (MedicalInfoData item : list) {
            select(item, check);
        }
        changed();
    }

    private static void select(MedicalInfoData item, boolean check) {
        item.setAllSelect(check);
        for (DataYearMonth month : months(item)) {
            month.setCheck(check);
        }
    }

    private void changed() {
        // The rows redraw first. Then the all button shows white text on the check background when
        // everything is picked, and grey text otherwise.
        notifyDataSetChanged();
        if (isAllChecked()) {
            allCheckText.setBackgroundResource(R.drawable.nhisdk_medical_dynamin_grid_check_bg);
            allCheckText.setTextColor(activity.getResources().getColor(android.R.color.white));
        } else {
            allCheckText.setBackgroundResource(R.drawable.nhisdk_data_production_all_check_bg);
            allCheckText.setTextColor(activity.getResources().getColor(android.R.color.darker_gray));
        }
    }

    /**
     * Rebuilt on each call: years in list order and months within each, skipping null lists. For
     * example, years of 3 and 2 months give 5 children, and child index 3 is the second year's
     * first month.
     */
    private static List<DataYearMonth> months(MedicalInfoData item) {
        List<DataYearMonth> months = new ArrayList<DataYearMonth>();
        if (item.getoDataHistory() != null) {
            for (MedicalDataHistory history : item.getoDataHistory()) {
                if (history.getDataYearMonthList() != null) {
                    months.addAll(history.getDataYearMonthList());
                }
            }
        }
        return months;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return months(list.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return months(list.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // The ids are positions, which shift when the data changes, so they are not declared
        // stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = activity.getLayoutInflater().inflate(R.layout.nhisdk_data_select_group, parent, false);
        final MedicalInfoData item = list.get(groupPosition);
        ((TextView) view.findViewById(R.id.nhisdk_data_select_group_name)).setText(item.getoCtgyName());
        final CheckBox box = view.findViewById(R.id.nhisdk_data_select_group_check);
        box.setChecked(item.isAllSelect());
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CompoundButton toggles before the listener runs, so isChecked already holds the
                // new state, which is handed to the category and all of its months.
                select(item, box.isChecked());
                changed();
            }
        });
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final CheckedTextView view = (CheckedTextView) activity.getLayoutInflater()
                .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        final MedicalInfoData item = list.get(groupPosition);
        final DataYearMonth month = months(item).get(childPosition);
        view.setText(month.getYearMonth());
        view.setChecked(month.getCheck());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckedTextView does not toggle itself on click, so the month's flag is flipped
                // here and changed() redraws the tick.
                month.setCheck(!month.getCheck());
                // The category counts as fully picked only when every month is. For example, two
                // of three months checked plus this click makes it true, and unchecking any one
                // makes it false.
                boolean all = true;
                for (DataYearMonth other : months(item)) {
                    all = all && other.getCheck();
                }
                item.setAllSelect(all);
                changed();
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
