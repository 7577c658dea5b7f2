/*
 * Shows the query results passed from CPReservationDataInput and lets the user book or cancel
 * prescription pickups. onCreate decodes the patient, profile and reservation list from JSON
 * extras, fills the profile header and calls showData. showData flattens each reservation into one
 * info row followed by one row per booking info, kept in showItems, which the adapter reads by
 * position. Booking and cancel buttons both call myBookingProcess with a dropdown index. It builds
 * a CPReservationBookingItem that also carries the current selection of every sibling booking info
 * and sends it through CPReservationHelper.booking. The reply dialog then finishes with RESULT_OK,
 * which also closes the input page.
 */
package com.dradetor.hospital.sinlau.CPReservation;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.SubFunction.CPReservationHelper;
import com.dradetor.mobile.library.SubFunction.CommonList;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.BookingDropdownItem;
import com.dradetor.mobile.library.data.CPReservationBookingDataItem;
import com.dradetor.mobile.library.data.CPReservationBookingInfoItem;
import com.dradetor.mobile.library.data.CPReservationBookingItem;
import com.dradetor.mobile.library.data.CPReservationItem;
import com.dradetor.mobile.library.data.CPReservationProfileItem;
import com.dradetor.mobile.library.data.CPReservationShowItem;
import com.dradetor.mobile.library.data.PatientItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Locale;

public class CPReservationList extends CommonFunctionCallBackActivity
{
    /**
     * Intent extra keys; CPReservationDataInput writes JSON strings under these exact keys.
     */
    public static final String PatientData = "Patient Data";
    public static final String ProfileData = "Profile Data";
    public static final String CPReservationQueryData = "CPReservation Query Data";

