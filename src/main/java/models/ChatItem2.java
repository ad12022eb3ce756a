package models;

/** One chat: its name and its last message with that message's time (seconds since the epoch). */
public class ChatItem2 {
    private String name;
    private String message;
    private long time;

    public ChatItem2(String name, String message, long time) {
        this.name = name;
        this.message = message;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }
}
