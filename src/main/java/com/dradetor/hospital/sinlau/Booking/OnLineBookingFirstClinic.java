/*
 * Collects a patient's registration details for one clinic session and submits them as an online
 * booking. onCreate reads the patient and clinic as JSON intent extras, and setup fetches the
 * option lists that every picker dialog reads from, so those lists must have loaded before any
 * picker opens. inputDataDialog routes each tagged view to a text, number, birthday or list
 * dialog; each result is written both into patientItem and onto the tapped button.
 * allFunctionkButtonlistener checks the button texts and calls BookingHelper.register.
 * bookingCallback then stores a reminder, may offer to save the patient as a user, and closes the
 * screen through returnSelectPage.
 */
package com.dradetor.hospital.sinlau.Booking;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.SubFunction.BookingHelper;
import com.dradetor.mobile.library.SubFunction.CommonList;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.BookingDropdownDataItem;
import com.dradetor.mobile.library.data.BookingDropdownItem;
import com.dradetor.mobile.library.data.BookingRadioDataItem;
import com.dradetor.mobile.library.data.ClinicItem;
import com.dradetor.mobile.library.data.PatientItem;
import com.dradetor.mobile.library.data.RemindItem;
import com.dradetor.mobile.library.data.UserItem;
import com.dradetor.mobile.utils.helper.InputHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one mutable form model, patientItem, which the dialogs fill field by field while the
 * matching buttons show the same values for validation to read.
 */
public class OnLineBookingFirstClinic extends CommonFunctionCallBackActivity {

    /**
     * Intent extra key whose value must be a JSON-serialized ClinicItem; it is sent unchanged to
     * register and to the reminder.
     */
    public static final String ClinicData = "Schedule Data" ;
    /**
     * Intent extra key whose value must be a JSON-serialized PatientItem; only its ID number
     * survives a reset.
     */
    public static final String PatientData = "Patient Data";
    /**
     * Result code that returnSelectPage sets before finishing, so the launching screen can tell
     * that a booking flow ended.
     */
    public static final int BookingRequestDone = 9999;
    /**
     * Clinic session being booked, fixed for the activity's lifetime.
     */
    private ClinicItem clinicItem;
    /**
     * Form model that every input callback writes into; reset replaces it with a fresh instance
     * that keeps only the ID number.
     */
    private PatientItem patientItem;
    /**
     * Root container that reset searches by string tag; every tag listed there must exist under
     * it, or findViewWithTag returns null and the loop throws.
     */
    private RelativeLayout base ;
    /**
     * Exercise and work option lists; they stay null until formData succeeds, so the pickers that
     * read them throw if opened earlier.
     */
    private BookingRadioDataItem radioDataItem;
    /**
     * Address, gender, smoke, drink and betel-nut option lists; choiceMainArea replaces this
     * object with one loaded for the chosen county.
     */
    private BookingDropdownDataItem dropdownDataItem;

    /**
     * Must be started with both extras present. Gson returns null for a missing string, and setup
     * then throws on patientItem.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView; Android rejects the
        // request once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.onlinebookingfirstclinic);
        ApplicationShare.getCommonList().setupTheme(this);
        base = findViewById(R.id.base);
        String userData = getIntent().getStringExtra(PatientData);
        String scheduleData = getIntent().getStringExtra(ClinicData) ;
        Gson gson = new Gson();
        patientItem = gson.fromJson(userData, PatientItem.class);
        clinicItem = gson.fromJson(scheduleData, ClinicItem.class);
        // setup runs last because it reads patientItem, which the two fromJson calls above set.
        setup();
    }

    /**
     * Shows the fixed ID number, then loads the option lists asynchronously behind a loading
     * cover. On success it stores both lists and preselects the first county and the first gender.
     */
    private void setup() {
        ((Button)findViewById(R.id.idNumberBtn)).setText(patientItem.getIdNumber());
        // The cover blocks input until formData answers, because the pickers need the lists it
        // delivers.
        showCover("", "資料加載中");
        BookingHelper.formData(new BookingHelper.BookingHelperCallback() {
            @Override
            public void formDataDidFinish(boolean success, BookingDropdownDataItem dropdownDataItem, BookingRadioDataItem radioDataItem) {
                if (success) {
                    hideCover();
                    // The qualified this is needed because the callback parameters share names
                    // with the fields.
                    OnLineBookingFirstClinic.this.radioDataItem = radioDataItem;
                    OnLineBookingFirstClinic.this.dropdownDataItem = dropdownDataItem;
                    // Takes entry 0 as the default county; an empty list would throw
                    // IndexOutOfBoundsException here.
                    patientItem.setAddressMainArea(OnLineBookingFirstClinic.this.dropdownDataItem.getMainArea().get(0));
                    ((Button)findViewById(R.id.addressCityBtn)).setText(patientItem.getAddressMainArea().getName());

                    // Gender likewise defaults to the first entry, so the gender button is never
                    // blank after a successful load.
                    patientItem.setGender(OnLineBookingFirstClinic.this.dropdownDataItem.getGender().get(0));
                    ((Button)findViewById(R.id.genderBtn)).setText(patientItem.getGender().getName());
                } else {
                    CommonFunction.showAlertDialog(context, "", "資料加載失敗，請稍後再試。");
                }
            }
        });
    }

