package com.calvazo.mhbsdk;

import com.calvazo.mhbsdk.api.ApiRequest;
import com.calvazo.mhbsdk.util.json.ResponseParser;

import java.io.FileInputStream;

/**
 * Reply to CONFIRM_DATA: on the OK code the host gets the downloaded file, which then leaves the
 * SDK's files. The state code's field name and the OK code are hidden like the SDK's other
 * strings, empty here, so a reply stops at them as a failure.
 */
final class ConfirmDataCallback implements ApiRequest.Callback {
    private final MHB mhb;
    private final FileInputStream stream;
    private final String fileName;
    private final String originFilePath;

    ConfirmDataCallback(MHB mhb, String requestContent, FileInputStream stream, String fileName, String originFilePath) {
        this.mhb = mhb;
        this.stream = stream;
        this.fileName = fileName;
        this.originFilePath = originFilePath;
    }

    @Override
    public final void onResponse(String body) {
        String code;
        try {
            code = ResponseParser.parse(body).get("");
            if (!code.equals("")) {
                mhb.notifyFetchFailure(code);
                return;
            }
        } catch (Exception e) {
            mhb.notifyFetchFailure("");
            return;
        }
        mhb.dismissProgressDialog();
        if (MHB.fetchDataCallback != null) {
            MHB.fetchDataCallback.onFetchDataSuccess(stream, originFilePath);
        }
        MHB.deleteDownloadedFile(mhb, fileName);
    }

    @Override
    public final void onFailure() {
        mhb.notifyFetchFailure("");
    }
}
