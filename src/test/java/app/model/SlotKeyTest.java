/*
 * Checks that SlotKey compares its type and handler arrays slot by slot while ignoring its third
 * argument, and that it keeps its own copy of the handler array.
 */
package app.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import core.SlotType;

import org.junit.Test;

public class SlotKeyTest {
    private final SlotType text = new SlotType();
    private final SlotType image = new SlotType();
    private final SlotHandler handler = new SlotHandler();

    @Test
    public void keysCompareSlotBySlot() {
        SlotKey key = new SlotKey(new SlotType[]{text, null}, new SlotHandler[]{handler, null}, "a");
        // Differs from key only in the third argument, yet matchesAll is still true.
        SlotKey same = new SlotKey(new SlotType[]{text, null}, new SlotHandler[]{handler, null}, "b");
        SlotKey otherType = new SlotKey(new SlotType[]{text, image}, new SlotHandler[]{handler, null}, "a");

        assertTrue(key.matchesAll(same));
        assertFalse(key.matchesAll(otherType));
        // matchesAt compares a single slot. Slot 0 holds text in both keys, while slot 1 holds
        // null in one and image in the other.
        assertTrue(key.matchesAt(otherType, 0));
        assertFalse(key.matchesAt(otherType, 1));
        assertFalse(key.matchesAll(null));
        assertFalse(key.matchesAt(null, 0));
        // A key with fewer slots never matches in full, even though its only slot equals slot 0 of
        // key.
        assertFalse(key.matchesAll(new SlotKey(new SlotType[]{text}, new SlotHandler[]{handler}, "a")));

        // hasValueAt is false for a slot whose type and handler are both null.
        assertTrue(key.hasValueAt(0));
        assertFalse(key.hasValueAt(1));
    }

    @Test
    public void laterEditsOfTheHandlerArrayDoNotChangeTheKey() {
        SlotHandler[] handlers = {handler};
        SlotKey key = new SlotKey(new SlotType[]{text}, handlers, null);
        // Replacing an element of the array after construction leaves the key unchanged, so it
        // still matches a key built with the original handler.
        handlers[0] = new SlotHandler();

        assertTrue(key.matchesAll(new SlotKey(new SlotType[]{text}, new SlotHandler[]{handler}, null)));
    }
}
