/*
 * Holds one member's form fields, service answers and login flags, and moves them three ways: as
 * Gson JSON in MemberItem.json under the app's files directory, through a Parcel, and by copyFrom
 * into an existing instance. readFile replaces every field in place, so an object already shared
 * keeps its identity while its content changes. writeToFile stores all fields, passwords included,
 * exactly as held. removeFile deletes the file, after which readFile yields an empty member.
 */
package com.dradetor.mobile.external.module.member;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The member of this device: what the forms fill in, what the member service returns, and the
 * login kept in one file of the app (the stored password lets the next start verify the login).
 */
public class MemberItem implements Parcelable {
    /**
     * One fixed name means the file holds a single member at a time.
     */
    private static final String FILE_NAME = "MemberItem.json";

    private String idNo = "";
    private String birthday = "";
    private String birthdayCH = "";
    private String pwd = "";
    private String confirmPwd = "";
    private String memberNewPwd = "";
    private String name = "";
    private String phone = "";
    private String email = "";
    private String memo = "";
    private boolean login = false;
    private boolean rememberPwd = false;

    public MemberItem() {
    }

    /** Loads the stored member into this item; with no stored member it holds nobody. */
    public void readFile(Context context) {
        // Stays null when the file is missing or any read or parse step throws, which leads to the
        // empty item at the end.
        MemberItem stored = null;
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (file.exists()) {
            try {
                FileInputStream in = new FileInputStream(file);
                try {
                    // The buffer is sized from file.length(), and the loop repeats because one
                    // read may return fewer bytes than asked.
                    byte[] bytes = new byte[(int) file.length()];
                    int read = 0;
                    while (read < bytes.length) {
                        int n = in.read(bytes, read, bytes.length - read);
                        // An end of stream before the buffer fills keeps only the bytes actually
                        // read.
                        if (n < 0) {
                            break;
                        }
                        read += n;
                    }
                    // Gson builds the item through the no-argument constructor, so keys missing
                    // from the JSON keep their "" and false defaults; an empty file parses to
                    // null.
                    stored = new Gson().fromJson(new String(bytes, 0, read, StandardCharsets.UTF_8), MemberItem.class);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Copying instead of replacing the object keeps references held elsewhere valid.
        copyFrom(stored == null ? new MemberItem() : stored);
    }

    public void writeToFile(Context context) {
        try {
            // FileOutputStream truncates the existing file, so each write replaces the whole
            // stored member.
            FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME));
            try {
                out.write(new Gson().toJson(this).getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // Write failures are only logged, and the caller is not told.
            e.printStackTrace();
        }
    }

    public void removeFile(Context context) {
        // The result of delete is ignored, so a missing file is not an error.
        new File(context.getFilesDir(), FILE_NAME).delete();
    }

    /**
     * Copies all twelve fields; a new field must be added here, in writeToParcel and in
     * createFromParcel, or it is lost on that path.
     */
    private void copyFrom(MemberItem item) {
        idNo = item.idNo;
        birthday = item.birthday;
        birthdayCH = item.birthdayCH;
        pwd = item.pwd;
        confirmPwd = item.confirmPwd;
        memberNewPwd = item.memberNewPwd;
        name = item.name;
        phone = item.phone;
        email = item.email;
        memo = item.memo;
        login = item.login;
        rememberPwd = item.rememberPwd;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthdayCH() {
        return birthdayCH;
    }

    public void setBirthdayCH(String birthdayCH) {
        this.birthdayCH = birthdayCH;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getConfirmPwd() {
        return confirmPwd;
    }

    public void setConfirmPwd(String confirmPwd) {
        this.confirmPwd = confirmPwd;
    }

    public String getMemberNewPwd() {
        return memberNewPwd;
    }

    public void setMemberNewPwd(String memberNewPwd) {
        this.memberNewPwd = memberNewPwd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isRememberPwd() {
        return rememberPwd;
    }

    public void setRememberPwd(boolean rememberPwd) {
        this.rememberPwd = rememberPwd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel exactly, since a Parcel
        // carries no field names.
        dest.writeString(idNo);
        dest.writeString(birthday);
        dest.writeString(birthdayCH);
        dest.writeString(pwd);
        dest.writeString(confirmPwd);
        dest.writeString(memberNewPwd);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(memo);
        // Booleans travel as 1 or 0, and only 1 reads back as true.
        dest.writeInt(login ? 1 : 0);
        dest.writeInt(rememberPwd ? 1 : 0);
    }

    public static final Creator<MemberItem> CREATOR = new Creator<MemberItem>() {
        @Override
        public MemberItem createFromParcel(Parcel in) {
            MemberItem item = new MemberItem();
            item.idNo = in.readString();
            item.birthday = in.readString();
            item.birthdayCH = in.readString();
            item.pwd = in.readString();
            item.confirmPwd = in.readString();
            item.memberNewPwd = in.readString();
            item.name = in.readString();
            item.phone = in.readString();
            item.email = in.readString();
            item.memo = in.readString();
            item.login = in.readInt() == 1;
            item.rememberPwd = in.readInt() == 1;
            return item;
        }

        @Override
        public MemberItem[] newArray(int size) {
            return new MemberItem[size];
        }
    };
}
