package com.valvivia.could.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.valvivia.data.Const;
import com.valvivia.love.could.AppTest;
import com.valvivia.love.could.R;
import com.valvivia.sqlite.WebLite;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownLoadFileWithBreakTest extends AppTest {
	private WebLite lite;
	private File file;
	private DownLoadFileWithBreak download;
	private List<String> broadcasts = new ArrayList<String>();

	@Before
	public void setUp() {
		lite = new WebLite(app);
		lite.reset();
		String save = app.getString(R.string.save_path);
		file = new File(save + "s1.mp3");
		download = new DownLoadFileWithBreak(app, lite.musicGetNetPath(1), save, "s1.mp3", 1);
		IntentFilter filter = new IntentFilter(Const.FILE_LOADING);
		filter.addAction(Const.FILE_COMPLETE);
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent.getAction());
			}
		}, filter);
	}

	@Test
	public void downloadsAndKeepsProgress() throws Exception {
		serveSongs(600, 1);
		download.Start();
		assertTrue(waitFor(() -> broadcasts.contains(Const.FILE_COMPLETE)));
		assertTrue(broadcasts.indexOf(Const.FILE_LOADING) < broadcasts.indexOf(Const.FILE_COMPLETE));
		assertEquals(0, lite.musicGetStateById(1));
		assertEquals(100, lite.loadGetPercent(1));
		assertEquals(417 * 600, lite.loadGetTotal(1));
		assertEquals(417 * 600, lite.loadGetLocal(1));
		assertArrayEquals(mp3(600), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void resumesFromThePartialFile() throws Exception {
		serveSongs(600, 1);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), Arrays.copyOf(mp3(600), 417 * 100 + 5));
		lite.loadUpdateTotal(1, 417 * 600);
		lite.musicUpdateState(1, 2);
		download.Start();
		assertTrue(waitFor(() -> lite.musicGetStateById(1) == 0));
		assertArrayEquals(mp3(600), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void pausesAndCancels() throws Exception {
		serveSongs(25000, 1);
		download.Start();
		assertTrue(waitFor(() -> lite.loadGetLocal(1) > 0));
		download.Pause();
		Thread.sleep(300);
		long local = lite.loadGetLocal(1);
		Thread.sleep(300);
		assertEquals(local, lite.loadGetLocal(1));
		assertEquals(2, lite.musicGetStateById(1));

		download.Start();
		assertTrue(waitFor(() -> lite.loadGetLocal(1) > local));
		download.Cancel();
		Thread.sleep(300);
		assertEquals(3, lite.musicGetStateById(1));
		assertFalse(file.exists());
	}

	@Test
	public void refusesWhenStorageIsShort() throws Exception {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
		assertTrue(download.checkSD(ShadowStatFs.BLOCK_SIZE * 10 - 1));
		assertFalse(download.checkSD(ShadowStatFs.BLOCK_SIZE * 10));
		serveSongs(600, 1);
		download.Start();
		Thread.sleep(500);
		assertEquals(0, file.length());
		idle();
		assertFalse(broadcasts.contains(Const.FILE_COMPLETE));
	}
}
