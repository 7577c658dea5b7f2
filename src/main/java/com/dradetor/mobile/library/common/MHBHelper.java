/*
 * Stores files in an app-private folder that getFileContent later opens as zip archives, and keeps
 * a list of records about them in shared preferences. saveToFile copies a stream into that folder,
 * derives the archive password from the caller's key, and appends a record holding that password
 * to the list. getFileContent opens the file with the stored password and returns its first .json
 * entry as text. The list is one string under a single preferences key, passed through
 * ZipUtils.gxzip on write and gxunzip on read, and every change rewrites the whole list.
 */
package com.dradetor.mobile.library.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.dradetor.mobile.library.data.MHBFileInfoItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

public class MHBHelper {

    /**
     * Resolved once, when the class is first loaded, so ApplicationShare must already hold an
     * application context by then; the trailing separator lets a name be appended directly.
     */
    private static final String basePath = ApplicationShare.getAppContext().getFilesDir() + File.separator + "MHBData" + File.separator;
    private static final String PreferencesFileName = "FMMHB";
    private static final String PreferencesKey = "MHB";
    /**
     * Used as the PBKDF2 password in getUnzipKey; keys already in the stored list stay as saved,
     * so changing this affects only keys derived afterwards.
     */
    public static final String APIKey = "YOUR_API_KEY";

