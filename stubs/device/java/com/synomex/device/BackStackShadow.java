/*
 * Part of the device stand-in (stubs/device): the device's own Back for an activity. Robolectric's ShadowActivity
 * answers onBackPressed with finish() alone; on a device Activity.onBackPressed first pops the activity's
 * (android.app) fragment back stack and closes the activity only when that stack is empty. The app's screens rely
 * on it, for the back key and for their own getActivity().onBackPressed(). Every test and DeviceRun use it
 * (src/test/resources/robolectric.properties).
 */
package com.synomex.device;

import android.app.Activity;
import android.app.FragmentManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Activity.onBackPressed as the platform runs it: one fragment step back, and after the last the activity ends. */
@Implements(Activity.class)
public class BackStackShadow extends ShadowActivity {
    @Implementation
    @Override
    protected void onBackPressed() {
        FragmentManager fragments = realActivity.getFragmentManager();
        if (fragments.isStateSaved() || !fragments.popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
