package org.greenrobot.greendao.a;

import android.database.sqlite.SQLiteDatabase;

/**
 * Database backed by an Android {@link SQLiteDatabase}.
 */
public class a {
  private final SQLiteDatabase a;
  
  public a(SQLiteDatabase database) {
    this.a = database;
  }
  
  // Compiles the SQL into a statement.
  public c b(String sql) {
    return new e(this.a.compileStatement(sql));
  }
}
