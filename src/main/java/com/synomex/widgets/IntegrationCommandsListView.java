/*
 * A custom RelativeLayout that shows integrations as a drag-reorderable list of rows, each row
 * offering buttons for that integration's commands. Each constructor inflates the layout, shows or
 * hides a one-time intro card based on a stored preference, registers the view as the
 * IntegrationManager callback and asks the manager to load commands. A progress wheel shows until
 * onLoadCompleted swaps in either the list or an error view with an optional retry. The inner
 * IntegrationAdapter binds the manager's items to rows through ViewHolder, saves new display
 * orders when a row is dropped, and expands or collapses each row's command buttons. Tapping a
 * command button, or the submit button on the parameter screen, hands an IntegrationCommand to the
 * OnCommandClickListener supplied by the host.
 */
package com.synomex.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synomex.App;
import com.synomex.R;
import com.synomex.WebActivity;
import com.synomex.constant.AppConstant;
import com.synomex.dao.IntegrationDAO;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Error;
import com.synomex.model.IntegrationCommand;
import com.synomex.model.IntegrationItem;
import com.synomex.model.dto.Integration;
import com.synomex.pref.SynomexPref;
import com.synomex.service.IntegrationManager;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Child views and the shared IntegrationManager all report back to this one instance through the
 * listener and callback interfaces it implements.
 */
public class IntegrationCommandsListView extends RelativeLayout implements AdapterView.OnItemClickListener, View.OnClickListener, IntegrationManager.LoadCommandCallback {
    /**
     * Shown only after a successful load or when returning from the parameter screen; it is hidden
     * while loading, on error and while parameters are being edited.
     */
    private DraggableListView listView;
    /**
     * May stay null when constructed without one; both fireCommand overloads check for null before
     * calling it.
     */
    OnCommandClickListener onCommandClickListener;
    Context context;
    private ScrollView paramsScrollView;
    /**
     * Holds one EditText per parameter of the command being edited, and its tag carries that
     * command for the submit button.
     */
    private LinearLayout paramsConainerView;
    private TextView submitButton;
    private TextView paramTitleTV;
    private TextView lblGotIt;
    private ImageView closeCardButton;
    private View introCard;
    /**
     * Obtained from IntegrationManager.getInstance in populateList; its items back the adapter,
     * and this view is registered as its load callback.
     */
    IntegrationManager mIntegrationManager;
    private ProgressWheel progressWheel;
    private ErrorView errorView;
    private View bottomBar;

    /**
     * The listener is stored before initView runs, so the first adapter built by setListAdapter
     * already carries it.
     */
    public IntegrationCommandsListView(Context context, OnCommandClickListener onCommandClickListener) {
        super(context);
        this.context = context;
        this.onCommandClickListener = onCommandClickListener;
        initView();
    }

