package org.greenrobot.greendao.b;

/**
 * Lazily creates and caches statements for one table.
 */
public class e {
  private final org.greenrobot.greendao.a.a a;
  
  private org.greenrobot.greendao.a.c e;
  
  private org.greenrobot.greendao.a.c f;
  
  private final String[] c;
  
  private final String b;
  
  private final String[] d_3;
  
  public e(org.greenrobot.greendao.a.a database, String tableName, String[] tableColumns, String[] valueColumns) {
    this.a = database;
    this.b = tableName;
    this.c = tableColumns;
    this.d_3 = valueColumns;
  }
  
  // Insert-or-replace statement over the table's columns.
  public org.greenrobot.greendao.a.c a() {
    // The SQL is compiled outside the lock. The re-check under the lock makes sure only one
    // statement is ever cached; a thread that loses the race closes its own.
    if (this.e == null) {
      String sql = d.a("INSERT OR REPLACE INTO ", this.b, this.c);
      org.greenrobot.greendao.a.c statement = this.a.b(sql);
      synchronized (this) {
        if (this.e == null)
          this.e = statement; 
      } 
      // Another thread cached its statement first; drop this one.
      if (this.e != statement)
        statement.d(); 
    } 
    return this.e;
  }
  
  // Statement built from the table name alone.
  public org.greenrobot.greendao.a.c b() {
    // Built on the first call and returned unchanged after that; only the table name goes into its
    // SQL.
    if (this.f == null) {
      String sql = d.a(this.b);
      org.greenrobot.greendao.a.c statement = this.a.b(sql);
      synchronized (this) {
        if (this.f == null)
          this.f = statement; 
      } 
      if (this.f != statement)
        statement.d(); 
    } 
    return this.f;
  }
}
