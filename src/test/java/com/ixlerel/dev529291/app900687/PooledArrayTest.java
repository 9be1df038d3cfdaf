/*
 * Checks PooledArray's equality, hashing and text form, ArrayPool's clearing and one BitFlags
 * test, building each array by setting its elements and size directly instead of filling it.
 */
package com.ixlerel.dev529291.app900687;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PooledArrayTest {
    /**
     * Capacity is the number of elements given, so size can be smaller and slots past it keep
     * whatever was passed; for example array(1, entry, null) has one used slot and one spare slot
     * holding null.
     */
    private static PooledArray array(int size, ArrayEntry... elements) {
        PooledArray array = new PooledArray(elements.length);
        array.elements = elements;
        array.size = size;
        return array;
    }

    @Test public void equalsAndHashCodeFollowSizeAndElements() {
        ArrayEntry entry = new ArrayEntry();
        assertEquals(array(1, entry, null), array(1, entry, null));
        assertEquals(array(1, entry, null).hashCode(), array(1, entry, null).hashCode());
        assertFalse(array(1, entry, null).equals(array(2, entry, null)));
        // Only the size differs between these two arrays, so the test requires the hash to depend
        // on size as well as on the elements.
        assertFalse(array(1, entry, null).hashCode() == array(2, entry, null).hashCode());
        // slots past size are compared too
        assertFalse(array(1, entry, null).equals(array(1, entry, entry)));
    }

    @Test public void toStringListsTheUsedSlots() {
        ArrayEntry entry = new ArrayEntry() {
            @Override public String toString() {
                return "x";
            }
        };
        // With size 2 only slots 0 and 1 are listed; the third slot holds the same entry but is
        // left out because it lies past size.
        assertEquals(PooledArray.class.getName() + "{0:x, 1:null}", array(2, entry, null, entry).toString());
    }

    @Test public void clearEmptiesTheUsedSlotsOnly() {
        ArrayEntry entry = new ArrayEntry();
        // Size 2 over three filled slots lets the test tell the used slots from the spare one
        // after clearing.
        PooledArray array = array(2, entry, entry, entry);
        new ArrayPool().clear(array);
        assertEquals(0, array.size);
        assertNull(array.elements[0]);
        assertNull(array.elements[1]);
        assertSame(entry, array.elements[2]);
    }

    @Test public void movedFlagIsBitThree() {
        // 8 | 1 is 9, binary 1001, which has bit three set; 7 is binary 0111 and lacks it.
        assertTrue(BitFlags.isMovedFlag(8 | 1));
        assertFalse(BitFlags.isMovedFlag(7));
    }
}
