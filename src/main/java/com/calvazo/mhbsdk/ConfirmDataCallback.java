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
                MHB.access$4000(mhb, code);
                return;
            }
        } catch (Exception e) {
            MHB.access$4000(mhb, "");
            return;
        }
        MHB.access$4300(mhb);
        if (MHB.access$3900() != null) {
            MHB.access$3900().onFetchDataSuccess(stream, originFilePath);
        }
        MHB.access$4600(mhb, fileName);
    }

    @Override
    public final void onFailure() {
        MHB.access$4000(mhb, "");
    }
}
