/*
 * A download-manager screen with two columns: songs still downloading, shown as LoadItem views
 * with progress, and songs stored locally, shown as LocalItem views. Both lists come from WebLite
 * id arrays, and ids index the songname_list array one-based. initData loads the ids and names and
 * registers the receiver, and bindView builds the item views from them, so bindView depends on
 * initData having run first. Later, broadcasts keep the screen in step: progress ticks refresh one
 * LoadItem, and completion or count changes rebuild both lists from the database. Playback
 * broadcasts and the play button sync the title and icon with MyLoveCouldActivity.myService.
 */
package com.valvivia.love.could;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvivia.base.BaseActivity;
import com.valvivia.data.Const;
import com.valvivia.love.ui.AlwaysMarqueeTextView;
import com.valvivia.love.ui.LoadItem;
import com.valvivia.love.ui.LocalItem;
import com.valvivia.sqlite.WebLite;

public class LoadActivity extends BaseActivity{
	private TextView loadTxt, localTxt;
	private LinearLayout loadLay, localLay;
	private LoadItem[] loadItem;
	private LocalItem[] localItem;
	private ImageView btnHome;
	private ImageView btnBack;
	private int[] loadIds;
	private int[] localIds;
	private String[] name;
	private AlwaysMarqueeTextView titleTxt;
	private ImageView playBtn;
	private String[] titleName;
	/**
	 * Handles the five actions registered in initData. Lookups rely on loadItem[j] belonging to
	 * loadIds[j], which both build paths keep.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Const.FILE_LOADING)){
				// A missing id extra defaults to 1.
				int i = intent.getIntExtra(Const.FILE_LOADING_ID, 1);
				if( loadIds != null){
					for (int j = 0; j < loadIds.length; j++) {
						if(i == loadIds[j]){
							loadItem[j].setProgress();
							// Only the first matching item is advanced. An id not on screen is
							// ignored.
							break;
						}
					}
				}
			}else if(intent.getAction().equals(Const.FILE_COMPLETE)
					|| intent.getAction().equals(Const.LOADITEM_COUNT_CHANGE)){
				// A finished file or a changed count moves ids between the two lists, so both
				// arrays are reread and all views are rebuilt from scratch rather than patched.
				loadIds = lite.musicGetLoadedIds();
				localIds = lite.musicGetLocalIds();
				loadLay.removeAllViews();
				localLay.removeAllViews();
				/**
				 * load
				 */
				if(loadIds == null){
					loadTxt.setVisibility(View.VISIBLE);
				}else{
					loadTxt.setVisibility(View.GONE);
					loadItem = new LoadItem[loadIds.length];
					for (int i = 0; i < loadIds.length; i++) {
						int j = loadIds[i];
						// Ids are one-based: id 3 uses name[2].
						loadItem[i]=new LoadItem(LoadActivity.this, j, name[j-1], getScreanHeight());
						loadLay.addView(loadItem[i]);
						// Each new item is given its current progress immediately instead of
						// waiting for the next FILE_LOADING broadcast.
						loadItem[i].setProgress();
					}
				}
				/**
				 * local
				 */
				if(localIds == null){
					localTxt.setVisibility(View.VISIBLE);
				}else{
					localTxt.setVisibility(View.GONE);
					localItem = new LocalItem[localIds.length];
					for (int i = 0; i < localIds.length; i++) {
						int j = localIds[i];
						localItem[i] = new LocalItem(LoadActivity.this, j, name[j-1], getScreanHeight());
						localLay.addView(localItem[i]);
					}
				}
			}else if(intent.getAction().equals(Const.DOWNLOAD_TITLE_FLASH)){
				// The id is one-based here too, so id 1 shows titleName[0]. The stop00 icon marks
				// the newly started track as playing.
				int i = intent.getIntExtra("id", 1);
				titleTxt.setText(titleName[i-1]);
				playBtn.setBackgroundResource(R.drawable.stop00);
			}else if(intent.getAction().equals(Const.PLAY_END)){
				playBtn.setBackgroundResource(R.drawable.play00);
			}
		}
	};
	private WebLite lite;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.load_activity);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initData, so no broadcasts reach this destroyed screen.
		unregisterReceiver(receiver);
	}
	@Override
	public void initData() {
		lite = new WebLite(LoadActivity.this);
		loadIds = lite.musicGetLoadedIds();
		localIds = lite.musicGetLocalIds();
		// name, from songname_list, labels the download items. titleName, from song_list, labels
		// the now-playing title. Both are indexed by id minus one.
		name = getResources().getStringArray(R.array.songname_list);
		IntentFilter filter = new IntentFilter(Const.FILE_LOADING);
		filter.addAction(Const.FILE_COMPLETE);
		filter.addAction(Const.LOADITEM_COUNT_CHANGE);
		filter.addAction(Const.DOWNLOAD_TITLE_FLASH);
		filter.addAction(Const.PLAY_END);
		registerReceiver(receiver, filter);
		titleName = getResources().getStringArray(R.array.song_list);
	}

	@Override
	public void bindView() {
		btnHome = (ImageView)findViewById(R.id.load_btn1);
		btnBack = (ImageView)findViewById(R.id.load_btn2);
		loadTxt = (TextView)findViewById(R.id.load_txt1);
		localTxt = (TextView)findViewById(R.id.load_txt2);
		loadLay = (LinearLayout)findViewById(R.id.load_s1_lay);
		localLay = (LinearLayout)findViewById(R.id.load_s2_lay);
		playBtn = (ImageView)findViewById(R.id.load_play_btn);
		titleTxt = (AlwaysMarqueeTextView)findViewById(R.id.load_title_txt);
		// A null id array means no rows of that kind. The matching placeholder text is shown later
		// in bindData.
		if(loadIds != null){
			loadItem = new LoadItem[loadIds.length];
			for (int i = 0; i < loadIds.length; i++) {
				int j = loadIds[i];
				loadItem[i]=new LoadItem(LoadActivity.this, j, name[j-1], getScreanHeight());
				loadLay.addView(loadItem[i]);
			}
		}
		if(localIds != null){
			localItem = new LocalItem[localIds.length];
			for (int i = 0; i < localIds.length; i++) {
				int j = localIds[i];
				localItem[i] = new LocalItem(LoadActivity.this, j, name[j-1], getScreanHeight());
				localLay.addView(localItem[i]);
			}
		}
	}

	@Override
	public void bindData() {
		if(loadIds == null){
			loadTxt.setVisibility(View.VISIBLE);
		}else{
			for (int i = 0; i < loadIds.length; i++) {
				// loadItem was filled in bindView in the same order as loadIds, so every index
				// here is valid.
				loadItem[i].setProgress();
			}
		}
		if(localIds == null){
			localTxt.setVisibility(View.VISIBLE);
		}
		/**
		 * 根据playback service 情况获取播放状态与相关信息
		 */
		
		try {
			// A song id of 0 gives index -1. That exception, like a null myService, falls into the
			// catch and leaves the title and button as they were.
			titleTxt.setText(titleName[MyLoveCouldActivity.myService.getSongid()-1]);
			int status = MyLoveCouldActivity.myService.getStatus();
			// Status 0 is treated as playing: the button shows stop00, and the tap handler below
			// pauses in that state.
			if(status == 0){
				playBtn.setBackgroundResource(R.drawable.stop00);
			}else{
				playBtn.setBackgroundResource(R.drawable.play00);
			}
		} catch (Exception e) {
			return;
		}
	}

	@Override
	public void bindListener() {
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Also closes the activity held in Const.TURN_ACTIVITY, so the user goes back past
				// it in one tap.
				Const.TURN_ACTIVITY.finish();
				finish();
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The icon is switched before the service call, so if pause or restart throws,
					// the icon has already changed.
					int status = MyLoveCouldActivity.myService.getStatus();
					if(status == 0){
						playBtn.setBackgroundResource(R.drawable.play00);
						MyLoveCouldActivity.myService.pause();
					}else{
						playBtn.setBackgroundResource(R.drawable.stop00);
						MyLoveCouldActivity.myService.restart();
					}
				} catch (Exception e) {
					return;
				}
			}
		});
	}
}
