/*
 * Shared Robolectric setup for the player tests. Before each test it clears the static player and
 * starts a local StreamServer that sends a fixed title. It then points Info.StationURL at that
 * server and registers the URL's media info with the shadow MediaPlayer; after each test it stops
 * the server. The helpers open a fully set-up PlayerActivity, run the main looper, click views by
 * their text and answer the account picker. Tests use them in this order: open, act, then idle or
 * waitFor before asserting.
 */
package com.dorrario;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.dorrario.info.Info;

import station.StreamServer;

/** Runs the player against the stream server replacement on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestBase {
	protected StreamServer stream;

	@Before
	public void startStream() throws Exception {
		// mp is static, so without this a player left from the previous test would still be seen.
		PlayerActivity.mp = null;
		stream = new StreamServer("Some Artist - Some Song");
		Info.StationURL = stream.url();
		// Duration 60000 ms and preparation delay 0, which the shadow player uses whenever this
		// URL is set as data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Info.StationURL),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void stopStream() {
		stream.stop();
	}

	protected ActivityController<PlayerActivity> openPlayer() {
		// setup runs create, start, postCreate, resume and visible, so the returned activity is on
		// screen.
		return Robolectric.buildActivity(PlayerActivity.class).setup();
	}

	/** Runs the main looper until the condition holds, as the device would while work ends on other threads. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 15 seconds; each pass runs due main-looper work and then sleeps 10 ms so
		// other threads get time.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(10);
		}
	}

	/** Presses the button that shows this word. */
	protected static void click(Activity activity, String word) {
		ArrayList<View> found = new ArrayList<View>();
		// Matching is a case-insensitive contains on the text, so the wanted button must be the
		// first view whose text holds the word.
		activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		// With no match, get(0) throws IndexOutOfBoundsException.
		found.get(0).performClick();
		idle();
	}

	/** Runs what is due on the main looper. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Installs the Play services package on the device. */
	protected static void installPlayServices() {
		PackageInfo services = new PackageInfo();
		// GooglePlayServicesUtil.isGooglePlayServicesAvailable only checks that this package is
		// installed, so an otherwise empty PackageInfo is enough.
		services.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
	}

	/** Opens the player and answers the account picker it starts, as the user would. */
	protected PlayerActivity pickAccount(int result, String account) {
		PlayerActivity activity = openPlayer().get();
		// The player must have started the picker for a result during setup; otherwise this is
		// null and the test fails with a NullPointerException.
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(picker, result, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
		return activity;
	}
}
