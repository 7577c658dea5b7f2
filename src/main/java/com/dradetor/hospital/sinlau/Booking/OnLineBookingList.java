/*
 * Shows a patient's online bookings, received as JSON intent extras, and lets the user cancel one
 * of them. onCreate deserializes the patient and the booking list with Gson, then addNewItem binds
 * an adapter whose row count equals the list size, while getView reads each row's data directly
 * from mBookingList. Tapping a row's cancel button stores that booking in mCancelBookingItem,
 * which the confirmation dialog's callbacks later pass to BookingHelper.cancel. On success the
 * matching reminder is removed and the bookings are queried again to rebuild the list. Other
 * outcomes end in a dialog whose button calls backToMenu, which finishes with RESULT_OK.
 */
package com.dradetor.hospital.sinlau.Booking;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.SubFunction.BookingHelper;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.BookingQueryItem;
import com.dradetor.mobile.library.data.PatientItem;
import com.dradetor.mobile.library.data.RemindItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Locale;

public class OnLineBookingList extends CommonFunctionCallBackActivity{
    
    /**
     * Intent extra keys; the caller stores the patient and the booking list under them as JSON
     * strings.
     */
    public static final String PatientData = "Patient Data";
    public static final String BookingQueryData = "Reg Query Data";
    
    private ArrayList<BookingQueryItem> mBookingList;
    private MyCustomAdapter listBaseAdapter;
    private ListView base;
    /**
     * Set by the row click before the dialog opens, and read later inside the asynchronous cancel
     * callbacks, so it must still hold the chosen booking when those callbacks run.
     */
    private BookingQueryItem mCancelBookingItem;
    private PatientItem patientItem;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.onlinebookingreaderlist);        
        ApplicationShare.getCommonList().setupTheme(this);
         
        base = findViewById(R.id.base);

        Gson mGson = new Gson();
        
        String patientItemJson = this.getIntent().getStringExtra(PatientData);
        
        String bookingListJson = this.getIntent().getStringExtra(BookingQueryData);
        
        patientItem = mGson.fromJson(patientItemJson, PatientItem.class);
        
        // The TypeToken keeps the generic element type, which erasure would otherwise lose, so
        // Gson builds an ArrayList of BookingQueryItem rather than of generic maps.
        mBookingList = mGson.fromJson(bookingListJson, new TypeToken<ArrayList<BookingQueryItem>>(){}.getType());
        
        addNewItem();
    }
    
    @Override
    protected void backToMenu() {
        share.setGotoNextPage(true);
        this.setResult(RESULT_OK);
        this.finish();
    }
    
    /**
     * The String array only supplies the row count; getView ignores its contents and indexes
     * mBookingList by position, so the array length must equal the list size.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {
        public MyCustomAdapter (Context context, int textViewResourceId, String[] objects){
            super(context, textViewResourceId, objects);
        }
        @Override
        public View getView (int position, View convertView, ViewGroup parent){
            @SuppressLint("InflateParams") View row = getLayoutInflater().inflate(R.layout.bookingreaderitem, parent, false);
            final BookingQueryItem item = mBookingList.get(position);
            
            ImageButton userInfoCancelIB = row.findViewById(R.id.cancelBookingIB);
            // The booking travels on the button's tag so that the click listener reads back the
            // booking for its own row.
            userInfoCancelIB.setTag(item);
            userInfoCancelIB.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    BookingQueryItem item = (BookingQueryItem)v.getTag();
                    mCancelBookingItem = item;
                    makeSureCancelBooking(item);
                }
            });
            
            // The row's text views are found by string tags in the item layout, and each one shows
            // a single booking field.
            TextView registerNoTV = row.findViewWithTag("2001");
            registerNoTV.setText(item.getRegisterNo());
            
            TextView dateTV = row.findViewWithTag("2002");
            dateTV.setText(item.getDate());
            
            TextView timeTV = row.findViewWithTag("2003");
            timeTV.setText(item.getTime());
            
            TextView deptTV = row.findViewWithTag("2004");
            deptTV.setText(item.getDeptName());
            
            TextView roomTV = row.findViewWithTag("2005");
            roomTV.setText(item.getRoomNo());
            
            TextView docTV = row.findViewWithTag("2006");
            docTV.setText(item.getDoctor());
            
            return row;
        }
    }
    
    private void addNewItem(){
        // An array of nulls sized to the list; for example, 3 bookings give 3 rows. Each call
        // replaces the adapter, which is how the list refreshes after a cancellation.
        String[] strings = new String[mBookingList.size()];
        listBaseAdapter = new MyCustomAdapter(context, R.layout.bookingreaderitem, strings);
        base.setAdapter(listBaseAdapter);
    }
    
    private void makeSureCancelBooking(BookingQueryItem theItem){
        // A cancel ID equal to the literal text "null" marks a booking that can no longer be
        // cancelled; an informational dialog is shown and no request is sent.
        if (theItem.getCancelID().equals("null")){
            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
            dlgAlert.setTitle("取消掛號");
            dlgAlert.setMessage("取消掛號的期限已經過了，本筆掛號無法取消");
            dlgAlert.setNeutralButton("確定",null);
            dlgAlert.show();
            return;
        }
        // Otherwise the confirmation text is formatted from the booking's date, department and
        // doctor.
        showCancelConfirmDialog("取消掛號確認",String.format(Locale.TAIWAN, "確定要取消 %s %s %s醫師 的門診預約掛號?", theItem.getDate(), theItem.getDeptName(), theItem.getDoctor()));
    }
    
    /**
     * Builds the dialog on the UI thread. Only the positive button starts the cancellation; the
     * negative button just closes the dialog.
     */
    private void showCancelConfirmDialog(final String title,final String message){
        runOnUiThread(new Runnable(){
            public void run(){
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                dlgAlert.setTitle(title);
                dlgAlert.setMessage(message);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int which){
                        // The cover stays up until hideCover runs, which every completion branch
                        // below does.
                        showCover("取消掛號", "取消掛號作業進行中，請稍候");
                        BookingHelper.cancel(patientItem, mCancelBookingItem, new BookingHelper.BookingHelperCallback() {
                            @Override
                            public void cancelDidFinish(boolean didFinish, String errorMsg) {
                                if (didFinish == true){
                                    // The success notice appears here only when more than one
                                    // booking was listed.
                                    if (mBookingList.size() > 1){
                                        CommonFunction.showAlertDialog(context, "取消掛號回覆", "已經取消完成!!");
                                    }
                                    // Rebuilds the reminder from the current zone and the
                                    // cancelled booking so that the matching reminder can be
                                    // removed.
                                    RemindItem new_remind_item = new RemindItem(ApplicationShare.getCommonList().getSelectZone(),mCancelBookingItem);
                                    share.remindHelper.remindListRemove(new_remind_item);
                                    // Queries again. A result with an empty errorMsg replaces the
                                    // list and keeps the user on this page. didFinish with a
                                    // non-empty errorMsg still reports the cancellation as done
                                    // and leaves, and a failed query shows its error and leaves.
                                    BookingHelper.query(patientItem, new BookingHelper.BookingHelperCallback() {
                                        @Override
                                        public void queryDidFinish(boolean didFinish, ArrayList<BookingQueryItem> bookingQueryItems, String errorMsg) {
                                            hideCover();
                                            if (didFinish == true){
                                                if (errorMsg.length() == 0){
                                                    mBookingList = bookingQueryItems;
                                                    addNewItem();
                                                    return;
                                                }
                                                ShowAlertDialogReturn("取消掛號回覆", "已經取消完成!!");
                                                return;
                                            }
                                            ShowAlertDialogReturn("取消掛號回覆", errorMsg);
                                        }
                                    });
                                    // Prevents the failure handling below from also running after
                                    // a successful cancel.
                                    return;
                                }
                                hideCover();
                                ShowAlertDialogReturn("取消掛號回覆", errorMsg);
                            }
                        });
                    }
                };
                dlgAlert.setNegativeButton("離開", null);
                dlgAlert.setPositiveButton("確定取消", listener);
                dlgAlert.show();
            }
        });
    }
    
    /**
     * Its single button calls backToMenu, so dismissing the dialog also closes this page.
     */
    private void ShowAlertDialogReturn(final String title,final String message){
        runOnUiThread(new Runnable(){
            public void run(){
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                dlgAlert.setTitle(title);
                dlgAlert.setMessage(message);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int which){
                        backToMenu();
                    }
                };
                dlgAlert.setNeutralButton("確定",listener);
                dlgAlert.show();
            }
        });
    }
}
