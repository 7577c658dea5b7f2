/*
 * Shows one health-record file as a collapsible HTML list in a WebView. The file descriptor
 * arrives as JSON in the FileInfoItem extra and is read with Gson, then MHBHelper supplies the
 * file's content, which is parsed as a JSON object. toHTMLData turns that object into nested li/ul
 * markup, which replaces the ##myData## marker in the mhb.html asset. Keys are given readable
 * labels from the mhbitem.txt asset. A loading cover shown in onCreate stays up until the WebView
 * client reports that the page has finished.
 */
package com.dradetor.hospital.sinlau.MHB;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.MHBHelper;
import com.dradetor.mobile.library.data.MHBFileInfoItem;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MHBContent extends CommonFunctionCallBackActivity {
    public static final String FileInfoItem = "File Info Item";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mhb_content);
        ApplicationShare.getCommonList().setupTheme(this);
        // The cover is removed only in MyWebViewClient.onPageFinished.
        showCover("", "載入中");
        startLoadWeb();
    }

    private void startLoadWeb() {

        Intent intent = getIntent();
        String fileItemString = intent.getStringExtra(FileInfoItem);
        Gson gson = new Gson();
        MHBFileInfoItem mhbFileInfoItem = gson.fromJson(fileItemString, MHBFileInfoItem.class);

        String content = MHBHelper.getFileContent(mhbFileInfoItem);
        String index = loadStringFromAssets("mhb.html");
        try {
            JSONObject jsonObject = new JSONObject(content);
            // If the content is not a JSON object, the marker is replaced with a single error item
            // and the page still loads.
            index = index.replace("##myData##", toHTMLData(jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
            index = index.replace("##myData##", "<li>檔案內容無法讀取</li>");
        }

        WebView view = this.findViewById(R.id.webView);
        view.setVisibility(View.VISIBLE);
        view.getSettings().setJavaScriptEnabled(true);


        view.setWebViewClient(new MyWebViewClient());
        // With the asset base URL, relative references in the template resolve to files in the
        // app's assets.
        view.loadDataWithBaseURL("file:///android_asset/", index, "text/html", "UTF-8", null);
    }


    /**
     * readLine drops line terminators, so the lines are joined with no separator. Anything in the
     * template that depends on line breaks, such as // comments in inline script, would run into
     * the next line. If reading fails, whatever was read so far is returned, which may be empty.
     */
    private String loadStringFromAssets(String file) {
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();

        try {
            reader = new BufferedReader(
                    new InputStreamReader(getAssets().open(file), StandardCharsets.UTF_8));

            // do reading, usually loop until end of file reading
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                builder.append(mLine);
            }

            reader.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return builder.toString();
    }

    /**
     * Walks the object's keys in iteration order and recurses into nested objects and into object
     * elements of arrays. The code map is read from the asset again on every call, including each
     * recursive one.
     */
    private String toHTMLData(JSONObject jsonObject) {

        HashMap<String, String> mhbCodeMap =  getMHBCodeMap();
        StringBuilder builder = new StringBuilder();
        Iterator<String> keys = jsonObject.keys();

        try {
            while (keys.hasNext()) {
                String key = keys.next();
                // A code-map line such as "A01,Blood" shows key A01 as Blood. Keys without an
                // entry are shown as they are.
                String keyValue = mhbCodeMap.get(key);
                if (keyValue == null) {
                    keyValue = key;
                }
                // Labels and leaf values are HTML-encoded, so characters like < in the data appear
                // as text and not as markup.
                keyValue = TextUtils.htmlEncode(keyValue);
                Object value = jsonObject.get(key);


                // Objects and arrays become a span with class caret followed by a ul with class
                // nested, the class names used by the template.
                if (value instanceof JSONObject) {
                    JSONObject v = (JSONObject)value;
                    builder.append(String.format(Locale.TAIWAN, "<li><span class=\"caret\">%s</span>", keyValue));
                    builder.append("<ul class=\"nested\">");
                    builder.append(toHTMLData(v));
                    builder.append("</ul>");
                    builder.append("</li>");


                } else  if (value instanceof JSONArray) {
                    builder.append(String.format(Locale.TAIWAN, "<li><span class=\"caret\">%s</span>", keyValue));
                    builder.append("<ul class=\"nested\">");
                    JSONArray vArray = (JSONArray)value;
                    for (int i = 0; i < vArray.length(); i++) {
                        // An object element becomes a nested list; any other element is shown as
                        // its escaped value.
                        Object element = vArray.get(i);
                        if (element instanceof JSONObject) {
                            builder.append(toHTMLData((JSONObject) element));
                        } else {
                            builder.append(String.format(Locale.TAIWAN, "<li>%s</li>", TextUtils.htmlEncode(String.valueOf(element))));
                        }
                        // A line break follows every array element inside the nested list.
                        builder.append("<br/>");
                    }
                    builder.append("</ul>");
                    builder.append("</li>");
                } else {
                    // Leaves are shown as "label : value". JSONObject.NULL is printed as the text
                    // null.
                    builder.append(String.format(Locale.TAIWAN, "<li>%s : %s</li>", keyValue, TextUtils.htmlEncode(String.valueOf(value))));
                }
            }

        } catch (JSONException e) {
            // A JSONException stops the walk and returns the markup built up to that point.
            e.printStackTrace();
        }

        return builder.toString();
    }


    private HashMap<String,String> getMHBCodeMap() {
        HashMap<String,String> dict = new HashMap<String,String> ();
        BufferedReader in = null;

        try {
            in = new BufferedReader(new InputStreamReader(context.getAssets().open("mhbitem.txt")));
            String val;
            while ((val = in.readLine()) != null) {
                // Only the first two comma-separated fields are used, so a label that contains a
                // comma is cut short. Lines with fewer than two fields are skipped, and for
                // duplicate codes the later line wins.
                String[] fields = val.split(",");
                if (fields.length >= 2) {
                    dict.put(fields[0], fields[1]);
                }
            }
            in.close();
        } catch (IOException e) {
           e.printStackTrace();
        }
        return dict;
    }
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Let the WebView load the URL itself
            return false;
        }

        @Override
        public void onPageFinished(WebView view,
                                   String url) {

            super.onPageFinished(view, url);

            // The page has rendered, so the loading cover from onCreate is removed.
            hideCover();
        }
    }
}
