/*
 * Runs the app's sync as a chain of child synchronizers, one after another. forceSync builds the
 * step list for the stored user, announces the start and pops the first step. Each step gets a
 * temporary state listener that removes itself on finish and starts the next step. When the list
 * is empty, or no user is stored, the run ends: state is reset, listeners hear that sync finished,
 * and during onboarding a Jarvis message is sent on the main thread. stopSync empties the list, so
 * the chain ends when the current step finishes.
 */
package com.synomex.synchronizer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.model.AuthenticatedUser;
import com.synomex.pref.SynomexPref;
import com.synomex.service.ChatManager;
import com.synomex.utils.FileUtility;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class MainSynchronizer extends SynchronizerBase {
	private static MainSynchronizer instance = new MainSynchronizer();
	/**
	 * Pending steps in run order. The head is removed before it runs, so the list holds only steps
	 * not yet started.
	 */
	private List<MainSynchronizerStepData> synchronizerList;
	private boolean isRuning;

	public static SynchronizerBase sharedInstance() {
		if (instance == null) {
			instance = new MainSynchronizer();
		}
		return instance;
	}

	private void buildSynchronizerList() {
		synchronizerList = null;
		SynomexPref pref = new SynomexPref(App.getInstance().getApplicationContext());
		// No stored user id leaves the list null, which startTopSynchronizer treats as an empty
		// run and finishes at once. A contact sync time above 0 selects the incremental list, and
		// 0 or less selects the initial list.
		if (!TextUtils.isEmpty(pref.getUserId())) {
			if (AuthenticatedUser.currentUser().getContactSyncTime() > 0)
				buildIncrimentalSyncroniserList();
			else
				buildInitialSynchroniserList();
		}
	}
	
	/**
	 * The first sync runs only two steps: the push identifier update, then the mobile sync.
	 */
	private void buildInitialSynchroniserList() {
		List<MainSynchronizerStepData> synchronizerList = new ArrayList<MainSynchronizerStepData>();

		MainSynchronizerStepData lastStep = new MainSynchronizerStepData();
		lastStep.setSynchroniserObject(GenericClientEventSynchroniser.getInstance("UpdatePushIdentifier"));
		lastStep.setExecutionMode(ExecutionMode.HEAVY);
		synchronizerList.add(lastStep);

		lastStep = new MainSynchronizerStepData();
		lastStep.setSynchroniserObject(GenericClientEventSynchroniser.getInstance("syncMobileV4"));
		lastStep.setExecutionMode(ExecutionMode.HEAVY);
		synchronizerList.add(lastStep);

		this.synchronizerList = synchronizerList;
	}

	/**
	 * Six fixed steps, plus a seventh click-analysis upload only on Wi-Fi when the click log file
	 * exists. For example, on mobile data the run has 6 steps.
	 */
	private void buildIncrimentalSyncroniserList() {
		List<MainSynchronizerStepData> synchronizerList = new ArrayList<MainSynchronizerStepData>();

		new MainSynchronizerStepData();

		MainSynchronizerStepData lastStep = new MainSynchronizerStepData();
		lastStep.setSynchroniserObject(GenericClientEventSynchroniser.getInstance("UpdatePushIdentifier"));
		lastStep.setExecutionMode(ExecutionMode.HEAVY);
		synchronizerList.add(lastStep);

		lastStep = new MainSynchronizerStepData();
		lastStep.setSynchroniserObject(MessageSynchronizer.getInstance());
		lastStep.setExecutionMode(ExecutionMode.HEAVY);
		synchronizerList.add(lastStep);

		lastStep = new MainSynchronizerStepData();
		lastStep.setSynchroniserObject(GenericClientEventSynchroniser.getInstance("ORG"));
		lastStep.setExecutionMode(ExecutionMode.HEAVY);
		synchronizerList.add(lastStep);

		lastStep = new MainSynchronizerStepData();
		lastStep.setSynchroniserObject(GenericClientEventSynchroniser.getInstance("getTags"));
		lastStep.setExecutionMode(ExecutionMode.HEAVY);
		synchronizerList.add(lastStep);

        lastStep = new MainSynchronizerStepData();
        lastStep.setSynchroniserObject(GenericClientEventSynchroniser.getInstance("UserIntegrations"));
        lastStep.setExecutionMode(ExecutionMode.HEAVY);
        synchronizerList.add(lastStep);

        lastStep = new MainSynchronizerStepData();
        lastStep.setSynchroniserObject(GenericClientEventSynchroniser.getInstance("UserIntegrationCommands"));
        lastStep.setExecutionMode(ExecutionMode.HEAVY);
        synchronizerList.add(lastStep);

		Context context = App.getInstance().getApplicationContext();
		if (Utility.isWifiNetworkConnected(context)) {
			String file = Utility.getClickEventLogFilePath();
			if(FileUtility.isFileExist(file)) {
				lastStep = new MainSynchronizerStepData();
				lastStep.setSynchroniserObject(GenericClientEventSynchroniser.getInstance("SaveClickAnalysis"));
				lastStep.setExecutionMode(ExecutionMode.HEAVY);
				synchronizerList.add(lastStep);
			}
		}
		this.synchronizerList = synchronizerList;
	}

	public void sync(ExecutionMode executionMode) {
		// Calls made while a run is in progress are ignored. Otherwise a run starts in heavy mode,
		// whatever mode was passed.
		if (!isSyncInProgress())
			forceSync(ExecutionMode.HEAVY);
	}

	@Override
	public void forceSync(ExecutionMode executionMode) {
		buildSynchronizerList();
		notifyListnersSyncStarted();
		startTopSynchronizer();
	}

	private void startTopSynchronizer() {
		// A null or empty list ends the run, and this is also where a list cleared by stopSync
		// ends the chain.
		if (synchronizerList == null || synchronizerList.size() <= 0) {
			synchronizerList = null;
			isRuning = false;
			notifyListnersSyncFinished();
			SynomexPref synomexPref = new SynomexPref(App.getInstance().getApplicationContext());
			if(synomexPref.isOnboarding()){
				// The message is posted to the main looper because this point is reached on
				// whichever thread reports the last step's finish.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						ChatManager chatManager = ChatManager.getInstance(App.getInstance().getApplicationContext());
						chatManager.sendOrReadJarvisMessage(chatManager.makeNewMessageObjForText("jarvisText", new SynomexPref(App.getInstance().getApplicationContext()).getJarvisUserId(), false), 1);
					}
				});

			}
			return;
		}
		// The head is removed before running, so a finish reported synchronously inside sync()
		// already sees the next step at index 0.
		MainSynchronizerStepData synchronizer = synchronizerList.get(0);
		synchronizerList.remove(0);
		runSynchronizer(synchronizer);
	}

	private void runSynchronizer(final MainSynchronizerStepData synchroniser) {
		if (synchroniser.getSynchroniserObject() != null) {
			// The listener is added for each run and removes itself on finish. A shared
			// synchroniser instance reused in later runs therefore does not collect listeners or
			// restart old chains.
			synchroniser.getSynchroniserObject().addStateListner(new ISynchronizerStateListner() {

				@Override
				public void synchronizerStateChange(SynchronizerBase sender) {

				}

				@Override
				public void synchronizerStart(SynchronizerBase sender) {

				}

				@Override
				public void synchronizerFinish(SynchronizerBase sender) {
					synchroniser.getSynchroniserObject().removeStateListner(this);
					startTopSynchronizer();
				}
			});

			synchroniser.getSynchroniserObject().sync(synchroniser.getExecutionMode());
		} else {
			// A step with no synchroniser is skipped, moving straight to the next one.
			startTopSynchronizer();
		}
	}

	@Override
	public boolean isNeedToSync() {
		return true;
	}

	@Override
	public String lastSyncDate() {
		return null;
	}

	@Override
	public int totalNumberOfSyncStep() {
		// Progress is reported as one step, however many child steps the list holds.
		return 1;
	}

	@Override
	public int getCurrentStep() {
		return isRuning ? 1 : 0;
	}

	@Override
	public boolean isSyncInProgress() {
		return isRuning;
	}

	public void stopSync() {
		// The step already running is not interrupted. When it finishes, startTopSynchronizer
		// finds the empty list and ends the run.
		isRuning = false;
		if (synchronizerList != null)
			synchronizerList.clear();
	}

	private static class MainSynchronizerStepData {
		private SynchronizerBase synchroniserObject;
		private ExecutionMode executionMode;

		public SynchronizerBase getSynchroniserObject() {
			return synchroniserObject;
		}

		public void setSynchroniserObject(SynchronizerBase synchroniserObject) {
			this.synchroniserObject = synchroniserObject;
		}

		public ExecutionMode getExecutionMode() {
			return executionMode;
		}

		public void setExecutionMode(ExecutionMode executionMode) {
			this.executionMode = executionMode;
		}
	}
}
