/*
 * Lists the appointment reminders kept by share.remindHelper and lets the user delete them or sync
 * more from online booking. The sync button opens OnLineBookingReaderDataInput for a result, and
 * the list is redrawn when that screen returns with the request code. A delete goes through a
 * confirmation dialog and then rebuilds the adapter from the helper's current list. Each row shows
 * the reminder's number and unit, its date with weekday, time slot, department, doctor, register
 * number and reminder number.
 */
package com.dradetor.hospital.sinlau.Function;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.hospital.sinlau.Booking.OnLineBookingReaderDataInput;
import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.CommandPool;
import com.dradetor.mobile.library.data.DisplayTimeItem;
import com.dradetor.mobile.library.data.RemindItem;

import java.util.ArrayList;
import java.util.Locale;

public class PersonalRecord extends CommonFunctionCallBackActivity {
    /**
     * Request code for the sync screen; onActivityResult checks it to decide whether to refresh.
     */
    private final int RequestCode = 3333;
    private ImageButton syncBookingIB;
    private ListView base;
    private MyCustomAdapter listViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.personalrecord);
        ApplicationShare.getCommonList().setupTheme(this);

        syncBookingIB = findViewById(R.id.syncBookingIB);
        syncBookingIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PersonalRecord.this, OnLineBookingReaderDataInput.class);
                intent.putExtra(OnLineBookingReaderDataInput.IsFromRemind, true);
                // The move is marked as in-app so this screen's pause keeps the shared session
                // open while the sync screen runs.
                share.setGotoNextPage(true);
                startActivityForResult(intent, RequestCode);
            }
        });

        base = findViewById(R.id.base);
        listViewAdapter = new MyCustomAdapter(context, R.layout.reminditem, share.remindHelper.getAllremind());
        base.setAdapter(listViewAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 1002 from the child means the user left the app, so the leave hint is relayed and the
        // method returns before the refresh.
        if (resultCode == 1002) {
            onUserLeaveHint();
            return;
        }

        switch (requestCode) {
            case RequestCode:
                // getView reads the helper's current list by position each time, so redrawing
                // picks up reminders the sync screen changed.
                listViewAdapter.notifyDataSetChanged();
                break;
        }
    }

    public class MyCustomAdapter extends ArrayAdapter<RemindItem> {

        public MyCustomAdapter(Context context, int resource, ArrayList<RemindItem> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = getLayoutInflater().inflate(R.layout.reminditem, parent, false);
            // Rows read the reminder from the helper's list, not from the adapter, so the two
            // lists must stay in step.
            final RemindItem item = share.remindHelper.getAllremind().get(position);
            TextView title = row.findViewById(R.id.remindIndex);
            // Reminders are numbered from 1 in list order; position 0 shows as reminder 1.
            title.setText(String.format(Locale.TAIWAN, "看診提醒 %d(%s)", position + 1, ApplicationShare.getCommonList().getRemindUnitName(item.getUnit())));
            ImageButton deleteIB = row.findViewById(R.id.deleteIB);
            // The item travels on the button's tag, so the click handler reads the reminder of its
            // own row.
            deleteIB.setTag(item);
            deleteIB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final RemindItem tempItem = (RemindItem) v.getTag();
                    String alertString = String.format(Locale.TAIWAN, "確定要取消 %d月%d日 %s %s醫師 的門診看診提醒?\n" +
                                    "請注意，本功能僅為取消提醒，並不會取消門診，若是要取消門診掛號，請至\"查詢掛號\"功能取消。",
                            tempItem.getMonth(),
                            tempItem.getDay(),
                            tempItem.getDeptName(),
                            tempItem.getDocName());

                    new AlertDialog.Builder(context)
                            .setTitle("取消看診提醒")
                            .setMessage(alertString)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                // Cancel does nothing beyond closing the dialog.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // After the removal a new adapter is built from the helper's
                                    // list and attached, so numbering and rows are redone from
                                    // scratch.
                                    share.remindHelper.remindListRemove(tempItem);
                                    listViewAdapter = new MyCustomAdapter(context, R.layout.reminditem, share.remindHelper.getAllremind());
                                    base.setAdapter(listViewAdapter);
                                }
                            })
                            .show();
                }
            });
            TextView dateString = row.findViewById(R.id.dateString);
            // For example, year 100 becomes 2011, while a four-digit year passes through
            // unchanged.
            int year = item.getYear();
            // convert a Minguo year to the Gregorian year
            if (year < 1000)
                year += 1911;
            // Builds an eight-digit yyyyMMdd string; for example, 2011, 3 and 5 give 20110305,
            // which DisplayTimeItem parses back to find the weekday name.
            String dateStr = String.format(Locale.TAIWAN, "%04d%02d%02d", year, item.getMonth(), item.getDay());
            DisplayTimeItem dti = new DisplayTimeItem(dateStr, "yyyyMMdd");
            dateString.setText(String.format(Locale.TAIWAN, "%d年%d月%d日 %s",
                    dti.getYear(),
                    dti.getMonth(),
                    dti.getDay(),
                    dti.getWeekDayName()
            ));

            TextView timeString = row.findViewById(R.id.timeString);
            // getTime is an index into CommandPool.timeList, and a value outside the array throws
            // ArrayIndexOutOfBoundsException.
            timeString.setText(CommandPool.timeList[item.getTime()]);

            TextView deptName = row.findViewById(R.id.deptName);
            deptName.setText(item.getDeptName());

            TextView docName = row.findViewById(R.id.docName);
            docName.setText(String.format("%s 醫師", item.getDocName()));

            TextView registerNo = row.findViewById(R.id.registerNo);
            registerNo.setText(String.format(Locale.TAIWAN, "看診號碼: %d", item.getRegisterNo()));

            TextView remindNo = row.findViewById(R.id.remindNo);
            remindNo.setText(String.format(Locale.TAIWAN, "提醒號: %d", item.getRemindNo()));

            return row;
        }
    }
}
