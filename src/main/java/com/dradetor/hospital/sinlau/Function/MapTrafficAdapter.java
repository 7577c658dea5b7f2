/*
 * Feeds a RecyclerView with one image for each file name in the given list, each drawn at the
 * width passed in. onBindViewHolder prefers a copy of the picture in a doctor folder under the
 * app's files directory. When no local copy exists, it falls back to the same file name at a
 * remote blob-storage address. LoadImageHelper does the actual loading into the row's ImageView.
 */
package com.dradetor.hospital.sinlau.Function;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.common.LoadImageHelper;

import java.io.File;
import java.util.List;

public class MapTrafficAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<String> mData;
    private int mPicWidth;
    private Context mContext;

    public MapTrafficAdapter(Context cx, List<String> data, int picWidth) {
        mContext = cx;
        mData = data;
        mPicWidth = picWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.maptrafficitem, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final String picFileName = mData.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // For a name such as a.png, the local path is <filesDir>/doctor/a.png and the remote
        // address also ends in /doctor/a.png, so both sources use the same naming.
        String localPicPath = mContext.getFilesDir() + "/doctor/" + picFileName;
        String blobfileURL = "https://blob-storage.example/team/clinic/doctor/" + picFileName;
        File f = new File(localPicPath);
        if (f.exists()) {
            LoadImageHelper.load(f, mPicWidth, 0, viewHolder.trafficInfoIV);
        } else {
            // load from the remote URL
            LoadImageHelper.load(blobfileURL, mPicWidth, 0, viewHolder.trafficInfoIV);
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the list passed in; an empty list shows no rows.
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView trafficInfoIV;

        public ViewHolder(View itemView) {
            super(itemView);
            trafficInfoIV = itemView.findViewById(R.id.trafficInfoIV);
        }
    }
}
