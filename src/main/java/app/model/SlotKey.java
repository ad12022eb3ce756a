/*
 * Key made of parallel type and handler arrays, compared with another key one position at a time.
 */
package app.model;

import common.ObjectUtils;

import core.SlotType;

public final class SlotKey {
    public final SlotType[] types;
    public final SlotHandler[] handlers;
    public final Object tag;
    public final int size;

    public SlotKey(SlotType[] types, SlotHandler[] handlers, Object tag) {
        this.types = types;
        // Handlers are cloned, so later changes to the caller's array don't reach this key; types
        // keeps the array exactly as passed.
        this.handlers = handlers.clone();
        this.tag = tag;
        this.size = types.length;
    }

    public boolean matchesAll(SlotKey other) {
        // Keys whose handler arrays differ in length never match; for equal lengths, every index
        // must pass matchesAt.
        if (other == null || other.handlers.length != this.handlers.length) {
            return false;
        }
        for (int i = 0; i < this.handlers.length; i++) {
            if (!matchesAt(other, i)) {
                return false;
            }
        }
        return true;
    }

    public boolean matchesAt(SlotKey other, int index) {
        if (other == null) {
            return false;
        }
        // The index must be valid in both keys' arrays, or the array access throws.
        return ObjectUtils.areEqual(this.types[index], other.types[index]) && ObjectUtils.areEqual(this.handlers[index], other.handlers[index]);
    }

    public boolean hasValueAt(int index) {
        return this.types[index] != null;
    }
}
