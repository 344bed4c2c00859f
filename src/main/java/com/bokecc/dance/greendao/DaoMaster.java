/*
 * Sets up the greenDAO schema, version 1, whose tables are created and dropped only through
 * UserVideoDao. The constructor registers that DAO class so the inherited daoConfigMap carries its
 * config, and each newSession builds a DaoSession from that map, by default with a session-wide
 * identity scope. BaseOpenHelper creates the tables when the database file is first created.
 * DevOpenHelper handles a version change by dropping and recreating the tables, which discards
 * every stored row.
 */
package com.bokecc.dance.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

	/**
	 * The schema version of the database tables
	 */
	public static final int SCHEMA_VERSION = 1;

	/** Creates all tables in database */
	public static void createAllTables(Database db, boolean ifNotExists) {
		UserVideoDao.createTable(db, ifNotExists);
	}

	/** Drops all tables in database */
	public static void dropAllTables(Database db, boolean ifExists) {
		UserVideoDao.dropTable(db, ifExists);
	}

	public DaoMaster(SQLiteDatabase db) {
		// A raw Android SQLiteDatabase is wrapped in greenDAO's StandardDatabase so both
		// constructors share one path.
		this(new StandardDatabase(db));
	}

	public DaoMaster(Database db) {
		super(db, SCHEMA_VERSION);
		// Registration must happen here, because DaoSession reads the UserVideoDao entry from
		// daoConfigMap and would get no config without it.
		registerDaoClass(UserVideoDao.class);
	}

	public DaoSession newSession() {
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}

	/**
	 * This is a static nested class to facilitate convenient creation and use of
	 * Helpers.
	 */
	public static abstract class BaseOpenHelper extends DatabaseOpenHelper {

		public BaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(Database db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// ifNotExists is false because onCreate only runs on a database that has no tables
			// yet.
			createAllTables(db, false);
		}
	}

	/** Upgrades by dropping and recreating all tables */
	public static class DevOpenHelper extends BaseOpenHelper {

		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(Database db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
			// ifExists is true so a missing table does not fail the drop; onCreate then rebuilds
			// the schema at the new version.
			dropAllTables(db, true);
			onCreate(db);
		}

	}
}
