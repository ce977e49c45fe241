/*
 * Checks the first launch of the cover activity: ten song rows at state 3 with their net and local
 * paths and 0 percent, a notification, MusicService started and bound, and an empty download map.
 * It then checks the cover click, the back key clearing the notification, and the rebuilding of
 * downloads on a second launch.
 */
package com.valvivia.love.could;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.valvivia.could.service.MusicService;
import com.valvivia.data.Const;
import com.valvivia.sqlite.WebLite;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

public class MyLoveCouldActivityTest extends AppTest {

	@Test
	public void opensApp() {
		MyLoveCouldActivity activity = Robolectric.buildActivity(MyLoveCouldActivity.class).setup().get();
		idle();
		View cover = activity.findViewById(R.id.main_layout);
		assertEquals(R.drawable.cover, shadowOf(cover.getBackground()).getCreatedFromResId());
		WebLite lite = new WebLite(app);
		for (int id = 1; id <= 10; id++) {
			// State 3 is also the state a cancelled or deleted download returns to.
			assertEquals(3, lite.musicGetStateById(id));
			assertEquals(app.getResources().getStringArray(R.array.song_link)[id - 1], lite.musicGetNetPath(id));
			assertEquals(app.getString(R.string.save_path) + "s" + id + ".mp3", lite.musicGetLocPath(id));
			assertEquals(0, lite.loadGetPercent(id));
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("爱情音阅盒", shadowOf(nm).getNotification(R.drawable.icon).tickerText);
		assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNotNull(MyLoveCouldActivity.myService);
		assertTrue(Const.loadMap.isEmpty());

		cover.performClick();
		assertEquals(ListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Opening the list finishes the cover.
		assertTrue(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, shadowOf(nm).size());

		// Opened again with a song in the download list, the app rebuilds its download.
		lite.musicUpdateState(4, 2);
		Robolectric.buildActivity(MyLoveCouldActivity.class).setup();
		// State 2 marks song 4 as a paused download, so the second launch puts only it in the map.
		assertEquals(Collections.singleton(4), Const.loadMap.keySet());
	}
}
