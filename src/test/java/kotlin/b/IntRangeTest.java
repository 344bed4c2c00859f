package kotlin.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IntRangeTest {
  @Test
  public void emptyRangesAreEqualAndHashToMinusOne() {
    assertTrue(new c(3, 1).e());
    assertEquals(new c(3, 1), new c(5, 0));
    assertEquals(-1, new c(3, 1).hashCode());
    assertNotEquals(new c(1, 2), new c(1, 3));
  }

  @Test
  public void boundsHashAndText() {
    c range = new c(1, 2);
    assertFalse(range.e());
    assertEquals(Integer.valueOf(1), range.f());
    assertEquals(Integer.valueOf(2), range.g());
    assertEquals(33, range.hashCode());
    assertEquals("1..2", range.toString());
  }
}
