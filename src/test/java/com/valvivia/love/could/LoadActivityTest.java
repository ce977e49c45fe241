/*
 * Tests LoadActivity, the download manager, opened from page 2 of TurnPageActivity after
 * openManager has prepared a half-downloaded song 2 and a finished song 5. The loading list and
 * the local list are filled from WebLite and kept current by FILE_LOADING broadcasts. They change
 * as downloads are resumed, paused or deleted. The play button follows the service's status, and
 * the two bottom buttons close the manager, one of them closing the page as well.
 */
package com.valvivia.love.could;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvivia.could.service.IPlayback;
import com.valvivia.data.Const;
import com.valvivia.sqlite.WebLite;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

public class LoadActivityTest extends AppTest {
	private WebLite lite;
	private TurnPageActivity page;
	private LoadActivity load;

	/** Song 2 half downloaded and paused, song 5 on the phone; the manager opened from page 2. */
	private void openManager(int state) throws Exception {
		// Offline during setup; network(true) at the end turns it on only once the manager is
		// open.
		network(false);
		Robolectric.buildActivity(MyLoveCouldActivity.class).setup();
		lite = new WebLite(app);
		File part = new File(lite.musicGetLocPath(2));
		part.getParentFile().mkdirs();
		// 300 of 600 frames, that is 125100 of 250200 bytes, matching the stored 50 percent.
		Files.write(part.toPath(), Arrays.copyOf(mp3(600), 417 * 300));
		lite.loadUpdateTotal(2, 417 * 600);
		lite.loadUpdatePercent(2, 50);
		// The given state decides what the rebuilt download is doing: 2 paused, 1 downloading.
		lite.musicUpdateState(2, state);
		Files.write(new File(lite.musicGetLocPath(5)).toPath(), mp3(10));
		// State 0 puts song 5 among the local songs.
		lite.musicUpdateState(5, 0);
		// Opened again, the app rebuilds the download of song 2.
		Robolectric.buildActivity(MyLoveCouldActivity.class).setup();
		idle();
		page = Robolectric.buildActivity(TurnPageActivity.class,
				new Intent(app, TurnPageActivity.class).putExtra(Const.PAGE_ID, 2)).setup().get();
		page.findViewById(R.id.tp_btn2).performClick();
		// The page's second button starts LoadActivity, which is built from that started intent.
		load = Robolectric.buildActivity(LoadActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		network(true);
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private int image(int id) {
		return shadowOf(load.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void managesDownloads() throws Exception {
		serveSongs(600, 2);
		openManager(2);
		LinearLayout loading = (LinearLayout) load.findViewById(R.id.load_s1_lay);
		LinearLayout local = (LinearLayout) load.findViewById(R.id.load_s2_lay);
		assertEquals(1, loading.getChildCount());
		assertEquals(1, local.getChildCount());
		assertEquals("歌名二", text(loading, R.id.item_loading_name));
		assertEquals("50%", text(loading, R.id.item_loading_protxt));
		assertEquals("歌名五", text(local, R.id.item_local_name));

		lite.loadUpdatePercent(2, 60);
		// The broadcast carries only the song id; the 60% shown comes from the database row.
		app.sendBroadcast(new Intent(Const.FILE_LOADING).putExtra(Const.FILE_LOADING_ID, 2));
		idle();
		assertEquals("60%", text(loading, R.id.item_loading_protxt));

		// Resumed, the download goes on from the partial file and lands among the local songs.
		loading.findViewById(R.id.item_loading_btn1).performClick();
		// The server from serveSongs lets the resume finish, and completion moves song 2 into the
		// local list.
		assertTrue(waitFor(() -> local.getChildCount() == 2));
		assertEquals(0, loading.getChildCount());
		// With no download left, load_txt1 is shown.
		assertEquals(View.VISIBLE, load.findViewById(R.id.load_txt1).getVisibility());
		assertArrayEquals(mp3(600), Files.readAllBytes(new File(lite.musicGetLocPath(2)).toPath()));

		// Child 1, because song 2 now sits first and song 5 second.
		View song5 = local.getChildAt(1).findViewById(R.id.item_local_layout);
		touch(song5, MotionEvent.ACTION_DOWN, 1, 1);
		touch(song5, MotionEvent.ACTION_UP, 1, 1);
		idle();
		IPlayback playback = MyLoveCouldActivity.myService;
		assertEquals(5, playback.getSongid());
		assertEquals("歌曲五", text(load.getWindow().getDecorView(), R.id.load_title_txt));
		// stop00 shows while playing (status 0) and play00 while paused (status 1).
		assertEquals(R.drawable.stop00, image(R.id.load_play_btn));
		load.findViewById(R.id.load_play_btn).performClick();
		assertEquals(1, playback.getStatus());
		assertEquals(R.drawable.play00, image(R.id.load_play_btn));
		load.findViewById(R.id.load_play_btn).performClick();
		assertEquals(0, playback.getStatus());
		assertEquals(R.drawable.stop00, image(R.id.load_play_btn));
		// The song lasts 1000 ms, so after 1500 ms it has ended and the button shows play00 again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(R.drawable.play00, image(R.id.load_play_btn));

		load.findViewById(R.id.load_btn1).performClick();
		assertTrue(load.isFinishing());
		// load_btn1 closes the page as well.
		assertTrue(page.isFinishing());
	}

	@Test
	public void pausesAndDeletesADownload() throws Exception {
		openManager(1);
		LinearLayout loading = (LinearLayout) load.findViewById(R.id.load_s1_lay);
		View pause = loading.findViewById(R.id.item_loading_btn1);
		// d0_b02a shows while downloading and d0_b01a once paused.
		assertEquals(R.drawable.d0_b02a, shadowOf(pause.getBackground()).getCreatedFromResId());
		pause.performClick();
		assertEquals(2, lite.musicGetStateById(2));
		assertEquals(2, Const.loadMap.get(2).GetState());
		assertEquals(R.drawable.d0_b01a, shadowOf(pause.getBackground()).getCreatedFromResId());

		loading.findViewById(R.id.item_loading_btn2).performClick();
		// Runs posted main-looper work before the lists are checked.
		idle();
		// Deleting puts song 2 back to state 3 and removes its partial file.
		assertEquals(3, lite.musicGetStateById(2));
		assertFalse(new File(lite.musicGetLocPath(2)).exists());
		assertEquals(0, loading.getChildCount());
		assertEquals(View.VISIBLE, load.findViewById(R.id.load_txt1).getVisibility());

		load.findViewById(R.id.load_btn2).performClick();
		assertTrue(load.isFinishing());
		// load_btn2 closes only the manager.
		assertFalse(page.isFinishing());
	}
}
