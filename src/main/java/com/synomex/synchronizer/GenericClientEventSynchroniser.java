/*
 * Keeps a lazily created, process-wide map from event-key strings to synchroniser instances, each
 * wrapping one WebSocketClientEvent built for that key. The first getInstance call seeds the map
 * with all seven known keys, and later calls are served from it. A key whose build failed earlier
 * is rebuilt on demand. sync and forceSync lead to fireEvent, which tells listeners a sync
 * started, attaches a fresh listener to the wrapped event and fires it. The event's onFinish then
 * reports completion to the same listeners. An unrecognised key makes buildEventSynchronizer
 * return null, so getInstance returns null for it.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.App;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.gcm.GCMManager;
import com.synomex.model.Error;
import com.synomex.utils.LogUtility;

import java.util.HashMap;
import java.util.Map;

public class GenericClientEventSynchroniser extends SynchronizerBase {

    public static final String GenericSynchroniserClientEventORG="ORG";
    public static final String GenericSynchroniserClientEventUpdatePushIdentifier="UpdatePushIdentifier";
    public static final String GenericSynchroniserClientEventUserIntegrations="UserIntegrations";
    public static final String GenericSynchroniserClientEventUserIntegrationCommands="UserIntegrationCommands";
    public static final String GenericSynchroniserClientEventSyncMobileV4="syncMobileV4";
    /**
     * This value is also the REST action and event name in GetAllTagsClientEvent, so changing it
     * changes that request as well as this lookup key.
     */
    public static final String GenericSynchroniserClientEventOrgFieldTag="getTags";
    public static final String GenericSynchroniserClientEventSaveClickAnalysis="SaveClickAnalysis";
    public static final String CLASSTAG = GenericClientEventSynchroniser.class.getSimpleName();
    //region Shared Instance
    static Map<String, GenericClientEventSynchroniser> synchroniserMap;

    /**
     * Returns the cached instance for key. On a miss it tries one build through addEvent and
     * returns whatever the map then holds. So a key whose event constructor throws comes back as
     * null, and the build is retried on every call.
     */
    public static GenericClientEventSynchroniser getInstance(String key) {
        if (synchroniserMap == null) {
            synchroniserMap = new HashMap<>();
            // Seeding runs only in the call that creates the map, so a key that failed here is
            // only retried later through addEvent.
            buildEventMap(App.getInstance().getApplicationContext());
        }
        GenericClientEventSynchroniser returnInstance = synchroniserMap.get(key);
        if (returnInstance != null)
            return returnInstance;
        addEvent(App.getInstance().getApplicationContext(),key);
        return synchroniserMap.get(key);
    }

    /**
     * Private, so instances only come from buildEventSynchronizer.
     */
    private GenericClientEventSynchroniser(WebSocketClientEvent event, ExecutionMode executionMode) {
        this.clientEvent = event;
        this.executionMode = executionMode;
    }

    /**
     * Builds the seven known keys one by one and skips null results, so the map holds only
     * instances whose event was constructed without throwing.
     */
    private static void buildEventMap(Context context) {
        GenericClientEventSynchroniser orgSynchroniser = GenericClientEventSynchroniser.buildEventSynchronizer(context,GenericSynchroniserClientEventORG);
        if (orgSynchroniser != null)
            synchroniserMap.put(GenericSynchroniserClientEventORG, orgSynchroniser);

        GenericClientEventSynchroniser pushSynchroniser = GenericClientEventSynchroniser.buildEventSynchronizer(context,GenericSynchroniserClientEventUpdatePushIdentifier);
        if (pushSynchroniser != null)
            synchroniserMap.put(GenericSynchroniserClientEventUpdatePushIdentifier, pushSynchroniser);

        GenericClientEventSynchroniser userIntegrationsSynchroniser = GenericClientEventSynchroniser.buildEventSynchronizer(context,GenericSynchroniserClientEventUserIntegrations);
        if (userIntegrationsSynchroniser != null)
            synchroniserMap.put(GenericSynchroniserClientEventUserIntegrations, userIntegrationsSynchroniser);

        GenericClientEventSynchroniser userIntegrationCommandsSynchroniser = GenericClientEventSynchroniser.buildEventSynchronizer(context,GenericSynchroniserClientEventUserIntegrationCommands);
        if (userIntegrationCommandsSynchroniser != null)
            synchroniserMap.put(GenericSynchroniserClientEventUserIntegrationCommands, userIntegrationCommandsSynchroniser);

        GenericClientEventSynchroniser syncMobileV4Synchroniser = GenericClientEventSynchroniser.buildEventSynchronizer(context,GenericSynchroniserClientEventSyncMobileV4);
        if (syncMobileV4Synchroniser != null)
            synchroniserMap.put(GenericSynchroniserClientEventSyncMobileV4, syncMobileV4Synchroniser);

        GenericClientEventSynchroniser tagSynchroniser = GenericClientEventSynchroniser.buildEventSynchronizer(context,GenericSynchroniserClientEventOrgFieldTag);
        if (tagSynchroniser != null)
            synchroniserMap.put(GenericSynchroniserClientEventOrgFieldTag, tagSynchroniser);

        GenericClientEventSynchroniser clickAnalysisSynchroniser = GenericClientEventSynchroniser.buildEventSynchronizer(context,GenericSynchroniserClientEventSaveClickAnalysis);
        if (clickAnalysisSynchroniser != null)
            synchroniserMap.put(GenericSynchroniserClientEventSaveClickAnalysis, clickAnalysisSynchroniser);
    }

    private static void addEvent(Context context,String event){
        GenericClientEventSynchroniser synchroniser = GenericClientEventSynchroniser.buildEventSynchronizer(context,event);
        if (synchroniser != null)
            synchroniserMap.put(event, synchroniser);
    }

    /**
     * Maps a key to its concrete event class and gives every known key ExecutionMode.HEAVY; note
     * that the syncMobileV4 key builds a SyncMobileV5RESTClient. An exception from any event
     * constructor is logged and becomes null, the same result as an unrecognised key.
     */
    private static GenericClientEventSynchroniser buildEventSynchronizer(Context context,String event) {
        try {
            WebSocketClientEvent clientEvent;
            if (GenericSynchroniserClientEventORG.equals(event)) {
                clientEvent = new OrgSyncClientEvent(context);
                return new GenericClientEventSynchroniser(clientEvent, ExecutionMode.HEAVY);
            }
            else if(GenericSynchroniserClientEventUpdatePushIdentifier.equals(event)){
                // The registration id is read at build time, and read again before each fire.
                clientEvent = new GCMRegistrationIdSyncEvent(context, GCMManager.getRegistrationId(context));
                return new GenericClientEventSynchroniser(clientEvent, ExecutionMode.HEAVY);
            }
            else if(GenericSynchroniserClientEventUserIntegrations.equals(event)){
                clientEvent = new UserIntegrationClientEvent(context);
                return new GenericClientEventSynchroniser(clientEvent, ExecutionMode.HEAVY);
            }
            else if(GenericSynchroniserClientEventUserIntegrationCommands.equals(event)){
                clientEvent = new SyncUserIntegrationCommandsEvent(context);
                return new GenericClientEventSynchroniser(clientEvent, ExecutionMode.HEAVY);
            }
            else if(GenericSynchroniserClientEventSyncMobileV4.equals(event)){
                clientEvent = new SyncMobileV5RESTClient(context);
                return new GenericClientEventSynchroniser(clientEvent, ExecutionMode.HEAVY);
            }
            else if(GenericSynchroniserClientEventOrgFieldTag.equals(event)){
                clientEvent = new GetAllTagsClientEvent(context);
                return new GenericClientEventSynchroniser(clientEvent, ExecutionMode.HEAVY);
            }

            else if(GenericSynchroniserClientEventSaveClickAnalysis.equals(event)){
                clientEvent = new SaveClickAnalysisClientEvent(context);
                return new GenericClientEventSynchroniser(clientEvent, ExecutionMode.HEAVY);
            }

        } catch (Exception e) {
            LogUtility.printErrorMessage(CLASSTAG,e);
        }
        return null;
    }

    //endregion

    //region Synchronizer Implimentation
    WebSocketClientEvent clientEvent;
    ExecutionMode executionMode;
    /**
     * Read by isSyncInProgress, getCurrentStep and fireEvent. While it is true, sync does nothing
     * and fireEvent only logs.
     */
    boolean isRuning;

    @Override
    public void sync(ExecutionMode executionMode) {
        // Only sync checks progress; forceSync goes straight to fireEvent.
        if (!this.isSyncInProgress())
            this.forceSync(executionMode);
    }

    @Override
    public void forceSync(ExecutionMode executionMode) {
        // Listeners hear of a start before fireEvent makes its checks. So when fireEvent skips,
        // this call reports a start and no finish follows from it.
        this.notifyListnersSyncStarted();
        this.fireEvent();
    }

    private void fireEvent() {
        if (!this.isRuning && this.clientEvent != null) {
            // The push event is rebuilt so it carries the current registration id. If rebuilding
            // throws, the previous event object stays in use.
            if (this.clientEvent instanceof GCMRegistrationIdSyncEvent) {
                try {
                    Context context = App.getInstance().getApplicationContext();
                    this.clientEvent = new GCMRegistrationIdSyncEvent(context, GCMManager.getRegistrationId(context));
                } catch (Exception e) {
                    LogUtility.printErrorMessage(CLASSTAG,e);
                }
            }
            // The listener is replaced on every fire. Its error and data arguments are ignored, so
            // listeners are told the sync finished whether it succeeded or failed.
            this.clientEvent.listener = new IWebSocketClientEvent() {
                @Override
                public void onFinish(Error error, Object data, WebSocketClientEvent event) {
                    GenericClientEventSynchroniser.this.notifyListnersSyncFinished();
                }
            };
            this.clientEvent.fire();
        } else
            LogUtility.printDebugMessage(CLASSTAG + ":fireEvent = sync is running or client event is null");
    }


    @Override
    public boolean isSyncInProgress() {
        return this.isRuning;
    }

    @Override
    public boolean isNeedToSync() {
        // Always true, so callers can only hold back a sync through isSyncInProgress.
        return true;
    }

    @Override
    public String lastSyncDate() {
        // No last sync time is tracked for these events.
        return null;
    }

    @Override
    public int getCurrentStep() {
        // Progress is modelled as one step: 1 while running, otherwise 0, matching
        // totalNumberOfSyncStep.
        return this.isRuning ? 1 : 0;
    }

    @Override
    public int totalNumberOfSyncStep() {
        return 1;
    }

    //endregion


}
