package org.greenrobot.greendao.b;

/**
 * Builds the SQL text of statements.
 */
public class d {
  // "<verb>"table" ("col1","col2") VALUES (?,?)"
  public static String a(String verb, String table, String[] columns) {
    StringBuilder builder = new StringBuilder(verb);
    builder.append('"').append(table).append('"').append(" (");
    for (int i = 0; i < columns.length; i++) {
      if (i > 0)
        builder.append(','); 
      builder.append('"').append(columns[i]).append('"');
    } 
    builder.append(") VALUES (");
    for (int i = 0; i < columns.length; i++) {
      if (i > 0)
        builder.append(','); 
      builder.append('?');
    } 
    return builder.append(')').toString();
  }
  
  // Counts the rows of the table.
  public static String a(String table) {
    return "SELECT COUNT(*) FROM \"" + table + '"';
  }
}
