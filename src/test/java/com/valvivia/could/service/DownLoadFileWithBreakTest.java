/*
 * Runs DownLoadFileWithBreak against a local HTTP server and checks what it leaves behind: the
 * bytes under save_path, the progress and state rows in WebLite, and the FILE_LOADING and
 * FILE_COMPLETE broadcasts caught by the receiver registered in setUp. Each test resets the
 * database first, so song 1 always starts from its initial row. The states asserted are 0 once
 * complete, 2 when paused or failed, and 3 once cancelled.
 */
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

import com.sun.net.httpserver.HttpServer;
import com.valvivia.data.Const;
import com.valvivia.love.could.AppTest;
import com.valvivia.love.could.R;
import com.valvivia.sqlite.WebLite;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import songserver.SongServer;

public class DownLoadFileWithBreakTest extends AppTest {
	private WebLite lite;
	private File file;
	private DownLoadFileWithBreak download;
	private List<String> broadcasts = new ArrayList<String>();

	@Before
	public void setUp() {
		lite = new WebLite(app);
		lite.reset();
		// The download writes s1.mp3 directly under save_path, so file is where its bytes land.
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
		// Progress must have been broadcast before completion.
		assertTrue(broadcasts.indexOf(Const.FILE_LOADING) < broadcasts.indexOf(Const.FILE_COMPLETE));
		assertEquals(0, lite.musicGetStateById(1));
		assertEquals(100, lite.loadGetPercent(1));
		// 600 frames of 417 bytes make 250200 bytes, both as the stored total and as what is on
		// disk.
		assertEquals(417 * 600, lite.loadGetTotal(1));
		assertEquals(417 * 600, lite.loadGetLocal(1));
		assertArrayEquals(mp3(600), Files.readAllBytes(file.toPath()));

		// Started again once the song is gone, it fetches it anew.
		file.delete();
		broadcasts.clear();
		download.Start();
		assertTrue(waitFor(() -> broadcasts.contains(Const.FILE_COMPLETE)));
	}

	@Test
	public void failsAsPausedAndStartsAgain() throws Exception {
		download.Start();
		// With no server yet, the first start fails and the state settles at 2.
		assertTrue(waitFor(() -> lite.musicGetStateById(1) == 2));
		serveSongs(600, 1);
		download.Start();
		assertTrue(waitFor(() -> broadcasts.contains(Const.FILE_COMPLETE)));
		assertArrayEquals(mp3(600), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void startsAfterAPauseOnlyOnceTheOldReadEnds() throws Exception {
		byte[] song = mp3(100);
		CountDownLatch hold = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", SongServer.PORT), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		// The first answer stops halfway until the test lets it go on; a Range answer comes whole.
		server.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			// A header of bytes=20000- gives from = 20000, so the 206 answer carries the last
			// 21700 of the 41700 bytes.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
			exchange.sendResponseHeaders(range == null ? 200 : 206, song.length - from);
			OutputStream out = exchange.getResponseBody();
			try {
				if (range == null) {
					out.write(song, 0, 20000);
					out.flush();
					hold.await();
					from = 20000;
				}
				out.write(song, from, song.length - from);
				out.close();
			} catch (Exception e) {
			}
		});
		server.start();
		try {
			download.Start();
			// At this point the first read is blocked after 20000 bytes.
			assertTrue(waitFor(() -> lite.loadGetLocal(1) == 20000));
			download.Pause();
			// The restart happens while the old connection is still held. After the hold is
			// released the old read finishes, yet the file must still equal the song.
			download.Start();
			Thread.sleep(1000);
			hold.countDown();
			assertTrue(waitFor(() -> broadcasts.contains(Const.FILE_COMPLETE)));
			// Gives the old read time to finish before the file is compared.
			Thread.sleep(300);
			assertArrayEquals(song, Files.readAllBytes(file.toPath()));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void resumesFromThePartialFile() throws Exception {
		serveSongs(600, 1);
		file.getParentFile().mkdirs();
		// The partial file is 41705 bytes, five bytes into the 101st frame, so the resume point
		// falls mid-frame.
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
		// Once the pause has settled, the local count must not move over a further 300 ms.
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
		// With ten free blocks, checkSD is true for one byte under ten blocks and false at exactly
		// ten. The download that follows is expected to write nothing.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
		assertTrue(download.checkSD(ShadowStatFs.BLOCK_SIZE * 10 - 1));
		assertFalse(download.checkSD(ShadowStatFs.BLOCK_SIZE * 10));
		serveSongs(600, 1);
		download.Start();
		Thread.sleep(500);
		assertEquals(0, file.length());
		// Delivers any queued broadcasts, so a late FILE_COMPLETE would be seen.
		idle();
		assertFalse(broadcasts.contains(Const.FILE_COMPLETE));
	}
}
