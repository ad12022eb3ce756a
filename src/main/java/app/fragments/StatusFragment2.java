/*
 * Shows status videos from a status folder in a two-column grid, and lets the user open one in a
 * player or select several to save or share. onCreateView and refreshStatuses check the API level
 * and whether the status tree URI is readable. If it is readable, or access is not needed, they
 * build a StatusVideoAdapter and a StatusLoader that fills the grid. If not, they show a warning
 * and a dialog that opens a tree picker. The static actionMode decides what a tap does: while it
 * is set, clicks toggle selection instead of opening the player. SaveVideosTask and
 * ShareVideosTask copy the selected paths off the main thread and end the action mode when done.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.status.adapter.StatusVideoAdapter;
import app.util.PrefsHelper;
import app.util.StatusFileHelper;
import constants.WhatsAppPackages;
import listeners.ItemClickListener;
import listeners.ItemLongClickListener;
import loaders.StatusLoader;

import com.zaltelor.statusdownloader.HomeActivity;
import com.zaltelor.statusdownloader.R;
import com.zaltelor.statusdownloader.RecentVideoStory;
import com.zaltelor.statusdownloader.Utils.DBHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

/**
 * The fragment is its own click and long-click listener, so it passes itself twice into every
 * StatusVideoAdapter it creates.
 */
public class StatusFragment2 extends Fragment implements ItemClickListener, ItemLongClickListener {
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    SharedPreferences preferences;
    /**
     * Static and public, so it is shared across instances. MultiChoiceCallback sets it in
     * onCreateActionMode and clears it in onDestroyActionMode. onItemClick, onPause and both tasks
     * test it for null before using it.
     */
    public static ActionMode actionMode;
    private StatusVideoAdapter adapter;
    /**
     * The layout manager state saved just before the player opens. onActivityResult restores it
     * after the reload so the grid returns to the same scroll position.
     */
    private Parcelable recyclerState;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Stays null until a loader is built. refreshStatuses treats null as the sign that no list was
     * ever set up, and then creates the adapter itself.
     */
    private StatusLoader statusLoader;
    /**
     * Read once from the key_path preference in onCreateView and handed unchanged to every
     * StatusLoader.
     */
    private String statusPath;
    private LinearLayout noMediaLayout;
    private DBHelper dbHelper;
    private Button whatsAppButton;
    private Dialog permissionDialog;
    private boolean initialized = false;

