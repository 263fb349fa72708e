/*
 * Before each test, opens UserBD through DatabaseWork and creates t_Property with five rows, A to
 * E, whose integer prices give a known order. ids drains a cursor into its PropertyID values in
 * cursor order and closes it. The tests then check filtered, ordered, range and id reads,
 * column-limited selects, deletes and the open status. They also check that ListText sorts by text
 * with case mattering and rejects a null text, and that each row adapter builds rows with the item
 * texts and reuses a recycled row for the next item.
 */
package com.galvitia.smartkids;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DatabaseWork's queries, ListText ordering and the list rows. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final DatabaseWork dbw = new DatabaseWork();

	@Before
	public void table() {
		dbw.startDB(context, "UserBD");
		// The prices are INTEGER, so ordering is numeric: E 0, C 50, B 150, A 200, D 400 by
		// PriceMin.
		dbw.executeSQL("CREATE TABLE t_Property (PropertyID TEXT, CompanyName TEXT, PriceMin INTEGER, PriceMax INTEGER)");
		String[][] rows = { { "A", "Toy Planet", "200", "500" }, { "B", "Little Reads", "150", "250" }, { "C", "Kiddo Wear", "50", "120" },
				{ "D", "Science Lab", "400", "600" }, { "E", "Big Hall", "0", "1000" } };
		for (String[] r : rows) {
			dbw.db.execSQL("INSERT INTO t_Property VALUES (?, ?, ?, ?)", r);
		}
	}

	private static List<String> ids(DatabaseWork dbw, Cursor c) {
		List<String> ids = new ArrayList<>();
		// The column index is asked of dbw, not of c. As the selectDBorder check shows, it answers
		// for the columns of the last query, so ids must run right after the query that made c.
		int column = dbw.getIndex("PropertyID");
		while (c.moveToNext()) {
			ids.add(c.getString(column));
		}
		c.close();
		return ids;
	}

	@Test
	public void queriesFilterOrderAndDelete() {
		assertEquals(Arrays.asList("B"), ids(dbw, dbw.readDBWhere("t_Property", "CompanyName", "Little Reads")));
		// PriceMin ascending, 0, 50, 150, 200, 400, gives E, C, B, A, D.
		assertEquals(Arrays.asList("E", "C", "B", "A", "D"), ids(dbw, dbw.readDBorder("t_Property", "PriceMin")));
		// The descending order is the exact reverse, D, A, B, C, E.
		assertEquals(Arrays.asList("D", "A", "B", "C", "E"), ids(dbw, dbw.readDBorderDESC("t_Property", "PriceMin")));
		assertEquals(Arrays.asList("A"), ids(dbw, dbw.readDB_PropertyID("t_Property", "A")));
		// This select returns only PriceMax for PropertyID D. PropertyID is therefore not a column
		// (-1), and PriceMax reads 600.
		Cursor c = dbw.selectDBorder("PriceMax", "t_Property", "PropertyID", "D", "PriceMin");
		assertEquals(-1, dbw.getIndex("PropertyID"));
		c.moveToFirst();
		assertEquals(600, c.getInt(dbw.getIndex("PriceMax")));
		// deleteList removes rows by company name (A) and deleteProperty by id (B), leaving C, D
		// and E.
		dbw.deleteList("t_Property", "Toy Planet");
		dbw.deleteProperty("t_Property", "B");
		assertEquals(Arrays.asList("C", "D", "E"), ids(dbw, dbw.readDBorder("t_Property", "PropertyID")));
		dbw.deleteAll("t_Property");
		assertEquals(0, dbw.readDB("t_Property").getCount());
		// The status is true while the database is open and false after closeDB.
		assertTrue(dbw.getStatus());
		dbw.closeDB();
		assertFalse(dbw.getStatus());
	}

	@Test
	public void priceRangeMatchesEveryRowThatOverlapsIt() {
		// A holds 300, C holds 100, B lies inside, E holds both; D lies wholly above.
		assertEquals(Arrays.asList("E", "C", "B", "A"), ids(dbw, dbw.readDBpriceorder("t_Property", "100", "300", "PriceMin")));
	}

	@Test
	public void listTextOrdersByTextCaseSensitivelyAndRefusesANullText() {
		// Ordering follows character codes: "B" (66) sorts before "a" (97), which sorts before "b"
		// (98).
		List<ListText> list = new ArrayList<>(Arrays.asList(new ListText("b", ""), new ListText("B", ""), new ListText("a", "")));
		Collections.sort(list);
		assertEquals("B", list.get(0).getText());
		assertEquals("b", list.get(2).getText());
		// A null text on the calling side throws IllegalArgumentException.
		try {
			new ListText(null, "").compareTo(list.get(0));
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// A null text on the other side throws NullPointerException.
		try {
			list.get(0).compareTo(new ListText(null, ""));
			fail();
		} catch (NullPointerException expected) {
		}
	}

	@Test
	public void rowViewsShowTheirTextsAndARecycledRowTakesTheNextItem() {
		assertEquals("Toy Planet", text(new ListTextView(context, new ListText("Toy Planet", ""))));
		LatestListAdapter latest = new LatestListAdapter(context);
		latest.addItem(new LatestListText("Fair", "Saturday", null));
		latest.addItem(new LatestListText("Workshops", "Every hour", null));
		LatestTextView row = (LatestTextView) latest.getView(0, null, null);
		// Passing row back as the recycled view returns the same object, now holding item 1's
		// title and subtitle.
		assertSame(row, latest.getView(1, row, null));
		assertTrue(texts(row).contains("Workshops") && texts(row).contains("Every hour"));
		// Position 2 lies past the two items and reports not selectable.
		assertFalse(latest.isSelectable(2));
		DirectoryListAdapter directory = new DirectoryListAdapter(context);
		directory.addItem(new DirectoryListText("Kiddo Wear"));
		// With no recycled view, a new row is built that shows the item's text.
		assertEquals("Kiddo Wear", text(directory.getView(0, null, null)));
	}

	private static String text(android.view.View v) {
		return texts(v).get(0);
	}

	/**
	 * Collects TextView texts depth-first in child order, so text returns the first one found.
	 */
	private static List<String> texts(android.view.View v) {
		List<String> all = new ArrayList<>();
		if (v instanceof TextView) {
			all.add(((TextView) v).getText().toString());
		} else if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				all.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return all;
	}
}
