/*
 * Shows a floor-plan map in a full-screen view that can be dragged and zoomed to three sizes, and
 * marks one shop with a labelled pin. onCreate reads the stored map id and then takes one of three
 * paths: it asks the server for a newer map through run1, or it loads the stored map with loadMap,
 * or it shows an alert when it is offline and no map has been stored. run1 writes any downloaded
 * image to t_MapID and posts a message to the handler, which then calls loadMap on the UI thread.
 * loadCoord fills vec_coord from t_Directory; when that table is empty, getCoord starts run2 and
 * run3 to fetch and store the directory, and a later "ldone" message reloads it. The activity and
 * the nested ImgView share state through static fields: bm is the decoded map, bmLargeImage is the
 * pin-marked copy at the current zoom, zoombig and zoomsmall select the scale, and str_coord and
 * shopname hold the selected shop.
 */
package com.galvitia.smartkids;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class ViewMap extends Activity implements OnClickListener{
	/**
	 * Each row holds one shop with CompanyName, MapX and MapY, in full-size map pixels. loadCoord
	 * reads these rows and run3 rewrites them.
	 */
	private static final String MY_DATABASE_TABLE2 = "t_Directory";
	/**
	 * This table is only cleared, in run3, together with the directory.
	 */
	private static final String MY_DATABASE_TABLE4 = "t_DirectoryImage";
	private static final String MY_DATABASE_NAME = "UserBD";
	DatabaseWork dbw;
	Button btnback;
	ConnectivityManager connMgr;
	static NetworkInfo wifi;
	static NetworkInfo mobile;
	static RelativeLayout rl;
	static Display display;
	ProgressDialog dialog;
	/**
	 * The height is always read from the display and then reduced by 50, so the view uses 50
	 * pixels less than the screen height. The quarter-size zoom-out branch is the one place that
	 * sets it differently.
	 */
	static int displayWidth=0, displayHeight=0;
	/**
	 * The pair encodes three zoom levels: (1,0) is full size, (0,0) is half size and (0,1) is
	 * quarter size. Any other combination matches no branch in overlay or in the touch handling.
	 */
	static int zoombig=0, zoomsmall=0;
	/**
	 * These are set from bmLargeImage at each onDraw and used only to clamp the scroll offsets.
	 */
	private static int bmwidth=0, bmheight=0; 

	private static ZoomControls zc;
	/**
	 * bm is the decoded map at full size. bmLargeImage is bm with the pin drawn on it and scaled
	 * to the current zoom, and it is what onDraw paints.
	 */
	static Bitmap bm, bmLargeImage; 
	static Rect displayRect = null;
	static Rect scrollRect = null;
	/**
	 * While this is true, overlay draws no pin. It becomes false when a shop arrives in the intent
	 * extras or when a tap picks the nearest shop.
	 */
	private static boolean empty = true;
	/**
	 * str_coord has the form "x,y" in full-size map pixels, and shopname is the label drawn on the
	 * pin.
	 */
	private static String str_coord="", shopname="";
	/**
	 * Each entry has the form "CompanyName:-:MapX,MapY", for example "Cafe:-:120,340". loadCoord
	 * builds the entries and the tap search splits them back apart.
	 */
	private static Vector vec_coord = new Vector();
	/**
	 * These hold the event times in milliseconds of the last down and up touches. A difference
	 * under 150 counts as a tap rather than a drag.
	 */
	private static int starttime=0, endtime=0;

	/**
	 * np carries the map request. np1 first carries the booth request, and run2 then replaces it
	 * with the directory download that run3 polls.
	 */
	NetworkPost np,np1;
	/**
	 * This is the last field of the UEM request. "0" stands for no stored map, and it blocks the
	 * offline load in onCreate.
	 */
	String mapid = "0";

	static BitmapFactory.Options options=new BitmapFactory.Options();

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// requestWindowFeature must run before setContentView adds content, so both window
		// settings come first.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.floorplan);
		
		connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		dbw = new DatabaseWork();
		dbw.startDB(ViewMap.this, MY_DATABASE_NAME);

		btnback = (Button)findViewById(R.id.btnback);
		btnback.setOnClickListener(this);
		
		// The last t_MapID row gives the current map id. If the table is empty, a row with MapID
		// "0" and no Map blob is seeded. Because mapid then stays "0", the offline branch below
		// shows an alert instead of decoding that blob-less row.
		Cursor c = dbw.readDB("t_MapID");
		if (c.getCount() > 0){
			c.moveToLast();
			mapid = c.getString(c.getColumnIndex("MapID"));
		}else{
			mapid = "0";
			ContentValues initialValues = new ContentValues();
			initialValues.put("MapID", mapid);
			dbw.db.insert("t_MapID", null, initialValues);				
		}
		c.close();
		
		//RCV SHOPNAME & COORD
		Bundle extras = getIntent().getExtras(); 
		// Extras mean the screen was opened for one shop, so it starts at full size with the pin
		// shown at the passed "x,y". Without extras it starts at quarter size and keeps whatever
		// pin state the static fields hold.
		if (extras != null) {
			zoombig = 1;
			zoomsmall = 0;
			shopname = extras.getString("shop");
			str_coord = extras.getString("coord");
			System.out.println(shopname+":-:"+str_coord);
			empty = false;
		}else{
			zoombig = 0;
			zoomsmall = 1;
		}

		// the map view needs the display, zoom controls and layout, also when loaded offline below
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		zc = new ZoomControls(this);		
		options.inTempStorage = new byte[8192];

		// These values are reset the same way later in the ImgView constructor and in each zoom
		// change.
		displayWidth = display.getWidth();
		displayHeight = display.getHeight();
		displayHeight = displayHeight-50;
		rl = (RelativeLayout) findViewById(R.id.rl_map);
		
		// The mobile info is checked for null because getNetworkInfo returns null for a network
		// type the device does not support.
		if( (wifi.isAvailable() && wifi.isConnected()) || (mobile != null && mobile.isAvailable() && mobile.isConnected()) ) {
			np = new NetworkPost();
			// The request fields are joined by ":-:", for example
			// "UEM:-:<user>:-:<imei>:-:<index>:-:0" when no map is stored yet.
			String params = "UEM:-:"+
					  		((GlobalVar)getApplication()).getUserName()+":-:"+
					  		((GlobalVar)getApplication()).getIMEI()+":-:"+
					  		((GlobalVar)getApplication()).getSettingIndex()+":-:"+
					  		mapid;			
			np.postMethod(((GlobalVar)getApplication()).getSettingURL(), params);
			// The dialog cannot be cancelled by the user. The handler dismisses it on "done1",
			// "error" or "timeout".
			dialog = new ProgressDialog(this);
			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.show();
			// run1 polls for the reply on its own thread, so the UI thread is not blocked while it
			// waits.
			Thread thread = new Thread(run1);
			thread.start();
		}else if(mapid.equals("0")){
			AlertDialog.Builder builder = new AlertDialog.Builder(ViewMap.this);
			builder.setTitle("Alert!");
			builder.setMessage("No network connection detected, please enable one of your network connection.");
			builder.setNeutralButton("Ok", null);
			builder.show();
		}else
			loadMap();
		
		// This runs on every path, whatever happens to the map. With an empty directory it starts
		// a network fetch of its own.
		loadCoord();
	}

	/**
	 * bm must be set before ImgView is built, because the ImgView constructor calls overlay(bm).
	 * zc is added after the image view, so the zoom controls are drawn on top of the map. This
	 * method adds views, so it is called only from the UI thread, either from onCreate or from the
	 * handler.
	 */
	private void loadMap(){
		// get the database & set the image to view
		Cursor c = dbw.readDB("t_MapID");
		if (c.getCount() > 0){
			c.moveToLast();
			byte[] bb = c.getBlob(c.getColumnIndex("Map"));
			bm = BitmapFactory.decodeByteArray(bb, 0, bb.length);
		}
		c.close();

		ImgView img_view = new ImgView (this); 
		rl.addView(img_view);		
		rl.addView(zc);
		rl.invalidate();		
	}

	/**
	 * The static fields outlive this activity instance, so they are reset here. The next launch
	 * then starts with no zoom flags set, no bitmaps and no pin. vec_coord stays null until the
	 * next loadCoord call.
	 */
	public void onDestroy(){
		super.onDestroy();
		System.out.println("DESTROYED!");
		dbw.closeDB();
		zoombig=0;
		zoomsmall=0;
		bm=null;
		bmLargeImage=null;
		vec_coord=null;
		empty = true;
	}

	/**
	 * Polls the UEM request once a second for up to 10 tries, about 10 s. It reports to the
	 * handler with a single result: "done1", "error" or "timeout". A reply with no UEM record, or one
	 * with too few fields, counts as no reply.
	 */
	private Runnable run1 = new Runnable(){
		public void run(){
			Message msg = new Message();
			Bundle data = new Bundle();			
			boolean gotdata = false;
			int load_time = 0;
			// Exceptions are caught inside the loop, so a failed pass only leads to another poll.
			// The loop ends only when gotdata is set, either by a handled record or by the
			// timeout.
			while (!gotdata) {
				try {
					Thread.sleep(1000);
					if (np.getResponse().length() > 0) {
						// Records are separated by ":--:" and fields by ":-:", for example
						// "UEM:-:<id>:-:<image url>". Only records tagged UEM are acted on.
						String[] tmp = np.getResponse().split(":--:");
						dialog.setMax(tmp.length);

						for (int x=0;x<tmp.length;x++){
							String[] tmp1 = tmp[x].split(":-:");
							if (tmp1[0].equals("UEM") && tmp1.length > 1){
								// An id of "0" reports success without a download, so loadMap
								// shows the map already held in t_MapID.
								if (tmp1[1].equals("0")){
									gotdata = true;
									data.putString("result","done1");
									msg.setData(data);
									handler.sendMessage(msg);
								}else{
									gotdata = true;
									// The stored map stays until the new one is in hand.
									dbw.startDB(ViewMap.this, MY_DATABASE_NAME);
									try{
										// The third field is the image URL. If the download fails,
										// ImageOperations returns null, the conversion then
										// throws, and the catch below reports "error".
										Bitmap bm = ImageOperations(tmp1[2]);
										byte[] bb = convertBitmapToByte(bm);
										if (bb!=null){
											mapid = tmp1[1];
											System.out.println("MapID = "+mapid);
											// Deleting before inserting leaves t_MapID with
											// exactly one row, holding the new id and its PNG
											// bytes. That row is the last row that loadMap reads.
											dbw.deleteAll("t_MapID");
											ContentValues cv = new ContentValues();
											cv.put("MapID", mapid);
											cv.put("Map", bb);
											dbw.db.insert("t_MapID", null, cv);
											System.out.println("done done");
											data.putString("result","done1");
											msg.setData(data);
											handler.sendMessage(msg);
										}else{
											data.putString("result","error");
											msg.setData(data);
											handler.sendMessage(msg);
										}
									}catch (Exception e1){	
										// toasts must be shown from the UI thread
										runOnUiThread(new Runnable(){
											public void run(){
												Toast.makeText(ViewMap.this, "Map loading failed...", Toast.LENGTH_SHORT).show();
											}
										});
										data.putString("result","error");
										msg.setData(data);
										handler.sendMessage(msg);
									}					
								}		
							}					
						}
						System.gc();						
						Log.e("ProgressDialog","Dialog closed!");
					}
					load_time += 1;
					// The timeout fires only if ten polls pass with no record handled.
					if (load_time == 10 && !gotdata){
						gotdata = true;
						data.putString("result","timeout");
						msg.setData(data);
						handler.sendMessage(msg);
						Log.e("Result","Network Unavailable!");						
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}		
		}
	};
	
	/**
	 * The handler is built as a field while the activity is constructed on the UI thread, so
	 * messages from the worker threads are handled there. That is why loadMap and the dialogs can
	 * be called from here. "ldone" reloads vec_coord from the directory that run3 has just
	 * written.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			String result =msg.getData().getString("result");
			if (result.equals("done1")){
				dialog.dismiss();
				System.out.println("done1");
				loadMap();
			}else if (result.equals("ldone")){
				loadCoord();
			}else if (result.equals("error")){
				dialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(ViewMap.this);
				builder.setTitle("Alert!");
				builder.setMessage("Map loading failed! Please try again.");
				builder.setNeutralButton("Ok", null);
				builder.show();
			}else if (result.equals("timeout")){
				dialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(ViewMap.this);
				builder.setTitle("Alert!");
				builder.setMessage("Network connection timeout! Please try again.");
				builder.setNeutralButton("Ok", null);
				builder.show();
			}			
		}
	};

	/**
	 * vec_coord is rebuilt from scratch on each call. If t_Directory is empty, getCoord starts the
	 * fetch, and the "ldone" that follows calls this method again once the rows exist. For
	 * example, a row Cafe, 120, 340 becomes "Cafe:-:120,340".
	 */
	public void loadCoord(){
		vec_coord = new Vector();
		System.out.println(vec_coord.size());
		Cursor c = dbw.readDB(MY_DATABASE_TABLE2);
		if (c.getCount() == 0)
			getCoord();
		else{
			c.moveToFirst();
			for (int x=0;x< c.getCount();x++){
				String tmp;
				tmp = c.getString(c.getColumnIndex("CompanyName"))+":-:"+
						c.getString(c.getColumnIndex("MapX"))+","+
						c.getString(c.getColumnIndex("MapY"));
				vec_coord.add(tmp);
				c.moveToNext();
			}
		}
		c.close();
	}

	/**
	 * Nothing happens when offline, so vec_coord stays empty and taps find no shop. The booth id
	 * comes from the last t_BoothID row, or it is seeded as "0", and is sent as the last field of
	 * a UEL request built like the UEM one.
	 */
	public void getCoord()
	{
		if( (wifi.isAvailable() && wifi.isConnected()) || (mobile != null && mobile.isAvailable() && mobile.isConnected()) ) {
			String boothid="";
			Cursor c = dbw.readDB("t_BoothID");
			if (c.getCount() > 0){
				c.moveToLast();
				boothid = c.getString(c.getColumnIndex("BoothID"));
			}else{
				boothid = "0";
				ContentValues initialValues = new ContentValues();
				initialValues.put("BoothID", boothid);
				dbw.db.insert("t_BoothID", null, initialValues);				
			}
			c.close();

			np1 = new NetworkPost();
			String params1 = "UEL:-:"+
					 		((GlobalVar)getApplication()).getUserName()+":-:"+
					 		((GlobalVar)getApplication()).getIMEI()+":-:"+
					 		((GlobalVar)getApplication()).getSettingIndex()+":-:"+
					 		boothid;			
			np1.postMethod(((GlobalVar)getApplication()).getSettingURL(), params1);

			Thread thread = new Thread(run2);
			thread.start();
		}
	}

	/**
	 * This polls np1 for the UEL reply. An id of "0" sends "ldone" at once. An id that comes with
	 * a URL posts an empty body to that URL on a fresh np1, stores the id and starts run3. np1 is
	 * replaced before run3 starts, so run3 polls the second response and not the first.
	 */
	public Runnable run2 = new Runnable(){
		public void run(){
			Message msg = new Message();
			Bundle data = new Bundle();			
			boolean gotdata = false;
			int load_time = 0;
			while (!gotdata) {
				try {
					Thread.sleep(1000);
					if (np1.getResponse().length() > 0) {
						String[] tmp = np1.getResponse().split(":--:");
						dialog.setMax(tmp.length);

						for (int x=0;x<tmp.length;x++){
							String[] tmp1 = tmp[x].split(":-:");
							// a record with too few fields counts as none, and the wait goes on
							if (tmp1[0].equals("UEL") && tmp1.length > 1){
								if (tmp1[1].equals("0")){
									gotdata = true;
									data.putString("result","ldone");
									msg.setData(data);
									handler.sendMessage(msg);									
								}else if (tmp1.length > 2){
									gotdata = true;
									np1 = new NetworkPost();
									np1.postMethod(tmp1[2],"");
									ContentValues cv = new ContentValues();
									cv.put("BoothID", tmp1[1]);
									dbw.db.insert("t_BoothID", null, cv);
									Thread thread = new Thread(run3);
									thread.start();									
								}
							}
						}	
						System.gc();						
						Log.e("ProgressDialog","Dialog closed!");
					}
					load_time += 1;
					// After ten empty polls, the result is "done" if directory rows already exist
					// and "timeout" if they do not.
					if (load_time == 10 && !gotdata){
						gotdata = true;
						
						Cursor c = dbw.readDB(MY_DATABASE_TABLE2);
						if (c.getCount() > 0){
							data.putString("result","done");
						}else
							data.putString("result","timeout");
						msg.setData(data);
						handler.sendMessage(msg);
						c.close();
						Log.e("Result","Network Unavailable!");						
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}		
		}
	};

	/**
	 * This waits up to ten polls for the directory reply, replaces t_Directory, t_DirectoryImage
	 * and t_BoothID, and then sends "ldone". Each record has the form
	 * "CompanyName:-:CompanyImageURL:-:BoothNumber:-:MapX:-:MapY", optionally followed by
	 * ":-:CompanyDesc".
	 */
	private Runnable run3 = new Runnable(){
		public void run(){
			// its own connection, so the rows are stored even if the screen closes meanwhile
			DatabaseWork dbw = new DatabaseWork();
			dbw.startDB(ViewMap.this, MY_DATABASE_NAME);
			Message msg = new Message();
			Bundle data = new Bundle();			
			boolean gotdata = false;
			int load_time = 0;
			while (!gotdata) {
				try {
					Thread.sleep(1000);
					if (np1.getResponse().length() > 0) {
						// gotdata is set as soon as any reply arrives, so the whole reply is
						// handled in this one pass, even if some records in it are bad.
						gotdata = true;
						String[] tmp = np1.getResponse().split(":--:");
						dialog.setMax(tmp.length);					
						dbw.deleteAll(MY_DATABASE_TABLE2);
						dbw.deleteAll(MY_DATABASE_TABLE4);
						dbw.deleteAll("t_BoothID");
						for (int x=0;x< tmp.length;x++){
							// Each record has its own try, so a record with fewer than five fields
							// is skipped while the rest are still stored. A trailing empty record
							// is one example.
							try{
								String[] tmp1 = tmp[x].split(":-:");
								ContentValues values = new ContentValues();
								values.put("CompanyName", tmp1[0]);
								values.put("CompanyImageURL", tmp1[1]);
								values.put("BoothNumber", tmp1[2]);
								values.put("MapX", tmp1[3]);
								values.put("MapY", tmp1[4]);
								if (tmp1.length > 5){
									// Only carriage returns are removed from the description, so
									// text ending in "\r\n" is stored without the "\r".
									tmp1[5] = tmp1[5].replace("\r","");
									values.put("CompanyDesc", tmp1[5]);
								}
								else
									values.put("CompanyDesc", "");

								dbw.db.insert(MY_DATABASE_TABLE2, null, values);							
							}catch (Exception e2){
								e2.printStackTrace();
							}
						}
						data.putString("result","ldone");
						msg.setData(data);
						handler.sendMessage(msg);
						System.gc();						
						Log.e("ProgressDialog","Dialog closed!");
					}
					load_time += 1;
					if (load_time == 10 && !gotdata){
						gotdata = true;
						Cursor c = dbw.readDB(MY_DATABASE_TABLE2);
						if (c.getCount() > 0){
							data.putString("result","done");
						}else
							data.putString("result","timeout");
						msg.setData(data);
						handler.sendMessage(msg);
						c.close();
						Log.e("Result","Network Unavailable!");						
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}		
			// Each thread closes the database connection it opened itself, after the loop ends.
			dbw.closeDB();
		}
	};


	/**
	 * Opening Main and finishing this activity leads to onDestroy, which resets the shared static
	 * state.
	 */
	public void onClick(View v) {
		if ( v == btnback)
		{
			Intent intent = new Intent (ViewMap.this,Main.class);
			startActivity(intent);
			finish();
		}		
	}

	/**
	 * This returns false without calling super, so no key is reported as handled here, including
	 * back.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         if (keyCode == KeyEvent.KEYCODE_BACK) {
        	 System.out.println("Back Button Pressed");
     		Intent intent = new Intent (ViewMap.this,Main.class);
     		startActivity(intent);
     		finish();
         }
         return false;
    }
	
	/**
	 * The view paints a window of bmLargeImage the size of the display. scrollRectX and
	 * scrollRectY are the window's top-left corner in bmLargeImage pixels, and scrollByX and
	 * scrollByY hold the drag step still waiting to be applied.
	 */
	static class ImgView extends View{
		private int scrollRectX=0,scrollRectY=0;
		private float scrollByX=0,scrollByY=0;
		private float	startX=0,startY=0;
			
		
		/**
		 * When a shop was passed in, the window is centred on it. For example, on a 480 by 750
		 * view with the coordinate "600,900", the offsets become 360 and 525. A coordinate within
		 * half a screen of the top or left edge leaves that offset at 0, and onDraw clamps values
		 * that go too far.
		 */
		public ImgView (Context context) {
			super(context);			
			bmLargeImage = overlay(bm);			
			displayWidth = display.getWidth();
			displayHeight = display.getHeight();				
			displayHeight = displayHeight-50;
			displayRect = new Rect(0,0,displayWidth,displayHeight);
			scrollRect = new Rect(0,0,displayWidth,displayHeight);
			
			if (!empty){
				String[] temp1 = str_coord.split(",");
				float x = Float.valueOf(temp1[0]);
				float y = Float.valueOf(temp1[1]);
				
				if ((int)x > displayWidth/2)
					scrollRectX = (int)x-(displayWidth/2);
				if ((int)y > displayHeight/2)
					scrollRectY = (int)y-(displayHeight/2);
			}

			// Zooming in moves from half size to full size, or from quarter size to half size. At
			// full size it does nothing. The overlay is rebuilt at the new scale, but the scroll
			// offsets keep their old pixel values until onDraw clamps them.
			zc.setOnZoomInClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(zoombig==0 && zoomsmall==0){
						zoombig = 1;
						bmLargeImage = overlay(bm);
						displayWidth = display.getWidth();
						displayHeight = display.getHeight();
						displayHeight = displayHeight-50;
						displayRect = new Rect(0,0,displayWidth,displayHeight);
						scrollRect = new Rect(0,0,displayWidth,displayHeight);				
						invalidate();
						System.gc();
					}else if(zoombig==0 && zoomsmall==1){
						zoomsmall = 0;
						bmLargeImage = overlay(bm);
						displayWidth = display.getWidth();
						displayHeight = display.getHeight();
						displayHeight = displayHeight-50;
						displayRect = new Rect(0,0,displayWidth,displayHeight);
						scrollRect = new Rect(0,0,displayWidth,displayHeight);				
						
						invalidate();						
						System.gc();						
					}
				}
			});
			
			// Zooming out moves from full size to half size, or from half size to quarter size. At
			// quarter size it does nothing.
			zc.setOnZoomOutClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (zoombig==1 && zoomsmall==0){
						zoombig = 0;						
						bmLargeImage = overlay(bm);
						displayWidth = display.getWidth();
						displayHeight = display.getHeight();
						displayHeight = displayHeight-50;
						displayRect = new Rect(0,0,displayWidth,displayHeight);
						scrollRect = new Rect(0,0,displayWidth,displayHeight);				
						invalidate();
						System.gc();						
					}else if (zoombig==0 && zoomsmall==0){
						zoomsmall = 1;
						bmLargeImage = overlay(bm);
						displayWidth = display.getWidth();
						// At quarter size the view height becomes the bitmap's own height, so the
						// whole height fits in the window. The vertical offset is then clamped or
						// reset to 0 in onDraw.
						displayHeight = bmLargeImage.getHeight();

						displayRect = new Rect(0,0,displayWidth,displayHeight);
						scrollRect = new Rect(0,0,displayWidth,displayHeight);				
						invalidate();						
						System.gc();
					}
				}
			});
			
		}
		
		/**
		 * Raw screen coordinates are used. Each move stores only the step since the previous event
		 * and then moves the start point forward, so a drag is applied in small increments by
		 * onDraw.
		 */
		public boolean onTouchEvent(MotionEvent event) {
			
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				startX = event.getRawX();
				startY = event.getRawY();
				starttime = (int) event.getEventTime();
				break;
				
			case MotionEvent.ACTION_MOVE:
				float x =  event.getRawX();
				float y =  event.getRawY();
							
				// For example, a finger moving from x 200 to x 230 gives scrollByX 30. onDraw then
				// subtracts 30 from the offset, so the map follows the finger.
				scrollByX = x-startX;
				scrollByY = y-startY;
				
				startX = x;
				startY = y;			
			
				invalidate();
				break;
				
			case MotionEvent.ACTION_UP:				
				endtime = (int) event.getEventTime();
				// a short tap selects the nearest shop, touch coordinates scaled to the current zoom level
				if (((endtime-starttime) < 150) && (zoombig==1) && (zoomsmall==0)){
					// Adding the scroll offset to the last raw position turns the touch into
					// bmLargeImage pixels. At full size these are already map coordinates.
					int touchX = (int) (scrollRectX+startX);
					int touchY = (int) (scrollRectY+startY);
					
					// A distance of -1 means no shop has been chosen yet, so the first entry is
					// taken. After that, only a strictly smaller squared distance replaces it, so
					// ties keep the earlier entry. For example, a touch at (100,100) picks
					// (110,100), at 100, over (100,130), at 900.
					int distance=-1, x1=-1, y1=-1;
					int x2 = touchX , y2 = touchY;
					System.out.println(x2+"+++"+y2);
					for (int i=0;i<vec_coord.size();i++){
						String[] temp = vec_coord.get(i).toString().split(":-:");
						if (temp[1]!=null){
							String[] temp1 = temp[1].split(",");
							x1 = Integer.parseInt(temp1[0]);
							y1 = Integer.parseInt(temp1[1]);
						}
						// The squared distance orders the shops the same way as the true distance,
						// so no square root is needed.
						int calculated = (x1-x2)*(x1-x2) + (y1-y2)*(y1-y2);	
						if(distance>calculated){
							distance = calculated;
							str_coord = temp[1];
							shopname = temp[0];
							empty = false;
						}else if(distance ==-1){
							empty = false;
							str_coord = temp[1];
							shopname = temp[0];
							distance = calculated;
						}
					}
					// The overlay is redrawn so the pin moves to the newly chosen shop.
					bmLargeImage = overlay(bm);
					invalidate();
					System.gc();					
				}else if (((endtime-starttime) < 150) && (zoombig==0) && (zoomsmall==0)){
					int touchX = (int) (scrollRectX+startX);
					int touchY = (int) (scrollRectY+startY);
					
					int distance=-1, x1=-1, y1=-1;
					// The half-size view is doubled to reach full-map coordinates. For example, an
					// offset of 50 and a raw x of 100 give 150, and then 300.
					int x2 = touchX * 2, y2 = touchY * 2;
					System.out.println(x2+"+++"+y2);
					for (int i=0;i<vec_coord.size();i++){
						String[] temp = vec_coord.get(i).toString().split(":-:");
						if (temp[1]!=null){
							String[] temp1 = temp[1].split(",");
							x1 = Integer.parseInt(temp1[0]);
							y1 = Integer.parseInt(temp1[1]);
						}
						int calculated = (x1-x2)*(x1-x2) + (y1-y2)*(y1-y2);	
						if(distance>calculated){
							distance = calculated;
							str_coord = temp[1];
							shopname = temp[0];
							empty = false;
						}else if(distance ==-1){
							empty = false;
							str_coord = temp[1];
							shopname = temp[0];
							distance = calculated;
						}
					}
					bmLargeImage = overlay(bm);
					invalidate();
					System.gc();										
				}else if (((endtime-starttime) < 150) && (zoombig==0) && (zoomsmall==1)){
					int touchX = (int) (scrollRectX+startX);
					int touchY = (int) (scrollRectY+startY);
					
					int distance=-1, x1=-1, y1=-1;
					// The quarter-size view is multiplied by 4 to reach full-map coordinates.
					int x2 = touchX * 4, y2 = touchY * 4;
					System.out.println(x2+"+++"+y2);
					for (int i=0;i<vec_coord.size();i++){
						String[] temp = vec_coord.get(i).toString().split(":-:");
						if (temp[1]!=null){
							String[] temp1 = temp[1].split(",");
							x1 = Integer.parseInt(temp1[0]);
							y1 = Integer.parseInt(temp1[1]);
						}
						int calculated = (x1-x2)*(x1-x2) + (y1-y2)*(y1-y2);	
						if(distance>calculated){
							distance = calculated;
							str_coord = temp[1];
							shopname = temp[0];
							empty = false;
						}else if(distance ==-1){
							empty = false;
							str_coord = temp[1];
							shopname = temp[0];
							distance = calculated;
						}
					}
					bmLargeImage = overlay(bm);
					invalidate();
					System.gc();										
				}
				break;			
			}
			return true;
		}
	

		/**
		 * This copies bmp1 onto a new bitmap of the same size and, when a shop is set, draws the
		 * labelled pin at str_coord. Only then is the result scaled to the current zoom, so the
		 * pin shrinks along with the map. The label length picks the pin stretch, the text offset
		 * and the anchor. For example, a 12-character name at "400,300" puts the pin's corner at
		 * (325,243).
		 */
		final Bitmap overlay(Bitmap bmp1){
			
			Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());	    
			Bitmap bmp2=null, temp=null, resizedBitmap1=null;
			
			Canvas canvas = new Canvas(bmOverlay);
			canvas.drawBitmap(bmp1, 0, 0, null);

			Matrix matrix1 = null;
			
			float x=0, y=0;
			// The split runs even when no shop is set. An empty str_coord yields a single empty
			// field, which is not read because the pin branch is skipped.
			String[] temp1 = str_coord.split(",");
			System.out.println("shopname = "+shopname.length());
			if (!empty){
				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				paint.setTextSize(14); 
				// This local options object hides the static one for the decodes in this method.
				BitmapFactory.Options options=new BitmapFactory.Options();
				options.inTempStorage = new byte[16*1024];
				if (shopname.length() < 10){
					bmp2  = BitmapFactory.decodeResource(getResources(), R.drawable.toppin, options);    			
			        int width = bmp2.getWidth();
			        int height = bmp2.getHeight();

			        int newWidth = bmp2.getWidth()-50;
			        int newHeight = bmp2.getHeight();        

			        float scaleWidth = ((float) newWidth) / width;
			        float scaleHeight = ((float) newHeight) / height;
			        
			        matrix1 = new Matrix();
			        matrix1.postScale(scaleWidth, scaleHeight);
			        
			        resizedBitmap1 = Bitmap.createBitmap(bmp2, 0, 0, width, height, matrix1, true);
			        
			        // The label canvas is the pin width plus 50, which leaves room for text to the
			        // right of the resized pin.
			        temp = Bitmap.createBitmap(bmp2.getWidth()+50, bmp2.getHeight(), bmp2.getConfig());		        
			        Canvas canvas1 = new Canvas(temp);
			        canvas1.drawBitmap(resizedBitmap1, new Matrix(), null);
			        canvas1.drawText(shopname, 40, 25, paint); 	        
			        
			        x = Float.valueOf(temp1[0])-75;
				    y = Float.valueOf(temp1[1])-57;				    
				} else if (shopname.length() < 16 && shopname.length() >= 10){
					bmp2  = BitmapFactory.decodeResource(getResources(), R.drawable.toppin, options);    			
			        int width = bmp2.getWidth();
			        int height = bmp2.getHeight();

			        int newWidth = bmp2.getWidth()-50;
			        int newHeight = bmp2.getHeight();        

			        float scaleWidth = ((float) newWidth) / width;
			        float scaleHeight = ((float) newHeight) / height;
			        
			        matrix1 = new Matrix();
			        matrix1.postScale(scaleWidth, scaleHeight);
			        
			        resizedBitmap1 = Bitmap.createBitmap(bmp2, 0, 0, width, height, matrix1, true);
			        
			        temp = Bitmap.createBitmap(bmp2.getWidth()+50, bmp2.getHeight(), bmp2.getConfig());		        
			        Canvas canvas1 = new Canvas(temp);
			        canvas1.drawBitmap(resizedBitmap1, new Matrix(), null);
			        canvas1.drawText(shopname, 25, 25, paint); 	        

			        System.out.println(resizedBitmap1.getWidth()+"{{{"+resizedBitmap1.getHeight());
			        
			        x = Float.valueOf(temp1[0])-75;
				    y = Float.valueOf(temp1[1])-57;				    
				} else if (shopname.length() >= 16 && shopname.length() < 20){
					bmp2  = BitmapFactory.decodeResource(getResources(), R.drawable.toppin, options);    			
			        int width = bmp2.getWidth();
			        int height = bmp2.getHeight();

			        int newWidth = bmp2.getWidth()+20;
			        int newHeight = bmp2.getHeight();        

			        float scaleWidth = ((float) newWidth) / width;
			        float scaleHeight = ((float) newHeight) / height;
			        
			        matrix1 = new Matrix();
			        matrix1.postScale(scaleWidth, scaleHeight);
			        
			        resizedBitmap1 = Bitmap.createBitmap(bmp2, 0, 0, width, height, matrix1, true);
			        
			        temp = Bitmap.createBitmap(bmp2.getWidth()+50, bmp2.getHeight(), bmp2.getConfig());		        
			        Canvas canvas1 = new Canvas(temp);
			        canvas1.drawBitmap(resizedBitmap1, 0, 0, null);
			        canvas1.drawText(shopname, 20, 25, paint); 	        

			        System.out.println(resizedBitmap1.getWidth()+"{{{"+resizedBitmap1.getHeight());
			        
			        x = Float.valueOf(temp1[0])-110;
				    y = Float.valueOf(temp1[1])-57;				    
				}else if (shopname.length() >= 20 && shopname.length() <= 30){
					bmp2  = BitmapFactory.decodeResource(getResources(), R.drawable.toppin, options);    			
			        int width = bmp2.getWidth();
			        int height = bmp2.getHeight();

			        int newWidth = bmp2.getWidth()+40;
			        int newHeight = bmp2.getHeight();        

			        float scaleWidth = ((float) newWidth) / width;
			        float scaleHeight = ((float) newHeight) / height;
			        
			        matrix1 = new Matrix();
			        matrix1.postScale(scaleWidth, scaleHeight);
			        
			        resizedBitmap1 = Bitmap.createBitmap(bmp2, 0, 0, width, height, matrix1, true);
			        
			        temp = Bitmap.createBitmap(bmp2.getWidth()+50, bmp2.getHeight(), bmp2.getConfig());		        
			        Canvas canvas1 = new Canvas(temp);
			        canvas1.drawBitmap(resizedBitmap1, 0, 0, null);
			        canvas1.drawText(shopname, 10, 25, paint); 	        
			        
			        System.out.println(resizedBitmap1.getWidth()+"{{{"+resizedBitmap1.getHeight());
			        
			        x = Float.valueOf(temp1[0])-120;
				    y = Float.valueOf(temp1[1])-57;				    
				}else if (shopname.length() > 30){				    
					bmp2  = BitmapFactory.decodeResource(getResources(), R.drawable.toppin, options);
			        int width = bmp2.getWidth();
			        int height = bmp2.getHeight();

			        int newWidth = bmp2.getWidth()+40;
			        int newHeight = bmp2.getHeight();        

			        float scaleWidth = ((float) newWidth) / width;
			        float scaleHeight = ((float) newHeight) / height;
			        
			        matrix1 = new Matrix();
			        matrix1.postScale(scaleWidth, scaleHeight);
			        
			        resizedBitmap1 = Bitmap.createBitmap(bmp2, 0, 0, width, height, matrix1, true);
			        
			        temp = Bitmap.createBitmap(bmp2.getWidth()+50, bmp2.getHeight(), bmp2.getConfig());		        
			        Canvas canvas1 = new Canvas(temp);
			        canvas1.drawBitmap(resizedBitmap1, 0, 0, null);
			        // The static shopname is overwritten with 25 characters plus "...", 28 in all.
			        // Later overlays for the same shop therefore take the 20-to-30 band.
			        shopname = shopname.substring(0, 25)+"...";
			        canvas1.drawText(shopname, 10, 25, paint); 
			        
			        System.out.println(resizedBitmap1.getWidth()+"{{{"+resizedBitmap1.getHeight());
			        
			        x = Float.valueOf(temp1[0])-120;
				    y = Float.valueOf(temp1[1])-57;				
				}
				System.out.println(Float.valueOf(temp1[0])+"}{"+Float.valueOf(temp1[1]));
				System.out.println(x+"{}"+y);

				canvas.drawBitmap(temp, x, y, null);
			}
			// At full size the overlay is returned without resizing.
			if (zoombig==1 && zoomsmall==0){
				// full size, no resizing
			}else if (zoombig==0 && zoomsmall==0){
				int width = bmOverlay.getWidth();
		        int height = bmOverlay.getHeight();
		        
		        int newWidth = width / 2;
		        int newHeight = height / 2;
		        // For example, a 2000 by 1600 overlay becomes 1000 by 800 here, and 500 by 400 in
		        // the quarter-size branch below.
		        bmOverlay = imageResize (bmOverlay, newWidth, newHeight);
			}else if (zoombig==0 && zoomsmall==1){
				int width = bmOverlay.getWidth();
		        int height = bmOverlay.getHeight();
		        
		        int newWidth = width / 4;
		        int newHeight = height / 4;
		        bmOverlay = imageResize (bmOverlay, newWidth, newHeight);
			}
			return bmOverlay;
		}
		
		/**
		 * The pending drag step is applied, and the offsets are clamped so the window stays inside
		 * the bitmap. For example, with bmwidth 2000 and displayWidth 480, x stays between 0 and
		 * 1520. A bitmap that fits in the view on both axes is drawn from its corner.
		 */
		protected void onDraw(Canvas canvas){
			
			int newScrollRectX=0, newScrollRectY=0;
			bmwidth = bmLargeImage.getWidth();
			bmheight = bmLargeImage.getHeight();
			displayRect = new Rect(0,0,displayWidth,displayHeight);
			scrollRect = new Rect(0,0,displayWidth,displayHeight);
			newScrollRectX = scrollRectX - (int)scrollByX;
			newScrollRectY = scrollRectY - (int)scrollByY;
			
			if(bmwidth>displayWidth && bmheight>displayHeight){
				if (newScrollRectX<0)
					newScrollRectX = 0;
				else if (newScrollRectX>bmwidth-displayWidth)
					newScrollRectX = bmwidth-displayWidth;
				
				if (newScrollRectY<0)
					newScrollRectY = 0;
				else if (newScrollRectY>bmheight-displayHeight)
					newScrollRectY = bmheight-displayHeight;
				
			}else if (bmwidth<=displayWidth && bmheight<=displayHeight){
				newScrollRectX = 0;
				newScrollRectY = 0;
			}else if (bmwidth>=displayWidth && bmheight<=displayHeight){
				if (newScrollRectX<0)
					newScrollRectX = 0;
				else if (newScrollRectX>bmwidth-displayWidth)
					newScrollRectX = bmwidth-displayWidth;				
				newScrollRectY = 0;
			}
			
			// The source and destination rectangles are the same size, so the bitmap is copied
			// pixel for pixel without scaling.
			scrollRect.set(newScrollRectX,newScrollRectY,displayWidth+newScrollRectX,displayHeight+newScrollRectY);
			Paint paint = new Paint();
			canvas.drawBitmap(bmLargeImage,scrollRect,displayRect,paint);
			scrollRectX = newScrollRectX;
			scrollRectY = newScrollRectY;			
			// the drag step is used once
			scrollByX = 0;
			scrollByY = 0;
		}		
	}
	
	/**
	 * The scale factor on each axis is the target size divided by the current size. For example,
	 * 2000 to 1000 gives 0.5. The final true turns on filtering while scaling.
	 */
	public static Bitmap imageResize (Bitmap bm,int newWidth, int newHeight) {
		int width = bm.getWidth();
        int height = bm.getHeight();

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);//bitmap, x, y, width, height, Matrix, drawfilter
        
        return resizedBitmap;
	}
	
	/**
	 * This opens the URL, decodes the response stream into a bitmap and disconnects. It returns
	 * null on a malformed URL, on an I/O error, or when decodeStream cannot decode the data. It is
	 * called from run1, off the UI thread.
	 */
	private Bitmap ImageOperations(String url){
		Bitmap bm=null;
		HttpURLConnection connection = null;
		try{
			URL eurl = new URL(url);
			connection = (HttpURLConnection)eurl.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inTempStorage = new byte[8192];			
			bm = BitmapFactory.decodeStream(input, null, options);			
		}catch (MalformedURLException e) {
			System.err.println("ERROR!!");
		} catch (IOException e) {
			System.err.println("ERROR ERROR!!");
		} finally {
			// releases the connection and its stream
			if (connection != null)
				connection.disconnect();
		}
		return bm;
	}
	
    /**
     * The PNG bytes returned here are stored as the Map blob, and loadMap decodes them back with
     * decodeByteArray. src must not be null.
     */
    public static byte[] convertBitmapToByte(Bitmap src) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
		src.compress(Bitmap.CompressFormat.PNG, 0/*ignored for PNG*/, os);
        return os.toByteArray();
      }
}
