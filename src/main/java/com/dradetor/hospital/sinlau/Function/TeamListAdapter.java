/*
 * Draws each TeamItem as a row with a photo, title, name and an optional memo. View sizes are
 * worked out once in the constructor from the intrinsic sizes of bundled images. The photo is
 * loaded from the app's files directory when a local copy exists, and from the remote address
 * otherwise, with a stretched placeholder shown meanwhile. Two buttons tagged "331" and "332"
 * choose which memo is shown. The choice is stored as flags on the TeamItem itself, and each click
 * asks the Callback to refresh, which redraws the rows. Only bookable names are clickable, and a
 * click forwards the item to Callback.booking.
 */
package com.dradetor.hospital.sinlau.Function;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.common.FMViewSizeHelper;
import com.dradetor.mobile.library.common.LoadImageHelper;
import com.dradetor.mobile.library.data.TeamItem;

import java.io.File;
import java.util.ArrayList;

public class TeamListAdapter extends ArrayAdapter<TeamItem> {

	private Context context;
	private ArrayList<TeamItem> objects;
	private int width;
	private int height;
	private int memoWidth;
	private int titleWidth;
	/**
	 * The context given to the constructor must implement Callback, or the cast there throws
	 * ClassCastException.
	 */
	private Callback callback;
    private Drawable placeholderDrawable;

	/**
	 * Casts again and replaces the callback set by the constructor. Team passes the same activity
	 * in both places.
	 */
	public void setCallback(Context context){
		this.callback = (Callback)context;
	}
	public interface Callback{
		public void refresh();
		void booking(TeamItem team);
	}

	public TeamListAdapter(Context context, int textViewResourceId,
						   ArrayList<TeamItem> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		callback = (Callback)context;
		Drawable imgDrawable = context.getResources().getDrawable(R.mipmap.lived00);
        BitmapDrawable  bitmapDrawable = ((BitmapDrawable) imgDrawable);
		// The intrinsic width of this image is used as the photo width and as the placeholder
		// width.
		width = bitmapDrawable.getIntrinsicWidth();
		

		BitmapDrawable team01 =(BitmapDrawable) context.getResources().getDrawable(R.mipmap.team01);

		
		// The memo spans the photo width plus the team01 width plus 3dp. For example, 100 px + 40
		// px + 3dp at density 2 (6 px) gives 146 px.
		memoWidth = width + team01.getIntrinsicWidth()+(int)FMViewSizeHelper.convertDpToPixel(3F, context);
		this.objects = objects;

		final BitmapDrawable  titleDrawable = (BitmapDrawable) context.getResources().getDrawable(R.mipmap.team0201);
        // Used later as the title's maximum width, so long titles wrap within the width of this
        // image.
        titleWidth = titleDrawable.getIntrinsicWidth();

		BitmapDrawable  team1 = (BitmapDrawable) context.getResources().getDrawable(R.mipmap.team01);
		BitmapDrawable team2 = (BitmapDrawable) context.getResources().getDrawable(R.mipmap.team0201);
		BitmapDrawable team3 = (BitmapDrawable) context.getResources().getDrawable(R.mipmap.team0301);
		// The photo's target height is the three side images stacked, for example 30 + 30 + 30 =
		// 90 px.
		height =  team1.getIntrinsicHeight() + team2.getIntrinsicHeight() + team3.getIntrinsicHeight();

		// Placeholder stretched to the combined height of the three side images
		final Bitmap bitMap = Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(),
                bitmapDrawable.getBitmap().getWidth(), team1.getBitmap().getHeight() + team2.getBitmap().getHeight() + team3.getBitmap().getHeight(), true);

        final Resources resource = context.getResources();
        placeholderDrawable = new BitmapDrawable(resource, bitMap);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Recycled rows keep the previous item's text, visibility and listeners, so everything
		// below is set again for each position.
		if (row == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = vi.inflate(R.layout.teamitem, null);
		}

