/*
 * Lists the files of a folder given in the fragment's arguments, newest first, in a swipeable
 * RecyclerView, and shows an empty-text view when no files remain. Arguments are read in onCreate,
 * and the list is built in onCreateView. The adapter's check listener drives a contextual action
 * mode that collects the checked files and can share them through the share sheet. The adapter's
 * delete callback removes a file both from disk and from the list. The instance is retained across
 * configuration changes, and the adapter's selection state is saved to and restored from the
 * fragment's bundle.
 */
package com.synomex.fragment;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synomex.R;
import com.synomex.adapter.SwipableRecyclerViewAdapter;
import com.synomex.utils.MailUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Displays the list of downloaded Files of share sheet.
 * <ul>
 * <li>Steps to be followed to display the list:</li>
 * <li>1.)Set the folder path to be displayed.</li>
 * <li>2.)Generate a new instance through the static method newInstance(Bundle).</li>
 * </ul>
 */
public class DownloadedFilesFragment extends SupportBaseFragment {

  /**
   * Class TAG.
   */
  public static final String TAG = DownloadedFilesFragment.class.getSimpleName();
  /**
   * The RecyclerView to display downloaded files.
   */
  private RecyclerView downloadedFilesRecycleView;
  /**
   * Visible only while the adapter has no items; setEmptyView updates it after setup and after
   * each deletion.
   */
  private TextView txtEmpty;
  /**
   * The absolute folder path to be displayed.
   */
  private String folderPath = null;
  private LinearLayoutManager layoutManager;
  private SwipableRecyclerViewAdapter swipableRecyclerViewAdapter;
  private ActionMode actionMode;
  /**
   * Holds the selection state for one action mode. selectedCount and fileList are reset when a
   * mode is created and rise or fall with each check change. For example, checking two files and
   * then unchecking both takes the count 1, 2, 1, 0, and at zero the mode finishes.
   */
  private SwipableRecyclerViewAdapter.OnItemCheckChangeListener onItemCheckChangeListener =
      new SwipableRecyclerViewAdapter.OnItemCheckChangeListener() {
        SwipableRecyclerViewAdapter adapter;
        int selectedCount = 0;
        ArrayList<File> fileList = new ArrayList<>();

        @Override
        public void onItemDeleted(ActionMode mode, View view, int position, boolean isChecked, boolean updateSelection) {
          // The file is deleted from disk first. The selection update must run before removeItem,
          // because onItemCheckedStateChanged looks up the file by the same position.
          File file = (File) swipableRecyclerViewAdapter.getItem(position);
          file.delete();
          if (updateSelection) {
            onItemCheckedStateChanged(mode, view, position, isChecked);
          }
          swipableRecyclerViewAdapter.removeItem(position);
          setEmptyView();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, View view, int position, boolean isChecked) {
          // Without an active action mode, check changes are not counted.
          if (mode == null) {
            return;
          }
          File file = (File) swipableRecyclerViewAdapter.getItem(position);
          if (isChecked) {
            selectedCount++;
            fileList.add(file);
          } else {
            selectedCount--;
            // Removal uses File.equals, which compares path names, so the entry for this path is
            // removed.
            fileList.remove(file);
          }
          mode.invalidate();
          // Unchecking the last file ends the mode and takes the adapter out of selection mode,
          // clearing every row's check.
          if (selectedCount == 0) {
            mode.finish();
            swipableRecyclerViewAdapter.setSelectionStarted(false);
            swipableRecyclerViewAdapter.removeAllSelection();
          }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
          // Reset here so that counts and files from an earlier mode do not carry into this one.
          selectedCount = 0;
          actionMode = mode;
          adapter = swipableRecyclerViewAdapter;
          fileList = new ArrayList<>();
          MenuInflater inflater = mode.getMenuInflater();
          inflater.inflate(R.menu.context_menu, menu);
          // Five items of the shared context menu are hidden, and the share item gets its icon
          // through setMenuItemIcon.
          menu.findItem(R.id.action_delete).setVisible(false);
          menu.findItem(R.id.action_copy).setVisible(false);
          menu.findItem(R.id.action_forward).setVisible(false);
          menu.findItem(R.id.action_reaction).setVisible(false);
          menu.findItem(R.id.menu_item_send_via_email).setVisible(false);
          this.setMenuItemIcon(menu);
          return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
          setMenuItemIcon(menu);
          return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
          switch (item.getItemId()) {
            case R.id.menu_item_share:
            /*Shares the selected files through the android share sheet*/
              ArrayList<Uri> shareFileList = new ArrayList<>();

              // Each checked file becomes a file Uri, and sharing is skipped when there are none.
              // In both cases the bar closes and the selection is cleared.
              if (fileList != null && !fileList.isEmpty()) {
                for (File file : fileList) {
                  shareFileList.add(Uri.fromFile(file));
                }
              }
              if (!shareFileList.isEmpty()) {
                MailUtility.shareMultiple(getActivity(), shareFileList);
              }
              mode.finish(); // Action picked, so close the CAB
              swipableRecyclerViewAdapter.removeAllSelection();
              swipableRecyclerViewAdapter.notifyDataSetChanged();
              return true;
            default:
              return false;
          }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
          // Runs however the mode ends, whether by sharing, by unchecking the last file, or by the
          // user closing it. It clears every selection and redraws all rows.
          isAutoScrollOn = false;
          swipableRecyclerViewAdapter.setSelectionStarted(false);
          swipableRecyclerViewAdapter.removeAllSelection();
          swipableRecyclerViewAdapter.notifyDataSetChanged();
        }

        /**
         * Sets the icon of menu item.
         *
         * @param menu menu object
         */
        private void setMenuItemIcon(Menu menu) {
          setMenuIcon(menu, R.id.menu_item_share, R.drawable.ic_share_white_24dp);
        }
      };
  private String color;
  /**
   * Reset to false in onCreate, on configuration changes and when the action mode ends.
   */
  private boolean isAutoScrollOn;

