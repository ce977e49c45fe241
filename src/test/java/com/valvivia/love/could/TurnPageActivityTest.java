/*
 * Drives TurnPageActivity under Robolectric through page turns, playback control, lyric scrolling
 * and song downloads. It checks views, dialogs, toasts, the shared playback service and WebLite's
 * database state. Every test opens a page with openPage, which first sets up MyLoveCouldActivity,
 * whose static myService the tests then use as the playback service. assertPage checks the shown
 * page against the title, song, lyric and background resources for that id. Each test ends by
 * pausing, stopping and destroying its controller, and warnsAtTheEdgesAndWhenTurningTooFast does
 * so before it opens a second page.
 */
package com.valvivia.love.could;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valvivia.could.service.IPlayback;
import com.valvivia.data.Const;
import com.valvivia.love.ui.PageWidget;
import com.valvivia.sqlite.WebLite;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Scanner;

public class TurnPageActivityTest extends AppTest {
	private ActivityController<TurnPageActivity> controller;
	private TurnPageActivity page;

	/**
	 * The page id goes to the activity as the Const.PAGE_ID extra, and setup() runs the activity
	 * through create, start and resume, so its views exist when this returns.
	 */
	private void openPage(int id) {
		Robolectric.buildActivity(MyLoveCouldActivity.class).setup();
		idle();
		controller = Robolectric.buildActivity(TurnPageActivity.class,
				new Intent(app, TurnPageActivity.class).putExtra(Const.PAGE_ID, id)).setup();
		page = controller.get();
	}

	/**
	 * Page ids are 1-based: the title and song arrays are read at id - 1, so page 3 must show
	 * element 2, while the lyric and background resources are looked up by name, as lrc3 and b3.
	 */
	private void assertPage(int id) {
		assertEquals(app.getResources().getStringArray(R.array.title_list)[id - 1], text(R.id.tp_title_txt));
		assertEquals(app.getResources().getStringArray(R.array.song_list)[id - 1], text(R.id.tp_sname_txt));
		// A Scanner with the \A delimiter returns the whole raw stream as one token, so the view
		// must hold the lyric file exactly, line breaks included.
		String lrc = new Scanner(app.getResources().openRawResource(
				app.getResources().getIdentifier("lrc" + id, "raw", app.getPackageName())), "UTF-8").useDelimiter("\\A").next();
		assertEquals(lrc, text(R.id.tp_intr_txt));
		int background = app.getResources().getIdentifier("b" + id, "drawable", app.getPackageName());
		// The background is compared by the resource id that the shadow drawable was created from,
		// not by its pixels.
		assertEquals(background, shadowOf(page.findViewById(R.id.tp_lrc_layout).getBackground()).getCreatedFromResId());
	}

	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void songPage() throws Exception {
		network(false);
		openPage(3);
		IPlayback playback = MyLoveCouldActivity.myService;
		LinearLayout top = (LinearLayout) page.findViewById(R.id.tp_top_layout);
		assertTrue(top.getChildAt(0) instanceof PageWidget);
		assertPage(3);
		// Opening page 3 must select song 3 on the service, with status 0.
		assertEquals(3, playback.getSongid());
		assertEquals(0, playback.getStatus());

		View lyricArea = page.findViewById(R.id.tp_lrc_layout);
		// A touch near the right edge (x = 300) turns forward. The new page is already bound after
		// the up event, and the turn ends when the page widget in tp_top_layout is hidden and the
		// lyric area is shown again; the service then follows to song 4.
		touch(lyricArea, MotionEvent.ACTION_DOWN, 300, 320);
		touch(lyricArea, MotionEvent.ACTION_UP, 300, 320);
		assertPage(4);
		assertTrue(waitFor(() -> lyricArea.getVisibility() == View.VISIBLE
				&& top.getChildAt(0).getVisibility() == View.INVISIBLE));
		assertEquals(4, playback.getSongid());

		View play = page.findViewById(R.id.tp_play_btn);
		// The play button toggles the status: 0 becomes 1 with the play drawable as background,
		// and a second tap returns it to 0.
		touch(play, MotionEvent.ACTION_DOWN, 1, 1);
		touch(play, MotionEvent.ACTION_UP, 1, 1);
		assertEquals(1, playback.getStatus());
		assertEquals(R.drawable.play, shadowOf(play.getBackground()).getCreatedFromResId());
		touch(play, MotionEvent.ACTION_DOWN, 1, 1);
		touch(play, MotionEvent.ACTION_UP, 1, 1);
		assertEquals(0, playback.getStatus());

		// tp_btn2 starts LoadActivity, while tp_btn1 sets the status to -1 and finishes the page.
		page.findViewById(R.id.tp_btn2).performClick();
		assertEquals(LoadActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.tp_btn1).performClick();
		assertEquals(-1, playback.getStatus());
		assertTrue(page.isFinishing());
		controller.pause().stop().destroy();
	}