    /**
     * Clears the whole form back to its starting state but keeps the ID number. It finishes by
     * calling setup, which fetches the lists again and refills the default county and gender.
     */
    private void reset() {
        String idNumber = patientItem.getIdNumber();
        // A new PatientItem drops every earlier answer, including the toggle flags that the
        // inputDataDialog cases flip.
        patientItem = new PatientItem();
        patientItem.setIdNumber(idNumber);

        // View tags of the text buttons that stay enabled
        int[] indexTextButtons = {
                1002, 1003, 10041, 10042, 10043, 10044,
                10051, 10052, 1006, 1007, 1008,
                10091, 10092, 10111, 10115,
                10117, 10119, 101110
        };
        // Blanks and enables each listed text button; county (10041) and gender (1006) are blanked
        // too but are filled again by the setup call at the end.
        for (int i : indexTextButtons) {
            Button btn = base.findViewWithTag(String.valueOf(i));
            btn.setText("");
            btn.setEnabled(true);
        }

        // View tags of the memo buttons that start disabled
        int indexTextButtons2[] = {
                10102, 10104, 10114, 101111
        };
        // Memo buttons go back to disabled because their checkbox or work choice starts unset; the
        // toggles re-enable them.
        for (int i : indexTextButtons2) {
            Button btn = base.findViewWithTag(String.valueOf(i));
            btn.setText("");
            btn.setEnabled(false);
        }

        int imageIndex[] = {
                10101, 10103, 10113
        };
        // Unselects the three checkbox image buttons so they match the false flags in the new
        // PatientItem.
        for (int i : imageIndex) {
            ImageButton imageButton = base.findViewWithTag(String.valueOf(i));
            imageButton.setSelected(false);
        }

        int imageCheckBox[] = {
                10112, 10116, 10118
        };
        // The quit toggles are disabled because the smoke, drink and betel-nut answers are blank
        // again; the choice dialogs turn them back on.
        for (int i : imageCheckBox) {
            TextView checkBoxView = base.findViewWithTag(String.valueOf(i));
            checkBoxView.setEnabled(false);
            checkBoxView.setSelected(false);
        }

        // Backgrounds beside the allergy, family-smoke and other-work memos are dimmed to match
        // their disabled buttons.
        int[] bcs = {R.id.drugAllergyBg, R.id.foodAllergyBg, R.id.familySmokeMemoBg, R.id.workOtherBg};
        for (int i : bcs) {
            ((TextView) findViewById(i)).setEnabled(false);
        }

        // Runs last so the refreshed defaults overwrite the blanks set above rather than being
        // cleared by them.
        setup();
    }

    /**
     * Single exit path after a booking attempt: it flags the shared state to move on, sets
     * BookingRequestDone and closes this activity.
     */
    private void returnSelectPage() {
        share.setGotoNextPage(true);
        setResult(BookingRequestDone);
        finish();
    }

    /**
     * Answer to BookingHelper.register; the cover shown on submit is hidden first, whatever the
     * outcome.
     */
    private BookingHelper.BookingHelperCallback bookingCallback = new BookingHelper.BookingHelperCallback() {
        @Override
        public void bookingDidFinish(boolean success, String registerNo, String replyMessage) {
            hideCover();
            if (success) {
                // The success dialog cannot be cancelled, so its only button is the one route on
                // to addNewUserInfo and then out of the screen.
                final AlertDialog.Builder notifyDialog = new AlertDialog.Builder(context);
                notifyDialog.setTitle("掛號回覆");
                notifyDialog.setMessage(replyMessage);
                notifyDialog.setNegativeButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int q) {
                        addNewUserInfo(new UserItem(patientItem));
                    }
                });
                notifyDialog.setCancelable(false);
                notifyDialog.show();

