/*
 * Runs the app from Splash to a chosen screen in Robolectric and reports what that screen shows.
 * Splash's delayed work is reached by advancing the paused main looper, while the background
 * network threads run in real time. For that reason the final wait alternates real sleeps with
 * draining the looper. Only dialogs whose context unwraps to the final screen are printed, so
 * dialogs from Splash or Main are left out.
 */
package com.galvitia.smartkids;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its host does, under Robolectric: the stand-in server, Splash and its timer,
 * then Main from the intent that Splash starts. With -Dmenu=LABEL it clicks that menu button and
 * lets the screen it opens load. It writes target/screen.png and prints the visible texts.
 * Run: mvn -q test -Dtest=Start [-Dmenu=Shops]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		HttpServer server = null;
		try {
			// A BindException means another server already holds the port. In that case server
			// stays null and nothing is stopped at the end.
			server = ContentServer.start(8765, new File("stubs/data"));
		} catch (BindException e) {
			System.out.println("Using the content server already on port 8765");
		}
		Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
		// idleFor advances the main looper's clock by three seconds and runs everything posted to
		// fall due within that time, without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Main is built from exactly the intent Splash started, including its extras.
		Activity screen = Robolectric.buildActivity(Main.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		String label = System.getProperty("menu", "");
		if (!label.isEmpty()) {
			TableLayout tl = (TableLayout) screen.findViewById(R.id.tl_main);
			// The menu table alternates rows: button rows are even and their label rows odd. z
			// walks the label rows, and the button for a label sits in row z - 1 at the same
			// column.
			for (int z = 1; z < tl.getChildCount(); z += 2) {
				TableRow labels = (TableRow) tl.getChildAt(z);
				for (int a = 0; a < labels.getChildCount(); a++) {
					if (label.equals(((TextView) labels.getChildAt(a)).getText().toString())) {
						((TableRow) tl.getChildAt(z - 1)).getChildAt(a).performClick();
					}
				}
			}
			Intent next = shadowOf(screen).getNextStartedActivity();
			// The started intent names its target class, which is loaded by name and built as the
			// screen to report.
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		// Twelve real seconds, each followed by draining the main looper, give threads such as
		// Latest's ten-tick poll time to finish and deliver their handler messages.
		for (int i = 0; i < 12; i++) {
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View root = screen.getWindow().getDecorView();
		int w = screen.getResources().getDisplayMetrics().widthPixels, h = screen.getResources().getDisplayMetrics().heightPixels;
		// The decor view is measured and laid out to the full display size by hand so that draw
		// has sizes to render at.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " (target/screen.png)");
		print(root);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			// A dialog's context may wrap the activity, so wrappers are peeled off until the
			// screen itself or a non-wrapper is reached.
			while (c instanceof ContextWrapper && c != screen) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			// getShownDialogs also lists dialogs that have since been dismissed, such as a
			// finished Loading dialog, so isShowing filters them out.
			if (d.isShowing() && c == screen) {
				print(d.getWindow().getDecorView());
			}
		}
		if (server != null) {
			server.stop(0);
		}
	}

	private static void print(View v) {
		// Buttons are TextViews too, so their labels print here. A WebView prints its last loaded
		// url instead of its children, and any other group is walked depth-first in child order.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		} else if (v instanceof WebView) {
			System.out.println("  page: " + shadowOf((WebView) v).getLastLoadedUrl());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
