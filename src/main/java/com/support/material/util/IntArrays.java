/*
 * Linear membership test over an int array; a null array counts as empty, so the result is false.
 */
package com.support.material.util;

import java.util.concurrent.atomic.AtomicInteger;

public class IntArrays
{
  private static final AtomicInteger idCounter = new AtomicInteger(1);

  public static boolean contains(int[] array, int value)
  {
    boolean result = false;
    if (array == null)
      return result;

    for (int val : array) {
      if (val != value) {
	continue;
      }
      result = true;
      // Stops at the first match, so duplicates do not change the result.
      break;
    }

    return result;
  }
}
