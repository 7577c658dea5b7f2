package com.calvazo.mhbsdk;

import com.calvazo.mhbsdk.api.ApiRequest;
import com.calvazo.mhbsdk.util.json.ResponseParser;

import java.io.FileInputStream;
import java.util.AbstractMap;

/**
 * Reply to DOWNLOAD_DATA: state code, file name, size in KB, the file in Base64 and two more
 * values for CONFIRM_DATA. Its field names and the OK code are hidden like the SDK's other
 * strings, empty here, so a reply stops at them as a failure.
 */
final class DownloadDataCallback implements ApiRequest.Callback {
    private final MHB mhb;
    private final String requestContent;

    DownloadDataCallback(MHB mhb, String requestContent) {
        this.mhb = mhb;
        this.requestContent = requestContent;
    }

    @Override
    public final void onResponse(String body) {
        FileInputStream stream;
        AbstractMap<String, String> response;
        try {
            response = ResponseParser.parse(body);
            String code = response.get("");
            if (!code.equals("")) {
                MHB.access$4000(mhb, code);
                return;
            }
            stream = MHB.access$4400(mhb, response.get(""), Long.parseLong(response.get("")), response.get(""));
        } catch (Exception e) {
            MHB.access$4000(mhb, "");
            return;
        }
        MHB.access$4500(mhb, requestContent, stream, response.get(""), response.get(""));
    }

    @Override
    public final void onFailure() {
        MHB.access$4000(mhb, "");
    }
}
