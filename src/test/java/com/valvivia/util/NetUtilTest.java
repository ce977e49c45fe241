/*
 * Checks NetUtil's network queries against Robolectric's connectivity and telephony shadows:
 * whether a network is up and of which kind, and the carrier read from the subscriber id. It also
 * checks the speed verdict over a window and reading a text file over HTTP. The HTTP cases use the
 * server that serveSongs starts on port 18080 and, for a reply cut short, a raw socket.
 */
package com.valvivia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.valvivia.love.could.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

public class NetUtilTest extends AppTest {

	/**
	 * Sets the active network that NetUtil reads. The type name is written into mTypeName by
	 * reflection so that getTypeName() on the info returns name.
	 */
	private void active(int type, String name, NetworkInfo.State state) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, state);
		ReflectionHelpers.setField(info, "mTypeName", name);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	@Test
	public void tellsWhetherAndWhichNetwork() {
		// Connected Wi-Fi gives WIFI and connected mobile gives GPRS. A disconnected network, or
		// none after network(false), counts as unavailable, and no network at all gives NONET.
		active(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.CONNECTED);
		assertTrue(NetUtil.availableNet(app));
		assertEquals(NetUtil.WIFI, NetUtil.getNetType(app));
		active(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.CONNECTED);
		assertEquals(NetUtil.GPRS, NetUtil.getNetType(app));
		active(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.DISCONNECTED);
		assertFalse(NetUtil.availableNet(app));
		network(false);
		assertFalse(NetUtil.availableNet(app));
		assertEquals(NetUtil.NONET, NetUtil.getNetType(app));
	}

	@Test
	public void tellsTheCarrierFromTheImsi() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a subscriber id the result is NO_MOBILE_NET. The ids differ only in their
		// leading digits, which pick YIDONG, LIANTONG or DIANXIN, and the other prefix also gives
		// NO_MOBILE_NET.
		assertEquals(NetUtil.NO_MOBILE_NET, NetUtil.getMoblieNetType(app));
		String[] imsi = { "460021234567890", "460011234567890", "460031234567890", "310260000000000" };
		int[] carrier = { NetUtil.YIDONG, NetUtil.LIANTONG, NetUtil.DIANXIN, NetUtil.NO_MOBILE_NET };
		for (int i = 0; i < imsi.length; i++) {
			shadowOf(tm).setSubscriberId(imsi[i]);
			assertEquals(carrier[i], NetUtil.getMoblieNetType(app));
		}
	}

	@Test
	public void judgesTheSpeedOverAWindow() {
		// The verdicts are asked in this order after startNetTranslateSatate. The last two calls
		// differ only in the second argument, with 0 giving NET_BLOCK and 300000 giving
		// NET_UNBLOCK.
		NetUtil.startNetTranslateSatate(app);
		assertEquals(NetUtil.NET_UNBLOCK, NetUtil.getNetTranslateSatate(app, 1000, 50000, 100000, 3000));
		assertEquals(NetUtil.NET_SLOW, NetUtil.getNetTranslateSatate(app, 2000, 100000, 100000, 3000));
		assertEquals(NetUtil.NET_BLOCK, NetUtil.getNetTranslateSatate(app, 3000, 0, 100000, 3000));
		assertEquals(NetUtil.NET_UNBLOCK, NetUtil.getNetTranslateSatate(app, 3000, 300000, 100000, 3000));
	}

	@Test
	public void readsAServersText() throws Exception {
		serveSongs(1);
		// The server answers t.txt from the songs folder. Both CRLF and LF line breaks are dropped
		// and the UTF-8 character is kept, while a missing file gives null.
		Files.write(new File(songs, "t.txt").toPath(), "爱\r\nb\n".getBytes("UTF-8"));
		assertEquals("爱b", NetUtil.getServerString("http://localhost:18080/t.txt"));
		assertNull(NetUtil.getServerString("http://localhost:18080/none.txt"));

		// An answer that breaks off gives no text rather than its first part.
		try (ServerSocket socket = new ServerSocket(0)) {
			// Port 0 lets the system pick a free port. The thread reads the request before
			// replying, then sends one two-byte chunk with no closing zero-size chunk and closes
			// the socket.
			new Thread(() -> {
				try (Socket s = socket.accept()) {
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n2\r\na\n\r\n".getBytes());
				} catch (Exception e) {
				}
			}).start();
			assertNull(NetUtil.getServerString("http://localhost:" + socket.getLocalPort() + "/t.txt"));
		}
	}
}
