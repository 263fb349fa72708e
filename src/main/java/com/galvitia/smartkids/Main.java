/*
 * Builds the app's home menu from a list of menu entries, brings the stored app settings into the
 * shared GlobalVar application object, and checks a server for a newer app version. onCreate first
 * groups menu entries into rows of four with addMenu. It then copies settings between a local
 * SQLite table and GlobalVar, wires the buttons to the click and touch handlers, and only then
 * starts checkUpdate, whose request is built from the settings just loaded. Button ids come from
 * GlobalVar and are what onClick and onTouch compare against, so addMenu and the two handlers must
 * agree on them.
 */
package com.galvitia.smartkids;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Serves as the click and touch listener for every menu button it creates, telling them apart by
 * the view id set in addMenu.
 */
public class Main extends Activity implements OnClickListener, OnTouchListener{
	TableLayout tl;
    /**
     * Each menu entry is a "KEY:-:Label" string and each setting entry a "name:-:value" string.
     * Both lists are read from GlobalVar in onCreate.
     */
    Vector vec_menu, vec_setting;
    ConnectivityManager connMgr;
    /**
     * Snapshots taken once in onCreate; checkUpdate reads these and does not query the
     * connectivity state again.
     */
    NetworkInfo wifi,mobile;
    
    Button btnlatest, btnprofile, btncatalog, btnfeedback, btnlocator;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, which is why the title bar
        // is removed first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	setContentView(R.layout.main);
    	
    	tl = (TableLayout)findViewById(R.id.tl_main);
    	connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    //network info for wifi and mobile data
	    wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    // Android returns null here on devices without a mobile network type, so checkUpdate
	    // null-checks this value.
	    mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    
	    vec_menu = ((GlobalVar)getApplication()).getMenuList();
	    vec_setting = ((GlobalVar)getApplication()).getSettingList();
	    
	    // Builds one menu row per four entries. With six entries, the first row is added when x is
	    // 3. At x is 5 the two remaining entries are padded to four and added. With eight entries
	    // the count branch fires at x is 7 and no padding row is made. An empty list adds no rows.
	    if ( vec_menu.size() > 0 ){
	    	int add_times = 0;
	    	Vector vec_tmp = new Vector();
	    	for ( int x=0;x<vec_menu.size();x++ ){
	    		vec_tmp.add(vec_menu.get(x));
	    		add_times++;
	    		if ( add_times == 4 ){
	    			addMenu(vec_tmp);
	    			vec_tmp = new Vector();
	    			add_times = 0;
	    		}else if ( x == vec_menu.size()-1 ){
	    			// pad the last row with empty entries up to four buttons
	    			for ( int a=vec_tmp.size();a<4;a++ ){
	    				// ":-:" split on ":-:" yields an empty array, so addMenu shows these slots
	    				// as invisible buttons with blank labels, keeping every row four cells
	    				// wide.
	    				vec_tmp.add(":-:");
	    			}
	    			addMenu(vec_tmp);
	    			vec_tmp = new Vector();
	    			add_times = 0;
	    		}
	    	}
	    }