    /**
     * A found package returns true, whatever its info holds. NameNotFoundException is the only
     * outcome that returns false.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager manager = getActivity().getPackageManager();
        try
        {
            manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException ignored) {}
        return false;
    }

    /**
     * Wraps the tree URI in a DocumentFile and returns its canRead result. A null DocumentFile or
     * any exception counts as not readable, so the caller then treats folder access as missing.
     */
    private boolean canReadStatusUri(Uri statusUri) {
        boolean canRead = false;
        try {
            DocumentFile documentFile = DocumentFile.fromTreeUri(getActivity(), statusUri);
            if (documentFile != null) {
                canRead = documentFile.canRead(); // check read file permission
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (canRead) {
            Log.d("checkisrewad", "IS Readable");
        } else {
            Log.d("checkisrewad", "IS Not Readable");
        }
        return canRead;
    }


    public static StatusFragment2 newInstance() {
        return new StatusFragment2();
    }

    /**
     * The key_status_saver preference picks one of two fixed tree URIs. Exactly "0" selects the
     * standard app's status folder; any other value, such as "1", selects the business app's
     * folder.
     */
    private Uri getStatusesUri() {
        return Uri.parse(PrefsHelper.getStatusValue(getActivity(), "key_status_saver").equals("0")
                ? "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2F.Statuses"
                : "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia%2Fcom.whatsapp.w4b%2FWhatsApp%20Business%2FMedia%2F.Statuses");
    }
    /**
     * Uses the same test as getStatusesUri, so the picker the dialog opens matches the URI that is
     * checked afterwards.
     */
    private boolean isStandardWhatsApp(){
        return PrefsHelper.getStatusValue(getActivity(), "key_status_saver").equals("0");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case (R.id.multiple_download):
                // Without folder access there is no list to select from.
                if (adapter != null) {
                    getActivity().startActionMode(new MultiChoiceCallback());
                }
                break;
            // Business is launched only when the preference is exactly "1" and the business
            // package is installed. Otherwise the standard package is launched if installed, so
            // "1" without business falls back to the standard app. If neither package is
            // installed, nothing happens.
            case (R.id.whatsView):
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                if ("1".equals((PrefsHelper.getStatusValue(getActivity(), "key_status_saver")))
                        && isPackageInstalled(WhatsAppPackages.BUSINESS_PACKAGE)) {
                    startActivity(getActivity().getPackageManager().getLaunchIntentForPackage("com.whatsapp.w4b"));
                } else if (isPackageInstalled(WhatsAppPackages.WHATSAPP_PACKAGE)) {
                    startActivity(getActivity().getPackageManager().getLaunchIntentForPackage("com.whatsapp"));
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Ending the mode here runs onDestroyActionMode, which clears the selection and resets the
        // static field before the screen leaves the foreground.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void refreshStatuses() {
        // statusLoader is non-null only once the view setup has created it, and on API 30+ that
        // happens only if the status tree was readable then. Otherwise the spinner is stopped and,
        // on API 30+, permission is asked for again, or the list is built if it was granted since.
        if (statusLoader != null) {
            if (Build.VERSION.SDK_INT > 29) {
                if (!canReadStatusUri(getStatusesUri())) {
                    showPermissionDialog(true);
                } else {
                    // Each refresh builds a new loader over the existing adapter and grid rather
                    // than reusing the previous loader.
                    statusLoader = new StatusLoader(statusPath, noMediaLayout, swipeRefreshLayout, adapter, recyclerView, gridLayoutManager, getActivity());
                    statusLoader.load();
                }
            } else {
                statusLoader = new StatusLoader(statusPath, noMediaLayout, swipeRefreshLayout, adapter, recyclerView, gridLayoutManager, getActivity());
                statusLoader.load();
            }
            // The spinner is stopped right after the load starts, whichever branch ran.
            swipeRefreshLayout.setRefreshing(false);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            if (Build.VERSION.SDK_INT > 29 && !canReadStatusUri(getStatusesUri())) {
                showPermissionDialog(true);
            } else {
                // Access is present here, or not needed below API 30, so the warning text and
                // permission button are hidden before the first list is built.
                getView().findViewById(R.id.txt_grp_msg).setVisibility(View.GONE);
                getView().findViewById(R.id.setpermission).setVisibility(View.GONE);
                // No adapter exists on this path, because onCreateView skipped it when access was
                // missing.
                adapter = new StatusVideoAdapter(this, this, getActivity(), getActivity());
                statusLoader = new StatusLoader(statusPath, noMediaLayout, swipeRefreshLayout, adapter, recyclerView, gridLayoutManager, getActivity());
                statusLoader.load();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Dismissing the dialog here keeps it from outliving the view that opened it.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Each call builds a new dialog and stores it in permissionDialog, so onDestroyView dismisses
     * only the most recent one.
     */
    public void showPermissionDialog(boolean isWarning) {
        permissionDialog = new Dialog(getActivity(), R.style.MyDialogTheme);
        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With both flags off, neither an outside touch nor the back key closes the dialog; only
        // Allow or Cancel can.
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.setCancelable(false);
        permissionDialog.setContentView(R.layout.layout_permission);
        permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout btnAllow = permissionDialog.findViewById(R.id.btnAllow);
        LinearLayout btnCancel = permissionDialog.findViewById(R.id.btnCancel);

        btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 30+, Allow opens the tree picker for whichever folder the preference
                // selects. Below that it just closes the dialog.
                if (Build.VERSION.SDK_INT > 29) {
                    if(isStandardWhatsApp()){
                        StatusFileHelper.INSTANCE.openWhatsAppTreePicker(getActivity());
                    }else{
                        StatusFileHelper.INSTANCE.openBusinessTreePicker(getActivity());
                    }
                }
                permissionDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog with a reminder, so the warning and permission
                // button stay on screen.
                Toast.makeText(getActivity(), "Please allow permission to use this App!", Toast.LENGTH_SHORT).show();
                permissionDialog.dismiss();
            }
        });
        permissionDialog.show();
    }


    /**
     * In selection mode a tap toggles the item and updates the title. A count that falls to zero
     * ends the mode; for example, tapping the only selected item takes the count from 1 to 0 and
     * finishes it. Outside selection mode, the scroll state is saved and the player opens with
     * this position, the full path list and isSaved false, under request code 968.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (actionMode != null) {
            adapter.toggleSelection(position);

            int count = adapter.getSelectedCount();
            if (count == 0) {
                actionMode.finish();
            } else {
                actionMode.setTitle(count + "  Selected");
                actionMode.invalidate();
            }
        } else {
            recyclerState = Objects.requireNonNull(recyclerView.getLayoutManager()).onSaveInstanceState();
            Intent intent = new Intent(getActivity(), RecentVideoStory.class);
            intent.putExtra("VIDEO_POSITION", position);
            intent.putExtra("VIDEO_POSITION_LIST", adapter.getPaths());
            intent.putExtra("isSaved", false);
            startActivityForResult(intent, 968);

        }
    }

    /**
     * The request code is not checked: any result of RESULT_OK reloads the list and restores the
     * scroll state saved in onItemClick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("REFRESHER", "isCalling");
        if (resultCode == Activity.RESULT_OK) {
            refreshStatuses();
            Objects.requireNonNull(recyclerView.getLayoutManager()).onRestoreInstanceState(recyclerState);
        }
    }

    /**
     * Starting the mode runs onCreateActionMode synchronously, which sets actionMode and resets
     * the adapter's selection. The pressed item is then toggled and the title set. Returning true
     * consumes the long press, so no click follows.
     */
    @Override
    public boolean onItemLongClick(int position) {
        getActivity().startActionMode(new MultiChoiceCallback());
        if (actionMode != null) {
            adapter.toggleSelection(position);
            int count = adapter.getSelectedCount();
            if (count == 0) {
                actionMode.finish();
            }
            actionMode.setTitle(count + "  Selected");
            actionMode.invalidate();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment would not receive onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);

    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.home, menu);
        // The shared home menu includes a delete action, which is hidden because this screen only
        // saves and shares.
        final MenuItem item = menu.findItem(R.id.multiple_delete);
        item.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // All setup runs inside one try block. On any exception the trace is printed and the
        // inflated view is still returned, possibly with later fields left null.
        final View statusView = layoutInflater.inflate(R.layout.fragment_recent_story, viewGroup, false);
        try {
            statusPath = PrefsHelper.getStatusValue(requireActivity(), "key_path");
            recyclerView = (RecyclerView) statusView.findViewById(R.id.recyler_category);
            swipeRefreshLayout = (SwipeRefreshLayout) statusView.findViewById(R.id.swifeRefresh);
            preferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());
            swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
            recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.bt));
            noMediaLayout = (LinearLayout) statusView.findViewById(R.id.llnomedia);
            whatsAppButton = (Button) statusView.findViewById(R.id.whtsappbtn);
            dbHelper = new DBHelper(getActivity());
            // Two columns; the same layout manager is handed to every StatusLoader.
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            final Button permissionButton = (Button) statusView.findViewById(R.id.setpermission);
            permissionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPermissionDialog(true);
                }
            });
            final TextView warningText = (TextView) statusView.findViewById(R.id.txt_grp_msg);
            // The warning and permission button show only on API 30+ when the tree is unreadable,
            // and the empty-media layout is hidden in that case.
            if (Build.VERSION.SDK_INT > 29) {
                if(!canReadStatusUri(getStatusesUri())){
                    warningText.setVisibility(View.VISIBLE);
                    permissionButton.setVisibility(View.VISIBLE);
                    noMediaLayout.setVisibility(View.INVISIBLE);
                }else{
                    warningText.setVisibility(View.GONE);
                    permissionButton.setVisibility(View.GONE);
                    noMediaLayout.setVisibility(View.VISIBLE);
                }
            } else {
                warningText.setVisibility(View.GONE);
                permissionButton.setVisibility(View.GONE);
                noMediaLayout.setVisibility(View.VISIBLE);
            }

            dbHelper = new DBHelper(getActivity());
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            // The adapter and loader are built only when the tree is readable on API 30+, or
            // always below it. Otherwise they stay null, which the multiple_download branch and
            // refreshStatuses rely on.
            if (Build.VERSION.SDK_INT > 29) {
                if(canReadStatusUri(getStatusesUri())){
                    adapter = new StatusVideoAdapter(this, this, getActivity(), getActivity());
                    statusLoader = new StatusLoader(statusPath, noMediaLayout, swipeRefreshLayout, adapter, recyclerView, gridLayoutManager, getActivity());
                    statusLoader.load();
                }
            } else {
                adapter = new StatusVideoAdapter(this, this, getActivity(), getActivity());
                statusLoader = new StatusLoader(statusPath, noMediaLayout, swipeRefreshLayout, adapter, recyclerView, gridLayoutManager, getActivity());
                statusLoader.load();
            }
            // Chooses a package the same way as the whatsView menu item, but with no fallback.
            // With "1" and no business package installed, the click does nothing.
            whatsAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // An unset key counts as "0", which means standard WhatsApp.
                    if ("1".equals(PrefsHelper.getStatusValue(getActivity(), "key_status_saver"))) {
                        if (!isPackageInstalled(WhatsAppPackages.BUSINESS_PACKAGE)) {
                            return;
                        }
                        Intent intent = getActivity().getPackageManager().
                                getLaunchIntentForPackage("com.whatsapp.w4b");
                        startActivity(intent);
                    } else {
                        if (!isPackageInstalled(WhatsAppPackages.WHATSAPP_PACKAGE)) {
                            return;
                        }
                        Intent intent = getActivity().getPackageManager().
                                getLaunchIntentForPackage("com.whatsapp");
                        startActivity(intent);

                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return statusView;
    }

    /**
     * A swipe-down gesture runs the same path as a programmatic refresh.
     */
    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override

        public void onRefresh() {
            refreshStatuses();
        }


    }

    /**
     * Only mode creation, destruction and item clicks do any work. onPrepareActionMode returns
     * false, meaning the menu is left unchanged after invalidate.
     */
    private class MultiChoiceCallback implements AbsListView.MultiChoiceModeListener {
        @Override
        public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Publishing the mode in the static field is what switches onItemClick into selection
            // mode.
            actionMode = mode;
            StatusFragment2.this.adapter.resetSelectionState();
            mode.getMenuInflater().inflate(R.menu.menu_select, menu);
            MenuItem item = menu.findItem(R.id.menu_delete);
            item.setVisible(false);
            mode.setTitle(getString(R.string.txt_selected_0));
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Runs whenever the mode ends, whether from onPause, a finished task, or a count
            // reaching zero. It clears the selection and the static field together.
            StatusFragment2.this.adapter.clearSelection();
            StatusFragment2.actionMode = null;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                // Saving runs in the background. refreshDownloads is called right after the task
                // starts, before the copies finish, and again from onPostExecute.
                case R.id.menu_download:
                    if (StatusFragment2.this.adapter.getSelectedCount() > 0) {
                        new SaveVideosTask().execute();
                        HomeActivity.refreshDownloads();
                    } else {
                        Toast.makeText(StatusFragment2.this.getActivity(), StatusFragment2.this.getResources().getString(R.string.toast_select_atleast_one_item), Toast.LENGTH_SHORT).show();
                    }
                    return true;
                case R.id.menu_select_all:
                    // Example with 5 items: if all 5 are selected, the first loop de-selects them
                    // and leaves i at 5, so the second loop is skipped. If 3 are selected, the
                    // first loop is skipped and the second selects the other 2.
                    int numOfTabs = adapter.getItemCount();
                    // one index for both loops: after everything was de-selected the select loop does nothing
                    int i = 0;
                    if (numOfTabs == adapter.getSelectedCount()) {
                        Log.d("test", "De-select All items");
                        for (; i < numOfTabs; i++) {
                            if (adapter.isSelected(i)) {
                                adapter.toggleSelection(i);
                            }
                        }
                    }
                    for (; i < numOfTabs; i++) {
                        if (!adapter.isSelected(i)) {
                            adapter.toggleSelection(i);
                        }
                    }
                    int count = adapter.getSelectedCount();
                    // Unlike onItemClick, this updates only the title and does not invalidate the
                    // mode.
                    actionMode.setTitle("" + count + getString(R.string.txt_selected));
                    return true;
                // Sharing needs at least one selected item; with none, only a toast is shown.
                case R.id.menu_share:
                    if (adapter.getSelectedCount() > 0) {
                        new ShareVideosTask().execute();
                    } else {
                        Toast.makeText(StatusFragment2.this.getActivity(), StatusFragment2.this.getResources().getString(R.string.toast_select_atleast_one_item), Toast.LENGTH_SHORT).show();
                    }
                    return true;
                default:
                    return true;

            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    }

    /**
     * Builds one URI per selected position in the background, then hands the whole list to the
     * share helper on the main thread with a video MIME type.
     */
    class ShareVideosTask extends AsyncTask<String, String, String> {
        ArrayList sharedUris = new ArrayList();
        // The task may end after the fragment is detached, so it keeps the application context.
        private final Context context = requireContext().getApplicationContext();

        @Override
        protected String doInBackground(String... f_url) {
            for (Integer position : adapter.getSelectedPositions()) {
                if (Build.VERSION.SDK_INT > 29) {
                    File tempDir = StatusFileHelper.INSTANCE.getTempDirectory(context);
                    // The name is "STATUS_SAVER", the current millis, "_", the position, then
                    // ".mp4". For example, position 3 gives STATUS_SAVER<millis>_3.mp4, and the
                    // position suffix keeps names distinct within the same millisecond.
                    String filename = "STATUS_SAVER" + System.currentTimeMillis() + "_" + position + ".mp4";
                    File newFile = new File(tempDir + File.separator + filename);
                    try {
                        // The URI is derived from the path alone, so it is added before the copy
                        // is made. If FileProvider throws, a plain file URI is used instead.
                        sharedUris.add(FileProvider.getUriForFile(context, "com.zaltelor.statusdownloader.provider", newFile));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        sharedUris.add(Uri.fromFile(newFile));
                    }
                    // On API 30+ the copy in the temp directory is shared, not the source path.
                    StatusFileHelper.INSTANCE.copyFile(context, adapter.getPaths().get(position), newFile, true);
                } else {
                    // Below API 30 the source path itself is shared, with no copy.
                    File loc = new File(adapter.getPaths().get(position));
                    try {
                        sharedUris.add(FileProvider.getUriForFile(context, "com.zaltelor.statusdownloader.provider", loc));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        sharedUris.add(Uri.fromFile(loc));
                    }
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // Without this check, getActivity could be null after detachment; the mode and share
            // sheet are skipped then.
            if (!isAdded()) {
                return;
            }
            if (actionMode != null) {
                actionMode.finish();
            }
            StatusFileHelper.INSTANCE.shareMultipleFiles(StatusFragment2.this.getActivity(),sharedUris,"video/*");
        }
    }

    /**
     * Copies each selected video into the status directory under a generated name and records the
     * source and destination paths in the database.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveVideosTask extends AsyncTask<Void, Integer, Long> {
        private final Context context = requireContext().getApplicationContext();

        @Override
        protected Long doInBackground(Void... aVoid) {
            for (Integer position : adapter.getSelectedPositions()) {
                File newfile = StatusFileHelper.INSTANCE.getStatusDirectory();
                // Uses the same naming scheme as sharing: millis plus position, so several files
                // saved in one millisecond get distinct names.
                String filename = "STATUS_SAVER" + System.currentTimeMillis() + "_" + position + ".mp4";
                File myFile = new File(newfile + File.separator + filename);
                StatusFileHelper.INSTANCE.copyFile(context, adapter.getPaths().get(position), myFile, false);
                // One record per copy, pairing the source path with the new file path, written
                // from the background thread.
                dbHelper.insertRecord(adapter.getPaths().get(position).toString(), myFile.toString());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Long result) {
            // The copies are done; a detached fragment has no screen to report them on.
            if (!isAdded()) {
                return;
            }
            // The toast, downloads refresh and end of the mode happen only after every copy in
            // doInBackground has returned.
            Toast.makeText(getActivity(), getString(R.string.toast_saved), Toast.LENGTH_SHORT).show();
            HomeActivity.refreshDownloads();
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }
}
