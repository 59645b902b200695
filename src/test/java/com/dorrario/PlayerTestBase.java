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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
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
		PlayerActivity.mp = null;
		stream = new StreamServer("Some Artist - Some Song");
		Info.StationURL = stream.url();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Info.StationURL),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void stopStream() {
		stream.stop();
	}

	protected ActivityController<PlayerActivity> openPlayer() {
		return Robolectric.buildActivity(PlayerActivity.class).setup();
	}

	/** Runs the main looper until the condition holds, as the device would while work ends on other threads. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Presses the button that shows this word. */
	protected static void click(Activity activity, String word) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
