/*
 * Observable downloader that fetches one URL into a file on a thread of its own and notifies
 * observers on every status change and after every chunk. The argument constructor, setData and
 * initDownload all reset the counters and start a thread at once. resume starts a new thread that
 * continues from downloaded with an open Range header. The status codes index STATUSES.
 */
package com.valvivia.could.service;

import android.os.Handler;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Observable;

public class DownLoadMusic extends Observable implements Runnable {

	public static final int DOWNLOADING = 0;
	public static final int PAUSED = 1;
	public static final int COMPLETE = 2;
	public static final int CANCELLED = 3;
	public static final int ERROR = 4;

	/**
	 * Indexed by the status codes, e.g. STATUSES[PAUSED] is "Paused".
	 */
	public static final String[] STATUSES = { "Downloading", "Paused",
			"Complete", "Cancelled", "Error" };

	private static final int MAX_BUFFER_SIZE = 1024 * 4;

	private URL url;
	private File path;

	/**
	 * -1 until the first response sets it from Content-Length; later runs keep that first value.
	 */
	private int size=0;
	/**
	 * Bytes written so far, also the Range start and the seek offset when resuming.
	 */
	private int downloaded=0;

	/**
	 * Each download has its own, so pausing or cancelling one leaves the others running.
	 */
	public int status;
	
	private int songId;
	
	private Handler handler;
	
	

	public int getDownloaded() {
		return downloaded;
	}

	public void setDownloaded(int downloaded) {
		this.downloaded = downloaded;
	}

	/**
	 * Starts the thread before the constructor returns, before any observer can be added to the
	 * new object.
	 */
	public DownLoadMusic(Handler h, URL url, File path, int songid) {
		this.handler=h;
		this.url = url;
		this.path = path;
		this.songId = songid;
		size = -1;
		downloaded = 0;
		status = DOWNLOADING;
		download();
	}
	
	public void setData(URL url, File path, int songid){
		this.url = url;
		this.path = path;
		this.songId = songid;
		size = -1;
		downloaded = 0;
		status = DOWNLOADING;
		download();
	}

	/**
	 * Leaves url null; initDownload or setData must be called before the thread runs.
	 */
	public DownLoadMusic() {
	};
	
	public void initDownload(URL url, File path, int songid){
		this.url = url;
		this.path = path;
		this.songId = songid;
		size = -1;
		downloaded = 0;
		status = DOWNLOADING;
		download();
	}

	public int getSongId() {
		return songId;
	}

	public String getUrl() {
		return url.toString();
	}

	public int getSize() {
		return size;
	}

	/**
	 * A float percent, e.g. 1024 of 4096 gives 25.0.
	 */
	public float getProgress() {
		return ((float) downloaded / size) * 100;
	}
	
	public int getNowSize() {
		return downloaded;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Only changes the status; the loop leaves after its current read when it sees the change.
	 */
	public void pause() {
		status = PAUSED;
		stateChanged();
	}

	/**
	 * Starts a new thread that resumes at downloaded; it does not wait for any earlier thread.
	 */
	public void resume() {
		status = DOWNLOADING;
		stateChanged();
		download();
	}

	public void cancel() {
		status = CANCELLED;
		stateChanged();
	}

	private void error() {
		status = ERROR;
		stateChanged();
	}

	private void download() {
		Thread thread = new Thread(this);
		thread.start();
	}

	private String getFileName(URL url) {
		String fileName = url.getFile();
		return fileName.substring(fileName.lastIndexOf('/') + 1);
	}

	public void run() {
		RandomAccessFile file = null;
		InputStream stream = null;

		try {
			long t = System.currentTimeMillis();
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
			connection.setRequestProperty("user-agent", "BobMusic/and2.1");
			connection.connect();
			System.out.println("start download:" + (System.currentTimeMillis() - t));
			// A status outside 2xx sets ERROR, so the read loop below never runs and COMPLETE is
			// not set.
			if (connection.getResponseCode() / 100 != 2) {
				error();
			}

			int contentLength = connection.getContentLength();

			// An unknown length ends here, as no file can be mapped to it.
			if (contentLength < 1) {
				error();
				return;
			}
			
			if (size == -1) {
				size = contentLength;
				stateChanged();
			}


			
			int len=contentLength;
			// Mapping the first len bytes grows the file to at least that length before any write;
			// the channel is closed at once.
			FileChannel fc =new RandomAccessFile(path, "rw").getChannel();
			fc.map(FileChannel.MapMode.READ_WRITE, 0, len);
			fc.close();
			file = new RandomAccessFile(path, "rw");
			// Seek to the resume position.
			file.seek(downloaded);
			
			stream = connection.getInputStream();
			byte[] buffer;
			// It ends at size, where the buffer would have no room and a read would give 0.
			while (status == DOWNLOADING && downloaded < size) {
				// The buffer never exceeds what is left: size 10000 with 8192 downloaded gives
				// 1808.
				if (size - downloaded > MAX_BUFFER_SIZE) {
					buffer = new byte[MAX_BUFFER_SIZE];
				} else {
					buffer = new byte[size - downloaded];
				}
				int read = stream.read(buffer);
				if (read == -1) {
					break;
				} else {
					file.write(buffer, 0, read);
					downloaded += read;
					stateChanged();
				}
			}
			// Still DOWNLOADING here whether size was reached or the stream ended early, and both
			// cases become COMPLETE.
			if (status == DOWNLOADING) {
				status = COMPLETE;
				stateChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
			error();
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (Exception e) {
				}
			}
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private void stateChanged() {
		// Observable sends nothing unless setChanged is called first.
		setChanged();
		notifyObservers();
	}
}
