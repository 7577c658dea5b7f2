/*
 * Shows the hospital on a Google map with one marker, plus two traffic picture lists, switched by
 * three tab buttons tagged 1 to 3. Tab 1 shows the map fragment. Tabs 2 and 3 hide it and fill the
 * RecyclerView from the first or second entry of the shared map list. The lifecycle methods work
 * through the ApplicationShare flags: onStart clears the next-page flag, and backToMenu and the
 * back or home key set it before finishing. onPause stops logging and closes the shared state only
 * when that flag is still false.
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

public class MapMD extends CommonFunctionCallBackMapActivity implements OnMapReadyCallback {
    private final Context context = this;
    private ApplicationShare share;
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    /**
     * Index 0 holds the pictures for tab 2 and index 1 the pictures for tab 3.
     */
    private ArrayList<ArrayList<String>> mapList;

    private int nowShowIndex;
    private int[] allItems ;
    private RecyclerView base ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map_md);
        ApplicationShare.getCommonList().setupTheme(this);
        share = (ApplicationShare)getApplication();
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady and mMap stays null until then, so addMarker is only
        // called from there.
        mapFragment.getMapAsync(this);

        base = findViewById(R.id.base);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        base.setLayoutManager(layoutManager);
        mapList = share.getMemoList.getMemoItem().getMap();
        // The screen starts on tab 1, and the RecyclerView is filled only after tab 2 or 3 is
        // tapped.
        nowShowIndex = 1;
        allItems = new int[]{R.id.about01 , R.id.about02 , R.id.about03};
        for(int i = 0 ; i < allItems.length ; i++){
            ImageButton bItem = findViewById(allItems[i]);
            bItem.setOnClickListener(this.showPage);
            if(i == (nowShowIndex - 1)){ bItem.setSelected(true); }
        }
    }
    private View.OnClickListener showPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int newShow = Integer.parseInt( v.getTag().toString());
            if(nowShowIndex != newShow){
                ImageButton lastB = findViewById(allItems[nowShowIndex - 1]);
                lastB.setSelected(false);
                nowShowIndex = Integer.parseInt( v.getTag().toString());
                ImageButton newB = (ImageButton) v;
                newB.setSelected(true);
                // tab 1 shows the map, tabs 2 and 3 show the traffic picture lists
                switch (Integer.parseInt( v.getTag().toString())){
                    case 3:
                        mapFragment.getView().setVisibility(View.GONE);
                        base.setVisibility(View.VISIBLE);
                        // Each tab takes its row width from the intrinsic width of its own bundled
                        // picture.
                        int picWidth = ((BitmapDrawable) context.getResources().getDrawable(R.mipmap.maptn03)).getIntrinsicWidth();
                        showData(mapList.get(1),picWidth);
                        break;
                    case 2:
                        mapFragment.getView().setVisibility(View.GONE);
                        base.setVisibility(View.VISIBLE);
                        int picWidth2 = ((BitmapDrawable) context.getResources().getDrawable(R.mipmap.maptn0201)).getIntrinsicWidth();
                        showData(mapList.get(0),picWidth2);
                        break;
                    case 1:
                        mapFragment.getView().setVisibility(View.VISIBLE);
                        base.setVisibility(View.GONE);
                        break;
                }

            }
        }
    };


    @Override
    protected void onResume() {
        share.cf.nslog("on resume");
        super.onResume();
        // A false continue flag, set by onUserLeaveHint, makes a return to this screen restart the
        // shared state.
        if (share.isContinue() == false) {
            share.restart();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // This flag is cleared on every start, so a later pause stops logging and closes the
        // shared state unless a navigation sets the flag again first.
        share.setGotoNextPage(false);
        share.changeParent(this.getClass().getSimpleName(), this);
        share.cf.startLog("ANALYTICS_API_KEY_PLACEHOLDER");
    }
    @Override
    protected void onPause() {
        super.onPause();
        share.cf.nslog("pause");
        // A true flag means the pause comes from an in-app move, so logging and the shared state
        // are left running.
        if (share.isGotoNextPage() == true) {

        } else {
            share.cf.stopLog();
            share.close();
        }
    }

    public void returnToMenu(View view) {
        backToMenu();
    }
    private void backToMenu() {
        share.setGotoNextPage(true);
        this.finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back or home key: leave the page and pass a different key code on to super
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            share.setGotoNextPage(true);
            backToMenu();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // When the user leaves without an in-app move, the continue flag is cleared and the screen
        // finishes with result 1002. That is the code onActivityResult below checks, so a screen
        // started from here that leaves the same way makes this one leave too.
        if (share.isGotoNextPage() == false){
            share.setContinue(false);
            share.removeHandle();
            setResult(1002);
            this.finish();
            share.cf.nslog("onUserLeaveHint");
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        HospMapItem hospMapItem = ApplicationShare.getCommonList().getHospMapItem();
        addMarker(hospMapItem.getLatLng(),hospMapItem.getTitle(),hospMapItem.getAddress());
        // Zoom level 17 centres the camera closely on the hospital position taken from the common
        // list.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(hospMapItem.getLatLng(),17f);
        mMap.animateCamera(cameraUpdate);
    }

    private void addMarker(LatLng location, String title, String snippet) {
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.map01);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(location).title(title).snippet(snippet).icon(bitmap);
        Marker locationMarker = mMap.addMarker(markerOptions);
        // Opens the title and address bubble straight away, without waiting for a tap.
        locationMarker.showInfoWindow();
    }

    public void showData(ArrayList<String> picData , int picWidth){
        MapTrafficAdapter nAdapter = new MapTrafficAdapter(context, picData,picWidth);
        base.setAdapter(nAdapter);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen that finishes with 1002 makes this screen repeat its own leave handling,
        // passing the exit up the activity stack.
        if (resultCode == 1002) {
            this.onUserLeaveHint();
        }
    }

}
