/*
 * Robolectric tests of the player screen. Each test opens a newly set-up PlayerActivity against
 * PlayerTestBase's fresh stream. The tests cover the opening state, play and stop through the
 * static PlayerActivity.mp, the volume bar, the notification shown while playing off screen, the
 * exit dialog, and the buttons that start other activities. Results are read through Robolectric
 * shadows: started intents, the resource behind the play button's background, and the shadowed
 * audio and notification services. The tests run queued main-thread work through idle.
 */
package com.dorrario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.util.DataSource;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrario.info.Info;

public class PlayerActivityTest extends PlayerTestBase {

	/**
	 * The shadowed audio service is shared by the app and the test, so volumes set here are the
	 * ones the player reads.
	 */
	private AudioManager audio() {
		return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * play_rremake means stopped and stop_rremake means playing, so this id tells the button's
	 * state.
	 */
	private int background(PlayerActivity activity) {
		return shadowOf(activity.findViewById(R.id.play).getBackground()).getCreatedFromResId();
	}

	@Test
	public void opensWithStationNameVolumeAndScreenView() {
		// Set before opening so the bar must start from the current volume, 5, and not from a
		// default.
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		PlayerActivity activity = openPlayer().get();
		assertEquals(Info.StationName, ((TextView) activity.findViewById(R.id.radioTitle)).getText().toString());
		SeekBar bar = activity.findViewById(R.id.seekBar1);
		assertEquals(audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
		assertEquals(5, bar.getProgress());
		// Tracker.send logs each hit under GAv4 with its screen name, so this proves a screen view
		// was sent for the player.
		assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(l -> l.msg.contains("screen=Player Screen")));
	}

	@Test
	public void playButtonStartsAndStopsTheStream() {
		ActivityController<PlayerActivity> controller = openPlayer();
		PlayerActivity activity = controller.get();
		activity.findViewById(R.id.play).performClick();
		// Before idle the player is still preparing: the spinner shows and the button already
		// reads stop.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(R.drawable.stop_rremake, background(activity));
		// Running the looper lets the shadow MediaPlayer finish preparing with the media info
		// PlayerTestBase registered for this URL, after which playback starts and the spinner
		// goes.
		idle();
		assertTrue(PlayerActivity.mp.isPlaying());
		assertEquals(DataSource.toDataSource(Info.StationURL), shadowOf(PlayerActivity.mp).getDataSource());
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());

		// recreate gives a new activity while the static mp keeps playing; the new one must still
		// show stop, and one click must stop playback.
		activity = controller.recreate().get(); // rotated while playing
		assertEquals(R.drawable.stop_rremake, background(activity));
		activity.findViewById(R.id.play).performClick();
		assertFalse(PlayerActivity.mp.isPlaying());
		assertEquals(R.drawable.play_rremake, background(activity));
	}

	@Test
	public void volumeBarSetsMusicVolume() {
		SeekBar bar = openPlayer().get().findViewById(R.id.seekBar1);
		// setProgress fires the bar's listener, which must write the value straight into
		// STREAM_MUSIC.
		bar.setProgress(3);
		assertEquals(3, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void notificationWhilePlayingOffScreenAndSavedStateOnRestart() {
		ActivityController<PlayerActivity> controller = openPlayer();
		controller.get().findViewById(R.id.play).performClick();
		idle();
		// Leaving the screen while playing must post notification 0, marked ongoing and titled
		// with the station name.
		controller.pause().stop();
		NotificationManager manager = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags & Notification.FLAG_ONGOING_EVENT);
		assertEquals(Info.StationName, shadowOf(notification).getContentTitle().toString());

		// mp is stopped behind the activity's back, yet coming back must start playback again and
		// show stop, so the restart can't rely on mp alone.
		PlayerActivity.mp.stop();
		controller.restart().resume();
		// Returning to the screen must remove the notification.
		assertEquals(0, shadowOf(manager).size());
		idle();
		assertTrue(PlayerActivity.mp.isPlaying());
		assertEquals(R.drawable.stop_rremake, background(controller.get()));
	}

	@Test
	public void backAsksBeforeExit() {
		PlayerActivity activity = openPlayer().get();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure want to exit?", shadowOf(dialog).getMessage().toString());
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The negative button must only close the dialog and leave the player running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void stationPagesOpenInTheWebView() {
		PlayerActivity activity = openPlayer().get();
		// The address each button is expected to load, in the order the buttons are clicked.
		String[][] pages = { { "Facebook", "http://radio.example/a/applink/one" },
				{ "Twitter", "http://radio.example/a/applink/two" },
				{ "Website", "http://radio.example/a/applink/three" } };
		for (String[] page : pages) {
			click(activity, page[0]);
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(PskWebViewActivity.class.getName(), next.getComponent().getClassName());
			// The started intent is fed to a real PskWebViewActivity, so the test checks the URL
			// it actually loads and not just the intent.
			WebView web = Robolectric.buildActivity(PskWebViewActivity.class, next).setup().get().findViewById(R.id.webView);
			assertEquals(page[1], shadowOf(web).getLastLoadedUrl());
		}
	}

	@Test
	public void aboutShowsStationAndGoesHome() {
		PlayerActivity activity = openPlayer().get();
		click(activity, "About");
		Intent next = shadowOf(activity).getNextStartedActivity();
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, next).setup().get();
		assertEquals(Info.StationName, ((TextView) about.findViewById(R.id.stationName)).getText().toString());
		click(about, "Home");
		Intent home = shadowOf(about).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), home.getComponent().getClassName());
		// With CLEAR_TOP, Home goes back to the player already in the task instead of stacking a
		// new one on top.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/**
	 * Clicks the button and unwraps the chooser it starts, giving back the intent the chooser
	 * offers.
	 */
	private Intent chosen(PlayerActivity activity, String word) {
		click(activity, word);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void shareSendsTheStoreLink() {
		Intent share = chosen(openPlayer().get(), "Share");
		assertEquals("text/plain", share.getType());
		assertEquals(Info.GooglePlayURL, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void emailGoesToTheStation() {
		Intent email = chosen(openPlayer().get(), "Email");
		assertEquals("message/rfc822", email.getType());
		assertEquals(Info.EmailId, email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void smsGoesToTheStation() {
		PlayerActivity activity = openPlayer().get();
		click(activity, "SMS");
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		// The recipient must arrive in the "address" extra of a VIEW intent.
		assertEquals(Info.MobileNo, sms.getStringExtra("address"));
	}
}
