/*
 * Robolectric tests of the now-playing line. Each opens the player against the local stream that
 * PlayerTestBase starts with "Some Artist - Some Song" and checks the songTitle view.
 */
package com.dorrario;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import android.widget.TextView;

public class NowPlayingTest extends PlayerTestBase {

	@Test
	public void showsTitleThenArtistAndRefreshesOnTheTimer() throws Exception {
		ActivityController<PlayerActivity> controller = openPlayer();
		TextView song = controller.get().findViewById(R.id.songTitle);
		waitFor(() -> song.getText().length() > 0);
		// The view must show the title before the artist, the reverse of the stream's order.
		assertEquals("Some Song - Some Artist", song.getText().toString());
		controller.pause().resume();
		stream.setStreamTitle("Next Artist - Next Song");
		// After the stream changes its title, the screen must pick it up again without reopening
		// the player.
		waitFor(() -> song.getText().toString().equals("Next Song - Next Artist"));
	}

	@Test
	public void streamWithoutMetadataLeavesTitleEmpty() throws Exception {
		stream.setStreamTitle(null);
		PlayerActivity activity = openPlayer().get();
		TextView song = activity.findViewById(R.id.songTitle);
		waitFor(() -> activity.finish);
		assertEquals("", song.getText().toString());
	}
}
