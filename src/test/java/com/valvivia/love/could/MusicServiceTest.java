/*
 * Tests the bound MusicService through IPlayback. It covers which source each kind of song plays,
 * the status codes (0 playing, 1 paused, -1 stopped), looping and the end of a song, and pausing
 * for phone calls. The receiver from bind records TMP_FILE_LOADING and PLAY_END broadcasts in
 * order.
 */
package com.valvivia.love.could;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.valvivia.could.service.IPlayback;
import com.valvivia.data.Const;
import com.valvivia.sqlite.WebLite;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MusicServiceTest extends AppTest {
	private IPlayback playback;
	private List<Intent> broadcasts = new ArrayList<Intent>();

	@Before
	public void bind() {
		// Setting up the cover activity starts and binds the service and fills myService.
		Robolectric.buildActivity(MyLoveCouldActivity.class).setup();
		idle();
		playback = MyLoveCouldActivity.myService;
		IntentFilter filter = new IntentFilter(Const.TMP_FILE_LOADING);
		filter.addAction(Const.PLAY_END);
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
	}

	@Test
	public void playsEachKindOfSong() throws Exception {
		// Song 0 is the bundled raw song.
		playback.start(0, true);
		assertEquals(Uri.parse("android.resource://com.valvivia.love.could/raw/song"), shadowOf(player).getSourceUri());
		assertEquals(0, playback.getStatus());

		serveSongs(600, 7);
		playback.start(7, true);
		String temp = Const.ONLINE_MP3_FILE + "temp.mp3";
		// Song 7 is fetched from the server into temp.mp3 under ONLINE_MP3_FILE and played from
		// that file.
		assertTrue(waitFor(() -> DataSource.toDataSource(temp).equals(shadowOf(player).getDataSource()) && player.isPlaying()));
		assertEquals(7, playback.getSongid());
		// The first broadcast announces that loading started, the second that it stopped.
		assertTrue(broadcasts.get(0).getBooleanExtra(Const.TMP_IS_LOADING, false));
		assertFalse(broadcasts.get(1).getBooleanExtra(Const.TMP_IS_LOADING, true));
		assertArrayEquals(mp3(600), Files.readAllBytes(new File(temp).toPath()));

		WebLite lite = new WebLite(app);
		File local = new File(lite.musicGetLocPath(5));
		local.getParentFile().mkdirs();
		Files.write(local.toPath(), mp3(10));
		// State 0 with the file present makes song 5 play from its local path.
		lite.musicUpdateState(5, 0);
		playback.start(5, true);
		assertEquals(DataSource.toDataSource(local.getPath()), shadowOf(player).getDataSource());

		playback.pause();
		assertEquals(1, playback.getStatus());
		// restart turns status 1 back to 0 and playback back on.
		playback.restart();
		assertEquals(0, playback.getStatus());
		assertTrue(player.isPlaying());
		playback.stop();
		assertEquals(-1, playback.getStatus());

		network(false);
		// Offline, song 2 is neither local nor reachable, so the raw mr file plays in its place
		// while getSongid still reports 2.
		playback.start(2, true);
		assertEquals(Uri.parse("android.resource://com.valvivia.love.could/raw/mr"), shadowOf(player).getSourceUri());
		assertEquals(2, playback.getSongid());
	}

	@Test
	public void loopsOrEndsTheSong() throws Exception {
		playback.start(0, true);
		// The media lasts 1000 ms, so 1500 ms passes its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(0, playback.getStatus());
		assertTrue(player.isPlaying());
		// Looping keeps playing and never broadcasts PLAY_END.
		assertTrue(broadcasts.isEmpty());

		playback.start(0, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// Without looping, the end leaves status 1 and sends PLAY_END.
		assertEquals(1, playback.getStatus());
		assertEquals(Const.PLAY_END, broadcasts.get(0).getAction());
	}

	@Test
	public void pausesForACallAndResumesAfter() throws Exception {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		playback.start(0, true);
		// A ringing call pauses playback at once, and the idle call state resumes it.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(1, playback.getStatus());
		assertFalse(player.isPlaying());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(0, playback.getStatus());
		assertTrue(player.isPlaying());

		// A song the user paused stays paused when a call ends.
		playback.pause();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(1, playback.getStatus());
	}
}
