/*
 * Shows a grid of map categories, each cell holding a title, a fare and an image fetched from a
 * path or URL with Picasso. The list starts empty and is replaced wholesale by setMapList. getView
 * inflates a new cell for every call and does not reuse convertView.
 */
package com.synomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synomex.R;
import com.synomex.model.MapModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MapGridViewAdapter extends BaseAdapter {


    /**
     * Static, so it is shared by every instance and reassigned by each constructor call.
     */
    private static LayoutInflater inflater = null;
    Context context;
    private ArrayList<MapModel> mapList = new ArrayList<>();

    // Constructor
    public MapGridViewAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mapList.size() != 0 ? mapList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the MapModel stored at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores the given list by reference and does not notify the grid of the change.
     */
    public void setMapList(ArrayList<MapModel> mapListData) {
        this.mapList = mapListData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView = inflater.inflate(R.layout.map_grid_view_item, null);

        holder.tvCategoryTitle = (TextView) rowView.findViewById(R.id.tvCategoryTitle);
        holder.tvCategoryFare = (TextView) rowView.findViewById(R.id.tvCategoryFare);
        holder.ivCategory = (ImageView) rowView.findViewById(R.id.ivCategory);
        MapModel mapModel = mapList.get(position);
        holder.tvCategoryTitle.setText(mapModel.getCategory());
        holder.tvCategoryFare.setText(mapModel.getCategoryFare());
        String strImage = mapModel.getCategoryImagePath();
        // Picasso loads the category image asynchronously into the cell's ImageView.
        Picasso.with(context).load(strImage).into(holder.ivCategory);

        return rowView;
    }

    public class Holder {
        TextView tvCategoryTitle;
        TextView tvCategoryFare;
        ImageView ivCategory;
    }
}
