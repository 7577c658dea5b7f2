/*
 * Shows one department's (or a team's) clinic schedule as a row of date buttons above a list of
 * sessions, and can open booking or an indications PDF from it. onCreate takes a date-keyed map of
 * ClinicItem lists from the shared clinic-hour data, then showDateSelectItem builds one button per
 * sorted date and shows the first date. Choosing a date runs showItemDetail, which sorts that
 * date's items, groups them by time slot into showData and sets a new adapter. MyCustomAdapter
 * draws showData as slot headers and session rows, plus a trailing memo row. Tapping a bookable
 * doctor name passes the item as JSON to OnLineBookingSetupDataInput, and returning from a child
 * screen redraws the list.
 */
package com.dradetor.hospital.sinlau.Booking;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.hospital.sinlau.Function.PDFViewer;
import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.DownloadPDF;
import com.dradetor.mobile.library.data.ClinicItem;
import com.dradetor.mobile.library.data.CommandPool;
import com.dradetor.mobile.library.data.OnLineClinicHourListShowItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class OnLineClinicHourList extends CommonFunctionCallBackActivity {
    /**
     * Intent extra key for the department name, used both to look up the schedule and as the
     * screen title.
     */
    public static final String SelectDept = "Select Dept";
    /**
     * Intent extra key for a boolean; when true the team schedule replaces the department lookup.
     */
    public static final String IsFromTeam = "Is From Team";
    /**
     * Date keys of nowShowClinicList in sorted order; a date button's tag minus 1000 is its index
     * here.
     */
    private ArrayList<String> itemKeys;
    /**
     * Shared by the PDF viewer and the booking screen, so a return from either one redraws the
     * rows.
     */
    private final int RequestCode = 9999;
    /**
     * Index into itemKeys of the highlighted date button.
     */
    private int nowSelect;
    /**
     * Flattened list rows for the selected date: a type 0 header per time slot, followed by that
     * slot's type 1 session rows.
     */
    private ArrayList<OnLineClinicHourListShowItem> showData;
    private ListView base;
    private MyCustomAdapter baseAdapter;
    /**
     * Date key to the clinic sessions on that date; every list must be non-empty, because
     * showDateSelectItem reads element 0 for the button labels.
     */
    private HashMap<String, ArrayList<ClinicItem>> nowShowClinicList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.onlinebookinglist);
        ApplicationShare.getCommonList().setupTheme(this);
        
        showData = new ArrayList<OnLineClinicHourListShowItem>();
        itemKeys = new ArrayList<String>();

        Intent intent = getIntent();
        String deptString = intent.getStringExtra(SelectDept);
        // The department lookup always runs, and deptString is still used for the title even when
        // the team data replaces this map below.
        nowShowClinicList = share.getClinicHourList.getClinicHourList().get(deptString);
        
        boolean isFromTeam = intent.getBooleanExtra(IsFromTeam, false);
        if (isFromTeam) {
            nowShowClinicList = share.getClinicHourList.getClinicDataForTeam();
        }
        
        // Must be found before showDateSelectItem, because that call ends in showItemDetail, which
        // sets the adapter on base.
        base = findViewById(R.id.base);

        showDateSelectItem();
        share.getMemoList.showPopupMessage(context, 1, null);

        TextView showDeptTitleTV = findViewById(R.id.showDeptTitleTV);
        showDeptTitleTV.setText(deptString);
        
        ImageButton indicationsIB = findViewById(R.id.indicationsIB);
        indicationsIB.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Covers the screen while the PDF downloads; hideCover in the callback removes it
                // on both success and failure.
                showCover("適應症資訊", "適應症資訊下載中，請稍候再試");

                // The downloader is created on first use and kept in the shared state for later
                // taps.
                if (share.downloadPDF == null) {
                    share.downloadPDF = new DownloadPDF();
                }
                // The PDF source comes from the memo item's indications field, and the result
                // arrives through afterGetPDF.
                share.downloadPDF.downloadPDF(context, share.getMemoList.getMemoItem().getIndications(), new DownloadPDF.AfterGetPDFCallback(){

                    @Override
                    public void afterGetPDF(final boolean success, final String filePath) {
                        // DownloadPDF calls back on its own thread; the screen is changed on the
                        // main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        hideCover();
                        if (success) {
                            Intent intent = new Intent();
                            intent.putExtra(PDFViewer.TITLE_STRING, "適應症");
                            intent.putExtra(PDFViewer.FILE_PATH, filePath);
                            intent.setClass(context, PDFViewer.class);
                            // Sets the shared go-to-next-page flag before launching, as the
                            // booking click also does.
                            share.setGotoNextPage(true);
                            startActivityForResult(intent, RequestCode);
                        } else {
                            Toast.makeText(context, "適應症資訊檔案下載發生錯誤，請稍後再試", Toast.LENGTH_SHORT).show();
                        }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * dateIndex comes from nowSelect, so it is a position in itemKeys.
     */
    private void showItemDetail(int dateIndex) {
        ArrayList<ClinicItem> dateDetail = nowShowClinicList.get(itemKeys.get(dateIndex));

        // Sorts the shared list in place by time, then by numeric status; status must parse as an
        // int or NumberFormatException is thrown. Example: two sessions at time 1 with status "2"
        // and "0" end up with the "0" one first.
        Collections.sort(dateDetail, new Comparator<ClinicItem>() {
            @Override
            public int compare(ClinicItem o1, ClinicItem o2) {
                int time1, time2, status1,status2;
                time1 = o1.getTime();
                time2 = o2.getTime();
                status1 = Integer.parseInt(o1.getStatus());
                status2 = Integer.parseInt(o2.getStatus());
                if (time1 < time2) return -1;
                else if (time1 > time2) return 1;
                else  return Integer.compare(status1, status2);
            }
        });

        HashMap<String, ArrayList<ClinicItem>> itemsByTime = new HashMap<>();
        for (ClinicItem clinicItem: dateDetail) {
            // Only times below 4 are kept; others never appear in the list.
            if (clinicItem.getTime() < 4) {
                String time = String.valueOf(clinicItem.getTime());
                ArrayList<ClinicItem> values = itemsByTime.get(time);
                if (values == null) values = new ArrayList<>();
                values.add(clinicItem);
                itemsByTime.put(time, values);
            }
        }

        showData.clear();
        // A TreeSet orders the string keys; for times 0 to 3 this matches numeric order, so slots
        // appear in time order.
        Set<String> itemSetKeys = new TreeSet<>(itemsByTime.keySet());
        for (String key: itemSetKeys) {
            OnLineClinicHourListShowItem showItem = new OnLineClinicHourListShowItem();
            // The header row carries a bare ClinicItem holding only the slot time, which getView
            // reads back for the header text.
            ClinicItem timeItem = new ClinicItem();
            timeItem.setTime(Integer.parseInt(key));
            showItem.setItem(timeItem);
            showItem.setType(0);
            showData.add(showItem);
            for (ClinicItem item: itemsByTime.get(key)) {
                showItem = new OnLineClinicHourListShowItem();
                showItem.setItem(item);
                showItem.setType(1);
                showData.add(showItem);
            }
        }

        // One extra row at the end shows the timetable memo
        MyCustomAdapter adapter = new MyCustomAdapter(this, R.layout.onlineclinichourlistitem1, new String[showData.size() + 1]);
        baseAdapter = adapter;
        base.setAdapter(adapter);
    }

    private void showDateSelectItem() {
        final Context context = this;
        FrameLayout.LayoutParams framelayoutParam, spaceLayoutParam;
        LinearLayout.LayoutParams lparam, topParam;
        RelativeLayout.LayoutParams rParam;
        int width;

        framelayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        framelayoutParam.gravity = Gravity.CENTER;
        framelayoutParam.setMargins(0, 0, 10, 0);

        spaceLayoutParam = new FrameLayout.LayoutParams(4, FrameLayout.LayoutParams.WRAP_CONTENT);
        spaceLayoutParam.gravity = Gravity.CENTER;

        // The unselected button image's width sizes all three label rows so the text fits over the
        // image.
        width = this.getResources().getDrawable(R.mipmap.booking0201).getIntrinsicWidth();

        topParam = new LinearLayout.LayoutParams(width,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        topParam.topMargin = 2;
        topParam.bottomMargin = 2;
        topParam.gravity = Gravity.CENTER;

        lparam = new LinearLayout.LayoutParams(width,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lparam.gravity = Gravity.CENTER;

        rParam = new RelativeLayout.LayoutParams(width,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        rParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        LinearLayout functionLayout = findViewById(R.id.functionLayout);
        // Rebuilt here from the map; the sorted order fixes both the button order and the index
        // each tag maps to.
        itemKeys = new ArrayList<String>(nowShowClinicList.keySet());
        Collections.sort(itemKeys);
        // Date buttons are tagged with 1000 + their index
        int count = 1000;
        boolean isFirst = true;
        for (String d: itemKeys) {
            // The first session of each date supplies the year, month, day and weekday shown on
            // its button.
            ClinicItem item = nowShowClinicList.get(d).get(0);
            RelativeLayout layout = new RelativeLayout(this);
            layout.setLayoutParams(framelayoutParam);
            functionLayout.addView(layout);

            ImageButton image = new ImageButton(context);
            // Only the first button starts highlighted, matching nowSelect = 0 and the
            // showItemDetail call after the loop.
            if (isFirst) {
                isFirst = false;
                image.setBackgroundResource(R.mipmap.booking0202);
                nowSelect = 0;
            }
            else image.setBackgroundResource(R.mipmap.booking0201);
            layout.addView(image);
            // The Integer tag is matched later by findViewWithTag, which compares by equals, so
            // nowSelect + 1000 finds the same button.
            image.setTag(count);
            count++;

            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout border = findViewById(R.id.functionLayout);
                    // Clears the old highlight before moving it. Example: tapping the third date
                    // (tag 1002) resets the button tagged nowSelect + 1000, sets nowSelect to 2,
                    // highlights tag 1002 and shows itemKeys.get(2).
                    ImageButton oldItem = border.findViewWithTag(nowSelect + 1000);
                    oldItem.setBackgroundResource(R.mipmap.booking0201);
                    nowSelect = Integer.parseInt(v.getTag().toString()) - 1000;
                    oldItem = border.findViewWithTag(nowSelect + 1000);
                    oldItem.setBackgroundResource(R.mipmap.booking0202);
                    showItemDetail(nowSelect);
                }

            });

            LinearLayout layoutX = new LinearLayout(this);
            layoutX.setLayoutParams(rParam);
            layoutX.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(0, 4, 4, 0);
            layout.addView(layoutX);

            TextView text = new TextView(this);
            text.setLayoutParams(lparam);
            text.setText(String.format(Locale.TAIWAN, "%d年", item.getYear()));
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(14);
            layoutX.addView(text);

            text = new TextView(this);
            text.setLayoutParams(topParam);
            text.setText(String.format(Locale.TAIWAN, "%d月%d日", item.getMonth(), item.getDay()));
            text.setGravity(Gravity.CENTER);
            text.setTextColor(Color.WHITE);
            text.setTextSize(14);
            layoutX.addView(text);

            text = new TextView(this);
            text.setLayoutParams(lparam);
            text.setText(item.getWeekDayName());
            text.setTextColor(Color.WHITE);
            text.setTextSize(14);
            text.setGravity(Gravity.CENTER);
            layoutX.addView(text);

            // A 4-pixel-wide spacer follows every date button.
            FrameLayout space = new FrameLayout(this);
            space.setLayoutParams(spaceLayoutParam);
            functionLayout.addView(space);

        }
        // Shows the first date's sessions once all buttons exist.
        showItemDetail(nowSelect);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1002 calls onUserLeaveHint whatever the request code; otherwise a return for
        // RequestCode redraws the rows.
        if (resultCode == 1002) {
            onUserLeaveHint();
        } else if (requestCode == RequestCode) {
            baseAdapter.notifyDataSetChanged();
        }
    }

    private final OnClickListener bookingIBOnClick =
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the ClinicItem set on the doctor name view in getView.
                    ClinicItem item = (ClinicItem) v.getTag();
                    // Checked again at tap time, so a row drawn as bookable can still be refused
                    // with the dialog below.
                    if (item.canBooking()) {
                        // The whole item goes to the booking screen as a Gson JSON string in the
                        // BookingData extra.
                        String data = new Gson().toJson(item);
                        Intent intent = new Intent();
                        intent.setClass(context, OnLineBookingSetupDataInput.class);
                        intent.putExtra(OnLineBookingSetupDataInput.BookingData, data);
                        share.setGotoNextPage(true);
                        startActivityForResult(intent, RequestCode);
                    }
                    else{
                        AlertDialog.Builder builder;
                        builder= new AlertDialog.Builder(context);
                        builder.setTitle("掛號時間已過");
                        builder.setMessage("掛號時間已經過了，現在不接受該門診掛號，請重新選擇");
                        builder.setNeutralButton("確定", null);
                        builder.show();
                    }
                }
            };

    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId,
                               String[] objects) {
            super(context, textViewResourceId, objects);
        }

        /**
         * Inflates a new row on every call, choosing one of three layouts by position and row
         * type; convertView is not used.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();

            // The extra last position, one past the end of showData, shows the timetable memo at
            // the width of the booking03 image.
            if (position == showData.size()) {
                View row = inflater.inflate(R.layout.onlineclinichourlistitem,
                        parent, false);
                
                int imageWidth = getResources().getDrawable(R.mipmap.booking03).getIntrinsicWidth();
                TextView memoTV = row.findViewById(R.id.memo);
                memoTV.setWidth(imageWidth);
                memoTV.setText(share.getMemoList.getMemoItem().getTimetable());
                return row;
            } else {
                OnLineClinicHourListShowItem showItem = showData.get(position);
                ClinicItem item = showItem.getItem();
                if (showItem.getType() == 0) {
                    View row = inflater.inflate(R.layout.onlineclinichourlistitem1, parent, false);
                    TextView tv = row.findViewById(R.id.weekday);
                    // The header text is looked up in CommandPool.timeList by the item's timetable
                    // time.
                    tv.setText(CommandPool.timeList[item.getTimeTableTime()]);
                    return row;
                } else {
                    View row = inflater.inflate(R.layout.onlineclinichourlistitem2, parent, false);
                    TextView text;
                    // Status "0" marks a bookable session; because of the sort, these come first
                    // within each time slot.
                    boolean canBooking = item.getStatus().equals("0");

                    text = row.findViewById(R.id.docName);
                    text.setText(item.getDocName());
                    if (canBooking) {
                        // Only bookable rows respond to taps; the listener is cleared otherwise so
                        // the row cannot start a booking.
                        text.setOnClickListener(bookingIBOnClick);
                    } else {
                        text.setOnClickListener(null);
                    }
                    text.setTag(item);

                    // Non-bookable rows reveal the memo view with the item's booking string.
                    if (!canBooking) {
                        text = row.findViewById(R.id.memo);
                        text.setVisibility(View.VISIBLE);
                        text.setText(item.getBookingString());
                    }
                    return row;
                }
            }
        }
    }
}
