/*
 * Checks Main after startApp. The five menu items are laid out four to a row, alternating button
 * and label rows, with the last button row padded by invisible buttons and empty labels. Pressing
 * a button shows its _onclick image, and releasing restores the normal image and starts that
 * item's screen. Settings are seeded into t_Setting on first run and read back from it later. When
 * the update prompt appears, its positive button starts a view intent and finishes Main.
 */
package com.galvitia.smartkids;

import static com.galvitia.smartkids.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {

	private static String label(TableLayout tl, int row, int column) {
		return ((TextView) ((TableRow) tl.getChildAt(row)).getChildAt(column)).getText().toString();
	}

	@Test
	public void splashOpensMainWithTheMenuInRowsOfFourAndThePaddedLastRow() throws Exception {
		Main main = startApp();
		assertNotNull(app().getBlankBitmap());
		TableLayout tl = (TableLayout) main.findViewById(R.id.tl_main);
		// Five items in rows of four need two button rows and two label rows, four children in
		// all.
		assertEquals(4, tl.getChildCount());
		assertEquals("Latest", label(tl, 1, 0));
		assertEquals("Shops", label(tl, 1, 3));
		assertEquals("Floor Plan", label(tl, 3, 0));
		// Child 2 is the second button row. It holds the fifth item's button plus three invisible
		// pads.
		TableRow last = (TableRow) tl.getChildAt(2);
		assertEquals(4, last.getChildCount());
		assertEquals(app().getbtnMapID(), last.getChildAt(0).getId());
		for (int a = 1; a < 4; a++) {
			assertEquals(View.INVISIBLE, last.getChildAt(a).getVisibility());
			assertEquals("", label(tl, 3, a));
		}
		assertEquals(SERVER, app().getSettingURL());
		assertEquals("smartkids", app().getUserName());
	}

	@Test
	public void settingsAreSeededOnFirstRunAndReadFromTheTableAfterwards() throws Exception {
		startApp();
		DatabaseWork dbw = db();
		Cursor c = dbw.readDB("t_Setting");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(SERVER, c.getString(dbw.getIndex("settingurl")));
		assertEquals("0", c.getString(dbw.getIndex("settingindex")));
		// The table is edited and then a new Main is started offline, so the values it shows can
		// only come from t_Setting.
		dbw.executeSQL("UPDATE t_Setting SET settingurl='" + DEAD + "', settingindex='7'");
		offline();
		// The table still has one row afterwards, so a later start does not seed again.
		Robolectric.buildActivity(Main.class).setup();
		assertEquals(DEAD, app().getSettingURL());
		assertEquals("7", app().getSettingIndex());
		assertEquals(1, dbw.readDB("t_Setting").getCount());
	}

	@Test
	public void touchSwapsEachButtonToItsOnclickImageAndClickOpensItsScreen() throws Exception {
		Main main = startApp();
		TableLayout tl = (TableLayout) main.findViewById(R.id.tl_main);
		int[][] images = { { R.drawable.btnlatest, R.drawable.btnlatest_onclick }, { R.drawable.survey, R.drawable.survey_onclick },
				{ R.drawable.register, R.drawable.register_onclick }, { R.drawable.shoplist, R.drawable.shoplist_onclick },
				{ R.drawable.map, R.drawable.map_onclick } };
		String[] screens = { "Latest", "Survey", "Registration", "Directory", "ViewMap" };
		for (int i = 0; i < 5; i++) {
			// Item i sits in button row i / 4 * 2 at column i % 4. For example, i = 4 gives row 2,
			// column 0.
			Button btn = (Button) ((TableRow) tl.getChildAt(i / 4 * 2)).getChildAt(i % 4);
			// ACTION_DOWN alone must already switch the button to its _onclick image.
			btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
			assertTrue(screens[i], shows(btn, images[i][1]));
			// ACTION_UP restores the image and, once the looper is idle, leaves the item's screen
			// as the next started activity.
			btn.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
			idle();
			assertTrue(screens[i], shows(btn, images[i][0]));
			assertEquals(screens[i], nextScreen(main));
		}
		assertTrue(main.isFinishing());
	}

	private static boolean shows(Button btn, int drawable) {
		// Pixels are compared with sameAs against a freshly decoded resource, because the drawable
		// objects differ.
		return ((BitmapDrawable) btn.getBackground()).getBitmap().sameAs(BitmapFactory.decodeResource(btn.getResources(), drawable));
	}

	@Test
	public void aNewerVersionShowsTheUpdatePromptAndYesOpensTheUpdatePage() throws Exception {
		Main main = startApp();
		String message = "There is a new version available for update, do you want to update?";
		assertTrue(waitFor(() -> alert(main, message) != null));
		// The positive button is clicked on the same alert found above, and the following idle
		// lets the resulting intent and finish happen.
		alert(main, message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent update = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertTrue(main.isFinishing());
	}
}
