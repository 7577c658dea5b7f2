package com.dradetor.mobile.external.module.member.tool;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dradetor.mobile.external.module.library.data.FHCReturnItem;
import com.dradetor.mobile.external.module.library.data.PushNewsItem;
import com.dradetor.mobile.external.module.member.Member;
import com.dradetor.mobile.external.module.member.MemberHelper;
import com.dradetor.mobile.external.module.member.MemberItem;

import java.util.ArrayList;

public class MemberManager {
    public interface Callback {
        void logoutSuccess();
        void verificationSuccess();
        void verificationFail();
        void updatePushCountSuccess();
        void pushNewsItemClick(PushNewsItem pushNewsItem);
    }

    public static abstract class MemberManagerCallback implements Callback {
        @Override
        public void logoutSuccess() {

        }

        @Override
        public void verificationSuccess() {

        }

        @Override
        public void verificationFail() {

        }

        @Override
        public void updatePushCountSuccess() {

        }

        @Override
        public void pushNewsItemClick(PushNewsItem pushNewsItem) {
        }
    }

    private MemberConfigItem configItem;
    private MemberItem memberItem;
    private ArrayList<MemberManagerCallback> callbacks;
    private ArrayList<PushNewsItem> pushNewsItems;
    private int pushNewsCount;
    private int maxPushNewsNo;
    private boolean memberVerification;
    private boolean isSetup;

    private static final MemberManager mInstance = new MemberManager();
    public static MemberManager getInstance() {
        return mInstance;
    }

    private MemberManager (){
        initData();
        isSetup = false;
    }

    private void initData() {
        memberItem = new MemberItem();
        callbacks = new ArrayList();
        pushNewsItems = new ArrayList();
        pushNewsCount = 0;
        maxPushNewsNo = 0;
        memberVerification = false;
    }

    public void setup (MemberConfigItem configItem) {
        this.configItem = configItem;
        initData();
        isSetup = true;
        MemberHelper.setup(configItem.getFhcId(),
                           configItem.getFhcUrl(),
                           configItem.getToken());
    }

    public void start (){
         Context context = configItem.getContext();
         Intent i = new Intent();
         i.setComponent(new ComponentName(context.getPackageName(), Member.class.getName()));
         i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
         context.startActivity(i);
    }

    public void addCallback (MemberManagerCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback (MemberManagerCallback callback) {
        callbacks.remove(callback);
    }

    public void verification() {
        if (isSetup  == false) {
            return;
        }
        final Context tempContext = configItem.getContext();
        memberItem.readFile(tempContext);

        if (memberItem.isLogin() == false) {
            return;
        }
        MemberHelper.login(memberItem, new MemberHelper.MemberHelperCallback() {
            @Override
            public void memberHelperLoginDidFinish(boolean isSuccess,
                                                   FHCReturnItem returnItem) {
                if (isSuccess == true) {
                    setPushInfo(returnItem.getData().getPushNewsItems(),
                                returnItem.getData().getPushnews_no());
                    MemberItem newItem = returnItem.getData().getMemberItem();
                    memberItem.setName(newItem.getName());
                    memberItem.setPhone(newItem.getPhone());
                    memberItem.setEmail(newItem.getEmail());
                    memberItem.setMemo(newItem.getMemo());
                    memberItem.setLogin(true);
                    memberItem.writeToFile(tempContext);
                    verificationCallback(true);
                } else {
                    memberItem = new MemberItem();
                    memberItem.writeToFile(tempContext);
                    verificationCallback(false);
                }
            }
        });
    }

    // Counts the items numbered above pushNewsNo and remembers the highest item number.
    public void setPushInfo(ArrayList<PushNewsItem> items, int pushNewsNo) {
        pushNewsCount = 0;
        pushNewsItems = new ArrayList<PushNewsItem>();
        maxPushNewsNo = -1;
        if (items != null) {
            pushNewsItems = items;
            for (PushNewsItem item : items){
                if (item.getNo() > pushNewsNo) {
                    pushNewsCount += 1;
                }
                if (maxPushNewsNo < item.getNo()) {
                    maxPushNewsNo = item.getNo();
                }
            }
        }
    }

    public void updatePushCount() {
        if (isSetup == false) {
            return;
        }
        Context context = configItem.getContext();
        memberItem.readFile(context);

        if (memberItem.isLogin() == false) {
            return;
        }
        if (isUpdatePushNewsCount() == false) {
            return;
        }
        MemberHelper.updateNewsCount(memberItem,
                                     maxPushNewsNo,
                                     new MemberHelper.MemberHelperCallback() {
            @Override
            public void memberHelperUpdateNewsCountDidFinish(boolean isSuccess,
                                                             FHCReturnItem returnItem) {
                if ((isSuccess == true)&&(returnItem.getData().getIsValid().equals("0"))) {
                    pushNewsCount = 0;
                    for (Callback callback : callbacks) {
                        if (callback != null) {
                            callback.updatePushCountSuccess();
                        }
                    }
                }
            }
        });
    }

    private boolean isUpdatePushNewsCount() {
        return (pushNewsCount > 0);
    }

    public void logoutCallback() {
        memberItem = new MemberItem();
        memberVerification = false;
        pushNewsCount = 0;
        for (Callback callback : callbacks) {
            if (callback != null) {
                callback.logoutSuccess();
            }
        }
    }

    public void verificationCallback(boolean isVerification) {
        if (isVerification == true) {
            memberItem.readFile(configItem.getContext());
        }
        memberVerification = isVerification;
        for (Callback callback : callbacks) {
            if (callback != null) {
                if (isVerification == true) {
                    callback.verificationSuccess();
                } else {
                    callback.verificationFail();
                }
            }
        }
    }

    public boolean isLogin () {
        memberItem.readFile(configItem.getContext());
        return memberItem.isLogin();
    }

    public void pushNewsItemClickCallback (PushNewsItem pushNewsItem) {
        for (Callback callback : callbacks) {
            if (callback != null) {
                callback.pushNewsItemClick(pushNewsItem);
            }
        }
    }

    public MemberConfigItem getConfigItem() {
        return configItem;
    }

    public MemberItem getMemberItem() {
        return memberItem;
    }


    public ArrayList<PushNewsItem> getPushNewsItems() {
        return pushNewsItems;
    }

    public int getPushNewsCount() {
        return pushNewsCount;
    }

    public boolean isMemberVerification() {
        return memberVerification;
    }
}
