/*
 * Builds one row of the local song list and shows the song name. When the row is released, it
 * starts playing that song through the activity's bound service. It then broadcasts
 * DOWNLOAD_TITLE_FLASH with the song id under the key "id".
 */
package com.valvivia.love.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvivia.data.Const;
import com.valvivia.love.could.MyLoveCouldActivity;
import com.valvivia.love.could.R;

public class LocalItem extends RelativeLayout {

	private Context context = null;
	private int screenHeight = 0;
	private int songId = 0;
	private String name = null;
	private TextView nameTxt = null;
	private RelativeLayout layout = null;

	public LocalItem(Context context, int songId, String songName, int height) {
		super(context);
		this.context = context;
		this.songId = songId;
		this.name = songName;
		this.screenHeight = height;
		// 视图布局
		View view = LayoutInflater.from(context).inflate(R.layout.local_item,
				null);
		LayoutParams lp = null;
		// Uses the same sizing rule as the download row but with shorter rows: 50 pixels for
		// screen heights up to 480, otherwise 80.
		if (screenHeight <= 480) {
			lp = new LayoutParams(LayoutParams.FILL_PARENT, 50);
		} else {
			lp = new LayoutParams(LayoutParams.FILL_PARENT, 80);
		}
		this.addView(view, lp);

		this.bandView();
		this.bandData();
		this.bandListener();
	}

	/** 绑定控件 **/
	private void bandView() {
		this.nameTxt = (TextView) this.findViewById(R.id.item_local_name);
		this.layout = (RelativeLayout) this.findViewById(R.id.item_local_layout);
	}

	/** 数据填充 **/
	private void bandData() {
		this.nameTxt.setText(this.name);
		this.nameTxt.setTextColor(Color.BLACK);
	}

	/** 绑定事件监听 **/
	private void bandListener() {
		// The empty click listener makes the layout clickable. The layout therefore takes the
		// gesture at ACTION_DOWN, and the later MOVE and UP events still reach the touch listener
		// below.
		this.layout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
			}
		});

		this.layout.setOnTouchListener(new OnTouchListener() {

			
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					layout.setBackgroundResource(R.drawable.item_bgp);
				}
				// Any move restores the normal background. A later ACTION_UP still starts
				// playback, wherever the finger ends up.
				if(event.getAction()==MotionEvent.ACTION_MOVE){
					layout.setBackgroundResource(R.drawable.item_bg);
				}
				if(event.getAction()==MotionEvent.ACTION_UP){
					layout.setBackgroundResource(R.drawable.item_bg);
					try {
						MyLoveCouldActivity.myService.start(songId, false);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					Intent broad = new Intent(Const.DOWNLOAD_TITLE_FLASH);
					broad.putExtra("id", songId);
					context.sendBroadcast(broad);
				}
				return false;
			}
		});
	}

}