	    DatabaseWork dbw = new DatabaseWork();
		dbw.startDB(this, "UserBD");
		// The table holds a single settings row; each column matches one GlobalVar setter and
		// getter used below.
		dbw.executeSQL("CREATE TABLE IF NOT EXISTS t_Setting (username TEXT, settingurl TEXT, settingindex TEXT, downloadURL TEXT, webURL TEXT);");
		Cursor c = dbw.readDB("t_Setting");
		// An empty table means no settings were saved yet. The settings list seeds GlobalVar and
		// is saved as the one row. On later launches the saved row is used and the settings list
		// is not read.
		if ( c.getCount() == 0 ){
			for ( int y=0;y<vec_setting.size();y++ ){
		    	// Each setting needs a value after its name. Names other than the four matched
		    	// below are skipped.
		    	String tmp[] = vec_setting.get(y).toString().split(":-:");
		    	if ( tmp[0].equals("url")){
		    		((GlobalVar)getApplication()).setSettingUrl(tmp[1]);
		    	}else if ( tmp[0].equals("appID")){
		    		((GlobalVar)getApplication()).setUserName(tmp[1]);
		    	}else if ( tmp[0].equals("downloadUrl")){
		    		((GlobalVar)getApplication()).setDownloadUrl(tmp[1]);
		    	}else if ( tmp[0].equals("webUrl")){
		    		((GlobalVar)getApplication()).setWebURL(tmp[1]);
		    	}
		    }
			((GlobalVar)getApplication()).setSettingIndex("0");
			
			// Values are read back through the GlobalVar getters, so a setting missing from the
			// list is saved as whatever GlobalVar returns for it.
			ContentValues values = new ContentValues();
			values.put("username", ((GlobalVar)getApplication()).getUserName());
			values.put("settingurl", ((GlobalVar)getApplication()).getSettingURL());
			values.put("settingindex", ((GlobalVar)getApplication()).getSettingIndex());
			values.put("downloadURL", ((GlobalVar)getApplication()).getDownloadUrl());
			values.put("webURL", ((GlobalVar)getApplication()).getWebURL());
			dbw.db.insert("t_Setting", null, values);
		}else{
			// A new cursor sits before the first row; moving to it is required before getString.
			// Only the first row is read.
			c.moveToFirst();
			((GlobalVar)getApplication()).setSettingUrl(c.getString(c.getColumnIndex("settingurl")));
			((GlobalVar)getApplication()).setSettingIndex(c.getString(c.getColumnIndex("settingindex")));
			((GlobalVar)getApplication()).setUserName(c.getString(c.getColumnIndex("username")));
			((GlobalVar)getApplication()).setDownloadUrl(c.getString(c.getColumnIndex("downloadURL")));
			((GlobalVar)getApplication()).setWebURL(c.getString(c.getColumnIndex("webURL")));	
		}
		// The cursor is closed before the database that produced it.
		c.close();
		dbw.closeDB();

	    // addMenu adds a button row followed by a label row, so stepping by two visits only the
	    // button rows. This has to run after the rows are built, or the new buttons get no
	    // listeners.
	    for ( int z=0;z<tl.getChildCount();z+=2 ){
    		TableRow tr = (TableRow)tl.getChildAt(z);
    		for ( int a=0;a<tr.getChildCount();a++ ){
        		Button btn = (Button)tr.getChildAt(a);
        		btn.setOnClickListener(this);
        		btn.setOnTouchListener(this);
        	}
    	}
	    