  @Override
  public void initView(View view) {
    downloadedFilesRecycleView = (RecyclerView) view.findViewById(R.id.downloadedFilesRecycleView);
    txtEmpty = (TextView) view.findViewById(R.id.txtEmpty);

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The adapter exists only once onCreateView has run, hence the null checks here and on
    // restore.
    if (swipableRecyclerViewAdapter != null) {
      swipableRecyclerViewAdapter.saveStates(outState);
    }
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    if (swipableRecyclerViewAdapter != null) {
      swipableRecyclerViewAdapter.restoreStates(savedInstanceState);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    isAutoScrollOn = false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A retained instance keeps folderPath and the listener's state when the activity is
    // recreated. onCreate is then not called again, but onCreateView is, which rebuilds the
    // adapter from a fresh folder listing.
    setRetainInstance(true);
    setHasOptionsMenu(true);
    // Must run before onCreateView, because setupRecyclerView lists the folder named by
    // folderPath.
    loadBundleData();
    isAutoScrollOn = false;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.downloaded_files_fragment, container, false);
    initView(view);
    setupRecyclerView();
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }


  /**
   * Sets the recycler view.
   */
  private void setupRecyclerView() {
    // use this setting to improve performance if you know that changes
    // in content do not change the layout size of the RecyclerView
    downloadedFilesRecycleView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(getActivity());
    // use a linear layout manager
    downloadedFilesRecycleView.setLayoutManager(layoutManager);
    // Each new view gets a fresh listing from disk, so files added or deleted elsewhere show up
    // after recreation.
    swipableRecyclerViewAdapter = new SwipableRecyclerViewAdapter(getActivity(), getDownloadedFileFromPath());
    swipableRecyclerViewAdapter.setOpenOnlyOne(true);
    swipableRecyclerViewAdapter.setOnItemCheckChangeListener(onItemCheckChangeListener);
    downloadedFilesRecycleView.setAdapter(swipableRecyclerViewAdapter);
    setEmptyView();
  }

  private void setEmptyView() {
    // Called after setup and after every deletion, so the empty text appears as soon as the last
    // file is removed.
    txtEmpty.setVisibility(swipableRecyclerViewAdapter.isEmpty() ? View.VISIBLE : View.GONE);
  }

  /**
   * Returns a list of downloaded files, newest first.
   *
   * @return an instance of list of {@link File}.
   */
  private List<File> getDownloadedFileFromPath() {
    List<File> fileList = new ArrayList();
    // With no folder path, the result is an empty list. listFiles returns null for a path that is
    // not a directory or on an I/O error, which also leaves the list empty.
    if (folderPath != null) {
      File directory = new File(folderPath);
      File[] files = directory.listFiles();
      if (files != null) {
        // Copied into a resizable ArrayList, since Arrays.asList is a fixed-size view over the
        // array.
        fileList = new ArrayList(Arrays.asList(files));
      }
      Collections.sort(fileList, new Comparator<File>() {

        @Override
        public int compare(File o1, File o2) {
          // Newer files come first: files modified at 200 and 100 compare as -1, so 200 is placed
          // before 100. Equal times return 0, and Collections.sort is stable, so such files keep
          // their listing order.
          if (o1.lastModified() > o2.lastModified()) {
            return -1;
          } else if (o1.lastModified() < o2.lastModified()) {
            return 1;
          }
          return 0;
        }
      });

    }
    return fileList;
  }

  /**
   * Loads the folder path and color from the arguments.
   */
  private void loadBundleData() {
    // Both fields are set only when "folderPath" is present; otherwise they stay null and the list
    // shows empty.
    if (getArguments() != null && getArguments().containsKey("folderPath")) {
      folderPath = getArguments().getString("folderPath");
      color = getArguments().getString("color");
    }
  }

  /**
   * Returns an instance of this class.
   *
   * @param arguments the arguments for intializing the class.
   * @return an instance of {@link DownloadedFilesFragment}
   */
  public static DownloadedFilesFragment newInstance(Bundle arguments) {
    // The bundle is expected to carry "folderPath" and may carry "color"; it is read in onCreate
    // through loadBundleData.
    DownloadedFilesFragment downloadedFilesFragment = new DownloadedFilesFragment();
    downloadedFilesFragment.setArguments(arguments);
    return downloadedFilesFragment;
  }

}
