/*
 * Shows saved status photos and videos from the "/StatusSaver/" folder in a two-column grid that
 * SavedStoryLoader fills through SavedStoryAdapter. A tap opens a full-screen viewer at the tapped
 * item, limited to the photos or to the videos. While a selection action mode is active, a tap
 * instead toggles that item's selection. A long press or the delete menu entry starts that mode,
 * whose menu shares, deletes or selects all; share and delete run as background tasks over the
 * adapter's selected positions and then end the mode. Pull-to-refresh, a finished delete or an OK
 * result from a viewer rebuild the list through reloadStories.
 */
package com.zaltelor.statusdownloader.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.status.adapter.SavedStoryAdapter;
import app.util.PrefsHelper;

import constants.WhatsAppPackages;

import com.zaltelor.statusdownloader.R;
import com.zaltelor.statusdownloader.RecentImageStory;
import com.zaltelor.statusdownloader.RecentVideoStory;
import com.zaltelor.statusdownloader.Utils.DBHelper;
import com.zaltelor.statusdownloader.loader.SavedStoryLoader;

import listeners.ItemClickListener;
import listeners.ItemLongClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public class SavedStoryFragments extends Fragment
  implements ItemClickListener, ItemLongClickListener {
  /**
   * Static, so it is shared by every instance of this fragment. It is set in onCreateActionMode
   * and cleared in onDestroyActionMode. Tap handling uses it to choose between selecting and
   * viewing.
   */
  public static ActionMode actionMode;
  private GridLayoutManager gridLayoutManager;
  private SavedStoryLoader loader;
  private SavedStoryAdapter adapter;
  private SwipeRefreshLayout swipeRefreshLayout;
  private RecyclerView recyclerView;
  /**
   * Grid scroll position, captured just before a viewer is opened and restored when that viewer
   * returns RESULT_OK.
   */
  private Parcelable scrollState;
  TextView emptyView;

  /**
   * getPackageInfo throws NameNotFoundException for a package that is not installed, so the catch
   * maps that case to false.
   */
  private boolean isPackageInstalled(String packagename) {
    PackageManager pm = this.getActivity().getPackageManager();
    try {
      pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  public static SavedStoryFragments newInstance() {
    SavedStoryFragments fragment = new SavedStoryFragments();
    return fragment;
  }

  @SuppressLint("NonConstantResourceId")
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      case R.id.multiple_delete:
        // Enters the same selection mode a long press starts, with nothing selected yet.
        getActivity().startActionMode(new MultiChoiceListener());
        break;
      case R.id.whatsView:
        SharedPreferences sharedPreferences =
          PreferenceManager.getDefaultSharedPreferences(getActivity());
        String status_saver = PrefsHelper.getStatusValue(getActivity(), "key_status_saver");
        // "1" selects WhatsApp Business; any other value, including the default "0", selects
        // regular WhatsApp. Nothing launches if the package is missing.
        if (status_saver.equals("1")) {
          if (this.isPackageInstalled(WhatsAppPackages.BUSINESS_PACKAGE)) {
            Intent intent = getActivity()
              .getPackageManager()
              .getLaunchIntentForPackage("com.whatsapp.w4b");
            this.startActivity(intent);
          }
        } else {
          if (this.isPackageInstalled(WhatsAppPackages.WHATSAPP_PACKAGE)) {
            Intent intent =
              getActivity().getPackageManager().getLaunchIntentForPackage("com.whatsapp");
            this.startActivity(intent);
          }
        }
        break;
    }

    return super.onOptionsItemSelected(menuItem);
  }

  public void onDestroy() {
    if (actionMode != null)
      actionMode.finish();
    super.onDestroy();
  }

  public void onDetach() {
    super.onDetach();
  }

  /**
   * A null loader means onCreateView failed before building one, so no reload is attempted.
   * Otherwise a fresh adapter and loader replace the old ones, which drops any selection state
   * held by the old adapter.
   */
  public void reloadStories() {
    if (loader != null) {
      adapter = new SavedStoryAdapter(this, this, getActivity());
      loader = new SavedStoryLoader("/StatusSaver/", emptyView, adapter, recyclerView, gridLayoutManager, swipeRefreshLayout, getActivity());
      loader.startLoading();
      // Stops the pull-to-refresh spinner, which stays visible after a swipe until it is cleared.
      swipeRefreshLayout.setRefreshing(false);
    }
  }

  private DBHelper dbHelper;

  /**
   * Looks the file up by its current position in the adapter's path list. If the file is missing,
   * nothing happens, including no database change.
   */
  public void deleteFile(Integer pos) {
    String va = adapter.getPaths().get(pos);
    File t = new File(adapter.getPaths().get(pos));
    if (t.exists()) {
      t.delete();
      Intent mediaScannerIntent = new Intent(
        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
      // The media scanner broadcast lets the system media index drop the deleted file. The
      // database record is then removed using the same path string.
      Uri fileContentUri = Uri.fromFile(t);
      mediaScannerIntent.setData(fileContentUri);
      requireContext().sendBroadcast(mediaScannerIntent);
      dbHelper.deleteRecord(adapter.getPaths().get(pos));
    }
  }

  public void shareFiles(final Context context, final ArrayList uris) {
    if (uris != null) {
      Intent intentShareFile = new Intent(Intent.ACTION_SEND_MULTIPLE);
      // Photos only are image/*, videos only video/*, and a mix of both */*.
      String type = null;
      for (Object uri : uris) {
        String one = uri.toString().endsWith(".mp4") ? "video/*" : "image/*";
        type = type == null || type.equals(one) ? one : "*/*";
      }
      intentShareFile.setType(type);
      intentShareFile.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
        uris);
      // The context may be an Activity or some other Context, so a new task is requested to start
      // the chooser from either.
      intentShareFile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intentShareFile);
    }
  }

  @Override
  public void onItemClick(View view, int pos) {
    Log.d("PosChecker", "POS ch : " + pos);
    // In selection mode a tap only toggles the selection. When the last selected item is cleared,
    // the mode ends, and onDestroyActionMode then clears the selection.
    if (actionMode != null) {
      this.adapter.toggleSelection(pos);
      int count = this.adapter.getSelectedCount();
      if (count == 0) {
        actionMode.finish();
      } else {
        actionMode.setTitle(count + "  Selected");
        actionMode.invalidate();
      }
      return;
    }
    this.scrollState = Objects
      .requireNonNull(recyclerView.getLayoutManager())
      .onSaveInstanceState();
    final ArrayList<String> urls = new ArrayList<>();
    urls.clear();
    int photo = -1;
    // The tapped path picks the viewer. The list sent to the viewer holds only files of that kind,
    // so the position must be re-counted within that list.
    if (adapter.getPaths().get(pos).contains(".jpg")) {
      for (String path : adapter.getPaths()) {
        if (path.endsWith(".jpg")) {
          urls.add(path);
        }
      }
      // The counter starts at -1 and counts matching files up to and including pos. For paths
      // [a.jpg, b.mp4, c.jpg] and pos 2, photo becomes 1, which is c.jpg's index in urls [a.jpg,
      // c.jpg].
      for (int i = 0; i <= pos; i++)
        if (adapter.getPaths().get(i).endsWith(".jpg"))
          photo++;

      Intent intent = new Intent(getActivity(), RecentImageStory.class);
      intent.putExtra("IMAGE_POSITION", photo);
      intent.putExtra("IMAGE_POSITION_LIST", urls);
      intent.putExtra("isSaved", true);
      startActivityForResult(intent, 967);
    } else {
      for (String path : adapter.getPaths()) {
        if (path.endsWith(".mp4")) {
          urls.add(path);
        }
      }
      // Same re-counting as for photos. For [a.jpg, b.mp4] and pos 1, photo becomes 0 in the list
      // [b.mp4].
      for (int i = 0; i <= pos; i++)
        if (adapter.getPaths().get(i).endsWith(".mp4"))
          photo++;

      Intent intent = new Intent(getActivity(), RecentVideoStory.class);
      intent.putExtra("VIDEO_POSITION", photo);
      intent.putExtra("VIDEO_POSITION_LIST", urls);
      intent.putExtra("isSaved", true);
      startActivityForResult(intent, 529);
    }
    Log.d("PosChecker", "POS : " + photo);
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode,
                               @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The request code is not checked, so an OK result from either viewer reloads the list. The
    // grid then goes back to the scroll position saved when the viewer was opened.
    if (resultCode == Activity.RESULT_OK) {
      reloadStories();
      recyclerView.getLayoutManager()
        .onRestoreInstanceState(scrollState);
    }
  }

  public boolean onItemLongClick(int pos) {
    // actionMode is non-null below only once the listener's onCreateActionMode has stored the new
    // mode. That method also resets the selection, so the long-pressed item becomes the first one
    // selected.
    getActivity().startActionMode(new MultiChoiceListener());
    if (actionMode != null) {
      this.adapter.toggleSelection(pos);
      int count = this.adapter.getSelectedCount();
      if (count == 0) {
        actionMode.finish();
      }
      actionMode.setTitle(count + "  Selected");
      actionMode.invalidate();
    }
    return true;
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
    // Inflates the shared home menu, then shows only the delete entry and hides download.
    getActivity().getMenuInflater().inflate(R.menu.home, menu);
    MenuItem downloadItem = menu.findItem(R.id.multiple_download);
    MenuItem deleteItem = menu.findItem(R.id.multiple_delete);
    downloadItem.setVisible(false);
    deleteItem.setVisible(true);
    super.onCreateOptionsMenu(menu, inflater);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_saved_story, container,
      false);

    // Any failure while building the views is only logged. The view is still returned, and loader
    // may then stay null.
    try {
      recyclerView = view.findViewById(R.id.recyler_saved);
      emptyView = view.findViewById(R.id.txtn);
      // This same layout manager instance is passed to the loader along with the adapter and list
      // views.
      gridLayoutManager = new GridLayoutManager(getActivity(), 2);
      swipeRefreshLayout = view.findViewById(R.id.swifeRefresh);
      swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
      recyclerView.setLayoutManager(gridLayoutManager);
      adapter = new SavedStoryAdapter(this, this, getActivity());
      dbHelper = new DBHelper(getActivity());
      loader = new SavedStoryLoader("/StatusSaver/", emptyView,
        adapter, recyclerView, gridLayoutManager,
        swipeRefreshLayout, getActivity());
      loader.startLoading();
    } catch (Throwable t) {
      t.printStackTrace();
    }
    return view;
  }

  class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public void onRefresh() {
      reloadStories();
    }
  }

  private class MultiChoiceListener implements AbsListView.MultiChoiceModeListener {

    public boolean onActionItemClicked(ActionMode paramActionMode, MenuItem paramMenuItem) {
      int itemId = paramMenuItem.getItemId();
      int itemCount;
      int i = 0;
      switch (itemId) {
        case R.id.menu_delete:
          new DeleteTask().execute();
          break;
        case R.id.menu_share:
          new ShareTask().execute();
          break;
        case R.id.menu_select_all:
          // Select-all works as a toggle: if every item is already selected, all are de-selected.
          // Otherwise each unselected item is selected.
          itemCount = adapter.getItemCount();
          // The index is shared: once everything was de-selected, the select loop is skipped
          if (itemCount == adapter.getSelectedCount()) {
            Log.d("test", "De-select All items");
            for (; i < itemCount; i++) {
              if (adapter.isSelected(i))
                adapter.toggleSelection(i);
            }
          }
          for (; i < itemCount; i++) {
            if (!adapter.isSelected(i))
              adapter.toggleSelection(i);
          }
          actionMode.setTitle(adapter.getSelectedCount() + getString(R.string.txt_selected));
          break;
      }
      return true;
    }

    public boolean onCreateActionMode(ActionMode paramActionMode, Menu paramMenu) {
      // Storing the mode here switches taps to selection handling. Returning true lets the mode
      // start.
      actionMode = paramActionMode;
      adapter.resetSelectionState();
      paramActionMode.getMenuInflater().inflate(R.menu.menu_select, paramMenu);
      paramMenu.findItem(R.id.menu_download).setVisible(false);
      // The selection count is fixed here and is only updated by the tap, long-press and
      // select-all handlers.
      paramActionMode.setTitle(getString(R.string.txt_selected_0));
      return true;
    }

    public void onDestroyActionMode(ActionMode paramActionMode) {
      // Runs however the mode ends, including finish() from the tasks, onDestroy or an empty
      // selection. It empties the selection and sends taps back to opening viewers.
      adapter.clearSelection();
      actionMode = null;
    }

    public void onItemCheckedStateChanged(ActionMode paramActionMode, int paramInt, long paramLong, boolean paramBoolean) {
    }

    /**
     * Returning false tells the framework the menu was not changed, so invalidate() calls leave it
     * as inflated.
     */
    public boolean onPrepareActionMode(ActionMode paramActionMode, Menu paramMenu) {
      return false;
    }
  }

  private class ShareTask extends AsyncTask<Void, Void, Void> {
    ArrayList uris = new ArrayList();
    // The task may end after the fragment is detached, so it keeps the application context.
    private final Context context = requireContext().getApplicationContext();

    protected Void doInBackground(Void[] paramVarArgs) {
      try {
        // Selected positions index the adapter's current path list. Each file becomes a
        // FileProvider content URI under this authority, which must match the provider declared
        // for the app.
        Iterator<Integer> iterator = adapter.getSelectedPositions().iterator();
        while (iterator.hasNext()) {
          File file = new File(adapter.getPaths().get(iterator.next()));
          try {
            uris.add(FileProvider.getUriForFile(context, "com.zaltelor.statusdownloader.provider", file));
          } catch (Exception exception) {
            exception.printStackTrace();
            // If FileProvider cannot map the file, a plain file URI is added instead, so the file
            // is still shared.
            uris.add(Uri.fromFile(file));
          }
        }
      } catch (Exception exception) {
        exception.printStackTrace();
      }

      return null;
    }

    protected void onPostExecute(Void param1Void) {
      super.onPostExecute(param1Void);
      // After detachment getActivity() and the action mode no longer belong to this screen, so
      // nothing further is done.
      if (!isAdded())
        return;
      if (actionMode != null)
        actionMode.finish();
      // Runs on the main thread after every URI has been collected in the background.
      shareFiles(getActivity(), uris);
    }

    protected void onPreExecute() {
      super.onPreExecute();
      // Clears the list before collection starts, so a run begins with an empty list.
      this.uris.clear();
    }
  }

  private class DeleteTask extends AsyncTask<Void, Void, Void> {

    protected Void doInBackground(Void[] param1VarArgs) {
      // Deletes one file per selected position, each through deleteFile, which also triggers the
      // media scan and the database removal.
      for (Iterator<Integer> iterator = adapter.getSelectedPositions().iterator(); iterator.hasNext(); ) {
        deleteFile(iterator.next());
      }

      return null;
    }

    protected void onPostExecute(Void param1Void) {
      super.onPostExecute(param1Void);
      if (!isAdded())
        return;
      // Ending the mode clears the selection before the toast and the reload that rebuilds the
      // grid from the files that remain.
      if (actionMode != null)
        actionMode.finish();
      Toast.makeText(getActivity(), getString(R.string.Delete_Successful), Toast.LENGTH_SHORT).show();
      reloadStories();
    }

    protected void onPreExecute() {
      super.onPreExecute();
    }
  }
}