    private ListView base;
    private ArrayList<CPReservationItem> cpReservationItems;
    private ArrayList<CPReservationShowItem> showItems;
    private PatientItem patientItem;
    /**
     * Profile shown in the header; its getters are called directly in onCreate, so the ProfileData
     * extra must decode to a non-null object.
     */
    private CPReservationProfileItem profileItem;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cpreservation_list);
        ApplicationShare.getCommonList().setupTheme(this);
        this.base = findViewById(R.id.base);
        Gson gson = new Gson();
        String patientString = this.getIntent().getStringExtra(PatientData);
        String profileItemString = this.getIntent().getStringExtra(ProfileData);
        String cpReservationItemsString = this.getIntent().getStringExtra(CPReservationQueryData);
        this.patientItem = gson.fromJson(patientString, PatientItem.class);
        this.profileItem = gson.fromJson(profileItemString, CPReservationProfileItem.class);
        // A TypeToken is needed because the list's element type is erased at runtime; without it
        // Gson would not produce CPReservationItem elements.
        this.cpReservationItems = gson.fromJson(cpReservationItemsString, new TypeToken<ArrayList<CPReservationItem>>(){}.getType());
        TextView name = findViewById(R.id.nameTV);
        TextView gender = findViewById(R.id.genderTV);
        TextView idNumber = findViewById(R.id.idNumberTV);
        TextView birthday = findViewById(R.id.birthdayTV);
        TextView patientId = findViewById(R.id.patientIdTV);
        name.setText(this.profileItem.getName());
        gender.setText(this.profileItem.getGender());
        idNumber.setText(this.profileItem.getIdNumber());
        birthday.setText(this.profileItem.getBirthday());
        patientId.setText(this.profileItem.getPatientId());
        this.showData();
    }

    public void returnSelectPage()
    {
        share.setGotoNextPage(true);
        setResult(RESULT_OK);
        finish();
    }

    private void showData()
    {
        // Example: two reservations, the first with three booking infos and the second with one,
        // give six rows: info, b0, b1, b2, info, b0.
        ArrayList<CPReservationShowItem> showItems = new ArrayList<>();
        for (CPReservationItem reservationItem : this.cpReservationItems)
        {
            CPReservationShowItem showItem = new CPReservationShowItem();
            showItem.setType(CPReservationShowItem.CPReservationShowItemTypeInfo);
            showItem.setReservationItem(reservationItem);
            showItems.add(showItem);
            for (CPReservationBookingInfoItem bookingInfoItem : reservationItem.getCpReservationBookingInfoItems())
            {
                CPReservationShowItem bookingShowItem = new CPReservationShowItem();
                bookingShowItem.setBookingInfoItem(bookingInfoItem);
                // indexOf returns the position of the first equal element in the reservation's
                // list; the adapter uses this index to pick a background image.
                bookingShowItem.setBookingIndex(reservationItem.getCpReservationBookingInfoItems().indexOf(bookingInfoItem));
                // The whole sibling list is kept on each row so myBookingProcess can send the
                // other entries' current selections along with the changed one.
                bookingShowItem.setCpReservationBookingInfoItems(reservationItem.getCpReservationBookingInfoItems());
                switch (bookingInfoItem.getType())
                {
                    // Invalid entries share the Get row layout, which shows only a description.
                    case CPReservationBookingInfoItem.CPReservationBookingInfoTypeInvalid:
                    case CPReservationBookingInfoItem.CPReservationBookingInfoTypeGet:
                        bookingShowItem.setType(CPReservationShowItem.CPReservationShowItemTypeGet);
                        break;
                    case CPReservationBookingInfoItem.CPReservationBookingInfoTypeBooking:
                        bookingShowItem.setType(CPReservationShowItem.CPReservationShowItemTypeBooking);
                        break;
                    case CPReservationBookingInfoItem.CPReservationBookingInfoTypeBooked:
                        bookingShowItem.setType(CPReservationShowItem.CPReservationShowItemTypeBooked);
                        break;
                }
                showItems.add(bookingShowItem);
            }
        }
        // Stored in the field because getView reads rows from showItems by position, not from the
        // adapter's own data.
        this.showItems = showItems;
        // The array only gives the adapter its row count; its entries stay null and are never
        // read.
        String[] showStrings = new String[showItems.size()];
        this.base.setAdapter(new MyCustomAdapter(this.context, R.layout.cpreservation_info_item, showStrings));
    }

    public class MyCustomAdapter extends ArrayAdapter<String>
    {
        public MyCustomAdapter(Context context, int textViewResourceId, String[] objects)
        {
            super(context, textViewResourceId, objects);
        }
        public View getView (int position, View convertView, ViewGroup parent)
        {
            // A fresh row is inflated on every call, with convertView unused, since the four row
            // types use different layouts.
            LayoutInflater inflater = getLayoutInflater();
            // bookingIndex selects from these four images, so it must lie in 0–3; Get rows use the
            // second set, Booking and Booked rows the first.
            int[] bookBackgroundID1 = new int[] {R.mipmap.drugsbooking09, R.mipmap.drugsbooking0901, R.mipmap.drugsbooking0902, R.mipmap.drugsbooking0903};
            int[] bookBackgroundID2 = new int[] {R.mipmap.drugsbooking10, R.mipmap.drugsbooking1001, R.mipmap.drugsbooking1002, R.mipmap.drugsbooking1003};
            View rowView = null;
            CPReservationShowItem showItem = CPReservationList.this.showItems.get(position);
            TextView drugDateTV;
            TextView drugNumTV;
            TextView drugDeptTV;
            TextView drugDoctorTV;
            TextView drugListTV;
            TextView descTV;
            switch (showItem.getType())
            {
                case CPReservationShowItem.CPReservationShowItemTypeInfo:
                    rowView = inflater.inflate(R.layout.cpreservation_info_item, parent, false);
                    drugDateTV = rowView.findViewById(R.id.drugDateTV);
                    drugNumTV = rowView.findViewById(R.id.drugNumTV);
                    drugDeptTV = rowView.findViewById(R.id.drugDeptTV);
                    drugDoctorTV = rowView.findViewById(R.id.drugDoctorTV);
                    drugListTV = rowView.findViewById(R.id.drugListTV);
                    drugDateTV.setText("開立處方時間 : " + showItem.getReservationItem().getDate());
                    drugNumTV.setText("處方箋號碼 : " + showItem.getReservationItem().getNo());
                    drugDeptTV.setText("科別 : " + showItem.getReservationItem().getDept());
                    drugDoctorTV.setText("開立醫師 : " + showItem.getReservationItem().getDoctor());
                    drugListTV.setText("處方清單 : \n" + showItem.getReservationItem().getDrug());
                    break;
                case CPReservationShowItem.CPReservationShowItemTypeGet:
                    rowView = inflater.inflate(R.layout.cpreservation_get_item, parent, false);
                    descTV = rowView.findViewById(R.id.descTV);
                    descTV.setText(showItem.getBookingInfoItem().getDesc());
                    descTV.setBackgroundResource(bookBackgroundID2[showItem.getBookingIndex()]);
                    break;
                case CPReservationShowItem.CPReservationShowItemTypeBooking:
                    rowView = inflater.inflate(R.layout.cpreservation_booking_item, parent, false);
                    descTV = rowView.findViewById(R.id.descTV);
                    descTV.setText(showItem.getBookingInfoItem().getDesc());
                    descTV.setBackgroundResource(bookBackgroundID1[showItem.getBookingIndex()]);
                    ImageButton bookingIB = rowView.findViewById(R.id.bookingIB);
                    // The show item rides on the button's tag so the shared listener can recover
                    // which booking info was tapped.
                    bookingIB.setTag(showItem);
                    bookingIB.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            final CPReservationShowItem tempShowItem = (CPReservationShowItem) view.getTag();
                            // One dialog entry per dropdown item, in list order, so the chosen
                            // which is the dropdown index passed on.
                            int dialogNumber = tempShowItem.getBookingInfoItem().getBookingDropdownItemList().size();
                            String[] numberStrings = new String[dialogNumber];
                            for (int i=0;i<dialogNumber;i++)
                                numberStrings[i] = tempShowItem.getBookingInfoItem().getBookingDropdownItemList().get(i).getName();
                            CommonList.showItemsDialog(CPReservationList.this.context, "請選擇預約日期", numberStrings, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Index 0 is never booked from here; the cancel path sends
                                    // dropdown item 0, so choosing the first entry does nothing.
                                    if (which > 0)
                                        CPReservationList.this.myBookingProcess(tempShowItem, which);
                                }
                            });
                        }
                    });
                    break;
                case CPReservationShowItem.CPReservationShowItemTypeBooked:
                    rowView = inflater.inflate(R.layout.cpreservation_booked_item, parent, false);
                    descTV = rowView.findViewById(R.id.descTV);
                    descTV.setText(showItem.getBookingInfoItem().getDesc());
                    descTV.setBackgroundResource(bookBackgroundID1[showItem.getBookingIndex()]);
                    TextView descDetailTV = rowView.findViewById(R.id.descDetailTV);
                    descDetailTV.setText(showItem.getBookingInfoItem().getBookingTime());
                    ImageButton cancelIB = rowView.findViewById(R.id.cancelIB);
                    cancelIB.setTag(showItem);
                    cancelIB.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            final CPReservationShowItem tempShowItem = (CPReservationShowItem) view.getTag();
                            // Formatted with Locale.TAIWAN, inserting the booked time into the
                            // confirmation question.
                            String messageString = String.format(Locale.TAIWAN, "確定要取消 %s 的慢箋?", tempShowItem.getBookingInfoItem().getBookingTime());
                            new AlertDialog.Builder(CPReservationList.this.context).setMessage(messageString)
                                .setNegativeButton("不取消", null)
                                .setPositiveButton("確定", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Cancelling is sent as a booking with dropdown item 0.
                                        CPReservationList.this.myBookingProcess(tempShowItem, 0);
                                    }
                                }).show();
                        }
                    });
                    break;
            }
            return rowView;
        }
    }

    /**
     * index picks the entry in showItem's dropdown list to submit for its post key; the request
     * also lists every sibling post key with its current choice.
     */
    private void myBookingProcess(CPReservationShowItem showItem, int index)
    {
        CPReservationBookingItem bookingItem = new CPReservationBookingItem();
        CPReservationBookingDataItem bookingDataItem = new CPReservationBookingDataItem();
        bookingDataItem.setPostKey(showItem.getBookingInfoItem().getPostKey());
        bookingDataItem.setBookingDropdownItem(showItem.getBookingInfoItem().getBookingDropdownItemList().get(index));
        bookingItem.setBookingDataItem(bookingDataItem);
        ArrayList<CPReservationBookingDataItem> bookingDataItems = new ArrayList<>();
        for (CPReservationBookingInfoItem bookingInfoItem : showItem.getCpReservationBookingInfoItems())
        {
            // Siblings with no post key and the one being changed are skipped. Example: siblings
            // with keys "A" (changed), "" and "B" send only "B" as other data.
            if (bookingInfoItem.getPostKey() == null || bookingInfoItem.getPostKey().length() == 0 || bookingInfoItem.getPostKey().equals(bookingDataItem.getPostKey()))
                continue;
            CPReservationBookingDataItem bDataItem = new CPReservationBookingDataItem();
            bDataItem.setPostKey(bookingInfoItem.getPostKey());
            // Defaults to the first dropdown entry, then switches to the first entry marked
            // selected, so each sibling needs a non-empty dropdown list.
            bDataItem.setBookingDropdownItem(bookingInfoItem.getBookingDropdownItemList().get(0));
            for (BookingDropdownItem dropdownItem : bookingInfoItem.getBookingDropdownItemList())
                if (dropdownItem.isSelected())
                {
                    bDataItem.setBookingDropdownItem(dropdownItem);
                    break;
                }
            bookingDataItems.add(bDataItem);
        }
        bookingItem.setOtherBookingDataItemList(bookingDataItems);
        showCover("", "資料處理中，請稍後");
        // The booking is made for the patient decoded from the PatientData extra.
        CPReservationHelper.booking(this.patientItem, bookingItem, new CPReservationHelper.CPReservationHelperCallback()
        {
            @Override
            public void bookingDidFinish(boolean success, String message)
            {
                // The reply is shown whatever success says; showReply then closes the page.
                CPReservationList.this.hideCover();
                CPReservationList.this.showReply(message);
            }
        });
    }

    private void showReply(final String message)
    {
        // Posted with runOnUiThread because it is called from the booking callback; confirming
        // calls returnSelectPage, whose RESULT_OK makes CPReservationDataInput finish too.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(CPReservationList.this.context);
                builder.setTitle("慢箋資訊回覆");
                builder.setMessage(message);
                builder.setNeutralButton("確定", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        CPReservationList.this.returnSelectPage();
                    }
                });
                builder.show();
            }
        });
    }
}
