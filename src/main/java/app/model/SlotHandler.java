package app.model;

/**
 * The handler held in one slot of a SlotKey; keys compare it with equals.
 */
public class SlotHandler {
}
