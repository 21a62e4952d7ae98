/*
 * Stores download progress in one SQLite table keyed by url, mapping a DataBean's url,
 * downloadedSize and totalSize to the url, start and total columns; saveDir and fileSuffix are not
 * stored. Update changes only an existing row.
 */
package com.ralmerex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the download tasks (DataBean) in SQLite, one row per url, with the progress so far.
 */
public class DownloadStore extends SQLiteOpenHelper {

	public DownloadStore(Context context) {
		super(context, "download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE task (url TEXT PRIMARY KEY, start INTEGER, total INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insertTask(DataBean task) {
		// With CONFLICT_REPLACE a second insert of the same url overwrites its row instead of
		// failing on the primary key.
		getWritableDatabase().insertWithOnConflict("task", null, toValues(task), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updateTask(DataBean task) {
		getWritableDatabase().update("task", toValues(task), "url = ?", new String[] { task.getUrl() });
	}

	public void deleteTask(String url) {
		getWritableDatabase().delete("task", "url = ?", new String[] { url });
	}

	private ContentValues toValues(DataBean task) {
		ContentValues values = new ContentValues();
		values.put("url", task.getUrl());
		values.put("start", task.getDownloadedSize());
		values.put("total", task.getTotalSize());
		return values;
	}
}
