/*
 * Binds each pushed news item to a row view that may be recycled, showing a themed icon, a themed
 * bottom image chosen by whether the item has an action, the message and the date. The constructor
 * builds one layout parameter for the message text, and getView applies that same object to every
 * row.
 */
package com.dradetor.mobile.external.module.member;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetor.mobile.external.module.R;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.external.module.library.data.PushNewsItem;
import com.dradetor.mobile.external.module.member.tool.MemberManager;

import java.util.ArrayList;

public class MemberNewsAdapter extends ArrayAdapter<PushNewsItem> {
    private final Context context;
    private final ArrayList<PushNewsItem> objects;
    /**
     * Shared by every row's message TextView: its width is the intrinsic width of the join0602
     * image, and weight 1 lets it also take leftover space in its LinearLayout.
     */
    private LinearLayout.LayoutParams textParam;

    public MemberNewsAdapter(Context context, int resource, ArrayList<PushNewsItem> objects) {
        super(context, resource, objects);
        this.context = context;
        this.objects = objects;
        Drawable drawable = context.getResources().getDrawable(R.mipmap.join0602);
        textParam = new LinearLayout.LayoutParams(drawable.getIntrinsicWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is supplied; otherwise the old view's
        // children are overwritten below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.member_push_news_item, null);
        }

        PushNewsItem item = objects.get(position);
        if (item != null) {

            // Theme resources are resolved by name, type and theme index through the context from
            // MemberManager's config, not this adapter's context.
            Context mContext = MemberManager.getInstance().getConfigItem().getContext();
            int themeIndex = MemberManager.getInstance().getConfigItem().getThemeIndex();

            String resourceName = "profile_base_iconIV";
            String type = "mipmap";
            int resId = CommonFunction.getThemeResId(mContext,resourceName,type,themeIndex);
            ImageView iconIV = convertView.findViewById(R.id.iconIV);
            iconIV.setBackgroundResource(resId);

            resourceName = "profile_base_btmIV";
            type = "mipmap";
            resId = CommonFunction.getThemeResId(mContext,resourceName,type,themeIndex);
            // Rows with an action replace the default bottom image with the enter drawable,
            // because the last lookup before setBackgroundResource wins.
            if(item.isHaveAction()){
                resourceName = "profile_base_enterIV";
                type = "drawable";
                resId = CommonFunction.getThemeResId(mContext,resourceName,type,themeIndex);
            }
            ImageView btmIV = convertView.findViewById(R.id.btmIV);
            btmIV.setBackgroundResource(resId);

            TextView messageTV = convertView.findViewById(R.id.newString);
            messageTV.setLayoutParams(textParam);
            messageTV.setText(item.getMessage());

            TextView dateTV = convertView.findViewById(R.id.dateString);
            dateTV.setText(item.getDate());
        }

        return convertView;
    }
}
