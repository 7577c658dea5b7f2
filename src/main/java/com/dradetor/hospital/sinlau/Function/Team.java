/*
 * Shows the doctors of one department, named by the SelectDept extra, in a list drawn by
 * TeamListAdapter, and acts as that adapter's Callback. Before display each doctor's educational,
 * speciality and P3 flags are cleared so every row starts with its memo hidden. Tapping a bookable
 * name calls booking, which filters the shared clinic-hour table down to that doctor's entries,
 * stores the filtered map in shared state and opens OnLineClinicHourList for a result. When
 * RESULT_OK comes back, the go-to-next-page flag is set and this screen finishes as well.
 */
package com.dradetor.hospital.sinlau.Function;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.sinlau.Booking.OnLineClinicHourList;
import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.ClinicItem;
import com.dradetor.mobile.library.data.TeamItem;

import java.util.ArrayList;
import java.util.HashMap;

public class Team extends CommonFunctionCallBackActivity implements TeamListAdapter.Callback{
    /**
     * Extra key used both to read the department from the incoming intent and to pass it on to
     * OnLineClinicHourList.
     */
    public static final String SelectDept= "Select Dept";
    private ListView base;
    private ArrayList<TeamItem> docList;
    private TeamListAdapter teamAdapter;
    private String deptNameString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.team);
        ApplicationShare.getCommonList().setupTheme(this);
        share = (ApplicationShare) getApplication();
        // The flag is cleared on entry and set to true only just before opening the timetable or
        // finishing after RESULT_OK.
        share.setGotoNextPage(false);

        Intent intent = getIntent();
        deptNameString = intent.getStringExtra(SelectDept);


        base = findViewById(R.id.base);
        docList = new ArrayList<>();



        // Teams are grouped by department name, and the group for deptNameString becomes the
        // list's data.
        HashMap<String, ArrayList<TeamItem>> teamList = share.getMemoList.getTeamItemListByDept();

        ArrayList<TeamItem> item = teamList.get(deptNameString);
        // The flags are reset on the TeamItem objects held in the shared map, because docList
        // stores references. Toggles made later in the adapter therefore change those same shared
        // objects.
        for (TeamItem t : item) {
            t.setEducationalShown(false);
            t.setSpecialityShown(false);
            t.setP3(false);
            docList.add(t);
        }
        teamAdapter = new TeamListAdapter(context, R.layout.teamitem, docList);
        teamAdapter.setCallback(context);
        base.setAdapter(teamAdapter);


        final TextView showDeptTitleTV = findViewById(R.id.showDeptTitleTV);
        showDeptTitleTV.setText(deptNameString);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the timetable closes this screen too. Other result codes, apart from
        // 1002, leave it open.
        if (resultCode == RESULT_OK) {
            share.setGotoNextPage(true);
            this.finish();
        }
        else if (resultCode == 1002) {
            this.onUserLeaveHint();
        }
    }

    @Override
    public void refresh() {
        // The adapter's memo buttons change an item's flags and then call this, so every visible
        // row is redrawn with its new memo state.
        teamAdapter.notifyDataSetChanged();
    }

    @Override
    public void booking(TeamItem team) {

        // Items that cannot be booked get an alert after the cover is hidden, instead of a
        // timetable.
        if (team.canBooking()) {

            showTimetable(team, deptNameString);

        } else {
            hideCover();
            CommonFunction.showAlertDialog(context, "醫療團隊", "沒有該醫師的門診資訊");
        }
    }

    /**
     * Clinic hours are nested as department, then an inner key, then a ClinicItem list. Only the
     * entries whose doctor ID equals team's ID are kept. For example, an inner key k1 holding
     * three items, one of them this doctor's, becomes {k1: [that item]}, and a key with no match
     * is dropped.
     */
    private void showTimetable(TeamItem team, String deptName) {

        HashMap<String, HashMap<String, ArrayList<ClinicItem>>> dataList2 = share.getClinicHourList.getClinicHourList();

        HashMap<String, ArrayList<ClinicItem>> list = dataList2.get(deptName);
        // If the department name is not a key in the clinic-hour data, the whole table is searched
        // for any department that lists this doctor's ID.
        if (list == null) {
           String dept = findDeptName(team);
            if (dept != null) {
                list = dataList2.get(dept);
            }
        }
        if (list != null) {
            HashMap<String, ArrayList<ClinicItem>> newList = new HashMap<String, ArrayList<ClinicItem>>();
            for (String key : list.keySet()) {
                ArrayList<ClinicItem> clinicList =  list.get(key);
                ArrayList<ClinicItem> clinicList2 = new ArrayList<ClinicItem>();
                if (clinicList != null) {

                    for (ClinicItem c : clinicList) {
                        if (c.getDocID().equals(team.getId())) {
                            clinicList2.add(c);
                        }
                    }
                    // Empty lists are left out, so an empty newList means the doctor has no clinic
                    // entries here.
                    if (clinicList2.size() != 0) {
                        newList.put(key, clinicList2);
                    }
                }
            }
            if (newList.size() != 0) {
                // The filtered map is stored before the activity starts. The extra still carries
                // the original deptName even when the fallback matched another department.
                share.getClinicHourList.setClinicDataForTeam(newList);


                share.setGotoNextPage(true);
                Intent intent = new Intent();
                intent.setClass(context, OnLineClinicHourList.class);
                intent.putExtra(SelectDept, deptName);
                intent.putExtra(OnLineClinicHourList.IsFromTeam, true);
                // onActivityResult does not check the request code.
                startActivityForResult(intent, 0);


            } else {
                CommonFunction.showAlertDialog(context, "醫療團隊", "沒有該醫師的門診資訊");
            }

        } else {

            CommonFunction.showAlertDialog(context, "醫療團隊", "沒有該醫師的門診資訊");
        }


    }

    /**
     * Returns the key of the first department, in HashMap order, that lists this doctor's ID.
     * Departments whose value is null are skipped. Returns null if there is no match.
     */
    private String findDeptName(TeamItem team) {
        HashMap<String, HashMap<String, ArrayList<ClinicItem>>> dataList2 = share.getClinicHourList.getClinicHourList();

        for (String key : dataList2.keySet()) {

            HashMap<String, ArrayList<ClinicItem>> list = dataList2.get(key);

            if (list == null) {
                continue;
            } else {
                for (String key2 : list.keySet()) {

                    ArrayList<ClinicItem> clinicList = list.get(key2);
                    if (clinicList != null) {
                        for (ClinicItem c : clinicList) {

                            if (c.getDocID().equals(team.getId())) {

                                return key;
                            }
                        }
                    }

                }
            }
        }
        return null;
    }
}
