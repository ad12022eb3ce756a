/*
 * Shows recent image statuses in a two-column grid that LoaderForRecentStory fills through
 * StatusImageAdapter. On API 30 and above it first checks, via DocumentFile, whether the status
 * folder tree URI chosen by the saver-type setting is readable. If it is not, a permission dialog
 * opens a tree picker, and nothing is loaded. Taps either open a viewer activity or toggle
 * selection inside a contextual action mode. That mode's menu runs background tasks that save the
 * selected items (copying them and recording each in DBHelper) or share them. Swipe refresh and an
 * OK result from the viewer both go through refreshStories, which builds a new loader over the
 * same views.
 */
package com.zaltelor.statusdownloader.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zaltelor.statusdownloader.HomeActivity;
import com.zaltelor.statusdownloader.R;
import com.zaltelor.statusdownloader.RecentImageStory;
import com.zaltelor.statusdownloader.Utils.DBHelper;
import com.zaltelor.statusdownloader.loader.LoaderForRecentStory;

import app.status.adapter.StatusImageAdapter;
import app.util.PrefsHelper;
import app.util.StatusFileHelper;

import constants.WhatsAppPackages;

import androidx.documentfile.provider.DocumentFile;

import listeners.ItemClickListener;
import listeners.ItemLongClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

/**
 * The fragment handles both item clicks and long clicks for the adapter, which is why it passes
 * itself twice to each StatusImageAdapter it builds.
 */
public class RecentStoryFragment extends Fragment implements ItemClickListener,ItemLongClickListener {
    SharedPreferences prefs;
    private StatusImageAdapter storyAdapter;

