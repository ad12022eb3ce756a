package models;

/** One saved message; time is in seconds since the epoch. */
public class ChatItem {
    private String message;
    private long time;

    public ChatItem(String message, long time) {
        this.message = message;
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }
}
