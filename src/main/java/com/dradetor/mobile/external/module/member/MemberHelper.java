/*
 * Client for the member service. Each public call builds a form from the account fields plus its
 * own fields and runs a Request AsyncTask that posts to fhcUrl followed by the operation name. The
 * reply JSON is parsed into FHCReturnItem off the main thread, and onPostExecute routes it to the
 * callback method that matches the kind code. setup must run first, because fhcId, fhcUrl and
 * token are static, are read when each request is built or sent, and are empty until set.
 */
package com.dradetor.mobile.external.module.member;

import android.os.AsyncTask;

import com.dradetor.mobile.external.module.library.data.FHCReturnItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * The client of the member service. Each call posts a form to the service's address plus the
 * call's name and answers on the main thread; success means the service carried the call out
 * (result "0" with data). retValue is the parsed reply, or null when there was none.
 */
public class MemberHelper {

    /**
     * Every method has an empty body, so a caller overrides only the completion it waits for, and
     * results of other kinds are ignored.
     */
    public static abstract class MemberHelperCallback {
        public void memberHelperLoginDidFinish(boolean success, FHCReturnItem retValue) {}
        public void memberHelperUpdateNewsCountDidFinish(boolean success, FHCReturnItem retValue) {}
        public void memberHelperForgetPasswordDidFinish(boolean success, FHCReturnItem retValue) {}
        public void memberHelperAddMemberDidFinish(boolean success, FHCReturnItem retValue) {}
        public void memberHelperUpdateProfileDidFinish(boolean success, FHCReturnItem retValue) {}
        public void memberHelperChangePwdDidFinish(boolean success, FHCReturnItem retValue) {}
    }

    /**
     * Kind codes tell onPostExecute which callback method to call; only the calls in this class
     * pass them.
     */
    private static final int LOGIN = 0;
    private static final int UPDATE_NEWS_COUNT = 1;
    private static final int FORGET_PASSWORD = 2;
    private static final int ADD_MEMBER = 3;
    private static final int UPDATE_PROFILE = 4;
    private static final int CHANGE_PWD = 5;

    private static String fhcId = "";
    private static String fhcUrl = "";
    private static String token = "";

    public static void setup(String fhcId, String fhcUrl, String token) {
        MemberHelper.fhcId = fhcId;
        MemberHelper.fhcUrl = fhcUrl;
        // A null token becomes empty so the form never holds null for it, while fhcId and fhcUrl
        // are stored as given.
        MemberHelper.token = token == null ? "" : token;
    }

    public static void login(MemberItem item, MemberHelperCallback callback) {
        // Every call starts from account(), so each form carries fhcId, token, ID number and
        // birthday.
        HashMap<String, String> params = account(item);
        params.put("pwd", item.getPwd());
        new Request(LOGIN, "login", params, callback).execute();
    }

    public static void updateNewsCount(MemberItem item, int pushNewsNo, MemberHelperCallback callback) {
        HashMap<String, String> params = account(item);
        params.put("pwd", item.getPwd());
        // The number of the last news item read travels as decimal text, so 12 is sent as "12".
        params.put("pushnews_no", String.valueOf(pushNewsNo));
        new Request(UPDATE_NEWS_COUNT, "updateNewsCount", params, callback).execute();
    }

    public static void forgetPassword(MemberItem item, MemberHelperCallback callback) {
        // The only call sent without a password: the ID number and birthday alone identify the
        // member.
        new Request(FORGET_PASSWORD, "forgetPassword", account(item), callback).execute();
    }

    public static void addMember(MemberItem item, MemberHelperCallback callback) {
        HashMap<String, String> params = account(item);
        params.put("pwd", item.getPwd());
        params.put("name", item.getName());
        params.put("phone", item.getPhone());
        params.put("email", item.getEmail());
        new Request(ADD_MEMBER, "addMember", params, callback).execute();
    }

    public static void updateProfile(MemberItem item, MemberHelperCallback callback) {
        HashMap<String, String> params = account(item);
        params.put("pwd", item.getPwd());
        params.put("name", item.getName());
        params.put("phone", item.getPhone());
        params.put("email", item.getEmail());
        // memo is sent only when updating the profile, not when joining.
        params.put("memo", item.getMemo());
        new Request(UPDATE_PROFILE, "updateProfile", params, callback).execute();
    }

    public static void changePwd(MemberItem item, MemberHelperCallback callback) {
        HashMap<String, String> params = account(item);
        params.put("pwd", item.getPwd());
        // Both the current and the new password are sent; the new one comes from memberNewPwd.
        params.put("newPwd", item.getMemberNewPwd());
        new Request(CHANGE_PWD, "changePwd", params, callback).execute();
    }

    /**
     * A new map on each call means no two requests share or change each other's form.
     */
    private static HashMap<String, String> account(MemberItem item) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fhcId", fhcId);
        params.put("token", token);
        params.put("idNo", item.getIdNo());
        params.put("birthday", item.getBirthday());
        return params;
    }

    private static class Request extends AsyncTask<Void, Void, FHCReturnItem> {
        private final int kind;
        private final String operation;
        private final HashMap<String, String> params;
        private final MemberHelperCallback callback;

        Request(int kind, String operation, HashMap<String, String> params, MemberHelperCallback callback) {
            this.kind = kind;
            this.operation = operation;
            this.params = params;
            this.callback = callback;
        }

        @Override
        protected FHCReturnItem doInBackground(Void... voids) {
            try {
                TaskParams taskParams = new TaskParams();
                // Plain concatenation with no separator added, so fhcUrl must already end with the
                // one the service expects before the operation name.
                taskParams.setUrlString(fhcUrl + operation);
                taskParams.setParams(params);
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                // A status other than 200, a network failure and unparseable JSON all end as null,
                // so callers see the same failed result with no reply.
                if (taskReturn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                return new Gson().fromJson(taskReturn.getResponseMessage(), FHCReturnItem.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(FHCReturnItem retValue) {
            // With no callback the reply is dropped after parsing.
            if (callback == null) {
                return;
            }
            // Success needs a reply, result "0" and a data object; result "0" without data counts
            // as failure, and retValue still reaches the callback so its message can be shown.
            boolean success = retValue != null && "0".equals(retValue.getResult()) && retValue.getData() != null;
            switch (kind) {
                case LOGIN:
                    callback.memberHelperLoginDidFinish(success, retValue);
                    break;
                case UPDATE_NEWS_COUNT:
                    callback.memberHelperUpdateNewsCountDidFinish(success, retValue);
                    break;
                case FORGET_PASSWORD:
                    callback.memberHelperForgetPasswordDidFinish(success, retValue);
                    break;
                case ADD_MEMBER:
                    callback.memberHelperAddMemberDidFinish(success, retValue);
                    break;
                case UPDATE_PROFILE:
                    callback.memberHelperUpdateProfileDidFinish(success, retValue);
                    break;
                // The default case serves CHANGE_PWD only, because every other kind has its own
                // case.
                default:
                    callback.memberHelperChangePwdDidFinish(success, retValue);
                    break;
            }
        }
    }
}
