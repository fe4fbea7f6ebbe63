package com.synomex.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * <p>An extension of the SupportMapFragment that provides the same map, but adds the ability to receive
 * touch events on the map.</p>
 *
 * <p>All requests to add an OnDragListener to the map should go through the setOnDragListener method in this
 * CustomMapFragment, which forwards it to the {@link MapWrapperLayout}.</p>
 */
public class CustomMapFragment extends SupportMapFragment {

    /**
     * Set in onCreateView; getView returns this map view rather than the wrapper that is actually
     * attached.
     */
    private View mOriginalView;
    private MapWrapperLayout mMapWrapperLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mOriginalView = super.onCreateView(inflater, container, savedInstanceState);
        // Wrapping the map view lets MapWrapperLayout see touch events before the map does.
        mMapWrapperLayout = new MapWrapperLayout(getActivity());
        mMapWrapperLayout.addView(mOriginalView);
        return mMapWrapperLayout;
    }

    @Override
    public View getView() {
        return mOriginalView;
    }

    /**
     * Sets the OnDragListener that the MapWrapperLayout should notify when a touch event occurs.
     *
     * @param onDragListener The callback to notify.
     */
    public void setOnDragListener(MapWrapperLayout.OnDragListener onDragListener) {
        // Call only after onCreateView, because the wrapper does not exist before then.
        mMapWrapperLayout.setOnDragListener(onDragListener);
    }
}