    /**
     * Returns true only when the whole stream was copied and the record saved; any exception is
     * printed and yields false, with no record added, though a partly written file may remain.
     */
    public static boolean saveToFile(FileInputStream fileInputStream,String zipKey){
        boolean isSuccess = false;
        MHBFileInfoItem fileInfoItem = new MHBFileInfoItem(getUnzipKey(zipKey));

        File basePathFile = new File(basePath);
        if (!basePathFile.exists()){
            // mkdir creates only the last folder, which is enough because getFilesDir already
            // exists; its result is unchecked, and a failure shows up as an exception when the
            // output file is opened.
            basePathFile.mkdir();
        }

        try {
            int read = 0;
            byte[] bytes = new byte[1024];
            // Opening the output replaces any file of the same name, so saving a name twice
            // overwrites the bytes but adds a second record through saveFileInfo.
            try (FileOutputStream out = new FileOutputStream(new File(basePath + fileInfoItem.getName()))) {

                // read may return fewer bytes than the 1024-byte buffer and returns -1 at end of
                // stream, so only the bytes actually read are written.
                while ((read = fileInputStream.read(bytes)) != -1) {
                    out.write(bytes, 0, read);
                }
                fileInputStream.close();
            }

            // Runs only after the copy finished, so a record is never added for a file whose copy
            // threw.
            saveFileInfo(fileInfoItem);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * PBKDF2-HMAC-SHA1 with APIKey as password, the caller's key in US-ASCII as salt (non-ASCII
     * characters become '?'), 1000 iterations and 256 bits. The 32 key bytes Base64-encode to 44
     * characters, and trim drops the line break that Base64.DEFAULT appends. The same input always
     * gives the same result.
     */
    private static String getUnzipKey(String userPassword){
        byte[] salt =  userPassword.getBytes(StandardCharsets.US_ASCII);
        SecretKeyFactory factory = null;
        try {
            factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        PBEKeySpec spec = new PBEKeySpec(
                APIKey.toCharArray(),
                salt,
                1000,
                256
        );
        SecretKey secretKey = null;
        try {
            secretKey = factory.generateSecret(spec);
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(secretKey.getEncoded(), Base64.DEFAULT).trim();
    }

    /**
     * The new record goes after the stored records, which come back in reverse-sorted order, and
     * the result replaces the stored string. No check is made for a record with the same name.
     * apply updates the in-memory preferences at once, so an immediate getFileInfoList already
     * sees the record.
     */
    private static void saveFileInfo(MHBFileInfoItem item){
        SharedPreferences sp =  ApplicationShare.getAppContext().getSharedPreferences(PreferencesFileName,Context.MODE_PRIVATE);
        ArrayList<MHBFileInfoItem> fileList = getFileInfoList();
        fileList.add(item);
        String jsonString = new Gson().toJson(fileList);
        jsonString = ZipUtils.gxzip(jsonString);
        sp.edit().putString(PreferencesKey,jsonString).apply();
    }

    /**
     * Returns true only when the file existed, was deleted and a record with the same name was
     * removed. A missing file leaves the record and returns false; a deleted file with no matching
     * record also returns false, though the file is gone.
     */
    public static boolean deleteFileInfo(MHBFileInfoItem item){
        boolean isSuccess = false;
        File dataFile = new File(basePath + item.getName());
        if (dataFile.exists()){
            isSuccess = dataFile.delete();
        }
        if (isSuccess){
            SharedPreferences sp =  ApplicationShare.getAppContext().getSharedPreferences(PreferencesFileName,Context.MODE_PRIVATE);
            ArrayList<MHBFileInfoItem> fileList = getFileInfoList();
            int targetIndex = -1;
            // Matches by name, since the caller's item may be another instance; only the first
            // match is removed, so any duplicate records stay.
            for (MHBFileInfoItem auxItem : fileList){
                if (auxItem.getName().equals(item.getName())){
                    targetIndex = fileList.indexOf(auxItem);
                    break;
                }
            }
            if (targetIndex == -1)
                return false;
            fileList.remove(targetIndex);
            String jsonString = new Gson().toJson(fileList);
            jsonString = ZipUtils.gxzip(jsonString);
            sp.edit().putString(PreferencesKey,jsonString).apply();
        }

        return isSuccess;
    }

    /**
     * Returns an empty list when nothing is stored; otherwise Gson builds the list and it is
     * sorted by the reverse of MHBFileInfoItem's natural ordering, which needs that type to be
     * Comparable. Each call builds a new list, so changes to it are not stored until written back.
     */
    public static ArrayList<MHBFileInfoItem> getFileInfoList(){
        ArrayList<MHBFileInfoItem> fileInfoList = new ArrayList<>();
        SharedPreferences sp =  ApplicationShare.getAppContext().getSharedPreferences(PreferencesFileName,Context.MODE_PRIVATE);
        String jsonString = sp.getString(PreferencesKey,"");
        if (!TextUtils.isEmpty(jsonString)){
            jsonString = ZipUtils.gxunzip(jsonString);
            fileInfoList = new Gson().
                    fromJson(jsonString,new TypeToken<ArrayList<MHBFileInfoItem>>(){}.getType());
            Collections.sort(fileInfoList, Collections.<MHBFileInfoItem>reverseOrder());
        }

        return fileInfoList;
    }

    /**
     * Returns null when the file is missing, is not a valid zip, has no .json entry, the password
     * fails, or any other exception occurs.
     */
    public static String getFileContent(MHBFileInfoItem item){
        String json = null;
        try {
            ZipFile zipFile = new ZipFile(basePath + item.getName());
            if (!zipFile.isValidZipFile()) {
                // Caught just below, so an invalid archive only prints a stack trace and yields
                // null.
                throw new ZipException("壓縮文件不合法,可能被損壞.");
            }
            if (zipFile.isEncrypted()) {
                // Uses the key stored with the record, not a re-derived one.
                zipFile.setPassword(item.getUnzipKey());
            }

            List<FileHeader> fileHeaderList = zipFile.getFileHeaders();
            for (FileHeader header : fileHeaderList){
                if (header.getFileName().endsWith(".json")){
                    ZipInputStream inputStream = zipFile.getInputStream(header);
                    // No charset is given, so the platform default decodes the entry; on Android
                    // that is UTF-8.
                    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    try {
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                            // readLine strips line ends, so each line gets "\n" back: an entry
                            // "{\r\n}" becomes "{\n}\n", always ending in a newline.
                            sb.append("\n");
                        }
                    } finally {
                        br.close();
                    }
                    json = sb.toString();
                    // Only the first entry in header order ending in .json is read; later ones are
                    // ignored.
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return json;
    }

}
