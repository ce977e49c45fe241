/*
 * Shows one of ten pages, each with a picture, a background, a title, a song name and a lyric text
 * that scrolls by itself, and keeps the bound music service on the current page's song. initData
 * decodes a window of at most three pictures around the page number, and bindData hands a pair of
 * them to PageWidget for the page-curl effect. A touch on the lyric layout turns the page on
 * ACTION_DOWN. ACTION_UP then shifts the picture window on a worker thread, which posts Handler
 * messages 3, 0 and 5 to the UI thread. A separate loop posts message 1 every 100 ms while
 * scrollFlag is true, and a broadcast receiver reacts to loading, no-network and download-complete
 * notices.
 */
package com.valvivia.love.could;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valvivia.base.BaseActivity;
import com.valvivia.could.service.DownLoadFileWithBreak;
import com.valvivia.data.Const;
import com.valvivia.love.ui.AlwaysMarqueeTextView;
import com.valvivia.love.ui.PageWidget;
import com.valvivia.sqlite.WebLite;
import com.valvivia.util.NetUtil;
import com.valvivia.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * 音乐翻页界面
 * */
public class TurnPageActivity extends BaseActivity {

	private PageWidget mPageWidget;
	private LinearLayout layout;
	private RelativeLayout lrcLayout;
	/**
	 * Decoded pictures for the pages before, at and after index. prevBitmap is null on page 1 and
	 * nextBitmap is null on page 10.
	 */
	private Bitmap prevBitmap = null ;
	private Bitmap curBitmap = null ;
	private Bitmap nextBitmap = null ;
	/**
	 * The pair last given to PageWidget. They are the same objects as entries of the window, so
	 * they are never recycled on their own.
	 */
	private Bitmap mCurPageBitmap = null;
	private Bitmap mNextPageBitmap = null;
	/**
	 * Direction of the last turn. The ACTION_UP worker reads it to decide which way to shift the
	 * window.
	 */
	private boolean isNext = true ;
	/**
	 * Cleared on ACTION_DOWN of a turn and set again only after the window has been shifted, so a
	 * second turn cannot start halfway through.
	 */
	private boolean canTurn = true ;
	/**
	 * Page number from 1 to 10. Every per-page array is read at index - 1.
	 */
	private int index ;
	private int[] res ;
	private String[] songName ;
	private String[] titleName ;
	private int[] bg ;
	private int[] txtId ;
	private ScrollView scrollview ;
	private TextView intrTxtView , warningTxt ;
	private AlwaysMarqueeTextView songnameTxt , titleTxt ;
	private ImageView btnHome , btnLoad ;
	private ProgressBar waitBar ;
	private ImageButton btnPlay , btnIfLoad ;
	/**
	 * Scroll target set by the last tick of message 1. A later position below it means the
	 * ScrollView could not move further down.
	 */
	private int scrollY = 0 ;
	
	private boolean isActionMove ;//移动的flag
	
	private boolean scrollFlag ;//滚动字幕的flag
	private boolean isScrollUp ;//字幕向上滚动的flag
	/**
	 * Flipped by taps on the lyrics. A drag or tap restarts the auto-scroll only while this is
	 * true.
	 */
	private boolean scrollKey ;//字幕上滚的开关
	/**
	 * Latest scroll loop. Older loops compare themselves to it and exit.
	 */
	private Thread scrollThread ;
	
	/**
	 * Y position where the current touch on the lyrics started.
	 */
	private float lastY ;
	
