package org.greenrobot.greendao.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import org.greenrobot.greendao.a.a;
import org.greenrobot.greendao.a.c;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TableStatementsTest {
  @Test
  public void insertOrReplaceIsCachedAndCountReadsTheTable() {
    SQLiteDatabase db = SQLiteDatabase.create(null);
    db.execSQL("CREATE TABLE \"SONG\" (\"_id\" INTEGER PRIMARY KEY, \"NAME\" TEXT)");
    e statements = new e(new a(db), "SONG", new String[] {"_id", "NAME"}, new String[0]);

    c insert = statements.a();
    insert.a(1, 7L);
    insert.a(2, "first");
    insert.b();
    assertSame(insert, statements.a());
    insert.c();
    insert.a(1, 7L);
    insert.a(2, "second");
    insert.b();
    insert.a(1, 8L);
    insert.a(2, "third");
    insert.b();

    assertEquals(2L, statements.b().a());
    assertSame(statements.b(), statements.b());
    android.database.Cursor cursor = db.rawQuery("SELECT NAME FROM SONG WHERE _id = 7", null);
    cursor.moveToFirst();
    assertEquals("second", cursor.getString(0));
    cursor.close();
  }
}
