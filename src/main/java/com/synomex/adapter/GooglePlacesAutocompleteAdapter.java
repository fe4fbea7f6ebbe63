package com.synomex.adapter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.synomex.R;
import com.synomex.model.PlaceModel;
import com.synomex.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Address suggestions for the map's location fields: filtering with the typed text asks the
 * Places autocomplete web service (limited to the given countries, when there are any) and shows
 * each prediction's main text in the text view with the given id, its secondary text below it.
 * The items are PlaceModels carrying the place id for the details request.
 */
public class GooglePlacesAutocompleteAdapter extends ArrayAdapter<PlaceModel> implements Filterable {

    private static final String TAG = GooglePlacesAutocompleteAdapter.class.getSimpleName();
    private static final String AUTOCOMPLETE_URL = "https://maps.googleapis.com/maps/api/place/autocomplete/json";

    private final Activity mActivity;
    private final int textViewResourceId;
    private final List<String> countries;
    private final List<PlaceModel> resultList = new ArrayList<>();
    private Filter mFilter;

    public GooglePlacesAutocompleteAdapter(Activity activity, int textViewResourceId, List<String> countries) {
        super(activity, R.layout.places_autocomplete_item, textViewResourceId);
        this.mActivity = activity;
        this.textViewResourceId = textViewResourceId;
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public PlaceModel getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.places_autocomplete_item, parent, false);
        }
        PlaceModel place = getItem(position);
        ((TextView) view.findViewById(textViewResourceId)).setText(place.getTitleAddress());
        TextView descriptionView = (TextView) view.findViewById(R.id.locationDescriptionTextView);
        descriptionView.setText(place.getDescription());
        descriptionView.setVisibility(TextUtils.isEmpty(place.getDescription()) ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List<PlaceModel> places = new ArrayList<>();
                    if (!TextUtils.isEmpty(constraint)) {
                        JSONArray predictions = fetchPredictions(constraint.toString(), countries);
                        for (int i = 0; i < predictions.length(); i++) {
                            JSONObject prediction = predictions.optJSONObject(i);
                            if (prediction == null) {
                                continue;
                            }
                            JSONObject formatting = prediction.optJSONObject("structured_formatting");
                            PlaceModel place = new PlaceModel();
                            place.setPlaceId(prediction.optString("place_id"));
                            place.setTitleAddress(formatting != null ? formatting.optString("main_text")
                                    : prediction.optString("description"));
                            place.setDescription(formatting != null ? formatting.optString("secondary_text") : "");
                            places.add(place);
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
                    if (results.values != null) {
                        resultList.addAll((List<PlaceModel>) results.values);
                    }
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

    /**
     * The "predictions" of the Places autocomplete web service for the input, limited to the
     * countries (ISO codes) when there are any; empty when the request fails.
     */
    static JSONArray fetchPredictions(String input, List<String> countries) {
        HttpURLConnection connection = null;
        try {
            StringBuilder url = new StringBuilder(AUTOCOMPLETE_URL);
            url.append("?input=").append(Uri.encode(input));
            url.append("&key=").append(Utility.getMapApiKey());
            if (countries != null && !countries.isEmpty()) {
                StringBuilder components = new StringBuilder();
                for (String country : countries) {
                    if (components.length() > 0) {
                        components.append('|');
                    }
                    components.append("country:").append(country);
                }
                url.append("&components=").append(Uri.encode(components.toString()));
            }
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder json = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                json.append(line);
            }
            reader.close();
            JSONArray predictions = new JSONObject(json.toString()).optJSONArray("predictions");
            return predictions != null ? predictions : new JSONArray();
        } catch (Exception e) {
            Log.e(TAG, "Places autocomplete request failed", e);
            return new JSONArray();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
