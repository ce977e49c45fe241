/*
 * Builds one row of the download list for a single song. It inflates the row layout, fills in the
 * name, the progress and the pause/resume icon from the WebLite database, and wires up the two
 * buttons. The pause button switches the stored state between 1 and 2 and tells the matching
 * Const.loadMap entry to pause or start, so the database and the download object change together.
 * The owner calls setProgress to refresh the bar as the download advances.
 */
package com.valvivia.love.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvivia.data.Const;
import com.valvivia.love.could.R;
import com.valvivia.sqlite.WebLite;

/**
 * 列表的下载条目
 */
public class LoadItem extends RelativeLayout {

	/**
	 * Created for each row in the constructor. Every value shown is read back from it by songId
	 * rather than passed in.
	 */
	private WebLite lite = null;
	private Context context = null;
	private int screenHeight = 0;
	private TextView songName = null;
	private ProgressBar progressBar = null;
	private TextView percentText = null;
	private ImageView btnPause = null;
	private ImageView btnDelete = null;
	private int songId = 0;
	private String name = null;

	public LoadItem(Context context, int songid, String songname, int height) {
		super(context);
		this.context = context;
		this.songId = songid;
		this.name = songname;
		this.screenHeight = height;
		this.lite = new WebLite(this.context);

		// 视图布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.loading_item, null);
		LayoutParams lp = null;
		// The row height in pixels depends on the screen height the caller passes: 480 or less
		// gives 60, and 800, for example, gives 90.
		if (screenHeight <= 480) {
			lp = new LayoutParams(LayoutParams.FILL_PARENT, 60);
		} else {
			lp = new LayoutParams(LayoutParams.FILL_PARENT, 90);
		}
		this.addView(view, lp);

		// This order matters: bandData and bandListener use the views that bandView looks up, so
		// bandView must run first.
		this.bandView();
		this.bandData();
		this.bandListener();
	}

	/** 绑定控件 **/
	private void bandView() {
		this.songName = (TextView) this.findViewById(R.id.item_loading_name);
		this.progressBar = (ProgressBar) this
				.findViewById(R.id.item_loading_progressbar);
		this.percentText = (TextView) findViewById(R.id.item_loading_protxt);
		this.btnPause = (ImageView) this.findViewById(R.id.item_loading_btn1);
		this.btnDelete = (ImageView) this.findViewById(R.id.item_loading_btn2);
	}

	/** 数据填充 **/
	private void bandData() {
		this.songName.setText(this.name);
		this.songName.setTextColor(Color.BLACK);

		this.progressBar.setProgress(this.lite.loadGetPercent(this.songId));
		this.percentText.setText(this.lite.loadGetPercent(this.songId) + "%");
		this.percentText.setTextColor(Color.BLACK);

		// 1 = downloading
		if (this.lite.musicGetStateById(songId) == 1) {
			this.btnPause.setBackgroundResource(R.drawable.d0_b02a);
		} else {
			this.btnPause.setBackgroundResource(R.drawable.d0_b01a);
		}
	}

	/** 绑定事件监听 **/
	private void bandListener() {
		this.btnPause.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Any state other than 1 counts as paused, so the else branch resumes the download
				// and writes 1. The icon set in each branch matches the one bandData picks for
				// that state.
				if (lite.musicGetStateById(songId) == 1) {
					Log.e("LoadItem", "load~~pause~~~~~~~");
					lite.musicUpdateState(songId, 2);
					btnPause.setBackgroundResource(R.drawable.d0_b01a);
					Const.loadMap.get(songId).Pause();
				} else {
					Log.e("LoadItem", "load~~start~~~~~~~");
					lite.musicUpdateState(songId, 1);
					btnPause.setBackgroundResource(R.drawable.d0_b02a);
					Const.loadMap.get(songId).Start();
				}
			}
		});

		this.btnDelete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Cancels the download (state 3, partial file removed) and broadcasts the count
				// change. This row is not removed here, so receivers must rebuild the list.
				Const.loadMap.get(songId).Cancel();
				Intent intent = new Intent(Const.LOADITEM_COUNT_CHANGE);
				context.sendBroadcast(intent);
			}
		});
	}

	/** 设置进度条 **/
	public void setProgress() {
		// Reads the percent once and uses it for both the bar and the label. For example, 42 sets
		// the bar to 42 and the text to "42%".
		int per = this.lite.loadGetPercent(this.songId);
		this.progressBar.setProgress(per);
		this.percentText.setText(per + "%");
		this.percentText.setTextColor(Color.BLACK);
	}

}
