/*
 * Shows the stored commands of one integration as a checkable list and, when the user taps Done,
 * passes the ticked commands to IntegrationCommandDAO.updateCommandIsDeleteState with false, then
 * pops the back stack. onCreateView reads integrationId from the arguments, finds the views,
 * builds the adapter and loads commands into mCommandArrayList. onResume then copies that list
 * into the adapter. mCommandArrayList also decides whether the Done item is shown. The adapter's
 * selectedItemList gathers ticked commands, and each one gets order Integer.MAX_VALUE when ticked.
 */
package com.synomex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synomex.CommonActivity;
import com.synomex.R;
import com.synomex.dao.IntegrationCommandDAO;
import com.synomex.model.IntegrationCommand;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class AddOrderingIntegrationFragment extends BaseFragment {
    /**
     * Used as the transaction tag in pushFragment.
     */
    public static final String TAG = AddOrderingIntegrationFragment.class.getSimpleName(); 
    /*****************************************************************************************************************************
     * PRIVATE VARIABLE
     *****************************************************************************************************************************/

     private String integrationId;

     private AddOrderingIntegrationAdapter adapter;

     private RecyclerView mRecyclerView;

     /**
      * Fragment-side copy of the loaded commands: loadData fills it, bindData copies it into the
      * adapter, and when it is empty the Done menu item is hidden.
      */
     private ArrayList<IntegrationCommand> mCommandArrayList = new ArrayList<IntegrationCommand>();
     
     private LinearLayout orderButtonLayout;

     private TextView emptyElement; 
    
    
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps these fields, including the adapter and its selections, when
        // the activity is recreated.
        setRetainInstance(true);
        // Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called for the Done item.
        setHasOptionsMenu(true);
        ((CommonActivity) getActivity()).invalidate();
    }

   

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mFragmentView = inflater.inflate(R.layout.fragment_ordering_integration_layout, container, false);
        
        // Order matters: integrationId must be read before loadData queries with it, and initView
        // must assign mRecyclerView and emptyElement before setupRecycleView and loadData use
        // them. Rows reach the adapter only later, in onResume.
        loadBundleData();
        initView(mFragmentView);
        setupRecycleView(mFragmentView);
        loadData();
        setToolBarTitle();
        return mFragmentView;
    }

    public void initView(View view){
       
        mRecyclerView = (RecyclerView) view.findViewById(R.id.ordering_integration_recycler_view);
	ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
        // Overrides the layout's height so the list fills its parent.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mRecyclerView.setLayoutParams(params);
	orderButtonLayout = (LinearLayout)view.findViewById(R.id.order_button_layout);
    emptyElement = view.findViewById(R.id.emptyElement);
    // This screen uses the toolbar's Done item, so the order button row and view2 are hidden.
    view.findViewById(R.id.view2).setVisibility(View.GONE);
	orderButtonLayout.setVisibility(View.GONE);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the adapter is refilled from mCommandArrayList each time the
        // fragment returns.
        bindData();
        
    }
    private void loadBundleData() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // integrationId stays null when the key is absent or there are no arguments, and that
            // null is passed on to the DAO.
            integrationId = mBundle.containsKey("integrationId") ? mBundle
                    .getString("integrationId") : null;
        }
    }
    
    private void loadData() {
       List<IntegrationCommand> commandList = IntegrationCommandDAO.getStoredCommands(getActivity(),integrationId, true);
       // Clearing first keeps repeated loads from duplicating rows.
       mCommandArrayList.clear();
       // Only a null result shows the empty view; an empty non-null list leaves the recycler
       // visible with zero rows.
       if(commandList == null){
           mRecyclerView.setVisibility(View.GONE);
           emptyElement.setVisibility(View.VISIBLE);
       }else{
           mCommandArrayList.addAll(commandList);
       }
    }
    private void bindData() {
        // The adapter exists only after setupRecycleView has run in onCreateView.
        if (adapter != null) {
            adapter.addListItem(mCommandArrayList);
        }
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.done_item_menu, menu);
        // Hides Done when no commands were loaded; onPrepareOptionsMenu applies the same rule each
        // time the menu is prepared.
        if (mCommandArrayList.isEmpty()) {
            menu.findItem(R.id.menu_done).setVisible(false);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_done){
            // The selected list may be empty. It is sent with false, and the fragment is then
            // popped from the activity's fragment manager.
            IntegrationCommandDAO.updateCommandIsDeleteState(adapter.getSelectedItemList(), false);
            getActivity().getFragmentManager().popBackStack();
        }
       
        // The super result is returned for Done as well, so that item is never reported as
        // consumed here.
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.menu_done).setVisible(!mCommandArrayList.isEmpty());
    }

    public void setToolBarTitle() {
        ((CommonActivity) getActivity()).setToolbarTitle(R.string.title_app_add_command);
    }



   private void setupRecycleView(final View mFragmentView) {
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
            LinearLayoutManager.VERTICAL, false);
    mRecyclerView.setLayoutManager(linearLayoutManager);
    // Allowed because row content changes never resize the RecyclerView itself.
    mRecyclerView.setHasFixedSize(true);
    adapter = new AddOrderingIntegrationAdapter(getActivity());
    mRecyclerView.setAdapter(adapter);
    }
   
    /**
     * Builds the fragment, attaches the bundle (which should carry "integrationId"), and hands it
     * to SynomexHelper.fragmentTransaction for R.id.container, forwarding backstackFlag.
     */
    public static AddOrderingIntegrationFragment pushFragment(Context mContext, Bundle bundle,
            boolean backstackFlag) {
       AddOrderingIntegrationFragment mFragment = new AddOrderingIntegrationFragment();
        mFragment.setArguments(bundle);
        SynomexHelper.fragmentTransaction(TAG, R.id.container, mFragment, mContext, backstackFlag);
        return mFragment;
    }
  
    

    /**
     * commandArrayList holds the rows to display and selectedItemList holds the ticked commands.
     * Both are keyed to adapter positions through the checkbox tag.
     */
    public class AddOrderingIntegrationAdapter extends RecyclerView.Adapter<AddOrderingIntegrationAdapter.BaseRecycleViewHolder> {
        private Context mContext;
        ArrayList<IntegrationCommand> commandArrayList;
        /**
         * Never cleared by addListItem, so ticks survive when the rows are refilled on resume.
         */
        private ArrayList<IntegrationCommand> selectedItemList = new ArrayList<IntegrationCommand>();
        public AddOrderingIntegrationAdapter(Context context) {
           this.mContext = context;
           commandArrayList = new ArrayList<IntegrationCommand>();
        }
        
        @Override
        public BaseRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View mItemView = LayoutInflater.from(mContext).inflate(
                    R.layout.ordering_list_item_view,
                    parent, false);
            return new BaseRecycleViewHolder(mItemView);      
        }
        
        @Override
        public void onBindViewHolder(final BaseRecycleViewHolder holder, int position) {
           final IntegrationCommand cmd = (IntegrationCommand)getItem(position);
           holder.tvCommandText.setText(Utility.getValidString(cmd.getName()));
           // The tag records this row's position; both click listeners read it to look up the
           // command in commandArrayList.
           holder.checkboxCommand.setTag(position);
           // Recycled views are reset from selectedItemList, so a tick follows its command rather
           // than the view.
           holder.checkboxCommand.setChecked(isChecked(cmd)); 
           holder.checkboxCommand.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // The CheckBox has already toggled itself when onClick runs, so isChecked gives
                   // the new state.
                   boolean isChecked = holder.checkboxCommand.isChecked();
                   selectedItemFromList(isChecked, (Integer)holder.checkboxCommand.getTag());
               }
           });
        }

        public boolean isChecked(IntegrationCommand command){
            boolean bool = false;
            if(!selectedItemList.isEmpty()){
                // Membership uses IntegrationCommand.equals through ArrayList.contains.
                bool = selectedItemList.contains(command);
            }
            return bool;
        }
    	  
    	  private void selectedItemFromList(boolean isCheck, int pos){
    		   IntegrationCommand command = commandArrayList.get(pos);
    		   if(isCheck){
    		       // A ticked command is given the largest int as its order before it is added to
    		       // the selection.
    		       command.setOrder(Integer.MAX_VALUE);
    			   selectedItemList.add(command);
    		   }else{
    		       selectedItemList.remove(command);
    		   }
    	   }
    	  
    	  public ArrayList<IntegrationCommand> getSelectedItemList(){
    		  return selectedItemList;
    	  }
    	   
    	  public void addListItem(ArrayList<IntegrationCommand> itemArrayList) {
              // Replaces the row contents in place without notifying the RecyclerView.
              commandArrayList.clear();
    	      commandArrayList.addAll(itemArrayList);
    	  }
        
        @Override
        public int getItemCount() {
            return commandArrayList != null ? commandArrayList.size() : 0;
        }
        
        public Object getItem(int pos) {
            return commandArrayList != null ? commandArrayList.get(pos) : null;
        }

        public class BaseRecycleViewHolder extends RecyclerView.ViewHolder{
            private ImageButton buttonDeleteCommand;
            private TextView tvCommandText;
            private CheckBox checkboxCommand;
            
            public BaseRecycleViewHolder(View view) {
                super(view);
                tvCommandText = (TextView)view.findViewById(R.id.commandText);
                // The row layout is shared, so this screen hides its delete button and shows its
                // checkbox.
                buttonDeleteCommand = (ImageButton)view.findViewById(R.id.buttonDeleteCommand);
                buttonDeleteCommand.setVisibility(View.GONE);
                checkboxCommand = (CheckBox)view.findViewById(R.id.checkboxCommand);
                checkboxCommand.setVisibility(View.VISIBLE);
                
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the row itself toggles the checkbox by hand and then follows
                        // the same selection path as a direct checkbox tap, using the position
                        // tagged at the last bind.
                        checkboxCommand.toggle();
                        boolean isChecked = checkboxCommand.isChecked();
                        selectedItemFromList(isChecked,(Integer)checkboxCommand.getTag());
                    }
                });
            }
        } 
    }

}
