package com.synomex.widgets.swipablelayout;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the open/closed state of the SwipeRevealLayouts of a recycled list by item id: a bound
 * layout shows the state of the item it now shows, and with open-only-one set, opening a row
 * closes the others. The states can be kept across a restart in a Bundle.
 */
public class ViewBinderHelper {

    private static final String BUNDLE_OPENED_IDS = "ViewBinderHelper_opened_ids";

    private final Set<String> openedIds = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, SwipeRevealLayout> layoutsById = new HashMap<>();
    private boolean openOnlyOne = false;

    /**
     * Binds the layout to the item id and shows that item's state.
     */
    public void bind(final SwipeRevealLayout layout, final String id) {
        // A recycled layout stops standing for the item it showed before.
        for (Map.Entry<String, SwipeRevealLayout> entry : new HashMap<>(layoutsById).entrySet()) {
            if (entry.getValue() == layout && !entry.getKey().equals(id)) {
                layoutsById.remove(entry.getKey());
            }
        }
        layoutsById.put(id, layout);

        layout.setOnStateChangeListener(new SwipeRevealLayout.OnStateChangeListener() {
            @Override
            public void onStateChanged(SwipeRevealLayout view, boolean opened) {
                if (opened) {
                    openedIds.add(id);
                    if (openOnlyOne) {
                        closeOthers(id);
                    }
                } else {
                    openedIds.remove(id);
                }
            }
        });

        if (openedIds.contains(id)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
    }

    private void closeOthers(String id) {
        for (String other : new ArrayList<>(openedIds)) {
            if (!other.equals(id)) {
                openedIds.remove(other);
                SwipeRevealLayout layout = layoutsById.get(other);
                if (layout != null) {
                    layout.close(true);
                }
            }
        }
    }

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    public void saveStates(Bundle outState) {
        if (outState == null) {
            return;
        }
        outState.putStringArrayList(BUNDLE_OPENED_IDS, new ArrayList<>(openedIds));
    }

    public void restoreStates(Bundle inState) {
        if (inState == null) {
            return;
        }
        ArrayList<String> ids = inState.getStringArrayList(BUNDLE_OPENED_IDS);
        if (ids != null) {
            openedIds.clear();
            openedIds.addAll(ids);
        }
    }
}
