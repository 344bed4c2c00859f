package com.bokecc.basic.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DownloadDBHelper extends SQLiteOpenHelper {

	/**
	 * These six ALTER TABLE strings stay null until buildAddColumnSqls runs, so onUpgrade builds
	 * them before it executes any of them.
	 */
	private String addVideoSetIdSql;
	private String addVideoUrlSql;
	private String addVideoUserKeySql;
	private String addVideoVidSql;
	private String addDefinitionSql;
	private String addCreateTimeSql;

	public DownloadDBHelper(Context context, String databaseName) {
		// Version 4 is the schema that onUpgrade migrates to. Raising it needs a matching branch
		// in onUpgrade.
		super(context, databaseName, null, 4);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("DownloadDBHelper", "create download table.");
		// A fresh install gets both tables with every column already present, so none of the ALTER
		// statements run for it.
		StringBuffer videoCreateSql = createDownloadTableSql("download");
		StringBuffer mp3CreateSql = createDownloadMp3TableSql("downloadmp3");
		String videoCreateSqlStr = videoCreateSql.toString();
		String mp3CreateSqlStr = mp3CreateSql.toString();
		Log.i("DownloadDBHelper", videoCreateSqlStr);
		Log.i("DownloadDBHelper", mp3CreateSqlStr);
		db.execSQL(videoCreateSqlStr);
		db.execSQL(mp3CreateSqlStr);
	}

	private StringBuffer createDownloadTableSql(String table) {
		StringBuffer sql = new StringBuffer()
				.append("CREATE TABLE IF NOT EXISTS ").append(table)
				.append("(")
				.append("_id").append(" integer primary key autoincrement, ")
				.append("url").append(" text unique, ")
				.append("downloadState").append(" text,")
				.append("filepath").append(" text, ")
				.append("filename").append(" text, ")
				.append("title").append(" text, ")
				.append("thumbnail").append(" text, ")
				.append("videosetid").append(" text, ")
				.append("videourl").append(" text, ")
				.append("videouserkey").append(" text, ")
				.append("videovid").append(" text, ")
				.append("definition").append(" text, ")
				.append("createtime").append(" DATETIME, ")
				.append("finishedSize").append(" integer, ")
				.append("totalSize").append(" integer)");
		return sql;
	}

	private void buildAddColumnSqls(String tableName) {
		// Columns added by upgrade are declared TEXT, including createtime, while a fresh table
		// declares createtime DATETIME. SQLite accepts both, and the values stay strings.
		addVideoSetIdSql = "ALTER TABLE " + tableName + " ADD COLUMN videosetid TEXT DEFAULT NULL";
		addVideoUrlSql = "ALTER TABLE " + tableName + " ADD COLUMN videourl TEXT DEFAULT NULL";
		addVideoUserKeySql = "ALTER TABLE " + tableName + " ADD COLUMN videouserkey TEXT DEFAULT NULL";
		addVideoVidSql = "ALTER TABLE " + tableName + " ADD COLUMN videovid TEXT DEFAULT NULL";
		addDefinitionSql = "ALTER TABLE " + tableName + " ADD COLUMN definition TEXT DEFAULT NULL";
		addCreateTimeSql = "ALTER TABLE " + tableName + " ADD COLUMN createtime TEXT DEFAULT NULL";
	}

	private StringBuffer createDownloadMp3TableSql(String table) {
		StringBuffer sql = new StringBuffer()
				.append("CREATE TABLE IF NOT EXISTS ").append(table)
				.append("(")
				.append("_id").append(" integer primary key autoincrement, ")
				.append("url").append(" text unique, ")
				.append("downloadState").append(" text,")
				.append("filepath").append(" text, ")
				.append("filename").append(" text, ")
				.append("title").append(" text, ")
				.append("fileid").append(" text, ")
				.append("teamname").append(" text, ")
				.append("thumbnail").append(" text, ")
				.append("createtime").append(" DATETIME, ")
				.append("finishedSize").append(" integer, ")
				.append("totalSize").append(" integer)");
		return sql;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The branches are independent ifs, so an old version can run several of them. Version 1
		// creates downloadmp3 and adds six columns to download. Version 2 adds those six columns
		// and the createtime column of downloadmp3. Version 3 adds only that createtime column.
		if (oldVersion == 1) {
			String mp3CreateSql = createDownloadMp3TableSql("downloadmp3").toString();
			Log.i("DownloadDBHelper", mp3CreateSql);
			db.execSQL(mp3CreateSql);
		}
		if (oldVersion == 2 || oldVersion == 1) {
			Log.i("DownloadDBHelper", "onUpgrade: " + oldVersion);
			buildAddColumnSqls("download");
			db.execSQL(addVideoSetIdSql);
			db.execSQL(addVideoUrlSql);
			db.execSQL(addVideoUserKeySql);
			db.execSQL(addVideoVidSql);
			db.execSQL(addDefinitionSql);
			db.execSQL(addCreateTimeSql);
		}
		// Version 1 is left out here because the downloadmp3 table created above for it already
		// has createtime. Rows that existed before get the fixed default timestamp.
		if (oldVersion == 2 || oldVersion == 3) {
			db.execSQL("ALTER TABLE downloadmp3 ADD COLUMN createtime TEXT DEFAULT '2000-01-01 12:00:00'");
		}
	}

	void insertDownload(DownloadTask2 task) {
		SQLiteDatabase database = getWritableDatabase();
		database.insert("download", null, toDownloadValues(task));
	}

	void insertDownloadMp3(DownloadTask2 task) {
		SQLiteDatabase database = getWritableDatabase();
		database.insert("downloadmp3", null, toMp3Values(task));
	}

	DownloadTask2 queryDownloadByUrl(String url) {
		Cursor cursor = null;
		SQLiteDatabase database = getReadableDatabase();
		DownloadTask2 result = null;
		try {
			String[] columns = new String[] {
					"url",
					"downloadState",
					"filepath",
					"filename",
					"title",
					"thumbnail",
					"finishedSize",
					"totalSize",
					"createtime",
					"videourl",
					"videovid",
					"definition",
					"videosetid",
					"videouserkey"};

			// Only the first matching row is read, and url is unique. An exception from
			// getReadableDatabase is raised before the try, so it reaches the caller.
			cursor = database.query("download",
					columns,
					"url=?",
					new String[] { url }, null, null, null);
			if (cursor == null)
				return result;
			if (cursor.moveToNext()) {
				// The constructor gets these projection columns in this order: url, filepath,
				// filename, title, thumbnail, videovid, videourl, videouserkey, videosetid,
				// definition, createtime. The downloadState value is skipped here and set below.
				result = new DownloadTask2(cursor.getString(0),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5),
						cursor.getString(10), cursor.getString(9),
						cursor.getString(13), cursor.getString(12),
						cursor.getString(11), cursor.getString(8));
				// If valueOf fails on an unknown state name, the catch closes the cursor and the
				// task already built is returned without its state or sizes.
				result.setState(DownloadState.valueOf(cursor.getString(1)));
				result.setDownloadedSize(cursor.getInt(6));
				result.setTotalSize(cursor.getInt(7));
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Same mapping as queryDownloadByUrl, but it matches videouserkey, which has no unique
	 * constraint, so it returns the first matching row the cursor yields.
	 */
	DownloadTask2 queryDownloadByUserKey(String userKey) {
		Cursor cursor = null;
		SQLiteDatabase database = getReadableDatabase();
		DownloadTask2 result = null;
		try {
			String[] columns = new String[] { "url",
					"downloadState",
					"filepath",
					"filename",
					"title",
					"thumbnail",
					"finishedSize",
					"totalSize",
					"createtime",
					"videourl",
					"videovid",
					"definition",
					"videosetid",
					"videouserkey" };

			cursor = database.query("download",
					columns,
					"videouserkey=?",
					new String[] { userKey }, null, null, null);
			if (cursor == null)
				return result;
			if (cursor.moveToNext()) {
				result = new DownloadTask2(cursor.getString(0),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5),
						cursor.getString(10), cursor.getString(9),
						cursor.getString(13), cursor.getString(12),
						cursor.getString(11), cursor.getString(8));
				result.setState(DownloadState.valueOf(cursor.getString(1)));
				result.setDownloadedSize(cursor.getInt(6));
				result.setTotalSize(cursor.getInt(7));
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	DownloadTask2 queryMp3ByUrlDetail(String url) {
		Cursor cursor = null;
		SQLiteDatabase database = getReadableDatabase();
		DownloadTask2 result = null;
		try {
			// A null projection returns every column in table order. The indices below are
			// therefore physical column positions, not names, except the sizes, which are
			// looked up by name since createtime sits at a different position after an upgrade.
			cursor = database.query("downloadmp3", null,
					"url=?", new String[] { url },
					null, null, null);
			if (cursor == null)
				return result;
			if (cursor.moveToNext()) {
				// Only state, sizes, path and name are filled. Other fields stay at DownloadTask2
				// defaults.
				result = new DownloadTask2();
				result.setState(DownloadState.valueOf(cursor.getString(2)));
				result.setDownloadedSize(cursor.getInt(cursor.getColumnIndex("finishedSize")));
				result.setTotalSize(cursor.getInt(cursor.getColumnIndex("totalSize")));
				// In the layout made by createDownloadMp3TableSql, positions 3 and 4 are filepath
				// and filename.
				result.setFilePath(cursor.getString(3));
				result.setFileName(cursor.getString(4));
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	DownloadTask2 queryMp3ByUrl(String url) {
		Cursor cursor = null;
		SQLiteDatabase database = getReadableDatabase();
		DownloadTask2 result = null;
		try {
			String[] columns = new String[] { "url",
					"downloadState",
					"filepath",
					"filename",
					"title",
					"thumbnail",
					"finishedSize",
					"totalSize",
					"fileid",
					"teamname" };
			cursor = database.query("downloadmp3",
					columns,
					"url=?",
					new String[] { url }, null, null, null);
			if (cursor == null)
				return result;
			if (cursor.moveToNext()) {
				// The seven-argument constructor gets url, filepath, filename, title, thumbnail,
				// fileid and teamname. createtime is not read.
				result = new DownloadTask2(cursor.getString(0),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5),
						cursor.getString(8), cursor.getString(9));
				result.setState(DownloadState.valueOf(cursor.getString(1)));
				result.setDownloadedSize(cursor.getInt(6));
				result.setTotalSize(cursor.getInt(7));
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	DownloadTask2 queryMp3ByTitle(String title) {
		Cursor cursor = null;
		SQLiteDatabase database = getReadableDatabase();
		DownloadTask2 result = null;
		try {
			// Titles are not unique, so this returns the first matching row the cursor yields. It
			// reads by physical position, as queryMp3ByUrlDetail does.
			cursor = database.query("downloadmp3", null,
					"title=?", new String[] { title },
					null, null, null);
			if (cursor == null)
				return result;
			if (cursor.moveToNext()) {
				result = new DownloadTask2();
				result.setState(DownloadState.valueOf(cursor.getString(2)));
				result.setDownloadedSize(cursor.getInt(cursor.getColumnIndex("finishedSize")));
				result.setTotalSize(cursor.getInt(cursor.getColumnIndex("totalSize")));
				result.setFilePath(cursor.getString(3));
				result.setFileName(cursor.getString(4));
				// Position 6 is fileid in the layout made by createDownloadMp3TableSql.
				result.setFileId(cursor.getString(6));
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	List<DownloadTask2> listAllDownloads() {
		List<DownloadTask2> results = new ArrayList<DownloadTask2>();
		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "url",
					"downloadState",
					"filepath",
					"filename",
					"title",
					"thumbnail",
					"finishedSize",
					"totalSize",
					"createtime",
					"videourl",
					"videovid",
					"definition",
					"videosetid",
					"videouserkey" };

			// No order clause is given, so the row order is whatever SQLite returns. If an
			// exception happens partway through, the rows mapped before it are still returned.
			cursor = database.query("download", columns, null,
					null, null, null, null);
			if (cursor == null)
				return results;
			while (cursor.moveToNext()) {
				DownloadTask2 result = new DownloadTask2(cursor.getString(0),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5),
						cursor.getString(10), cursor.getString(9),
						cursor.getString(13), cursor.getString(12),
						cursor.getString(11), cursor.getString(8));
				result.setState(DownloadState.valueOf(cursor.getString(1)));
				result.setDownloadedSize(cursor.getInt(6));
				result.setTotalSize(cursor.getInt(7));
				results.add(result);
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
		}
		return results;
	}

	List<DownloadTask2> listFinishedDownloads() {
		List<DownloadTask2> results = new ArrayList<DownloadTask2>();
		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "url",
					"downloadState",
					"filepath",
					"filename",
					"title",
					"thumbnail",
					"finishedSize",
					"totalSize",
					"createtime",
					"videourl",
					"videovid",
					"definition",
					"videosetid",
					"videouserkey" };

			cursor = database.query("download",
					columns,
					"downloadState='FINISHED'",
					null, null, null, "_id desc");
			if (cursor == null) {
				return results;
			}

			while (cursor.moveToNext()) {
				DownloadTask2 result = new DownloadTask2(cursor.getString(0),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5),
						cursor.getString(10), cursor.getString(9),
						cursor.getString(13), cursor.getString(12),
						cursor.getString(11), cursor.getString(8));
				result.setState(DownloadState.valueOf(cursor.getString(1)));
				result.setDownloadedSize(cursor.getInt(6));
				result.setTotalSize(cursor.getInt(7));
				results.add(result);
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		}
		return results;
	}

	List<DownloadTask2> listFinishedMp3() {
		List<DownloadTask2> results = new ArrayList<DownloadTask2>();
		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "url",
					"downloadState",
					"filepath",
					"filename",
					"title",
					"thumbnail",
					"finishedSize",
					"totalSize",
					"fileid",
					"teamname",
					"createtime"};
			cursor = database.query("downloadmp3",
					columns,
					"downloadState='FINISHED'",
					null, null, null, "_id desc");
			if (cursor == null)
				return results;
			while (cursor.moveToNext()) {
				DownloadTask2 result = new DownloadTask2(cursor.getString(0),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5),
						cursor.getString(8), cursor.getString(9));
				result.setState(DownloadState.valueOf(cursor.getString(1)));
				result.setDownloadedSize(cursor.getInt(6));
				result.setTotalSize(cursor.getInt(7));
				// createtime is read at index 10 of the projection and set separately, because the
				// seven-argument constructor has no createtime parameter.
				result.setCreateTime(cursor.getString(10));
				results.add(result);
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
		}
		return results;
	}

	List<DownloadTask2> listUnfinishedDownloads() {
		List<DownloadTask2> results = new ArrayList<DownloadTask2>();
		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "url",
					"downloadState",
					"filepath",
					"filename",
					"title",
					"thumbnail",
					"finishedSize",
					"totalSize",
					"createtime",
					"videourl",
					"videovid",
					"definition",
					"videosetid",
					"videouserkey" };

			cursor = database.query("download",
					columns,
					"downloadState<> 'FINISHED'", null, null, null, "_id desc");
			if (cursor == null)
				return results;
			while (cursor.moveToNext()) {
				DownloadTask2 result = new DownloadTask2(cursor.getString(0),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5),
						cursor.getString(10), cursor.getString(9),
						cursor.getString(13), cursor.getString(12),
						cursor.getString(11), cursor.getString(8));
				result.setState(DownloadState.valueOf(cursor.getString(1)));
				result.setDownloadedSize(cursor.getInt(6));
				result.setTotalSize(cursor.getInt(7));
				results.add(result);
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
		}
		return results;
	}

	void updateDownload(DownloadTask2 task) {
		try {
			SQLiteDatabase database = getWritableDatabase();
			// Every column is overwritten from the task, including createtime. A task whose url
			// matches no row updates nothing, and errors are swallowed.
			database.update("download", toDownloadValues(task),
					"url=?", new String[] { task.getUrl() });
		} catch (Exception ignored) {
		}
	}

	void updateMp3(DownloadTask2 task) {
		try {
			SQLiteDatabase database = getWritableDatabase();
			database.update("downloadmp3", toMp3Values(task),
					"url=?", new String[] { task.getUrl() });
		} catch (Exception ignored) {
		}
	}

	void deleteDownload(DownloadTask2 task) {
		try {
			SQLiteDatabase database = getWritableDatabase();
			database.delete("download",
					"url=?", new String[] { task.getUrl() });
		} catch (Exception ignored) {
		}
	}

	int deleteMp3(DownloadTask2 task) {
		int result = -1;
		try {
			SQLiteDatabase database = getWritableDatabase();
			// Returns the number of rows deleted, which is 0 or 1 because url is unique, or -1 if
			// an exception was thrown.
			result = database.delete("downloadmp3",
					"url=?", new String[] { task.getUrl() });
		} catch (Exception ignored) {
		}
		return result;
	}

	/**
	 * Same as deleteMp3, but it takes the url directly so the caller needs no task.
	 */
	int deleteMp3ByUrl(String url) {
		int result = -1;
		try {
			SQLiteDatabase database = getWritableDatabase();
			result = database.delete("downloadmp3",
					"url=?", new String[] { url });
		} catch (Exception ignored) {
		}
		return result;
	}

	private ContentValues toDownloadValues(DownloadTask2 task) {
		ContentValues values = new ContentValues();
		values.put("url", task.getUrl());
		values.put("downloadState", task.getState()
				.toString());
		values.put("filepath", task.getFilePath());
		values.put("filename", task.getFileName());
		values.put("title", task.getTitle());
		// The thumbnail column stores task.getType(), and reads pass the thumbnail column back
		// through the constructor.
		values.put("thumbnail", task.getType());
		values.put("createtime", task.getCreateTime());
		values.put("definition", task.getDefinition());
		values.put("videosetid", task.getVideoSetId());
		values.put("videourl", task.getVideoUrl());
		values.put("videouserkey", task.getVideoUserKey());
		values.put("videovid", task.getVideoVid());
		values.put("finishedSize", task.getDownloadedSize());
		values.put("totalSize", task.getTotalSize());
		return values;
	}

	private ContentValues toMp3Values(DownloadTask2 task) {
		ContentValues values = new ContentValues();
		values.put("url", task.getUrl());
		values.put("downloadState", task.getState()
				.toString());
		values.put("filepath", task.getFilePath());
		values.put("filename", task.getFileName());
		values.put("title", task.getTitle());
		values.put("fileid", task.getFileId());
		values.put("teamname", task.getTeamName());
		values.put("thumbnail", task.getType());
		values.put("finishedSize", task.getDownloadedSize());
		values.put("totalSize", task.getTotalSize());
		values.put("createtime", task.getCreateTime());
		return values;
	}
}
