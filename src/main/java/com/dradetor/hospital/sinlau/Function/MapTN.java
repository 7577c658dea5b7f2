/*
 * Shows the hospital's location on a Google map and two picture lists of travel information,
 * switched by three image buttons. onCreate asks for the map asynchronously, sets up a vertical
 * RecyclerView and reads two lists of picture names from the shared memo. onMapReady then adds a
 * marker and zooms in, while the showPage listener swaps the map fragment's view for the list. The
 * lifecycle methods share a gotoNextPage flag on ApplicationShare. Moves to another screen of the
 * app set it, so onPause keeps the shared session open, while leaving the app without it closes
 * the session.
 */
package com.dradetor.hospital.sinlau.Function;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackMapActivity;
import com.dradetor.mobile.library.data.HospMapItem;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class MapTN extends CommonFunctionCallBackMapActivity implements OnMapReadyCallback {
    private final Context context = this;
    private RecyclerView base;
    private ArrayList<ArrayList<String>> mapList;
    private ApplicationShare share;
    private SupportMapFragment mapFragment;

    /**
     * Number of the tab now shown, counted from 1; it starts at 1, the map.
     */
    private int nowShowIndex;
    /**
     * Button ids in tab order; tab number n maps to allItems[n - 1].
     */
    private int[] allItems;
    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map_tn);
        ApplicationShare.getCommonList().setupTheme(this);

        share = (ApplicationShare) getApplication();
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // getMapAsync returns at once and mMap stays null until onMapReady runs, so addMarker
        // cannot be used before then.
        mapFragment.getMapAsync(this);
        base = findViewById(R.id.base);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        base.setLayoutManager(llm);

        // In showPage, index 0 feeds tab 2 and index 1 feeds tab 3, so this list needs at least
        // two entries.
        mapList = share.getMemoList.getMemoItem().getMap();
        nowShowIndex = 1;
        allItems = new int[]{R.id.about01, R.id.about02, R.id.about03};
        for (int i = 0; i < allItems.length; i++) {
            ImageButton btn = findViewById(allItems[i]);
            btn.setOnClickListener(showPage);
            // Only the button for the starting tab is marked selected, which matches the map being
            // visible by default.
            if (i == nowShowIndex - 1)
                btn.setSelected(true);
        }
    }

    @Override
    protected void onResume() {
        share.cf.nslog("on resume");
        super.onResume();
        // A session whose continue flag was cleared by a leave hint is restarted when this screen
        // resumes.
        if (!share.isContinue())
            share.restart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is reset on every start, so a later pause counts as leaving the app unless
        // something sets it again.
        share.setGotoNextPage(false);
        share.changeParent(this.getClass().getSimpleName(), this);
        share.cf.startLog("YOUR_ANALYTICS_KEY");
    }

    @Override
    protected void onPause() {
        super.onPause();
        share.cf.nslog("pause");
        // In-app moves set the flag first, so logging stops and the shared session closes only on
        // a pause that is not such a move.
        if (!share.isGotoNextPage()) {
            share.cf.stopLog();
            share.close();
        }
    }

    public void returnToMenu(View view) {
        backToMenu();
    }

    private void backToMenu() {
        // The flag is set before finish so the coming onPause sees an in-app move and leaves the
        // session open.
        share.setGotoNextPage(true);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back and Home both finish this screen through backToMenu. The key code is then swapped
        // so the base class does not also act on the original key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            share.setGotoNextPage(true);
            backToMenu();
            // the superclass receives a different key code instead
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen sets 1002 when the user left the app from it. Treating it as this
        // screen's own leave hint passes the same code up to whoever started this one.
        if (resultCode == 1002) {
            onUserLeaveHint();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // onStart has already reset the flag before a child's result is delivered, so a relayed
        // 1002 passes this check.
        if (!share.isGotoNextPage()) {
            share.setContinue(false);
            share.removeHandle();
            setResult(1002);
            finish();
            share.cf.nslog("onUserLeaveHint");
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        HospMapItem item = ApplicationShare.getCommonList().getHospMapItem();
        addMarker(item.getLatLng(), item.getTitle(), item.getAddress());
        // The camera centres on the marker's own position at zoom 17 and animates there instead of
        // jumping.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(item.getLatLng(),17f);
        mMap.animateCamera(cameraUpdate);
    }

    private void addMarker(LatLng location, String title, String snippet) {
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.map01);

        MarkerOptions options = new MarkerOptions();
        options.position(location)
                .title(title)
                .snippet(snippet)
                .icon(bitmapDescriptor);
        Marker marker = mMap.addMarker(options);

        // The title and address callout opens at once instead of waiting for a tap.
        marker.showInfoWindow();
    }


    private View.OnClickListener showPage = new View.OnClickListener() {
        public void onClick(View v) {
            // Each button's tag holds its tab number as text, counted from 1. It must lie within
            // 1..allItems.length because it is used to index allItems.
            int index = Integer.parseInt(v.getTag().toString());
            // Tapping the tab already shown does nothing, so the list is not rebuilt.
            if (nowShowIndex != index) {
                ((ImageButton) findViewById(allItems[nowShowIndex - 1])).setSelected(false);
                nowShowIndex = Integer.parseInt(v.getTag().toString());
                ((ImageButton) v).setSelected(true);
                switch (Integer.parseInt(v.getTag().toString())) {
                    case 1:
                        mapFragment.getView().setVisibility(View.VISIBLE);
                        base.setVisibility(View.GONE);
                        break;
                    case 2:
                        mapFragment.getView().setVisibility(View.GONE);
                        base.setVisibility(View.VISIBLE);
                        // The intrinsic width of a bundled picture becomes the target width for
                        // every image in that list.
                        int picWidth = ((BitmapDrawable)context.getResources().getDrawable(R.mipmap.maptn0201)).getIntrinsicWidth();
                        showData(mapList.get(0), picWidth);
                        break;
                    case 3:
                        mapFragment.getView().setVisibility(View.GONE);
                        base.setVisibility(View.VISIBLE);
                        picWidth = ((BitmapDrawable)context.getResources().getDrawable(R.mipmap.maptn03)).getIntrinsicWidth();
                        showData(mapList.get(1), picWidth);
                        break;
                }
            }
        }
    };

    /**
     * A new adapter is built on each tab switch, replacing the previous list as a whole.
     */
    public void showData(ArrayList<String> dataList, int picWidth) {
        MapTrafficAdapter adapter = new MapTrafficAdapter(context, dataList, picWidth);

        base.setAdapter(adapter);
    }
}
