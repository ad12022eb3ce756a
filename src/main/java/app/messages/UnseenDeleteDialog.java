/*
 * A dialog showing one stored message, with two actions: copy its text to the clipboard, or delete
 * it from ChatRepository by package, title and text. The layout is set and the views are wired in
 * the constructor. After a removal attempt, a "refresh" broadcast is sent and the dialog is
 * dismissed. The owning ChatsActivity is finished only when the deletion reports success.
 */
package app.messages;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltelor.statusdownloader.R;
import com.zaltelor.statusdownloader.whatsDelete.activity.ChatsActivity;

import app.database.ChatRepository;

public class UnseenDeleteDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private LinearLayout copy, remove;
    private TextView msgtxt;
    private String msg;
    private ChatsActivity activity;
    private String title, pkg;


    public UnseenDeleteDialog(Context context, String msg, String title, String pkg, ChatsActivity activity) {
        super(context);
        this.context = context;
        this.msg = msg;
        this.title = title;
        this.pkg = pkg;
        this.activity = activity;
        setContentView(R.layout.dialog_unseen_delete);
        // Must follow setContentView, because findViewById searches the content just set and would
        // return null before it.
        initviews();

    }

    private void initviews() {

        msgtxt = findViewById(R.id.text_msg);
        copy = findViewById(R.id.ln_copy);
        remove = findViewById(R.id.ln_remove);

        copy.setOnClickListener(this);
        remove.setOnClickListener(this);

        msgtxt.setText(msg);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ln_copy:

                // A clipboard failure is printed and leaves the dialog open, since dismiss is then
                // skipped.
                try {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("msg", msg);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, context.getString(R.string.toast_msg_copy), Toast.LENGTH_SHORT).show();
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


            case R.id.ln_remove:
                ChatRepository chatRepository = new ChatRepository(context);
                // pkg, title and msg together pick the row to delete; the result reports whether a
                // deletion happened.
                boolean fl = chatRepository.deleteMessage(pkg, title, msg);

                // Both branches broadcast "refresh" and dismiss the dialog; only on success is the
                // ChatsActivity also finished, while on failure the user stays in it.
                if (fl) {
                    Intent intent = new Intent("refresh");
                    intent.putExtra("refresh", "refresh");
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    UnseenDeleteDialog.this.dismiss();
                    activity.finish();
                } else {
                    Intent intent = new Intent("refresh");
                    intent.putExtra("refresh", "refresh");
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    UnseenDeleteDialog.this.dismiss();
                }
                break;
        }
    }
}
