/*
 * Plays an internet radio stream through one static MediaPlayer that outlives each activity
 * instance, so sound continues when the screen is recreated. The play button toggles by the parity
 * of a click counter that onPause saves to the "radio" preferences and that onStart, onResume and
 * onRestart read back to restore the button and, on restart, the player. A Timer posts to a
 * main-thread Handler that reruns MetadataTask to refresh the now-playing title. Leaving the
 * screen while sound plays posts an ongoing notification. Until a backend confirms registration,
 * each creation starts a flow: pick a Google account, register with GCM, send the id and email to
 * the backend.
 */
package com.dorrario;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.icanappz.gcmimplementation.Api_web;
import com.icanappz.gcmimplementation.MainActivity;
import com.icanappz.gcmimplementation.News;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dorrario.info.Info;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PlayerActivity extends Activity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
	private String TAG = this.getClass().getSimpleName();

	private ProgressBar pro_bar;
	private DisplayImageOptions options;
	/**
	 * Static so a recreated PlayerActivity reuses the running player; onCreate creates it only
	 * while it is null.
	 */
	public static MediaPlayer mp;
	private SeekBar volumeBar = null;
	private AudioManager am = null;
	/**
	 * Even means stopped with the play icon shown, odd means playing; only parity matters, e.g. 0,
	 * click to 1 (playing), click to 2 (stopped). Persisted under key "play".
	 */
	private int count = 0;
	EditText subject, message;
	LayoutInflater inflater;
	Context context;

	// The radio url
	String radioLink = Info.StationURL;

	String file_name = "radio";
	SharedPreferences shared;
	TextView radioTitle;
	AlertDialog.Builder alt;
	TextView metaTitle;
	private Button play;
	/**
	 * Set by the first MetadataTask's onPostExecute and never reset; it gates the Timer-driven
	 * refreshes.
	 */
	boolean finish = false;
	/**
	 * Recreated in every onResume and cancelled in onPause, so metadata polling runs only while
	 * the activity is in the foreground.
	 */
	Timer time;
	List<News> contacts;
	ListView list;
	MainActivity.SampleAdapter adapter;
	/**
	 * Created on the main thread in onCreate, so the Timer's messages are handled there and
	 * MetadataTask is started from the UI thread.
	 */
	Handler mHandler;

	NotificationManager notificationManager;
	Notification notification;

	/*-------------------------------GCM------------------------------*/
	private static final int REQUEST_CODE_EMAIL = 11;
	private ProgressDialog dialog;
	private RequestParams params;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	SharedPreferences sp;
	/**
	 * Keys in the "GCM" preferences file: stored id, whether the backend accepted registration,
	 * app version at registration, and the registered email.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String IS_REG = "is_registered";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private GoogleCloudMessaging gcm;
	private String regId;
	boolean is_app_init;
	public static String REG_EMAIL = "user_email";
	private static Context con;
	SharedPreferences.Editor edit;

	/* ------------------------------------Notification------------------------------- */

	public void initNotification() {
		// initNotification runs first in onCreate, so notificationManager is set before onStart
		// cancels notification 0.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(this, PlayerActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		notification = new Notification.Builder(this).setSmallIcon(R.drawable.launcher_icon)
				.setTicker(Info.StationName).setWhen(System.currentTimeMillis())
				.setContentTitle(Info.StationName).setContentText(Info.metaDataNoti)
				.setContentIntent(contentIntent).build();
		// Assigning replaces the flags set by build(); an ongoing event cannot be swiped away, so
		// it stays until a later onStart, onResume or onRestart cancels id 0.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		// Besides the notification, this method starts device registration, and only while IS_REG
		// is still false.
		sp = getSharedPreferences("GCM", Context.MODE_PRIVATE);
		is_app_init = sp.getBoolean(IS_REG, false);
		if (!is_app_init) {
			if (isNetworkAvailable(getApplicationContext())) {
				int status = GooglePlayServicesUtil
						.isGooglePlayServicesAvailable(getBaseContext());
				if (status == ConnectionResult.SUCCESS) {
					try {
						// The chooser lists only Google accounts; the chosen name returns in
						// onActivityResult under REQUEST_CODE_EMAIL and becomes the email sent to
						// the backend.
						Intent intent = AccountPicker.newChooseAccountIntent(
								null, null, new String[] { "com.google" },
								false, null, null, null, null);
						startActivityForResult(intent, REQUEST_CODE_EMAIL);
					} catch (ActivityNotFoundException e) {
					}
				} else {
					final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 10;
					// Play Services missing or unusable: show the library's resolution dialog,
					// whose result comes back with request code 10.
					Dialog dialog = GooglePlayServicesUtil
							.getErrorDialog(
									status,
									PlayerActivity.this,
									REQUEST_CODE_RECOVER_PLAY_SERVICES);
					dialog.show();
				}
			} else {
				// Offline: only an informational alert; since IS_REG stays false, the flow starts
				// again on the next onCreate.
				AlertDialog.Builder alert = new AlertDialog.Builder(
						PlayerActivity.this);
				alert.setCancelable(true);
				alert.setTitle("Oops!!!");
				alert.setNeutralButton("Okay!", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alert.setMessage("You  are not connected to Internet right now! Please check your internet connection");
				alert.show();

			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled Timer cannot be scheduled again; onResume creates a new one.
		time.cancel();
		// Save the counter synchronously so the restore in onStart, onResume and onRestart sees
		// the same state.
		edit.putInt("play", count);
		edit.commit();
		// Only when leaving while sound plays; id 0 is the one cancelled on return.
		if (mp.isPlaying()) {
			notificationManager.notify(0, notification);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		notificationManager.cancel(0);

		// Rebuild the button from the saved parity: saved 3 shows the stop icon, saved 4 the play
		// icon.
		count = shared.getInt("play", 0);
		if (count % 2 == 0) {
			play.setBackgroundResource(R.drawable.play_rremake);
		} else {
			play.setBackgroundResource(R.drawable.stop_rremake);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		notificationManager.cancel(0);
		count = shared.getInt("play", 0);
		if (count % 2 == 0) {
			play.setBackgroundResource(R.drawable.play_rremake);
		} else {
			play.setBackgroundResource(R.drawable.stop_rremake);
		}
		time = new Timer();
		// First tick after 5 s, then every 34 s; run() executes on the Timer thread, so it only
		// posts message 1 to mHandler instead of touching views or starting the task itself.
		time.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				mHandler.obtainMessage(1).sendToTarget();
			}

		}, 5000, 34000);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		notificationManager.cancel(0);
		// Unlike onStart, a restart also brings the player in line with the saved parity: stopped
		// if even but playing, restarted if odd but not playing.
		count = shared.getInt("play", 0);
		if (count % 2 == 0) {
			play.setBackgroundResource(R.drawable.play_rremake);
			if (mp.isPlaying()) {
				stop();
			}
		} else {
			play.setBackgroundResource(R.drawable.stop_rremake);
			if (!mp.isPlaying()) {
				play();
			}
		}
	}

	/* Keyboard event listner */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays false for Back, which never reaches super.onKeyDown, so the default back handling
		// does not close the screen; the dialog decides.
		boolean r = false;
		final String dialog_message = "Are you sure want to exit?";
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder exitAlert = new AlertDialog.Builder(this);
			exitAlert
					.setTitle(Info.StationName)
					.setMessage(dialog_message)
					.setCancelable(true)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									finish();
									// Ends the whole process, static player included.
									System.exit(0);
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {

								}
							}).show();
		} else {
			r = super.onKeyDown(keyCode, event);
		}
		return r;

	}

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.player);

		// initialize notification service
		initNotification();
		con = this;

		// Initializing and setting volume of player
		volumeBar = (SeekBar) this.findViewById(R.id.seekBar1);
		metaTitle = (TextView) this.findViewById(R.id.songTitle);
		play = (Button) this.findViewById(R.id.play);
		alt = new AlertDialog.Builder(this);
		// Share previous/last app data
		shared = getSharedPreferences(file_name, MODE_PRIVATE);
		edit = shared.edit();
		// A new process starts in the stopped state, whatever was saved before; an instance recreated
		// beside the static player keeps the state saved in onPause.
		if (mp == null) {
			edit.putInt("play", 0);
			edit.commit();
		}

		radioTitle = (TextView) this.findViewById(R.id.radioTitle);
		radioTitle.setText(Info.StationName);
		pro_bar = (ProgressBar) this.findViewById(R.id.progressBar1);
		pro_bar.setVisibility(View.GONE);

		am = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Seek bar range mirrors the music stream's volume steps, so progress maps one-to-one onto
		// setStreamVolume levels; flag 0 shows no system volume UI.
		volumeBar.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeBar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));

		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
		});
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Ticks arriving before the first metadata result are dropped.
				if (finish) {
					new MetadataTask().execute();
					Log.e("Data", "On thread");
				}
			}
		};
		// The first instance in a process creates the player; play() attaches its listeners just
		// before preparing.
		if (mp == null) {
			mp = new MediaPlayer();
		} else {
			count = count + 1;
			// The player's callbacks move from the destroyed instance to this one.
			mp.setOnPreparedListener(this);
			mp.setOnBufferingUpdateListener(this);
			mp.setOnErrorListener(this);
		}
		// One fetch now; the Timer refreshes only after this task sets finish.
		new MetadataTask().execute();

		play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Even: start streaming, show stop; odd: stop, show play. The counter advances
				// after either branch.
				if (count % 2 == 0) {
					play();
					play.setBackgroundResource(R.drawable.stop_rremake);
				} else {
					stop();
					play.setBackgroundResource(R.drawable.play_rremake);
					// Hides the spinner in case the stream was still preparing when stopped.
					pro_bar.setVisibility(View.GONE);
				}
				count = count + 1;
			}
		});
		// Google Analytics
		Tracker t = ((GaAnalytics) getApplication()).getTracker(
				GaAnalytics.TrackerName.APP_TRACKER);
		t.setScreenName("Player Screen");
		t.send(new HitBuilders.AppViewBuilder().build());

	}

	/** play music **/
	private void play() {
		pro_bar.setVisibility(View.VISIBLE);
		Uri myUri = Uri.parse(radioLink);
		try {
			mp.stop();
			// reset brings the player back to the idle state, which setDataSource requires, so
			// each play restarts the stream from scratch.
			mp.reset();
			mp.setDataSource(this, myUri);
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Set on every play so callbacks reach the instance that started playback.
			mp.setOnPreparedListener(this);
			mp.setOnBufferingUpdateListener(this);
			mp.setOnErrorListener(this);
			// Returns at once; onPrepared hides the spinner and starts playback.
			mp.prepareAsync();
			Log.d(TAG, "LoadClip Done");
		} catch (Throwable t) {
			// Any failure, e.g. an IOException from setDataSource, is only logged.
			Log.d(TAG, t.toString());
		}
	}

	/** When mediaplayer is ready **/
	public void onPrepared(MediaPlayer mp) {
		pro_bar.setVisibility(View.GONE);
		Log.d(TAG, "Stream is prepared");
		// The parameter shadows the static field; both are the same player when prepared through
		// play().
		mp.start();
	}

	private void pause() {
		mp.pause();
	}

	private void stop() {
		mp.stop();
	}

	/** When MediaPlayer has finished playing the clip **/
	public void onCompletion(MediaPlayer arg0) {
		this.stop();
	}

	/** Handle errors reported by MediaPlayer **/
	public boolean onError(MediaPlayer mp, int what, int extra) {
		StringBuilder sb = new StringBuilder();
		sb.append("Media Player Error: ");
		// Example: MEDIA_ERROR_SERVER_DIED with extra 0 logs "Media Player Error: Server Died
		// (100) 0"; an unlisted code 7 logs it twice: "Media Player Error:  Non standard (7) (7)
		// 0".
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			sb.append("Not Valid for Progressive Playback");
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			sb.append("Server Died");
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			sb.append("Unknown");
			break;
		default:
			sb.append(" Non standard (").append(what).append(")");
		}
		sb.append(" (" + what + ") ");
		sb.append(extra);
		Log.e(TAG, sb.toString());
		// Returning true marks the error as handled, so MediaPlayer does not go on to call an
		// OnCompletionListener.
		return true;
	}

	/** Log the buffering progress **/
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.d(TAG, "PlayerService onBufferingUpdate : " + percent + "%");
	}

	/**
	 * Fetches the stream's ICY metadata off the UI thread and shows "title - artist"; a new
	 * instance is needed for each refresh, because an AsyncTask executes only once.
	 */
	protected class MetadataTask extends AsyncTask<String, Integer, String> {
		protected IcyStreamMeta streamMeta;

		Map<String, Drawable> imagesMap = new HashMap<String, Drawable>();
		String metadata = "";

		/**
		 * Loaded from assets whenever a task is constructed, which happens on the main thread.
		 */
		Typeface titleFont = Typeface.createFromAsset(getAssets(),
				"fonts/ROBOTO-LIGHT.TTF");

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {

				// Selection lets the view scroll as a marquee when its layout sets that ellipsize
				// mode.
				metaTitle.setSelected(true);
				metaTitle.setText(metadata);
				metaTitle.setTypeface(titleFont);

				finish = true;
			} catch (Exception e) {
				Log.e(MetadataTask.class.toString(), e.getMessage());
			}

		}

		@Override
		public String doInBackground(String... params) {
			try {
				// Reads from radioLink, the same URL the player streams; parts are trimmed and
				// joined, e.g. "Song " and " Band" give "Song - Band".
				streamMeta = new IcyStreamMeta(new URL(radioLink));
				metadata = streamMeta.getTitle().trim() + " - "
						+ streamMeta.getArtist().trim();

				// The notification builder reads this only when initNotification runs, so an
				// existing notification keeps its old text.
				Info.metaDataNoti = metadata;

			} catch (Exception e) {
				// On any failure metadata keeps its initial empty value, so onPostExecute blanks
				// the title.
				publishProgress(0);
			}
			return null;
		}

		/**
		 * Downloads a URL and decodes it into a Drawable; a malformed URL or I/O error yields
		 * null.
		 */
		public Drawable ImageOperations(String url) {
			try {
				InputStream is = (InputStream) this.fetch(url);
				Drawable d = Drawable.createFromStream(is, "src");
				return d;
			} catch (MalformedURLException e) {
				return null;
			} catch (IOException e) {
				return null;
			}
		}

		public Object fetch(String address) throws MalformedURLException,
				IOException {

			URL url = new URL(address);
			Object content = url.getContent();
			return content;
		}

	}

	public void btnFacebook(View v) {
		Intent next = new Intent(con, PskWebViewActivity.class);
		// The page to open travels through the static Info.WebviewURL, set before the start, not
		// as an intent extra.
		Info.WebviewURL = "http://radio.example/a/applink/one";
		next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(next);
	}

	public void btnTwitter(View v) {
		Intent nextt = new Intent(con, PskWebViewActivity.class);
		Info.WebviewURL = "http://radio.example/a/applink/two";
		nextt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(nextt);
	}

	public void btnAbout(View v) {
		Intent nexta = new Intent(con, AboutUsActivity.class);
		nexta.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(nexta);

	}

	public void btnWebsite(View v) {
		Intent nextw = new Intent(con, PskWebViewActivity.class);
		Info.WebviewURL = "http://radio.example/a/applink/three";
		nextw.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(nextw);
	}

	public void btnShare(View v) {
		// Plain-text share of the station name as subject and Info.GooglePlayURL as body, through
		// the system chooser.
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				Info.StationName);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,Info.GooglePlayURL);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	public void btnEmail(View v) {
		Intent email = new Intent(Intent.ACTION_SEND);
		// EXTRA_EMAIL takes a String array; the message/rfc822 type narrows the chooser to mail
		// apps.
		email.putExtra(Intent.EXTRA_EMAIL, new String[] { Info.EmailId });
		email.putExtra(Intent.EXTRA_SUBJECT, Info.EmailSubject);
		email.putExtra(Intent.EXTRA_TEXT, "Your Message");
		email.setType("message/rfc822");
		startActivity(Intent.createChooser(email, "Choose an Email client :"));
	}

	public void btnSMS(View v) {
		// Opens the messaging app by its MIME type with the station's number and a placeholder
		// body prefilled.
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.putExtra("sms_body", "Write Your SMS");
		smsIntent.putExtra("address", Info.MobileNo);
		smsIntent.setType("vnd.android-dir/mms-sms");
		startActivity(smsIntent);
	}

	/*---------------------GCM methods----------------------------*/

	private String getRegistrationId(Context context) {
		// Returns the stored id only if it was saved under the current versionCode; otherwise an
		// empty string, which makes onActivityResult register anew.
		SharedPreferences prefs = getSharedPreferences("GCM", Context.MODE_PRIVATE);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");

		Log.e("GCM", "Registration ID In DB" + registrationId);

		if (registrationId.isEmpty()) {
			Log.i("GCM", "Registration not found.");
			registrationId = "";
		} else {
			// A missing version reads as Integer.MIN_VALUE, never a real versionCode. Example: id
			// saved on version 3, app now 4: IS_REG is set false and the method returns an empty
			// string.
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
					Integer.MIN_VALUE);
			int currentVersion = getAppVersion(getApplicationContext());
			if (registeredVersion != currentVersion) {
				SharedPreferences.Editor ed = prefs.edit();
				ed.putBoolean(IS_REG, false);
				ed.commit();
				ed.clear();
				registrationId = "";
			}
		}
		return registrationId;
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground(final String s_id, final boolean is_update) {
		// gcm.register blocks on the network, hence the background task.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging
								.getInstance(getApplicationContext());
					}
					regId = gcm.register("YOUR_GCM_SENDER_ID");
					Log.e("GCM REGISTRATION ID", regId);
					// The backend is contacted only with a non-empty id; errors go into msg, which
					// onPostExecute shows.
					if (!regId.isEmpty()) {
						sendRegistrationIdToBackend(s_id, is_update);
					}
				} catch (Exception ex) {
					msg = "Error :" + ex.getMessage();
					ex.printStackTrace();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				// The alert text is fixed; msg only decides whether it appears.
				if (!msg.isEmpty()) {
					dialog.cancel();
					showAlert(
							"Error!!!",
							"Sorry, There was some problem registering your device now, Please try later.",
							false);
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		// The version saved beside the id lets getRegistrationId detect an app update.
		final SharedPreferences prefs = getSharedPreferences("GCM", MODE_PRIVATE);
		int appVersion = getAppVersion(context);
		Log.i("GCM", "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * Static so other classes can read the email saved after a successful backend registration;
	 * empty string if none.
	 */
	public static String getRegistrationEmail(Context c) {
		SharedPreferences prefs = c.getSharedPreferences("GCM", MODE_PRIVATE);
		String registrationEmail = prefs.getString(REG_EMAIL, "");
		return registrationEmail;
	}

	private void sendRegistrationIdToBackend(final String s_id,
			final boolean is_update) {
		// Sends the chosen account email, the GCM id and a fixed app type.
		params = new RequestParams();
		params.put("email", s_id);
		params.put("gcm_id", regId);
		params.put("app_type", "Sunnah Channel");
		Log.e("param", params.toString());
		Api_web.get("registerGCM.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(final String data) {
				try {
					Log.d("DATA FROM SERVER", data.toString());
					JSONObject obj = new JSONObject(data);
					// Only status SUCCESS, in any case, marks the device registered: IS_REG and
					// email first, then id and version through storeRegistrationId.
					if (obj.getString("status").equalsIgnoreCase("SUCCESS")) {
						SharedPreferences prefs = getSharedPreferences("GCM",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor ed = prefs.edit();
						ed.putBoolean(IS_REG, true);
						ed.putString(REG_EMAIL, s_id);
						ed.commit();
						ed.clear();
						storeRegistrationId(getApplicationContext(), regId);
						// runOnUiThread keeps dialog work on the main thread whichever thread
						// delivers this callback.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.cancel();
								boolean is_cat = false;
								if (getResources().getString(R.string.use_cat)
										.equalsIgnoreCase("true")) {
									is_cat = true;
								}
								showAlert(
										"Congratulation!!!",
										"You are successfully registerd with server. Now please set your default categories for notification.",
										is_cat);
							}
						});

					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.cancel();
								showAlert(
										"Error!!!",
										"Sorry, There was some problem registering your device now, Please try later.",
										false);
							}
						});
					}

				} catch (Exception e) {
					// A malformed response is only logged; onFinish still closes the progress
					// dialog.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.cancel();
						showAlert(
								"Error!!!",
								"Sorry, There was some problem registering your device now, Please try later.",
								false);
					}
				});
			}

			@Override
			public void onFinish() {
				// Runs after success or failure, so the progress dialog closes even when no alert
				// follows.
				dialog.cancel();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed account pick continues; the dialog stays up until the backend callbacks
		// or the task's error path cancel it.
		if (requestCode == REQUEST_CODE_EMAIL && resultCode == RESULT_OK) {
			String accountName = data
					.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			dialog = ProgressDialog.show(PlayerActivity.this, "", "Initilizing",
					true);
			dialog.setCancelable(false);
			dialog.show();

			if (checkPlayServices()) {
				gcm = GoogleCloudMessaging.getInstance(PlayerActivity.this);
				regId = getRegistrationId(getApplicationContext());
				if (regId.isEmpty()) {
					registerInBackground(accountName, false);
				}

			}
		} else if (resultCode == RESULT_CANCELED) {
			// Any cancelled result, whatever its request code, closes the player screen.
			finish();
		}
	}

	public void showAlert(String title, String msg, final boolean is_preference) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				PlayerActivity.this);
		builder.setTitle(title)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).create().show();
	}

	public static boolean isNetworkAvailable(Context c) {
		ConnectivityManager connectivityManager = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getApplicationContext());

		// True only on SUCCESS; a recoverable problem shows the resolution dialog with request
		// 9000, otherwise the device is only logged as unsupported.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i("GCM", "This device is not supported.");

			}
			return false;
		}
		return true;
	}

	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			// This package's versionCode, stored with the id and compared in getRegistrationId.
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/*---------------------GCM methods end----------------------------*/
	public void btnGcm(View v) {
		startActivity(new Intent(getApplicationContext(), MainActivity.class));
	}
}
