/*
 * Walks from the cover to the song list. With the network off, the service plays the bundled raw
 * song; the list shows ten numbered titles, the box toggles its image and a row opens its page. It
 * then checks that resuming the list brings playback back to song 0. Finally, destroying the list
 * must stop playback, clear notifications and pause a running download.
 */
package com.valvivia.love.could;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvivia.could.service.DownLoadFileWithBreak;
import com.valvivia.could.service.IPlayback;
import com.valvivia.data.Const;
import com.valvivia.sqlite.WebLite;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ListActivityTest extends AppTest {
	static final Uri SONG = Uri.parse("android.resource://com.valvivia.love.could/raw/song");

	@Test
	public void songList() throws Exception {
		// Offline, so no song is fetched over the network.
		network(false);
		MyLoveCouldActivity cover = Robolectric.buildActivity(MyLoveCouldActivity.class).setup().get();
		idle();
		cover.findViewById(R.id.main_layout).performClick();
		ActivityController<ListActivity> controller = Robolectric.buildActivity(ListActivity.class,
				shadowOf(cover).getNextStartedActivity()).setup();
		ListActivity list = controller.get();
		IPlayback playback = MyLoveCouldActivity.myService;
		// Status 0 means playing.
		assertEquals(0, playback.getStatus());
		assertEquals(SONG, shadowOf(player).getSourceUri());

		ListView listView = (ListView) list.findViewById(R.id.list_listview);
		shadowOf(listView).populateItems();
		String[] titles = app.getResources().getStringArray(R.array.title_list);
		assertEquals(10, listView.getChildCount());
		for (int i = 0; i < 10; i++) {
			TextView text = (TextView) listView.getChildAt(i).findViewById(R.id.m_a_txt);
			// Rows are numbered from 1, so the first reads "1." followed by its title.
			assertEquals((i + 1) + "." + titles[i], text.getText().toString());
		}
		View box = list.findViewById(R.id.list_box);
		box.performClick();
		assertEquals(R.drawable.box2, shadowOf(box.getBackground()).getCreatedFromResId());
		box.performClick();
		assertEquals(R.drawable.box1, shadowOf(box.getBackground()).getCreatedFromResId());

		View row = listView.getChildAt(2);
		touch(row, MotionEvent.ACTION_DOWN, 5, 5);
		touch(row, MotionEvent.ACTION_UP, 5, 5);
		Intent page = shadowOf(list).getNextStartedActivity();
		assertEquals(TurnPageActivity.class.getName(), page.getComponent().getClassName());
		// Row children count from 0 but page ids start at 1, so the third row opens page 3.
		assertEquals(3, page.getIntExtra(Const.PAGE_ID, 0));

		controller.pause();
		playback.start(3, true);
		controller.resume();
		// Resuming the list switches playback from song 3 back to song 0.
		assertEquals(0, playback.getSongid());
		assertEquals(SONG, shadowOf(player).getSourceUri());

		WebLite lite = new WebLite(app);
		DownLoadFileWithBreak download = new DownLoadFileWithBreak(app, lite.musicGetNetPath(5),
				app.getString(R.string.save_path), "s5.mp3", 5);
		Const.loadMap.put(5, download);
		// State 1 marks song 5 as downloading, with its download registered in Const.loadMap.
		lite.musicUpdateState(5, 1);
		controller.pause().stop().destroy();
		assertEquals(-1, playback.getStatus());
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		// Destroying the list moved song 5 to state 2 in both the database and the download
		// object, and dropped the map.
		assertEquals(2, lite.musicGetStateById(5));
		assertEquals(2, download.GetState());
		assertNull(Const.loadMap);
	}
}
