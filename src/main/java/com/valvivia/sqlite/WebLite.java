/*
 * Keeps a music table (state, remote path and local path per id) and a load table (total, local
 * and percent per id), each seeded with ten rows, and turns every read or write into one SQL
 * string sent through the inherited handler. reset creates and seeds both tables; each public
 * method ends by closing the handler, so the next call opens the database again through
 * DBControl's lazy getDB. Lookups by an unknown id give a default value instead of failing.
 */
package com.valvivia.sqlite;

import android.content.Context;
import android.database.Cursor;

import com.valvivia.love.could.R;

public class WebLite extends BaseLite {
	private String savePath;
	public WebLite(Context context){
		super(context);
		// File names such as s1.mp3 are appended straight to this value, so it must end with a
		// path separator.
		savePath=context.getResources().getString(R.string.save_path);
	}
	public void reset(){
		handler.iud("CREATE TABLE IF NOT EXISTS music (id INTEGER PRIMARY KEY, state INTEGER,net_path VARCHAR, loc_path VARCHAR)");
		int i;
		// Seeds only an empty table, so calling reset again keeps existing rows and states;
		// song_link must hold at least ten entries or arr[i] throws.
		if(musicCount()<=0){
			String[] arr=context.getResources().getStringArray(R.array.song_link);
			for(i=0;i<10;i++){
				// For i = 0 this gives id 1, state 3 and path savePath + "s1.mp3".
				String path=savePath+"s"+(i+1)+".mp3";
				musicInsert(i+1,3, arr[i], path);
				
			}
		}
		// total and local are VARCHAR columns, so the long byte counts are stored as text and
		// parsed back in loadGetTotal and loadGetLocal.
		handler.iud("CREATE TABLE IF NOT EXISTS load(id INTEGER PRIMARY KEY,total VARCHAR, local VARCHAR, percent INTEGER)");
		
		
		if(loadGetCount()<=0){
			for(i=0;i<10;i++){
				loadInsert(i+1,0, 0, 0);
				
			}
		}
		handler.close();
	}
	
	
	
	public void loadInsert(int id,long total,long local,int percent){
		String t=Long.toString(total);
		String l=Long.toString(local);
		// total and local go in as quoted text literals, while id and percent are spliced in as
		// numbers.
		String sql="insert into load (id, total, local, percent) values ("+id+", '"+t+"','"+l+"',"+percent+")";
		handler.iud(sql);
		handler.close();
	}
	public int loadGetCount(){
		Cursor cur=handler.select("select * from load", context);
		int count=cur.getCount();
		handler.close();
		return count;
	}
	public void loadUpdateTotal(int id,long total){
		String t=Long.toString(total);
		// The value goes in unquoted here, but the column's text affinity still stores it as text,
		// which Long.parseLong reads back.
		String sql="update load set total ="+t+" where id = "+id;
		handler.iud(sql);
		handler.close();
	}
	public void loadUpdateLocal(int id,long local){
		String l=Long.toString(local);
		String sql="update load set local ="+l+" where id = "+id;
		handler.iud(sql);
		handler.close();
	}
	public void loadUpdatePercent(int id,int percent){

		String sql="update load set percent ="+percent+" where id = "+id;
		handler.iud(sql);
		handler.close();
	}
	public int loadGetPercent(int id){
		int percent=0;
		Cursor cur=handler.select("select * from load where id= "+id, context);
		// An unknown id leaves percent at 0.
		if(cur.getCount()>0){
			cur.moveToFirst();
			percent=cur.getInt(cur.getColumnIndexOrThrow("percent"));
		}
		handler.close();
		// handler.close has already closed this cursor, since select returned the one DBControl
		// keeps.
		cur.close();
		return percent;
	}
	public long loadGetLocal(int id){
		long local=0;
		Cursor cur=handler.select("select * from load where id= "+id, context);
		if(cur.getCount()>0){
			cur.moveToFirst();
			String str=cur.getString(cur.getColumnIndexOrThrow("local"));
			// parseLong throws NumberFormatException if the stored text is null or not a whole
			// number.
			local=Long.parseLong(str);
		}
		handler.close();
		cur.close();
		return local;
	}
	public long loadGetTotal(int id){
		long total=0;
		Cursor cur=handler.select("select * from load where id= "+id, context);
		if(cur.getCount()>0){
			cur.moveToFirst();
			String str=cur.getString(cur.getColumnIndexOrThrow("total"));
			total=Long.parseLong(str);
		}
		handler.close();
		cur.close();
		return total;
	}
	
