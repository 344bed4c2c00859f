/*
 * Adapts an Android SQLiteStatement to the c statement interface: each method forwards to the
 * matching bind, clear, close, insert or single-long query call on the wrapped statement.
 */
package org.greenrobot.greendao.a;

import android.database.sqlite.SQLiteStatement;

/**
 * Statement backed by an Android {@link SQLiteStatement}.
 */
public class e implements c {
  /**
   * e() returns this wrapped statement directly.
   */
  private final SQLiteStatement a;
  
  public e(SQLiteStatement statement) {
    this.a = statement;
  }
  
  @Override
  public void a(int index, long value) {
    this.a.bindLong(index, value);
  }
  
  @Override
  public void a(int index, String value) {
    this.a.bindString(index, value);
  }
  
  @Override
  public void c() {
    this.a.clearBindings();
  }
  
  @Override
  public void d() {
    this.a.close();
  }
  
  @Override
  public long b() {
    return this.a.executeInsert();
  }
  
  @Override
  public Object e() {
    return this.a;
  }
  
  @Override
  public long a() {
    return this.a.simpleQueryForLong();
  }
}