		// objects is the same list handed to super, so positions match the ListView's.
		TeamItem teamItem = objects.get(position);

	
		if (teamItem != null) {
			ImageView iv = row.findViewById(R.id.picture);


			final String fileName = context.getFilesDir() + "/doctor/" + teamItem.getPictureID() + ".jpg";
			final String url = "https://storage.example/team/hospital/doctor/"+ teamItem.getPictureID() + ".jpg";
            File file = new File(fileName);

            // A copy saved under files/doctor/<pictureID>.jpg is preferred over downloading.
            if(file.exists()) {
                LoadImageHelper.load(file, width, height, iv, placeholderDrawable);
            } else {
                LoadImageHelper.load(url, width, height, iv, placeholderDrawable);
            }



	        TextView title = row.findViewById(R.id.title);
			title.setText(teamItem.getTitle());
			title.setMaxWidth(titleWidth);

			TextView name = row.findViewById(R.id.name);


			name.setText(teamItem.getName());
	        // The item is stored as the tag so the click handler reads it from the view it was
	        // given, not from a captured variable.
	        name.setTag(teamItem);
	        if(teamItem.canBooking()) {
		        name.setBackgroundResource(R.drawable.team0200);
		        name.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
				        callback.booking((TeamItem)v.getTag());
			        }
		        });


	        } else {
		        name.setBackgroundResource(R.mipmap.team02);
		        name.setOnClickListener(null);
	        }

			TextView memo = row.findViewById(R.id.memo);
	        // The memo is reset to empty and hidden first. It becomes visible only if a shown text
	        // is non-empty after cleanup.
	        memo.setWidth(memoWidth);
	        memo.setVisibility(View.GONE);
	        memo.setText("");
		    // "#" becomes a line break and the text "null" is removed. If nothing remains, the
		    // memo stays hidden. specialityShown is checked last, so its text would win if both were set.
		    if(teamItem.isEducationalShown()) {
			    String e = teamItem.getEducational().replaceAll("#", "\n").replaceAll("null", "");
			    if(e.length() > 0) {
				    memo.setText(e);
				    memo.setVisibility(View.VISIBLE);
			    }
		    }

		    if(teamItem.isSpecialityShown()) {
			    String s = teamItem.getSpeciality().replaceAll("#", "\n").replaceAll("null", "");
			    if(s.length() > 0) {
				    memo.setText(s);
				    memo.setVisibility(View.VISIBLE);
			    }
		    }

			if(!teamItem.isEducationalShown() && !teamItem.isSpecialityShown() && !teamItem.isP3()) {
				memo.setVisibility(View.GONE);
			}


		    // Finds the two buttons by their string tags "331" (educational) and "332"
		    // (speciality), and marks each as selected to match its item's flag.
		    for(int i = 0; i < 2; i++) {
			    int n = 331 + i;
			    ImageButton pBtn = row.findViewWithTag(String.valueOf(n));
			    if(n == 331) {
				    pBtn.setSelected(teamItem.isEducationalShown());
			    }
			    if(n == 332) {
				    pBtn.setSelected(teamItem.isSpecialityShown());
			    }

		        pBtn.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
				        // The tag tells the handler which button was pressed, and the item is
				        // looked up by position when the click happens.
				        int nTag = Integer.parseInt(v.getTag().toString());
				        TeamItem d = objects.get(position);
				        // The two buttons act as an exclusive toggle. Pressing the selected one
				        // clears both flags. Pressing the other one sets only its own flag. P3 is
				        // cleared in every case.
				        if(nTag == 331) {
					        if (d.isEducationalShown()) {
						        d.setEducationalShown(false);
						        d.setSpecialityShown(false);
					            d.setP3(false);
					        } else {
						        d.setEducationalShown(true);
						        d.setSpecialityShown(false);
					            d.setP3(false);
					        }
				        }
				        if(nTag == 332) {
					        if (d.isSpecialityShown()) {
						        d.setEducationalShown(false);
						        d.setSpecialityShown(false);
					            d.setP3(false);
					        } else {
						        d.setEducationalShown(false);
						        d.setSpecialityShown(true);
					            d.setP3(false);
					        }

				        }

				        // refresh triggers notifyDataSetChanged, so getView runs again and redraws
				        // the memo and the button states.
				        callback.refresh();
			        }
		        });
		    }


	    }

		return row;
	}

}
