package com.galvitia.smartkids;

import static com.galvitia.smartkids.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Survey and Registration: the same job on two pages, each checked. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	private static final String TIMEOUT = "Network connection timeout! Please try again.";
	/**
	 * The server never names this url, so seeing it loaded proves the stored row was used.
	 */
	private static final String STORED = SERVER + "stored.html";

	private static String page(Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	private static void store(String table, String id) {
		// Column 1 holds the id and column 2 the url, as the checks read them back; NULL leaves
		// the first column to the table.
		db().executeSQL("INSERT INTO " + table + " VALUES (NULL, '" + id + "', '" + STORED + "')");
	}

	private static void loadsAndStoresTheServersPage(Class<? extends Activity> type, String table, String id, String file) throws Exception {
		Activity screen = open(type);
		// Waits for any load, then checks which url it was.
		assertTrue(waitFor(() -> page(screen) != null));
		assertEquals(SERVER + file, page(screen));
		Cursor c = db().readDB(table);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(id, c.getString(1));
		assertEquals(SERVER + file, c.getString(2));

		WebView wb = (WebView) screen.findViewById(R.id.webview);
		boolean[] confirmed = { false };
		// Calls the chrome client as the page's alert would; true means the screen handles the
		// alert itself.
		assertTrue(shadowOf(wb).getWebChromeClient().onJsAlert(wb, page(screen), "Thank you!", new JsResult(r -> confirmed[0] = true)));
		// Clicking OK in the resulting dialog has to confirm the JsResult, or the page would stay
		// blocked.
		alert(screen, "Thank you!").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(confirmed[0]);

		screen.findViewById(R.id.btnback).performClick();
		assertEquals("Main", nextScreen(screen));
		// Back finishes the screen as well as starting Main.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void surveyLoadsAndStoresThePageTurnsPageAlertsIntoDialogsAndGoesBack() throws Exception {
		startApp();
		loadsAndStoresTheServersPage(Survey.class, "t_SurveyID", "4", "survey.html");
	}

	@Test
	public void registrationLoadsAndStoresThePageTurnsPageAlertsIntoDialogsAndGoesBack() throws Exception {
		startApp();
		loadsAndStoresTheServersPage(Registration.class, "t_RegID", "2", "registration.html");
	}

	@Test
	public void aZeroReplyReusesTheStoredPage() throws Exception {
		startApp();
		store("t_SurveyID", "4");
		store("t_RegID", "2");
		Activity survey = open(Survey.class), registration = open(Registration.class);
		assertTrue(waitFor(() -> page(survey) != null && page(registration) != null));
		assertEquals(STORED, page(survey));
		assertEquals(STORED, page(registration));
	}

	@Test
	public void aTimeoutShowsTheStoredPage() throws Exception {
		startApp();
		app().setSettingUrl(DEAD);
		// The ids don't matter here: DEAD never answers, so the stored url loads and no timeout
		// alert shows.
		store("t_SurveyID", "1");
		store("t_RegID", "1");
		Activity survey = open(Survey.class), registration = open(Registration.class);
		assertTrue(waitFor(() -> page(survey) != null && page(registration) != null));
		assertEquals(STORED, page(survey));
		assertEquals(STORED, page(registration));
		assertNull(alert(survey, TIMEOUT));
	}

	@Test
	public void aTimeoutWithNoStoredPageShowsTheAlert() throws Exception {
		startApp();
		app().setSettingUrl(DEAD);
		Activity survey = open(Survey.class), registration = open(Registration.class);
		assertTrue(waitFor(() -> alert(survey, TIMEOUT) != null && alert(registration, TIMEOUT) != null));
		assertNull(page(survey));
	}

	@Test
	public void offlineShowsTheNetworkAlert() throws Exception {
		startApp();
		offline();
		String message = "No network connection detected, please enable one of your network connection.";
		// The offline alert shows when the screen opens, so no waiting is needed.
		assertNotNull(alert(open(Survey.class), message));
		assertNotNull(alert(open(Registration.class), message));
	}

	@Test
	public void aReplyWithoutAUsableRecordEndsAsATimeout() throws Exception {
		startApp();
		// a survey record with too few fields, and no registration record at all
		app().setSettingUrl(serving("UES:-:5".getBytes(), 0));
		Survey survey = open(Survey.class);
		Registration registration = open(Registration.class);
		assertTrue(waitFor(() -> alert(survey, TIMEOUT) != null && alert(registration, TIMEOUT) != null));
		// Neither screen's dialog is left showing after the timeout.
		assertFalse(survey.dialog.isShowing() || registration.dialog.isShowing());
	}
}