	    // Runs last because the request uses the user name, setting index and URL that the
	    // settings step just put into GlobalVar.
	    checkUpdate();
    }
    
    /**
     * Posts the app's state to the setting URL on a background thread. It then polls for a reply
     * and, if the server reports an update, asks the user on the UI thread. Nothing is sent when
     * neither Wi-Fi nor mobile data is connected.
     */
    private void checkUpdate(){
    	if ((wifi.isAvailable() && wifi.isConnected()) || (mobile != null && mobile.isAvailable() && mobile.isConnected())){
    		Thread thread = new Thread(new Runnable(){
                public void run() {
                	String version = "";
                	try {
                		PackageInfo packageInfo = getPackageManager().getPackageInfo( getPackageName(), 0);
                		// If the package lookup fails, version stays empty and the request is
                		// still sent with an empty last field.
                		version = packageInfo.versionName;
                	} catch (PackageManager.NameNotFoundException e) {
                	    Log.e("Version", "Package name not found", e);
                	}
                	
                	NetworkPost ncs = new NetworkPost();
        			// The fields are joined with ":-:" in this order: "UA", user name, IMEI,
        			// setting index, version name.
        			String params = "UA:-:"+((GlobalVar)getApplication()).getUserName()+":-:"+((GlobalVar)getApplication()).getIMEI()+":-:"+((GlobalVar)getApplication()).getSettingIndex()+":-:"+version;
        			ncs.postMethod(((GlobalVar)getApplication()).getSettingURL(), params);	
                	
	                // Polls the reply every three seconds. It stops after the first non-empty
	                // reply or after the third poll, about nine seconds, logging that the network
	                // was unavailable.
	                boolean gotdata = false;
	                int load_time = 0;
	                while ( !gotdata ){
	                	try {
							Thread.sleep(3000);
							if ( ncs.getResponse().length() > 0 ){
								gotdata = true;
								// Only the first ":--:" section is checked. For a reply
								// "UA:-:1:--:…", tmp1 becomes {"UA","1"} and the prompt is shown;
								// "UA:-:0" shows nothing.
								String tmp[] = ncs.getResponse().split(":--:");
								String tmp1[] = tmp[0].split(":-:");
								if ( (tmp1[0].equals("UA"))&&(tmp1[1].equals("1")) ){
									// Dialogs must be built and shown on the UI thread, so the
									// prompt is posted there from the worker thread.
									runOnUiThread(new Runnable(){
      								  	public void run() {
      								  		AlertDialog.Builder a = new AlertDialog.Builder(Main.this);
      								  		a.setTitle("Alert!");
      								  		a.setMessage("There is a new version available for update, do you want to update?");
      								  		a.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
      								  			public void onClick(DialogInterface dialog,int a) {
      								  				// Yes opens the update address with whatever app
      								  				// handles the view intent and closes the menu. No
      								  				// just dismisses the dialog.
      								  				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-updates.example/"));															
													startActivity(i);
													finish();
      								  			}
      								  		});
      								  		a.setNegativeButton("No", null);
      								  		try {
      								  			// show() can throw if the activity's window is gone
      								  			// by the time this runs. The catch keeps that from
      								  			// crashing the UI thread.
      								  			a.show();
      								  		} catch (Exception e) {
      								  			e.printStackTrace();
      								  		}
      							  	  	}
		        					});
								}
							}
							// The count goes up after a reply has been found too. A reply
							// therefore ends the loop at once, while no reply ends it on the third
							// pass.
							load_time++;
							if ( load_time == 3 ){
								gotdata = true;
								Log.e("Result","Network Unavailable!");
							}
						} catch (Exception e) {
							// An exception from the sleep or from parsing a short reply is printed
							// and the loop goes on to the next pass.
							e.printStackTrace();
						}
	                }
                }
    		});
    		thread.start(); 
    	}
    }
    
    /**
     * Appends two rows for one group of entries: a row of image buttons, then a row of captions in
     * the same column order. onCreate and onTouch rely on that order to find button rows at even
     * child positions.
     */
    public void addMenu(Vector vec){
    	TableRow tr = new TableRow(this);
    	for ( int x=0;x<vec.size();x++ ){
    		String tmp[] = vec.get(x).toString().split(":-:");
    		Button btn = new Button(this);
    		// Only padding entries split to an empty array; they become invisible buttons that
    		// still take up their cell.
    		if ( tmp.length > 0 ){
    			String key = tmp[0];
				if ( key.equals("LATEST") ){
					btn.setBackgroundResource(R.drawable.btnlatest);
					// The button ids are the ones held by GlobalVar, which onClick and onTouch
					// compare against. A key not listed here leaves the button visible, without a
					// background and without an id that matches.
					btn.setId(((GlobalVar)getApplication()).getbtnLatestID());
				}else if ( key.equals("EXPOSURVEY") ){
					btn.setBackgroundResource(R.drawable.survey);
					btn.setId(((GlobalVar)getApplication()).getbtnSurveyID());
				}else if ( key.equals("EXPOREG") ){
					btn.setBackgroundResource(R.drawable.register);
					btn.setId(((GlobalVar)getApplication()).getbtnRegID());
				}else if ( key.equals("EXPOSHOP") ){
					btn.setBackgroundResource(R.drawable.shoplist);
					btn.setId(((GlobalVar)getApplication()).getbtnShopID());
				}else if ( key.equals("EXPOMAP") ){
					btn.setBackgroundResource(R.drawable.map);
					btn.setId(((GlobalVar)getApplication()).getbtnMapID());
				}
    		}else{
    			btn.setVisibility(View.INVISIBLE);
    		}
			// FILL_PARENT in both directions lets the four buttons share the row width equally.
			tr.addView(btn,new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			tr.setGravity(Gravity.CENTER);
    	}
    	tl.addView(tr,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
    	
    	TableRow tr1 = new TableRow(this);
    	for ( int x=0;x<vec.size();x++ ){
    		String tmp[] = vec.get(x).toString().split(":-:");
    		TextView tv = new TextView(this);
    		tv.setPadding(0, 3, 0, 10);
    		if ( tmp.length > 0 ){
    			// Any entry that is not padding must carry a label after its key, because tmp[1]
    			// is read without a length check.
    			String key1 = tmp[0];
    			String key = tmp[1];
    			
    			// A typeface is loaded from the bundled font asset for each caption.
    			Typeface tf = Typeface.createFromAsset(getAssets(), "Fonts/HelveticaNeueLTPro-Bd.otf");
				tv.setTypeface(tf);
				tv.setTextSize(12);
    		    tv.setGravity(Gravity.CENTER);
    		    tv.setTextColor(Color.WHITE);
    		    tv.setText(key);
    			
    		    if ( key1.equals("LATEST") ){
					// GlobalVar's label ids are the button ids times ten, so they cannot clash with
					// the button ids.
					tv.setId(((GlobalVar)getApplication()).gettxtLatestID());
    		    }else if ( key1.equals("EXPOSURVEY") ){
    		    	tv.setId(((GlobalVar)getApplication()).gettxtSurveyID());
    		    }else if ( key1.equals("EXPOREG") ){
    		    	tv.setId(((GlobalVar)getApplication()).gettxtRegID());
    		    }else if ( key1.equals("EXPOSHOP") ){
    		    	tv.setId(((GlobalVar)getApplication()).gettxtShopID());
    		    }else if ( key1.equals("EXPOMAP") ){
    		    	tv.setId(((GlobalVar)getApplication()).gettxtMapID());
    		    }
    		}
			tr1.addView(tv,new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			tr1.setGravity(Gravity.CENTER);
    	}
    	tl.addView(tr1,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
    }
    
    /**
     * Reads the raw menu resource into vec_menu, replacing the list, one entry per line. Each byte
     * becomes one char, so the text is read as single-byte characters. trim removes a trailing
     * carriage return from each line. A last line without a newline is still added. A blank line
     * adds an empty entry.
     */
    private void loadMenu(){
    	vec_menu = new Vector();	
    	InputStream is = this.getResources().openRawResource(R.raw.menu);
		StringBuffer data = new StringBuffer();
		if ( is != null ){
			try{
				for(;;){
					int ch = is.read();
					if (ch == -1) break;
					if (ch == 10) {
						vec_menu.addElement(data.toString().trim());
						data.delete( 0, data.length());		
					}else{
						data.append( (char)ch);
					}
				}
				if ( data.length() != 0 ){
					vec_menu.addElement(data.toString().trim());
				}
				is.close();			
			}catch(IOException e){
				// On a read error the exception is printed and vec_menu keeps the lines read so
				// far.
				System.out.println("Error "+ e);
			}
		}
    }
    
    /**
     * Works like loadMenu, but reads the raw setting resource into vec_setting, whose
     * "name:-:value" lines onCreate parses.
     */
    private void loadSetting(){
    	vec_setting = new Vector();	
    	InputStream is = this.getResources().openRawResource(R.raw.setting);
		StringBuffer data = new StringBuffer();
		if ( is != null ){
			try{
				for(;;){
					int ch = is.read();
					if (ch == -1) break;
					if (ch == 10) {
						vec_setting.addElement(data.toString().trim());
						data.delete( 0, data.length());		
					}else{
						data.append( (char)ch);
					}
				}
				if ( data.length() != 0 ){
					vec_setting.addElement(data.toString().trim());
				}
				is.close();			
			}catch(IOException e){
				System.out.println("Error "+ e);
			}
		}
    }

	/**
	 * Opens the screen for the tapped button and finishes this activity, so Main is not kept under
	 * the new screen. Padding buttons and buttons with unknown keys match no id and do nothing.
	 */
	public void onClick(View v) {
		if (v.getId() == ((GlobalVar)getApplication()).getbtnSurveyID()){
            Intent intent= new Intent(this,Survey.class);
	        startActivity(intent);
	        finish();
		}else if (v.getId() == ((GlobalVar)getApplication()).getbtnRegID()){
			System.out.println("Reg");
            Intent intent= new Intent(this,Registration.class);
	        startActivity(intent);
	        finish();
		}else if (v.getId() == ((GlobalVar)getApplication()).getbtnShopID()){
            Intent intent= new Intent(this,Directory.class);
	        startActivity(intent);
	        finish();
		}else if (v.getId() == ((GlobalVar)getApplication()).getbtnLatestID()){
            Intent intent= new Intent(this,Latest.class);
	        startActivity(intent);
	        finish();
		}else if (v.getId() == ((GlobalVar)getApplication()).getbtnMapID()){
            Intent intent= new Intent(this,ViewMap.class);
	        startActivity(intent);
	        finish();
		}
	}

	/**
	 * Swaps the pressed button's background to its "_onclick" image on ACTION_DOWN and back to the
	 * normal image on ACTION_UP or ACTION_CANCEL. Every button row is scanned because the touched view is matched
	 * by id only.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// Each of the five branches below follows the same pattern and differs only in the button
		// id and image pair it uses.
		if (v.getId() == ((GlobalVar)getApplication()).getbtnSurveyID()){
			switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
            	// Every button row is scanned, so each button carrying this id gets the pressed
            	// image, not only v.
            	for ( int z=0;z<tl.getChildCount();z+=2 ){
            		TableRow tr = (TableRow)tl.getChildAt(z);
            		for ( int a=0;a<tr.getChildCount();a++ ){
                		Button btn = (Button)tr.getChildAt(a);
                		if ( btn.getId() == ((GlobalVar)getApplication()).getbtnSurveyID() ){
                			btn.setBackgroundResource(R.drawable.survey_onclick);
                		}
                	}
            	}
            	break;
            // Both ACTION_UP and ACTION_CANCEL put the normal image back. Without the cancel case,
            // a touch that slides off the button would leave it looking pressed.
            case MotionEvent.ACTION_UP:
            	for ( int z=0;z<tl.getChildCount();z+=2 ){
            		TableRow tr = (TableRow)tl.getChildAt(z);
            		for ( int a=0;a<tr.getChildCount();a++ ){
                		Button btn = (Button)tr.getChildAt(a);
                		if ( btn.getId() == ((GlobalVar)getApplication()).getbtnSurveyID() ){
                			btn.setBackgroundResource(R.drawable.survey);
                		}
                	}
            	}
            	break;
            case MotionEvent.ACTION_CANCEL:
            	for ( int z=0;z<tl.getChildCount();z+=2 ){
            		TableRow tr = (TableRow)tl.getChildAt(z);
            		for ( int a=0;a<tr.getChildCount();a++ ){
                		Button btn = (Button)tr.getChildAt(a);
                		if ( btn.getId() == ((GlobalVar)getApplication()).getbtnSurveyID() ){
                			btn.setBackgroundResource(R.drawable.survey);
                		}
                	}
            	}
            	break;
			}
		}else if (v.getId() == ((GlobalVar)getApplication()).getbtnRegID()){
			switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
            	for ( int z=0;z<tl.getChildCount();z+=2 ){
            		TableRow tr = (TableRow)tl.getChildAt(z);
            		for ( int a=0;a<tr.getChildCount();a++ ){
                		Button btn = (Button)tr.getChildAt(a);
                		if ( btn.getId() == ((GlobalVar)getApplication()).getbtnRegID() ){
                			btn.setBackgroundResource(R.drawable.register_onclick);
                		}
                	}
            	}
            	break;
            case MotionEvent.ACTION_UP:
            	for ( int z=0;z<tl.getChildCount();z+=2 ){
            		TableRow tr = (TableRow)tl.getChildAt(z);
            		for ( int a=0;a<tr.getChildCount();a++ ){
                		Button btn = (Button)tr.getChildAt(a);
                		if ( btn.getId() == ((GlobalVar)getApplication()).getbtnRegID() ){
                			btn.setBackgroundResource(R.drawable.register);
                		}
                	}
            	}
            	break;
            case MotionEvent.ACTION_CANCEL:
            	for ( int z=0;z<tl.getChildCount();z+=2 ){
            		TableRow tr = (TableRow)tl.getChildAt(z);
            		for ( int a=0;a<tr.getChildCount();a++ ){
                		Button btn = (Button)tr.getChildAt(a);
                		if ( btn.getId() == ((GlobalVar)getApplication()).getbtnRegID() ){
                			btn.setBackgroundResource(R.drawable.register);
                		}
                	}
            	}
            	break;
			}
		}else if (v.getId() == ((GlobalVar)getApplication()).getbtnShopID()){
			switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
            	for ( int z=0;z<tl.getChildCount();z+=2 ){
            		TableRow tr = (TableRow)tl.getChildAt(z);
            		for ( int a=0;a<tr.getChildCount();a++ ){
                		Button btn = (Button)tr.getChildAt(a);
                		if ( btn.getId() == ((GlobalVar)getApplication()).getbtnShopID() ){
                			btn.setBackgroundResource(R.drawable.shoplist_onclick);
                		}
                	}
            	}
            	break;
            case MotionEvent.ACTION_UP:
            	for ( int z=0;z<tl.getChildCount();z+=2 ){
            		TableRow tr = (TableRow)tl.getChildAt(z);
            		for ( int a=0;a<tr.getChildCount();a++ ){
                		Button btn = (Button)tr.getChildAt(a);
                		if ( btn.getId() == ((GlobalVar)getApplication()).getbtnShopID() ){
                			btn.setBackgroundResource(R.drawable.shoplist);
                		}
                	}
            	}
            	break;
            case MotionEvent.ACTION_CANCEL:
            	for ( int z=0;z<tl.getChildCount();z+=2 ){
            		TableRow tr = (TableRow)tl.getChildAt(z);
            		for ( int a=0;a<tr.getChildCount();a++ ){
                		Button btn = (Button)tr.getChildAt(a);
                		if ( btn.getId() == ((GlobalVar)getApplication()).getbtnShopID() ){
                			btn.setBackgroundResource(R.drawable.shoplist);
                		}
                	}
            	}
            	break;
			}
		}else if (v.getId() == ((GlobalVar)getApplication()).getbtnLatestID()){
			switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
            	for ( int z=0;z<tl.getChildCount();z+=2 ){
            		TableRow tr = (TableRow)tl.getChildAt(z);
            		for ( int a=0;a<tr.getChildCount();a++ ){
                		Button btn = (Button)tr.getChildAt(a);
                		if ( btn.getId() == ((GlobalVar)getApplication()).getbtnLatestID() ){
                			btn.setBackgroundResource(R.drawable.btnlatest_onclick);
                		}
                	}
            	}
            	break;
            case MotionEvent.ACTION_UP:
            	for ( int z=0;z<tl.getChildCount();z+=2 ){
            		TableRow tr = (TableRow)tl.getChildAt(z);
            		for ( int a=0;a<tr.getChildCount();a++ ){
                		Button btn = (Button)tr.getChildAt(a);
                		if ( btn.getId() == ((GlobalVar)getApplication()).getbtnLatestID() ){
                			btn.setBackgroundResource(R.drawable.btnlatest);
                		}
                	}
            	}
            	break;
            case MotionEvent.ACTION_CANCEL:
            	for ( int z=0;z<tl.getChildCount();z+=2 ){
            		TableRow tr = (TableRow)tl.getChildAt(z);
            		for ( int a=0;a<tr.getChildCount();a++ ){
                		Button btn = (Button)tr.getChildAt(a);
                		if ( btn.getId() == ((GlobalVar)getApplication()).getbtnLatestID() ){
                			btn.setBackgroundResource(R.drawable.btnlatest);
                		}
                	}
            	}
            	break;
			}
		}else if (v.getId() == ((GlobalVar)getApplication()).getbtnMapID()){
			switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
            	for ( int z=0;z<tl.getChildCount();z+=2 ){
            		TableRow tr = (TableRow)tl.getChildAt(z);
            		for ( int a=0;a<tr.getChildCount();a++ ){
                		Button btn = (Button)tr.getChildAt(a);
                		if ( btn.getId() == ((GlobalVar)getApplication()).getbtnMapID() ){
                			btn.setBackgroundResource(R.drawable.map_onclick);
                		}
                	}
            	}
            	break;
            case MotionEvent.ACTION_UP:
            	for ( int z=0;z<tl.getChildCount();z+=2 ){
            		TableRow tr = (TableRow)tl.getChildAt(z);
            		for ( int a=0;a<tr.getChildCount();a++ ){
                		Button btn = (Button)tr.getChildAt(a);
                		if ( btn.getId() == ((GlobalVar)getApplication()).getbtnMapID() ){
                			btn.setBackgroundResource(R.drawable.map);
                		}
                	}
            	}
            	break;
            case MotionEvent.ACTION_CANCEL:
            	for ( int z=0;z<tl.getChildCount();z+=2 ){
            		TableRow tr = (TableRow)tl.getChildAt(z);
            		for ( int a=0;a<tr.getChildCount();a++ ){
                		Button btn = (Button)tr.getChildAt(a);
                		if ( btn.getId() == ((GlobalVar)getApplication()).getbtnMapID() ){
                			btn.setBackgroundResource(R.drawable.map);
                		}
                	}
            	}
            	break;
			}
		}
		// Returning false leaves the event unconsumed, so the button still gets its click and
		// onClick still runs after the image swap.
		return false;
	}
}
