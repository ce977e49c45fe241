/*
 * The cover screen that prepares shared app state before the user continues to ListActivity with a
 * tap. initData resets WebLite and posts a notification whose manager is kept static so later
 * screens can cancel it. It then starts and binds MusicService, whose IPlayback proxy is stored in
 * the static myService used by the other screens. Finally it fills Const.loadMap with one
 * DownLoadFileWithBreak per id WebLite lists as loaded, saving under save_path.
 */
package com.valvivia.love.could;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.valvivia.base.BaseActivity;
import com.valvivia.could.service.DownLoadFileWithBreak;
import com.valvivia.could.service.IPlayback;
import com.valvivia.could.service.MusicService;
import com.valvivia.data.Const;
import com.valvivia.sqlite.WebLite;

import java.util.LinkedHashMap;

/**
 * 进入界面
 */
public class MyLoveCouldActivity extends BaseActivity {
	private LinearLayout layuot;
	private Intent intent;
	private WebLite lite;
	/**
	 * Static so ListActivity can cancel the notification after this activity has finished.
	 */
	public static NotificationManager notificationManageer;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.main_activity);
	}

	@Override
	public void bindData() {
		layuot.setBackgroundResource(R.drawable.cover);
	}

	@Override
	public void bindListener() {
		layuot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyLoveCouldActivity.this, ListActivity.class));
				finish();
			}
		});
	}

	@Override
	public void bindView() {
		layuot = (LinearLayout) findViewById(R.id.main_layout);
	}

	@Override
	public void initData() {
		lite = new WebLite(MyLoveCouldActivity.this);
		lite.reset();//重置下载加载地址
		/**
		 * 通知栏
		 */
		notificationManageer = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Notification n = new Notification(R.drawable.icon, "爱情音阅盒", System.currentTimeMillis());
		// Tapping the notification relaunches with this activity's own starting intent.
		PendingIntent pi = PendingIntent.getActivity(MyLoveCouldActivity.this, 0, getIntent(), 0);
		n.setLatestEventInfo(MyLoveCouldActivity.this, "爱情音阅盒", "那些挥之不去的青春痕迹", pi);
		// The drawable id doubles as the notification id.
		notificationManageer.notify(R.drawable.icon, n);
		/**
		 * music service
		 */
		intent = new Intent(this, MusicService.class);
		// Starting the service before binding keeps it running after this activity unbinds in
		// onDestroy, which follows the cover tap.
		startService(intent);
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
		/**
		 * 存储loadmap
		 */
		if(Const.loadMap == null){
			Const.loadMap = new LinkedHashMap<Integer, DownLoadFileWithBreak>();
		}
		int[] ids = lite.musicGetLoadedIds();
		String save = getResources().getString(R.string.save_path);
		if(ids != null && ids.length>=1){
			for(int i=0;i<ids.length;i++){
				// The file name is built from the id, for example id 4 is saved as "s4.mp3" in the
				// save_path folder.
				DownLoadFileWithBreak load = new DownLoadFileWithBreak(MyLoveCouldActivity.this, lite.musicGetNetPath(ids[i]), save, "s"+ids[i]+".mp3", ids[i]);
				Const.loadMap.put(ids[i], load);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Leaving with the back key removes the notification posted in initData.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			notificationManageer.cancelAll();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinding does not call onServiceDisconnected, so the static myService keeps its proxy
		// for the screens opened afterwards.
		unbindService(connection);
	}

	public static IPlayback myService = null;
	private ServiceConnection connection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Only the first connection sets the proxy. A later bind reuses the existing one until
			// a disconnect clears it.
			if(myService == null){
				myService = IPlayback.Stub.asInterface(service);
			}	
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Reached when the service process dies. Other screens then see null, and their catch
			// blocks absorb the resulting errors.
			myService = null;
		}
	};
}
