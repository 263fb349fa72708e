package com.galvitia.smartkids;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test helpers: the stand-in server, the app's start, waiting on its threads, and its alerts. */
class Screens {

	static final String SERVER = "http://localhost:8765/";
	/** Nothing listens there, so every request fails and the screens time out. */
	static final String DEAD = "http://localhost:1/";

	/** Splash, its timer, then Main from the intent Splash starts, as the app runs. */
	static Main startApp() throws IOException {
		try {
			ContentServer.start(8765, new File("stubs/data"));
		} catch (BindException alreadyUp) {
		}
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return Robolectric.buildActivity(Main.class, shadowOf(splash).getNextStartedActivity()).setup().get();
	}

	static GlobalVar app() {
		return (GlobalVar) RuntimeEnvironment.getApplication();
	}

	static DatabaseWork db() {
		DatabaseWork dbw = new DatabaseWork();
		dbw.startDB(app(), "UserBD");
		return dbw;
	}

	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while the screens' threads work, until done or 15 s. */
	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 150; i++) {
			idle();
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	/** The alert with that message that the screen shows, or null. */
	static AlertDialog alert(Activity on, String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			while (c instanceof ContextWrapper && c != on) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (c == on && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/** A phone with no mobile radio, whose wifi is off: it has no mobile network info at all. */
	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	/** The url of a server that answers every request with reply after delay ms. */
	static String serving(byte[] reply, int delay) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(reply);
			}
		});
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	/** The class name of the screen that from started last, or null. */
	static String nextScreen(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : next.getComponent().getShortClassName().replace(".", "");
	}
}
