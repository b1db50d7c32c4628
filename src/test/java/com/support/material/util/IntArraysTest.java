/*
 * Checks IntArrays.contains on a hit, a miss and a null array, where a null array must give false
 * rather than throw.
 */
package com.support.material.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IntArraysTest {

    @Test
    public void containsFindsValueAndHandlesMissingValueAndNullArray() {
        assertTrue(IntArrays.contains(new int[]{3, 5, 7}, 7));
        assertFalse(IntArrays.contains(new int[]{3, 5, 7}, 4));
        assertFalse(IntArrays.contains(null, 3));
    }
}
