package com.synomex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Place suggestions as PlaceAutocomplete items (place id and description), shown by their
 * description in a simple list row; filtering with the typed text asks the Places autocomplete
 * web service.
 */
public class PlacesAutocompleteAdapterPredictions extends ArrayAdapter<PlacesAutocompleteAdapterPredictions.PlaceAutocomplete>
        implements Filterable {

    /**
     * One suggestion: the place id for the details request and the text shown.
     */
    public static class PlaceAutocomplete {
        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            return description.toString();
        }
    }

    private final List<PlaceAutocomplete> resultList = new ArrayList<>();
    private Filter mFilter;

    PlacesAutocompleteAdapterPredictions(Context context) {
        super(context, android.R.layout.simple_list_item_1, android.R.id.text1);
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List<PlaceAutocomplete> places = new ArrayList<>();
                    if (!TextUtils.isEmpty(constraint)) {
                        JSONArray predictions = GooglePlacesAutocompleteAdapter.fetchPredictions(constraint.toString(), null);
                        for (int i = 0; i < predictions.length(); i++) {
                            JSONObject prediction = predictions.optJSONObject(i);
                            if (prediction != null) {
                                places.add(new PlaceAutocomplete(prediction.optString("place_id"),
                                        prediction.optString("description")));
                            }
                        }
                    }
                    results.values = places;
                    results.count = places.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    resultList.clear();
                    resultList.addAll((List<PlaceAutocomplete>) results.values);
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
        return mFilter;
    }
}
