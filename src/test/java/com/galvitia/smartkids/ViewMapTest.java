package com.galvitia.smartkids;

import static com.galvitia.smartkids.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics gives Bitmap and Canvas real pixels, which pinAt and the scroll test read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewMapTest {

	private final List<ActivityController<ViewMap>> opened = new ArrayList<>();

	/** ViewMap keeps its view state in static fields until onDestroy, as on a phone. */
	@After
	public void destroy() {
		for (ActivityController<ViewMap> c : opened) {
			// Stepping through pause and stop reaches onDestroy, so the next test does not start
			// with this test's zoom and bitmap.
			c.pause().stop().destroy();
		}
	}

	private ViewMap open(Intent intent) {
		ActivityController<ViewMap> c = Robolectric.buildActivity(ViewMap.class, intent).setup();
		opened.add(c);
		return c.get();
	}

	/**
	 * Searches only the direct children of rl_map and returns the first of that type; nested views
	 * are not checked.
	 */
	private static View child(ViewMap map, Class<?> type) {
		RelativeLayout rl = (RelativeLayout) map.findViewById(R.id.rl_map);
		for (int i = 0; i < rl.getChildCount(); i++) {
			if (type.isInstance(rl.getChildAt(i))) {
				return rl.getChildAt(i);
			}
		}
		return null;
	}

	private ViewMap loaded(Intent intent) throws Exception {
		ViewMap map = open(intent);
		// Both conditions are needed: the image view can appear before the directory sync has
		// stored all 4 shops.
		assertTrue(waitFor(() -> child(map, ViewMap.ImgView.class) != null && db().readDB("t_Directory").getCount() == 4));
		// the sync posts the shops' coordinates just after its last row
		Thread.sleep(300);
		idle();
		return map;
	}

	/** Whether the pin for a shop at full-size (x, y) is drawn, on the map scaled down by scale. */
	private static boolean pinAt(int x, int y, int scale) {
		// Example: pinAt(600, 300, 4) samples (535 / 4, 253 / 4), which is (133, 63) after integer
		// division; strong red with little green counts as a pin.
		int pixel = ViewMap.bmLargeImage.getPixel((x - 75 + 10) / scale, (y - 57 + 10) / scale);
		return Color.red(pixel) > 150 && Color.green(pixel) < 100;
	}

	/** A stored 400x300 map under id "3", as a past download leaves it. */
	private static void storeMap() {
		android.content.ContentValues row = new android.content.ContentValues();
		row.put("MapID", "3");
		row.put("Map", ViewMap.convertBitmapToByte(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
		db().db.insert("t_MapID", null, row);
	}

	private static void touch(View view, int action, int time, int x, int y) {
		// Down time is 0 and event time is time, so the gap between two events is the press length
		// the screen sees.
		view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
	}

	private static void tap(View view, int x, int y) {
		// Down and up 50 ms apart at one point make a short tap rather than a drag.
		touch(view, MotionEvent.ACTION_DOWN, 0, x, y);
		touch(view, MotionEvent.ACTION_UP, 50, x, y);
	}

	@Test
	public void downloadsAndStoresTheMapSyncsTheShopsAndBackGoesToMain() throws Exception {
		startApp();
		ViewMap map = loaded(null);
		Cursor c = db().readDB("t_MapID");
		c.moveToLast();
		assertEquals("3", c.getString(1));
		// 250 wide is the first zoom step, a quarter of the full 1000.
		assertEquals(250, ViewMap.bmLargeImage.getWidth());
		map.findViewById(R.id.btnback).performClick();
		assertEquals("Main", nextScreen(map));
	}

	@Test
	public void aShortTapMarksTheNearestShopAtEachZoom() throws Exception {
		startApp();
		ViewMap map = loaded(null);
		View img = child(map, ViewMap.ImgView.class);
		ZoomControls zc = (ZoomControls) child(map, ZoomControls.class);
		// At scale 4, (155, 70) lies near the shop at (600, 300), so that shop's pin should be
		// drawn.
		tap(img, 600 / 4 + 5, 300 / 4 - 5);
		assertTrue(pinAt(600, 300, 4));
		// Child 1 of ZoomControls is zoom in.
		zc.getChildAt(1).performClick();
		tap(img, 350 / 2, 600 / 2 + 8);
		assertTrue(pinAt(350, 600, 2));
		// Only one pin shows at a time: marking the shop at (350, 600) clears the one at (600,
		// 300).
		assertFalse(pinAt(600, 300, 2));
		zc.getChildAt(1).performClick();
		tap(img, 190, 140);
		assertTrue(pinAt(200, 150, 1));
		assertFalse(pinAt(350, 600, 1));
	}

	@Test
	public void zoomStepsThroughTheThreeSizesAndADragScrollsTheFullMap() throws Exception {
		startApp();
		ViewMap map = loaded(null);
		View img = child(map, ViewMap.ImgView.class);
		ZoomControls zc = (ZoomControls) child(map, ZoomControls.class);
		// The third click stays at 1000, so zooming in stops at full size.
		int[] widths = { 500, 1000, 1000 };
		for (int w : widths) {
			zc.getChildAt(1).performClick();
			assertEquals(w, ViewMap.bmLargeImage.getWidth());
		}
		Bitmap screen = Bitmap.createBitmap(ViewMap.displayWidth, ViewMap.displayHeight, Bitmap.Config.ARGB_8888);
		img.draw(new Canvas(screen));
		// Before any drag, the view draws the map from its top-left corner, so screen and map
		// pixels match.
		assertEquals(ViewMap.bmLargeImage.getPixel(100, 100), screen.getPixel(100, 100));
		touch(img, MotionEvent.ACTION_DOWN, 0, 200, 200);
		touch(img, MotionEvent.ACTION_MOVE, 300, 100, 150);
		img.draw(new Canvas(screen));
		// Dragging from (200, 200) to (100, 150) shifts the view by (100, 50), so screen (100,
		// 100) shows map (200, 150).
		assertEquals(ViewMap.bmLargeImage.getPixel(200, 150), screen.getPixel(100, 100));
		// Child 0 zooms out, and the width stops at 250.
		int[] smaller = { 500, 250, 250 };
		for (int w : smaller) {
			zc.getChildAt(0).performClick();
			assertEquals(w, ViewMap.bmLargeImage.getWidth());
		}
	}

	@Test
	public void openedFromAShopItShowsThatShopsPin() throws Exception {
		startApp();
		// The coord extra gives the shop's full-size position as "x,y".
		Intent fromShop = new Intent().putExtra("shop", "Kiddo Wear").putExtra("coord", "350,600");
		loaded(fromShop);
		assertEquals(1000, ViewMap.bmLargeImage.getWidth());
		assertTrue(pinAt(350, 600, 1));
	}

	@Test
	public void offlineShowsTheStoredMapOrTheAlertWhenNoneWasStored() throws Exception {
		startApp();
		offline();
		String message = "No network connection detected, please enable one of your network connection.";
		ViewMap first = open(null);
		assertNotNull(alert(first, message));
		assertNull(child(first, ViewMap.ImgView.class));
		// Clearing t_MapID first makes the stored 400x300 map the only row.
		db().executeSQL("DELETE FROM t_MapID");
		storeMap();
		ViewMap stored = open(null);
		assertNull(alert(stored, message));
		assertNotNull(child(stored, ViewMap.ImgView.class));
		// The stored 400-wide map is shown at the same quarter scale that turns the 1000-wide map
		// into 250.
		assertEquals(100, ViewMap.bmLargeImage.getWidth());
	}

	@Test
	public void aFailedMapDownloadKeepsTheStoredMapAndAReplyWithoutAMapRecordTimesOut() throws Exception {
		startApp();
		db().executeSQL("INSERT INTO t_Directory (CompanyName, MapX, MapY) VALUES ('Toy Planet', '200', '150')");
		storeMap();
		// Map id 8 differs from the stored 3, so a download is tried, from DEAD, where nothing
		// answers.
		app().setSettingUrl(serving(("UEM:-:8:-:" + DEAD + "map.png").getBytes(), 0));
		ViewMap failed = open(null);
		assertTrue(waitFor(() -> alert(failed, "Map loading failed! Please try again.") != null));
		Cursor c = db().readDB("t_MapID");
		assertEquals(1, c.getCount());
		c.moveToLast();
		assertEquals("3", c.getString(1));
		assertNotNull(c.getBlob(2));
		// A reply tagged UEL carries no map record, so the screen ends on the timeout alert.
		app().setSettingUrl(serving("UEL:-:9".getBytes(), 0));
		ViewMap none = open(null);
		assertTrue(waitFor(() -> alert(none, "Network connection timeout! Please try again.") != null));
	}
}
