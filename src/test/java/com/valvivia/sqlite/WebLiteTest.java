/*
 * Exercises the SQLite layer: DBHandler's mapping of query rows onto beans and Bundles, its
 * transactions and update results, and WebLite's per-song state, path and download-progress
 * values. setUp resets WebLite before each test, after which the music table holds ten rows and no
 * song is local or loaded. The nested Music bean is the target of DBHandler's mapping.
 */
package com.valvivia.sqlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebLiteTest {
	private Context context;
	private WebLite lite;

	/**
	 * The accessors are named getLoc_path and setLoc_path after the loc_path column, while the
	 * field is locPath, so the mapping goes by accessor names.
	 */
	public static class Music {
		private int id;
		private String locPath;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getLoc_path() {
			return locPath;
		}

		public void setLoc_path(String locPath) {
			this.locPath = locPath;
		}
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		lite = new WebLite(context);
		lite.reset();
	}

	@Test
	public void mapsRowsToBeansAndCommitsTransactions() {
		DBHandler handler = new DBHandler(context);
		// Ordered by id, the third row is song 3, and its loc_path equals what WebLite returns for
		// that song.
		List list = handler.toList("select * from music order by id", Music.class);
		assertEquals(10, list.size());
		assertEquals(3, ((Music) list.get(2)).getId());
		assertEquals(lite.musicGetLocPath(3), ((Music) list.get(2)).getLoc_path());
		assertEquals(4, ((Music) handler.toBean("select * from music where id = 4", Music.class)).getId());
		// A query with no row gives null rather than an empty bean.
		assertNull(handler.toBean("select * from music where id = 99", Music.class));
		// A getter with no column aborts the bean.
		assertEquals(0, handler.toList("select id from music", Music.class).size());
		// Bundle values come back as strings, even the integer id, which is read as "2" for the
		// second row.
		assertEquals(lite.musicGetNetPath(4), handler.toOSBundle("select * from music where id = 4").getString("net_path"));
		List<Bundle> rows = handler.toOSBundleList("select id from music where id < 3 order by id");
		assertEquals(2, rows.size());
		assertEquals("2", rows.get(1).getString("id"));

		// Both transaction wrappers commit on endTransaction. After song 1 is set to state 0 by
		// DBHandler and songs 2 and 3 by WebLite, the local ids are {1, 2, 3}.
		handler.beginTransaction();
		handler.iud("update music set state = 0 where id = 1");
		handler.endTransaction();
		assertEquals(0, lite.musicGetStateById(1));
		lite.beginTransaction();
		lite.musicUpdateState(2, 0);
		lite.musicUpdateState(3, 0);
		lite.endTransaction();
		assertArrayEquals(new int[] { 1, 2, 3 }, lite.musicGetLocalIds());
		// A statement on a missing table returns false instead of throwing.
		assertFalse(handler.iud("update nothing set state = 0"));
	}

	@Test
	public void keepsStatesAndProgress() {
		// With nothing local or loaded, the id getters return null, not an empty array.
		assertNull(lite.musicGetLocalIds());
		assertNull(lite.musicGetLoadedIds());
		lite.musicUpdateState(7, 0);
		lite.musicUpdateState(3, 0);
		lite.musicUpdateState(9, 2);
		lite.musicUpdateState(2, 1);
		// The states survive this reset. Local ids are those in state 0 and loaded ids those in
		// states 1 and 2, each sorted, and the counts match the array lengths.
		lite.reset();
		assertArrayEquals(new int[] { 3, 7 }, lite.musicGetLocalIds());
		assertArrayEquals(new int[] { 2, 9 }, lite.musicGetLoadedIds());
		assertEquals(2, lite.musicGetLocal());
		assertEquals(2, lite.musicGetLoaded());

		// An unknown id reads as state 3, with a null net path and zero percent and total.
		assertEquals(3, lite.musicGetStateById(99));
		assertNull(lite.musicGetNetPath(99));
		assertEquals(0, lite.loadGetPercent(99));
		assertEquals(0, lite.loadGetTotal(99));

		// The apostrophe in the URL is stored intact, and a null local path reads back as the
		// string "null".
		lite.musicInsert(11, 3, "http://localhost/it's.mp3", null);
		assertEquals("http://localhost/it's.mp3", lite.musicGetNetPath(11));
		assertEquals("null", lite.musicGetLocPath(11));

		// Sizes above the int maximum of 2147483647 must round-trip, so total and local are kept
		// as long.
		lite.loadUpdateTotal(5, 5000000000L);
		lite.loadUpdateLocal(5, 4000000000L);
		lite.loadUpdatePercent(5, 80);
		assertEquals(5000000000L, lite.loadGetTotal(5));
		assertEquals(4000000000L, lite.loadGetLocal(5));
		assertEquals(80, lite.loadGetPercent(5));
	}
}
