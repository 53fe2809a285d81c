/*
 * Covers the screens reached from home without a server: team tabs whose per-doctor toggle buttons
 * swap a picture, nursing-home sections that unfold and fold, the info screen's Facebook link and
 * return home, and the map's clinic marker. Each test launches the app and taps a home tag to
 * reach its screen. picture reads back the resource an ImageView's drawable was created from, so
 * the tests can compare against R.mipmap ids.
 */
package com.dradetor.mobile.hospital.soong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradetor.mobile.hospital.soong.otherservices.Map;
import com.dradetor.mobile.hospital.soong.otherservices.NursingHome;
import com.dradetor.mobile.hospital.soong.otherservices.TeamMember;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;

/** The screens that need no server. */
@RunWith(Phone.Runner.class)
public class ScreensTest {

	/**
	 * Through Robolectric's drawable shadow, this gives the resource id the drawable was loaded
	 * from; the view must be an ImageView.
	 */
	private static int picture(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void teamTabsListTheirDoctorsAndTogglesSwapTheirPicture() {
		Phone.launch();
		Phone.tap("1008");
		TeamMember team = (TeamMember) Phone.current();
		LinearLayout list = (LinearLayout) team.findViewById(R.id.linearMain);
		assertEquals(11, list.getChildCount()); // 婦產科: D01 .. D20
		Phone.tap(team.findViewById(0)); // a doctor's two buttons: ids and tags row*100 + 0 and 1
		assertTrue(team.findViewById(0).isSelected());
		// Selecting button 0 shows the ...02 picture in row 0's image at id 4.
		assertEquals(R.mipmap.team06d0102, picture(team.findViewById(4)));
		Phone.tap(team.findViewById(1));
		// Button 1 takes the selection from button 0 and shows the ...01 picture.
		assertFalse(team.findViewById(0).isSelected());
		assertEquals(R.mipmap.team06d0101, picture(team.findViewById(4)));
		Phone.tap(team.findViewById(1));
		// A second tap on the selected button clears the image to twopixblock.
		assertEquals(R.mipmap.twopixblock, picture(team.findViewById(4)));
		Phone.tap("2");
		assertEquals(4, list.getChildCount()); // 小兒科: D26 .. D29
		// Row 1's ids start at 100, so its image is at 104.
		Phone.tap(team.findViewById(100));
		assertEquals(R.mipmap.team06d2702, picture(team.findViewById(104)));
	}

	@Test
	public void nursingHomeSectionsUnfoldAndFold() {
		Phone.launch();
		Phone.tap("1009");
		LinearLayout sections = (LinearLayout) ((NursingHome) Phone.current()).findViewById(R.id.linearMain);
		assertEquals(21, sections.getChildCount());
		// Unfolding section 1017 adds three children: 21 + 3 = 24.
		Phone.tap("1017");
		assertEquals(24, sections.getChildCount());
		assertEquals(R.mipmap.nursinghome1703, picture(sections.getChildAt(20))); // below section 17
		Phone.tap("1000");
		// Opening "1000" as well adds one more (25), and folding 1017 again removes its three
		// (22), while 1000 stays open.
		assertEquals(25, sections.getChildCount());
		Phone.tap("1017");
		assertEquals(22, sections.getChildCount());
	}

	@Test
	public void infoOpensTheFacebookPageAndATapGoesHome() {
		Phone.launch();
		Phone.tap("1013");
		Phone.tap(Phone.current().findViewById(R.id.infoBtm));
		// The link is the last intent recorded in Phone.outside.
		Intent page = Phone.outside.get(Phone.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.facebook.com/exampleapp", page.getDataString());
		// Tapping the main view returns to HomeActivity.
		Phone.tap(Phone.current().findViewById(R.id.main));
		assertTrue(Phone.current() instanceof HomeActivity);
	}

	@Test
	public void mapMarksTheClinicAndMovesThere() {
		Phone.launch();
		Phone.tap("1014");
		Map map = (Map) Phone.current();
		assertTrue(map.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
		// no Play services here, so nothing calls onMapReady: hand it a map as the fragment would
		GoogleMap googleMap = mock(GoogleMap.class);
		CameraUpdate update = mock(CameraUpdate.class);
		// These must equal the screen's own coordinates, because the static stub below matches
		// newLatLngZoom by equal arguments and zoom 15; any other call returns Mockito's default
		// null, so animateCamera(update) would not verify.
		LatLng clinic = new LatLng(24.956124, 121.210063);
		// try-with-resources closes the static mock, so CameraUpdateFactory is real again outside
		// this block.
		try (MockedStatic<CameraUpdateFactory> factory = mockStatic(CameraUpdateFactory.class)) {
			factory.when(() -> CameraUpdateFactory.newLatLngZoom(clinic, 15)).thenReturn(update);
			map.onMapReady(googleMap);
		}
		ArgumentCaptor<MarkerOptions> marker = ArgumentCaptor.forClass(MarkerOptions.class);
		// verify with no count requires exactly one addMarker call, and the captor keeps its
		// MarkerOptions.
		verify(googleMap).addMarker(marker.capture());
		assertEquals(clinic, marker.getValue().getPosition());
		assertEquals("示範診所", marker.getValue().getTitle());
		assertEquals("000範例市示範區測試路1號", marker.getValue().getSnippet());
		verify(googleMap).animateCamera(update);
	}
}
