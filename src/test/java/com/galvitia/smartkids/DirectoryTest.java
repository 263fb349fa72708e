/*
 * Exercises the Directory screen against the reply served after startApp. A sync lists four shops,
 * stores them in t_Directory and stores booth id 5. A case-insensitive search narrows the list,
 * and a row shows the shop's details and an image that is stored once per shop. The map button
 * starts ViewMap with the shop and its coordinates. Other cases cover offline use with and without
 * stored rows, a reply with no usable record, and an image that arrives after another shop was
 * opened.
 */
package com.galvitia.smartkids;

import static com.galvitia.smartkids.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DirectoryTest {

	/**
	 * The leading space is part of the alert text being matched.
	 */
	private static final String NO_LIST = " No internet connection, please check your connection.";

	private static Directory synced() throws Exception {
		Directory directory = open(Directory.class);
		// Each call opens a new Directory and requires exactly four rows. The first test relies on
		// a second open still showing four.
		assertTrue(waitFor(() -> directory.getListAdapter() != null && directory.getListAdapter().getCount() == 4));
		return directory;
	}

	private static String text(Directory directory, int id) {
		return ((TextView) directory.findViewById(id)).getText().toString();
	}

	@Test
	public void syncsTheDirectoryThenAZeroReplyKeepsTheStoredList() throws Exception {
		startApp();
		synced();
		// After the sync, t_Directory holds the four shops, and the newest t_BoothID row by p_id
		// holds "5".
		assertEquals(4, db().readDB("t_Directory").getCount());
		DatabaseWork dbw = db();
		dbw.readDBorderDESC("t_BoothID", "p_id").moveToFirst();
		assertEquals("5", dbw.c.getString(dbw.getIndex("BoothID")));
		// A second open still lists the stored shops, with Toy Planet first.
		Directory again = synced();
		assertEquals("Toy Planet", ((DirectoryListText) again.getListAdapter().getItem(0)).getText());
	}

	@Test
	public void searchIgnoresCaseAndATapOpensThatShopWithItsImageDownloadedOnceThenMap() throws Exception {
		startApp();
		Directory directory = synced();
		((EditText) directory.findViewById(R.id.ed_search)).setText("READS");
		// "READS" matches only "Little Reads" despite the case difference. The tap at position 0
		// below therefore opens the first filtered row.
		assertEquals(1, directory.getListAdapter().getCount());

		// Title, booth line and description show at once, while the image is awaited separately.
		shadowOf(directory.getListView()).performItemClick(0);
		assertEquals("Little Reads", text(directory, R.id.txttitle));
		assertEquals("Booth: B03", text(directory, R.id.txtbooth));
		assertEquals("Picture books and first readers.", text(directory, R.id.txtdesc));
		assertEquals(View.VISIBLE, directory.findViewById(R.id.btnmap).getVisibility());
		// The image appears later as a 160-pixel-wide bitmap, and one t_DirectoryImage row is
		// stored for the shop.
		assertTrue(waitFor(() -> directory.findViewById(R.id.iv_company).getBackground() instanceof BitmapDrawable));
		assertEquals(160, ((BitmapDrawable) directory.findViewById(R.id.iv_company).getBackground()).getBitmap().getWidth());
		assertEquals(1, db().readDBWhere("t_DirectoryImage", "CompanyName", "Little Reads").getCount());

		directory.findViewById(R.id.btnback).performClick();
		assertEquals(View.GONE, directory.findViewById(R.id.rl_shopinfo).getVisibility());
		// Reopening shows the image without waiting, and the table still holds a single image row,
		// so the stored image is reused rather than stored again.
		shadowOf(directory.getListView()).performItemClick(0);
		assertTrue(directory.findViewById(R.id.iv_company).getBackground() instanceof BitmapDrawable);
		assertEquals(1, db().readDB("t_DirectoryImage").getCount());

		// The map intent carries the shop name and its coordinates as a single "x,y" string.
		directory.findViewById(R.id.btnmap).performClick();
		Intent map = shadowOf(directory).getNextStartedActivity();
		assertEquals(ViewMap.class.getName(), map.getComponent().getClassName());
		assertEquals("Little Reads", map.getStringExtra("shop"));
		assertEquals("600,300", map.getStringExtra("coord"));
	}

	@Test
	public void withoutSearchATapOpensTheShopAtThatRowAndBackGoesToMain() throws Exception {
		startApp();
		Directory directory = synced();
		// With no search, position 3 is the fourth listed shop. Its empty description shows as an
		// empty text.
		shadowOf(directory.getListView()).performItemClick(3);
		assertEquals("Smart Science Lab", text(directory, R.id.txttitle));
		assertEquals("", text(directory, R.id.txtdesc));
		// The first back press closes the details and starts nothing. The second one starts Main.
		directory.findViewById(R.id.btnback).performClick();
		assertNull(nextScreen(directory));
		directory.findViewById(R.id.btnback).performClick();
		assertEquals("Main", nextScreen(directory));
	}

	@Test
	public void offlineListsTheStoredDirectoryOrShowsTheAlert() throws Exception {
		startApp();
		// Offline with an empty table, the screen shows the alert and never sets an adapter.
		offline();
		Directory empty = open(Directory.class);
		assertNotNull(alert(empty, NO_LIST));
		assertNull(empty.getListAdapter());
		// One stored row is enough for the next offline open to list it without the alert.
		db().executeSQL("INSERT INTO t_Directory (CompanyName, BoothNumber, MapX, MapY) VALUES ('Toy Planet', 'A12', '200', '150')");
		Directory stored = open(Directory.class);
		assertNull(alert(stored, NO_LIST));
		assertEquals(1, stored.getListAdapter().getCount());
	}

	@Test
	public void aReplyWithoutAUsableRecordShowsTheNoDataAlertAndTypingFindsNothing() throws Exception {
		startApp();
		// This reply holds no record the screen accepts, so it falls back to the no-data alert.
		app().setSettingUrl(serving("UEL:-:9".getBytes(), 0));
		Directory directory = open(Directory.class);
		assertTrue(waitFor(() -> alert(directory, "No data found! Please sync at least once with server.") != null));
		((EditText) directory.findViewById(R.id.ed_search)).setText("toy");
		// Typing into the search box still sets no adapter when nothing was loaded.
		assertNull(directory.getListAdapter());
	}

	@Test
	public void anImageThatArrivesAfterAnotherShopWasOpenedIsStoredAndShownForItsOwnShopOnly() throws Exception {
		startApp();
		offline();
		String image = serving(Files.readAllBytes(Paths.get("stubs/data/images/toyplanet.png")), 1000);
		DatabaseWork dbw = db();
		// Both shops point at the same image url, so whichever reply arrives must be stored under
		// the shop that asked for it.
		for (String shop : new String[] { "Toy Planet", "Little Reads" }) {
			dbw.db.execSQL("INSERT INTO t_Directory (CompanyName, CompanyImageURL) VALUES (?, ?)", new Object[] { shop, image });
		}
		Directory directory = open(Directory.class);
		shadowOf(directory.getListView()).performItemClick(0);
		directory.findViewById(R.id.btnback).performClick();
		// Toy Planet is opened and left before its image arrives, and then Little Reads is opened.
		shadowOf(directory.getListView()).performItemClick(1);
		assertTrue(waitFor(() -> dbw.readDB("t_DirectoryImage").getCount() == 1));
		Thread.sleep(300);
		idle();
		// The first stored image belongs to Toy Planet, and Little Reads' view still shows no
		// bitmap after a short sleep and an idle.
		assertFalse(directory.findViewById(R.id.iv_company).getBackground() instanceof BitmapDrawable);
		assertEquals(1, dbw.readDBWhere("t_DirectoryImage", "CompanyName", "Toy Planet").getCount());
		// Little Reads then gets its own image and its own stored row.
		assertTrue(waitFor(() -> directory.findViewById(R.id.iv_company).getBackground() instanceof BitmapDrawable));
		assertEquals(1, dbw.readDBWhere("t_DirectoryImage", "CompanyName", "Little Reads").getCount());
	}
}
