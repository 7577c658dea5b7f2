/*
 * Bundles helpers that share one Context and a log tag: logging, HTML character-reference
 * decoding, network checks, image and file downloads, Base64-GZIP text decoding, a phone-call
 * prompt, and validators for phone numbers, Taiwanese ID and resident numbers, and emails. Image
 * downloads read the whole body through getBytes, optionally scale it with getResizedBitmap, and
 * hand the bitmap to setImageOnMainThread, so the calling thread never touches the view.
 * isNetworkON caches the wifi and mobile NetworkInfo that the getters return afterwards.
 * memberManagerConfig builds a MemberConfigItem and registers it, along with a callback, on the
 * MemberManager singleton.
 */
package com.dradetor.mobile.library.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.dradetor.mobile.external.module.member.tool.MemberConfigItem;
import com.dradetor.mobile.external.module.member.tool.MemberManager;
import com.dradetor.mobile.library.data.CommandPool;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class CommonFunction {
    /**
     * Replaced by changeParentFunction; isNetworkON reads it, so it must be set before that call.
     */
    private Context context;
    private String tagName;
    /**
     * When set, its simple class name becomes part of the log tag used by nslog.
     */
    CommonFunctionCallBack parentFunction;
    /**
     * Hold whatever the last isNetworkON call or setter stored; null until then.
     */
    private NetworkInfo wifiInfo, mobileInfo;
    boolean doSomething;

    public CommonFunction(String tagName, Context context) {
        this.context = context;
        this.tagName = tagName;
    }

    /**
     * Swaps only the context and tag; parentFunction and the cached network info stay as they are.
     */
    public void changeParentFunction(String tagName, Context context) {
        this.context = context;
        this.tagName = tagName;
    }

    /**
     * Null messages are dropped. The tag is "Sinlau+" plus the callback's class name, or "unknow"
     * when there is no callback; tagName plays no part in it.
     */
    public void nslog(String log) {
        if (log != null) {
            if (parentFunction == null) {
                Log.d("unknow", log);
            } else
                Log.d("Sinlau+" + parentFunction.getClass().getSimpleName(), log);
        }
    }

    /**
     * Replaces decimal character references such as "&#20013;" one at a time, then recurses on the
     * text after the ';'. Text with "&#" but no later ';' comes back unchanged. The characters
     * between them must be decimal digits, or parseInt throws; when a later reference throws, it
     * and the text after it are kept as they are.
     */
    public static String htmlUnicodeToJavaUnicode(String html) {
        StringBuffer buffer = new StringBuffer();
        int index1 = html.indexOf("&#");
        // When there is no "&#", index1 is -1 and this search still runs, but the check below
        // rejects the pair.
        int index2 = html.indexOf(";", index1 + 2);
        if (index1 >= 0 && index2 >= 0) {
            String subHtml1 = html.substring(0, index1);
            String subUnicode = html.substring(index1 + 2, index2);
            String subHtml2 = html.substring(index2 + 1);
            // The decimal value is turned into hex so it can be split into bytes two digits at a
            // time.
            String hexUnicode = Integer.toHexString(Integer.parseInt(subUnicode));
            // Padding to an even length keeps each byte at two hex digits, e.g. 9 gives "9", which
            // becomes "09".
            if (hexUnicode.length() % 2 != 0)
                hexUnicode = "0" + hexUnicode;
            int bytes = hexUnicode.length() / 2;
            // Example: 20013 is hex "4e2d", so the bytes become 00 00 4E 2D: the bytes are put at
            // the end of four, and UTF-32BE decodes them as the single character U+4E2D (39 gives
            // 00 00 00 27, an apostrophe; a code point above 0xFFFF becomes a surrogate pair).
            byte bs[] = new byte[4];
            // n is where the first byte goes, so the value ends up right-aligned in the four-byte
            // big-endian word.
            int n = 4 - bytes;
            for (int i = 0; i < hexUnicode.length(); i += 2, n++) {
                String tmpUnicode = hexUnicode.substring(i, i + 2);
                bs[n] = (byte) Integer.parseInt(tmpUnicode, 16);
            }
            try {
                buffer.append(subHtml1)
                        .append(new String(bs, Charset.forName("UTF-32BE")))
                        .append(htmlUnicodeToJavaUnicode(subHtml2));
            } catch (Exception e) {
                // By the time the recursive call throws, subHtml1 and the decoded character are
                // already in the buffer, so only the raw remainder is added here.
                buffer.append(subHtml2);
            }
        } else
            buffer.append(html);
        return buffer.toString();
    }

    public void setWifiInfo(NetworkInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
    }

    public NetworkInfo getWifiInfo() {
        return wifiInfo;
    }

    public void setMobileInfo(NetworkInfo mobileInfo) {
        this.mobileInfo = mobileInfo;
    }

    public NetworkInfo getMobileInfo() {
        return mobileInfo;
    }

    /**
     * Also refreshes the cached wifi and mobile NetworkInfo. Returns true if either one is
     * available; a device without one of them (null NetworkInfo) counts it as unavailable.
     */
    public Boolean isNetworkON() {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        setWifiInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        setMobileInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
        return ((wifiInfo != null && wifiInfo.isAvailable()) || (mobileInfo != null && mobileInfo.isAvailable()));
    }

    /**
     * 从图片URL中下载图片用到Bitmap中，并在ImageView中显示
     */
    public void LoadImageFromWeb(String strUrl, ImageView imageview, int width) {
        // Does blocking network I/O, so on Android it has to run off the main thread; the image is
        // set on the main thread. Any status other than 200 is ignored without a message, and
        // errors are printed rather than thrown.
        try {
            // Each "/"-separated segment is left as is when it is pure ASCII, because its
            // default-charset byte count then equals its length. Any other segment is
            // percent-encoded whole as UTF-8, with spaces in it becoming "+". The empty segment
            // after "http:" keeps the "//", and split drops trailing empty strings, so a final "/"
            // is lost.
            String strUrlSplit[] = strUrl.split("/");
            StringBuilder newUrl = new StringBuilder();
            for (int i = 0; i < strUrlSplit.length; i++) {
                if (strUrlSplit[i].getBytes().length == strUrlSplit[i].length()) {
                    newUrl.append(strUrlSplit[i]);
                } else
                    newUrl.append(URLEncoder.encode(strUrlSplit[i], "UTF-8"));
                if (i < strUrlSplit.length - 1)
                    newUrl.append("/");
            }
            URL url = new URL(newUrl.toString());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(3000); //設置連線超時為3秒
            connection.setRequestMethod("GET"); //設置請求方式為GET
            connection.connect(); //開始請求
            int responseCode = connection.getResponseCode(); //拿到回應碼
            // An error status makes getInputStream throw. Checking the code first skips the read,
            // and the view is left unchanged.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                nslog(newUrl.toString());
                byte[] bytes;
                try (InputStream inputStream = connection.getInputStream()) {
                    // The stream is closed by try-with-resources before decoding; the whole body
                    // is held in memory.
                    bytes = getBytes(inputStream);
                }
                //生成一個Bitmap對象，其實就是BitmapFactory解析了位元組陣列
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // decodeByteArray returns null when the bytes are not a decodable image.
                if (bitmap != null) {
                    //依指定寬度縮放後設置到imageview
                    setImageOnMainThread(imageview, getResizedBitmap(bitmap, width));
                } else {
                    nslog("Decode error");
                }
            }
            connection.disconnect();
        } catch (MalformedURLException e) {
            System.out.println(e);
            e.printStackTrace();
        } catch (IOException e) {
            System.out.println(e);
            e.printStackTrace();
        }
    }

    private byte[] getBytes(InputStream is) throws IOException {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        // Reads up to 1 KB at a time until end of stream (-1), so the result is the complete body.
        while ((len = is.read(buffer, 0, 1024)) != -1) {
            bytestream.write(buffer, 0, len);
            bytestream.flush();
        }
        return bytestream.toByteArray();
    }

    /**
     * 保持長寬比地縮放影象
     *
     * @param bm     需要修改的圖片
     * @param target 期望的寬度
     * @return 新圖片
     */
    public Bitmap getResizedBitmap(Bitmap bm, int target) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        // 計算縮放比例
        float scaleWidth = ((float) target) / width;
        // 取得想要縮放的matrix引數
        Matrix matrix = new Matrix();
        // The same factor on both axes keeps the aspect ratio, e.g. an 800x600 image with target
        // 400 gets 0.5 and becomes 400x300.
        matrix.postScale(scaleWidth, scaleWidth);
        // 得到新的圖片
        System.gc();
        // A filter argument of false means the scaling uses no bilinear filtering.
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }


    /**
     * Base64-decodes, gunzips and reads the result as UTF-8 lines. Each line is re-terminated with
     * "\n", so "\r\n" becomes "\n" and any non-empty output ends with "\n". An empty or non-gzip
     * payload makes the GZIPInputStream constructor throw an IOException.
     */
    public static String decompress(String str) throws IOException {
        byte[] compressData = Base64.decode(str, Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(compressData);
        GZIPInputStream gis = new GZIPInputStream(bais);
        BufferedReader br = new BufferedReader(new InputStreamReader(gis, StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } finally {
            br.close();
        }
        gis.close();
        bais.close();
        return sb.toString();
    }

    /**
     * Reads the stream to its end, closes it for the caller, and decodes the bytes with the named
     * charset; an unknown charset name throws UnsupportedEncodingException.
     */
    private static String getStringFromInputStream(InputStream is, String encode) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len;
        byte[] buf = new byte[1024];
        while ((len = is.read(buf)) != -1) {
            baos.write(buf, 0, len);
        }
        is.close();
        String str = baos.toString(encode);
        baos.close();
        return str;
    }

    /**
     * The download helpers run off the main thread; the view is only touched on it.
     */
    private static void setImageOnMainThread(final ImageView imageView, final Bitmap bitmap) {
        // A Handler on the main looper works from any thread. Even on the main thread, the image
        // is set later rather than at once.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Blocking I/O, like LoadImageFromWeb; the image is set on the main thread. If the stream
     * cannot be decoded, the resulting null bitmap is set as is.
     */
    public void downloadFile(String url, ImageView imageView) {
        URL myFileUrl = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A malformed URL ends the call quietly, after printing the stack trace.
            return;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            // There is no status check here: for an error status getInputStream throws, the
            // exception is printed, and the view is not updated.
            InputStream is = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
            setImageOnMainThread(imageView, bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String downloadFile(String url, ImageView imageView, String post) {
        URL myFileUrl = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        }
        // Stays "" when the URL is malformed, when no header matches, or when the connection
        // fails.
        String mySetCookieStr = "";
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // Header index 0 is the status line, whose key is null; the loop stops at the first
            // index with no value.
            for (int i = 0; conn.getHeaderField(i) != null; i++) {
                String key = conn.getHeaderFieldKey(i);
                String val = conn.getHeaderField(i);
                // The key comparison is case-sensitive. When several headers match, the last one
                // wins, so only one cookie value is returned.
                if (key != null && key.equals("set-cookie")) {
                    mySetCookieStr = val;
                }
            }
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
            setImageOnMainThread(imageView, bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return mySetCookieStr;
    }


    public void saveFile(String fileName, String saveString, CommonFunctionCallBackActivity activity) {
        try {
            // The "doctor" folder under the app's files directory must already exist; otherwise
            // FileWriter throws, and the error is only printed. An existing file is overwritten.
            String directoryPath = activity.getFilesDir()+"/doctor/" + fileName;
            File file = new File(directoryPath);
            FileWriter fWriter = new FileWriter(file);
            fWriter.append(saveString);
            fWriter.flush();
            fWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void startLog(String cloudUrl) {
    }

    public void stopLog() {
    }

    public void callThePhone(final Context context, final String telphone, String msg) {
        // Permission is checked before the prompt. Without it, the user gets instructions naming
        // the app by the hospital alias from ApplicationShare instead of a call.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder wd = new AlertDialog.Builder(context);
            wd.setMessage("是否要撥打電話到" + msg + "?");
            // Not cancelable, so the dialog closes only through one of its buttons; the negative
            // button just dismisses it.
            wd.setCancelable(false);
            wd.setPositiveButton("是的", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                    // msg is only shown in the prompt; telphone is what gets dialed, as a tel:
                    // URI.
                    phoneIntent.setData(Uri.parse("tel:" + telphone));
                    //檢查權限
                    ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE);
                    //撥號
                    context.startActivity(phoneIntent);
                }
            });
            wd.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            wd.create().show();

        } else {
            String rejectText = String.format(Locale.TAIWAN,
                    "很抱歉，您尚未賦予本App撥打電話的權限。\n如需設定權限，請到手機內設定->應用程式->尋找\"%s\"->權限，開啟電話權限即可使用本功能",
                    ApplicationShare.getCommonList().getHospitalAlias());
            showAlertDialog(context, "權限不足", rejectText);
        }

    }

    public static void showAlertDialog(Context context, final String title, final String message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder wd = new AlertDialog.Builder(context);
                wd.setTitle(title);
                wd.setMessage(message);
                wd.setNeutralButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                wd.show();
            }
        });
    }

    /**
     * 去除“-”後，檢查電話號碼是否為10至12碼數字
     *
     * @param phone //To check
     */
    public boolean isValidMSISDN(String phone) {
        // Every "-" is removed, then an optional leading sign and 10 to 12 digits must fill the
        // whole string. For example, "0912-345-678" becomes "0912345678" (10 digits, true) and
        // "+886912345678" has 12 digits (true). Spaces or parentheses fail, and a null input
        // throws.
        return Pattern.compile("[+-]?\\d{10,12}")
                .matcher(phone.replaceAll("-", "")
                ).matches();
    }

    public static boolean isValidTWPID(String personID) {
        if (Pattern.compile("[ABCDEFGHJKLMNPQRSTUVXYWZIO][12]\\d{8}").matcher(personID.toUpperCase()).matches()) {
            // 以公式計算驗證碼
            String letter = "ABCDEFGHJKLMNPQRSTUVXYWZIO";
            int i = letter.indexOf(personID.toUpperCase().charAt(0)) + 10;
            // The code's tens digit weighs 1 and its units digit weighs 9, then digits 1 to 8
            // weigh 8 down to 1, and the check digit weighs 1. For A123456789: 1 +
            // (8+14+18+20+20+18+14+8) + 9 = 130, which is divisible by 10, so the number is valid.
            int sum = i % 10 * 9 + (i / 10)
                    + (personID.charAt(1) - '0') * 8
                    + (personID.charAt(2) - '0') * 7
                    + (personID.charAt(3) - '0') * 6
                    + (personID.charAt(4) - '0') * 5
                    + (personID.charAt(5) - '0') * 4
                    + (personID.charAt(6) - '0') * 3
                    + (personID.charAt(7) - '0') * 2
                    + (personID.charAt(8) - '0') * 1
                    + (personID.charAt(9) - '0');
            return (sum % 10 == 0);
        }
        return false;
    }

    /***
     * 身分證或居留證號碼
     * @param twID 要檢查的號碼
     * @return 號碼是否有效
     */
    public static boolean isValidIDorRCNumber(String twID) {
        //各城市區域碼
        char CODE_ARRAY[] = {
                'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
                'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
                'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'
        };
        int VALUE_ARRAY[] = {
                1, 10, 19, 28, 37, 46, 55, 64, 39, 73, 82, 2,
                11, 20, 48, 29, 38, 47, 56, 65, 74, 83, 21, 3,
                12, 30
        };
        int A1[] = {
                1, 10, 9, 8, 7, 6, 5, 4, 9, 3, 2, 2, 11,
                10, 8, 9, 8, 7, 6, 5, 4, 3, 11, 3, 12, 10
        };

        int A2[] = {
                0, 8, 6, 4, 2, 0, 8, 6, 2, 4, 2, 0, 8,
                6, 0, 4, 2, 0, 8, 6, 4, 2, 6, 0, 8, 4
        };
        int checkSum = 0;
        int rc;
        // Null and empty input return false before toUpperCase, so lower-case letters are
        // accepted.
        if (twID == null || "".equals(twID)) {
            return false;
        }
        twID = twID.toUpperCase();
        char chIDNumber[] = twID.toCharArray();
        if (twID.matches("[A-Z]{1}[1-2]{1}[0-9]{8}")) {
            // ROC ID Check
            checkSum += VALUE_ARRAY[Arrays.binarySearch(CODE_ARRAY, chIDNumber[0])];
            for (int i = 1, j = 8; i < 9; i++, j--) {
                checkSum += Character.digit(chIDNumber[i], 10) * j;
            }
            // The expected check digit is (10 - sum % 10) % 10. For A123456789 the sum is 1 + 120
            // = 121, giving (10 - 1) % 10 = 9, which matches the last digit.
            checkSum = checkSum % 10;
            checkSum = 10 - checkSum;
            checkSum %= 10;
            if (checkSum == Character.digit(chIDNumber[9], 10)) {
                return true;
            }
        } else if (twID.matches("[A-Z]{1}[A-D]{1}[0-9]{8}")) {
            // ROC RC Check
            checkSum += A1[Arrays.binarySearch(CODE_ARRAY, chIDNumber[0])];
            checkSum += A2[Arrays.binarySearch(CODE_ARRAY, chIDNumber[1])];
            for (int i = 2, j = 7; i < 9; i++, j--) {
                checkSum += Character.digit(chIDNumber[i], 10) * j;
            }
            checkSum = checkSum % 10;
            checkSum = 10 - checkSum;
            checkSum %= 10;
            if (checkSum == Character.digit(chIDNumber[9], 10)) {
                return true;
            }
        }
        return false;

    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static boolean memberManagerConfig(Context context, int themeIndex, String authToken, boolean hiddenRetBtn, MemberManager.MemberManagerCallback callback) {
        //主題設置比對表
        String[] themeFHCIDArray = {CommandPool.FHCId, CommandPool.FHCId};
        String[] themeFHCUrlArray = {CommandPool.FHCUrl, CommandPool.FHCUrl};
        // An index of 2 or more returns false without touching MemberManager. A negative index
        // passes this check and throws ArrayIndexOutOfBoundsException.
        if (themeIndex < themeFHCIDArray.length) {
            MemberConfigItem memberConfigItem = new MemberConfigItem();

            memberConfigItem.setContext(context);
            memberConfigItem.setToken(authToken);
            memberConfigItem.setFhcId(themeFHCIDArray[themeIndex]);
            memberConfigItem.setFhcUrl(themeFHCUrlArray[themeIndex]);

            memberConfigItem.setThemeIndex(themeIndex);
            memberConfigItem.setHiddenRetBtn(hiddenRetBtn);

            // Setup runs before the callback is added, so the callback is registered on the
            // configured manager.
            MemberManager.getInstance().setup(memberConfigItem);
            MemberManager.getInstance().addCallback(callback);
            return true;
        }else return false;
    }

    /**
     * The id of a member-module image of the given theme (zone): the resource of that type named
     * name in lower case plus "_" and the theme index, e.g. profile_logoutib_0; 0 when there is none.
     */
    public static int getThemeResId(Context context, String name, String type, int themeIndex) {
        // Locale.US keeps the lower-casing independent of the device language.
        return context.getResources().getIdentifier(name.toLowerCase(Locale.US) + "_" + themeIndex, type, context.getPackageName());
    }
}
