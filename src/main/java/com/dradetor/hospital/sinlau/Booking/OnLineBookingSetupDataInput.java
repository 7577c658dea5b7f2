/*
 * Lets the user enter an ID for an online booking of one clinic slot, which arrives as JSON in the
 * intent, and then runs the booking through BookingHelper. The patientItem is filled either from
 * the ID typed on the tag-1001 button or from a stored default user. The stored user is chosen
 * after an optional password check and a pick-list. Confirming with button 1011 starts a
 * first-booking check. Its callback opens the new-record screen, asks for a phone number, or books
 * directly. A successful booking stores a reminder and offers to save the patient as a user.
 */
package com.dradetor.hospital.sinlau.Booking;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.SubFunction.BookingHelper;
import com.dradetor.mobile.library.SubFunction.CommonList;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.ClinicItem;
import com.dradetor.mobile.library.data.PatientItem;
import com.dradetor.mobile.library.data.RemindItem;
import com.dradetor.mobile.library.data.UserItem;
import com.dradetor.mobile.utils.helper.InputHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

public class OnLineBookingSetupDataInput extends CommonFunctionCallBackActivity {

	private RelativeLayout base;
	/**
	 * Intent extra key under which the caller passes the clinic slot as Gson JSON.
	 */
	public static final String BookingData = "Booking Data";
	private ClinicItem clinicItem;
	private PatientItem patientItem;
	private ArrayList<UserItem> allUserList;
	private UserItem newUserInfo;
	/**
	 * Stored registration password; an empty value skips the password prompt in askUserName.
	 */
	private String password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.onlinebookingsetupdatainput);
		ApplicationShare.getCommonList().setupTheme(this);
		base = findViewById(R.id.base);
		Intent intent = getIntent();
		String clinicString = intent.getStringExtra(BookingData);
		Gson gson = new Gson();
		// The parsed clinic supplies the year, month, day, shift, department and doctor for the
		// confirmation text and the booking calls.
		clinicItem = gson.fromJson(clinicString, ClinicItem.class);
		patientItem = new PatientItem();
		allUserList = share.setupItem.getUserItems();
		password = share.setupItem.getUserPwd();
		// Normalised to an empty string so the later password.length() check cannot hit a null.
		if (null == password) {
			password = "";
		}
		// The default-user prompt appears only when at least one user is stored.
		if (allUserList.size() > 0) {
			askUserName();
		}
	}

	/**
	 * Each path that leaves this screen goes through here, so the shared go-to-next-page flag is
	 * set before finishing.
	 */
	public void returnSelectPage() {
		share.setGotoNextPage(true);
		finish();
	}

	public void inputDataDialog(View v) {
		// The view tag from the layout is parsed as an int; a non-numeric tag throws
		// NumberFormatException.
		int tag = Integer.parseInt(v.getTag().toString());
		InputHelper.Callback completion;
		switch (tag) {
		case 1001:
			completion = new InputHelper.Callback() {
				@Override
				public void inputCompletion(Button btn, String text) {
					// Input is uppercased before it is shown and stored, so "a123456789" becomes
					// "A123456789"; the input length is capped at 10.
					String allUp = text.toUpperCase();
					btn.setText(allUp);
					patientItem.setIdNumber(allUp);
				}
			};
			InputHelper.getInstance().inputText(context, (Button) v, "請輸入身分證字號、病歷號或居留證號", 10, completion);
			break;

		default:
			break;
		}
	}

	public void allFunctionkButtonlistener(View v) {
		int tag = Integer.parseInt(v.getTag().toString());
		switch (tag) {
		case 1011: // 掛號
			String errorString = "";
			// Validation reads the button's displayed text, not patientItem, so only an empty
			// button blocks the booking.
			Button userIDButton = base.findViewWithTag("1001");
			if (TextUtils.isEmpty(userIDButton.getText().toString()))
				errorString = "請輸入身分證字號、病歷號或居留證號";
			if (errorString.length() > 0) {
				CommonFunction.showAlertDialog(context, "驗證錯誤", errorString);
			} else {
				// Month and day are zero-padded to two digits, so 3 and 7 become "03" and "07".
				String clinicDate = String
						.format(Locale.TAIWAN, "%d/%02d/%02d",
								clinicItem.getYear(), clinicItem.getMonth(),
								clinicItem.getDay());
				String temp = String.format(Locale.TAIWAN,
						"預約日期 : %s\n班別 : %s\n科別 : %s\n醫師 : %s", clinicDate,
						clinicItem.getTimeCH(), clinicItem.getDeptName(),
						clinicItem.getDocName());
				DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The cover stays up during the asynchronous check; the callbacks hide it
						// before showing a dialog, or leave it up while another request runs.
						showCover("線上掛號", "掛號進行中，請稍候");
						BookingHelper.checkFirstBooking(patientItem,
								checkFirstBookingCallback);
					}
				};
				new AlertDialog.Builder(context)
						.setTitle("請確認您的掛號資料是否正確，再按下確定按鍵。")
						.setMessage(temp)
						.setPositiveButton("確定", positiveListener)
						.setNegativeButton("取消", null).setCancelable(false)
						.show();
			}
			break;
		case 1012: // 清除
            // The loop runs only for tag 1001 and clears just the displayed text.
            for(int i=0;i<1;i++){
                Button targetButton = base.findViewWithTag(String.valueOf(1001+i));
                targetButton.setText("");
            }
			break;
		case 1013: // 返回
			returnSelectPage();
			break;
		default:
			break;
		}
	}

	private void askUserName() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle("訊息提示");
		dialogBuilder.setMessage("請問是否以預設使用者身份掛號?");
		dialogBuilder.setPositiveButton("確定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// When a password is stored it must be entered first; otherwise a single
						// stored user is used at once, and several users go to a pick-list.
						if (password.length() > 0)
							askForPassword();
						else {
							if (allUserList.size() == 1) {
								newUserInfo = allUserList.get(0);
								initUserInfo();
							} else {
								selectUserInfo();
							}
						}
					}
				});
		dialogBuilder.setNegativeButton("取消", null);
		dialogBuilder.setCancelable(false);
		dialogBuilder.show();
	}

	private void askForPassword() {
		InputHelper.Callback completion = new InputHelper.Callback() {
			@Override
			public void inputCompletion(Button btn, String text) {
				String temp = text.toUpperCase();
				// The uppercased input must equal the stored password exactly; a mismatch ends the
				// flow with no retry.
				if (temp.equals(password)) { // 判斷密碼是否正確
					if (allUserList.size() == 1) {
						newUserInfo = allUserList.get(0);
						initUserInfo();
					} else {
						selectUserInfo();
					}
				}
			}
		};

		InputHelper.getInstance().inputText(context, null, "請輸入掛號密碼", 12,
				completion);
	}

	private void askForTelephone() {
		InputHelper.Callback completion = new InputHelper.Callback() {
			@Override
			public void inputCompletion(Button btn, String text) {
				// The same uppercased number fills both phone and mobile, and the result comes
				// back through bookingCallback like a normal booking.
				showCover("線上掛號", "初診檢驗電話號碼進行中，請稍候");
				share.cf.nslog(text.toUpperCase());
				patientItem.setPhone(text.toUpperCase());
				patientItem.setMobile(text.toUpperCase());
				BookingHelper
						.reInputPhoneForFirst(patientItem, clinicItem, bookingCallback);
			}
		};

		InputHelper.getInstance().inputText(context, null,
				"請檢視及輸入您正確的電話號碼後，再執行掛號作業", 12, completion);
	}

	private void selectUserInfo() {
		String[] resultArray = new String[allUserList.size()];
		for (int i = 0; i < allUserList.size(); i++) {
			UserItem userItem = allUserList.get(i);
			resultArray[i] = userItem.toHideUserIDString();
		}
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An index equal to the list size selects no user, and the dialog just closes.
				if (which != allUserList.size()) {
					newUserInfo = allUserList.get(which);
					initUserInfo();
				}
			}
		};
		CommonList.showItemsDialog(context, "請選擇預設使用者資訊", resultArray,
				clickListener);
	}

	private void initUserInfo() {
		// patientItem is replaced wholesale by one built from the stored user, dropping any ID
		// typed earlier.
		patientItem = new PatientItem(newUserInfo);
		String userIDString = newUserInfo.getIdNumber();
		Button userIDButton = findViewById(R.id.userID);
		userIDButton.setText(userIDString);
	}

	/**
	 * The offer to add the patient appears only when setupItem does not already hold this user;
	 * every branch then leaves through returnSelectPage.
	 */
	private void addNewUserInfo(final UserItem newUserInfo) {
		boolean isUserExist = share.setupItem.isUserExist(newUserInfo);
		if (!isUserExist) {
			new AlertDialog.Builder(context).setTitle("線上掛號")
					.setMessage("是否要將個人資料新增到使用者列表?")
					.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							share.setupItem.getUserItems().add(newUserInfo);
							share.setupItem.save();
							returnSelectPage();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							returnSelectPage();
						}
					}).setCancelable(false).show();
		} else
			returnSelectPage();
	}

	private BookingHelper.BookingHelperCallback checkFirstBookingCallback = new BookingHelper.BookingHelperCallback() {
		@Override
		public void checkFirstBookingDidFinish(boolean success, int status, String replyInfo) {
			if (success) {
				if (status == 1) {
					hideCover();
					showCreateNewAccount();
				} else {
					if (status == 2) {
						askForTelephone();
					} else {
						BookingHelper.booking(patientItem,clinicItem,bookingCallback);
					}
				}
			} else {
				hideCover();
				showBookingReply(replyInfo);
			}
		}
	};

	private BookingHelper.BookingHelperCallback bookingCallback = new BookingHelper.BookingHelperCallback() {
		@Override
		public void bookingDidFinish(boolean success, String registerNo, String replyInfo) {
			// The cover is hidden first, because both outcomes show a dialog next.
			hideCover();
			if (success) {
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						addNewUserInfo(new UserItem(patientItem));
					}
				};
				new AlertDialog.Builder(context).setTitle("掛號回覆")
						.setMessage(replyInfo)
						.setNegativeButton("確定", clickListener).setCancelable(false)
						.show();
				// 新增提醒
				RemindItem remindItem = new RemindItem(ApplicationShare.getCommonList().getSelectZone(), clinicItem);
				// Reminders are keyed by toCheckString, so an earlier reminder for the same slot
				// is removed before the new one is added.
				String tempItem = share.remindHelper.getAllRemindMap().get(remindItem.toCheckString());
				if (null != tempItem) { // 已經有掛號
					share.remindHelper.remindListRemove(remindItem);
				}
				// registerNo must be numeric or parseInt throws. The remind number is registerNo
				// minus 5 with a floor of 1: 12 gives 7, and 4 gives 1.
				int no = Integer.parseInt(registerNo);
				remindItem.setRegisterNo(no);
				if (no < 6) {
					remindItem.setRemindNo(1);
				} else {
					remindItem.setRemindNo(no - 5);
				}
				share.remindHelper.remindListAdd(remindItem);
			} else {
				showBookingReply(replyInfo);
			}
		}
	};

	/**
	 * Shows a failure or status reply; confirming it leaves the screen.
	 */
	private void showBookingReply(String data) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle("掛號回覆");
		dialogBuilder.setMessage(data);
		dialogBuilder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				returnSelectPage();
			}
		});
		dialogBuilder.show();
	}

	private void showCreateNewAccount() {
		Button userIDButton = base.findViewWithTag("1001");
		// The ID text shown on the button is quoted back so the user can spot a typo.
		CharSequence userID = userIDButton.getText();
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle("掛號回覆");
		String message = String
				.format(Locale.getDefault(),
                        "抱歉，您輸入的身分證字號、病歷號或居留證號(%s)，查無病歷號。\n\n" +
                                "若為初診病人請按 確定 建立新病歷 !!\n\n" +
                                "若輸入錯誤，請按 取消 重新輸入病歷資料。",
						userID);
		dialogBuilder.setMessage(message);
		dialogBuilder.setPositiveButton("確定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Gson gson = new Gson();
						// patientItem and clinicItem are passed to the first-visit screen as Gson
						// JSON under that screen's extra keys.
						String patient = gson.toJson(patientItem);
						String clinic = gson.toJson(clinicItem);
						Intent intent = new Intent();
						intent.putExtra(OnLineBookingFirstClinic.PatientData,
								patient);
						intent.putExtra(OnLineBookingFirstClinic.ClinicData,
								clinic);
						intent.setClass(context, OnLineBookingFirstClinic.class);
						share.setGotoNextPage(true);
						// Request code 0; the outcome is handled by resultCode in
						// onActivityResult.
						startActivityForResult(intent, 0);
					}
				});
		dialogBuilder.setNegativeButton("取消", null);
		dialogBuilder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1002 forwards to onUserLeaveHint, and BookingRequestDone returns to the
		// selection page; any other result leaves this screen open.
		if (resultCode == 1002)
			onUserLeaveHint();
		else if (resultCode == OnLineBookingFirstClinic.BookingRequestDone)
			returnSelectPage();
	}
}
