package core;

/**
 * The type held in one slot of a SlotKey; keys compare it with equals.
 */
public class SlotType {
}