	/**
	 * Returns the message of the newest AlertDialog after the click, so if the click opens none,
	 * an earlier dialog's message comes back.
	 */
	private String dialogAfterClick(int button) {
		page.findViewById(button).performClick();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void downloadsSong() throws Exception {
		// Confirming the prompt for song three puts 3 into Const.loadMap. The download must then
		// end with state 0 in WebLite, a success dialog and a local file equal byte for byte to
		// mp3(600).
		serveSongs(600, 3);
		openPage(3);
		assertTrue(dialogAfterClick(R.id.tp_load_btn).startsWith("是否将歌曲三下载至手机中？"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(Const.loadMap.containsKey(3));
		WebLite lite = new WebLite(app);
		assertTrue(waitFor(() -> lite.musicGetStateById(3) == 0));
		assertTrue(waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("歌曲三下载成功！")));
		assertTrue(Arrays.equals(mp3(600), Files.readAllBytes(new File(lite.musicGetLocPath(3)).toPath())));
		// Once the file is local, the same button answers with the already-local message instead
		// of the prompt.
		assertEquals("歌曲已经在本地!", dialogAfterClick(R.id.tp_load_btn));
		controller.pause().stop().destroy();
	}

	@Test
	public void warnsAtTheEdgesAndWhenTurningTooFast() throws Exception {
		network(false);
		openPage(1);
		View lyricArea = page.findViewById(R.id.tp_lrc_layout);
		TextView warning = (TextView) page.findViewById(R.id.tp_warning);
		// A touch at x = 20 on page 1 asks to turn back, so only the first-page warning shows in
		// tp_warning, and it later hides itself as GONE.
		touch(lyricArea, MotionEvent.ACTION_DOWN, 20, 320);
		assertEquals("已经是第一页！", warning.getText().toString());
		assertEquals(View.VISIBLE, warning.getVisibility());
		assertPage(1);
		assertTrue(waitFor(() -> warning.getVisibility() == View.GONE));

		// Two downs without waiting turn only once: page 1 goes to 2, and the second touch gives
		// the too-fast toast.
		touch(lyricArea, MotionEvent.ACTION_DOWN, 300, 320);
		touch(lyricArea, MotionEvent.ACTION_DOWN, 300, 320);
		assertEquals("翻页速度太快！", ShadowToast.getTextOfLatestToast());
		assertPage(2);
		controller.pause().stop().destroy();

		// Page 10 is the last, so a forward touch there shows the last-page warning and the page
		// stays.
		openPage(10);
		lyricArea = page.findViewById(R.id.tp_lrc_layout);
		touch(lyricArea, MotionEvent.ACTION_DOWN, 300, 320);
		assertEquals("已经是最后一页！", ((TextView) page.findViewById(R.id.tp_warning)).getText().toString());
		assertPage(10);
		controller.pause().stop().destroy();
	}

	@Test
	public void lyricsScrollUntilTapped() throws Exception {
		network(false);
		openPage(2);
		ScrollView lyrics = (ScrollView) page.findViewById(R.id.tp_scrollview);
		// The lyrics scroll on their own. A tap (down and up) stops them, so after 300 ms and
		// idle() the offset is unchanged, and a second tap starts them again.
		assertTrue(waitFor(() -> lyrics.getScrollY() > 0));
		touch(lyrics, MotionEvent.ACTION_DOWN, 10, 50);
		touch(lyrics, MotionEvent.ACTION_UP, 10, 50);
		int y = lyrics.getScrollY();
		Thread.sleep(300);
		idle();
		assertEquals(y, lyrics.getScrollY());
		touch(lyrics, MotionEvent.ACTION_DOWN, 10, 50);
		touch(lyrics, MotionEvent.ACTION_UP, 10, 50);
		assertTrue(waitFor(() -> lyrics.getScrollY() > y));
		controller.pause().stop().destroy();
	}

	@Test
	public void downloadButtonChecksTheListTheFileAndTheNetwork() throws Exception {
		// With the network off, confirming gives the network error dialog and leaves 4 out of
		// Const.loadMap.
		network(false);
		openPage(4);
		dialogAfterClick(R.id.tp_load_btn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("网络异常，无法下载资源，请检查网络！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(Const.loadMap.containsKey(4));
		WebLite lite = new WebLite(app);
		// State 2 counts as already queued, so the button refuses without a prompt.
		lite.musicUpdateState(4, 2);
		assertEquals("歌曲已经在下载列表中！", dialogAfterClick(R.id.tp_load_btn));
		// State 0 alone does not count as local here, since no file was fetched for song four, and
		// the prompt comes back.
		lite.musicUpdateState(4, 0);
		assertTrue(dialogAfterClick(R.id.tp_load_btn).startsWith("是否将歌曲四下载至手机中？"));
		controller.pause().stop().destroy();
	}
}
