/*
 * Checks one incoming notification's text: if it contains a deleted-message placeholder in any of
 * the listed languages, a notification is shown. Otherwise the title, text, package and event type
 * go to a background task that stores the message at most once. After a successful save, that task
 * broadcasts "refresh" locally. All work starts in the constructor, so creating an instance is the
 * whole operation.
 */
package app.messages;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.zaltelor.statusdownloader.R;

import app.database.ChatRepository;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DeletedMessageChecker {

    private int flag;
    private Context context;

    /**
     * Runs the full check at construction; text must be non-null because contains is called on it
     * directly.
     */
    public DeletedMessageChecker(Context context, String title, String text, String pack, String eventType) {

        final String MESSAGE_IDENTIFICATION = "This message was deleted";

        this.context = context;

        // Localized variants of the "message deleted" placeholder text
        if (text.contains(MESSAGE_IDENTIFICATION) || text.contains("\u0c88 \u0cae\u0cc6\u0cb8\u0cc7\u0c9c\u0ccd \u0c85\u0cb3\u0cbf\u0cb8\u0cb2\u0cbe\u0c97\u0cbf\u0ca6\u0cc6") || text.contains("\u092f\u0939 \u092e\u0948\u0938\u0947\u091c \u092e\u093f\u091f\u093e \u0926\u093f\u092f\u093e \u0917\u092f\u093e \u0939\u0948") || text.contains("\u098f\u0987 \u09ae\u09c7\u09b8\u09c7\u099c\u099f\u09bf \u09ac\u09be\u09a6 \u09a6\u09c7\u0993\u09df\u09be \u09b9\u09df\u09c7\u099b\u09c7") || text.contains("\u0a07\u0a38 \u0a38\u0a41\u0a28\u0a47\u0a39\u0a47 \u0a28\u0a42\u0a70 \u0a39\u0a1f\u0a3e\u0a07\u0a06 \u0a17\u0a3f\u0a06") || text.contains("\u0c08 \u0c2e\u0c46\u0c38\u0c47\u0c1c\u0c4d \u0c24\u0c4a\u0c32\u0c17\u0c3f\u0c02\u0c1a\u0c2c\u0c21\u0c3f\u0c02\u0c26\u0c3f") || text.contains("\u0939\u093e \u092e\u0947\u0938\u0947\u091c \u0939\u091f\u0935\u0923\u094d\u092f\u093e\u0924 \u0906\u0932\u093e \u0939\u094b\u0924\u093e") || text.contains("\u0b87\u0ba8\u0bcd\u0ba4\u0b9a\u0bcd \u0b9a\u0bc6\u0baf\u0bcd\u0ba4\u0bbf \u0ba4\u0bbf\u0bb0\u0bc1\u0bae\u0bcd\u0baa\u0baa\u0bcd\u0baa\u0bc6\u0bb1\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f\u0ba4\u0bc1") || text.contains("\u06cc\u06c1 \u067e\u06cc\u063a\u0627\u0645 \u062d\u0630\u0641 \u06c1\u0648\u06af\u06cc\u0627 \u06c1\u06d2") || text.contains("\u0a86 \u0aae\u0ac7\u0ab8\u0ac7\u0a9c \u0aa1\u0abf\u0ab2\u0ac0\u0a9f \u0a95\u0ab0\u0abe\u0aaf\u0acb") || text.contains("\u0d08 \u0d2e\u0d46\u0d38\u0d47\u0d1c\u0d4d \u0d07\u0d32\u0d4d\u0d32\u0d3e\u0d24\u0d3e\u0d15\u0d4d\u0d15\u0d2a\u0d4d\u0d2a\u0d46\u0d1f\u0d4d\u0d1f\u0d41")) {
            NotificationHelper notificationHelper = new NotificationHelper();
            notificationHelper.showNotification(context, context.getString(R.string.message_deleted), context.getString(R.string.message_was_deleted));
        } else {
            // The four strings are passed in the order doInBackground reads them: title, text,
            // pack, eventType.
            new SaveMessageTask(new WeakReference<>(context), flag).execute(title, text, pack, eventType);
        }

    }


    /**
     * Saves one message off the main thread and yields the value saveMessage returns, or null when
     * the message is skipped or already stored.
     */
    class SaveMessageTask extends AsyncTask<String, Void, Long> {

        WeakReference<Context> contextRef;
        int flag;

        SaveMessageTask(WeakReference<Context> contextRef, int flag) {
            this.contextRef = contextRef;
            this.flag = flag;
        }

        @Override
        protected Long doInBackground(String... strings) {
            String title = strings[0];
            String text = strings[1];
            String pack = strings[2];
            String eventType = strings[3];

            long time;
            Log.d("CHECK_NO_DATA", title);
            Log.d("CHECK_NO_DATA", text);

            // These two branches only log derived forms of the title; nothing they compute is
            // kept.
            if (title.contains("messages):")) {
                Log.d("CHECK_NO_DATA", "newtitle:" + title.substring(0, title.indexOf(" (")));
            }

            if (title.contains(":")) {
                Log.d("CHECK_NO_DATA", title.substring(1, title.indexOf(":")));
            }
            // Skips titles containing the checked literal, texts containing "new messages", and
            // any call with a non-null eventType; returning null means no broadcast is sent.
            if (title.contains("WhatsApp") || text.contains("new messages") || eventType != null) {
                return null;
            }
            String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            String formattedDate = "";
            DateFormat dateFormat = new SimpleDateFormat("dd MMM,", Locale.US);
            formattedDate = dateFormat.format(Calendar.getInstance().getTime());

            // Hour and minute are cut from fixed positions of the "yyyy-MM-dd HH:mm:ss" string,
            // characters 11–12 and 14–15, so a stamp ending "09:05:30" gives "09" and "05";
            // formattedDate built from them is only logged.
            String hour = timestamp.substring(11, 13);
            String minute = timestamp.substring(14, 16);
            formattedDate = formattedDate + " " + hour + ":" + minute;
            // Epoch seconds, passed to saveMessage as both time arguments.
            time = System.currentTimeMillis() / 1000;
            Log.d("CHECK_TIME", "Long time : " + System.currentTimeMillis() / 1000);
            Log.d("CHECK_TIME", "Long time : " + formattedDate);

            ChatRepository chatRepository = new ChatRepository(contextRef.get());
            // Saves only when isMessageSaved finds no match for this title, text and package, so a
            // repeated notification does not add a second row.
            if (!chatRepository.isMessageSaved(title, text, pack)) {

                return chatRepository.saveMessage(title, pack, text, time, time);
            }


            return null;

        }

        @Override
        protected void onPostExecute(Long _long) {
            super.onPostExecute(_long);

            // Null or non-positive results send nothing; a failure while broadcasting is logged,
            // not rethrown.
            if (_long != null && _long > 0) {
                try {
                    Intent intent = new Intent("refresh");
                    intent.putExtra("refresh", "refresh");
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(contextRef.get()).sendBroadcast(intent);
                } catch (Exception e) {
                    Log.d("errorLog", "savemsg post" + e.toString());
                }
            }
        }
    }
}
