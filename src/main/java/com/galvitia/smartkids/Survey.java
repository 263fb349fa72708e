/*
 * Shows a survey page in a full-screen WebView and uses a server reply to choose that page.
 * onCreate reads or seeds the stored id in t_SurveyID. When Wi-Fi or mobile data is connected, it
 * posts a "UES" request through NetworkPost, shows a blocking progress dialog and starts a thread
 * that polls for the reply. That thread stores any new id and page and sends a result message to
 * the handler on the main thread. The handler then loads the page, or on timeout falls back to the
 * stored page. The back key and the back button both return to Main.
 */
package com.galvitia.smartkids;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class Survey extends Activity implements View.OnClickListener {

	WebView wb = null;
	Button btnback;
	/**
	 * Page the handler loads on a "done1" result; the polling thread assigns it before sending
	 * that message.
	 */
	String url = "";
	
	DatabaseWork dbw;
	
	/**
	 * Id sent to the server; "0" means no id has been stored yet, and the timeout path checks for
	 * that value to choose between the stored page and an alert.
	 */
	String surveyid = "0";
	
	/**
	 * Both are created only when a network is connected; the polling thread reads np and the
	 * page-finished callback dismisses dialog.
	 */
	NetworkPost np;
	ProgressDialog dialog;
	ConnectivityManager connMgr;
	NetworkInfo wifi;
	NetworkInfo mobile;
	
	@Override
	public void onCreate(Bundle icicle) {
        
		super.onCreate(icicle);     	        
        
        this.getWindow().setFlags(  
                WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        // Window features must be requested before setContentView adds content, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);        
		setContentView(R.layout.website);
        
        connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        
        // getNetworkInfo can return null for the mobile type on devices without a mobile radio,
        // which the connectivity check below allows for.
        mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		wb = (WebView) findViewById(R.id.webview);
		// Makes links open inside this WebView and ties page completion to closing the dialog.
		wb.setWebViewClient(new MyWebViewClient());
		wb.getSettings().setJavaScriptEnabled(true);
		
		dbw = new DatabaseWork();
		// Splash creates the t_SurveyID table this activity reads and writes.
		dbw.startDB(this,"UserBD");
		
		btnback = (Button) findViewById(R.id.btnback);
		btnback.setOnClickListener(this);
		
		//Get survey ID from database
		Cursor cursor = dbw.readDB("t_SurveyID");        	
    	// The newest row wins: moveToLast picks the last inserted id.
    	if(cursor.getCount()>0){ 
    		cursor.moveToLast();
    		surveyid = cursor.getString(cursor.getColumnIndex("SurveyID"));    		
    	}else{
    		surveyid = "0";
    		//save it in database
    		ContentValues initialValues = new ContentValues();	                	                	
        	initialValues.put("SurveyID", surveyid);	                	             	
        	// Seeds a row with id "0" and no page, so the next read finds a row even before any
        	// reply arrives.
        	dbw.db.insert("t_SurveyID", null, initialValues);

    	}
    	cursor.close();
    	

		// With no connection the request, dialog and polling thread are all skipped and only the
		// alert is shown.
		if ((wifi.isAvailable() && wifi.isConnected()) || (mobile != null && mobile.isAvailable()&&mobile.isConnected())){
			
			np = new NetworkPost();
			
			// Five fields joined by ":-:"; for example user "amy", IMEI "123", setting index 2 and
			// id "0" give "UES:-:amy:-:123:-:2:-:0".
			String params = "UES"+":-:"+((GlobalVar)this.getApplication()).getUserName()+":-:"+
					((GlobalVar)this.getApplication()).getIMEI()+":-:"+
					((GlobalVar)this.getApplication()).getSettingIndex()+":-:"+surveyid;
			
			np.postMethod(((GlobalVar)this.getApplication()).getSettingURL(), params);
			
			//ProgressDialog
	        dialog = new ProgressDialog(Survey.this);
	        dialog.setMessage("Loading...");
	        // Not cancelable, so the user waits until the handler or a finished page dismisses it.
	        dialog.setCancelable(false);        
	        dialog.show();
	        
			// run1 polls np.getResponse() away from the main thread and reports back through the
			// handler.
			Thread thread  = new Thread(run1);
	    	thread.start(); 
	    	
		}else{	    		
    		
    		
    		AlertDialog.Builder ad = new AlertDialog.Builder(Survey.this);        	            
            ad.setTitle("Alert!");        	              	            
            ad.setMessage("No network connection detected, please enable one of your network connection.");
            ad.setNeutralButton("Ok", null);        	            
            ad.show();
    	}
	    		
		// Shows the page's JavaScript alert() messages as native dialogs; returning true marks the
		// alert as handled, and result.confirm() lets the waiting script continue.
		wb.setWebChromeClient(new WebChromeClient() {
	        @Override
	        public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result)
	        {
	            new AlertDialog.Builder(Survey.this)
	                .setTitle("Alert!")
	                .setMessage(message)
	                .setPositiveButton(android.R.string.ok,
	                    new AlertDialog.OnClickListener() 
	                    {
	                        public void onClick(DialogInterface dialog, int which) {
	                            result.confirm();
	                        }
	                    })
	                .setCancelable(false)
	                .create()
	                .show();

	            return true;
	        };
	    });
	}
	 
	/**
	 * Returns false for every key, including back, so the event is never marked consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
    	    System.out.println("Back Button Pressed");
    	    Intent i  = new Intent(this,Main.class);
    	    startActivity(i);
    	    finish();
	    }
	    return false;

	}

	@Override
	public void onClick(View arg0) {
	    
		if(arg0==btnback){
			Intent i = new Intent(this,Main.class);
		    startActivity(i);
		    finish();
		}
	   
	   
	}
	
	private class MyWebViewClient extends WebViewClient {
		 @Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
		  				  
			 view.loadUrl(url);
			 return true;
		 }	 
		 
		 @Override
		 public void onPageFinished(WebView view, String url){
			 
			// Closes the loading dialog when any page finishes, including pages opened later from
			// links.
			dialog.dismiss(); 
			 
		 }
	}
	
    /**
     * Checks once a second, up to ten ticks. Records are split on ":--:" and fields on ":-:", e.g.
     * "UES:-:<id>:-:<page>". An ID of "0" reuses the stored page; any other ID is stored together
     * with its page. A reply with no such record, or one with too few fields, counts as no reply, so
     * the wait goes on to the timeout.
     */
    private Runnable run1=new Runnable()
	{

		public void run() {
			 
			// A single Message and Bundle serve the whole run; each outcome puts its result string
			// into the same bundle.
			Message msg = new Message();
			Bundle data = new Bundle();
					
			boolean gotdata = false;
			
			int load_time = 0;
			
			while(gotdata==false)
			{	 			 
				
				try {
			    	 		
			    	// Sleeps before checking, so the first look at the reply happens after about
			    	// one second.
			    	Thread.sleep(1000);
			    	
			    	// An empty response means nothing has arrived yet, and the tick only counts
			    	// toward the timeout.
			    	if(np.getResponse().length()>0){
			    	
				    	// For example, "A:-:1:--:UES:-:0" splits into "A:-:1" and "UES:-:0"; only
				    	// the second matches below, and its "0" id selects the stored page.
				    	String[] response_array = np.getResponse().split(":--:");	
				    	
				    	dialog.setMax(response_array.length);
				    	
				    	for(int x=0;x<response_array.length;x++){
				    		
				    		String[] temp_array = response_array[x].split(":-:");
				    		
					    	// split always returns at least one element, so index 0 is present;
					    	// the length check guards the read of index 1.
					    	if(temp_array[0].equals("UES") && temp_array.length>1){			    		
					    		
					    		// Id "0" keeps the stored page. If the table is empty, url keeps
					    		// its previous value, which is "" at first.
					    		if(temp_array[1].equals("0")){
					    			
					    			Cursor cursor = dbw.readDB("t_SurveyID");        	
					            	if(cursor.getCount()>0){ 
					            		cursor.moveToLast();
					            		url = cursor.getString(cursor.getColumnIndex("SurveyHTML"));    		
					            	}
					            	cursor.close();
					            	
					            	gotdata = true;
									data.putString("result", "done1");
						            msg.setData(data);
						            handler.sendMessage(msg);
					    			
					    		}else if(temp_array.length>2){
					    		
						    		// Reached only when the id is not "0" and the record has a
						    		// third field; a record with an id but no page is skipped.
						    		gotdata = true;
						    		// Updating surveyid here makes a later timeout check see a
						    		// stored id.
						    		surveyid = temp_array[1];
						    		
									data.putString("result", "done1");
									url = temp_array[2];
						            msg.setData(data);
						            handler.sendMessage(msg);
							    	
							    	//delete all previous survey IDs
							    	dbw.deleteAll("t_SurveyID");       	
							    	
							    	//save it in database
							    	ContentValues initialValues = new ContentValues();	                	                	
							    	// The table was emptied just above, so these values make up
							    	// the single row holding the new id and page, which the next
							    	// onCreate reads back.
							    	initialValues.put("SurveyID", surveyid);
							    	initialValues.put("SurveyHTML", temp_array[2]);
							    	dbw.db.insert("t_SurveyID", null, initialValues);
					    		}
							}
				    	
				        }
				    	
				    	// Runs after every non-empty reply check, whether or not a record matched.
				    	System.gc();
				    	
				    	Log.e("ProgressDialog", "Dialog closed!");
		    	    
			    	}
			    	
			    	// The tenth tick, about ten seconds, ends the wait unless a record was handled.
			    	load_time++;
			    	
			    	if(load_time==10 && !gotdata){
						
						gotdata = true;
						
			    		data.putString("result", "timeout");
						msg.setData(data);
						handler.sendMessage(msg);
							
						Log.e("Result","Network Unavailable!");
					}				
			    	
				} catch (Exception e) {
			    	// The exception is printed and the loop runs another tick; if it is thrown
			    	// before load_time is incremented, that tick does not count toward the ten.
			    	e.printStackTrace();
			    }
			  } 
		}	
	};

	 /**
	  * Created during construction on the main thread, so handleMessage runs there and can touch
	  * the dialog and the WebView.
	  */
	 private Handler handler = new Handler(){ 
		    
		 	@Override 
		    public void handleMessage(Message msg) 
		    {   
		    	String result; 
	        	result = msg.getData().getString("result");
	        	// Dismisses the dialog, then loads the page the polling thread chose.
	        	if(result.equals("done1")){
	        		dialog.dismiss();
	        		wb.loadUrl(url);
	        	}else if(result.equals("timeout")){
	        		
	        		dialog.dismiss();
	        		
	        		// On timeout the last stored page is shown; the alert appears only if no page
	        		// was ever stored, when the id is still the "0" that onCreate stores.
	        		Cursor cursor = dbw.readDB("t_SurveyID");        	
	            	if(!surveyid.equals("0")){ 
	            		cursor.moveToLast();
	            		wb.loadUrl(cursor.getString(cursor.getColumnIndex("SurveyHTML")));    		
	            	}else{
	            	
			            AlertDialog.Builder ad = new AlertDialog.Builder(Survey.this);        	            
			            ad.setTitle("Alert!");        	              	            
			            ad.setMessage("Network connection timeout! Please try again.");
			            ad.setNeutralButton("Ok", null);        	            
			            ad.show();
	            	}
	            	cursor.close();
			            
	        		
	        	}
		    }   
	};
}