                // show() does not block, so this reminder is built and stored while the dialog is
                // still open.
                RemindItem remindItem = new RemindItem(
                        ApplicationShare.getCommonList().getSelectZone(),
                        clinicItem
                );
                // A reminder already stored under the same check string for this zone and clinic
                // is removed first, so rebooking leaves one entry rather than two.
                if (share.remindHelper.getAllRemindMap().get(remindItem.toCheckString()) != null) {
                    share.remindHelper.remindListRemove(remindItem);
                }
                // registerNo must be a decimal string; anything else makes Integer.parseInt throw
                // NumberFormatException.
                int currentRegisterNo = Integer.parseInt(registerNo);
                remindItem.setRegisterNo(currentRegisterNo);
                // Register numbers 1 to 5 all give a remind number of 1; from 6 on it is the
                // register number minus five, so 12 gives 7.
                if (currentRegisterNo < 6) {
                    remindItem.setRemindNo(1);
                } else {
                    currentRegisterNo -= 5;
                    remindItem.setRemindNo(currentRegisterNo);
                }
                share.remindHelper.remindListAdd(remindItem);
            } else {
                // On failure no reminder is stored; the server's message is shown and its button
                // leaves the screen.
                showBookingReply(replyMessage);
            }
        }
    };

    /**
     * If the patient is not yet in the saved user list, asks whether to add them, saving the list
     * first on yes. Either button, or an existing user, ends in returnSelectPage.
     */
    private void addNewUserInfo(final UserItem userInfo) {
        if (!share.setupItem.isUserExist(userInfo)) {
            final AlertDialog.Builder notifyDialog = new AlertDialog.Builder(this);
            notifyDialog.setTitle("線上掛號");
            notifyDialog.setMessage("是否要將個人資料新增到使用者列表?");
            notifyDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Adds to the list and then calls save so that the change persists beyond
                    // memory.
                    share.setupItem.getUserItems().add(userInfo);
                    share.setupItem.save();
                    returnSelectPage();
                }
            });
            notifyDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    returnSelectPage();
                }
            });
            // The dialog cannot be cancelled, so the user has to pick a button and one of the two
            // returnSelectPage paths always runs.
            notifyDialog.setCancelable(false);
            notifyDialog.show();
        } else {
            returnSelectPage();
        }
    }

    /**
     * Shows a failed booking's reply. Only the neutral button calls returnSelectPage; this dialog
     * stays cancelable, so closing it another way leaves the form open.
     */
    private void showBookingReply(String message) {
        AlertDialog.Builder notifyDialog = new AlertDialog.Builder(context);
        notifyDialog.setTitle("掛號回覆");
        notifyDialog.setMessage(message);
        notifyDialog.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                returnSelectPage();
            }
        });
        notifyDialog.show();
    }

    /**
     * Handler for the form's input views. The view's tag must parse as an int; a non-numeric tag
     * throws NumberFormatException, and tags with no case do nothing.
     */
    public void inputDataDialog(final View view) {
        int i = Integer.parseInt(view.getTag().toString());
        switch (i) {
            case 1002:
                InputHelper.getInstance().inputText(
                        context, (Button)view, "請輸入姓名", 5,
                        new InputHelper.Callback() {
                            @Override
                            public void inputCompletion(Button button, String text) {
                                button.setText(text);
                                patientItem.setName(text);
                            }
                        }
                );
                break;
            case 1003:
                // The birthday dialog supplies two forms; the button shows birthdayCH and both
                // forms go into patientItem.
                InputHelper.getBirthdayTW(context, (Button)view, new InputHelper.BirthdayTWCallback() {
                    @Override
                    public void inputCompletion(String yearElement, String monthElement, String birthday, String birthdayCH) {
                        ((Button)view).setText(birthdayCH);
                        patientItem.setBirthday(birthday);
                        patientItem.setBirthdayCH(birthdayCH);
                    }
                });
                break;

            // District options depend on the county, so choiceSubArea lists whatever
            // dropdownDataItem holds after the latest county load.
            case 10042:choiceSubArea();break;
            case 10044:
                InputHelper.getInstance().inputText(
                        context, (Button)view, "請輸入街道門牌號碼", 64,
                        new InputHelper.Callback() {
                            @Override
                            public void inputCompletion(Button button, String text) {
                                button.setText(text);
                                patientItem.setAddressRoad(text);
                            }
                        }
                );
                break;
            case 10051:
                InputHelper.getInstance().inputNumber(context, (Button) view, "請輸入家用電話", 10, new InputHelper.Callback() {
                    @Override
                    public void inputCompletion(Button button, String text) {
                        button.setText(text);
                        patientItem.setPhone(text);
                    }
                });
                break;
            case 10052:
                InputHelper.getInstance().inputNumber(context, (Button) view, "請輸入行動電話", 10, new InputHelper.Callback() {
                    @Override
                    public void inputCompletion(Button button, String text) {
                        button.setText(text);
                        patientItem.setMobile(text);
                    }
                });
                break;
            case 1007:
                InputHelper.getInstance().inputText(context, (Button) view, "請輸入E-mail", 30, new InputHelper.Callback() {
                    @Override
                    public void inputCompletion(Button button, String text) {
                        button.setText(text);
                        patientItem.setEmail(text);
                    }
                });
                break;
            case 1008:
                InputHelper.getInstance().inputText(context, (Button) view, "請輸入緊急聯絡人姓名", 5, new InputHelper.Callback() {
                    @Override
                    public void inputCompletion(Button button, String text) {
                        button.setText(text);
                        patientItem.setEmergencyName(text);
                    }
                });
                break;
            case 10091:
                InputHelper.getInstance().inputNumber(context, (Button) view, "請輸入緊急聯絡人家用電話", 10, new InputHelper.Callback() {
                    @Override
                    public void inputCompletion(Button button, String text) {
                        button.setText(text);
                        patientItem.setEmergencyPhone(text);
                    }
                });
                break;
            case 10092:
                InputHelper.getInstance().inputNumber(context, (Button) view, "請輸入緊急聯絡人行動電話", 10, new InputHelper.Callback() {
                    @Override
                    public void inputCompletion(Button button, String text) {
                        button.setText(text);
                        patientItem.setEmergencyMobile(text);
                    }
                });
                break;
            case 1006:
                choiceGender();
                break;
            // Flips the drug-allergy flag and makes the image button, memo button and background
            // follow it. Turning it off empties the memo's text, so validation does not ask for
            // it.
            case 10101:
                boolean check1 = !patientItem.isDrugAllergyCheck();
                patientItem.setDrugAllergyCheck(check1);

                ((ImageButton)findViewById(R.id.drugAllergyCheckIB)).setSelected(check1);

                Button drugAllergyMemoBtn = findViewById(R.id.drugAllergyMemoBtn);
                drugAllergyMemoBtn.setEnabled(check1);
                if (!check1) {
                    drugAllergyMemoBtn.setText("");
                }

                ((TextView)findViewById(R.id.drugAllergyBg)).setEnabled(check1);
                break;
            case 10102:
                InputHelper.getInstance().inputText(context, (Button) view, "請輸入過敏藥物", 20,
                        new InputHelper.Callback() {
                            @Override
                            public void inputCompletion(Button button, String text) {
                                button.setText(text);
                                patientItem.setDrugAllergyMemo(text);
                            }
                        }
                );
                break;
            case 10103:
                // Same toggle pattern as 10101, applied to food allergy and its memo.
                boolean check2 = !patientItem.isFoodAllergyCheck();
                patientItem.setFoodAllergyCheck(check2);

                ((ImageButton)findViewById(R.id.foodAllergyCheckIB)).setSelected(check2);

                Button foodAllergyMemoBtn = findViewById(R.id.foodAllergyMemoBtn);
                foodAllergyMemoBtn.setEnabled(check2);
                if (!check2) {
                    foodAllergyMemoBtn.setText("");
                }

                ((TextView)findViewById(R.id.foodAllergyBg)).setEnabled(check2);
                break;
            case 10104:
                InputHelper.getInstance().inputText(context, (Button) view, "請輸入過敏食物", 20,
                        new InputHelper.Callback() {
                            @Override
                            public void inputCompletion(Button button, String text) {
                                button.setText(text);
                                patientItem.setFoodAllergyMemo(text);
                            }
                        }
                );
                break;
            case 10111:choiceSmokeFreq();break;
            // Handlers only run while the view is enabled, and choiceSmokeFreq enables this view
            // only when isSmoking is true.
            case 10112:
                boolean check3 = !patientItem.isQuitSmoking();
                patientItem.setQuitSmoking(check3);
                ((TextView)findViewById(R.id.quitSmokingCheckTV)).setSelected(check3);
                break;
            case 10113:
                // Same toggle pattern as 10101, applied to family smoking and its frequency memo.
                boolean check4 = !patientItem.isFamilySmokeCheck();
                patientItem.setFamilySmokeCheck(check4);

                ((ImageButton)findViewById(R.id.familySmokeCheckIB)).setSelected(check4);

                Button familySmokeMemoBtn = findViewById(R.id.familySmokeMemoBtn);
                familySmokeMemoBtn.setEnabled(check4);
                if (!check4) {
                    familySmokeMemoBtn.setText("");
                }

                ((TextView)findViewById(R.id.familySmokeMemoBg)).setEnabled(check4);
                break;
            case 10114:
                InputHelper.getInstance().inputText(context, (Button) view, "請輸入同住家人吸菸頻率", 999, new InputHelper.Callback() {
                    @Override
                    public void inputCompletion(Button button, String text) {
                        button.setText(text);
                        patientItem.setFamilySmokeMemo(text);
                    }
                });
                break;
            case 10115:
                choiceDrinkFreq();
                break;
            case 10116:
                // Enabled only while isDrinking is true, as set by choiceDrinkFreq.
                boolean check5 = !patientItem.isQuitDrinking();
                patientItem.setQuitDrinking(check5);
                ((TextView)findViewById(R.id.quitDrinkingCheckTV)).setSelected(check5);
                break;
            case 10117:
                choiceBetelNutFreq();
                break;
            case 10118:
                // Enabled only while isBetelNut is true, as set by choiceBetelNutFreq.
                boolean check6 = !patientItem.isQuitBetelNut();
                patientItem.setQuitBetelNut(check6);
                ((TextView)findViewById(R.id.quitBetelNutCheckTV)).setSelected(check6);
                break;
            case 10119:
                choiceExerciseFreq();
                break;
            case 101110:choiceWorkState();break;
            // Memo for the work state; choiceWorkState enables it only when the last work option
            // is picked.
            case 101111:
                InputHelper.getInstance().inputText(context, (Button)view, "請輸入其它工作狀況", 30,
                        new InputHelper.Callback() {
                            @Override
                            public void inputCompletion(Button button, String text) {
                                button.setText(text);
                                patientItem.setWorkMemo(text);
                            }
                        }
                );
                break;
            case 10041:choiceMainArea();break;
            case 10043:
                InputHelper.getInstance().inputText(context, (Button)view, "請輸入村里", 5, new InputHelper.Callback() {
                    @Override
                    public void inputCompletion(Button button, String text) {
                        button.setText(text);
                        patientItem.setAddressVil(text);
                    }
                });
                break;
        }
    }

    /**
     * Lists the county names. After a pick it reloads the dropdown data for that county, which
     * brings in the matching districts, and clears the district chosen before.
     */
    private void choiceMainArea() {
        String btnStrArray[] = new String[dropdownDataItem.getMainArea().size()];
        for (int i=0;i<btnStrArray.length;i++)
            btnStrArray[i] = dropdownDataItem.getMainArea().get(i).getName();

        CommonList.showItemsDialog(context, "請選擇縣市", btnStrArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, final int which) {
                // The value, not the display name, is what dropdownData is called with.
                String mainAreaValue = dropdownDataItem.getMainArea().get(which).getValue();
                showCover("", "資料加載中");
                BookingHelper.dropdownData(mainAreaValue, new BookingHelper.BookingHelperCallback() {
                    @Override
                    public void dropdownDataDidFinish(boolean success, BookingDropdownDataItem dropdownDataItem) {
                        if (success) {
                            OnLineBookingFirstClinic.this.dropdownDataItem = dropdownDataItem;
                            // Indexes the reloaded list with the same which, so it relies on the
                            // reloaded county list keeping the same order as the one shown.
                            patientItem.setAddressMainArea(OnLineBookingFirstClinic.this.dropdownDataItem.getMainArea().get(which));
                            // The old district is cleared in the model and on its button because
                            // it belonged to the previous county, so validation asks for a new
                            // one.
                            patientItem.setAddressSubArea(null);
                            ((Button)findViewById(R.id.addressCityBtn)).setText(patientItem.getAddressMainArea().getName());
                            ((Button)findViewById(R.id.addressRegionBtn)).setText("");
                            hideCover();
                        } else {
                            hideCover();
                            CommonFunction.showAlertDialog(context, "", "資料加載失敗，請稍後再試。");
                        }
                    }
                });
            }
        });
    }

    /**
     * Each tap builds the picker from the current district list and stores the chosen item object
     * itself in patientItem.
     */
    private void choiceSubArea() {
        String btnStrArray[] = new String[dropdownDataItem.getSubArea().size()];
        for (int i=0;i<btnStrArray.length;i++)
            btnStrArray[i] = dropdownDataItem.getSubArea().get(i).getName();

        CommonList.showItemsDialog(context, "請選擇區域", btnStrArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int index) {
                patientItem.setAddressSubArea(dropdownDataItem.getSubArea().get(index));
                ((Button)findViewById(R.id.addressRegionBtn)).setText(patientItem.getAddressSubArea().getName());
            }
        });
    }

    /**
     * Picks from the server's gender list, which setup already defaulted to entry 0.
     */
    private void choiceGender() {
        String btnStrArray[] = new String[dropdownDataItem.getGender().size()];
        for (int i=0;i<btnStrArray.length;i++)
            btnStrArray[i] = dropdownDataItem.getGender().get(i).getName();

        CommonList.showItemsDialog(context, "請選擇性別", btnStrArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int index) {
                patientItem.setGender(dropdownDataItem.getGender().get(index));
                ((Button)findViewById(R.id.genderBtn)).setText(patientItem.getGender().getName());
            }
        });
    }

    /**
     * Prepends a local entry to the server's smoke options, so index 0 is the local entry and
     * server item k sits at index k + 1.
     */
    private void choiceSmokeFreq() {
        // Add first "沒有吸菸"
        BookingDropdownItem firstItem = new BookingDropdownItem("沒有吸菸", "沒有吸菸");
        // btnList is final because the click listener reads it after this method returns.
        final List<BookingDropdownItem> btnList = new ArrayList<BookingDropdownItem>();
        btnList.add(firstItem);
        btnList.addAll(dropdownDataItem.getSmoke());

        String btnStrArray[] = new String[btnList.size()];
        for (int i=0;i<btnStrArray.length;i++)
            btnStrArray[i] = btnList.get(i).getName();

        CommonList.showItemsDialog(context, "請選擇吸菸頻率(含電子菸)", btnStrArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Button smokeBtn = findViewById(R.id.smokeBtn);
                TextView quitSmokingCheckTV = findViewById(R.id.quitSmokingCheckTV);
                patientItem.setSmoking(which > 1 ? true : false);
                patientItem.setSmokeFreq(btnList.get(which));
                smokeBtn.setText(patientItem.getSmokeFreq().getName());
                // The quit-smoking toggle is enabled according to the isSmoking value set a few
                // lines above.
                quitSmokingCheckTV.setEnabled(patientItem.isSmoking());
            }
        });
    }

    /**
     * Same construction as choiceSmokeFreq: a local first entry followed by the server's drink
     * options, and the quit toggle follows isDrinking.
     */
    private void choiceDrinkFreq() {
        // Add first "沒有飲酒"
        BookingDropdownItem firstItem = new BookingDropdownItem("沒有飲酒", "沒有飲酒");
        final List<BookingDropdownItem> btnList = new ArrayList<BookingDropdownItem>();
        btnList.add(firstItem);
        btnList.addAll(dropdownDataItem.getDrink());

        String btnStrArray[] = new String[btnList.size()];
        for (int i=0;i<btnStrArray.length;i++)
            btnStrArray[i] = btnList.get(i).getName();

        CommonList.showItemsDialog(context, "請選擇飲酒頻率", btnStrArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Button drinkBtn = findViewById(R.id.drinkBtn);
                TextView quitDrinkingCheckTV = findViewById(R.id.quitDrinkingCheckTV);
                patientItem.setDrinking(which > 1 ? true : false);
                patientItem.setDrinkFreq(btnList.get(which));
                drinkBtn.setText(patientItem.getDrinkFreq().getName());
                quitDrinkingCheckTV.setEnabled(patientItem.isDrinking());
            }
        });
    }

    /**
     * Same construction as choiceSmokeFreq, for betel nut: a local first entry, then the server's
     * options, and the quit toggle follows isBetelNut.
     */
    private void choiceBetelNutFreq() {
        // Add first "沒有嚼食檳榔"
        BookingDropdownItem firstItem = new BookingDropdownItem("沒有嚼食檳榔", "沒有嚼食檳榔");
        final List<BookingDropdownItem> btnList = new ArrayList<BookingDropdownItem>();
        btnList.add(firstItem);
        btnList.addAll(dropdownDataItem.getBetelNut());

        String btnStrArray[] = new String[btnList.size()];
        for (int i=0;i<btnStrArray.length;i++)
            btnStrArray[i] = btnList.get(i).getName();

        CommonList.showItemsDialog(context, "請選擇嚼食檳榔頻率", btnStrArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Button betelNutBtn = findViewById(R.id.betelNutBtn);
                TextView quitBetelNutCheckTV = findViewById(R.id.quitBetelNutCheckTV);
                patientItem.setBetelNut(i > 1 ? true : false);
                patientItem.setBetelNutFreq(btnList.get(i));
                betelNutBtn.setText(patientItem.getBetelNutFreq().getName());
                quitBetelNutCheckTV.setEnabled(patientItem.isBetelNut());
            }
        });
    }

    /**
     * Shows the exercise options exactly as the radio data lists them, with no added entry, and
     * stores the chosen item.
     */
    private void choiceExerciseFreq() {
        String btnStrArray[] = new String[radioDataItem.getExercise().size()];
        for (int i=0;i<btnStrArray.length;i++)
            btnStrArray[i] = radioDataItem.getExercise().get(i).getName();
        CommonList.showItemsDialog(context, "請選擇運動頻率", btnStrArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                patientItem.setExercise(i > 1 ? true : false);
                patientItem.setExerciseFreq(radioDataItem.getExercise().get(i));
                ((Button)findViewById(R.id.exerciseBtn)).setText(patientItem.getExerciseFreq().getName());
            }
        });
    }

    /**
     * Stores the chosen work state. Only the last entry in the work list enables the other-work
     * memo and its background; with four entries, only index 3 does.
     */
    private void choiceWorkState() {
        String btnStrArray[] = new String[radioDataItem.getWork().size()];
        for (int i=0;i<btnStrArray.length;i++)
            btnStrArray[i] = radioDataItem.getWork().get(i).getName();
        CommonList.showItemsDialog(context, "請選擇工作狀況", btnStrArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Button btn = findViewById(R.id.workBtn);
                patientItem.setWorkState(radioDataItem.getWork().get(i));
                btn.setText(patientItem.getWorkState().getName());

                TextView bg = findViewById(R.id.workOtherBg);
                Button workOtherBtn = findViewById(R.id.workOtherBtn);
                bg.setEnabled(i == radioDataItem.getWork().size() - 1);
                workOtherBtn.setEnabled(i == radioDataItem.getWork().size() - 1);
                // For any other choice the memo text is cleared, so validation, which checks the
                // memo only while it is enabled, does not block the submit.
                if (!workOtherBtn.isEnabled())
                    workOtherBtn.setText("");
            }
        });
    }

    /**
     * Handler for the bottom buttons: tag 1012 resets the form and tag 1011 validates it and
     * submits it.
     */
    public void allFunctionkButtonlistener(final View v) {
        int i = Integer.parseInt(v.getTag().toString());
        switch (i) {
            case 1012:reset();break;
            case 1011:
                // Validation reads the buttons' text, not patientItem, and the else-if chain stops
                // at the first failing rule, so only one message is shown per attempt.
                String errorMessage = "";
                Button nameBtn = findViewById(R.id.nameBtn);
                Button birthdayBtn = findViewById(R.id.birthdayBtn);
                Button addressRegionBtn = findViewById(R.id.addressRegionBtn);
                Button addressRoadBtn = findViewById(R.id.addressRoadBtn);
                Button phoneHomeBtn = findViewById(R.id.phoneHomeBtn);
                Button phoneMobileBtn = findViewById(R.id.phoneMobileBtn);
                Button emailBtn = findViewById(R.id.emailBtn);
                Button emergencyNameBtn = findViewById(R.id.emergencyNameBtn);
                Button emergencyPhoneHomeBtn = findViewById(R.id.emergencyPhoneHomeBtn);
                Button emergencyPhoneMobileBtn = findViewById(R.id.emergencyPhoneMobileBtn);
                ImageButton drugAllergyCheckIB = findViewById(R.id.drugAllergyCheckIB);
                Button drugAllergyMemoBtn = findViewById(R.id.drugAllergyMemoBtn);
                ImageButton foodAllergyCheckIB = findViewById(R.id.foodAllergyCheckIB);
                Button foodAllergyMemoBtn = findViewById(R.id.foodAllergyMemoBtn);
                Button smokeBtn = findViewById(R.id.smokeBtn);
                ImageButton familySmokeCheckIB = findViewById(R.id.familySmokeCheckIB);
                Button familySmokeMemoBtn = findViewById(R.id.familySmokeMemoBtn);
                Button drinkBtn = findViewById(R.id.drinkBtn);
                Button betelNutBtn = findViewById(R.id.betelNutBtn);
                Button exerciseBtn = findViewById(R.id.exerciseBtn);
                Button workBtn = findViewById(R.id.workBtn);
                Button workOtherBtn = findViewById(R.id.workOtherBtn);
                if (TextUtils.isEmpty(nameBtn.getText().toString()))
                    errorMessage = "請輸入姓名";
                else if (TextUtils.isEmpty(birthdayBtn.getText().toString()))
                    errorMessage = "請選擇生日";
                else if (TextUtils.isEmpty(addressRegionBtn.getText().toString()))
                    errorMessage = "請選擇區域";
                else if (TextUtils.isEmpty(addressRoadBtn.getText().toString()))
                    errorMessage = "請輸入街道門牌號碼";
                else if (TextUtils.isEmpty(phoneHomeBtn.getText().toString()) &&
                        TextUtils.isEmpty(phoneMobileBtn.getText().toString()))
                    errorMessage = "請輸入電話";
                else if (!TextUtils.isEmpty(emailBtn.getText().toString()) && !CommonFunction.isValidEmail(emailBtn.getText()))
                    errorMessage = "email格式不正確";
                else if (TextUtils.isEmpty(emergencyNameBtn.getText().toString()))
                    errorMessage = "請輸入緊急聯絡人姓名";
                else if (TextUtils.isEmpty(emergencyPhoneHomeBtn.getText().toString()) &&
                        TextUtils.isEmpty(emergencyPhoneMobileBtn.getText().toString()))
                    errorMessage = "請輸入緊急聯絡人電話";
                else if (drugAllergyCheckIB.isSelected() && TextUtils.isEmpty(drugAllergyMemoBtn.getText().toString()))
                    errorMessage = "請輸入過敏藥物";
                else if (foodAllergyCheckIB.isSelected() && TextUtils.isEmpty(foodAllergyMemoBtn.getText().toString()))
                    errorMessage = "請輸入過敏食物";
                else if (TextUtils.isEmpty(smokeBtn.getText().toString()))
                    errorMessage = "請選擇吸菸頻率";
                else if (familySmokeCheckIB.isSelected() && TextUtils.isEmpty(familySmokeMemoBtn.getText().toString()))
                    errorMessage = "請輸入同住家人吸菸頻率";
                else if (TextUtils.isEmpty(drinkBtn.getText().toString()))
                    errorMessage = "請選擇飲酒頻率";
                else if (TextUtils.isEmpty(betelNutBtn.getText().toString()))
                    errorMessage = "請選擇嚼食檳榔頻率";
                else if (TextUtils.isEmpty(exerciseBtn.getText().toString()))
                    errorMessage = "請選擇運動情形";
                else if (TextUtils.isEmpty(workBtn.getText().toString()))
                    errorMessage = "請選擇工作狀況";
                else if (workOtherBtn.isEnabled() && TextUtils.isEmpty(workOtherBtn.getText().toString()))
                    errorMessage = "請輸入其它工作狀況";

                // An empty message means every rule passed. The cover shown before register is
                // hidden by bookingCallback when the reply arrives.
                if (errorMessage.length() > 0) {
                    CommonFunction.showAlertDialog(context, "驗證錯誤", errorMessage);
                } else {
                    showCover("線上掛號", "掛號進行中，請稍候");
                    BookingHelper.register(patientItem, clinicItem, bookingCallback);
                }

                break;
        }
    }
}
