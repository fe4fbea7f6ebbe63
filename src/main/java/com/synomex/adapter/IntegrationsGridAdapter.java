/*
 * Supplies a filterable grid of integrations loaded once from IntegrationDAO when the adapter is
 * constructed. The adapter keeps two lists: allIntegrations, a full copy that is never changed,
 * and filteredIntegrations, the list that the count, items and views are read from. The Filter
 * returned by getFilter searches the full copy by name prefix and replaces the filtered list with
 * the result before notifying the grid. Each cell shows the integration's name and an icon found
 * by its integration id.
 */
package com.synomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.synomex.R;
import com.synomex.dao.IntegrationDAO;
import com.synomex.model.dto.Integration;
import com.synomex.service.IntegrationManager;

import java.util.ArrayList;
import java.util.List;

public class IntegrationsGridAdapter extends BaseAdapter implements Filterable {

    List<Integration> filteredIntegrations;
    /**
     * Copied from the loaded list so that filtering can always start from the complete set,
     * whatever the filtered list currently holds.
     */
    List<Integration> allIntegrations;

    Filter mFilter;

    private Context context;

    public IntegrationsGridAdapter(Context context) {
        this.context = context;
        filteredIntegrations = new IntegrationDAO(context).getAllIntegrations();
        allIntegrations = new ArrayList<>(filteredIntegrations);
    }

    @Override
    public int getCount() {
        return filteredIntegrations == null ? 0 : filteredIntegrations.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    /**
     * Uses the integration's row id, so ids remain stable when filtering changes positions.
     */
    @Override
    public long getItemId(int position) {
        return filteredIntegrations.get(position).getRowId();
    }

    @Override
    public Object getItem(int position) {
        return filteredIntegrations.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View cv = convertView;
        if (cv == null) {
            // Inflated without a parent; the holder is stored in the tag so recycled cells skip
            // the view lookups.
            cv = LayoutInflater.from(context).inflate(R.layout.add_integration_grid_cell_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.integrationTextView = (TextView) cv.findViewById(R.id.integrationTitleTV);
            viewHolder.thumImageView = (ImageView) cv.findViewById(R.id.thumbImageView);
            cv.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) cv.getTag();

        // Icons are looked up by integration id; when no icon is registered, resource 0 is set,
        // which clears any image left on a recycled cell.
        Integer iconID = IntegrationManager.getIntegrationIconIDs().get(filteredIntegrations.get(position).getIntegrationId());
        if (iconID != null)
            viewHolder.thumImageView.setImageResource(iconID);
        else
            viewHolder.thumImageView.setImageResource(0);

        viewHolder.integrationTextView.setText(filteredIntegrations.get(position).getIntegrationName());
        return cv;
    }

    @Override
    public Filter getFilter() {
        // Created lazily and reused, so repeated calls share one filter.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    private static class ViewHolder {
        public TextView integrationTextView;
        public ImageView thumImageView;
    }

    private class ArrayFilter extends Filter {
        /**
         * An empty or null prefix restores a fresh copy of every integration; otherwise the match
         * is a case-insensitive prefix test on the name, so "ca" matches "Calendar" but not
         * "Local".
         */
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (prefix == null || prefix.length() == 0) {
                ArrayList<Integration> list = new ArrayList<Integration>(allIntegrations);
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();

                int count = allIntegrations.size();
                final ArrayList<Integration> newValues = new ArrayList<Integration>();

                for (int i = 0; i < count; i++) {
                    if (allIntegrations.get(i).getIntegrationName().toLowerCase().startsWith(prefixString)) {
                        newValues.add(allIntegrations.get(i));
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            filteredIntegrations = (ArrayList<Integration>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

}
