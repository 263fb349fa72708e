/*
 * Application-wide holder for values shared between screens: menu and setting lists, server and
 * web addresses, setting index, user name, locator and profile ids, a download address and a blank
 * placeholder bitmap. Each is set and read through plain accessors. Directory reads the user name,
 * setting index and setting address from here to build its request, and calls getIMEI for the
 * device id. Nothing is persisted: fields start null and hold only what was set during the
 * process.
 */
package com.galvitia.smartkids;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;

import java.util.Vector;

public class GlobalVar extends Application{
	Vector vec_menu, vec_setting;
	String settingurl, settingindex, username,locatorID,webURL,profileID,downloadUrl;
	Bitmap blank;
	/**
	 * Ten fixed numbers, all distinct, returned unchanged by the matching getters; nothing here
	 * changes them.
	 */
	int btnLatestID = 555,btnSurveyID = 666,btnRegID = 777,btnShopID=888,btnMapID=999;
	int txtLatestID = 5555,txtSurveyID = 6666,txtRegID = 7777,txtShopID=8888,txtMapID=9999;
	
	public void setMenuList(Vector menu){
		vec_menu = menu;
	}
	public void setWebURL(String web){
		webURL = web;
	}
	public void setSettingList(Vector set){
		vec_setting = set;
	}
	public void setSettingUrl(String url){
		settingurl = url;
	}
	public void setSettingIndex(String index){
		settingindex = index;
	}
	public void setUserName(String name){
		username = name;
	}
	public void setLocatorID(String id){
		locatorID = id;
	}
	public void setDownloadUrl(String url){
		downloadUrl = url;
	}
	public void setProfileID(String id){
		profileID = id;
	}
	public void setBlankBitmap(Bitmap bm){
		blank = bm;
	}
	public Vector getMenuList(){
		return vec_menu;
	}
	public Vector getSettingList(){
		return vec_setting;
	}
	public int getbtnLatestID(){
		return btnLatestID;	
	}
	public int getbtnSurveyID(){
		return btnSurveyID;	
	}
	public int getbtnRegID(){
		return btnRegID;	
	}
	public int getbtnShopID(){
		return btnShopID;	
	}
	public int getbtnMapID(){
		return btnMapID;	
	}
	public int gettxtLatestID(){
		return txtLatestID;	
	}
	public int gettxtSurveyID(){
		return txtSurveyID;	
	}
	public int gettxtRegID(){
		return txtRegID;	
	}
	public int gettxtShopID(){
		return txtShopID;	
	}
	public int gettxtMapID(){
		return txtMapID;	
	}
	public String getSettingURL(){
		return settingurl;
	}
	public String getUserName(){
		return username;
	}
	public String getSettingIndex(){
		return settingindex;
	}
	public String getLocatorID(){
		return locatorID;
	}
	public String getProfileID(){
		return profileID;
	}
	public String getDownloadUrl(){
		return downloadUrl;
	}
	public Bitmap getBlankBitmap(){
		return blank;
	}
	public String getWebURL(){
		return webURL;
	}
	/**
	 * Asks TelephonyManager on every call instead of storing the id.
	 */
	public String getIMEI(){
		TelephonyManager mTelephonyMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getDeviceId();
	}
}
