/*
 * Wraps one SQLite database handle opened from an Android Context and builds DELETE, SELECT and
 * DROP statements by joining table and column names into the SQL text, binding only the filter
 * values as arguments. startDB must run before any other method, because each one uses db. Every
 * read method stores its Cursor in the shared field c before returning it, so getIndex looks up a
 * column in whichever query ran last.
 */
package com.galvitia.smartkids;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseWork {

	/**
	 * Set true by startDB and refreshed only by getStatus, so it can stay true after closeDB.
	 */
	public boolean dbstatus = false;
	public SQLiteDatabase db;
	public Cursor c;
	/**
	 * Last result of getIndex; Cursor.getColumnIndex gives -1 when the column is absent.
	 */
	public int index;

	public void executeSQL(String command) {
		db.execSQL(command);
	}

	/**
	 * Passing null as the factory makes queries return the default cursor type.
	 */
	public void startDB(Context context, String dataBaseName) {
		db = context.openOrCreateDatabase(dataBaseName,
				SQLiteDatabase.OPEN_READWRITE, null);
		dbstatus = true;
	}

	public void deletePromo(String dataBaseName, String promoID) {
		db.execSQL("DELETE FROM " + dataBaseName + " WHERE PromoID= ?",
				new Object[] { promoID });
	}

	public void deleteList(String dataBaseName, String promoID) {
		// Matches the CompanyName column, using the value passed in as promoID.
		db.execSQL("DELETE FROM " + dataBaseName + " WHERE CompanyName= ?",
				new Object[] { promoID });
	}

	public void deleteProperty(String dataBaseName, String propertyID) {
		db.execSQL("DELETE FROM " + dataBaseName + " WHERE PropertyID= ?",
				new Object[] { propertyID });
	}

	public void deleteAll(String dataBaseName) {
		db.execSQL("DELETE FROM " + dataBaseName);
	}

	public Cursor readDB(String dataBaseName) {
		c = db.rawQuery("SELECT * FROM " + dataBaseName + ";", null);
		return c;
	}

	public Cursor readDBWhere(String dataBaseName, String which,
			String project_name) {
		// The column name in which goes into the SQL text; only project_name is bound.
		c = db.rawQuery("SELECT * FROM " + dataBaseName + " WHERE " + which
				+ "=?;", new String[] { project_name });
		return c;
	}

	public Cursor readDBorder(String dataBaseName, String which) {
		c = db.rawQuery("SELECT * FROM " + dataBaseName + " ORDER BY " + which
				+ ";", null);
		return c;
	}
	
	
	public Cursor selectDBorder(String what, String dataBaseName, String which,
			String project_name, String order) {
		c = db.rawQuery("SELECT " + what + " FROM "
				+ dataBaseName + " WHERE " + which + "=?"
				+ " ORDER BY " + order + ";", new String[] { project_name });
		return c;
	}

	public Cursor readDBprojectorder(String dataBaseName, String project_name,
			String order) {
		c = db.rawQuery("SELECT * FROM " + dataBaseName
				+ " WHERE ProjectCategory=? ORDER BY "
				+ order + ";", new String[] { project_name });
		return c;
	}

	public Cursor readDBlocationorder(String dataBaseName, String location_name,
			String order) {
		c = db.rawQuery("SELECT * FROM " + dataBaseName
				+ " WHERE LocationCategory=? ORDER BY "
				+ order + ";", new String[] { location_name });
		return c;
	}

	public Cursor readDBtypeorder(String dataBaseName, String type_name,
			String order) {
		c = db.rawQuery("SELECT * FROM " + dataBaseName
				+ " WHERE TypeCategory=? ORDER BY " + order
				+ ";", new String[] { type_name });
		return c;
	}

	public Cursor readDBpriceorder(String dataBaseName, String min_value,
			String max_value, String order) {
		// Matches rows whose PriceMin..PriceMax range overlaps min..max; with 100 and 200, a row
		// of 150..300 passes the second test and a row of 120..180 passes the third.
		c = db.rawQuery("SELECT * FROM " + dataBaseName + " WHERE "
				+ "?" + " " + "between PriceMin AND PriceMax" + " "
				+ "OR" + " " + "?" + " "
				+ "between PriceMin AND PriceMax" + " " + "OR" + " (" + "?" + "<= PriceMin AND PriceMax <="
				+ "?" + ")" + " ORDER BY " + order + ";", new String[] {
				min_value, max_value, min_value, max_value });
		return c;
	}

	public Cursor readDBorderDESC(String dataBaseName, String which) {
		c = db.rawQuery("SELECT * FROM " + dataBaseName + " ORDER BY " + which
				+ " DESC;", null);
		return c;
	}

	public Cursor readDBclick(String dataBaseName, int position) {
		// The int is formatted into the SQL text rather than bound as an argument.
		c = db.rawQuery("SELECT * FROM " + dataBaseName + " WHERE Position= \""
				+ position + "\";", null);
		return c;
	}

	public Cursor readDBImage(String dataBaseName, int folderID, int galleryID) {
		c = db.rawQuery("SELECT * FROM " + dataBaseName
				+ " WHERE FolderID= \"" + folderID + "\"" + " AND GalleryID="
				+ "\"" + galleryID + "\";", null);
		return c;
	}

	public Cursor readDB_ID(String dataBaseName, int position) {
		c = db.rawQuery("SELECT * FROM " + dataBaseName + " WHERE FolderID= \""
				+ position + "\";", null);
		return c;
	}

	public Cursor readDB_PropertyID(String dataBaseName, String id) {
		c = db.rawQuery("SELECT * FROM " + dataBaseName
				+ " WHERE PropertyID= ?;", new String[] { id });
		return c;
	}

	public int getIndex(String whichIndex) {
		// Needs a prior read call; before one, c is null.
		index = c.getColumnIndex(whichIndex);
		return index;
	}

	public void dropTable(String dbname) {
		db.execSQL("DROP TABLE " + dbname + ";");
	}

	public boolean getStatus() {
		dbstatus = db.isOpen();
		return dbstatus;
	}

	public void closeDB() {
		// Does not close c, which callers must close themselves.
		db.close();
	}
}
