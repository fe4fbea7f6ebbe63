/*
 * Shows a list of files as swipeable rows with a delete area, and lets the user select several
 * rows through a support action mode. Selection is kept in a SparseBooleanArray keyed by adapter
 * position, so removeItem rewrites the keys and each bind reads them back to set the checkbox. A
 * long press on a row's content starts the action mode and selects that row. While the mode is
 * active, taps toggle selection; otherwise a tap opens a file preview. Swipe open states live in a
 * ViewBinderHelper keyed by file name, which saveStates and restoreStates carry across a Bundle.
 */
package com.synomex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.synomex.BaseCompatActivity;
import com.synomex.R;
import com.synomex.utils.FileUtility;
import com.synomex.utils.MessageThumbUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;
import com.synomex.widgets.swipablelayout.SwipeRevealLayout;
import com.synomex.widgets.swipablelayout.ViewBinderHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SwipableRecyclerViewAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Replaced by the caller's list in the constructor, so removeItem changes that same list
     * object.
     */
    private List<File> mDataSet = new ArrayList<>();
    private LayoutInflater mInflater;
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    /**
     * Set true by a long press and cleared only through setSelectionStarted. While it is true,
     * taps toggle selection instead of opening a preview.
     */
    private boolean isSelectionStarted = false;
    private OnItemCheckChangeListener onItemCheckChangeListener;
    /**
     * The mode started on the first long press. It is passed to every listener callback and stays
     * null until then.
     */
    private ActionMode mChoiceActionMode = null;
    /**
     * Holds true for each selected position and has no entry for unselected ones.
     */
    private SparseBooleanArray sparseBooleanArray;

    public SwipableRecyclerViewAdapter(Context context, List<File> dataSet) {
        mContext = context;
        mDataSet = dataSet;
        mInflater = LayoutInflater.from(context);
        binderHelper.setOpenOnlyOne(false);
        sparseBooleanArray = new SparseBooleanArray();

    }

    public void setOnItemCheckChangeListener(OnItemCheckChangeListener listener) {
        this.onItemCheckChangeListener = listener;
    }

    public boolean isSelectionStarted() {
        return isSelectionStarted;
    }

    public void setSelectionStarted(boolean selectionStarted) {
        isSelectionStarted = selectionStarted;
    }

    public void setOpenOnlyOne(boolean flag) {
        binderHelper.setOpenOnlyOne(flag);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.swipable_row_layout, parent, false);
        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder holder1 = (ViewHolder) holder;
        File file = null;
        // A null list or an out-of-range position leaves the recycled row as it was.
        if (mDataSet != null && position >= 0 && position < mDataSet.size()) {
            file = mDataSet.get(position);

            // Keyed by file name, so a row's swipe state follows the file rather than the position
            // when rows shift.
            binderHelper.bind(holder1.swipeLayout, file.getName());
            holder1.bind(file);

        }

    }

    /**
     * Extends ActionMode.Callback because the same object is handed to startSupportActionMode in
     * onLongClick.
     */
    public interface OnItemCheckChangeListener extends ActionMode.Callback {
        void onItemCheckedStateChanged(ActionMode mode, View view, int position, boolean isSelected);

        void onItemDeleted(ActionMode mode, View view, int position, boolean isSelected, boolean isSelectionStarted);
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public int getItemCount() {

        if (mDataSet == null) {
            return 0;
        }
        return mDataSet.size();
    }

    /**
     * Keys below the removed position keep their index, the key at it is dropped, and keys above
     * move down by one. Example: with {1, 3, 5} selected, removing 3 gives {1, 4}.
     */
    public void removeItem(int position) {
        mDataSet.remove(position);
        SparseBooleanArray shifted = new SparseBooleanArray();
        for (int i = 0; i < sparseBooleanArray.size(); i++) {
            int key = sparseBooleanArray.keyAt(i);
            if (key < position) {
                shifted.put(key, sparseBooleanArray.valueAt(i));
            } else if (key > position) {
                shifted.put(key - 1, sparseBooleanArray.valueAt(i));
            }
        }
        sparseBooleanArray = shifted;
        notifyItemRemoved(position);
    }

    /**
     * Throws for a position outside the list, unlike onBindViewHolder, which checks the range.
     */
    public Object getItem(int position) {
        return mDataSet.get(position);
    }

    /**
     * Call these from the host's state saving and restoring, so swiped rows come back open or
     * closed after recreation.
     */
    public void saveStates(Bundle outState) {
        binderHelper.saveStates(outState);
    }

    public void restoreStates(Bundle inState) {
        binderHelper.restoreStates(inState);
    }


    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
        private SwipeRevealLayout swipeLayout;
        private View deleteLayout;
        private TextView textView, tvFileSize, tvTimeStamp;
        private ImageView thumbImageView;
        private RelativeLayout fileInfoContentlayout;
        private CheckBox chkSelection;

        public ViewHolder(View itemView) {
            super(itemView);

            swipeLayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipe_layout);
            deleteLayout = itemView.findViewById(R.id.delete_layout);
            textView = (TextView) itemView.findViewById(R.id.text);
            tvFileSize = (TextView) itemView.findViewById(R.id.tvFileSize);
            tvTimeStamp = (TextView) itemView.findViewById(R.id.tvTimestamp);
            thumbImageView = (ImageView) itemView.findViewById(R.id.swipable_layout_thumb);
            fileInfoContentlayout = (RelativeLayout) itemView.findViewById(R.id.file_info_content_layout);
            chkSelection = (CheckBox) itemView.findViewById(R.id.chkSelection);

        }

        public void bind(File data) {
            // Listeners are set again on each bind, and the holder itself handles both clicks and
            // the long press.
            deleteLayout.setOnClickListener(this);
            fileInfoContentlayout.setOnClickListener(this);
            fileInfoContentlayout.setOnLongClickListener(this);
            tvFileSize.setText(FileUtility.readableFileSize(data.length()));
            textView.setText(data.getName());
            tvTimeStamp.setText(SynomexHelper.convertSimpleDayFormatSectionDate(data.lastModified()));
            // The thumbnail is a resource chosen from the file name and loaded through Picasso.
            Picasso.with(mContext).load(MessageThumbUtility.getThumResIDForFileName(FileUtility.getFileName(data.getAbsolutePath()))).into(thumbImageView);
            // Selection is reapplied from the array because a recycled row may still show the
            // previous file's state.
            fileInfoContentlayout.setSelected(sparseBooleanArray.get(getAdapterPosition(), false));
            chkSelection.setChecked(sparseBooleanArray.get(getAdapterPosition(), false));

        }

        @Override
        public boolean onLongClick(View v) {

            // Only a long press outside selection mode with a listener set does anything;
            // otherwise it returns false and the long press is not consumed. The context must be a
            // BaseCompatActivity for the cast below.
            if (!isSelectionStarted && onItemCheckChangeListener != null) {
                isSelectionStarted = true;
                mChoiceActionMode = ((BaseCompatActivity) mContext).startSupportActionMode(onItemCheckChangeListener);
                // When no mode is returned, the flag stays true yet no row is selected. Later taps
                // then do nothing, because they also need a mode.
                if (onItemCheckChangeListener != null && mChoiceActionMode != null) {
                    boolean isChecked = addOrDeleteSelectedItem(itemView, getLayoutPosition());
                    onItemCheckChangeListener.onItemCheckedStateChanged(mChoiceActionMode, v, getLayoutPosition(), isChecked);
                }
                return true;
            }

            return false;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.delete_layout:
                    // The row's selection entry is removed before the listener is told, so the
                    // selection no longer counts it. This method does not remove the row from the
                    // list; removeItem does that.
                    int adapterPos = getAdapterPosition();
                    if (sparseBooleanArray.get(adapterPos, false)) {
                        sparseBooleanArray.delete(adapterPos);
                    }
                    if (onItemCheckChangeListener != null) {
                        onItemCheckChangeListener.onItemDeleted(mChoiceActionMode, fileInfoContentlayout, getLayoutPosition(), false, isSelectionStarted);
                    }
                    break;

                case R.id.file_info_content_layout:
                    // In selection mode a tap toggles the row; otherwise it opens a preview of the
                    // file at this position.
                    if (isSelectionStarted) {
                        if (onItemCheckChangeListener != null && mChoiceActionMode != null) {
                            boolean isChecked = addOrDeleteSelectedItem(fileInfoContentlayout, getLayoutPosition());
                            onItemCheckChangeListener.onItemCheckedStateChanged(mChoiceActionMode, fileInfoContentlayout, getLayoutPosition(), isChecked);

                        }
                    } else {
                        File file = mDataSet.get(getAdapterPosition());
                        Utility.showPreviewFile(mContext, file.getAbsolutePath());
                    }

                    break;
            }
        }

        /**
         * Add or delete selected item to array.
         */
        private boolean addOrDeleteSelectedItem(View view, int pos) {
            // Toggles the entry for pos and mirrors it on the row's selected state and checkbox.
            // Returns the new state, which is true only when the row became selected.
            if (fileInfoContentlayout != null) {
                if (sparseBooleanArray.get(pos, false)) {
                    sparseBooleanArray.delete(pos);
                    fileInfoContentlayout.setSelected(false);
                    chkSelection.setChecked(false);
                } else {
                    sparseBooleanArray.put(pos, true);
                    fileInfoContentlayout.setSelected(true);
                    chkSelection.setChecked(true);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Clears only the array, so rows already on screen keep their checked look until they are
     * bound again.
     */
    public void removeAllSelection() {
        sparseBooleanArray.clear();
    }
}
