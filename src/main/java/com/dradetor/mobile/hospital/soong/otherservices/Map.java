/*
 * Shows one fixed marker on a Google Map, along with the ad view and the service checks used by
 * the other service screens. onCreate asks the map fragment for the map asynchronously; onMapReady
 * stores it, places the marker and animates the camera to it at zoom 15. mMap stays null until
 * onMapReady runs, so addMarker works only from that point on.
 */
package com.dradetor.mobile.hospital.soong.otherservices;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.dradetor.mobile.hospital.soong.HomeActivity;
import com.dradetor.mobile.hospital.soong.R;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackMapActivity;
import com.dradetor.mobile.register.libary.adhelper.ADView;
import com.dradetor.mobile.register.libary.soong.CommandList;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class Map extends CommonFunctionCallBackMapActivity implements OnMapReadyCallback {

	private CommonFunction cf;
	private ADView adview;

	private GoogleMap mMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map);

		cf = new CommonFunction(this.getClass().getSimpleName(),
				this,
				false,
				CommandPool.HospitalRegisterMapActivityID,CommandPool.soongHospitalID,false);

		((ImageButton) findViewById(R.id.ret)).setOnClickListener(returnToLastPage);

		cf.startLog(CommandList.FlurryID);
		cf.checkService();

		adview = new ADView(this);
		((FrameLayout) findViewById(R.id.adlayout)).addView(adview);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// onMapReady is called later, once the map is available.
		mapFragment.getMapAsync(this);
	}

	protected void onStart() {
		super.onStart();
		cf.startLog(CommandList.FlurryID);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The stop message is sent only when callBackFunctionRestart has marked that another page
		// is opening.
		if (cf.isGoToNextPage())
			cf.sendMessageToService(CommandPool.stopService);
		// Logging ends through cf.stopLog, matching the startLog call in onStart.
		cf.stopLog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		cf.checkService();

		if (adview != null && adview.isStop())
			adview.restartAD();
	}

	@Override
	protected void onPause() {
		cf.sendMessageToService(CommandPool.stopService);
		adview.stopTimer();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cf.stopIntent();
	}

	/**
	 * Back and Home both return to the home screen; KEYCODE_0 keeps the superclass from also
	 * handling Back.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			returnSelectPage();
			// hand a different key code on to the superclass
			keyCode = KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only writes a log line through cf.
	 */
	public void getDataFromcf() {
		cf.nslog("Get it");
	}

	@Override
	public void callBackFunctionRestart() {
		adview.stopTimer();
		Intent myI = new Intent();
		myI.setClass(this, HomeActivity.class);
		startActivity(myI);
		if (cf != null) {
			cf.setGoToNextPage(true);
		}
		this.finish();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void returnSelectPage() {
		Intent myIntent = new Intent();
		myIntent.setClass(this, HomeActivity.class);
		startActivity(myIntent);
		finish();
	}

	private View.OnClickListener returnToLastPage = new View.OnClickListener() {
		public void onClick(View v) {
			returnSelectPage();
		}
	};

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		LatLng asMark=new LatLng(24.956124,121.210063);
		addMarker(asMark, "示範診所", "000範例市示範區測試路1號");
		// Zoom 15 shows the area around the marker at street scale, and animateCamera moves there
		// gradually instead of jumping.
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(asMark, 15);
		mMap.animateCamera(cameraUpdate);
	}

	/**
	 * Adds a marker with the given title and snippet; it needs mMap, which onMapReady sets.
	 */
	private void addMarker(LatLng LatLng,String Title,String Snippet){
		MarkerOptions markerOpt = new MarkerOptions();
		markerOpt.position(LatLng)
				.title(Title)
				.snippet(Snippet);
		mMap.addMarker(markerOpt);
	}
}
