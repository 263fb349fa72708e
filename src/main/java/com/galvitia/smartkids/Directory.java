/*
 * Shows a searchable list of company names from the local t_Directory table and, when one is
 * tapped, a panel with its booth, description and image, from which the map screen opens. On
 * creation it reads or seeds the stored settings and booth id. When Wi-Fi or mobile data is
 * connected it posts a UEL request, and the run1 worker polls for the reply once a second for up
 * to ten tries. A reply carrying a new booth id makes run1 post to the address it gives and start
 * this activity's run(), which replaces the stored directory with the downloaded records. Both
 * workers report to the handler, which closes the progress dialog and then reloads the list or
 * warns that nothing is stored.
 */
package com.galvitia.smartkids;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class Directory extends ListActivity implements View.OnClickListener, Runnable{
	ProgressDialog dialog;
	ListView lv;
	/**
	 * Single adapter reused by loadList and the search filter; each clears it before adding rows
	 * and sets it as the list adapter again.
	 */
	DirectoryListAdapter itla = new DirectoryListAdapter(this);
	/**
	 * Pending request whose response run1 and run() poll; run1 swaps in a new one for the
	 * directory download.
	 */
	NetworkPost np;
	TextView txttitle,txtbooth,txtdesc;
	String title = "";
	String url = "";
	String shopname,coord,settingurl,settingindex,softwareid,imei;
	Button btnback,btnmap;
	RelativeLayout rl;
	/**
	 * vec_shop holds the full name list in table order; vec_tmp holds the names matching the
	 * current search, indexed like the filtered list.
	 */
	Vector vec_shop,vec_tmp;
	ImageView iv;
	ConnectivityManager connMgr; 
	NetworkInfo wifi, mobile;
	EditText ed_search;
	DatabaseWork dbw = new DatabaseWork();
	/**
	 * t_Directory holds one row per company, t_Setting the connection settings (last row used),
	 * and t_DirectoryImage downloaded PNG images keyed by company name.
	 */
	private final String MY_DATABASE_TABLE2 = "t_Directory";
	private final String MY_DATABASE_TABLE3 = "t_Setting";
	private final String MY_DATABASE_TABLE4 = "t_DirectoryImage";
	private final String MY_DATABASE_NAME = "UserBD";
	/**
	 * Booth id sent with the UEL request and stored once per downloaded record; it is "0" until
	 * one is stored or received.
	 */
	String boothid = "0";
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        // Fullscreen and no title bar are requested before setContentView, since window features
        // cannot be requested after content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				         WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.directory);
        // This connection serves every UI-thread read and stays open until onDestroy.
        dbw.startDB(this,MY_DATABASE_NAME);
        connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
  	  	wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
  	  	mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
  		btnmap = (Button) findViewById(R.id.btnmap);
  		btnback = (Button) findViewById(R.id.btnback);
  		rl = (RelativeLayout) findViewById(R.id.rl_shopinfo);
  		ed_search = (EditText) findViewById(R.id.ed_search);
  		
  		txttitle = (TextView) findViewById(R.id.txttitle);
  		txtbooth = (TextView) findViewById(R.id.txtbooth);
  		txtdesc = (TextView) findViewById(R.id.txtdesc);
  		iv = (ImageView) findViewById(R.id.iv_company);
  		
  		final Typeface tf = Typeface.createFromAsset(getAssets(),"Fonts/HelveticaNeueLTPro-Bd.otf");
  		txttitle.setTypeface(tf);
  		txtbooth.setTypeface(tf);
  		txtdesc.setTypeface(tf);
  		ed_search.setTypeface(tf);
  		btnmap.setOnClickListener(this);
  		btnback.setOnClickListener(this);
  		lv = getListView();
  	
		connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		TelephonyManager mTelephonyMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		imei = mTelephonyMgr.getDeviceId();
		// Keeps the keyboard hidden on entry even though the search box is on screen.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The last t_Setting row is used; with none, defaults are inserted so the next launch
		// finds a row.
		Cursor c = dbw.readDB(MY_DATABASE_TABLE3);
		if(c.getCount()>0){  
			c.moveToLast();
    		softwareid = c.getString(c.getColumnIndex("username"));
			settingurl = c.getString(c.getColumnIndex("settingurl"));
			settingindex = c.getString(c.getColumnIndex("settingindex"));
     	}
		else{
			softwareid = "smartkids";
			settingurl = "http://app.example/mobile/index.php";
			settingindex = "0";
			ContentValues initialValues = new ContentValues();
			initialValues.put("username",	softwareid);
			initialValues.put("settingurl",	settingurl);
			initialValues.put("settingindex", settingindex);
			dbw.db.insert(MY_DATABASE_TABLE3, null, initialValues);
		}
		c.close();
		// Same pattern for the booth id: the last t_BoothID row, or a stored "0".
		c = dbw.readDB("t_BoothID");
		if(c.getCount()>0){
			c.moveToLast();
			boothid = c.getString(c.getColumnIndex("BoothID"));
		}
		else{
			boothid = "0";
			ContentValues initialValues = new ContentValues();
			initialValues.put("BoothID",	boothid);
			dbw.db.insert("t_BoothID", null, initialValues);
		}
		c.close();	
		// mobile is null-checked because getNetworkInfo returns null for a network type the device
		// lacks.
		if ((wifi.isAvailable() && wifi.isConnected()) || (mobile != null && mobile.isAvailable() && mobile.isConnected())){
			np = new NetworkPost();
			// Fields are joined by ":-:", so user "kid1", device id "123", index "0" and booth "0"
			// give "UEL:-:kid1:-:123:-:0:-:0"; these values come from GlobalVar, not from the
			// fields just read.
			String params = "UEL:-:"+((GlobalVar) getApplication()).getUserName()+":-:"+((GlobalVar) getApplication()).getIMEI()+":-:"+((GlobalVar) getApplication()).getSettingIndex()+":-:"+boothid;
			np.postMethod(((GlobalVar) getApplication()).getSettingURL(),params);
			dialog = new ProgressDialog(this);
			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.show();
			// Stored rows are listed at once under the dialog; run1 then waits for the reply and
			// reloads when it arrives.
			loadList();
			search();
			Thread thread = new Thread(run1);
			thread.start();
		}
		else{
			// A separate connection shadows the field for this check and is closed here; the
			// field's connection stays open for list reads.
			DatabaseWork dbw = new DatabaseWork();
			dbw.startDB(this, MY_DATABASE_NAME);
			Cursor c1 = dbw.readDB(MY_DATABASE_TABLE2);
			// Stored rows let the directory work offline; only an empty table shows the alert.
			if(c1.getCount()>0){
				loadList();
				search();
			}else{
				AlertDialog.Builder d1 = new AlertDialog.Builder(this);
				d1.setTitle("Alert!");
				d1.setMessage(" No internet connection, please check your connection.");
				d1.setNeutralButton("Ok",null);
				d1.show();
			}
			c1.close();
			dbw.closeDB();
		
		}
    }
    
    public void onDestroy(){
    	super.onDestroy();
    	dbw.closeDB();
    }
    
    /**
     * Installs the live filter, which works on the names loadList last put in vec_shop.
     */
    public void search(){
        ed_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

				
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if(ed_search.getText().length()>0){
		        	
		        	
		        	itla.clear();
					vec_tmp = new Vector();
		        	if(vec_shop != null && vec_shop.size()>0){

		        		
			        	
			        	for(int x=0;x<vec_shop.size();x++){
			        		
			        		// Case-insensitive substring match: "toy" matches "Happy Toys" because
			        		// both sides are lower-cased; the name is trimmed, the query is not.
			        		if(vec_shop.get(x).toString().trim().toLowerCase().indexOf(ed_search.getText().toString().toLowerCase())>-1){

			        			itla.addItem(new DirectoryListText(vec_shop.get(x).toString()));
			        			// vec_tmp is filled in step with the adapter, so a tapped position
			        			// maps back to a name in onListItemClick.
			        			vec_tmp.add(vec_shop.get(x).toString());
			           		}
			        	}
			        	setListAdapter(itla);
		        	}
		        }else{
		        	
		        	// Clearing the box restores the full list from the table.
		        	loadList();
		        	
		        }
		}
        });
    }
    
    /**
     * Polls the UEL reply once a second, splitting records on ":--:" and fields on ":-:".
     * "UEL:-:0" means nothing to update and reports done. "UEL:-:7:-:addr" stores booth id 7 and
     * hands off to run(), which sends the final message itself.
     */
    public Runnable run1 = new Runnable(){
		@Override
		public void run() {
			Message msg = new Message();
			Bundle data = new Bundle();
			boolean gotdata = false;
			int load_time = 0;
			while(gotdata ==false){
		     try{
		      Thread.sleep(1000);
		      // An empty response means no reply yet.
		      if(np.getResponse().length()>0){
		      	String[] tmp = np.getResponse().split(":--:");
		      	dialog.setMax(tmp.length);
		      	
		      	for (int x=0;x<tmp.length;x++){
		    	  
		    	 
	    		  String[] tmp1 = tmp[x].split(":-:");
	    		  // a reply with no such record, or too few fields, waits on to the timeout
	    		  if(tmp1[0].equals("UEL") && tmp1.length>1){
	    			  if(tmp1[1].equals("0")){
	    				  gotdata = true;
	    				  data.putString("result", "done");
			    		  msg.setData(data);
				    	  handler.sendMessage(msg);  
	    			  }
	    			  else if(tmp1.length>2){
	    				  // a new booth id comes with the address of the directory data to fetch
	    				  gotdata = true;
	    				  boothid = tmp1[1];
	    				  np = new NetworkPost();
	    				  np.postMethod(tmp1[2], "");
	    				  Thread thread = new Thread(Directory.this);
	    				  thread.start();
	    			  }
	    		  }
	    	 
		      	}
		      	System.gc();
		      	Log.e("ProgressDialog", "Dialog closed!");
		  
		      }
		     
		      // load_time counts every tick, with or without a reply, so the wait ends after about
		      // ten seconds.
		      load_time+=1;
		      // On timeout the result depends on what is stored: existing rows still count as
		      // done, while an empty table gives timeout.
		      if(load_time==10 && !gotdata){
		    	  gotdata = true;
		    	  Cursor c = dbw.readDB(MY_DATABASE_TABLE2);
		    	  if(c.getCount()>0){
		    		  data.putString("result", "done");
		    	  }
		    	  else{
		    		  data.putString("result", "timeout");
		    	  }
		      	  msg.setData(data);
		      	  handler.sendMessage(msg);
		      	  c.close();
		      	  Log.e("Result", "Network Unavailable!");
		      
		      }
		      
		     } 
		     catch (Exception e)
		     {
		      // A failed tick is printed and the loop polls again.
		      e.printStackTrace();
		  
		     } 
			}
		  
		}
		
	};
    
	/**
	 * Created on the UI thread with the activity, so handleMessage runs there and may touch the
	 * dialog and the list; it expects a "result" of "done" or "timeout".
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss(); 
  		 	
  		 	String result = msg.getData().getString("result");
  		 	if(result.equals("done")){
  		 		loadList();
  		 	}
  		 	else if(result.equals("timeout")){
  		 		AlertDialog.Builder a = new AlertDialog.Builder(Directory.this);
    		    a.setTitle("Alert!");
    		    a.setMessage("No data found! Please sync at least once with server.");
    			a.setNeutralButton("Ok", null);
    			a.show();
  		 	} 

		}
	};

	/**
	 * Waits up to ten ticks for the directory download, then rebuilds the tables from it. Each
	 * ":--:" record holds name, image address, booth number, MapX, MapY and an optional
	 * description with "\r" removed, so "Acme:-:img:-:B12:-:120:-:45:-:Toys\r" gives description
	 * "Toys".
	 */
	@Override
	public void run() {
		// its own connection, so the rows are stored even if the screen closes meanwhile
		DatabaseWork dbw = new DatabaseWork();
		dbw.startDB(Directory.this, MY_DATABASE_NAME);
		Message msg = new Message();
		Bundle data = new Bundle();
		boolean gotdata = false;
		int load_time = 0;
		while(gotdata ==false){
	     try{
	      Thread.sleep(1000);
	      if(np.getResponse().length()>0){
	      	gotdata = true;
	      	String[] tmp = np.getResponse().split(":--:");
	      	dialog.setMax(tmp.length);
	      	// Old rows and cached images are cleared first, so images are fetched again on demand
	      	// and t_BoothID ends with one row per stored record.
	      	dbw.deleteAll(MY_DATABASE_TABLE2);
	      	dbw.deleteAll(MY_DATABASE_TABLE4);
	      	dbw.deleteAll("t_BoothID");
	      	for (int x=0;x<tmp.length;x++){
	      		try{
	      			String[] tmp1 = tmp[x].split(":-:");
	      			// A record with fewer than five fields throws on indexing and is skipped
	      			// before either insert.
	      			ContentValues values = new ContentValues();
	      			values.put("CompanyName", tmp1[0]);
	      			values.put("CompanyImageURL", tmp1[1]);
	      			values.put("BoothNumber", tmp1[2]);
	      			values.put("MapX", tmp1[3]);
	      			values.put("MapY", tmp1[4]);
	      			if(tmp1.length>5){
	      				tmp1[5] = tmp1[5].replace("\r", "");
	      				values.put("CompanyDesc", tmp1[5]);
	      			}
	      			else{
	      				values.put("CompanyDesc", "");
	      			}
	      			ContentValues cv = new ContentValues();
	      			cv.put("BoothID", boothid);
	      			dbw.db.insert("t_BoothID", null, cv);
	      			dbw.db.insert(MY_DATABASE_TABLE2, null, values);
	      		}
	      		catch (Exception e){
	      			e.printStackTrace();
	      		}
	      	}
	      	data.putString("result", "done");
	      	msg.setData(data);
	      	handler.sendMessage(msg);
	      	System.gc();
	      	Log.e("ProgressDialog", "Dialog closed!");
	      }
	      
	      load_time+=1;
	      // Same timeout rule as run1, checked through this worker's own connection.
	      if(load_time==10 && !gotdata){
	    	  gotdata = true;
	    	  Cursor c = dbw.readDB(MY_DATABASE_TABLE2);
	    	  if(c.getCount()>0){
	    		  data.putString("result", "done");
	    	  }
	    	  else{
	    		  data.putString("result", "timeout");
	    	  }
	      	  msg.setData(data);
	      	  handler.sendMessage(msg);
	      	  c.close();
	      	  Log.e("Result", "Network Unavailable!");
	      }
	     }
	     catch (Exception e)
	     {
	      e.printStackTrace();
	     }
		}
		dbw.closeDB();
	}

	@Override
	public void onClick(View v) {
		// Back first leaves the detail panel for the list, clearing its texts and greying the
		// image; from the list it opens Main and finishes.
		if(v == btnback){
			if (rl.getVisibility()==View.VISIBLE){
				lv.setVisibility(View.VISIBLE);
				ed_search.setVisibility(View.VISIBLE);
				btnmap.setVisibility(View.GONE);
				rl.setVisibility(View.GONE);
				iv.setBackgroundColor(Color.GRAY);
				txttitle.setText("");
				txtdesc.setText("");
				txtbooth.setText("");
			}
			else if (rl.getVisibility()==View.GONE){
				Intent intent = new Intent(this,Main.class);
				startActivity(intent);
				this.finish();
			}
			
		}
		else if (v == btnmap){
			// The map screen gets the shop name and the "MapX,MapY" pair set by the last tap.
			Intent intent = new Intent(this,ViewMap.class);
			intent.putExtra("shop", shopname);
			intent.putExtra("coord", coord);
			startActivity(intent);
			this.finish();
		}
	}
	/**
	 * Switches to the detail panel and fills it from the row for the tapped entry, then shows a
	 * cached image or starts a download.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	l.setVisibility(View.GONE);
	    ed_search.setVisibility(View.GONE);
	    rl.setVisibility(View.VISIBLE);
	    btnmap.setVisibility(View.VISIBLE);
	    // A non-blank query other than "search", in any case, means the filtered list is shown, so
	    // the position is mapped through vec_tmp; otherwise it indexes the full table directly.
	    if (ed_search.getText().toString().trim().length()!=0 && ed_search.getText().toString().trim().equalsIgnoreCase("search")==false){
	    	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(ed_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    	// Looks the row up by CompanyName and uses the first match.
	    	Cursor c = dbw.readDBWhere(MY_DATABASE_TABLE2, "CompanyName",vec_tmp.get(position).toString());
	    	if(c.getCount()>0){
	    		c.moveToFirst();
	    		title = c.getString(c.getColumnIndex("CompanyName"));
	    		url = c.getString(c.getColumnIndex("CompanyImageURL"));
	    		txttitle.setText(c.getString(c.getColumnIndex("CompanyName")));
	    		shopname = c.getString(c.getColumnIndex("CompanyName"));
	    		coord = c.getString(c.getColumnIndex("MapX"))+","+c.getString(c.getColumnIndex("MapY"));
	    		txtbooth.setText("Booth: "+c.getString(c.getColumnIndex("BoothNumber")));
	    		txtdesc.setText(c.getString(c.getColumnIndex("CompanyDesc")));
	    	}
	    	c.close();
	    	Cursor c1 = dbw.readDBWhere(MY_DATABASE_TABLE4, "CompanyName",title);
	    	if(c1.getCount()>0){
	    		c1.moveToFirst();
	    		// The stored blob is read once for its bytes and once for its length, then
	    		// decoded.
	    		Bitmap bm = BitmapFactory.decodeByteArray(c1.getBlob(c1.getColumnIndex("CompanyImage")),0,c1.getBlob(c1.getColumnIndex("CompanyImage")).length);
				BitmapDrawable bmd = new BitmapDrawable(bm);
				  
				iv.setBackgroundDrawable(bmd);
	    	}
	    	else{
	    		// the download keeps the shop it was started for, whichever shop is shown later
	    		final String company = title, imageurl = url;
	    		Runnable run = new Runnable(){
	        		public void run(){
	        			// Downloads off the UI thread; a bitmap that cannot be converted leaves bb
	        			// null, and nothing is cached.
	        			Bitmap bm = ImageOperations(imageurl);
	        			byte[] bb = null;
	        			try {
	    					bb =  convertBitmapToByte(bm);
	    				} catch (Exception e) {
	    					e.printStackTrace();
	    				}
	        			
	        			if (bb!=null){
	        				DatabaseWork dbw = new DatabaseWork();
	    					dbw.startDB(Directory.this,MY_DATABASE_NAME);
	    					ContentValues values = new ContentValues();
	    					values.put("CompanyName", company);
	    					// The cached row serves the next tap on this shop.
	    					values.put("CompanyImage", bb.clone());
	    					dbw.db.insert(MY_DATABASE_TABLE4, null, values);
	    					dbw.closeDB();
	    					
	        			}
	        			final BitmapDrawable bmd = new BitmapDrawable(bm);
	        			runOnUiThread(new Runnable(){

	    					public void run() {
	    						
	    						// title is read on the UI thread when this runs, so the image
	    						// appears only if that shop is still shown.
	    						if(company.equals(title))
	    							iv.setBackgroundDrawable(bmd);
	    					}
	    				});

	        		}
	        	};
	        	Thread thread = new Thread(run);
	        	thread.start();
	    	}
	    	c1.close();
	    }
	    else{
	    	// Unfiltered path: the position is used as the row index, which holds because loadList
	    	// lists the table in cursor order.
	    	Cursor c = dbw.readDB(MY_DATABASE_TABLE2);
	    	if(c.getCount()>0){
	    		c.moveToPosition(position);
	    		title = c.getString(c.getColumnIndex("CompanyName"));
	    		url = c.getString(c.getColumnIndex("CompanyImageURL"));
	    		txttitle.setText(c.getString(c.getColumnIndex("CompanyName")));
	    		shopname = c.getString(c.getColumnIndex("CompanyName"));
	    		coord = c.getString(c.getColumnIndex("MapX"))+","+c.getString(c.getColumnIndex("MapY"));
	    		txtbooth.setText("Booth: "+c.getString(c.getColumnIndex("BoothNumber")));
	    		txtdesc.setText(c.getString(c.getColumnIndex("CompanyDesc")));
	    		// Grey placeholder until an image is set.
	    		iv.setBackgroundColor(Color.GRAY);
	    		
	    	}
	    	c.close();
	    	Cursor c1 = dbw.readDBWhere(MY_DATABASE_TABLE4, "CompanyName",title);
	    	if(c1.getCount()>0){
	    		c1.moveToFirst();
	    		Bitmap bm = BitmapFactory.decodeByteArray(c1.getBlob(c1.getColumnIndex("CompanyImage")),0,c1.getBlob(c1.getColumnIndex("CompanyImage")).length);
				BitmapDrawable bmd = new BitmapDrawable(bm);
				  
				iv.setBackgroundDrawable(bmd);
	    	}
	    	else{
	    		// the download keeps the shop it was started for, whichever shop is shown later
	    		final String company = title, imageurl = url;
	    		Runnable run = new Runnable(){
	        		public void run(){
	        			Bitmap bm = ImageOperations(imageurl);
	        			byte[] bb = null;
	        			try {
	    					bb =  convertBitmapToByte(bm);
	    				} catch (Exception e) {
	    					e.printStackTrace();
	    				}
	        			
	        			if (bb!=null){
	        				DatabaseWork dbw = new DatabaseWork();
	    					dbw.startDB(Directory.this,MY_DATABASE_NAME);
	    					ContentValues values = new ContentValues();
	    					values.put("CompanyName", company);
	    					values.put("CompanyImage", bb.clone());
	    					dbw.db.insert(MY_DATABASE_TABLE4, null, values);
	    					dbw.closeDB();
	    					
	        			}
	        			final BitmapDrawable bmd = new BitmapDrawable(bm);
	        			runOnUiThread(new Runnable(){

	    					public void run() {
	    						
	    						if(company.equals(title))
	    							iv.setBackgroundDrawable(bmd);
	    					}
	    				});

	        		}
	        	};
	        	Thread thread = new Thread(run);
	        	thread.start();
	    	}
	    	c1.close();
	    }
	}
	
	
	/**
	 * Rebuilds the adapter and vec_shop from every t_Directory row in cursor order; with an empty
	 * table the adapter is only cleared, and vec_shop keeps its old names.
	 */
	public void loadList(){
		itla.clear();
		Cursor c = dbw.readDB(MY_DATABASE_TABLE2);
		if (c.getCount()>0){
			c.moveToFirst();
			vec_shop = new Vector();
			for (int x=0;x<c.getCount();x++){
				itla.addItem(new DirectoryListText(c.getString(c.getColumnIndex("CompanyName"))));
				vec_shop.add(c.getString(c.getColumnIndex("CompanyName")));
				c.moveToNext();
			}
			setListAdapter(itla);
		}
		c.close();
	}
	
	/**
	 * Same steps as loadList.
	 */
	public void loadSearchList(){
		itla.clear();
		Cursor c = dbw.readDB(MY_DATABASE_TABLE2);
		if (c.getCount()>0){
			c.moveToFirst();
			vec_shop = new Vector();
			for (int x=0;x<c.getCount();x++){
				itla.addItem(new DirectoryListText(c.getString(c.getColumnIndex("CompanyName"))));
				vec_shop.add(c.getString(c.getColumnIndex("CompanyName")));
				c.moveToNext();
			}
			setListAdapter(itla);
		}
		c.close();
	}
	
	/**
	 * Fetches an image over HTTP and decodes it. A malformed address or an I/O error yields the
	 * bundled blank drawable, while undecodable data makes BitmapFactory return null.
	 */
	private Bitmap ImageOperations(String url) {
        Bitmap bm;
		HttpURLConnection connection = null;
		try { 
			URL eurl = new URL(url); 
			connection = (HttpURLConnection) eurl.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Options options = new Options();
			// 8 KB scratch buffer for the decoder.
			options.inTempStorage = new byte[8*1024];
			bm = BitmapFactory.decodeStream(input,null,options);
		} catch (MalformedURLException e) { 
			System.err.println("ERROR!!");
			bm = BitmapFactory.decodeResource(getResources(),R.drawable.blank);
		} catch (IOException e) { 
			System.err.println("ERROR ERROR!!");
			bm = BitmapFactory.decodeResource(getResources(),R.drawable.blank);
		} finally {
			// releases the connection and its stream
			if (connection != null)
				connection.disconnect();
		}
		 
		
		return bm; 
	} 
	
	/**
	 * Encodes a bitmap as PNG; PNG is lossless, so the quality argument 0 is ignored. A null
	 * bitmap throws, which the callers catch.
	 */
	public static byte[] convertBitmapToByte(Bitmap src) {

		  ByteArrayOutputStream os = new ByteArrayOutputStream();
		  src.compress(CompressFormat.PNG, 0, os);
		  return os.toByteArray();

		 }

}
