/*
 * Static helpers for network questions: whether a connection is up and of what kind, which carrier
 * constant the SIM's IMSI prefix maps to, opening an HTTP connection through the system default
 * proxy when one is set, fetching a URL's text, and rating throughput. The throughput pair shares
 * two longs in the NET_TRA_TABLE preferences. startNetTranslateSatate zeroes them, and each later
 * getNetTranslateSatate call adds its sample until the summed time reaches a threshold, then rates
 * the speed and zeroes them again.
 */
package com.valvivia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

public class NetUtil {
	/**
	 * NONET, WIFI and GPRS come from getNetType, the NET_ values from getNetTranslateSatate and
	 * the rest from getMoblieNetType; WIFI, NET_UNBLOCK and NO_MOBILE_NET are all 0, so a value
	 * only means something next to the method that returned it.
	 */
	public final static int NONET = -1;

	public final static int WIFI = 0;

	public final static int GPRS = 1;

	public final static int NET_UNBLOCK = 0;// 网络通畅

	public final static int NET_SLOW = 1;// 网络太慢

	public final static int NET_BLOCK = 2;// 无网络

	public final static int NO_MOBILE_NET = 0;

	public final static int YIDONG = 1;

	public final static int LIANTONG = 2;

	public final static int DIANXIN = 3;

	/**
	 * 判断网络连接是否可用
	 * 
	 * @param context
	 *            上下文
	 * @return true使用 false不可用
	 */
	public static boolean availableNet(Context context) {
		ConnectivityManager connectManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectManager.getActiveNetworkInfo();
		NetworkInfo mobNetInfo = connectManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Only an active network in the CONNECTED state gives true; an absent or still-connecting
		// network gives false.
		if (activeNetInfo != null
				&& activeNetInfo.getState() == NetworkInfo.State.CONNECTED)
			return true;
		else if (mobNetInfo != null
				&& mobNetInfo.getState() != NetworkInfo.State.CONNECTED)
			return false;
		else
			return false;
	}

	/**
	 * 获取当前连接网络的类型
	 * 
	 * @param context
	 *            上下文
	 * @return @see NetUtil.WIFI 或 @see NetUtil.GPRS 或 @see NetUtil.NONET
	 */
	public static int getNetType(Context context) {
		// No active network, or a type other than WIFI or MOBILE, stays NONET.
		int lnType = NONET;
		ConnectivityManager connectManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectManager.getActiveNetworkInfo();

		if (activeNetInfo != null) {
			System.out.println("activeNetInfo:" + activeNetInfo.getTypeName());
			if (activeNetInfo.getTypeName().equals("WIFI"))
				lnType = WIFI;
			if (activeNetInfo.getTypeName().equals("MOBILE"))
				lnType = GPRS;
		}
		return lnType;
	}

	/**
	 * 获取手机SIM卡网络类型
	 * 
	 * @param context
	 * @return
	 */
	public static int getMoblieNetType(Context context) {
		// 获取本地网络供应商
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A null subscriber id returns NO_MOBILE_NET, and an id shorter than five characters would
		// make substring throw.
		if (tm.getSubscriberId() != null) {
			// IMSI前5位数字是MCC（mobile country code[移动国家代码]）,
			// 规定用3位数字表示
			// IMSI紧跟在MCC后面的2个字符是MNC（mobile network code[移动网络代码]);
			// 规定用2位数字表示
			String imsi = tm.getSubscriberId().substring(0, 5);
			Log.e("SIM卡网络类型", imsi);
			// Any prefix outside these five falls through to NO_MOBILE_NET.
			if (imsi.equals("46000") // 这是中国移动的IMSI标识。
					|| imsi.equals("46002") || imsi.equals("46007")) {
				return YIDONG;
			} else if (imsi.equals("46001")) {
				return LIANTONG;
			} else if (imsi.equals("46003")) {
				return DIANXIN;
			}

		}

		return NO_MOBILE_NET;

	}

