/*
 * Broadcast action names, the intent extra keys that go with them and the folder for online songs,
 * shared by the service and its receivers, plus some mutable static state.
 */
package com.valvivia.data;

import android.app.Activity;

import com.valvivia.could.service.DownLoadFileWithBreak;

import java.util.Map;

public class Const {

	public static final String FILE_LOADING = "com.valvivia.love.could.file.loading";
	public static final String FILE_COMPLETE = "com.valvivia.love.could.file.complete";
	public static final String FILE_LOADING_ID = "file_loading_id";
	public static final String FILE_COMPLETE_ID = "file_com_id";
	public static final String PLAY_END = "com.valvivia.love.could.play.end";
	public static final String TMP_FILE_LOADING = "com.valvivia.love.could.tmp.loading";
	public static final String TMP_IS_LOADING = "tmp_is_loading";
	public static final String LOADITEM_COUNT_CHANGE = "com.valvivia.love.could.loaditem_count_change";
	public static final String NO_NET = "com.valvivia.love.could.no_net";
	/**
	 * Has a trailing slash because it is a folder that playOnline creates.
	 */
	public static final String ONLINE_MP3_FILE = "/sdcard/album/mp3/";
	public static final String DOWNLOAD_TITLE_FLASH = "com.valvivia.love.could.download.title.flash";
	public static String PAGE_ID = "PAGE_ID";
	public static Activity TURN_ACTIVITY=null;
	/**
	 * Starts as null, so code that reads it must check for null before using it.
	 */
	public static Map<Integer,DownLoadFileWithBreak> loadMap = null;//下载中的列表
}
