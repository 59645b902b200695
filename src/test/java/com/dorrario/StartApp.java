/*
 * Runs the whole app once, end to end, and prints what it reached. It starts a local push backend,
 * installs Play services, opens the player by answering the account picker and presses play. It
 * then waits until a song title shows and registration has left its progress dialog. The printed
 * lines give the station name, whether mp plays, the song line and the push alert.
 */
package com.dorrario;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.TextView;

import com.icanappz.gcmimplementation.Api_web;

import station.PushBackend;

/**
 * The README's start: Robolectric plays the device and the user. The station's stream and push backend are
 * the replacements in stubs/, on this machine; the device has Play services and the user picks an account.
 */
public class StartApp extends PlayerTestBase {

	@Test
	public void start() throws Exception {
		PushBackend backend = new PushBackend();
		Api_web.BASE_URL = backend.url();
		installPlayServices();

		PlayerActivity player = pickAccount(Activity.RESULT_OK, "listener@radio.example");
		player.findViewById(R.id.play).performClick();
		TextView song = player.findViewById(R.id.songTitle);
		// ProgressDialog extends AlertDialog, so the latest dialog ceasing to be one means the
		// registration's result alert has replaced it.
		waitFor(() -> song.length() > 0 && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();

		System.out.println("Station:     " + ((TextView) player.findViewById(R.id.radioTitle)).getText());
		System.out.println("Playing:     " + PlayerActivity.mp.isPlaying());
		System.out.println("Now playing: " + song.getText());
		System.out.println("Push:        " + shadowOf(alert).getTitle() + " " + shadowOf(alert).getMessage());
		// The stream server is stopped by PlayerTestBase's @After, so only this backend needs
		// stopping here.
		backend.stop();
	}
}