	/**
	 * 获取URL网络连接
	 * 
	 * @param urlPath
	 * @return
	 */
	public static HttpURLConnection getURLConnection(String urlPath)
			throws Exception {
		HttpURLConnection conn = null;
		// getDefaultHost returns null when no proxy is set, and the connection is then opened
		// directly.
		String proxyHost = android.net.Proxy.getDefaultHost();
		if (proxyHost != null) {
			java.net.Proxy p = new java.net.Proxy(java.net.Proxy.Type.HTTP,
					new InetSocketAddress(android.net.Proxy.getDefaultHost(),
							android.net.Proxy.getDefaultPort()));
			// openConnection only creates the connection object; nothing goes over the network
			// until the caller connects or reads.
			conn = (HttpURLConnection) new URL(urlPath).openConnection(p);
		} else {
			conn = (HttpURLConnection) new URL(urlPath).openConnection();
		}
		return conn;
	}

	/**
	 * **开始判断网络的连接***
	 * 
	 * @param context
	 */
	public static void startNetTranslateSatate(Context context) {
		SharedPreferences netShare = context.getSharedPreferences(
				"NET_TRA_TABLE", Context.MODE_PRIVATE);
		// Zeroing both counters starts a fresh measuring window for getNetTranslateSatate.
		netShare.edit().putLong("DOWNLOAD_SIZE", 0).commit();
		netShare.edit().putLong("CHECK_TIME", 0).commit();

	}

	/***
	 * 获取网络的连接状态
	 * 
	 * @param context
	 *            应用环境变量
	 * @param downloadSize
	 *            下载的流量
	 * @param checkTime
	 *            下载的阶段时间
	 * @param speedFlag
	 *            网络判断的标准速度
	 * @return 网络的状态 通畅 -- 0 缓慢 -- 1 中断 -- 2
	 */
	public static int getNetTranslateSatate(Context context, long checkTime,
			long downloadSize, long speedFlag, int resultTime) {
		int result = NET_UNBLOCK;

		SharedPreferences netShare = context.getSharedPreferences(
				"NET_TRA_TABLE", Context.MODE_PRIVATE);

		long tempSize = netShare.getLong("DOWNLOAD_SIZE", 0);

		long tempTime = netShare.getLong("CHECK_TIME", 0);

		// Example: stored 300 ms and 2000 bytes plus a sample of 800 ms and 6000 bytes with
		// resultTime 1000 gives 1100 >= 1000 and a speed of 8000 / (1100 / 1000 = 1) = 8000, which
		// is NET_UNBLOCK when speedFlag is 5000.
		if ((tempTime + checkTime) >= resultTime) {
			long tempSpeed = (tempSize + downloadSize)
					/ ((tempTime + checkTime) / 1000);

			netShare.edit().putLong("DOWNLOAD_SIZE", 0).commit();

			netShare.edit().putLong("CHECK_TIME", 0).commit();

			// A speed that integer division has cut down to 0 also counts as NET_BLOCK.
			if (tempSpeed == 0)
				result = NetUtil.NET_BLOCK;

			else if (tempSpeed >= speedFlag)
				result = NetUtil.NET_UNBLOCK;
			else
				result = NetUtil.NET_SLOW;

		} else {
			// Below the threshold the sample is only added to the stored sums and the default
			// NET_UNBLOCK comes back.
			netShare.edit().putLong("DOWNLOAD_SIZE",
					downloadSize + tempSize).commit();

			netShare.edit().putLong("CHECK_TIME", checkTime + tempTime)
					.commit();
		}

		return result;
	}
	
	/**
	 * Lines are joined with no separator, so "a\nb" comes back as "ab". Returns null if the
	 * connection or the reading fails.
	 */
	public static String getServerString(String path){
		StringBuffer buff=null;
		//获取服务器返回的文本
		try {
			HttpURLConnection conn = NetUtil.getURLConnection(path);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// The body is always decoded as UTF-8, whatever charset the server declares.
			InputStreamReader isr = new InputStreamReader(is, "utf-8");
			BufferedReader breader = new BufferedReader(isr);
			buff=new StringBuffer();
			String tt = null;
			while ((tt = breader.readLine()) != null) {
				buff.append(tt);
			}
			is.close();
			breader.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, even after some lines were read, throws away the partial text.
			buff = null;

		}
		return buff==null?null:buff.toString().replaceAll("\r", "").replaceAll("\n", "");
	}

}
