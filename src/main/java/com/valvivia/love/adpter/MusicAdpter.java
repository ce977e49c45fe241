/*
 * A list adapter over the string array title_list that shows each entry as its one-based number, a
 * dot and the title. Rows are recycled through a ViewHolder kept in the view tag. A touch listener
 * on each row swaps the row background while the finger is down and, on release, opens
 * TurnPageActivity with the row's one-based page number.
 */
package com.valvivia.love.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.valvivia.data.Const;
import com.valvivia.love.could.R;
import com.valvivia.love.could.TurnPageActivity;
import com.valvivia.love.ui.AlwaysMarqueeTextView;

public class MusicAdpter extends BaseAdapter{
	private String[] name;
	private Context context;
	public MusicAdpter(Context context){
		this.context = context;
		// The array is read once here, so getCount, getItem and getView all work on the same fixed
		// list.
		name = context.getResources().getStringArray(R.array.title_list);
	}
	@Override
	public int getCount() {
		return name.length;
	}

	@Override
	public Object getItem(int position) {
		return name[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		RelativeLayout layout = null;
		AlwaysMarqueeTextView text = null;
		// A recycled row already carries its holder in the tag, so findViewById runs only when a
		// row is first inflated.
		if(convertView ==null){
			convertView =  LayoutInflater.from(context).inflate(R.layout.listitem_music_adpter, null);
			holder = new ViewHolder();
			layout = (RelativeLayout)convertView.findViewById(R.id.m_a_layout);
			text = (AlwaysMarqueeTextView)convertView.findViewById(R.id.m_a_txt);
			holder.layout = layout;
			holder.text = text;
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
			layout = holder.layout;
			text = holder.text;
		}
		// For example, position 0 with title "A" is shown as "1.A".
		text.setText(new StringBuilder().append(position+1).append(".").append(name[position]).toString());
		// The empty click listener makes the row clickable, so after ACTION_DOWN the row keeps
		// getting the MOVE and UP events that the touch listener below depends on.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(R.drawable.name_t);
				}
				if(event.getAction() == MotionEvent.ACTION_MOVE){
					v.setBackgroundResource(R.drawable.name);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					v.setBackgroundResource(R.drawable.name);
					Intent intent = new Intent(context, TurnPageActivity.class);
					// Page ids are one-based: the third row (position 2) sends 3.
					intent.putExtra(Const.PAGE_ID, position+1);
					context.startActivity(intent);
				}
				// Returning false leaves the event to the view's own handling, which includes the
				// click listener above.
				return false;
			}
		});
		return convertView;
	}
	private class ViewHolder{
		RelativeLayout layout;
		AlwaysMarqueeTextView text;
	}
}
