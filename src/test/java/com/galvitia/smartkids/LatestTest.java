/*
 * Checks Latest against the reply served after startApp. Three records become rows whose icon
 * wraps the app's blank bitmap. Tapping a row swaps the list for that record's title and text, and
 * the back button first restores the list and then starts Main and finishes. A second case checks
 * the timeout alert with an unreachable url and the no-network alert when offline.
 */
package com.galvitia.smartkids;

import static com.galvitia.smartkids.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LatestTest {

	@Test
	public void listsTheNewsARowOpensItsTextAndBackGoesToTheListThenMain() throws Exception {
		startApp();
		Latest latest = open(Latest.class);
		assertTrue(waitFor(() -> latest.getListAdapter() != null));
		ListAdapter rows = latest.getListAdapter();
		// Only records that pass Latest's UEP and field-count check become rows, which gives three
		// here.
		assertEquals(3, rows.getCount());
		LatestListText first = (LatestListText) rows.getItem(0);
		assertEquals("Fair opens Saturday", first.getText());
		assertEquals("Doors open at 10 am", first.getText1());
		// The icon wraps the same bitmap object the app holds, not a copy that merely looks alike.
		assertSame(app().getBlankBitmap(), ((BitmapDrawable) first.getIcon()).getBitmap());

		// Row 1 reads index 1 of vec_latest, so the title and text come from the second kept
		// record.
		shadowOf(latest.getListView()).performItemClick(1);
		View text = latest.findViewById(R.id.ScrollView02);
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals(View.GONE, latest.getListView().getVisibility());
		assertEquals("Free workshops", ((TextView) latest.findViewById(R.id.promo_txttitle)).getText().toString());
		assertTrue(((TextView) latest.findViewById(R.id.promo_txtcontent)).getText().toString().startsWith("Science and craft workshops"));

		latest.findViewById(R.id.btnback).performClick();
		assertEquals(View.GONE, text.getVisibility());
		assertEquals(View.VISIBLE, latest.getListView().getVisibility());
		// The first back press only restores the list, so no screen is started yet.
		assertNull(nextScreen(latest));
		latest.findViewById(R.id.btnback).performClick();
		assertEquals("Main", nextScreen(latest));
		assertTrue(latest.isFinishing());
	}

	@Test
	public void aTimeoutAndNoNetworkEachShowTheirAlert() throws Exception {
		startApp();
		// With no reply in ten ticks, run1 sends timeout. That shows the alert, and setListAdapter
		// is never called.
		app().setSettingUrl(DEAD);
		Latest latest = open(Latest.class);
		assertTrue(waitFor(() -> alert(latest, "Network connection timeout! Please try again.") != null));
		assertNull(latest.getListAdapter());
		offline();
		// Offline, onCreate shows this alert directly, so no wait is needed.
		assertNotNull(alert(open(Latest.class), "No network connection detected, please enable one of your network connection."));
	}
}