    /**
     * Without a listener, command taps do nothing until setOnCommandClickListener is called and
     * the adapter is rebuilt.
     */
    public IntegrationCommandsListView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Passes android.R.attr.textViewStyle as the default style attribute for this layout when it
     * is inflated from XML.
     */
    public IntegrationCommandsListView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.textViewStyle);
        this.context = context;
        initView();
    }

    /**
     * Stores the listener only; rows that are already bound keep the listener copied by the last
     * setListAdapter call, and updateUI copies the new one after a successful load.
     */
    public void setOnCommandClickListener(OnCommandClickListener listener) {
        this.onCommandClickListener = listener;
    }

    public OnCommandClickListener getOnCommandClickListener() {
        return this.onCommandClickListener;
    }

    /**
     * Inflates beeps_integration_layout with this view as the root, looks up the child views, and
     * wires their clicks to onClick. It then calls populateList, which relies on introCard,
     * listView, progressWheel and errorView already being assigned.
     */
    private void initView() {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.beeps_integration_layout, this);
        listView = (DraggableListView) view.findViewById(R.id.integrationslistView);
        paramsScrollView = (ScrollView) view.findViewById(R.id.paramsScrollView);
        paramsConainerView = (LinearLayout) view.findViewById(R.id.paramsContainer);
        submitButton = (TextView) view.findViewById(R.id.submitButton);
        paramTitleTV = (TextView) view.findViewById(R.id.paramTitleTV);
        lblGotIt = (TextView) view.findViewById(R.id.lblGotIt);
        closeCardButton = (ImageView) view.findViewById(R.id.closeButton);
        introCard = view.findViewById(R.id.introCard);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progressBar);
        errorView = (ErrorView) view.findViewById(R.id.error_view);
        bottomBar = findViewById(R.id.bottomBar);
        submitButton.setOnClickListener(this);
        // The bottom bar starts hidden; showParamsForCommand reveals it and showIntegrationList
        // hides it again.
        bottomBar.setVisibility(GONE);

        paramTitleTV.setOnClickListener(this);
        lblGotIt.setOnClickListener(this);
        closeCardButton.setOnClickListener(this);

        populateList();
    }

    /**
     * Parses the JSON text returned by getDummyJSON into IntegrationItems and keeps only entries
     * for which IntegrationDAO returns details. Because the catch block is empty, any exception,
     * such as a missing key, ends parsing and returns the items built up to that point.
     */
    private List<IntegrationItem> getIntegrationList() {
        List<IntegrationItem> integrationList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(getDummyJSON());

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String integrationID = object.getString("integrationID");
                // A new DAO is created for each entry; a null result skips the entry together with
                // all its commands.
                IntegrationDAO integrationDAO = new IntegrationDAO(context);
                Integration integration = integrationDAO.getConfiguredIntegrationDetails(integrationID);
                if (integration != null) {

                    String name = object.getString("name");
                    JSONArray item = object.getJSONArray("commands");
                    IntegrationItem inIntegrationItem = new IntegrationItem(name);

                    inIntegrationItem.setIntegrationId(integrationID);
                    // A negative stored order is replaced by the number of items accepted so far
                    // and saved back, so later runs use the stored value instead. For example, if
                    // the first two accepted entries both store -1, they get 0 and 1.
                    if(integration.getDisplayOrder()<0){
                        inIntegrationItem.setDisplayOrder(integrationList.size());
                        integration.setDisplayOrder(integrationList.size());
                        integration.save(context);
                    }else{
                        inIntegrationItem.setDisplayOrder(integration.getDisplayOrder());
                    }
                    List<IntegrationCommand> icommands = new ArrayList<>();
                    for (int j = 0; j < item.length(); j++) {
                        JSONObject obj = item.getJSONObject(j);
                        String displayName = obj.getString("displayName");
                        String command = obj.getString("command");
                        IntegrationCommand integrationCommand = new IntegrationCommand(displayName);
                        integrationCommand.setCommand(command);
                        // Each command keeps a back reference to its item, which
                        // showParamsForCommand uses for the title text.
                        integrationCommand.setIntegrationItem(inIntegrationItem);
                        JSONArray params = obj.getJSONArray("params");

                        List<IntegrationCommand.Parameters> parameterses = new ArrayList<>();
                        for (int k = 0; k < params.length(); k++) {

                            IntegrationCommand.Parameters icCommandParams = new IntegrationCommand.Parameters();
                            JSONObject paramsObject = params.getJSONObject(k);
                            String paramName = paramsObject.getString("title");
                            int paramType = paramsObject.getInt("type");
                            String placeholder = paramsObject.getString("placeholder");
                            // The required field is read as an int, so the JSON must hold a number
                            // there; non-numeric text makes getInt throw, which ends parsing.
                            int required = paramsObject.getInt("required");
                            icCommandParams.setTitle(paramName);
                            icCommandParams.setRequired(required);
                            icCommandParams.setType(paramType);
                            icCommandParams.setPlaceholder(placeholder);
                            // Each parameter likewise points back to its command.
                            icCommandParams.setIntegrationCommand(integrationCommand);
                            parameterses.add(icCommandParams);
                        }
                        integrationCommand.setParams(parameterses);
                        icommands.add(integrationCommand);

                    }
                    inIntegrationItem.setCommands(icommands);
                    integrationList.add(inIntegrationItem);

                    // Sorting inside the loop reorders the list with
                    // IntegrationItem.SORT_ASCENDING after each accepted entry; this leaves the
                    // count unchanged, so integrationList.size() above still equals the number of
                    // accepted entries.
                    Collections.sort(integrationList, IntegrationItem.SORT_ASCENDING);
                }
            }
        } catch (Exception ex) {
        }
        return integrationList;
    }

    /**
     * Reads the visited flag from SynomexPref to decide whether the intro card shows. The callback
     * is registered before loadIntegrationCommand so that a load started here reports to this
     * view. setListAdapter then binds whatever items the manager already holds, possibly none, and
     * updateUI binds again on success.
     */
    private void populateList() {
        SynomexPref synomexPref = new SynomexPref(App.getInstance().getApplicationContext());
        boolean isAlreadyVisited = synomexPref.hasAlreadyVisitedIntegration();
        if (!isAlreadyVisited) {
            introCard.setVisibility(VISIBLE);
        } else {
            introCard.setVisibility(GONE);
        }
        this.mIntegrationManager = IntegrationManager.getInstance(context);
        mIntegrationManager.setCallback(this);
        loadIntegrationCommand();
        setListAdapter();
    }

    /**
     * Handles three cases. If the manager is idle with no items, a reload starts behind the
     * progress wheel. If a load is running, only the wheel shows while waiting for
     * onLoadCompleted. If the manager is idle with items, nothing changes and visibility stays as
     * it is.
     */
    private void loadIntegrationCommand() {
        if (!mIntegrationManager.isRunningTask() && mIntegrationManager.getIntegrationItems().isEmpty()) {
            listView.setVisibility(GONE);
            errorView.setVisibility(GONE);
            progressWheel.setVisibility(VISIBLE);
            mIntegrationManager.reloadCommands();
        } else if (mIntegrationManager.isRunningTask()) {
            listView.setVisibility(GONE);
            errorView.setVisibility(GONE);
            progressWheel.setVisibility(VISIBLE);
        }

    }

    /**
     * The adapter keeps the list object returned by getIntegrationItems, and drops reorder that
     * object in place. R.id.handler is passed as the drag handle id, and the current listener is
     * copied into the adapter.
     */
    private void setListAdapter() {
        ArrayList<IntegrationItem> integrationItems = mIntegrationManager.getIntegrationItems();

        IntegrationAdapter adapter = new IntegrationAdapter(context, integrationItems, R.id.handler);
        adapter.setOnCommandClickListener(onCommandClickListener);
        listView.setDropAndDragAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; each branch first logs the click through
        // LogUtility.
        switch (view.getId()) {
            case R.id.submitButton:
                LogUtility.saveEventClickInfo("IntegrationCommandsListView , onClick(), submit button");
                fireCommand();
                break;
            // Tapping the parameter title returns from the parameter screen to the list.
            case R.id.paramTitleTV:
                LogUtility.saveEventClickInfo("IntegrationCommandsListView , onClick(), param Title button");
                showIntegrationList();
                break;
            // Got it persists the visited flag, so populateList keeps the intro card hidden in
            // later instances; the close button below hides the card only for this instance.
            case R.id.lblGotIt:
                LogUtility.saveEventClickInfo("IntegrationCommandsListView , onClick(), Got it button");
                SynomexPref synomexPref = new SynomexPref(App.getInstance().getApplicationContext());
                synomexPref.setAlreadyVisitedIntegrations(true);
                introCard.setVisibility(GONE);
                break;
            case R.id.closeButton:
                LogUtility.saveEventClickInfo("IntegrationCommandsListView , onClick(), close button");
                introCard.setVisibility(GONE);
                break;
            // These two branches only show a plain message; the row buttons with these ids
            // register their ViewHolder as listener instead.
            case R.id.installButton:
                LogUtility.saveEventClickInfo("IntegrationCommandsListView , onClick(), install button");
                Utility.showMessage(getContext(), "Install Button Pressed");
                break;
            case R.id.infoButton:
                LogUtility.saveEventClickInfo("IntegrationCommandsListView , onClick(), info button");
                Utility.showMessage(getContext(), "Info Button Pressed");
                break;
            default:
                break;
        }
    }

    /**
     * Reads the command that showParamsForCommand stored as the container tag; if submit is
     * pressed before any command was shown, the tag is null and the listener receives null. Typed
     * values reach the listener only through the EditTexts attached to each parameter with
     * setValue.
     */
    private void fireCommand() {

        IntegrationCommand integrationCommand = (IntegrationCommand) paramsConainerView.getTag();

        if (onCommandClickListener != null) {
            onCommandClickListener.OnCommandClick(integrationCommand);
        }
    }

    /**
     * Used by the row command buttons, which pass the command straight from the button's tag
     * without going through the parameter screen.
     */
    private void fireCommand(IntegrationCommand command) {
        if (onCommandClickListener != null) {
            onCommandClickListener.OnCommandClick(command);
        }
    }

    /**
     * The reverse of showParamsForCommand; the EditTexts stay in the container until the next
     * showParamsForCommand call clears them.
     */
    private void showIntegrationList() {
        listView.setVisibility(View.VISIBLE);
        paramsScrollView.setVisibility(View.GONE);
        bottomBar.setVisibility(GONE);
    }

    /**
     * Swaps the list for the parameter screen and rebuilds one full-width EditText per parameter,
     * using the parameter's placeholder as the hint. removeAllViews runs first, so fields from a
     * previous command don't pile up.
     */
    private void showParamsForCommand(IntegrationCommand command) {
        listView.setVisibility(View.GONE);
        paramsScrollView.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        paramsConainerView.removeAllViews();
        for (IntegrationCommand.Parameters params : command.getParams()) {
            EditText pET = new EditText(context);
            pET.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            pET.setHint(params.getPlaceholder());
            paramsConainerView.addView(pET);
            // Each EditText is handed to its parameter so that its text can later be read from the
            // parameter.
            params.setValue(pET);
        }
        // The title is the item title, then " #", then the command name; for example, an item
        // "Tasks" with the command "List" shows "Tasks #List".
        paramTitleTV.setText(command.getIntegrationItem().getTitle() + " #" + command.getName());

        // This tag is what the no-argument fireCommand reads on submit.
        paramsConainerView.setTag(command);

    }

    //----------------handle response here-----------------
    @Override
    public void onLoadCompleted(Error error) {
        // IntegrationManager calls this when a load ends; a null error means success.
        updateUI(error);
    }

    /**
     * On success this rebuilds the adapter, so items loaded after populateList appear. On failure
     * it hides the list and wheel and configures the error view with the cloud icon and an empty
     * title.
     */
    private void updateUI(Error error) {
        if (error == null) {
            listView.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            setListAdapter();
        } else {
            listView.setVisibility(View.GONE);
            progressWheel.setVisibility(GONE);
            errorView.setVisibility(VISIBLE);

            // Retry is offered for every code except ERROR_CODE_EMPTY_DATA.
            boolean isRetryVisible = error.getCode() != IntegrationManager.ERROR_CODE_EMPTY_DATA;

            configErrorView("", getErrorMessage(error), isRetryVisible, R.drawable.error_view_cloud);
            // Retry runs loadIntegrationCommand, so a new request starts only when the manager is
            // idle and holds no items.
            errorView.setOnRetryListener(new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    loadIntegrationCommand();

                }
            });
        }
    }

    /**
     * Builds a fresh ErrorView.Config each time, so nothing from an earlier error carries over.
     */
    private void configErrorView(String title, String subtitle, boolean isRetryVisible, int iconResId) {
        errorView.setConfig(ErrorView.Config.create()
                .image(iconResId)
                .title(title)
                .subtitle(subtitle)
                .retryVisible(isRetryVisible)
                .build());
    }

    /**
     * Only the empty-data and command-load-fail codes show the manager's message; any other code
     * gives an empty subtitle.
     */
    private String getErrorMessage(Error error) {
        switch (error.getCode()) {
            case IntegrationManager.ERROR_CODE_EMPTY_DATA:
                return error.getMsg();
            case IntegrationManager.ERROR_CODE_COMMAND_LOAD_FAIL:
                return error.getMsg();
            default:
                return "";
        }
    }

    // Commands listed in the manager's skip list are hidden for the integrations it names
    private boolean canShowCommandButton(String integrationId, String commandName) {
        // The integration id must match exactly through contains, while names compare
        // case-insensitively, so a skip name "help" also hides a command named "Help".
        if (IntegrationManager.skipCmdIntegrationList.contains(integrationId)) {
            for (String skipName : IntegrationManager.skipCmdNameList) {
                if (skipName.equalsIgnoreCase(commandName)) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Implemented by the host to receive commands. OnCommandClick gets either a row button's
     * command or, on submit, the command whose parameters are shown.
     */
    public interface OnCommandClickListener {
        void OnCommandClick(IntegrationCommand integrationCommand);

        void OnIntegrationItemClick(IntegrationItem integrationItem);
    }

    /**
     * Backs the DraggableListView: getView binds each IntegrationItem through a ViewHolder, and
     * onItemDrop moves items and saves their new display orders.
     */
    public class IntegrationAdapter extends BaseAdapter implements ListAdapter, DraggableListView.OnItemDragNDropListener {
        private List<IntegrationItem> integrationList;
        private Context context;
        private OnCommandClickListener onCommandClickListener;
        /**
         * Position map used by getDropDownView; setup fills it as the identity so entry i holds i,
         * and notifyDataSetChanged resizes it whenever the list changes.
         */
        private int[] mPosition;
        /**
         * View id passed in by setListAdapter and returned by getDragHandler.
         */
        private int mHandler;

        public void setOnCommandClickListener(OnCommandClickListener onCommandClickListener) {
            this.onCommandClickListener = onCommandClickListener;
        }

        /**
         * This constructor leaves the list null, so getCount reports 0.
         */
        public IntegrationAdapter(Context context) {
            this.context = context;
        }

        /**
         * For size 3 the array becomes [0, 1, 2].
         */
        private void setup(int size) {
            mPosition = new int[size];
            for (int i = 0; i < size; i++) {
                mPosition[i] = i;
            }
        }

        public IntegrationAdapter(Context context, List<IntegrationItem> integrationList, int handler) {
            this.context = context;
            this.integrationList = integrationList;
            mHandler = handler;
            setup(integrationList.size());
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Because mPosition is the identity, the same position passes through unchanged.
            return super.getDropDownView(mPosition[position], convertView, parent);
        }

        @Override
        public int getCount() {
            if (integrationList == null)
                return 0;
            return integrationList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public Object getItem(int position) {
            return integrationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change when a drop reorders rows.
            return position;
        }

        /**
         * A new row is inflated and tagged with its ViewHolder only when no recycled view is
         * given. The listener is set on every bind because a recycled holder may carry an older
         * one.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (null == convertView) {

                LayoutInflater layoutInflater = LayoutInflater.from(context);
                convertView = layoutInflater.inflate(R.layout.integration_list_item_layout, parent,
                        false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.setOnCommandClickListener(onCommandClickListener);
            // setData rebinds everything, including the command buttons, so a recycled row never
            // shows the previous item's commands.
            viewHolder.setData(integrationList.get(position));
            return convertView;
        }


        @Override
        public void onItemDrag(DraggableListView parent, View view, int position, long id) {

        }

        /**
         * Every item from startPosition to endPosition gets its new position as its stored order.
         * For example, dragging position 1 onto 2 in [A, B, C] gives [A, C, B], with B stored as 2
         * and C as 1.
         */
        @Override
        public void onItemDrop(DraggableListView parent, View view, int startPosition, int endPosition,
                               long id) {


            // A drop onto the same position changes nothing and skips the storage writes.
            if (startPosition != endPosition) {
                IntegrationItem startIntegration = (IntegrationItem) getItem(startPosition);

                // remove(Object) takes out the first element equal to the dragged item, and add
                // then inserts it at endPosition in the shortened list.
                integrationList.remove(startIntegration);
                integrationList.add(endPosition, startIntegration);
                // Items outside this range keep their index, so their stored order is already
                // correct and isn't rewritten.
                for (int i = Math.min(startPosition, endPosition); i <= Math.max(startPosition, endPosition); i++) {
                    Integration.updateDisplayOrderForIntegration(integrationList.get(i).getIntegrationId(), i);
                }
                // This goes through the override below, which resets mPosition before the list
                // redraws.
                notifyDataSetChanged();
            }

        }

        public int getDragHandler() {
            return mHandler;
        }

        /**
         * Resizing mPosition before the base call keeps getDropDownView indexes in range when the
         * list grows.
         */
        @Override
        public void notifyDataSetChanged() {
            setup(integrationList.size());
            super.notifyDataSetChanged();
        }

        /**
         * Caches one row's child views and handles the clicks of its more, info and install
         * buttons; the item it shows is replaced on each setData call.
         */
        public class ViewHolder implements View.OnClickListener {
            TextView titleTextView;
            View rootView;
            LinearLayout commandParenLayout;
            ImageView integrationIcon;
            ImageButton moreCommandButton;
            ImageView inforButtonIV;
            ImageView installButtonTV;
            OnCommandClickListener onCommandClickListener;
            IntegrationItem integrationItem;

            public ViewHolder(View rootView) {
                this.rootView = rootView;
                commandParenLayout = (LinearLayout) rootView.findViewById(R.id.commandsTextParentView);
                titleTextView = (TextView) rootView.findViewById(R.id.integrationTitleTV);
                integrationIcon = (ImageView) rootView.findViewById(R.id.icon);
                inforButtonIV = (ImageView) rootView.findViewById(R.id.infoButton);
                installButtonTV = (ImageView) rootView.findViewById(R.id.installButton);
                moreCommandButton = (ImageButton) rootView.findViewById(R.id.moreCommandButton);
                moreCommandButton.setOnClickListener(this);
                inforButtonIV.setOnClickListener(this);
                installButtonTV.setOnClickListener(this);
            }

            /**
             * This constructor stores the item but doesn't look up the more, info or install
             * buttons or register click handling.
             */
            public ViewHolder(View rootView, IntegrationItem item) {
                this.rootView = rootView;
                commandParenLayout = (LinearLayout) rootView.findViewById(R.id.commandsTextParentView);
                titleTextView = (TextView) rootView.findViewById(R.id.integrationTitleTV);
                integrationIcon = (ImageView) rootView.findViewById(R.id.icon);
                this.integrationItem = item;
            }

            public void setOnCommandClickListener(OnCommandClickListener listener) {
                this.onCommandClickListener = listener;
            }

            public void setData(IntegrationItem integrationItem) {
                this.integrationItem = integrationItem;
                updateData();
            }

            private void updateData() {
                titleTextView.setText(integrationItem.getTitle());
                // An icon value of -1 selects the in_empty_img drawable.
                if (integrationItem.getIcon() == -1) {
                    integrationIcon.setImageResource(R.drawable.in_empty_img);
                } else {
                    integrationIcon.setImageResource(integrationItem.getIcon());
                }
                // The more button appears only when the item has more than three commands, which
                // is the number of buttons shown while the row is collapsed.
                boolean hasMoreCommands = (integrationItem.getCommands() != null && integrationItem.getCommands().size() > 3);
                moreCommandButton.setVisibility(hasMoreCommands ? VISIBLE : GONE);
                moreCommandButton.setImageResource(getMoreButtonResId());
                addCommandButtons(integrationItem.isExpanded());

            }

            /**
             * Rebuilds the row's buttons from scratch inside a new FlowLayout each time, so
             * toggling expansion or rebinding never duplicates buttons.
             */
            private void addCommandButtons(boolean isExpanded) {
                commandParenLayout.removeAllViews();
                FlowLayout layout = new FlowLayout(context);
                layout.setPadding(8, 8, 8, 8);
                int buttonIndex = 0;
                for (IntegrationCommand integrationCommand : integrationItem.getCommands()) {
                    // skip commands hidden for this integration
                    if (!canShowCommandButton(integrationCommand.getIntegrationId(), integrationCommand.getName())) {
                        continue;
                    }
                    // Padding comes from dimension resources, so it is in pixels for the current
                    // screen density.
                    final int paddingH = context.getResources().getDimensionPixelSize(R.dimen.sixteen_padding);
                    final int paddingV = context.getResources().getDimensionPixelSize(R.dimen.eight_padding);
                    TextView textView = new TextView(context);
                    textView.setLayoutParams(new FlowLayout.LayoutParams(15, 15));
                    textView.setTextColor(Color.parseColor("#5896cc"));
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                    textView.setPadding(paddingH, paddingV, paddingH, paddingV);
                    textView.setTextSize(14);
                    // The tag carries the command to the click handler below.
                    textView.setTag(integrationCommand);
                    textView.setFocusable(true);
                    textView.setClickable(true);
                    textView.setBackgroundResource(R.drawable.selector_integration_command_item);
                    // buttonIndex counts only buttons that were added, so hidden commands don't
                    // use up the three collapsed slots. With five visible commands and the row
                    // collapsed, buttons 0, 1 and 2 are added and the loop breaks at the fourth.
                    if (buttonIndex > 2) {
                        if (!isExpanded) {
                            break;
                        }
                    }
                    textView.setText(integrationCommand.getName());
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a network connection, a message is shown and the command
                            // isn't fired.
                            if (!Utility.isNetworkAvailable(getContext())) {
                                Utility.showMessage(getContext(), R.string.network_connection_unavailable);
                                return;
                            }
                            IntegrationCommand command = (IntegrationCommand) v.getTag();
                            fireCommand(command);
                        }
                    });
                    layout.addView(textView);
                    ++buttonIndex;
                }
                commandParenLayout.addView(layout);
            }

            /**
             * Gives the up arrow while expanded and the down arrow while collapsed.
             */
            private int getMoreButtonResId() {
                return integrationItem.isExpanded() ? R.drawable.ic_action_arrow_up : R.drawable.ic_arrow_down;
            }

            private boolean isEqualTag(View v) {
                return v.getTag().equals(R.drawable.ic_arrow_down);
            }

            /**
             * Returns the up-arrow id when the view's tag equals the down-arrow id, and the
             * down-arrow id otherwise, including when the view or its tag is null.
             */
            private Integer getTagValue(View v) {
                if (null != v && v.getTag() != null && isEqualTag(v)) {
                    return R.drawable.ic_action_arrow_up;
                }
                return R.drawable.ic_arrow_down;
            }


            /**
             * Expansion is stored on the IntegrationItem rather than the holder, so a recycled row
             * rebound by updateData shows the same expanded state.
             */
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.moreCommandButton:
                        if (integrationItem.isExpanded()) {
                            integrationItem.setExpanded(false);
                        } else {
                            integrationItem.setExpanded(true);
                        }
                        // Rebuilds the buttons and flips the arrow to match the new state.
                        addCommandButtons(integrationItem.isExpanded());
                        ((ImageButton) v).setImageResource(getMoreButtonResId());
                        break;

                    case R.id.installButton:
                        // The URL is INVITATION_WEB_URL, a slash and the current user's auth
                        // token. context is cast to Activity, so this branch needs the adapter to
                        // hold an Activity context.
                        String url = AppConstant.WebPageUrls.INVITATION_WEB_URL + "/" + AuthenticatedUser.currentUser().getAuthToken(context);
                        WebActivity.loadWebPageForURL(url, "Billing Information", (Activity) context);
                        break;
                }
            }


        }
    }


    /**
     * Returns a fixed JSON array for getIntegrationList. Each entry has integrationID, name and
     * commands; each command has displayName, command and params; each param has title, type,
     * required and placeholder.
     */
    private String getDummyJSON() {
        return "[" +
                "    {" +
                "        \"integrationID\": \"111\"," +
                "        \"name\": \"Asana\"," +
                "        \"commands\": [" +
                "            {" +
                "                \"displayName\": \"List\"," +
                "                \"command\": \"/asana list tasks\"," +
                "                \"params\": [" +
                "                ]" +
                "            }," +
                "            {" +
                "                \"displayName\": \"Create Task\"," +
                "                \"command\": \"/asana create task\"," +
                "                \"params\": [" +
                "                    {" +
                "                        \"title\": \"Create Task\"," +
                "                        \"type\": 1," +
                "                        \"required\": 1," +
                "                        \"placeholder\": \"Task name\"" +
                "                    }," +
                "                    {" +
                "                        \"title\": \"Project Name\"," +
                "                        \"type\": 1," +
                "                        \"required\": 1," +
                "                        \"placeholder\": \"Project name\"" +
                "                    }" +
                "                ]" +
                "            }," +
                "            {" +
                "                \"displayName\": \"Create And Assign Task\"," +
                "                \"command\": \"/asana create task %s in %s assignto\"," +
                "                \"params\": [" +
                "                    {" +
                "                        \"title\": \"Create Task\"," +
                "                        \"type\": 1," +
                "                        \"required\": 1," +
                "                        \"placeholder\": \"Task name\"" +
                "                    }," +
                "                    {" +
                "                        \"title\": \"Project Name\"," +
                "                        \"type\": 1," +
                "                        \"required\": 1," +
                "                        \"placeholder\": \"Project name\"" +
                "                    }," +
                "                    {" +
                "                        \"title\": \"Assign To\"," +
                "                        \"type\": 1," +
                "                        \"required\": 1," +
                "                        \"placeholder\": \"Username\"" +
                "                    }" +
                "                ]" +
                "            }," +
                "            {" +
                "                \"displayName\": \"Add Comment\"," +
                "                \"command\": \"/asana comment\"," +
                "                \"params\": [" +
                "                    {" +
                "                        \"title\": \"Comment\"," +
                "                        \"type\": 1," +
                "                        \"required\": 1," +
                "                        \"placeholder\": \"Comment\"" +
                "                    }" +
                "                ]" +
                "            }," +
                "            {" +
                "                \"displayName\": \"Mark Task Complete\"," +
                "                \"command\": \"/asana complete\"," +
                "                \"params\": [" +
                "                    {" +
                "                        \"title\": \"Task ID\"," +
                "                        \"type\": 1," +
                "                        \"required\": 1," +
                "                        \"placeholder\": \"Task id\"" +
                "                    }" +
                "                ]" +
                "            }," +
                "            {" +
                "                \"displayName\": \"Help\"," +
                "                \"command\": \"/asana help\"," +
                "                \"params\": [" +
                "                ]" +
                "            }" +
                "        ]" +
                "    }," +
                "    {" +
                "        \"integrationID\": \"54e6dc6e9f70795169d11cd2\"," +
                "        \"name\": \"GotoMeeting\"," +
                "        \"commands\": [" +
                "            {" +
                "                \"displayName\": \"Start Meeting\"," +
                "                \"command\": \"/gotomeeting\"," +
                "                \"params\": [" +
                "                    {" +
                "                        \"title\": \"task\"," +
                "                        \"type\": 1," +
                "                        \"required\": 1," +
                "                        \"placeholder\": \"Room name\"" +
                "                    }" +
                "                ]" +
                "            }," +
                "            {" +
                "                \"displayName\": \"Help\"," +
                "                \"command\": \"/gotomeeting help\"," +
                "                \"params\": [" +
                "                ]" +
                "            }" +
                "        ]" +
                "    }," +
                "    {" +
                "        \"integrationID\": \"55105ca25e4e7cc09126b449\"," +
                "        \"name\": \"Pivotaltracker\"," +
                "        \"commands\": [" +
                "            {" +
                "                \"displayName\": \"Create Story\"," +
                "                \"command\": \"/tracker create story\"," +
                "                \"params\": [" +
                "                    {" +
                "                        \"title\": \"Story Description\"," +
                "                        \"type\": 1," +
                "                        \"required\": 1," +
                "                        \"placeholder\": \"Story description\"" +
                "                    }," +
                "                    {" +
                "                        \"title\": \"Project Name\"," +
                "                        \"type\": 2," +
                "                        \"required\": 1," +
                "                        \"placeholder\": \"Project name\"" +
                "                    }" +
                "                ]" +
                "            }," +
                "            {" +
                "                \"displayName\": \"Create Project\"," +
                "                \"command\": \"/tracker create project\"," +
                "                \"params\": [" +
                "                    {" +
                "                        \"title\": \"Project Name\"," +
                "                        \"type\": 1," +
                "                        \"required\": 1," +
                "                        \"placeholder\": \"Project name\"" +
                "                    }," +
                "                    {" +
                "                        \"title\": \"Project Type\"," +
                "                        \"type\": 2," +
                "                        \"required\": 1," +
                "                        \"placeholder\": \"Project type (private, public or demo)\"" +
                "                    }" +
                "                ]" +
                "            }," +
                "            {" +
                "                \"displayName\": \"Help\"," +
                "                \"command\": \"/tracker help\"," +
                "                \"params\": [" +
                "                ]" +
                "            }" +
                "        ]" +
                "    }" +
                "]";

    }


}
