/*
 * Base class for every test here. setUpHost runs before each test: it resets static app state and
 * fakes media, storage and the bound MusicService. cleanUp stops the song server and removes what
 * was written. Subclasses call serveSongs to start a server, network to switch connectivity, and
 * waitFor or idle to let main-looper work and background threads catch up.
 */
package com.valvivia.love.could;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.valvivia.could.service.MusicService;
import com.valvivia.data.Const;

import org.eclipse.jetty.server.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import songserver.SongServer;

/**
 * The host's part for the app's tests: MusicService bound as Android would bind it, media for
 * MediaPlayer, storage, the network and the song server. Removes what the app wrote under /sdcard.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;
	protected MediaPlayer player;
	protected File songs;
	private Server server;
	private NetworkInfo connected;

	@Before
	public void setUpHost() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Static references left by an earlier test are cleared, so its service binding and
		// download map do not carry over.
		MyLoveCouldActivity.myService = null;
		Const.loadMap = null;
		// Every media source lasts 1000 ms and prepares with no delay, so idling the looper for
		// 1500 ms lets a song end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Keeps the newest MediaPlayer the app creates, for tests to inspect.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
		MusicService service = Robolectric.setupService(MusicService.class);
		// bindService for MusicService then hands back this service's binder, as the system would.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MusicService.class), service.onBind(null));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 100000 free and available blocks, far more than any song here needs.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@After
	public void cleanUp() throws Exception {
		if (server != null) {
			server.stop();
		}
		// songs is null in tests that never call serveSongs, which the null check covers.
		for (File f : new File[] { new File(app.getString(R.string.save_path)), new File(Const.ONLINE_MP3_FILE), songs }) {
			File[] files = f == null ? null : f.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
			// The folders go too, up to the first that holds something else.
			for (File dir = f; dir != null && dir.delete(); dir = dir.getParentFile()) {
			}
		}
	}

	/** Silent MPEG-1 layer III frames, 128 kbps. */
	protected static byte[] mp3(int frames) {
		// Each frame is 417 bytes, with its header in the first three bytes and zeros after. So n
		// frames make 417 * n bytes, and 600 frames make 250200.
		byte[] data = new byte[417 * frames];
		for (int i = 0; i < data.length; i += 417) {
			data[i] = (byte) 0xFF;
			data[i + 1] = (byte) 0xFB;
			data[i + 2] = (byte) 0x90;
		}
		return data;
	}

	/** Serves s<id>.mp3 of the given frames each on song_link's port. */
	protected void serveSongs(int frames, int... ids) throws Exception {
		// Each call makes a new temporary folder and keeps it in songs for cleanUp to empty.
		songs = Files.createTempDirectory("songs").toFile();
		for (int id : ids) {
			Files.write(new File(songs, "s" + id + ".mp3").toPath(), mp3(frames));
		}
		server = SongServer.start(songs, SongServer.PORT);
	}

	protected void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connected == null) {
			// The first call remembers the real network info, so network(true) can restore it
			// after network(false).
			connected = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(on ? connected : null);
	}

	protected static void touch(View v, int action, float x, float y) {
		// The event has time 0 and no meta state, and is dispatched straight to the view.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, ten seconds at most. */
	protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of 50 ms give the ten seconds. The looper is idled before each check so that
		// posted work runs first.
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