	/**
	 * 下载歌曲用到的一些变量
	 * */
	private WebLite lite ;
	private String savePath ;
	private AlertDialog.Builder builderComplete ;
	private AlertDialog.Builder bulderLoad ;
	private AlertDialog completeDialog , loadDialog ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState , R.layout.turnpage_activity) ;
	}
	
	@Override
	public void onResume() {
		// When coming back to this screen, scrolling is re-enabled and a new loop is started
		// unless one is already flagged as running.
		super.onResume();
		mPageWidget.invalidate() ;
		scrollKey = true ;
		if (!scrollFlag) {//防止从Activity跳转进行double吊起
			scrollFlag = true ;
			startScorll() ;
		}
		//当前歌曲不是本页歌曲或未在播放时重新开始播放
		try {
			// A status of 0 is treated as playing here and by the play button. Another song, or
			// any other status, restarts this page's song.
			if (MyLoveCouldActivity.myService.getSongid() !=index ||
					MyLoveCouldActivity.myService.getStatus() != 0) {
				MyLoveCouldActivity.myService.start(index , true) ;
			}
		} catch (RemoteException e) {
			e.printStackTrace() ;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Clearing the flag makes the scroll loop leave at its next check, and onResume starts a
		// fresh loop.
		scrollFlag = false ;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the three window bitmaps are recycled, because mCurPageBitmap and mNextPageBitmap
		// refer to the same objects.
		if (prevBitmap != null && !prevBitmap.isRecycled()) {
			prevBitmap.recycle() ;
		}
		if (curBitmap != null && !curBitmap.isRecycled()) {
			curBitmap.recycle() ;
		}
		if (nextBitmap != null && !nextBitmap.isRecycled()) {
			nextBitmap.recycle() ;
		}
		// Pairs with the registerReceiver call in initData.
		unregisterReceiver(receiver) ;
		if (completeDialog != null) {
			completeDialog.dismiss() ;
		}
		if (loadDialog != null) {
			loadDialog.dismiss() ;
		}
	}
	
	@Override
	public void initData() {
		//获取当前页码
		index = getIntent().getIntExtra(Const.PAGE_ID, 1) ;
		res = new int[10] ;
		res[0] = R.drawable.p1 ;
		res[1] = R.drawable.p2 ;
		res[2] = R.drawable.p3 ;
		res[3] = R.drawable.p4 ;
		res[4] = R.drawable.p5 ;
		res[5] = R.drawable.p6 ;
		res[6] = R.drawable.p7 ;
		res[7] = R.drawable.p8 ;
		res[8] = R.drawable.p9 ;
		res[9] = R.drawable.p10 ;
		bg = new int[10] ;
		bg[0] = R.drawable.b1 ;
		bg[1] = R.drawable.b2 ;
		bg[2] = R.drawable.b3 ;
		bg[3] = R.drawable.b4 ;
		bg[4] = R.drawable.b5 ;
		bg[5] = R.drawable.b6 ;
		bg[6] = R.drawable.b7 ;
		bg[7] = R.drawable.b8 ;
		bg[8] = R.drawable.b9 ;
		bg[9] = R.drawable.b10 ;
		txtId = new int[10] ;
		txtId[0] = R.raw.lrc1 ;
		txtId[1] = R.raw.lrc2 ;
		txtId[2] = R.raw.lrc3 ;
		txtId[3] = R.raw.lrc4 ;
		txtId[4] = R.raw.lrc5 ;
		txtId[5] = R.raw.lrc6 ;
		txtId[6] = R.raw.lrc7 ;
		txtId[7] = R.raw.lrc8 ;
		txtId[8] = R.raw.lrc9 ;
		txtId[9] = R.raw.lrc10 ;
		/**
		 * 防止内存溢出，这里只加载附近的三张图片
		 * 根据页码的不同来进行不同的图片加载
		 * */
		if (index <=1) {
			prevBitmap = null ;
			curBitmap = BitmapFactory.decodeResource(getResources(), res[0]) ;
			nextBitmap = BitmapFactory.decodeResource(getResources(), res[1]) ;
			mNextPageBitmap = nextBitmap ;
		} else if (index >= 10) {
			prevBitmap = BitmapFactory.decodeResource(getResources(), res[8]) ;
			curBitmap = BitmapFactory.decodeResource(getResources(), res[9]) ;
			nextBitmap = null ;
			mNextPageBitmap = prevBitmap ;
		} else {
			prevBitmap = BitmapFactory.decodeResource(getResources(), res[index - 2]);
			curBitmap = BitmapFactory.decodeResource(getResources(), res[index - 1]) ;
			nextBitmap = BitmapFactory.decodeResource(getResources(), res[index]) ;
			mNextPageBitmap = prevBitmap ;
		}
		//设置当前显示图片
		mCurPageBitmap = curBitmap ;
		//获取歌曲的名称
		songName = getResources().getStringArray(R.array.song_list) ;
		titleName = getResources().getStringArray(R.array.title_list) ;

		// Exposes this instance through a static field of Const.
		Const.TURN_ACTIVITY = this ;
		//注册广播接收器用于接收音乐加载通知广播
		IntentFilter filter = new IntentFilter(Const.TMP_FILE_LOADING) ;
		filter.addAction(Const.NO_NET) ;
		filter.addAction(Const.FILE_COMPLETE) ;
		registerReceiver(receiver, filter) ;
		// Set before bindData so that its startScorll loop does not exit at once.
		scrollFlag = true ; 
		isScrollUp = false ;
		scrollKey = true ;
		// The builders must exist before the listeners or the receiver can show a dialog.
		initDialog() ;
		
		lite = new WebLite(this) ;
		savePath = getResources().getString(R.string.save_path) ;
	}
	
	@Override
	public void bindView() {
		// The page-curl view is sized to the whole screen and added into the top layout.
		mPageWidget = new PageWidget(this, getScreanWidth(), getScreanHeight());
		layout = (LinearLayout) findViewById(R.id.tp_top_layout) ;
		layout.addView(mPageWidget) ;
		lrcLayout = (RelativeLayout) findViewById(R.id.tp_lrc_layout) ;
		songnameTxt = (AlwaysMarqueeTextView) findViewById(R.id.tp_sname_txt) ;
		titleTxt = (AlwaysMarqueeTextView) findViewById(R.id.tp_title_txt) ;
		waitBar = (ProgressBar) findViewById(R.id.tp_wait_bar) ;
		scrollview = (ScrollView) findViewById(R.id.tp_scrollview) ;
		intrTxtView = (TextView) findViewById(R.id.tp_intr_txt) ;
		btnHome = (ImageView) findViewById(R.id.tp_btn1) ;
		btnLoad = (ImageView) findViewById(R.id.tp_btn2) ;
		warningTxt = (TextView) findViewById(R.id.tp_warning) ;
		btnPlay = (ImageButton) findViewById(R.id.tp_play_btn) ;
		btnIfLoad = (ImageButton) findViewById(R.id.tp_load_btn) ;
		
	}

	@Override
	public void bindData() {
		
		mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
		titleTxt.setText(titleName[index -1]) ;
		songnameTxt.setText(songName[index - 1]) ;
		lrcLayout.setBackgroundResource(bg[index - 1]) ;
		setIntrTxt(txtId[index -1]) ;
		//滚动条属性设置
		scrollview.setVerticalFadingEdgeEnabled(false) ;
		scrollview.setVerticalScrollBarEnabled(false) ;
		LinearLayout layout = (LinearLayout) findViewById(R.id.tp_scroll_lay) ;
		startScorll() ;
		ViewGroup.MarginLayoutParams lrcLp = 
				(ViewGroup.MarginLayoutParams) scrollview.getLayoutParams() ;
		// The lyric area takes half the screen height. Its margins are fixed pixel values, one set
		// for 320-wide screens and one for all other widths.
		lrcLp.height = getScreanHeight() / 2 ;
		ViewGroup.MarginLayoutParams sNameLp = 
				(ViewGroup.MarginLayoutParams) songnameTxt.getLayoutParams() ;
		if (getScreanWidth() == 320) {//屏幕宽度为320
			lrcLp.topMargin = 62 ;
			sNameLp.topMargin = 372 ;
			sNameLp.leftMargin = 22 ;
		} else {//其他分辨率
			lrcLp.topMargin = 102 ;
			sNameLp.topMargin = 622 ;
			sNameLp.leftMargin = 22 ;
		}
	}

	@Override
	public void bindListener() {
		//下载按钮的点击事件
		btnIfLoad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// WebLite state 1 or 2 means the song is already queued. State 0 with an existing
				// local file means it is already saved. Any other case asks to download.
				if (lite.musicGetStateById(index) == 1 ||
						lite.musicGetStateById(index) == 2) {
					builderComplete.setMessage("歌曲已经在下载列表中！") ;
					completeDialog = builderComplete.show() ;
				} else if (lite.musicGetStateById(index) == 0 &&
						new File(lite.musicGetLocPath(index)).exists()){	
					builderComplete.setMessage("歌曲已经在本地!") ;
					completeDialog = builderComplete.show() ;
				} else {
					bulderLoad.setMessage("是否将" + songName[index -1] + "下载至手机中？" +
							"存在在根目录/rmc_music/爱情音阅盒中?") ;
					loadDialog = bulderLoad.show() ;
				}
			}
		});
		//播放/暂停按钮
		btnPlay.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On press, the pressed-look image for the action about to happen is shown. On
				// release, playback toggles: status 0 pauses, anything else restarts. Returning
				// false lets the button keep its normal handling, and service errors are ignored.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					try {
						if (MyLoveCouldActivity.myService.getStatus() == 0) {
							btnPlay.setBackgroundResource(R.drawable.pause_t) ;
						} else {
							btnPlay.setBackgroundResource(R.drawable.play_t) ;
						}
					} catch (Exception e) {
						
					}
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					try {
						if (MyLoveCouldActivity.myService.getStatus() == 0) {
							btnPlay.setBackgroundResource(R.drawable.play) ;
							MyLoveCouldActivity.myService.pause() ;
						} else {
							btnPlay.setBackgroundResource(R.drawable.pause) ;
							MyLoveCouldActivity.myService.restart() ;
						}
						
					} catch (Exception e) {
						
					}
					
				}
				return false;
			}
		});
		//HOME按钮
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Stops playback before leaving, so no song keeps playing after the screen
					// closes.
					MyLoveCouldActivity.myService.stop() ;
				} catch (RemoteException e) {
					e.printStackTrace() ;
				}
				finish() ;
			}
		});
		//LOAD按钮
		btnLoad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TurnPageActivity.this , LoadActivity.class)) ;
			}
		});
		//单击歌词背景图片进行翻页操作
		lrcLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, final MotionEvent e) {
				boolean ret = false ;
				if (v == lrcLayout) {
					if (e.getAction() == MotionEvent.ACTION_DOWN) {
						//显示翻页效果层
						mPageWidget.setVisibility(View.VISIBLE);
						// A refused press returns false, so no later events of that gesture reach
						// this listener.
						if (!canTurn) {//判断是否还能进行翻页
							Util.alert(TurnPageActivity.this, "翻页速度太快！") ; 
							return false ;
						}
						//刚点击时，禁止进行再次翻页操作
						canTurn = false ;
						mPageWidget.abortAnimation();
						//为当前点击的点计算出合适的bitmap的边缘点用于生成塞贝尔曲面
						mPageWidget.calcCornerXY(e.getX(), e.getY());
						if (mPageWidget.DragToRight()) {//向右拖动，翻到上一页
							// On page 1 a backward turn is refused. A short thread waits 500 ms
							// and sends message 4 to hide the warning.
							if (index <= 1) {
								canTurn = true ;
								mPageWidget.invalidate() ;
								warningTxt.setText("已经是第一页！") ;
								warningTxt.setVisibility(View.VISIBLE) ;
								new Thread(){
									public void run() {
										try {
											Thread.sleep(500) ;
											handler.sendEmptyMessage(4) ;
										} catch (Exception e2) {
											
										}
									};
								}.start() ;
								return false;//如果是第一页，向右翻页无效
							}
							//设置翻页后的内容大按钮状态
							lrcLayout.setVisibility(View.GONE);
							// The target page is index - 1, stored at array slot index - 2. For
							// example, going back from page 5 reads slot 3, which is page 4.
							titleTxt.setText(titleName[index - 2]) ;
							songnameTxt.setText(songName[index - 2]) ;
							lrcLayout.setBackgroundResource(bg[index - 2]) ;
							setIntrTxt(txtId[index - 2]) ;
							// Turning back pairs the current page with the previous one. curBitmap and
							// prevBitmap are still the old window here, and index is decremented after
							// they are read.
							mCurPageBitmap = curBitmap ;
							mNextPageBitmap = prevBitmap ;
							isNext = false ;
							-- index ;
						} else {
							// Page 10 is the last page, so a forward turn is refused the same way
							// as on page 1.
							if (index >= 10) {
								canTurn = true ;
								warningTxt.setText("已经是最后一页！") ;
								warningTxt.setVisibility(View.VISIBLE) ;
								new Thread(){
									public void run() {
										try {
											Thread.sleep(500) ;
											handler.sendEmptyMessage(4) ;
										} catch (Exception e2) {
											
										}
									};
								}.start() ;
								return false ;//最大页码是10，防止越界
							}
							//设置翻页后的内容大按钮状态
							lrcLayout.setVisibility(View.GONE) ;
							// Going forward from page 4 reads slot 4, which is page 5.
							titleTxt.setText(titleName[index]) ;
							songnameTxt.setText(songName[index]) ;
							lrcLayout.setBackgroundResource(bg[index]) ;
							setIntrTxt(txtId[index]) ;
							mCurPageBitmap = curBitmap ;
							mNextPageBitmap = nextBitmap ;
							isNext = true ;
							++ index ;
						}
						//设置翻页前后的图片
						mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap) ;
					}
					// By now index already names the new page. Example forward from 4 to 5: p3 is
					// recycled, prev becomes p4, cur becomes p5, and res[5] (p6) is decoded as
					// next. On page 10 no next is decoded, and going back to page 1 leaves prev
					// null.
					if (e.getAction() == MotionEvent.ACTION_UP) {
						/**
						 * 防止内存溢出，进行图片的替换
						 * 将循环持有的三张图片重新分配
						 * */
						new Thread(){
							public void run() {
								if (isNext) {
									if (index >= 10) {
										if (prevBitmap != null && !prevBitmap.isRecycled()) {
											prevBitmap.recycle() ;
										}
										prevBitmap =  curBitmap ;
										curBitmap = nextBitmap ;
										nextBitmap = null ;
									} else {
										if (prevBitmap != null && !prevBitmap.isRecycled()) {
											prevBitmap.recycle() ;
										}
										prevBitmap =  curBitmap ;
										curBitmap = nextBitmap ;
										nextBitmap = BitmapFactory.decodeResource(getResources(), res[index]) ;
									}
								} else {
									if (index <= 1) {
										if (nextBitmap != null && !nextBitmap.isRecycled()) {
											nextBitmap.recycle() ;
										}
										nextBitmap =  curBitmap ;
										curBitmap = prevBitmap ;
										prevBitmap = null ;
									} else {
										if (nextBitmap != null && !nextBitmap.isRecycled()) {
											nextBitmap.recycle() ;
										}
										nextBitmap =  curBitmap ;
										curBitmap = prevBitmap ;
										prevBitmap = BitmapFactory.decodeResource(getResources(), res[index - 2]) ;
									}
								}
								// Message 3 starts the new song, then after 500 ms messages 0 and
								// 5 show the lyric layout and hide the curl view.
								canTurn = true ;
								handler.sendEmptyMessage(3) ;
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								handler.sendEmptyMessage(0);
								handler.sendEmptyMessage(5) ;
							}
						}.start() ;
					}
					// Every event, including moves, goes to the widget so it can draw the curl.
					// Its return value decides whether later events of the gesture arrive.
					ret = mPageWidget.doTouchEvent(e);//让PageWidget的塞贝尔曲面起作用
				}
				return ret;
			}
		});
		//滚条动的触发
		scrollview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					/**
					 * touch时滚动条暂停
					 */
					scrollFlag = false ;
					lastY = event.getY() ;
					isActionMove = false ;
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Catches a move whose ACTION_DOWN was not seen here.
					if (lastY == 0) {
						lastY = event.getY() ;
					}
					// A drift of more than 30 px counts as a drag instead of a tap.
					if (Math.abs(lastY - event.getY()) > 30) {
						isActionMove = true ;
					}
				}
				// A drag resumes scrolling from where the user left it, provided scrollKey is on.
				// A tap flips scrollKey: the first tap keeps scrolling paused and the next tap
				// resumes it. isScrollUp makes the next tick step down instead of jumping to the
				// top.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (isActionMove) {
						if (scrollKey) {
							scrollFlag = true ;
							isScrollUp = true ;
							scrollY = scrollview.getScrollY() ;
							startScorll() ;
						}
					} else {
						if (scrollKey) {
							scrollKey = false ;
						} else {
							scrollKey = true ;
							scrollFlag = true ;
							isScrollUp = true ;
							scrollY = scrollview.getScrollY() ;
							startScorll() ;
						}
					}
					
				}
				// Returning false leaves the ScrollView's own scrolling working.
				return false;
			}
		});
		
	}
	
	/**
	 * 设置intr的文本内容
	 * */
	private void setIntrTxt(int id) {
		try {
			// Reads the whole raw file into one buffer sized by available() and decodes it with
			// the platform default charset.
			InputStream fin = getResources().openRawResource(id) ;
			byte[] buffer = new byte[fin.available()] ;
			fin.read(buffer) ;
			fin.close() ;
			intrTxtView.setText(new String(buffer)) ;
		} catch (IOException e) {
			e.printStackTrace() ;//读取文件错误
		}
	}
	
	/**
	 * Created with the activity on the UI thread, so worker threads only post what codes 0, 1, 3,
	 * 4 and 5 do to the views.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0 ://翻页后的按钮更新
				lrcLayout.setVisibility(View.VISIBLE);
				break;
			case 1 ://滚动字幕的更新
				if (scrollFlag) {
					// If the view reached last tick's target, it moves down another 3 px.
					// Otherwise it stopped at the bottom and jumps back to the top. Example:
					// bottom at 500, one tick targets 503, the next tick sees 500 < 503 and
					// scrolls to 0, and stepping resumes once y reads 0.
					int y = scrollview.getScrollY() ;
					if (isScrollUp || y == 0 || scrollY <= y) {
						scrollview.smoothScrollTo(0, y + 3) ;
						isScrollUp = false ;
					} else {
						scrollview.smoothScrollTo(0, 0) ;
					}
					scrollY = y + 3 ;
				}
				break ;
			case 3 ://翻页完成后回到顶部并播放本页歌曲
				scrollview.smoothScrollTo(0, 0) ;
				btnPlay.setBackgroundResource(R.drawable.pause) ;
				try {
					// index was already changed on ACTION_DOWN, so this plays the new page's song.
					MyLoveCouldActivity.myService.start(index , true) ;
				} catch (RemoteException e) {
					e.printStackTrace() ;
				}
				break ;
			case 4 ://隐藏警告
				warningTxt.setVisibility(View.GONE) ;
				break ;
			case 5 ://隐藏翻页效果
				mPageWidget.setVisibility(View.INVISIBLE);
				break ;
			default:
				break;
			}
		};
	};
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Shows the wait bar while the service reports a temporary file loading, and hides it
			// otherwise.
			if (intent.getAction().equals(Const.TMP_FILE_LOADING)) {
				boolean flag = intent.getBooleanExtra(Const.TMP_IS_LOADING, false) ;
				if (flag) {//显示图片等待框
					waitBar.setVisibility(View.VISIBLE) ;
				} else {//隐藏等待框
					waitBar.setVisibility(View.GONE) ;
				}
			} else if (intent.getAction().equals(Const.NO_NET)) {
				Util.alert(TurnPageActivity.this, getResources().getString(R.string.play_loc_song)) ;
			} else if (intent.getAction().equals(Const.FILE_COMPLETE)) {
				// The finished song's page number picks its name from songName, falling back to
				// page 1.
				int id = intent.getIntExtra(Const.FILE_COMPLETE_ID, 1) ;
				builderComplete.setMessage(songName[id - 1] + 
						"下载成功！歌曲已经导出至：储存在根目/rmc_music/爱情音阅盒") ;
				completeDialog = builderComplete.show() ;
			}
		}
	};
	/**
	 * 初始化Dialog提示器
	 * */
	private void initDialog() {
		// The two builders are reused. Each show() call creates and shows a new dialog with the
		// message set just before it.
		builderComplete = new AlertDialog.Builder(this) ;
		bulderLoad = new AlertDialog.Builder(this) ;
		builderComplete.setTitle("提示：") ;
		builderComplete.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				builderComplete.create().dismiss() ;
			}
		});
		bulderLoad.setTitle("提示：") ;
		bulderLoad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Without a network, an error notice is shown. Otherwise a resumable download of
				// this page's song is created using the index at the moment of confirming, saved
				// as "s" + index + ".mp3" under savePath, registered in Const.loadMap by page
				// number, and started.
				if (!NetUtil.availableNet(TurnPageActivity.this)) {
					builderComplete.setMessage("网络异常，无法下载资源，请检查网络！") ;
					completeDialog = builderComplete.show() ;
					bulderLoad.create().dismiss() ;
				} else {
					DownLoadFileWithBreak load = new DownLoadFileWithBreak(
							TurnPageActivity.this,lite.musicGetNetPath(index) ,
							savePath  ,  "s" + index + ".mp3" , index) ;
					Const.loadMap.put(index, load) ;
					load.Start() ;
					bulderLoad.create().dismiss() ;
				}
			}
		});
		bulderLoad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				bulderLoad.create().dismiss() ;
			}
		});
	} 
	
	/**
	 * 开启一个后台线程用于滚动操作
	 * */
	private void startScorll() {
		// Posts one scroll tick every 100 ms, 3 px each, about 30 px per second. The thread ends
		// once scrollFlag is false or a newer thread has started, so that only one loop runs.
		scrollThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					// Checking against the field makes an older loop quit as soon as a newer one
					// is assigned, even if scrollFlag stays true.
					if (!scrollFlag || scrollThread != Thread.currentThread()) {
						break ;
					}
					try {
						Thread.sleep(100);
						// One tick may still be posted after scrollFlag is cleared, but message 1
						// checks the flag again before scrolling.
						handler.sendEmptyMessage(1) ;
					} catch (Exception e) {
						e.printStackTrace() ;
					}
				}
			}
		}) ;
		scrollThread.start() ;
	}
	
}
