/*
 * Downloads one URL into a local file that can be paused and resumed, keyed by tagId. Start runs
 * startDonwLoad on a new thread, which first joins any earlier thread, then fetches either the
 * whole file or, when the file already exists, only the rest via a Range request. Progress is
 * mirrored into WebLite as state, bytes written, total and percent, and announced with loading and
 * complete broadcasts. The fields state, downLoadFlag and loadsize are shared between the caller's
 * thread and the download thread. Pause and Cancel only clear downLoadFlag, which the read loop
 * checks between reads.
 */
package com.valvivia.could.service;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.valvivia.data.Const;
import com.valvivia.love.could.R;
import com.valvivia.sqlite.WebLite;
import com.valvivia.util.NetUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class DownLoadFileWithBreak {
    /**
     * Upper bound, in bytes, on each read from the stream.
     */
    private final int MAX_SIZE = 1024;
    private String netPath;
    private String desFile;
    private String desDir;
    private Context context;
    /**
     * Last percent stored and broadcast; the loop compares against it so a broadcast only goes out
     * when the whole percent changes.
     */
    private int prograss;
    private int tagId;
    private InputStream stream = null;
    private RandomAccessFile file = null;
    private WebLite lite;
    private long loadsize;
    /**
     * 0 idle or cancelled, 1 running, 2 paused or failed, 3 finished.
     */
    private int state;
    /**
     * Set true just before the read loop starts; Pause and Cancel clear it so the loop returns at
     * its next check.
     */
    private boolean downLoadFlag;
    private Thread loadThread;
    /**
     * Length of the current chunk, written by getByteLength.
     */
    int size;
    
    public DownLoadFileWithBreak(Context mcontext, String netfile, String dir,
            String dstName, int tag) {
        try {
            // Decoded twice, so a path encoded twice comes out plain, e.g. %2520 becomes %20 and
            // then a space.
            netPath = URLDecoder.decode(URLDecoder.decode(netfile, "UTF-8"),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        desDir = dir;
        // Plain concatenation, so dir must end with a path separator.
        desFile = desDir + dstName;
        context = mcontext;
        tagId = tag;
        lite = new WebLite(mcontext);
        loadsize = 0;
        state = 0;
        downLoadFlag = false;

    }

    public void Start() {
        // A second Start while running does nothing.
        if (state == 1) {
            return;
        }

        Log.e("DownLoadFileWithBreak", "start~~~~~~~~~~~~~~~~~!!");

        state = 1;
        lite.musicUpdateState(tagId, 1);
        // The earlier thread is captured so the new one can join it before touching the file.
        final Thread last = loadThread;
        loadThread = new Thread(new Runnable() {

            public void run() {
                // A paused thread may still wait in a read; it ends at its next check, and only
                // then does this one take the file.
                try {
                    if (last != null) {
                        last.join();
                    }
                } catch (InterruptedException e) {
                }
                startDonwLoad();
            }
        });
        loadThread.start();


    }

    public void Pause() {
        Log.e("DownLoadFileWithBreak", "pause~~~~~~~~~~~~~~~~~!!");
        downLoadFlag = false;
        // Does not interrupt the thread; the loop stops only after its current read returns and it
        // checks the flag.
        state = 2;
        lite.musicUpdateState(tagId, 2);
    }

    public void Cancel() {
        state = 0;
        downLoadFlag = false;
        lite.musicUpdateState(tagId, 3);
        // With the file gone, a later Start takes the fresh branch and begins from byte zero.
        File f = new File(desFile);
        if (f.exists()) {
            f.delete();
        }
    }

    public int GetState() {
        return state;
    }

    public long getDownloadSize() {
        return loadsize;
    }

    /**
     * Whole percent, truncated: 512 of 2048 bytes gives 25. Returns 0 if either count is zero. The
     * multiply is done in long.
     */
    public int GetPrograss(long totalSize) {
        int prograss;
        if (loadsize != 0 && totalSize != 0) {
            prograss = (int) ((loadsize * 100) / totalSize);
        } else {
            prograss = 0;
        }
        return prograss;
    }

    /**
     * Free space is available blocks times block size on external storage, not on desDir; true
     * only if strictly larger than size, false when storage is not mounted.
     */
    public boolean checkSD(long size) {
        boolean flag = false;
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            // 取得sdcard文件路径
            File pathFile = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(pathFile.getPath());
            // 获取SDCard上可用BLOCK数
            long nAvailableBlocks = statfs.getAvailableBlocks();
            // 获取SDCard上每个block的SIZE
            long nBlocSize = statfs.getBlockSize();
            // 计算可用空间大小
            long nSDFreeSize = nAvailableBlocks * nBlocSize;
            if (nSDFreeSize > size) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Returns the smaller of MAX_SIZE and the bytes still missing: with a total of 2500 and 2048
     * loaded it gives 452.
     */
    private int getByteLength(long length) {
        if ((int) (length - loadsize) > MAX_SIZE) {
            size = MAX_SIZE;
        } else {
            size = (int) (length - loadsize);
        }
        return size;
    }

    public void startDonwLoad() {
        // A connection of its own: Pause and Cancel write through the field's on another thread,
        // and one DBHandler closes the other's database under it.
        WebLite lite = new WebLite(context);
        final File tagFile = new File(desFile);
        // broad is sent when the file is complete, loadingBroad when a download starts and on each
        // percent change; both carry tagId.
        Intent broad = new Intent(Const.FILE_COMPLETE);
        broad.putExtra(Const.FILE_COMPLETE_ID, tagId);
        Intent loadingBroad = new Intent(Const.FILE_LOADING);
        loadingBroad.putExtra(Const.FILE_LOADING_ID, tagId);
        
        try {
            URL url = null;
            File p=new File(context.getResources().getString(R.string.save_path));
            if(!p.exists()){
            	p.mkdirs();
            }
            // A stored state of 0 with the file present counts as already finished: the complete
            // broadcast goes out and no connection is made. Without the file, the stored counters
            // are reset to zero.
            if (lite.musicGetStateById(tagId) == 0) {
                if(tagFile.exists()){
                    context.sendBroadcast(broad);
                    state=3;
                    return;
                }else{
                    lite.musicUpdateState(tagId, 1);
                    lite.loadUpdateLocal(tagId, 0);
                    context.sendBroadcast(loadingBroad);
                    prograss=0;
                    lite.loadUpdatePercent(tagId, prograss);
                }
            }
            HttpURLConnection conn = null;
            long totalSize;
            url = new URL(netPath);
            
            // Fresh download: the total comes from Content-Length. A total below 1 means no known
            // length, so the download is marked paused and the empty file removed.
            if (!tagFile.exists()) {
                tagFile.createNewFile();
                file = new RandomAccessFile(desFile,"rwd");
                conn = NetUtil.getURLConnection(netPath);
                conn.setDoInput(true);
                conn.connect();
                totalSize=conn.getContentLength();
                lite.musicUpdateState(tagId, 1);
                loadsize=0;
                lite.loadUpdateLocal(tagId, loadsize);
                prograss=0;
                lite.loadUpdatePercent(tagId, prograss);
                if( totalSize < 1){
                    state = 2;
                    lite.musicUpdateState(tagId, 2);
                    tagFile.delete();
                    return;
                }
                // A total already stored is kept; it is only written when none is recorded yet.
                if(lite.loadGetTotal(tagId) < 1){
                    lite.loadUpdateTotal(tagId, totalSize);
                }
                context.sendBroadcast(loadingBroad);
            } else {
                // Resume: the offset is the file's current length and the total is the stored one,
                // e.g. 4096 of 10000 sends Range bytes=4096-10000.
                loadsize=tagFile.length();
                lite.loadUpdateLocal(tagId, loadsize);
                file = new RandomAccessFile(desFile,"rwd");
                file.seek(loadsize);
                totalSize=lite.loadGetTotal(tagId);
                prograss=GetPrograss(totalSize);
                lite.loadUpdatePercent(tagId, prograss);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Range", "bytes=" + loadsize + "-" + totalSize);
                conn.connect();
            }

            stream = conn.getInputStream();
            // 检查SD卡空间是否足够
            if (!checkSD(totalSize - loadsize)) {
                state = 2;
                lite.musicUpdateState(tagId, 2);
                return;
            }
            
            byte[] buffer = null;
            int length = -1;
            downLoadFlag = true;
            // Each pass reads up to getByteLength bytes, appends them at the file position, and
            // stores the new byte count.
            do {
                // 暂停或取消时停止下载
                if (!downLoadFlag) {
                    stream.close();
                    return;
                }
                buffer = new byte[getByteLength(totalSize)];
                length = stream.read(buffer);
                // The stream ended before the percent reached 100; this is still treated as
                // complete and the stored byte count is set to the stored total.
                if (length == -1) {
                    Log.e("startDonwLoad", "tagId~~~~~"+tagId+"~~~~~~<<<<<<<~~over");
                    lite.musicUpdateState(tagId, 0);
                    lite.loadUpdateLocal(tagId,lite.loadGetTotal(tagId));
                    downLoadFlag = false;
                    state = 3;
                    stream.close();
                    context.sendBroadcast(broad);
                    return;
                }
                file.write(buffer, 0, length);
                loadsize += length;
                lite.loadUpdateLocal(tagId, loadsize);
                // While the percent is still 0, every chunk broadcasts; after that only a change
                // does. With 100000 bytes, one percent is 1000 bytes, about one chunk.
                if (prograss != GetPrograss(totalSize)
                        || prograss == 0) {
                    prograss = GetPrograss(totalSize);
                    lite.loadUpdatePercent(tagId, prograss);
                    Log.e("", "sendBroadcast~~~~~~~~~~~~~~~~" + prograss);
                    context.sendBroadcast(loadingBroad);
                }
            } while (prograss != 100);
            Log.e("startDonwLoad", "tagId~~~~~"+tagId+"~~~~~~<<<<<<<~~10000000000");
            downLoadFlag = false;
            state = 3;
            lite.loadUpdatePercent(tagId, prograss);
            lite.musicUpdateState(tagId, 0);
            lite.loadUpdateLocal(tagId,lite.loadGetTotal(tagId));
            context.sendBroadcast(broad);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed download is marked paused, so Start can try again. A file that never got
            // its total starts over.
            state = 2;
            lite.musicUpdateState(tagId, 2);
            if (lite.loadGetTotal(tagId) < 1) {
                tagFile.delete();
            }
        } finally {
            // Runs on every exit, including the early returns, and ignores errors while closing.
            try {
                if (file != null) {
                    file.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
            }
        }

    }

}
