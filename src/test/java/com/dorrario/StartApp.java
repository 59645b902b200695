package com.dorrario;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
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
		PackageInfo services = new PackageInfo();
		services.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);

		PlayerActivity player = openPlayer().get();
		Intent picker = shadowOf(player).getNextStartedActivityForResult().intent;
		shadowOf(player).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "listener@radio.example"));
		player.findViewById(R.id.play).performClick();
		TextView song = player.findViewById(R.id.songTitle);
		waitFor(() -> song.length() > 0 && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();

		System.out.println("Station:     " + ((TextView) player.findViewById(R.id.radioTitle)).getText());
		System.out.println("Playing:     " + PlayerActivity.mp.isPlaying());
		System.out.println("Now playing: " + song.getText());
		System.out.println("Push:        " + shadowOf(alert).getTitle() + " " + shadowOf(alert).getMessage());
		backend.stop();
	}
}
