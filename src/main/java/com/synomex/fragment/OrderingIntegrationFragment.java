/*
 * Shows the stored commands of one integration as a vertical list that the user reorders by
 * dragging a handle and trims with a per-row delete button. onCreateView reads the integrationId
 * and integrationTitle arguments, builds the adapter and ItemTouchHelper, and loads the commands
 * from IntegrationCommandDAO into mCommandArrayList. onResume copies that list into the adapter's
 * own list and renumbers orders from 1. Each adjacent step of a drag swaps two commands' order
 * values and saves both as one batch. onPause hands the adapter's list back to the DAO. The
 * adapter, passed to SimpleItemTouchHelperCallback, exposes onItemMove and onItemDismiss for the
 * touch helper.
 */
package com.synomex.fragment;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synomex.CommonActivity;
import com.synomex.R;
import com.synomex.dao.IntegrationCommandDAO;
import com.synomex.delegate.ItemTouchHelperViewHolder;
import com.synomex.delegate.OnStartDragListener;
import com.synomex.delegate.SimpleItemTouchHelperCallback;
import com.synomex.model.IntegrationCommand;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class OrderingIntegrationFragment extends BaseFragment {
    private static OrderingIntegrationFragment sharedInstance;
    public static final String TAG = OrderingIntegrationFragment.class.getSimpleName();
    private String integrationId;
    private String integrationTitle;
    private ItemTouchHelper mItemTouchHelper;
    private ArrayList<IntegrationCommand> mCommandArrayList = new ArrayList<>();
    private RecyclerView recyclerViewOrderingList;
    private CommandOrderingRecyclerAdapter adapter;

    /**
     * Starts a drag when a row's handle is pressed; mItemTouchHelper is assigned in
     * setRecyclerView, so that must run before any row is bound.
     */
    OnStartDragListener onStartDragListener = new OnStartDragListener() {
        @Override
        public void onStartDrag(RecyclerView.ViewHolder holder) {
            mItemTouchHelper.startDrag(holder);
        }
    };
    /**
     * Given to the adapter; scrolls the list so the given row comes into view.
     */
    private IOnItemClickListener onItemClickListener = new IOnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            recyclerViewOrderingList.smoothScrollToPosition(position);
        }
    };

    /**
     * Lazily builds one shared instance; pushFragment does not use it and always creates a new
     * fragment.
     */
    public static OrderingIntegrationFragment getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new OrderingIntegrationFragment();
        }

        return sharedInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ordering_integration_layout, container, false);
        // Order matters: loadData needs integrationId from the arguments and may hide
        // recyclerViewOrderingList, so both steps must come first; loaded rows reach the adapter
        // only later, in onResume.
        loadBundleData();
        initView(view);
        setRecyclerView();
        loadData();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replaces the adapter's rows with mCommandArrayList and renumbers their orders each time
        // the fragment resumes.
        bindData();
        ((CommonActivity) getActivity()).invalidate();
    }

    public void initView(View view) {
        recyclerViewOrderingList = (RecyclerView) view.findViewById(R.id.ordering_integration_recycler_view);
    }

    private void setRecyclerView() {
        // Vertical and not reversed, so adapter position 0 is the top row and carries order 1.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()
                , LinearLayoutManager.VERTICAL
                , false);
        recyclerViewOrderingList.setLayoutManager(linearLayoutManager);
        adapter = new CommandOrderingRecyclerAdapter(getActivity(), onStartDragListener);
        adapter.setOnItemClickListener(onItemClickListener);
        recyclerViewOrderingList.setAdapter(adapter);
        // The callback wraps the adapter, so drag and swipe gestures reach onItemMove and
        // onItemDismiss.
        ItemTouchHelper.Callback callback =
                new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerViewOrderingList);
    }

    private void loadBundleData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key or missing bundle leaves the field null, and loadData then queries the
            // DAO with a null id.
            this.integrationId = bundle.containsKey("integrationId") ? bundle.getString("integrationId") : null;
            this.integrationTitle = bundle.containsKey("integrationTitle") ? bundle.getString("integrationTitle") : null;
        }
    }

    private void loadData() {
        List<IntegrationCommand> commandList = IntegrationCommandDAO.getStoredCommands(getActivity(), integrationId, false);
        // Cleared first so that a repeated call replaces the rows instead of appending duplicates.
        mCommandArrayList.clear();
        // Only a null result hides the list; an empty list leaves it visible with no rows.
        if (commandList == null) {
            // no stored commands, hide the list
            recyclerViewOrderingList.setVisibility(View.GONE);
        } else {
            mCommandArrayList.addAll(commandList);
        }
    }

    //Make explicit sequence order default
    private void setDefaultDisplayOrder(int position) {
        if (adapter == null) {
            return;
        }
        // Renumbers every row from position to the end as index + 1; for example, after the row at
        // index 2 of 5 is deleted, the remaining rows at indices 2 and 3 get orders 3 and 4, and
        // rows before position keep their values. The new values are set in memory here, not
        // saved.
        for (int index = position; index < adapter.getItemCount(); index++) {

            IntegrationCommand integrationCommand = (IntegrationCommand) adapter.getItem(index);
            if (integrationCommand != null) {
                integrationCommand.setOrder(index + 1);
            }
        }
    }

    @Override
    public void onPause() {
        // Skipped when the adapter is null or has no rows; otherwise the adapter's current list is
        // passed to the DAO with false.
        if (adapter != null && adapter.getItemCount() != 0) {
            IntegrationCommandDAO.updateCommandIsDeleteState(adapter.getItemList(),false);
        }
        super.onPause();
    }

    private void bindData() {
        if (adapter != null) {
            // Copies the rows into the adapter's separate list, then numbers all of them from 1.
            adapter.addListItem(mCommandArrayList);
            setDefaultDisplayOrder(0);
        }
    }

    public void setToolbarTitle() {
        ((CommonActivity) getActivity()).setToolbarTitle(integrationTitle);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides the search entry in the shared menu, so action_add is the action this screen
        // handles.
        inflater.inflate(R.menu.favouriate_menu, menu); // add <item> to a menu list;
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtility.saveEventClickInfo(TAG + ", onOptionsItemSelected(), " + Utility.getOptionMenuTitle(item, true));
        if (item.getItemId() == R.id.action_add) {
            // go to add command fragment
            Bundle bundle = getArguments();
            // Passes the same arguments on, so the add screen gets the same integrationId and
            // integrationTitle.
            AddOrderingIntegrationFragment.pushFragment(getActivity(), bundle, true);
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Always creates a new fragment, stores the bundle as its arguments and places it in
     * R.id.container, optionally on the back stack.
     */
    public static OrderingIntegrationFragment pushFragment(Context context, Bundle bundle, boolean isAddFragmentToBackStack) {
        OrderingIntegrationFragment orderingIntegrationFragment = new OrderingIntegrationFragment();
        orderingIntegrationFragment.setArguments(bundle);
        SynomexHelper.fragmentTransaction(TAG, R.id.container, orderingIntegrationFragment, context, isAddFragmentToBackStack);
        return orderingIntegrationFragment;
    }

    /**
     * Contract for the touch helper callback: onItemMove for a drag across rows, onItemDismiss for
     * a swipe.
     */
    public interface ItemTouchHelperAdapter {
        void onItemDismiss(int position);

        void onItemMove(int fromPosition, int toPosition);

    }

    /**
     * Keeps its own commandArrayList, filled by addListItem and mutated in place by moves and
     * deletes.
     */
    public class CommandOrderingRecyclerAdapter extends RecyclerView.Adapter<CommandOrderingRecyclerAdapter.ItemHolder> implements ItemTouchHelperAdapter {
        private final OnStartDragListener mDragStartListener;
        private ArrayList<IntegrationCommand> commandArrayList;
        private Context mContext;
        private IOnItemClickListener onItemClickListener;

        public CommandOrderingRecyclerAdapter(Context context, OnStartDragListener dragStartListener) {
            mContext = context;
            mDragStartListener = dragStartListener;
            commandArrayList = new ArrayList<>();
        }

        public IOnItemClickListener getOnItemClickListener() {
            return onItemClickListener;
        }

        public void setOnItemClickListener(IOnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ordering_list_item_view, null, false);
            return new ItemHolder(inflatedView);
        }

        @Override
        public void onBindViewHolder(final ItemHolder holder, final int position) {
            bindView(holder, position);
            // A new listener is set on every bind so it captures the current holder; ACTION_DOWN
            // on the handle starts the drag immediately, and returning false leaves the event for
            // other handlers.
            holder.handler.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) ==
                            MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(holder);
                    }
                    return false;
                }
            });
        }


        public void addListItem(ArrayList<IntegrationCommand> arrayList) {
            commandArrayList.clear();
            commandArrayList.addAll(arrayList);
        }

        public ArrayList<IntegrationCommand> getItemList() {
            return commandArrayList;
        }

        /**
         * Exchanges the order values instead of renumbering, so the set of order values stays the
         * same; for example, orders 3 and 4 become 4 and 3. Both commands are saved in one batch,
         * and then their list slots are exchanged so the list matches the new orders.
         */
        private void swapIntegrationCommandPosition(int firstPosition, int secondPosition) {
            IntegrationCommand firstCommand = commandArrayList.get(firstPosition);
            IntegrationCommand secondCommand = commandArrayList.get(secondPosition);

            //swap the order
            int firstCommandOrder = firstCommand.getOrder();
            firstCommand.setOrder(secondCommand.getOrder());
            secondCommand.setOrder(firstCommandOrder);

            ArrayList<ContentProviderOperation> list = new ArrayList<>();
            list.add(firstCommand.save());
            list.add(secondCommand.save());
            Utility.applyBatch(list);
            //replace in list
            commandArrayList.set(secondPosition, firstCommand);
            commandArrayList.set(firstPosition, secondCommand);
        }

        /**
         * Returns Object, so callers cast it to IntegrationCommand; a position out of range
         * throws.
         */
        public Object getItem(int position) {
            if (commandArrayList != null) {
                return commandArrayList.get(position);
            } else {
                return null;
            }
        }

        @Override
        public int getItemCount() {
            return commandArrayList != null ? commandArrayList.size() : 0;
        }

        private void bindView(ItemHolder holder, int position) {
            IntegrationCommand integrationCommand = (IntegrationCommand) getItem(position);
            holder.commandText.setText(Utility.getValidString(integrationCommand.getName()));
            // The delete button is hidden when only one command is left, so the button can never
            // empty the list.
            holder.buttonDeleteCommand.setVisibility(commandArrayList.size() == 1 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onItemDismiss(int position) {
            // Ignores a swipe on the top row as well as negative positions; only positions from 1
            // upward are dismissed.
            if (position <= 0) { // position value should not be 0
                return;
            }
            IntegrationCommand integrationCommand = commandArrayList.get(position);
            // Marks the command deleted and saves it before removing the row; unlike the delete
            // button, this path does not renumber the rows after it.
            integrationCommand.setDeleted(true);
            integrationCommand.save(mContext);
            commandArrayList.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Moves by repeated adjacent swaps, each saved on its own; for example, moving from 1
            // to 3 runs swap(1,2) and then swap(2,3), so the moved item lands at 3 and the items
            // at 2 and 3 shift up. A single notifyItemMoved covers the whole move.
            if (fromPosition >= 0 && toPosition >=0) {
                if (fromPosition < toPosition) {
                    for (int index = fromPosition; index < toPosition; index++) {
                        swapIntegrationCommandPosition(index, index + 1);
                    }
                } else {
                    for (int index = fromPosition; index > toPosition; index--) {
                        swapIntegrationCommandPosition(index, index - 1);
                    }
                }
                notifyItemMoved(fromPosition, toPosition);
            }
        }

        /**
         * Row view that also changes its background while the touch helper has the row selected.
         */
        public class ItemHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
            TextView commandText;
            ImageButton buttonDeleteCommand;
            ImageButton handler;

            ItemHolder(View v) {
                super(v);
                // The shared row layout is reused here: the checkbox is hidden and the drag handle
                // is shown.
                v.findViewById(R.id.checkboxCommand).setVisibility(View.GONE);
                commandText = (TextView) v.findViewById(R.id.commandText);
                buttonDeleteCommand = (ImageButton) v.findViewById(R.id.buttonDeleteCommand);
                handler = (ImageButton) v.findViewById(R.id.touchHandler);
                handler.setVisibility(View.VISIBLE);
                commandText.setTextSize(14);
                buttonDeleteCommand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // delete item
                        int position = getAdapterPosition();
                        // NO_POSITION means the holder is no longer bound, for example during a
                        // removal animation, so the click is ignored.
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        IntegrationCommand command = commandArrayList.get(position);
                        command.setDeleted(true);
                        command.save(v.getContext());
                        commandArrayList.remove(position);
                        notifyItemRemoved(position);
                        // A full refresh after the removal rebinds every row, so the delete button
                        // is hidden once a single row remains; the rows after the deleted one are
                        // then renumbered.
                        notifyDataSetChanged();
                        setDefaultDisplayOrder(position);
                    }
                });
            }

            @Override
            public void onItemSelected() {
                // Highlights the row while it is being dragged; onItemClear restores a transparent
                // background.
                itemView.setBackgroundColor(Color.LTGRAY);
            }

            @Override
            public void onItemClear() {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    public interface IOnItemClickListener {
        void onItemClick(int position);
    }
}
