/*
 * Shows a list of MapModel entries in a grid through MapGridViewAdapter. newInstance stores the
 * list in the arguments under "list", onCreate reads it back, and initView draws it as soon as the
 * grid is found.
 */
package com.synomex.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.synomex.R;
import com.synomex.adapter.MapGridViewAdapter;
import com.synomex.model.MapModel;

import java.util.ArrayList;

public class MapEconomyFragment extends Fragment{
    private GridView gridViewEconomy;
    /**
     * Starts empty, so a fragment created without arguments shows an empty grid.
     */
    private ArrayList<MapModel> mapList = new ArrayList<>();
    private ArrayList<Bitmap> bitmapList = new ArrayList<>();

    public MapEconomyFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle!=null){
            // Reads the same key that newInstance writes.
            mapList = bundle.getParcelableArrayList("list");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_economy,container,false);
        initView(view);
        return view;
    }

    public static MapEconomyFragment newInstance(ArrayList<MapModel> mapList) {
        Bundle bundle = new Bundle();
        MapEconomyFragment fragment = new MapEconomyFragment();
        bundle.putParcelableArrayList("list", mapList);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initView(View view) {
        gridViewEconomy = (GridView) view.findViewById(R.id.gridViewUberEconomy);

            updateUI(mapList);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds a new adapter on every call, so calling it again with another list replaces the
     * grid's contents. It needs the view to exist, because gridViewEconomy is only assigned in
     * initView.
     */
    public void updateUI(ArrayList<MapModel> mapList) {
        MapGridViewAdapter adapter = new MapGridViewAdapter(getActivity());
        gridViewEconomy.setAdapter(adapter);
        adapter.setMapList(mapList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
