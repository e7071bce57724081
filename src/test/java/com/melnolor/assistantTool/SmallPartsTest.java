/*
 * Checks CollectionParser's line output and the first-in, first-out order of Queue.
 */
package com.melnolor.assistantTool;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

public class SmallPartsTest {
    @Test
    public void parsesCollectionToLines() {
        CollectionParser parser = new CollectionParser();
        // Each element is followed by CRLF, with null written as null, and an empty list gives an
        // empty string.
        assertEquals("a\r\nnull\r\n", parser.parseCollectionToString(Arrays.asList("a", null)));
        assertEquals("", parser.parseCollectionToString(new ArrayList<String>()));
    }

    @Test
    public void queueIsFirstInFirstOut() {
        Queue<Integer> queue = new Queue<>();
        queue.enQueue(1);
        queue.enQueue(2);
        assertEquals(Integer.valueOf(1), queue.deQueue());
        assertEquals(Integer.valueOf(2), queue.deQueue());
        assertTrue(queue.isEmpty());
        // Dequeuing from an empty queue returns null instead of throwing.
        assertNull(queue.deQueue());
    }
}
