/*
 * Fetches news records from the configured server and lists them. When wifi or mobile data is
 * connected, onCreate posts the request, which returns at once, and shows a Loading dialog. It
 * then starts run1, which polls the NetworkPost reply once a second and sends "done" or "timeout"
 * to handler on the main thread. handler parses the reply into vec_latest and the row adapter in
 * step, so a row's position indexes its raw record. Tapping a row swaps the list for a scroll view
 * with that record's title and text, and the back button swaps it back or returns to Main.
 */
package com.galvitia.smartkids;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Vector;

/**
 * The latest news list. It asks the server for the news records, lists their titles, and shows a
 * record's text when its row is tapped.
 */
public class Latest extends ListActivity implements View.OnClickListener {

	ProgressDialog dialog;
	ListView lv;
	LatestListAdapter itla = new LatestListAdapter(this);
	NetworkPost np;
	Button btnback;
	ScrollView sv;
	TextView txttitle, txtcontent;
	ConnectivityManager connMgr;
	NetworkInfo wifi, mobile;
	/**
	 * Each entry is one reply record, "UEP:-:<title>:-:<subtitle>:-:<text>", in list order.
	 */
	Vector vec_latest = new Vector();

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.latest);

		btnback = (Button) findViewById(R.id.btnback);
		btnback.setOnClickListener(this);
		sv = (ScrollView) findViewById(R.id.ScrollView02);
		txttitle = (TextView) findViewById(R.id.promo_txttitle);
		txtcontent = (TextView) findViewById(R.id.promo_txtcontent);
		lv = getListView();

		connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// The request is sent only when one of the two networks is both available and connected.
		// Otherwise the alert below is the only outcome, and no adapter is set.
		if ((wifi.isAvailable() && wifi.isConnected()) || (mobile != null && mobile.isAvailable() && mobile.isConnected())){
			np = new NetworkPost();
			// The body joins four fields with ":-:". For example, user smartkids with setting
			// index 0 gives "UEP:-:smartkids:-:<imei>:-:0".
			String params = "UEP:-:"+((GlobalVar) getApplication()).getUserName()+":-:"+((GlobalVar) getApplication()).getIMEI()+":-:"+((GlobalVar) getApplication()).getSettingIndex();
			np.postMethod(((GlobalVar) getApplication()).getSettingURL(), params);
			dialog = new ProgressDialog(this);
			dialog.setMessage("Loading...");
			// The dialog cannot be cancelled, so it closes only through handler, which dismisses
			// it for both done and timeout.
			dialog.setCancelable(false);
			dialog.show();
			// The wait runs off the main thread so the dialog keeps drawing. Results come back
			// only through handler's messages.
			Thread thread = new Thread(run1);
			thread.start();
		}else{
			AlertDialog.Builder ad = new AlertDialog.Builder(Latest.this);
			ad.setTitle("Alert!");
			ad.setMessage("No network connection detected, please enable one of your network connection.");
			ad.setNeutralButton("Ok", null);
			ad.show();
		}
	}

	/**
	 * Checks once a second, up to ten ticks, and reports "done" or "timeout" to the handler.
	 */
	private Runnable run1 = new Runnable(){
		public void run() {
			Message msg = new Message();
			Bundle data = new Bundle();
			boolean gotdata = false;
			int load_time = 0;
			// Each pass sleeps one second and then checks the reply before counting the tick. A
			// reply seen on the tenth tick therefore wins over the timeout, because gotdata is
			// already true when the tick test runs. With no reply, the timeout fires after about
			// ten seconds.
			while(gotdata==false){
				try {
					Thread.sleep(1000);
					if(np.getResponse().length()>0){
						gotdata = true;
						data.putString("result", "done");
						msg.setData(data);
						handler.sendMessage(msg);
					}
					load_time++;
					if(load_time==10 && !gotdata){
						gotdata = true;
						data.putString("result", "timeout");
						msg.setData(data);
						handler.sendMessage(msg);
						Log.e("Result","Network Unavailable!");
					}
				} catch (Exception e) {
					// An exception, such as an interrupted sleep, skips the rest of that pass,
					// including its tick count, and the loop continues.
					e.printStackTrace();
				}
			}
		}
	};

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Dismissing first closes the dialog whichever result arrives.
			dialog.dismiss();
			String result = msg.getData().getString("result");
			if(result.equals("done")){
				// Both the adapter and vec_latest are reset together so that row positions keep
				// matching record indexes.
				itla.clear();
				vec_latest = new Vector();
				// Records are separated by ":--:" and fields by ":-:". For example,
				// "UEP:-:A:-:a:-:x:--:UEP:-:B:-:b:-:y" yields two records with titles A and B.
				String[] tmp = np.getResponse().split(":--:");
				for (int x=0;x<tmp.length;x++){
					String[] tmp1 = tmp[x].split(":-:");
					// A record is kept only if it starts with UEP and has at least four fields. A
					// skipped record adds to neither list, which keeps them aligned for
					// onListItemClick.
					if(tmp1[0].equals("UEP") && tmp1.length>3){
						vec_latest.add(tmp[x]);
						itla.addItem(new LatestListText(tmp1[1], tmp1[2], new BitmapDrawable(getResources(), ((GlobalVar) getApplication()).getBlankBitmap())));
					}
				}
				// The adapter is attached only after a done reply, so getListAdapter stays null
				// after a timeout or with no network.
				setListAdapter(itla);
			}else if(result.equals("timeout")){
				AlertDialog.Builder ad = new AlertDialog.Builder(Latest.this);
				ad.setTitle("Alert!");
				ad.setMessage("Network connection timeout! Please try again.");
				ad.setNeutralButton("Ok", null);
				ad.show();
			}
		}
	};

	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position indexes vec_latest directly. Field 1 is the title and field 3 the text,
		// while field 2, the subtitle, appears only in the row.
		String[] tmp1 = vec_latest.get(position).toString().split(":-:");
		txttitle.setText(tmp1[1]);
		txtcontent.setText(tmp1[3]);
		// The list and the text view are shown one at a time. onClick reverses this.
		l.setVisibility(View.GONE);
		sv.setVisibility(View.VISIBLE);
	}

	public void onClick(View v) {
		if(v == btnback){
			// The first back press from an open record returns to the list. A back press from the
			// list starts Main and finishes this activity.
			if (sv.getVisibility()==View.VISIBLE){
				sv.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
			}else{
				Intent intent = new Intent(this,Main.class);
				startActivity(intent);
				this.finish();
			}
		}
	}
}
