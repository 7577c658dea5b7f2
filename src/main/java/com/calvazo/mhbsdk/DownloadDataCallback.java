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
                mhb.notifyFetchFailure(code);
                return;
            }
            stream = MHB.saveDownloadedFile(mhb, response.get(""), Long.parseLong(response.get("")), response.get(""));
        } catch (Exception e) {
            mhb.notifyFetchFailure("");
            return;
        }
        MHB.confirmDownload(mhb, requestContent, stream, response.get(""), response.get(""));
    }

    @Override
    public final void onFailure() {
        mhb.notifyFetchFailure("");
    }
}
