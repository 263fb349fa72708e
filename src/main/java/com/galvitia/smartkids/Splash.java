/*
 * Shows a full-screen splash layout for three seconds, then opens Main. First it reads the raw
 * menu and setting resources line by line into Vectors kept on the GlobalVar application object.
 * It also creates the app's SQLite tables in "UserBD" and caches a blank bitmap. The tables are
 * created on every launch, and IF NOT EXISTS leaves existing tables and their rows untouched.
 */
package com.galvitia.smartkids;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class Splash extends Activity {
	
	/**
	 * Registration and Survey open the same database by the literal "UserBD".
	 */
	private final String MY_DATABASE_NAME = "UserBD";
    private final String MY_DATABASE_TABLE2 = "t_Directory";
    private final String MY_DATABASE_TABLE4 = "t_DirectoryImage";
       
    @Override
    public void onCreate(Bundle icicle) {
		
		super.onCreate(icicle);	
		// The no-title feature is requested before setContentView, which Android requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		
		// Both lists are filled before the delayed switch to Main.
		loadMenu();
		loadSetting();
    	
		DatabaseWork dbw = new DatabaseWork();
		dbw.startDB(this,MY_DATABASE_NAME);
		// Each table gets an autoincrement p_id; the t_RegID and t_SurveyID columns match the
		// names Registration and Survey read and write.
		dbw.executeSQL("CREATE TABLE IF NOT EXISTS t_BoothID (p_id INTEGER PRIMARY KEY AUTOINCREMENT, BoothID TEXT);");
		dbw.executeSQL("CREATE TABLE IF NOT EXISTS t_SurveyID (p_id INTEGER PRIMARY KEY AUTOINCREMENT, SurveyID TEXT, SurveyHTML TEXT);");
		dbw.executeSQL("CREATE TABLE IF NOT EXISTS t_RegID (p_id INTEGER PRIMARY KEY AUTOINCREMENT, RegID TEXT, RegHTML TEXT);");
		dbw.executeSQL("CREATE TABLE IF NOT EXISTS t_MapID (p_id INTEGER PRIMARY KEY AUTOINCREMENT, MapID TEXT, Map BLOB);");
		dbw.executeSQL("CREATE TABLE IF NOT EXISTS t_Directory (p_id INTEGER PRIMARY KEY AUTOINCREMENT, CompanyName TEXT, CompanyImageURL TEXT, BoothNumber TEXT, MapX TEXT, MapY TEXT, CompanyDesc TEXT);");
		dbw.executeSQL("CREATE TABLE IF NOT EXISTS t_DirectoryImage (p_id INTEGER PRIMARY KEY AUTOINCREMENT, CompanyName TEXT, CompanyImage BLOB);");
	
		// Closed here because this activity does no further database work.
		dbw.closeDB();

		// Decoded once and stored on the application object.
		Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.blank);
		((GlobalVar)this.getApplication()).setBlankBitmap(bm);
		
		// Posted on the main thread's looper and run after 3000 ms; finish() removes the splash so
		// back from Main does not return to it.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				Intent mainIntent = new Intent(Splash.this,Main.class);
	            Splash.this.startActivity(mainIntent);
	            Splash.this.finish();	            
			}
		}, 3000);
	}
	  
    /**
     * Reads the raw menu one byte at a time, casting each byte to a char, so multi-byte characters
     * come through as separate chars. Lines split on '\n' and are trimmed, which also drops a
     * '\r'. For example "Home\r\nMap\n\nInfo" gives "Home", "Map", "" and "Info". A blank line
     * adds an empty entry, and trailing text without a newline is added only if non-empty.
     */
    private void loadMenu() {
		
		Vector vec_menu = new  Vector();
		 
		InputStream is = getResources().openRawResource(R.raw.menu);
		 
		StringBuffer sb = new StringBuffer();
		 
		if (is!= null) {
		   
			try {
				
				while (true) {
				 
					int ch = is.read();
				  
					if (ch==-1) {
						
						if(sb.length()!=0){
							
							vec_menu.addElement(sb.toString().trim());
							
						}
						
						is.close();		      	
						
						break;
					
					}
					
					if(ch=='\n'){		        	    	
		    	    	
						vec_menu.addElement(sb.toString().trim());
						
						sb.delete(0,sb.length());
		    	    	
		    	    }else{
		    	    
		    	    	sb.append((char)ch);
		    	    	    	    
		    	    	}
		    	} 
		     } catch (IOException e) { 
		    	 // The lines read before the error stay in the vector, and it is still stored
		    	 // below.
		    	 System.out.println("Error "+e);
		     }
		   
		  } 
		
		((GlobalVar)this.getApplication()).setMenuList(vec_menu);
		
	}

	/**
	 * Same line reading as loadMenu, applied to the raw setting resource and stored as the setting
	 * list.
	 */
	private void loadSetting() {
		
		Vector vec_setting = new  Vector();
		 
		InputStream is = getResources().openRawResource(R.raw.setting);
		 
		StringBuffer sb = new StringBuffer();
		 
		if (is!= null) {
		   
			try {
				
				while (true) {
				 
					int ch = is.read();
				  
					if (ch==-1) {
						
						if(sb.length()!=0){
							
							vec_setting.addElement(sb.toString().trim());
							
						}
						
						is.close();		      	
						
						break;
					
					}
					
					if(ch=='\n'){		        	    	
		    	    	
						vec_setting.addElement(sb.toString().trim());
						
						sb.delete(0,sb.length());
		    	    	
		    	    }else{
		    	    
		    	    	sb.append((char)ch);
		    	    	    	    
		    	    	}
		    	} 
		     } catch (IOException e) { 
		    	 System.out.println("Error "+e);
		     }
		   
		  } 
		
		((GlobalVar)this.getApplication()).setSettingList(vec_setting);
		
	}

}
