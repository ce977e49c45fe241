/*
 * A bound Android service that plays one song at a time through a single MediaPlayer and takes its
 * commands through an IPlayback binder. start chooses the source: a bundled raw resource for id 0
 * or when there is no network, the local file when the database marks the song with state 0 and
 * the file exists, or otherwise a download into a temp file that a background thread plays once
 * enough bytes arrive. A second thread then pauses and resumes playback to keep it behind the
 * download. The binder, the completion callback and the call-state listener all share the status
 * field, and onCreate must run before any binder call because it creates the player.
 */
package com.valvivia.could.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.valvivia.data.Const;
import com.valvivia.sqlite.WebLite;
import com.valvivia.util.NetUtil;

import entagged.audioformats.AudioFile;
import entagged.audioformats.AudioFileIO;
import entagged.audioformats.exceptions.CannotReadException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MusicService extends Service {

    private MediaPlayer mediaPlayer;
    protected int songsID;
    private boolean loopFlag;
    private int status = -1; // -1=空闲 0=播放 1=暂停
    private boolean isOnline;
    /**
     * Public counters read only by getDownLoadPro in this class, which turns them into a
     * percentage.
     */
    public int downloadsize;
    public int totalsize;
    /**
     * Marks a pause made by onPreparedThread for buffering, so that it resumes only the pauses it
     * made.
     */
    private boolean isPause;
    /**
     * Ends the throttling loop; playOnline clears it for each new song and onPreparedThread sets
     * it once the downloaded size reaches the full size.
     */
    private boolean isDone;
    /**
     * Estimated length of the online song in milliseconds, from bytes * 8 / kbps; 4,000,000 bytes
     * at 128 kbps gives 250,000 ms.
     */
    private int alltime;
    private long righttime;
    /**
     * One temp file shared by every online song; it is deleted before each new download is set up.
     */
    private String onlineTempPath = "/sdcard/album/mp3/temp.mp3";
    private MyPhoneCallListener myPhoneCallListener;
    private TelephonyManager tm;
    /**
     * A single downloader reused across songs through setData, and read by both background
     * threads.
     */
    private DownLoadMusic downLoad;
    /**
     * Counts start() calls, so an online song's thread can tell that a later song took the player.
     */
    private volatile int playCount;
    private static final int MAX_BUFFER_SIZE = 4096;
    
    private Binder binder = new IPlayback.Stub() {

        public void play() throws RemoteException {
            mediaPlayer.start();
            status = 0;
        }

        // reset returns the player to its idle state so setDataSource can be called again,
        // whatever was playing before.
        public void start(int id, boolean loop) throws RemoteException {
            try {
                playCount++;
                songsID = id;
                loopFlag = loop;
                mediaPlayer.reset();
                if (id == 0) {
                    mediaPlayer.setDataSource(
                            MusicService.this,
                            Uri.parse("android.resource://"
                                    + getPackageName() + "/raw/song"));
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    status = 0;
                    return;
                } else if(!NetUtil.availableNet(MusicService.this)) {
                	mediaPlayer.setDataSource(
                            MusicService.this,
                            Uri.parse("android.resource://"
                                    + getPackageName() + "/raw/mr"));
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    status = 0;
                    return;
                }
                WebLite lite = new WebLite(MusicService.this);
                String fsPath = lite.musicGetLocPath(id);

                // 如果有正在下载的音乐则取消它
                if (downLoad != null && downLoad.getStatus() == DownLoadMusic.DOWNLOADING) {
                    downLoad.cancel();
                    downLoad.setDownloaded(0);
                }
                File file = new File(fsPath);
                int musState = lite.musicGetStateById(songsID);
                // Local playback needs both database state 0 and the file on disk; failing either,
                // the song streams.
                if (musState == 0 && file.exists()) {
                    isOnline = false;
                    mediaPlayer.setDataSource(fsPath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } else {
                    isOnline = true;
                    if (NetUtil.availableNet(MusicService.this)) {
                        if (!file.exists()) {
                            lite.musicUpdateState(songsID, 3);
                        }
                        // playOnline returns at once, so status becomes 0 below before any audio
                        // has actually started.
                        playOnline();
                    } else {
                        Intent broad = new Intent(Const.NO_NET);
                        sendBroadcast(broad);
                        // Returning here leaves status as it was before the call.
                        return;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Nothing plays after a failure, so the service is idle.
                status = -1;
                return;
            }
            status = 0;
        }

        public void pause() throws RemoteException {
            mediaPlayer.pause();
            status = 1;
        }

        public void stop() throws RemoteException {
            if (downLoad != null && downLoad.getStatus() == DownLoadMusic.DOWNLOADING){
                // The download is paused rather than cancelled, unlike in start.
                downLoad.pause();
            }
            mediaPlayer.stop();
            status = -1;
        }

        public int getStatus() throws RemoteException {
            return status;
        }

        public void noticeUser() throws RemoteException {
            noticeUser();

        }

        public void restart() throws RemoteException {
            mediaPlayer.start();
            status = 0;
        }

        public int getSongid() throws RemoteException {
            return songsID;
        }
    };

    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void onCreate() {
        songsID = 0;
        // Songs repeat by default until start is called with loop false.
        loopFlag = true;
        mediaPlayer = new MediaPlayer();

        mediaPlayer
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {

                        try {
                            // When looping, the finished track restarts; otherwise the player
                            // counts as paused and listeners get PLAY_END.
                            if (loopFlag) {
                            	mediaPlayer.start();
                            } else {
                                status = 1;
                              Intent broad = new Intent(Const.PLAY_END);
                              MusicService.this.sendBroadcast(broad);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        myPhoneCallListener = new MyPhoneCallListener();
        tm.listen(myPhoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        super.onCreate();
    }

    public void onDestroy() {
        // The listener is removed before the player is released so that no call event touches the
        // released player.
        tm.listen(myPhoneCallListener, PhoneStateListener.LISTEN_NONE);
        mediaPlayer.release();
        mediaPlayer = null;
        super.onDestroy();
    }

	public class MyPhoneCallListener extends PhoneStateListener {
		/**
		 * Set to 1 only when this listener paused a playing song, so that the end of the call
		 * resumes only that pause; a song the user paused before the call stays paused.
		 */
		int telState = 0;

		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {

			case TelephonyManager.CALL_STATE_IDLE:
				if (telState == 1 && status == 1) {
					// stop->start
					telState = 0;
					mediaPlayer.start();
					status = 0;
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (status == 0) { // 打电话
					// start->stop
					telState = 1;
					pauseSong();
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				if (status == 0) { // 打电话
					// start->stop
					telState = 1;
					pauseSong();
				}
				break;
			case 3:
				if (status == 0) {
					pauseSong();
				}
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

    private void pauseSong() {
        mediaPlayer.pause();
        status = 1;
    }

    /**
     * Runs the download and buffering on a new thread, because the wait below sleeps for whole
     * seconds.
     */
    private void playOnline() {

        File fspath = new File(Const.ONLINE_MP3_FILE);
        if (!fspath.exists()) {
            fspath.mkdirs();
        }
        // Each online song is throttled to its own download.
        isDone = false;
        // A snapshot of playCount; if start runs again before buffering ends, the two differ and
        // this thread leaves the player alone.
        final int count = playCount;
        Thread bufferThread = new Thread() {
            public void run() {
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyymmddhhmm");
                String timeStamp = sdf.format(date);
                WebLite lite = new WebLite(MusicService.this);
                String urlStr = lite.musicGetNetPath(songsID);
                try {
                    // Decoding twice undoes two layers of escaping, so %2520 becomes %20 and then
                    // a space.
                    urlStr = URLDecoder.decode(urlStr, "UTF-8");
                    urlStr = URLDecoder.decode(urlStr, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                String fileName = urlStr.substring(urlStr.lastIndexOf("/")+1, urlStr.length());
                File f = new File(onlineTempPath);
                if (f.isFile() && f.exists()) {
                    f.delete();
                }
                try {
                    if (downLoad == null){
                        downLoad = new DownLoadMusic(null,new URL(urlStr), f, songsID);
                    }else {
                        downLoad.setData(new URL(urlStr), f, songsID);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Intent broad = new Intent(Const.TMP_FILE_LOADING);
                    broad.putExtra(Const.TMP_IS_LOADING, true);
                    sendBroadcast(broad);
                    // Playback waits until 200000 bytes of the temp file exist or the download
                    // leaves DOWNLOADING. The loop checks once a second.
                    while (downLoad.getNowSize() < 200000
                            && downLoad.getStatus() == DownLoadMusic.DOWNLOADING) {
                        Log.e("downLoad.getNowSize()",
                                downLoad.getNowSize() + "");
                        Thread.sleep(1000);
                    }
                    broad = new Intent(Const.TMP_FILE_LOADING);
                    broad.putExtra(Const.TMP_IS_LOADING, false);
                    sendBroadcast(broad);
                    int bitrate = getInfo(onlineTempPath);
                    // An unreadable file gives a bitrate of 0, so 128 kbps is assumed to avoid
                    // dividing by zero.
                    if (bitrate == 0 ) bitrate = 128;
                    alltime = downLoad.getSize() * 8 / bitrate;
                    Log.e("onlineTempPath", onlineTempPath);
                    // A download that finished during the wait plays too, unless another song was
                    // started meanwhile.
                    if (count == playCount && (downLoad.getStatus() == DownLoadMusic.DOWNLOADING || downLoad.getStatus() == DownLoadMusic.COMPLETE)) {
                        // For online songs, the throttling thread starts as soon as the player is
                        // prepared, and playback starts right after.
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    public void onPrepared(MediaPlayer mp) {
                                        if (isOnline) {
                                            new Thread() {
                                                public void run() {
                                                    try {
                                                        onPreparedThread();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }.start();
                                            Log.e("","<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                                        }
                                            mediaPlayer.start();
                                    }
                                });
                        mediaPlayer.setDataSource(onlineTempPath);
                        mediaPlayer.prepare();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };

        bufferThread.start();
    }

    /**
     * Every 3 seconds it works out downTime, the playback time the bytes downloaded so far cover.
     * With 1,000,000 of 4,000,000 bytes and alltime 250,000, downTime is 62,500 ms. Playback
     * pauses once the position passes 57,500, which leaves a 5-second margin, unless the
     * downloaded part already reaches within 5 seconds of the end. It resumes once the download is
     * more than 5 seconds ahead of the position.
     */
    private void onPreparedThread() throws Exception{

        while (!isDone) {
            // A float, so the fraction below is not cut to 0 by integer division.
            float downSize = downLoad.getNowSize();
            int downTime = (int)((downSize / downLoad.getSize()) * alltime);
                if (downLoad.getNowSize() == downLoad.getSize())
                    isDone = true;
                // XXX 比较不靠谱，有时候下载下来的时间和计算出来的时间不符
                if (getTime() + 5000 > downTime) {
                    if ((downTime + 5000) <= alltime && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        isPause = true;
                    }
                } else {
                    if (!mediaPlayer.isPlaying() && isPause) {
                        mediaPlayer.start();
                        isPause = false;
                    }
                }
                    Thread.sleep(3000);
            }
    }

    /**
     * The position in milliseconds; for an online song, a position of 0 gives righttime instead.
     */
    public long getTime() throws RemoteException {
        long time = 0;
        //如果是在线歌曲，获得包存在服务器端的真实时间
        if (isOnline) {
            if (mediaPlayer != null){
                if (mediaPlayer.getCurrentPosition() == 0){
                    time = righttime;
                }else{
                    time = mediaPlayer.getCurrentPosition();
                }
            }else{
                time = righttime;
            }
        } else {
            if (mediaPlayer != null)
            time = mediaPlayer.getCurrentPosition();
        }

        return time;
    }

    /**
     * Reads the bitrate from the file's audio header and returns 0 when the file cannot be read.
     */
    private int getInfo(String path) {
        File fileName = new File(path);
        AudioFile audioFile = null;
        try {
            audioFile = AudioFileIO.read(fileName);
        } catch (CannotReadException e) {
            e.printStackTrace();
        }
        return audioFile == null ? 0 : audioFile.getBitrate();
    }

    /**
     * 播放时间进度以及下载进度
     */
    // 歌曲播放进度
    public int getPlayPro() {
        // Multiplying before dividing keeps the integer percentage; 30,000 ms of 240,000 gives 12.
        return (mediaPlayer.getCurrentPosition() * 100)/ (mediaPlayer.getDuration());
    }

    // 歌曲下载进度
    public int getDownLoadPro() {
        return (downloadsize * 100) / (totalsize);
    }
}