    private ArrayList<Object> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Stays null until a list has been built at least once, and refreshStories uses that to tell
     * first-time setup apart from a plain reload.
     */
    private LoaderForRecentStory storyLoader;
    private GridLayoutManager gridLayoutManager;
    private LinearLayout noMediaLayout;
    String lastPath = null;
    /**
     * Read from the "key_path" setting in onCreateView and handed unchanged to every loader this
     * fragment builds.
     */
    private String statusPath;
    private DBHelper dbHelper;
    /**
     * Static, so it is shared by all instances. MultiChoiceCallback sets it when a mode is created
     * and clears it when the mode is destroyed, so a non-null value means selection mode is
     * active.
     */
    public static ActionMode actionMode;
    /**
     * Captured just before the viewer opens and reapplied after the refresh that follows an OK
     * result, so the grid returns to where the user was.
     */
    private Parcelable scrollState;
    private Button whatsAppButton;
    /**
     * Holds only the most recently shown dialog, which onDestroyView dismisses so it does not
     * outlive the view.
     */
    private Dialog permissionDialog;
    /**
     * The package lookup throws NameNotFoundException for an absent package, and that exception is
     * mapped to false.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getActivity().getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }
    /**
     * A null DocumentFile or any exception during the lookup leaves the result false, so callers
     * treat errors the same as missing access.
     */
    private boolean isUriReadable(Uri uriIn) {
        boolean isReadable = false;
        try {
            DocumentFile documentFile = DocumentFile.fromTreeUri(getActivity(), uriIn);
            if (documentFile != null) {
                isReadable = documentFile.canRead();
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }

        if (isReadable) {
            Log.d("checkisrewad","IS Readable");
            return true;
        } else {
            Log.d("checkisrewad","IS Not Readable");
            return false;
        }

    }

    public RecentStoryFragment() {
        // Required empty public constructor
    }

    public static RecentStoryFragment newInstance() {
        RecentStoryFragment fragment = new RecentStoryFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

    }

    /**
     * A setting of "0" picks the first tree URI and any other value picks the second. The result
     * must match the tree the user granted through the picker, or the readability checks keep
     * failing.
     */
    private Uri getStatusUri() {
        return Uri.parse(getStatusSaverType().equals("0") ? "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2F.Statuses" : "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia%2Fcom.whatsapp.w4b%2FWhatsApp%20Business%2FMedia%2F.Statuses");
    }

    /**
     * Holds the raw "key_status_saver" string. Callers compare it with "0" or "1", so every branch
     * turns on string equality rather than a parsed number.
     */
    private String getStatusSaverType() {
        return PrefsHelper.getStatusValue(getActivity(), "key_status_saver");
    }

    private boolean isMainWhatsApp() {
        return getStatusSaverType().equals("0");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        requireActivity().getMenuInflater().inflate(R.menu.home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();
        // The action mode needs an adapter to select from, and the adapter exists only after a
        // list has been built.
        if (id == R.id.multiple_download) {

            // Without folder access there is no list to select from.
            if (storyAdapter != null) {
                getActivity().startActionMode(new MultiChoiceCallback());
            }


        }

        else if (id ==R.id.whatsView){
            SharedPreferences shared_Prefrnce = PreferenceManager.getDefaultSharedPreferences(getActivity());
           // A setting of "1" launches the business package if it is installed, and any other
           // value launches the main one. If the chosen package is absent, nothing happens.
           if ("1".equals(getStatusSaverType())) {

               if (isPackageInstalled(WhatsAppPackages.BUSINESS_PACKAGE)) {
                   PackageManager manager = getActivity().getPackageManager();
                   Intent i = manager.getLaunchIntentForPackage("com.whatsapp.w4b");
                   startActivity(i);
               }

           } else {
               if (isPackageInstalled(WhatsAppPackages.WHATSAPP_PACKAGE)) {
                   PackageManager manager = getActivity().getPackageManager();
                   Intent i = manager.getLaunchIntentForPackage("com.whatsapp");
                   startActivity(i);
               }

           }




        }
        // Returns the superclass result, so the selection is never reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_recent_story, container, false);
// All view setup sits in one try block. If any step throws, the exception is printed and the
// partly wired root view is still returned.
try {
    statusPath = PrefsHelper.getStatusValue(requireActivity(), "key_path");
    Log.d("wdssfhhs","vales  "+statusPath);
    prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());

    recyclerView = (RecyclerView) rootView.findViewById(R.id.recyler_category);
    swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swifeRefresh);
    noMediaLayout = (LinearLayout) rootView.findViewById(R.id.llnomedia);
    whatsAppButton = rootView.findViewById(R.id.whtsappbtn);
    swipeRefresh.setOnRefreshListener(new RefreshListener());
    LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.bt);
    recyclerView.setLayoutAnimation(animation);

    Button setpermission = (Button) rootView.findViewById(R.id.setpermission);
    TextView txt_grp_msg = (TextView) rootView.findViewById(R.id.txt_grp_msg);

    setpermission.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPermissionDialog(isMainWhatsApp());
        }
    });


    // On API 29 and below the status path is read directly, so the permission prompt stays hidden
    // and the empty-state layout is shown instead.
    if(Build.VERSION.SDK_INT>29){
        if (!isUriReadable(getStatusUri())){
            txt_grp_msg.setVisibility(View.VISIBLE);
            setpermission.setVisibility(View.VISIBLE);
            noMediaLayout.setVisibility(View.GONE);
        }
        else {
            txt_grp_msg.setVisibility(View.GONE);
            setpermission.setVisibility(View.GONE);
            noMediaLayout.setVisibility(View.VISIBLE);
        }
    }
    else {
        txt_grp_msg.setVisibility(View.GONE);
        setpermission.setVisibility(View.GONE);
        noMediaLayout.setVisibility(View.VISIBLE);
    }


        dbHelper = new DBHelper(getActivity());
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);

        // The readability check repeats here to decide loading. When access is missing,
        // storyAdapter and storyLoader stay null, which later code relies on.
        if(Build.VERSION.SDK_INT>29) {

            if (!isUriReadable(getStatusUri())) {
                showPermissionDialog(isMainWhatsApp());

            } else {
                storyAdapter = new StatusImageAdapter(this, this, getActivity(), getActivity());
                storyLoader = new LoaderForRecentStory(statusPath, noMediaLayout, swipeRefresh, storyAdapter, recyclerView, gridLayoutManager, getActivity());
                storyLoader.startLoading();
            }
        }
        else {
            storyAdapter = new StatusImageAdapter(this, this, getActivity(), getActivity());
            storyLoader = new LoaderForRecentStory(statusPath, noMediaLayout, swipeRefresh, storyAdapter, recyclerView, gridLayoutManager, getActivity());
            storyLoader.startLoading();
        }


    // Uses the same package choice as the toolbar item: "1" means business, anything else means
    // main.
    whatsAppButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences shared_Prefrnce = PreferenceManager.getDefaultSharedPreferences(getActivity());
           if ("1".equals(getStatusSaverType())) {
               if (isPackageInstalled(WhatsAppPackages.BUSINESS_PACKAGE)) {
                   PackageManager manager = requireActivity().getPackageManager();
                   Intent i = manager.getLaunchIntentForPackage("com.whatsapp.w4b");
                   startActivity(i);
               }

           } else {
               if (isPackageInstalled(WhatsAppPackages.WHATSAPP_PACKAGE)) {
                   PackageManager manager = requireActivity().getPackageManager();
                   Intent i = manager.getLaunchIntentForPackage("com.whatsapp");
                   startActivity(i);
               }

           }




        }
    });
}
catch (Exception e){
    e.printStackTrace();
}

        return rootView;
    }
    /**
     * Each refresh builds a new loader over the same adapter and views. If no loader was ever
     * built (access not granted at setup), it stops the spinner and, on API 30 and above, prompts
     * again or builds the list if access was granted since.
     */
    public void refreshStories() {

        // A loader already exists, so the adapter exists too and is reused as is.
        if (storyLoader != null) {


            if(Build.VERSION.SDK_INT>29) {

                if (!isUriReadable(getStatusUri())) {
                    showPermissionDialog(true);

                } else {
                    // The new loader gets the same adapter and views, so only the content reload
                    // changes.
                    storyLoader = new LoaderForRecentStory(statusPath, noMediaLayout, swipeRefresh, storyAdapter, recyclerView, gridLayoutManager, getActivity());
                    storyLoader.startLoading();
                }
            }
            else {
                storyLoader = new LoaderForRecentStory(statusPath, noMediaLayout, swipeRefresh, storyAdapter, recyclerView, gridLayoutManager, getActivity());
                storyLoader.startLoading();
            }

            // The spinner is stopped right after loading starts. The loader also receives
            // swipeRefresh and can manage it further.
            swipeRefresh.setRefreshing(false);

        } else {
            // No list was ever built. On API 29 and below this branch only stops the spinner.
            swipeRefresh.setRefreshing(false);
            if(Build.VERSION.SDK_INT>29) {
                if (!isUriReadable(getStatusUri())) {
                    showPermissionDialog(true);

                } else {
                    // Access has been granted since setup, so the prompt views are hidden before
                    // the list is built for the first time.
                    getView().findViewById(R.id.txt_grp_msg).setVisibility(View.GONE);
                    getView().findViewById(R.id.setpermission).setVisibility(View.GONE);
                    storyAdapter = new StatusImageAdapter(this, this, getActivity(), getActivity());
                    storyLoader = new LoaderForRecentStory(statusPath, noMediaLayout, swipeRefresh, storyAdapter, recyclerView, gridLayoutManager, getActivity());
                    storyLoader.startLoading();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog from outliving the view.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
        super.onDestroyView();
    }
    /**
     * The dialog cannot be cancelled by touch or the back key, so only Allow or Cancel closes it.
     * The tree picker that opens is chosen from isMainWhatsApp.
     */
    public  void showPermissionDialog(boolean MainWhatsApp) {
        permissionDialog = new Dialog(getActivity(), R.style.MyDialogTheme);
        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.setCancelable(false);
        permissionDialog.setContentView(R.layout.layout_permission);
        permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LinearLayout btnAllow = (LinearLayout) permissionDialog.findViewById(R.id.btnAllow);
        LinearLayout btnCancel = (LinearLayout) permissionDialog.findViewById(R.id.btnCancel);
        btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 29 and below, Allow only closes the dialog, because no tree access is
                // needed there.
                if (Build.VERSION.SDK_INT > 29) {

                    if (isMainWhatsApp()) {
                        StatusFileHelper.INSTANCE.openWhatsAppTreePicker(getActivity());
                    } else {
                        StatusFileHelper.INSTANCE.openBusinessTreePicker(getActivity());
                    }
                }


                permissionDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "Please allow permission to use this App!", Toast.LENGTH_SHORT).show();
                permissionDialog.dismiss();
            }
        });
        permissionDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    class ShareStatusTask extends AsyncTask<String, String, String> {
        ArrayList fileUris = new ArrayList();
        // The task may end after the fragment is detached, so it keeps the application context.
        private final Context context = requireContext().getApplicationContext();

        protected String doInBackground(String... args) {

            // Each selected position indexes into the adapter's path list, so selections and paths
            // must refer to the same list.
            for (int position : storyAdapter.getSelectedPositions()) {

                if (Build.VERSION.SDK_INT > 29) {
                    // Copy the status into a temporary file so it can be shared
                    File tempFileDir = StatusFileHelper.INSTANCE.getTempDirectory(context);
                    // The current time plus the position keeps names apart within one run. For
                    // example, positions 2 and 5 at time T become STATUS_SAVER{T}_2.jpg and
                    // STATUS_SAVER{T}_5.jpg.
                    String name = "STATUS_SAVER" + System.currentTimeMillis() + "_" + position + ".jpg";
                    File tmpFile = new File(tempFileDir + File.separator + name);
                    try {
                        // If FileProvider cannot produce a URI for the file, the catch falls back
                        // to a plain file URI for the same file.
                        fileUris.add(FileProvider.getUriForFile(context,
                                "com.zaltelor.statusdownloader.provider", tmpFile));
                    } catch (Exception e) {
                        e.printStackTrace();
                        fileUris.add(Uri.fromFile(tmpFile));
                    }
                    // The URI names the temp file, which gets its contents here, before
                    // onPostExecute shares it.
                    StatusFileHelper.INSTANCE.copyFile(context, storyAdapter.getPaths().get(position), tmpFile, true);
                } else {
                    // On API 29 and below the original file is shared directly, with no copy.
                    File file = new File(storyAdapter.getPaths().get(position));

                    try {
                        fileUris.add(FileProvider.getUriForFile(context,
                                "com.zaltelor.statusdownloader.provider", file));
                    } catch (Exception e) {
                        e.printStackTrace();
                        fileUris.add(Uri.fromFile(file));
                    }
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The task can finish after the fragment is detached, and then there is no activity to
            // share from.
            if (!isAdded()) {
                return;
            }
            // Finishing the mode clears the selection, which is safe only because doInBackground
            // has already read it.
            if (actionMode != null) {
                actionMode.finish();
            }

            StatusFileHelper.INSTANCE.shareMultipleFiles(getActivity(),fileUris, "image/*");

        }
    }

    @Override
    public void onItemClick(View view, int position) {

        // While selection mode is active, a tap toggles the item instead of opening it, and the
        // mode ends once nothing is selected.
        if (actionMode != null) {
            storyAdapter.toggleSelection(position);
            int count = storyAdapter.getSelectedCount();

            if (count == 0) {
                actionMode.finish();
            } else {
                // The title is the count followed by the txt_selected string, so three items show
                // "3" directly followed by that text.
                actionMode.setTitle(count + getResources().getString(R.string.txt_selected));
                actionMode.invalidate();
            }


        } else {
            scrollState = Objects.requireNonNull(recyclerView.getLayoutManager()).onSaveInstanceState();
            Intent galleryIntent = new Intent(getActivity(), RecentImageStory.class);
            galleryIntent.putExtra("IMAGE_POSITION", position);
            galleryIntent.putExtra("IMAGE_POSITION_LIST", storyAdapter.getPaths());
            galleryIntent.putExtra("isSaved", false);
            // onActivityResult checks only the result code, so request code 966 is not used to
            // tell results apart.
            startActivityForResult(galleryIntent, 966);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("REFRESHER","isCalling  "+resultCode);

        // -1 is Activity.RESULT_OK. Refreshing first and then restoring scrollState puts the
        // rebuilt grid back at the saved position.
        if (resultCode == -1){
            refreshStories();
            Objects.requireNonNull(recyclerView.getLayoutManager()).onRestoreInstanceState(scrollState);
        }
    }

    @Override
    public boolean onItemLongClick(int position) {
        // Starting the mode runs onCreateActionMode, which stores the mode in actionMode and
        // resets the selection, so a long press starts a fresh selection that holds just this
        // item.
        requireActivity().startActionMode(new MultiChoiceCallback());

        if (actionMode != null) {
            storyAdapter.toggleSelection(position);
            int count = storyAdapter.getSelectedCount();

            if (count == 0) {
                actionMode.finish();
            }
            actionMode.setTitle(count + getResources().getString(R.string.txt_selected));
            actionMode.invalidate();
        }


        return true;
    }

    @Override
    public void onPause() {
        // Ending the mode on pause clears the selection, so the static actionMode does not stay
        // set while the fragment is off screen.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onPause();
    }

    /**
     * Used as a plain ActionMode callback. Selection lives in the adapter, so the checked-state
     * hook is left empty.
     */
    private class MultiChoiceCallback implements AbsListView.MultiChoiceModeListener {

        @Override
        public void onItemCheckedStateChanged(ActionMode actionMode, int i, long l, boolean b) {
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                actionMode = mode;
            // The selection is reset whenever a mode is created, so earlier picks never carry
            // over.
            storyAdapter.resetSelectionState();
            mode.getMenuInflater().inflate(R.menu.menu_select, menu);
            // The shared select menu has a delete item, which this screen hides.
            menu.findItem(R.id.menu_delete).setVisible(false);
            mode.setTitle(getResources().getString(R.string.txt_selected_0));
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed when invalidate() is
            // called.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_download:
                    if (storyAdapter.getSelectedCount() > 0) {
                        // An interstitial is requested both here and again when saving finishes.
                        new SaveStatusTask().execute();
                        HomeActivity.showInterstitialAd();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.toast_select_atleast_one_item), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.menu_share:
                    new ShareStatusTask().execute();
                    break;

                case R.id.menu_select_all:


// i is declared outside both loops so the second loop starts where the first one stopped. If all 5
// of 5 items are selected, the first loop deselects them and leaves i at 5, so the second loop is
// skipped and nothing stays selected. If 3 of 5 are selected, the first loop is skipped, i is
// still 0, and the second loop selects the remaining 2.
int i=0;
                    int Count = storyAdapter.getItemCount();
                    if (Count == storyAdapter.getSelectedCount()) {
                        Log.d("test", "De-select All items");
                        for (i = 0; i < Count; i++) {
                            if (storyAdapter.isSelected(i)) {
                                storyAdapter.toggleSelection(i);
                            }

                        }
                    }
                    // this will check all items
                    for (; i < Count; i++) {
                        if (!storyAdapter.isSelected(i)) {
                            storyAdapter.toggleSelection(i);
                        }

                    }
                    Log.d("ESTAct", "Exement" + i);
                    actionMode.setTitle(storyAdapter.getSelectedCount() + getResources().getString(R.string.txt_selected));
                    break;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs on every way the mode can end, including finish() from the tasks, from onPause
            // and from an empty selection, so the grid never keeps stale marks.
            storyAdapter.clearSelection();
            actionMode = null;
        }
    }

    /**
     * Copies each selected item into the status directory in the background and records it, then
     * reports on the main thread.
     */
    private class SaveStatusTask extends AsyncTask<Void, Integer, Long> {
        private final Context context = requireContext().getApplicationContext();

        @Override
        protected Long doInBackground(Void... params) {

            for (int position : storyAdapter.getSelectedPositions()) {

                StatusFileHelper inst = StatusFileHelper.INSTANCE;
                File dir = inst.getStatusDirectory();
                // The name is built like the share task's, from the current time and the position,
                // so items saved in the same millisecond still get different names.
                String name = "STATUS_SAVER"+System.currentTimeMillis() + "_" + position + ".jpg";
                File imageFile = new File(dir + File.separator + name);
                inst.copyFile(context, storyAdapter.getPaths().get(position), imageFile, false);
                // Stores the source path paired with the saved file path, one row per copied item.
                dbHelper.insertRecord(storyAdapter.getPaths().get(position), imageFile.toString());
            }


            return null;
        }


        @Override
        protected void onPostExecute(Long success) {
            // The copies are done; a detached fragment has no screen to report them on.
            if (!isAdded()) {
                return;
            }
            // The toast runs only after every selected item has been copied and recorded.
            Toast.makeText(getActivity(), getResources().getString(R.string.toast_saved), Toast.LENGTH_SHORT).show();
            HomeActivity.showInterstitialAd();
            if (actionMode != null) {
                actionMode.finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


    }

    /**
     * Routes the swipe gesture to refreshStories, which handles both a first build and a reload.
     */
    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            refreshStories();
        }
    }

}
