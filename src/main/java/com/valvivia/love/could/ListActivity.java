/*
 * The song-list screen that attaches MusicAdpter to a ListView and toggles a box image between two
 * drawables on each tap. Playback goes through the static service proxy
 * MyLoveCouldActivity.myService. initData calls start(0, true), and onResume repeats that call
 * whenever the service reports a nonzero song id. onDestroy stops playback, removes all
 * notifications, pauses the download object for each id WebLite lists as loading, then empties
 * Const.loadMap and sets it to null.
 */
package com.valvivia.love.could;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.valvivia.base.BaseActivity;
import com.valvivia.data.Const;
import com.valvivia.love.adpter.MusicAdpter;
import com.valvivia.sqlite.WebLite;

public class ListActivity extends BaseActivity{
	private ListView list;
	private MusicAdpter musicAdpter;
	private ImageView box;
	private int status;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.list_ativity);
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// myService stays null until the binding made in MyLoveCouldActivity connects, and the
		// broad catch also absorbs that case.
		try {
			if(MyLoveCouldActivity.myService.getSongid() != 0){
				MyLoveCouldActivity.myService.start(0, true);
			}
		} catch (Exception e) {
		}
	}
 
	@Override
	public void bindData() {
		list.setAdapter(musicAdpter);
		// Only a screen width of exactly 320 gets the smaller top margin of 312. Every other width
		// uses 470. Both values are raw pixels set on FrameLayout params.
		if(getScreanWidth() == 320){
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.LEFT|Gravity.TOP;
			lp.topMargin = 312;
			list.setLayoutParams(lp);
		}else{
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.LEFT|Gravity.TOP;
			lp.topMargin = 470;
			list.setLayoutParams(lp);
		}
	}

	@Override
	public void bindListener() {
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// status alternates 0 and 1, so taps switch between box2 and box1, starting from
				// box1's state.
				if(status == 0){
					box.setBackgroundResource(R.drawable.box2);
					status = 1;
					
				}else{

					box.setBackgroundResource(R.drawable.box1);
					status = 0;
				}
			}
		});
	}

	@Override
	public void bindView() {
		list = (ListView)findViewById(R.id.list_listview);
		musicAdpter = new MusicAdpter(ListActivity.this);
		box = (ImageView)findViewById(R.id.list_box);
	}

	@Override
	public void initData() {
		status = 0;
		try {
			MyLoveCouldActivity.myService.start(0, true);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			MyLoveCouldActivity.myService.stop();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// The WebLite instance is only needed here to list the ids whose downloads must be paused.
		lite = new WebLite(ListActivity.this);
		MyLoveCouldActivity.notificationManageer.cancelAll();
		/**
		 * 返回该activity时销毁所有加载
		 */
		int[] ids = lite.musicGetLoadedIds();
		if(ids!=null){
			for(int i=0;i<ids.length;i++){
				// The ids match the keys MyLoveCouldActivity.initData put into loadMap, one
				// DownLoadFileWithBreak per loaded id.
				Const.loadMap.get(ids[i]).Pause();
			}
		}
		Const.loadMap.clear();
		// With the map null, the next MyLoveCouldActivity.initData builds a fresh one.
		Const.loadMap = null;
	}

	private WebLite lite;
}