	public void musicInsert(int id,int state,String netPath,String locPath){
		// Both paths go through escape, so a quote inside a URL or file name can't end the literal
		// early.
		String sql="insert into music (id, state, net_path, loc_path) values ("+id+","+state+",'"+escape(netPath)+"','"+escape(locPath)+"')";
		handler.iud(sql);
		handler.close();
	}
	// 转义单引号，以便安全地放入SQL字符串字面量
	private static String escape(String value){
		// Example: O'Neil becomes O''Neil; a null value becomes the text null inside the quotes,
		// not SQL NULL.
		return value==null?"null":value.replace("'", "''");
	}
	public void musicUpdateState(int id,int state){
		String sql="update music set state= "+state+" where id = "+id;
		handler.iud(sql);
		handler.close();
	}
	/**
	 * States 1 and 2 count together here and musicGetLocal counts state 0, so rows seeded with
	 * state 3 count under neither.
	 */
	public int musicGetLoaded(){
		Cursor cur=handler.select("select * from music where state = 1 or state = 2", context);
		int total=cur.getCount();
		handler.close();
		cur.close();
		return total;
	}
	/**
	 * 获取产生的歌曲
	 * @return
	 */
	public int musicGetLocal(){
		Cursor cur=handler.select("select * from music where state = 0", context);
		int total=cur.getCount();
		handler.close();
		cur.close();
		return total;
	}
	public int[] musicGetLocalIds(){
		Cursor cur=handler.select("select * from music where state = 0 order by id asc", context);
		int total=cur.getCount();
		// No matching rows gives null rather than an empty array, so callers have to check for it.
		if(total>0){
			int[] ids=new int[total];
			cur.moveToFirst();
			for(int i=0;i<total;i++){
				int id=cur.getInt(cur.getColumnIndexOrThrow("id"));
				ids[i]=id;
				cur.moveToNext();
			}
			handler.close();
			cur.close();
			return ids;
		}else{
			handler.close();
			cur.close();
			return null;
		}
		
	}
	public int[] musicGetLoadedIds(){
		Cursor cur=handler.select("select * from music where state = 1 or state = 2 order by id asc", context);
		int total=cur.getCount();
		if(total>0){
			int[] ids=new int[total];
			cur.moveToFirst();
			for(int i=0;i<total;i++){
				int id=cur.getInt(cur.getColumnIndexOrThrow("id"));
				ids[i]=id;
				cur.moveToNext();
			}
			handler.close();
			cur.close();
			return ids;
		}else{
			handler.close();
			cur.close();
			return null;
		}
		
	}
	
	public int musicGetStateById(int id){
		// 3 is also the value reset seeds, so an unknown id reads the same as an untouched row.
		int state=3;
		Cursor cur=handler.select("select * from music where id = "+id, context);
		if(cur.getCount()>0){
			cur.moveToFirst();
			state=cur.getInt(cur.getColumnIndexOrThrow("state"));
		}
		handler.close();
		cur.close();
		return state;
	}
	public String musicGetNetPath(int id){
		String netPath=null;
		Cursor cur=handler.select("select * from music where id = "+id, context);
		if(cur.getCount()>0){
			cur.moveToFirst();
			netPath=cur.getString(cur.getColumnIndexOrThrow("net_path"));
		}
		handler.close();
		cur.close();
		return netPath;
	}
	public String musicGetLocPath(int id){
		String locPath=null;
		Cursor cur=handler.select("select * from music where id = "+id, context);
		if(cur.getCount()>0){
			cur.moveToFirst();
			locPath=cur.getString(cur.getColumnIndexOrThrow("loc_path"));
		}
		handler.close();
		cur.close();
		return locPath;
	}
	private int musicCount(){
		Cursor cur=handler.select("select * from music", context);
		int count=cur.getCount();
		handler.close();
		return count;
	}
}
