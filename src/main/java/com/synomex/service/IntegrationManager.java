/*
 * Loads the list of integrations, each with its commands and their parameters, either by parsing a
 * bundled commands.json asset into the database or by reading what the database already holds.
 * loadIntegrationItem, reached through reloadCommands, chooses the path from the stored last-sync
 * time. On first use a background task clears the command and parameter tables, parses and saves
 * the asset, stamps the sync time, then falls through to the database path. The database path
 * refills the shared integrationItems list and reports to the registered LoadCommandCallback, with
 * a null error on success. A process-wide singleton holds the list, callback and pending task,
 * while static fields hold ID lookup sets and app-wide settings.
 */
package com.synomex.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.R;
import com.synomex.dao.IntegrationCommandDAO;
import com.synomex.dao.IntegrationCommandParamDAO;
import com.synomex.dao.IntegrationDAO;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Error;
import com.synomex.model.IntegrationCommand;
import com.synomex.model.IntegrationItem;
import com.synomex.model.dto.Integration;
import com.synomex.pref.SynomexPref;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegrationManager {

    /**
     * Integration IDs that also key entries in the icon map below, so the two places share one
     * definition.
     */
    public static final String INTEGRATION_GOOGLE_DRIVE_ID = "5593e50dbf730202e5aaf4eb";
    public static final String INTEGRATION_DROPBOX_ID = "55a68a08a83f80f6b6d5c925";
    public static final String INTEGRATION_ONE_DRIVE_ID = "5593e83cbf730202e5aaf4fb";
    /**
     * Error codes passed to LoadCommandCallback: EMPTY_DATA when the user has no integration ID
     * list, COMMAND_LOAD_FAIL when loading throws or the asset task yields nothing.
     */
    public static final int ERROR_CODE_EMPTY_DATA = 1001;
    public static final int ERROR_CODE_COMMAND_LOAD_FAIL = 1002;
    /**
     * Static lookup sets matched by exact string; LinkedHashSet gives constant-time contains and
     * keeps the listed order when iterated. They are public and mutable, so any class can change
     * them at run time.
     */
    public static LinkedHashSet<String> skipCmdIntegrationList = new LinkedHashSet<>(Arrays.asList(
            "56b0e7e4e4b0102fef240a4a"));
    public static LinkedHashSet<String> skipCmdNameList = new LinkedHashSet<>(Arrays.asList(
            "Import files"));
    public static LinkedHashSet<String> cmdClickHandlerList = new LinkedHashSet<>(Arrays.asList(
            "View leads"));
    public static LinkedHashSet<String> skipIntegrationList = new LinkedHashSet<>(Arrays.asList(
            "56d5af4acddd53239f69b45e"));
    public static LinkedHashSet<String> showKeyboardOnWebPageNames = new LinkedHashSet<>(Arrays.asList(
            "login_584fd926baae774a63d7b106"));
    public static LinkedHashSet<String> handleNativeBackEventPageNames = new LinkedHashSet<>(Arrays.asList(
            "woundPredictionNew_58d2af8460b3a7cc4d45a2a9",
            "woundPredictionExisting_58d2af8460b3a7cc4d45a2a9"
    ));
    /**
     * App-wide flags, colours, URLs and config objects kept as public statics so any class can
     * read or set them; they start as false, white, empty strings and empty JSON objects.
     */
    public static boolean isNativeBackHandle = false;
    public static String appStatusBarColor = "#FFFFFF";
    public static String appHeaderColor = "#FFFFFF";
    public static boolean isWhiteColor = false;
    public static org.json.JSONObject configJson = new org.json.JSONObject();
    public static org.json.JSONObject chatConfigJson = new org.json.JSONObject();
    public static String newUploadUrl = "";
    public static String SYNC_OS_URL = "";
    public static String APP_FILE_URL = "";
    public static String SOCKET_HOST = "";
    public static String APP_FILE_HOST = "";
    public static String DEFAULT_TEMPLATE_SUB_DOMAIN = "";
    public static boolean PREVENT_SCREEN_CAPTURE = false;
    public static boolean BLOCK_ROOTED_DEVICE_SUPPORT = false;
    /**
     * Lazily created singleton; see getInstance.
     */
    static IntegrationManager iManager;
    private Context mContext;
    /**
     * Holds the last integration sync time; a value of -1 there selects the asset path in
     * loadIntegrationItem.
     */
    private SynomexPref pref;
    /**
     * Set when an asset load starts and reset to null in onPostExecute; isRunningTask reads it.
     */
    private LoadIntegrationCommandTask commandTask;

    /**
     * Shared result list, cleared and refilled in place by each database load, so a reference
     * obtained from getIntegrationItems sees the new contents.
     */
    private ArrayList<IntegrationItem> integrationItems = new ArrayList<IntegrationItem>();
    /**
     * Receives the outcome of a load; a null error means success.
     */
    private LoadCommandCallback callback;
    private boolean isRunning;

    private IntegrationManager(Context context) {
        mContext = context;
        pref = new SynomexPref(mContext);
    }

    /**
     * Synchronized so concurrent first calls create one instance; the context from the first call
     * is kept for the life of the process and later contexts are ignored.
     */
    public static synchronized IntegrationManager getInstance(Context context) {

        if (iManager == null) {
            iManager = new IntegrationManager(context);

        }
        return iManager;
    }

    /**
     * Parses a JSON array of integration objects, hands each integration, command and parameter to
     * its DAO, and returns the items sorted with SORT_ASCENDING. A missing integrationID or
     * commands key makes org.json throw, and the exception propagates. In the background task that
     * exception is caught and turned into a null result, which becomes a load-failure callback.
     */
    public static ArrayList<IntegrationItem> parseIntegrationCommandJSON(Context context, String jsonData) throws Exception {

        JSONArray integrationsArr = new JSONArray(jsonData);

        ArrayList<IntegrationItem> items = new ArrayList<>();

        for (int i = 0; i < integrationsArr.length(); i++) {
            JSONObject integrationObj = integrationsArr.getJSONObject(i);

            String integrationID = integrationObj.getString("integrationID");

            // The DAO builds the Integration from the same JSON object; its name then goes through
            // the app-name substitution before the item is created from it.
            IntegrationDAO dao = new IntegrationDAO(context, integrationObj);
            Integration integration = dao.getIntegration();

            integration.setIntegrationName(getIntegrationPrefixNameByAppName(integration.getIntegrationName()));

            if (integration != null) {
                IntegrationItem item = new IntegrationItem(integration.getIntegrationName());
                item.setIntegrationId(integrationID);

                // set display order
                if (integration.getDisplayOrder() < 0) {
                    // A negative order means none was given, so it takes the count of items built
                    // so far: the fourth entry with -1 gets 3. The value is also set on the
                    // integration so it is saved with it.
                    item.setDisplayOrder(items.size()); // show at last by default
                    integration.setDisplayOrder(items.size());
                } else {
                    item.setDisplayOrder(integration.getDisplayOrder());
                }

                List<IntegrationCommand> commands = new ArrayList<IntegrationCommand>();

                JSONArray commandsArr = integrationObj.getJSONArray("commands");
                for (int j = 0; j < commandsArr.length(); j++) {
                    JSONObject commandObj = commandsArr.getJSONObject(j);
                    // A fresh DAO per command gets the command JSON and the integration's ID, then
                    // returns the command it built; a null result drops that command.
                    IntegrationCommandDAO cmdDAO = new IntegrationCommandDAO(context);
                    cmdDAO.updateIntegrationCommand(commandObj, integration.getIntegrationId());
                    IntegrationCommand cmd = cmdDAO.getIntegrationCommand();
                    if (cmd != null) {
                        // Links run both ways: each command points to its item, and below, each
                        // parameter points to its command.
                        cmd.setIntegrationId(integrationID);
                        cmd.setIntegrationItem(item);
                        List<IntegrationCommand.Parameters> paramters = new ArrayList<IntegrationCommand.Parameters>();

                        // When the params lookup yields null, the command still gets an empty
                        // parameter list.
                        JSONArray paramArray = (JSONArray) Utility.getJsonObjectValue(commandObj, "params");
                        if (paramArray != null) {
                            for (int k = 0; k < paramArray.length(); k++) {
                                JSONObject paramObj = paramArray.getJSONObject(k);
                                IntegrationCommandParamDAO paramDAO = new IntegrationCommandParamDAO(context);
                                // Parameters are tied to the command by the row ID produced in the
                                // command DAO step above, so that step must run first.
                                paramDAO.updateCommandParameter(paramObj, cmd.getRowId());

                                IntegrationCommand.Parameters param = paramDAO.getCommandParamter();
                                if (param != null) {
                                    param.setIntegrationCommand(cmd);
                                    paramters.add(param);
                                }
                            }
                        }
                        cmd.setParams(paramters);
                        commands.add(cmd);
                    }

                }

                item.setCommands(commands);
                items.add(item);

                // The command list is attached to the integration before saving it.
                integration.setIntegrationCommands(commands);
                integration.save(context);
            }

        }

        // Sorting runs only after all items are built, so orders assigned from items.size()
        // reflect the JSON order.
        Collections.sort(items, IntegrationItem.SORT_ASCENDING); // sort integration items

        // A count mismatch throws; the task's catch turns that into a null result and a
        // load-failure callback.
        if (items.size() != integrationsArr.length()) {
            throw new IndexOutOfBoundsException("IntegrationItem index does not match");
        }

        return items;
    }

    /**
     * Every occurrence of "SynoMex" is replaced, and the match is case-sensitive. With app_name
     * "Foo", "SynoMex Mood" becomes "Foo Mood". A null name throws.
     */
    public static String getIntegrationPrefixNameByAppName(String name) {
        String prefixName = name;
        if (name.contains("SynoMex")) {
            String appName = App.getInstance().getApplicationContext().getString(R.string.app_name);
            prefixName = name.replace("SynoMex", appName);
        }
        return prefixName;
    }

    /**
     * Maps integration IDs to bundled drawable IDs. A new unmodifiable map is built on every call.
     * An unknown ID returns null, which callers turn into -1. Several IDs share one drawable, such
     * as the empty image.
     */
    public static Map<String, Integer> getIntegrationIconIDs() {
        return Collections.unmodifiableMap(new HashMap<String, Integer>() {{
            put("54e6dc6e9f70795169d11cd2", R.drawable.ic_gtm);
            put("55105ca25e4e7cc09126b449", R.drawable.ic_pivotaltracker);
            put("55105cb35e4e7cc09126b44b", R.drawable.in_jira);
            put("554dc58fb8e19da3ebcd9503", R.drawable.in_git_hub);
            put("55105bc05e4e7cc09126b430", R.drawable.in_beanstalk);
            put("55105c905e4e7cc09126b447", R.drawable.in_boundary);
            put("55105d075e4e7cc09126b455", R.drawable.in_build_kite);
            put("55105ba95e4e7cc09126b42d", R.drawable.in_bugsnag);
            put("55105c7e5e4e7cc09126b445", R.drawable.in_enchant);
            put("55105cf35e4e7cc09126b453", R.drawable.in_go_squared);
            put("55105b305e4e7cc09126b420", R.drawable.in_semaphore);
            put("5566c75bedcc1de73a34e6f2", R.drawable.in_dns_simpe);
            put("5566c1f9edcc1de73a34e6df", R.drawable.in_dploy);
            put("55954c96898f819efa493405", R.drawable.in_empty_img);
            put("55758297edcc1de73a34e764", R.drawable.in_insightly);
            put("556772bcce15596bed07ce6e", R.drawable.in_highrise);
            put("5566ca08edcc1de73a34e6f7", R.drawable.in_gemini);
            put("5565fb82edcc1de73a34e6d6", R.drawable.in_git_lab);
            put("559559e0898f819efa493428", R.drawable.in_teamwork);
            put("5566c65cedcc1de73a34e6ec", R.drawable.in_test_rail);
            put("5566d911edcc1de73a34e701", R.drawable.in_test_lodge);
            put("55105bfa5e4e7cc09126b437", R.drawable.in_support_bee);
            put("55105ccb5e4e7cc09126b44e", R.drawable.in_circle_ci);
            put("554f0de1b8e19da3ebcd9505", R.drawable.in_run_scope);
            put("55105ba25e4e7cc09126b42c", R.drawable.in_code_ship);
            put("55105c145e4e7cc09126b43a", R.drawable.in_copper_egg);
            put("55105c9c5e4e7cc09126b448", R.drawable.in_app_signal);
            put("55757f3aedcc1de73a34e763", R.drawable.in_recurly);
            put("5566c719edcc1de73a34e6f0", R.drawable.in_mandrill);
            put("5566c6aeedcc1de73a34e6ee", R.drawable.in_optimizely);
            put("55105ce25e4e7cc09126b451", R.drawable.in_pager_duty);
            put("555df432edcc1de73a34e6c1", R.drawable.in_airbrake);
            put("55105c2e5e4e7cc09126b43d", R.drawable.in_fresh_desk);
            put("55105b7e5e4e7cc09126b428", R.drawable.in_reamaze);
            put("555dd186edcc1de73a34e6c0", R.drawable.in_redmine);
            put("558ba14c2b5c3382f91d86ac", R.drawable.in_instagram);
            put("55758663edcc1de73a34e765", R.drawable.in_smartsheet);
            put("55ae54cf86b398aacc6b8646", R.drawable.in_trello);
            put("556f3402edcc1de73a34e716", R.drawable.in_visual_studio_online);
            put("55105cea5e4e7cc09126b452", R.drawable.in_snappy);
            put("55759c87edcc1de73a34e766", R.drawable.in_leankit);
            put("55105be85e4e7cc09126b435", R.drawable.in_spm_perfromance_monitoring);
            put("55a0ab5fa8a627e3dbffbd8a", R.drawable.in_bitbucket);
            put("5566da43edcc1de73a34e704", R.drawable.in_get_satisfaction);
            put("55105cfb5e4e7cc09126b454", R.drawable.in_librato);
            put("554b13aeb8e19da3ebcd9502", R.drawable.in_saleforce);
            put("55105c855e4e7cc09126b446", R.drawable.in_help_scout);
            put("55105b905e4e7cc09126b42a", R.drawable.in_data_dog);
            put("5566c12fedcc1de73a34e6dc", R.drawable.in_assembla);
            put("5566c3adedcc1de73a34e6e3", R.drawable.in_postmark);
            put("55243451844eaca418885ff0", R.drawable.in_status_page_dot_io);
            put("55105b175e4e7cc09126b41e", R.drawable.in_kiln);
            put("5582fd98ca4a5371f2201092", R.drawable.in_linkedin);
            put("55105b3b5e4e7cc09126b421", R.drawable.in_pingdom);
            put("55105b485e4e7cc09126b422", R.drawable.in_jenkins);
            put("55105b6d5e4e7cc09126b426", R.drawable.in_team_city);
            put("55105b765e4e7cc09126b427", R.drawable.in_bamboo);
            put("55105b875e4e7cc09126b429", R.drawable.in_honey_badger);
            put("55105b9a5e4e7cc09126b42b", R.drawable.in_groove);
            put("55105bb85e4e7cc09126b42f", R.drawable.in_paper_trail);
            put("55105bc95e4e7cc09126b431", R.drawable.in_server_density);
            put("55105bd85e4e7cc09126b433", R.drawable.in_panopta);
            put("55105bdf5e4e7cc09126b434", R.drawable.in_sirportly);
            put("55105bf35e4e7cc09126b436", R.drawable.in_quandora);
            put("55105c015e4e7cc09126b438", R.drawable.in_intervals);
            put("5566c239edcc1de73a34e6e1", R.drawable.in_firebase);
            put("5566caf0edcc1de73a34e6f9", R.drawable.in_jixee);
            put("5566d759edcc1de73a34e6fb", R.drawable.in_vimeo);
            put("5566d889edcc1de73a34e6ff", R.drawable.in_swiftype);
            put(INTEGRATION_ONE_DRIVE_ID, R.drawable.ic_one_drive);
            put("55105b0d5e4e7cc09126b41d", R.drawable.in_quote_of_the_day);
            put("55105c0b5e4e7cc09126b439", R.drawable.in_agliezen);
            put("55105c1e5e4e7cc09126b43b", R.drawable.in_empty_img);
            put("55105c265e4e7cc09126b43c", R.drawable.in_jit_bit);
            put("55105c4a5e4e7cc09126b43f", R.drawable.in_wordpress);
            put("55105c375e4e7cc09126b43e", R.drawable.in_loader_dot_io);
            put("55105c5d5e4e7cc09126b441", R.drawable.in_logic_monitor);
            put("55105c535e4e7cc09126b440", R.drawable.in_done_done);
            put("55105c645e4e7cc09126b442", R.drawable.in_stash);
            put("55105c765e4e7cc09126b444", R.drawable.in_mango_db);
            put("55105caa5e4e7cc09126b44a", R.drawable.in_magnum_ci);
            put("55105cba5e4e7cc09126b44c", R.drawable.in_code_climate);
            put("55105cc25e4e7cc09126b44d", R.drawable.in_stripe);
            put("55105cd35e4e7cc09126b44f", R.drawable.in_userlike);
            put("55105cdb5e4e7cc09126b450", R.drawable.in_confluence);
            put("55106abb5e4e7cc09126b456", R.drawable.in_appear_dot_in);
            put("55119faac0ef174a4c12f83a", R.drawable.ic_asana);
            put("5523dfa4844eaca418885fec", R.drawable.in_snappy);
            put("55253437844eaca418885ff3", R.drawable.in_raygun);
            put("554074f9ce6cf75eef11eea9", R.drawable.in_feedbin);
            put("5553502aca61be651de1f4b0", R.drawable.in_scout);
            put("5553506eca61be651de1f4b1", R.drawable.in_woopra);
            put("555c7f57edcc1de73a34e6b6", R.drawable.in_victor_ops);
            put("555d98dcedcc1de73a34e6bc", R.drawable.in_code_base);
            put("555f5e3aedcc1de73a34e6c6", R.drawable.in_light_house);
            put("556081deedcc1de73a34e6c8", R.drawable.in_chargify);
            put("5563517aedcc1de73a34e6ca", R.drawable.in_clear_bit);
            put("5563529bedcc1de73a34e6cb", R.drawable.in_relatelq);
            put("5565fbfaedcc1de73a34e6d7", R.drawable.in_iron_dot_io);
            put("5565fc5fedcc1de73a34e6d8", R.drawable.in_keen_io);
            put("5566c183edcc1de73a34e6dd", R.drawable.in_customer_dot_io);
            put("5566c516edcc1de73a34e6e6", R.drawable.in_preact);
            put("5566c7caedcc1de73a34e6f4", R.drawable.in_one_login);
            put("55680addce15596bed07ce75", R.drawable.in_trello);
            put("55680af8ce15596bed07ce76", R.drawable.in_samanage);
            put("556976dbc6879667a415e950", R.drawable.in_uptime_robot);
            put("55697793c6879667a415e953", R.drawable.in_digital_ocean);
            put("556977adc6879667a415e954", R.drawable.in_site_24x7);
            put("55757a93edcc1de73a34e762", R.drawable.in_op_beat);
            put("55105b655e4e7cc09126b425", R.drawable.in_new_relic);
            put("5566d7f2edcc1de73a34e6fd", R.drawable.in_okta);
            put("55680ab5ce15596bed07ce74", R.drawable.in_mango);
            put("5565626cedcc1de73a34e6ce", R.drawable.in_basecamp);
            put("5565fb47edcc1de73a34e6d5", R.drawable.in_sprintly);
            put("5566d9afedcc1de73a34e703", R.drawable.in_timecamp);
            put(INTEGRATION_GOOGLE_DRIVE_ID, R.drawable.ic_google_drive);
            put("5569771cc6879667a415e952", R.drawable.in_charge_bee);
            put("550d18762da321fbae9df6bc", R.drawable.in_giphy);
            put("55891eabace876f9fd9ec061", R.drawable.in_twitter);
            put("556976fac6879667a415e951", R.drawable.in_jive);
            put("555c7f89edcc1de73a34e6b7", R.drawable.in_yo);
            put("555daf6aedcc1de73a34e6be", R.drawable.in_plivo);
            put("55105b515e4e7cc09126b423", R.drawable.in_ops_genie);
            put("55105bd15e4e7cc09126b432", R.drawable.in_desk_dot_com);
            put("55105c6d5e4e7cc09126b443", R.drawable.in_uservoice);
            put("554f07a1b8e19da3ebcd9504", R.drawable.in_sentry);
            put("5567730cce15596bed07ce70", R.drawable.in_fresh_service);
            put("55677355ce15596bed07ce72", R.drawable.in_team_support);
            put("55105bb05e4e7cc09126b42e", R.drawable.in_intercom);
            put("55940258bf730202e5aaf553", R.drawable.in_empty_img);
            put("5627543511aa9a9ac38edfa5", R.drawable.ic_yammer);
            put(INTEGRATION_DROPBOX_ID, R.drawable.ic_dropbox);
            put("565bf5cbba0e6a1ba3a03a42", R.drawable.in_synomex_translator);
            put("565985d52295d46dda8b07dc", R.drawable.in_synomex_mood);
            put("56b0e7e4e4b0102fef240a4a", R.drawable.in_geo_leads);
            put("56d5af4acddd53239f69b45e", R.drawable.in_empty_img);
            put("5715006b6f7bc018646e2d08", R.drawable.in_empty_img);
            put("5728a2ad5f862eadc0f9c923", R.drawable.in_empty_img);
        }});
    }

    public LoadCommandCallback getCallback() {
        return callback;
    }

    public void setCallback(LoadCommandCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns the live list, not a copy; it stays empty until a database load completes.
     */
    public ArrayList<IntegrationItem> getIntegrationItems() {
        return integrationItems;
    }

    /**
     * Chooses the source by the stored sync time: -1 starts the asynchronous asset load, any other
     * value loads from the database on the calling thread. Exceptions here are printed, not
     * reported to the callback.
     */
    private void loadIntegrationItem() {
        try {
            // Cleared first, so the list is empty while an asynchronous asset load is in progress.
            integrationItems.clear();
            if (pref.getLastIntegrationSyncDate() == -1) {
                loadIntegrationCommandFromAssets();
            } else {
                loadIntegrationCommandFromDB();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadIntegrationCommandFromAssets() {
        commandTask = new LoadIntegrationCommandTask(mContext);
        // On API 11 and later THREAD_POOL_EXECUTOR lets the task run in parallel with other
        // AsyncTasks instead of queuing behind them on the default serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            commandTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            commandTask.execute("");
        }
    }

    /**
     * Empties the shared list in place, so existing references see it empty.
     */
    public void clear() {
        if (integrationItems != null) {
            integrationItems.clear();
        }
    }

    /**
     * Rebuilds integrationItems from the database for the current user's integration IDs, keeping
     * only non-custom integrations that have at least one stored command. The callback receives
     * null on success, an empty-data error when there is no ID list, or a load-failure error on
     * any exception. With no current user it returns early and the callback is not called.
     */
    private void loadIntegrationCommandFromDB() {
        Error error = null;
        try {
            clear();

            AuthenticatedUser authUser = AuthenticatedUser.currentUser();
            if (authUser == null) {
                return;
            }
            // The user's integration list is loaded before the IDs are read from it.
            authUser.loadIntegrationList();
            // The cast requires the returned list to be an ArrayList; any other List type throws
            // ClassCastException, which is reported as a load failure.
            ArrayList<String> integrationIDs = (ArrayList<String>) authUser.getIntegrationsIds();

            if (integrationIDs != null) {
                IntegrationDAO integrationDAO = new IntegrationDAO(mContext);
                for (String intId : integrationIDs) {
                    Integration integration = integrationDAO.getConfiguredIntegrationDetails(intId);


                    // Custom apps are left out of this list, while getAllAppsAndIntegrationList
                    // can include them.
                    if (integration != null && !integration.isCustomApp()) {
                        IntegrationItem item = new IntegrationItem(integration.getIntegrationName());
                        item.setIntegrationId(integration.getIntegrationId());

                        Integer iconID = getIntegrationIconIDs().get(integration.getIntegrationId());
                        // IDs missing from the icon map get -1.
                        item.setIcon(iconID == null ? -1 : iconID);

                        // set display order
                        if (integration.getDisplayOrder() < 0) {
                            // Same default as in parsing: with two items already added, an
                            // integration with no order gets 2.
                            item.setDisplayOrder(integrationItems.size()); // show at last by default
                            integration.setDisplayOrder(integrationItems.size());
                        } else {
                            item.setDisplayOrder(integration.getDisplayOrder());
                        }

                        // Integrations without stored commands are not added, so the result can be
                        // shorter than the ID list.
                        List<IntegrationCommand> commands = IntegrationCommandDAO.getStoredCommands(mContext, intId, false);
                        if (commands != null && !commands.isEmpty()) {
                            for (IntegrationCommand cmd : commands) {
                                cmd.setIntegrationItem(item);
                                List<IntegrationCommand.Parameters> paramList = IntegrationCommandParamDAO
                                        .getStoredCommandParams(mContext, cmd.getRowId());
                                if (paramList != null) {
                                    for (IntegrationCommand.Parameters p : paramList) {
                                        p.setIntegrationCommand(cmd);
                                    }
                                    cmd.setParams(paramList);
                                }
                            }
                            item.setCommands(commands);
                            integrationItems.add(item);
                        }
                    }

                }

                Collections.sort(integrationItems, IntegrationItem.SORT_ASCENDING);
            } else {
                error = new Error(ERROR_CODE_EMPTY_DATA, mContext.getResources().getString(R.string.empty_integration_msg));
            }

        } catch (Exception e) {
            error = new Error(ERROR_CODE_COMMAND_LOAD_FAIL, mContext.getResources().getString(R.string.err_failed_to_load_integration));
            e.printStackTrace();
        }
        // Reached after success and after caught errors, but not after the early return for a
        // missing user.
        if (callback != null) {
            callback.onLoadCompleted(error);
        }
    }

    /**
     * Public entry point for a load; see loadIntegrationItem for the path it takes.
     */
    public void reloadCommands() {
        loadIntegrationItem();
    }

    /**
     * True from the start of an asset load until onPostExecute clears the reference, unless the
     * task was cancelled.
     */
    public boolean isRunningTask() {
        return commandTask != null && !commandTask.isCancelled();
    }

    /**
     * Empties the command and parameter tables before the asset is parsed again. Any Exception or
     * Error is printed and swallowed, so parsing proceeds even if deletion failed.
     */
    private void removeAllCommandAndParamDataFromDB() {
        try {
            new IntegrationCommandDAO(mContext).removeAll();
            new IntegrationCommandParamDAO(mContext).removeAll();
        } catch (Exception e) {
            e.printStackTrace();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh list of apps and integrations with their stored commands for the current
     * user, choosing custom-app or regular integrations from the app config. It leaves the shared
     * integrationItems field untouched. Any exception, including one from a missing current user,
     * is printed and whatever was built so far is returned, so callers get a list rather than
     * null.
     */
    public ArrayList<IntegrationItem> getAllAppsAndIntegrationList() {
        ArrayList<IntegrationItem> integrationItems = new ArrayList<>();
        try {
            IntegrationDAO integrationDAO = new IntegrationDAO(App.getInstance().getApplicationContext());

            // Four display modes come from the config flags. For example, showTabs and showApps
            // true with an empty load URL make isFullList true and the other three false. With
            // showTabs false, showApps true and a non-empty load URL, only isCustomWithUrlApp is
            // true.
            boolean isFullList = AppConfigManager.getAppConfig().isShowTabs() && AppConfigManager.getAppConfig().isShowApps() && TextUtils.isEmpty(AppConfigManager.getAppConfig().getLoadUrl());
            boolean isNativeOnly = !AppConfigManager.getAppConfig().isShowApps() && !AppConfigManager.getAppConfig().isShowTabs();
            boolean isDefaultCustomApp = AppConfigManager.getAppConfig().isShowApps() && TextUtils.isEmpty(AppConfigManager.getAppConfig().getLoadUrl()) && !isFullList;
            boolean isCustomWithUrlApp = !AppConfigManager.getAppConfig().isShowTabs() && AppConfigManager.getAppConfig().isShowApps() && !TextUtils.isEmpty(AppConfigManager.getAppConfig().getLoadUrl());

            List<Integration> integrations;
            // The negated conjunction is true when any of isNativeOnly, isDefaultCustomApp or
            // isCustomWithUrlApp holds. Then, or when the config marks a default custom app,
            // custom-app integrations are loaded, otherwise regular ones. So the full-list case
            // from the example above loads regular integrations unless the default-custom-app flag
            // is set.
            if (!(!isNativeOnly && !isDefaultCustomApp && !isCustomWithUrlApp) || AppConfigManager.getAppConfig().isDefaultCustomApp()) {

                integrations = integrationDAO.getCustomAppIntegrationsForAuthUser(AuthenticatedUser.currentUser().getUserId(), false);
            } else {

                integrations = integrationDAO.getIntegrationsForAuthUser(AuthenticatedUser.currentUser().getUserId(), false);
            }

            if (integrations != null) {
                for (Integration integration : integrations) {

                    // With a default custom app configured, only the integration whose ID equals
                    // the configured app ID is kept; otherwise every non-null integration passes.
                    if (integration != null && (!AppConfigManager.getAppConfig().isDefaultCustomApp() || integration.getIntegrationId().equals(AppConfigManager.getAppConfig().getAppIntID()))) {
                        IntegrationItem item = new IntegrationItem(integration.getIntegrationName());
                        item.setIntegrationId(integration.getIntegrationId());
                        // Unlike the database load, custom-app flag, mobile icon, label, sort and
                        // header settings are copied onto the item here.
                        item.setCustomApp(integration.isCustomApp());
                        item.setMobileIcon(integration.getMobileIcon());
                        item.setLabel(integration.getLabel());
                        item.setSort(integration.getSort());
                        item.setLoadFromClient(integration.getLoadFromClient());
                        item.setHideMobileHeader(integration.getHideMobileHeader());

                        Integer iconID = getIntegrationIconIDs().get(integration.getIntegrationId());
                        item.setIcon(iconID == null ? -1 : iconID);

                        // set display order
                        if (integration.getDisplayOrder() < 0) {
                            // Order defaults to the count of items added so far, as in the other
                            // loaders.
                            item.setDisplayOrder(integrationItems.size());
                            integration.setDisplayOrder(integrationItems.size());
                        } else {
                            item.setDisplayOrder(integration.getDisplayOrder());
                        }

                        // As in the database load, integrations with no stored commands are
                        // dropped.
                        List<IntegrationCommand> commands = IntegrationCommandDAO.getStoredCommands(mContext, integration.getIntegrationId(), false);
                        if (commands != null && !commands.isEmpty()) {
                            for (IntegrationCommand cmd : commands) {
                                cmd.setIntegrationItem(item);
                                List<IntegrationCommand.Parameters> paramList = IntegrationCommandParamDAO
                                        .getStoredCommandParams(mContext, cmd.getRowId());
                                if (paramList != null) {
                                    for (IntegrationCommand.Parameters p : paramList) {
                                        p.setIntegrationCommand(cmd);
                                    }
                                    cmd.setParams(paramList);
                                }
                            }
                            item.setCommands(commands);
                            integrationItems.add(item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return integrationItems;
    }

    /**
     * Inner task that runs the asset parse off the main thread. In onPostExecute, on the main
     * thread, it updates the outer manager's task reference, sync time and callback.
     */
    public class LoadIntegrationCommandTask extends AsyncTask<String, Void, ArrayList<IntegrationItem>> {
        private Context mContext;

        public LoadIntegrationCommandTask(Context context) {
            mContext = context;
        }

        @Override
        protected ArrayList<IntegrationItem> doInBackground(String... urls) {

            ArrayList<IntegrationItem> allIntegrations = null;
            try {

                // Empty asset content returns null before the tables are cleared, so stored data
                // is kept and a load-failure error follows.
                String jsonData = Utility.loadJSONFromAsset(mContext, "commands.json");
                if (TextUtils.isEmpty(jsonData)) {
                    return null;
                }

                // remove all command data
                removeAllCommandAndParamDataFromDB();

                allIntegrations = parseIntegrationCommandJSON(mContext, jsonData);

            } catch (JSONException je) {
                je.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            return allIntegrations;
        }

        /**
         * Clears the task reference first so isRunningTask reads false. On success the sync time
         * is stamped, which sends later loads to the database, and the database load reports to
         * the callback itself. Only failure is reported here, so the callback fires once either
         * way. The parsed list serves only as a success signal, since the items are rebuilt from
         * the database.
         */
        @Override
        protected void onPostExecute(ArrayList<IntegrationItem> result) {
            super.onPostExecute(result);
            isRunning = false;
            commandTask = null;
            Error error = null;
            if (result == null) {
                error = new Error(ERROR_CODE_COMMAND_LOAD_FAIL, mContext.getResources().getString(R.string.err_failed_to_load_integration));
            } else {
                pref.setLastIntegrationSyncDate(SynomexHelper.getCurrentDateTimeInMS());
                loadIntegrationCommandFromDB();
            }

            if (error != null && callback != null) {
                callback.onLoadCompleted(error);
            }
        }
    }

    /**
     * Called on the thread that ran the load; after an asset load that is the main thread.
     */
    public interface LoadCommandCallback {
        void onLoadCompleted(Error error);
    }

}
