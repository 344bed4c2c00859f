package org.greenrobot.greendao.a;

/**
 * Compiled SQL statement that can be bound, executed and closed.
 */
public interface c {
  // Runs the statement and returns its single long result.
  long a();
  
  // Binds a long value to the given parameter index.
  void a(int index, long value);
  
  // Binds a string value to the given parameter index.
  void a(int index, String value);
  
  // Executes the statement as an insert and returns the new row id.
  long b();
  
  // Clears all bound values.
  void c();
  
  // Releases the statement.
  void d();
  
  // Returns the underlying platform statement.
  Object e();
}
