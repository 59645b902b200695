/*
 * Robolectric tests of push registration and of the news screen. Each test runs against a local
 * PushBackend that Api_web.BASE_URL is pointed at, with Play services installed before the test
 * starts. Tests answer the account picker the player starts on opening, poll the looper until the
 * expected alert title appears, and then check what the player stored in the "GCM" preferences and
 * what the backend recorded.
 */
package com.dorrario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.icanappz.gcmimplementation.Api_web;
import com.icanappz.gcmimplementation.MainActivity;

import station.PushBackend;

public class PushTest extends PlayerTestBase {
	private PushBackend backend;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The same preferences file the player writes, so tests can both seed a registration and check
	 * what was stored.
	 */
	private final SharedPreferences gcm = app.getSharedPreferences("GCM", Context.MODE_PRIVATE);

	@Before
	public void startBackend() throws Exception {
		backend = new PushBackend();
		Api_web.BASE_URL = backend.url();
		installPlayServices();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	private String alertTitle() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null when no dialog has been shown; String.valueOf turns a null title into the
		// text "null", so comparisons never throw.
		return alert == null ? null : String.valueOf(shadowOf(alert).getTitle());
	}

	@Test
	public void chosenAccountIsRegisteredWithTheBackend() throws Exception {
		pickAccount(Activity.RESULT_OK, "fan@radio.example");
		// The success alert comes only after the backend call returns, so the test polls for it.
		waitFor(() -> "Congratulation!!!".equals(alertTitle()));
		assertTrue(gcm.getBoolean(PlayerActivity.IS_REG, false));
		assertEquals("fan@radio.example", gcm.getString(PlayerActivity.REG_EMAIL, ""));
		// The id the player kept must be the same one the backend recorded for this email.
		assertEquals(backend.registrations.get("fan@radio.example"), gcm.getString(PlayerActivity.PROPERTY_REG_ID, ""));
		assertEquals(1, gcm.getInt("appVersion", 0));
	}

	@Test
	public void registrationFromAnotherAppVersionIsDropped() throws Exception {
		// Seeds an id saved under appVersion 0; since the other test expects 1 after registering,
		// the player must drop "old" and register anew.
		gcm.edit().putString(PlayerActivity.PROPERTY_REG_ID, "old").putInt("appVersion", 0).commit();
		pickAccount(Activity.RESULT_OK, "fan@radio.example");
		waitFor(() -> "Congratulation!!!".equals(alertTitle()));
		assertEquals(backend.registrations.get("fan@radio.example"), gcm.getString(PlayerActivity.PROPERTY_REG_ID, ""));
		assertFalse("old".equals(gcm.getString(PlayerActivity.PROPERTY_REG_ID, "")));
	}

	@Test
	public void backendRefusalShowsErrorAndStoresNothing() throws Exception {
		// An empty account name makes the backend answer MISSING_VALUE, which the player must show
		// as "Error!!!" while storing nothing.
		pickAccount(Activity.RESULT_OK, "");
		waitFor(() -> "Error!!!".equals(alertTitle()));
		assertFalse(gcm.getBoolean(PlayerActivity.IS_REG, false));
		assertFalse(gcm.contains(PlayerActivity.PROPERTY_REG_ID));
	}

	@Test
	public void registrationErrorClosesTheProgressAndShowsError() throws Exception {
		PlayerActivity activity = openPlayer().get();
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The network is dropped after the start-up check has passed but before the account
		// arrives, so the failure comes from GoogleCloudMessaging.register throwing and not from
		// that check.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "fan@radio.example"));
		// Captured now, while it is the latest dialog: the registration progress must be closed by
		// the time the error shows.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> "Error!!!".equals(alertTitle()));
		assertFalse(progress.isShowing());
		assertFalse(gcm.getBoolean(PlayerActivity.IS_REG, false));
	}

	@Test
	public void cancelledPickerClosesThePlayer() {
		// Cancelling the picker, with no account name, must finish the player.
		assertTrue(pickAccount(Activity.RESULT_CANCELED, null).isFinishing());
	}

	@Test
	public void noNetworkShowsOopsAndNoPicker() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PlayerActivity activity = openPlayer().get();
		assertEquals("Oops!!!", alertTitle());
		// null means the picker was never started.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void missingPlayServicesShowsTheirErrorDialogAndNoPicker() {
		// Without the package the availability check gives SERVICE_MISSING, so the player must
		// show the dialog from getErrorDialog instead of the picker.
		shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
		PlayerActivity activity = openPlayer().get();
		assertEquals("Get Google Play services", alertTitle());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void newsScreenListsTheNewsForTheRegisteredEmail() throws Exception {
		backend.addNews("fan@radio.example", "Live tonight", "Concert at eight");
		backend.addNews("fan@radio.example", "New show", "Mornings from Monday");
		// The item for another email checks that only the caller's two items reach the list.
		backend.addNews("other@radio.example", "Not yours", "Hidden");
		gcm.edit().putString(PlayerActivity.REG_EMAIL, "fan@radio.example").commit();
		ListView list = openNews();
		waitFor(() -> list.getAdapter().getCount() == 2);
		// A null convertView makes SampleAdapter build a new row, so text1 and text2 show its
		// binding.
		TextView second = list.getAdapter().getView(1, null, list).findViewById(android.R.id.text2);
		assertEquals("Mornings from Monday", second.getText().toString());
		TextView first = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
		assertEquals("Live tonight", first.getText().toString());
	}

	@Test
	public void newsScreenWithoutRegisteredEmailStaysEmpty() throws Exception {
		backend.addNews("fan@radio.example", "Live tonight", "Concert at eight");
		ListView list = openNews();
		// There is no change to wait for, so the looper runs for a fixed second before the list is
		// checked to be still empty.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(0, list.getAdapter().getCount());
	}

	private ListView openNews() {
		PlayerActivity player = openPlayer().get();
		click(player, "News");
		Intent next = shadowOf(player).getNextStartedActivity();
		// The News click must start MainActivity; its intent is replayed to build the news screen.
		return Robolectric.buildActivity(MainActivity.class, next).setup().get().findViewById(R.id.list);
	}
}
