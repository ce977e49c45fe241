/*
 * Tests DownLoadMusic by itself: an Observable that writes a URL into a file and reports its
 * status. The cases are a full download watched by an observer, a resume from a byte position, a
 * missing song, and a body stream that answers an empty read with 0.
 */
package com.valvivia.could.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvivia.love.could.AppTest;

import org.junit.Test;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class DownLoadMusicTest extends AppTest {

	@Test
	public void downloadsIntoAFileWithObservers() throws Exception {
		serveSongs(600, 1);
		File file = File.createTempFile("song", ".mp3");
		DownLoadMusic download = new DownLoadMusic();
		List<Integer> seen = new ArrayList<Integer>();
		// Each notification records the status at that moment, so the list holds the sequence of
		// states.
		download.addObserver((o, arg) -> seen.add(download.getStatus()));
		download.initDownload(new URL("http://localhost:18080/s1.mp3"), file, 1);
		assertTrue(waitFor(() -> download.getStatus() == DownLoadMusic.COMPLETE));
		assertEquals(417 * 600, download.getSize());
		assertEquals(417 * 600, download.getNowSize());
		assertEquals(100f, download.getProgress(), 0);
		assertEquals(Integer.valueOf(DownLoadMusic.COMPLETE), seen.get(seen.size() - 1));
		// At least two notifications came before the final COMPLETE.
		assertTrue(seen.size() > 2);
		assertArrayEquals(mp3(600), Files.readAllBytes(file.toPath()));

		// Resumed from a position, only the rest is fetched with Range.
		RandomAccessFile tail = new RandomAccessFile(file, "rw");
		// Zeroes 1000 bytes from offset 41705, so the file matches the song again only if the rest
		// is fetched from that offset.
		tail.seek(417 * 100 + 5);
		tail.write(new byte[1000]);
		tail.close();
		download.pause();
		assertEquals(DownLoadMusic.PAUSED, download.getStatus());
		download.setDownloaded(417 * 100 + 5);
		download.resume();
		assertTrue(waitFor(() -> download.getStatus() == DownLoadMusic.COMPLETE));
		assertArrayEquals(mp3(600), Files.readAllBytes(file.toPath()));
		file.delete();
	}

	@Test
	public void reportsAMissingSongAsError() throws Exception {
		// Called with frames 1 and no ids, the server holds no songs, so s9.mp3 is missing.
		serveSongs(1);
		File file = File.createTempFile("song", ".mp3");
		DownLoadMusic download = new DownLoadMusic(null, new URL("http://localhost:18080/s9.mp3"), file, 9);
		assertTrue(waitFor(() -> download.getStatus() == DownLoadMusic.ERROR));
		file.delete();
	}

	@Test
	public void endsAtItsSizeAndKeepsItsOwnStatus() throws Exception {
		// A body whose stream, like InputStream, answers a read of no bytes with 0.
		URL url = new URL(null, "http://localhost/s1.mp3", new URLStreamHandler() {
			// No server is involved: every connection is this fake, which always answers 200 with
			// a length of 8340 bytes and the 20 frames as its body.
			protected URLConnection openConnection(URL u) {
				return new HttpURLConnection(u) {
					public void connect() {
					}

					public void disconnect() {
					}

					public boolean usingProxy() {
						return false;
					}

					public int getResponseCode() {
						return 200;
					}

					public int getContentLength() {
						return 417 * 20;
					}

					public InputStream getInputStream() {
						return new BufferedInputStream(new ByteArrayInputStream(mp3(20)));
					}
				};
			}
		});
		File file = File.createTempFile("song", ".mp3");
		DownLoadMusic download = new DownLoadMusic(null, url, file, 1);
		// The download must stop at the announced 8340 bytes.
		assertTrue(waitFor(() -> download.getStatus() == DownLoadMusic.COMPLETE));
		assertArrayEquals(mp3(20), Files.readAllBytes(file.toPath()));

		// Pausing another download leaves this one complete.
		new DownLoadMusic(null, url, file, 2).pause();
		assertEquals(DownLoadMusic.COMPLETE, download.getStatus());
		file.delete();
	}
}
