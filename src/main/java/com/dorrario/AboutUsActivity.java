/*
 * Shows the station name on a title-less about screen, reports one screen view to Google
 * Analytics, and offers a button that returns to the player.
 */
package com.dorrario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorrario.info.Info;

public class AboutUsActivity extends Activity{

   Context con;
   public void onCreate(Bundle savedInstanceState)
   {
       super.onCreate(savedInstanceState);
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       setContentView(R.layout.aboutus);
       con = this;
       TextView stationName = (TextView)findViewById(R.id.stationName);
       stationName.setText(Info.StationName);
       
       // Google Analytics
			Tracker t = ((GaAnalytics) getApplication()).getTracker(
					GaAnalytics.TrackerName.APP_TRACKER);
			t.setScreenName("AboutUs Screen");
			t.send(new HitBuilders.AppViewBuilder().build());

   }
   
    public void btnHome(View v)
    {
    	Intent next=new Intent(con,PlayerActivity.class);
    	// CLEAR_TOP removes this screen from the task; without SINGLE_TOP an existing
    	// PlayerActivity is also finished and recreated, and the new instance finds the static
    	// player still set.
    	next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(next);
    }
   
}
