/*
 * Shows a Google map whose behaviour is chosen by a LocationMapModel read from the host activity's
 * intent extras. Its 0/1 flags switch on separate modes: a nearby-place search, a navigation view
 * with a driving route between two points, tap-to-geocode, and an admin view that polls a server
 * every 30 seconds and moves one marker per user id. Fused location updates move the user's marker
 * and post each fix to the same server endpoint. Routes flow from a Directions URL through
 * DownloadTask and ParserTask into a polyline. Most state, such as the map, the origin/destination
 * points and the downloaded marker icons, lives in shared fields, and work that needs the map runs
 * only after onMapReady.
 */
package com.synomex.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.koushikdutta.ion.Ion;
import com.synomex.App;
import com.synomex.MapActivity;
import com.synomex.R;
import com.synomex.adapter.GooglePlacesAutocompleteAdapter;
import com.synomex.adapter.PlacesAutocompleteAdapterPredictions;
import com.synomex.constant.AppConstant;
import com.synomex.model.LocationMapModel;
import com.synomex.model.MapModel;
import com.synomex.model.PlaceModel;
import com.synomex.pref.SynomexPref;
import com.synomex.utils.DataParser;
import com.synomex.utils.Utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as map-ready callback, pager listener, click listener, GoogleApiClient
 * connection listener and fused location listener, so every callback reads and writes the same
 * fields below.
 */
public class NewMapFragment extends SupportBaseFragment implements OnMapReadyCallback, ViewPager.OnPageChangeListener,
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * The tag is built from MapActivity's simple name, so log lines from this fragment appear
     * under the activity's name.
     */
    public static final String TAG = MapActivity.class.getSimpleName();
    /**
     * Request code used by startActivityForResult below. The calling activity receives its result
     * in onActivityResult under this code.
     */
    public static final int RESULT_CODE_MAP_GET_ADDRESS_ACTION_ACTIVITY = 2300;

    private GoogleApiClient googleApiClient;
    private ViewPager viewPagerMapLayout;
    private TextView tvCategory, tvSpeciality;
    private Button buttonContinue, btnStartNav;
    private AutoCompleteTextView autoCompleteTextViewDest;
    private AutoCompleteTextView autoCompleteTextViewLocation;
    private RelativeLayout layoutFromTo;
    private LinearLayout layoutSelectRide;
    private Location mLastLocation;
    private LocationRequest mLocationRequest;
    private MapPagerAdapter mapPagerAdapter;
    private MapEconomyFragment mapEconomyFragment;
    private EditText etEnterLocation, etEnterDestination;
    private LatLng originLatLng, destLatLng, currentLatLng;
    private PlacesAutocompleteAdapterPredictions mPlaceArrayAdapter;
    private Location location;
    private Marker marker;
    Marker crntLcoationMarker, destLocationMarker;
    private JSONObject jsonObjectcurrentLocation;
    private boolean isNavigationStart;
    private boolean isShowCarMarker;
    /**
     * isTouchOnMap, isNavigation, isLoadNearbyPlaces and isAdminLogin are copied from the model in
     * loadBundleData and enable a mode only when equal to 1. markerCount acts as a 0/1 state for
     * addMarker.
     */
    private int isTouchOnMap, isNavigation, status, markerCount, isLoadNearbyPlaces, isAdminLogin;
    public ListView listView;
    private GoogleMap mGoogleMap;
    private MapView mapView;
    /**
     * Static, so the value is shared by every instance of the fragment. getCurrentUserLocation
     * sets it to a zero-size box around the last known location.
     */
    private static LatLngBounds BOUNDS;
    private PlaceModel placeModel;
    private GooglePlacesAutocompleteAdapter dataAdapter;
    private LocationMapModel locationMapModel;
    private String strJson;
    private String resultAddress;
    private String apiName;
    private JSONObject mResponseJson;
    private List<Marker> markersArray;
    private CountDownTimer mLiveTrackerApiCallTimer;
    List<String> list;
    private HashMap<String, List<String>> hMapOldUserId;

    private double longitudeSelected;
    private double latitudeSelected;

    private LatLng oldLtLg = null;
    private LatLng newLtLg = null;
    private List<String> valuesLatLongs;
    private String data = "";
    Context context;
    Marker newMarker = null;
    float zoomLevel = (float) 22.0;
    /**
     * Raw list of LatLng for the route path most recently built by ParserTask.
     */
    private ArrayList points = null;
    /**
     * These two values are stored in addressType by the text watchers. They decide whether a
     * place-details response becomes the origin or the destination.
     */
    private final int ADDRESS_TYPE_SOURCE = 1;
    private final int ADDRESS_TYPE_DESTINATION = 2;
    private int addressType;
    private List<Polyline> polylines;
    private PolylineOptions lineOptions = null;
    private boolean mRequestingLocationUpdates = false;

    private Marker sourceMarker = null;
    private Marker destMarker = null;
    private List<LatLng> polylinePoints;
    /**
     * A LinkedHashMap keeps categories in the order parseDataForMap inserts them. onPageSelected
     * turns a page position into a key by indexing this key order.
     */
    private LinkedHashMap<String, ArrayList<MapModel>> mapMap = new LinkedHashMap<>();
    public Toolbar mToolbar;
    /**
     * Credentials are re-read from preferences before each server request. They start as empty
     * strings until then.
     */
    private String appAuthToken = "", appSecretKey = "", finalResult = "";
    private boolean isOnNextTime = false;
    /**
     * Set by ParserTask to record whether its last run added a route polyline to the map.
     */
    private boolean isShowingRoute;
    private Bitmap iconFromUrl = null;
    private Bitmap mCarBitmapIcon = null;
    /**
     * Built-in category data parsed by initgMapLayout. It has three top-level keys, Economy,
     * Premium and More, each holding three entries with category, speciality, imagePath and fare
     * fields.
     */
    private String json = "{\n" +
            "  \"Economy\": [\n" +
            "      {\n" +
            "        \"category\":\"POOL\",\n" +
            "        \"speciality\":\"speciality\",\n" +
            "        \"imagePath\":\"https://api.androidhive.info/images/glide/medium/deadpool.jpg\",\n" +
            "        \"fare\":\"50.00\"\n" +
            "      },\n" +
            "      {\n" +
            "        \"category\":\"AUTO\",\n" +
            "        \"speciality\":\"speciality\",\n" +
            "        \"imagePath\":\"https://api.androidhive.info/images/glide/medium/deadpool.jpg\",\n" +
            "        \"fare\":\"50.00\"\n" +
            "      },\n" +
            "      {\n" +
            "        \"category\":\"GO\",\n" +
            "        \"speciality\":\"speciality\",\n" +
            "        \"imagePath\":\"https://api.androidhive.info/images/glide/medium/deadpool.jpg\",\n" +
            "        \"fare\":\"50.00\"\n" +
            "      }\n" +
            "    ],\n" +
            "    \"Premium\":[\n" +
            "        {\n" +
            "        \"category\":\"POOL\",\n" +
            "        \"speciality\":\"speciality\",\n" +
            "        \"imagePath\":\"https://www.simplifiedcoding.net/wp-content/uploads/2015/10/advertise.png\",\n" +
            "        \"fare\":\"100.00\"\n" +
            "      },\n" +
            "      {\n" +
            "        \"category\":\"AUTO\",\n" +
            "        \"speciality\":\"speciality\",\n" +
            "        \"imagePath\":\"https://www.simplifiedcoding.net/wp-content/uploads/2015/10/advertise.png\",\n" +
            "        \"fare\":\"100.00\"\n" +
            "      },\n" +
            "      {\n" +
            "        \"category\":\"GO\",\n" +
            "        \"speciality\":\"speciality\",\n" +
            "        \"imagePath\":\"https://www.simplifiedcoding.net/wp-content/uploads/2015/10/advertise.png\",\n" +
            "        \"fare\":\"100.00\"\n" +
            "      }\n" +
            "      ],\n" +
            "     \"More\":[\n" +
            "          {\n" +
            "        \"category\":\"POOL\",\n" +
            "        \"speciality\":\"speciality\",\n" +
            "        \"imagePath\":\"https://i.imgur.com/tGbaZCY.jpg\",\n" +
            "        \"fare\":\"50.00\"\n" +
            "      },\n" +
            "      {\n" +
            "        \"category\":\"AUTO\",\n" +
            "        \"speciality\":\"speciality\",\n" +
            "        \"imagePath\":\"https://i.imgur.com/tGbaZCY.jpg\",\n" +
            "        \"fare\":\"50.00\"\n" +
            "      },\n" +
            "      {\n" +
            "        \"category\":\"GO\",\n" +
            "        \"speciality\":\"speciality\",\n" +
            "        \"imagePath\":\"https://i.imgur.com/tGbaZCY.jpg\",\n" +
            "        \"fare\":\"50.00\"\n" +
            "      }\n" +
            "    ]\n" +
            "  }";

    /**
     * Marker icons for route endpoints. They are downloaded in sourceDestMarkerIconFromUrl and
     * stay null until a download succeeds, so marker code checks for null and falls back to
     * another icon.
     */
    private Bitmap mSourceIconBitmap = null, mDestIconBitmap = null;
    /**
     * Request code passed with the location permission request in startLocationUpdates.
     */
    private static final int REQUEST_LOCATION = 0;

    /**
     * Built in onResume when Play services are available. startLocationUpdates passes this request
     * to the fused provider, so it must exist before updates are requested. Interval, fastest
     * interval and minimum displacement come from AppConstant; high-accuracy priority favours GPS
     * fixes.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(AppConstant.UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(AppConstant.FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(AppConstant.DISPLACEMENT);
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-resolvable error shows the
     * platform's error dialog with request code 0, any other error shows a toast, and both cases
     * return false. onResume uses the result to decide whether to rebuild the client and the
     * location request.
     */
    public boolean getServicesAvailable() {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int isAvailable = api.isGooglePlayServicesAvailable(getActivity());
        if (isAvailable == ConnectionResult.SUCCESS) {
            return true;
        } else if (api.isUserResolvableError(isAvailable)) {
            Dialog dialog = api.getErrorDialog(getActivity(), isAvailable, 0);
            dialog.show();
        } else {
            Toast.makeText(getActivity(), "Cannot Connect To Play Services", Toast.LENGTH_SHORT).show();
        }
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root attributes are not resolved against the
        // container. The lists and the progress dialog are created here because later callbacks
        // add to them without null checks.
        View rootView = inflater.inflate(R.layout.fragment_newmap, null);
        polylines = new ArrayList<>();
        polylinePoints = new ArrayList<>();
        markersArray = new ArrayList<>();
        progressDialog = new ProgressDialog(getActivity());
        context = getAppContext();
        isMarkerRotating = true;
        // loadBundleData must run before the calls below, which read isNavigation, locationMapModel
        // and mResponseJson.
        loadBundleData();
        // Only navigation mode parses the built-in category data into mapMap. In other modes
        // mapMap stays empty, so the pager below gets a null item list and a page count of 0.
        if (isNavigation == 1) {
            try {
                initgMapLayout(rootView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Asks the utility to turn GPS on when it is off. The fragment carries on without waiting
        // for the result.
        if (!Utility.isGPSEnabled()) {
            Utility.turnGPSOn(getActivity());
        }
        // A client is built here and built again in onResume; each call replaces the previous
        // instance in googleApiClient.
        buildGoogleApiClient();
        mapView = rootView.findViewById(R.id.mapFragment);
        markerCount = 0;
        listView = rootView.findViewById(R.id.lvPlaces);
        viewPagerMapLayout = rootView.findViewById(R.id.viewPagerMapLayout);
        // The adapter uses the activity's fragment manager, so pages are owned by the activity
        // rather than by this fragment. The item list is the Economy category; the page count is
        // the number of categories, which is 3 with the built-in data.
        mapPagerAdapter = new MapPagerAdapter(getActivity().getSupportFragmentManager());
        viewPagerMapLayout.setAdapter(mapPagerAdapter);
        mapPagerAdapter.setItemList(mapMap.get("Economy"));
        mapPagerAdapter.setNumOfPages(mapMap.size());
        mapPagerAdapter.notifyDataSetChanged();
        viewPagerMapLayout.setOnPageChangeListener(this);
        etEnterLocation = rootView.findViewById(R.id.etEnterLocation);
        etEnterDestination = rootView.findViewById(R.id.etEnterDestination);
        layoutFromTo = rootView.findViewById(R.id.layoutFromTo);
        layoutSelectRide = rootView.findViewById(R.id.layoutSelectRide);
        buttonContinue = rootView.findViewById(R.id.buttonContinue);
        buttonContinue.setOnClickListener(this);
        btnStartNav = rootView.findViewById(R.id.btnStartNav);
        // The MapView must receive onCreate before getMapAsync. Map-dependent setup continues in
        // onMapReady once the map is delivered.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        MapsInitializer.initialize(getContext());
        // Prepares the scaled car bitmap used as the last-resort icon in setMarkersIsNavigate.
        carPinBitmap();
        // Marker icons are fetched here in the background. Until one arrives, or when its fetch
        // fails, the bitmap is null and marker code falls back to another icon.
        configIconFromUrl();
        sourceDestMarkerIconFromUrl();
        // Runs before onMapReady, so it sees originLatLng and destLatLng as onCreateView left
        // them. On a first creation neither has been assigned yet, which makes setUpNavigation
        // take its first branch and show the from/to inputs.
        setUpNavigation();
        setupToolbar(rootView);
        return rootView;
    }

    /**
     * Ion is bound to this fragment, and its callback stores the downloaded map pin bitmap. On
     * failure the callback receives a null bitmap, so iconFromUrl stays null. Any exception while
     * building the request, such as a missing pin icon value, is caught and printed.
     */
    private void configIconFromUrl() {
        try {
            Ion
                    .with(this)
                    .load(locationMapModel.getMapPinIcon().toString())
                    .asBitmap()
                    .setCallback((e, bitmap) -> iconFromUrl = bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Assumes the car drawable is a BitmapDrawable. The bitmap is scaled to 45 by 80 pixels
     * without filtering and reused as a fallback marker icon.
     */
    private void carPinBitmap() {
        Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.car)).getBitmap();
        mCarBitmapIcon = Bitmap.createScaledBitmap(b, 45, 80, false);
    }


    /**
     * Casts the host to AppCompatActivity, installs the layout's toolbar as the action bar with an
     * up arrow, and blanks the built-in title. setToolbarTitle then shows the model's page title,
     * or "Map" when that title is empty.
     */
    private void setupToolbar(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        setToolbarTitle(TextUtils.isEmpty(locationMapModel.getPageTitle()) ? "Map" : locationMapModel.getPageTitle());
    }

    /**
     * Looks up a view with id android.R.id.text1 inside the toolbar, so the toolbar layout must
     * contain one. It clears any compound drawables, sets the text, and aligns it left through its
     * Toolbar layout params.
     */
    public void setToolbarTitle(String title) {
        TextView titleTextView = (TextView) mToolbar.findViewById(android.R.id.text1);
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        titleTextView.setText(title);
        Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) titleTextView.getLayoutParams();
        layoutParams.gravity = Gravity.LEFT;
        titleTextView.setVisibility(View.VISIBLE);
    }


    /**
     * Reads the parcelable under "mapData", the same key startActivityForResult writes. A missing
     * or null parcelable is replaced by an empty model. When the intent has no extras at all,
     * nothing here is assigned and the mode flags keep their default of 0.
     */
    private void loadBundleData() {
        Bundle mBundle = getActivity().getIntent().getExtras();
        if (mBundle != null) {
            locationMapModel = mBundle.containsKey("mapData") ? (LocationMapModel) mBundle.getParcelable("mapData") : new LocationMapModel();
            if (locationMapModel == null) {
                locationMapModel = new LocationMapModel();
            }
            isTouchOnMap = locationMapModel.getIsShowTab();
            isNavigation = locationMapModel.getIsNavigation();
            isLoadNearbyPlaces = locationMapModel.getIsLoadNearByPlaces();
            isAdminLogin = locationMapModel.getisAdminLogin();
            apiName = locationMapModel.getApiName();

            // responseData is expected to be a JSON object string. If parsing fails, the error is
            // printed and mResponseJson keeps its previous value, which is null on a first load.
            try {
                mResponseJson = new JSONObject(locationMapModel.getResponseData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Registers this fragment for connection callbacks and requests the location and both Places
     * APIs. Each call creates a new client that is not connected until connect is called, as
     * onResume does.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();
    }


    /**
     * Only finds the category views and fills mapMap. The built-in json field is what gets parsed,
     * since this method has no JSON parameter of its own.
     */
    public void initgMapLayout(View view) throws JSONException {
        tvCategory = view.findViewById(R.id.tvCategory);
        tvSpeciality = view.findViewById(R.id.tvSpeciality);
        buttonContinue = view.findViewById(R.id.buttonContinue);
        parseDataForMap(json);

    }

    /**
     * The first pass collects the top-level keys; getJSONArray throws JSONException if any key
     * does not hold an array. The second pass builds one MapModel list per key. With the built-in
     * data, mapMap ends up with three keys, each mapped to three models.
     */
    public void parseDataForMap(String json) throws JSONException {

        JSONObject jsonObj = new JSONObject(json);
        ArrayList<String> categoryNames = new ArrayList<>();
        Iterator<String> temp = jsonObj.keys();
        while (temp.hasNext()) {
            String key = temp.next();
            JSONArray value = jsonObj.getJSONArray(key);
            categoryNames.add(key);
        }
        for (int i = 0; i < categoryNames.size(); i++) {
            JSONArray mArray = jsonObj.getJSONArray(categoryNames.get(i));
            mapMap.put(categoryNames.get(i), getListOfObjects(mArray, categoryNames.get(i)));
        }
    }

    /**
     * Each element is re-parsed from its string form, and every field is read through
     * Utility.getJsonObjectValue and converted with String.valueOf. The category title is the
     * enclosing key, so every entry under Premium gets the title "Premium".
     */
    private ArrayList<MapModel> getListOfObjects(JSONArray mArray, String categoryName) throws JSONException {
        ArrayList<MapModel> mapModelArrayList = new ArrayList<>();
        for (int i = 0; i < mArray.length(); i++) {
            MapModel mapModel = new MapModel();
            JSONObject jsonObject = new JSONObject(String.valueOf(mArray.getJSONObject(i)));
            mapModel.setCategoryTitle(categoryName);
            mapModel.setSpeciality(String.valueOf(Utility.getJsonObjectValue(jsonObject, "speciality")));
            mapModel.setCategory(String.valueOf(Utility.getJsonObjectValue(jsonObject, "category")));
            mapModel.setCategoryImagePath(String.valueOf(Utility.getJsonObjectValue(jsonObject, "imagePath")));
            mapModel.setCategoryFare(String.valueOf(Utility.getJsonObjectValue(jsonObject, "fare")));
            mapModelArrayList.add(mapModel);
        }
        return mapModelArrayList;
    }


    /**
     * Both points must exist and none of the four coordinates may be exactly 0. For example, an
     * origin at latitude 12.9, longitude 0.0 counts as unavailable.
     */
    private boolean isLatLngAvailable() {
        return originLatLng != null && destLatLng != null && originLatLng.latitude != 0 && originLatLng.longitude != 0 && destLatLng.latitude != 0 && destLatLng.longitude != 0;
    }

    private boolean isMarkerRotating;

    /**
     * Clearing the map removes every marker and polyline before the route is drawn again. The
     * passive provider's last known fix is used first; a fused fix in mLastLocation, when present,
     * overrides it. If neither exists, currentLatLng keeps its earlier value.
     */
    private void startNavigation() {
        isNavigationStart = true;
        mGoogleMap.clear();
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(getActivity().LOCATION_SERVICE);
        Location userloc = locationManager != null ? locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) : null;
        if (userloc != null) {
            currentLatLng = new LatLng(userloc.getLatitude(), userloc.getLongitude());
        }
        if (mLastLocation != null) {
            currentLatLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
        }
        setMapRoute(currentLatLng, destLatLng);
        setMarkersIsNavigate(currentLatLng, destLatLng);
        etEnterLocation.setVisibility(View.GONE);
        etEnterDestination.setVisibility(View.GONE);
        btnStartNav.setText("Navigation Started");
        getCurrentUserLocation(mGoogleMap, 18);
    }


    /**
     * Reapplies the raw map style on every call; a parse failure or missing resource is only
     * logged. Without fine or coarse location permission the method returns after styling, with no
     * camera move. Otherwise it records the passive provider's last fix and animates the camera
     * there at the given zoom.
     */
    private void getCurrentUserLocation(GoogleMap googleMap, int zoomlevel) {
        try {
            boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.google_map_style_map));
            if (!success) {
                Log.e("onMapReady", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("onMapReady", "Can't find style. Error: ", e);
        }

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(getActivity().LOCATION_SERVICE);
        Location userloc = locationManager != null ? locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) : null;
        if (userloc != null) {
            double longitude = userloc.getLongitude();
            double latitude = userloc.getLatitude();
            currentLatLng = new LatLng(userloc.getLatitude(), userloc.getLongitude());
            LatLng latLngBounds1 = new LatLng(latitude, longitude);
            LatLng latLngBounds2 = new LatLng(latitude, longitude);
            // Both corners are the same point, so BOUNDS covers a single location.
            BOUNDS = new LatLngBounds(latLngBounds1, latLngBounds2);

            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoomlevel);
            mGoogleMap.animateCamera(update);
        }
    }

    /**
     * Icon URLs are read from the response JSON under "sourceMarkerIcon" and "destMarkerIcon". A
     * download is started only for a non-empty URL, and the callback stores whatever bitmap
     * arrives, null on failure. Exceptions such as a null mResponseJson are caught and printed.
     */
    private void sourceDestMarkerIconFromUrl() {
        try {
            String sourceMarkerIcon = Utility.getStringObjectValue(mResponseJson, "sourceMarkerIcon");
            String destMarkerIcon = Utility.getStringObjectValue(mResponseJson, "destMarkerIcon");
            if (!TextUtils.isEmpty(sourceMarkerIcon))
                Ion
                        .with(getActivity())
                        .load(sourceMarkerIcon)
                        .asBitmap()
                        .setCallback((e, bitmap) -> mSourceIconBitmap = bitmap);

            if (!TextUtils.isEmpty(destMarkerIcon))
                Ion
                        .with(getActivity())
                        .load(destMarkerIcon)
                        .asBitmap()
                        .setCallback((e, bitmap) -> mDestIconBitmap = bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Source icon priority is the downloaded source icon, then the map pin, then the scaled car
     * bitmap. The marker is flat with a centred anchor, so it lies on the map and sits centred on
     * the point. It is kept in crntLcoationMarker, which myCurrentLcoationaddMarker later removes
     * and replaces.
     */
    public void setMarkersIsNavigate(LatLng source, LatLng destination) {

        MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(source.latitude, source.longitude))
                .flat(true)
                .anchor(0.5f, 0.5f);
        if (mSourceIconBitmap != null)
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mSourceIconBitmap));
        else if (iconFromUrl != null)
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconFromUrl));
        else
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mCarBitmapIcon));
        crntLcoationMarker = mGoogleMap.addMarker(markerOptions);

        MarkerOptions destOptions = new MarkerOptions()
                .position(destination)
                .title("Destination");

        // The destination uses the downloaded destination icon when present, otherwise the default
        // red marker.
        if (mDestIconBitmap != null)
            destOptions.icon(BitmapDescriptorFactory.fromBitmap(mDestIconBitmap));
        else
            destOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        destLocationMarker = mGoogleMap.addMarker(destOptions);
    }


    /**
     * Starts the route download from the UI thread, because an AsyncTask must be executed from the
     * main thread.
     */
    private void setMapRoute(final LatLng origin, final LatLng dest) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                workWithMap(origin, dest);
            }
        });
    }


    /**
     * Does nothing when the network is unavailable or either point is null. Otherwise it builds
     * the Directions URL and starts DownloadTask, which chains into ParserTask to draw the route.
     */
    public void workWithMap(LatLng origin, LatLng dest) {
        try {
            if (Utility.isNetworkAvailable(getActivity())) {
                if (origin != null && dest != null) {
                    String url = getDirectionsUrl(origin, dest);
                    DownloadTask downloadTask = new DownloadTask();
                    downloadTask.execute(url);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "" + ex.getMessage());
        }
    }

    /**
     * Joins all response lines without line breaks. An exception inside the try is logged and the
     * method returns an empty string, which callers treat as no data.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        } finally {
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Also stores origin and dest in originLatLng and destLatLng as a side effect. Coordinates use
     * Java's default double formatting; origin (12.97, 77.59) and destination (13.0, 77.6) give
     * "origin=12.97,77.59&destination=13.0,77.6&sensor=false&mode=driving", appended after the API
     * key.
     */
    public String getDirectionsUrl(LatLng origin, LatLng dest) {
        originLatLng = origin;
        destLatLng = dest;
        String url = "";
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String sensor = "sensor=false";
        String mode = "mode=driving";

        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&" + mode;

        String output = "json";

        url = "https://maps.googleapis.com/maps/api/directions/" + output + "?key=" + Utility.getMapApiKey() + "&" + parameters;
        return url;
    }

    /*
     * This method is used for starting map activity with results
     */
    public static void startActivityForResult(final Activity activity, LocationMapModel mapModel) {
        // The model is stored under "mapData", the key loadBundleData reads back when MapActivity
        // hosts this fragment again.
        Intent intent = new Intent(activity, MapActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("mapData", mapModel);
        intent.putExtras(b);
        activity.startActivityForResult(intent, RESULT_CODE_MAP_GET_ADDRESS_ACTION_ACTIVITY);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The position selects both a category and an item. With the keys in the order Economy,
     * Premium, More, position 1 picks key "Premium" and then item 1 of that list, the AUTO entry.
     * mapEconomyFragment is whichever page the adapter created last.
     */
    @Override
    public void onPageSelected(int position) {
        String key = (String) mapMap.keySet().toArray()[position];
        MapModel mapModel = mapMap.get(key).get(position);
        tvCategory.setText(mapModel.getCategoryTitle());
        tvSpeciality.setText(mapModel.getSpeciality());
        mapEconomyFragment.updateUI(mapMap.get(key));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        // This fragment is the click listener for buttonContinue and, once both addresses are
        // filled in, for btnStartNav as well.
        switch (v.getId()) {
            case R.id.btnStartNav:
                startNavigation();
                break;
            case R.id.buttonContinue:
                updateMapViewOnRideSelect();
                break;
        }
    }


    /**
     * Moves from ride selection to address entry by showing both address fields and hiding the
     * ride layout.
     */
    private void updateMapViewOnRideSelect() {
        etEnterLocation.setVisibility(View.VISIBLE);
        etEnterDestination.setVisibility(View.VISIBLE);
        layoutSelectRide.setVisibility(View.GONE);

    }

    /**
     * Left empty; views are looked up in onCreateView instead.
     */
    @Override
    public void initView(View view) {


    }


    /**
     * Location updates start only once the client reports a connection, because the fused provider
     * needs a connected client.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.e(TAG, "onConnected");

        if (googleApiClient.isConnected()) {
            startLocationUpdates();
        }

    }

    /**
     * When neither permission is granted, only fine location is requested, with code 0, and no
     * updates are subscribed. Updates start only when this method runs again after the grant, as
     * it does from onConnected or onResume. mLocationRequest must already have been built by
     * createLocationRequest.
     */
    public void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        } else if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this);
        }
    }


    @Override
    public void onConnectionSuspended(int i) {
        if (googleApiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    /**
     * Only logs the error code; the client is not retried here.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "Connection failed: " + "ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    /**
     * reCenterOnMap runs before currentLatLng is replaced, so it checks the previous position.
     * During navigation the marker is then redrawn, and currentLatLng and originLatLng move to the
     * new fix. Every fix is also posted to the server. Any exception in this chain is caught and
     * printed, so one bad fix does not stop later updates.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            mLastLocation = location;
            reCenterOnMap();
            Log.e(TAG, "onLocationChanged");
            if (isNavigationStart) {
                myCurrentLcoationaddMarker(mGoogleMap, location.getLatitude(), location.getLongitude());
                currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                if (location != null) {
                    originLatLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (originLatLng == null && originLatLng.latitude == 0 && originLatLng.longitude == 0) {
                                etEnterLocation.setHint("Your Location");
                                etEnterLocation.setEnabled(true);
                            }
                        }
                    });

                } else {
                    Log.e("Location Isssue :", " Location is Null" + location);
                }

            }
            // Only a fix with both coordinates non-zero is posted. A fix at latitude 0.0,
            // longitude 51.5 is skipped.
            try {
                if (location.getLatitude() != 0 && location.getLongitude() != 0)
                    sendLatLongAddress(location.getLatitude(), location.getLongitude(), "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pans only while navigating and only when the point has left the visible region. newLatLng
     * keeps the current zoom level.
     */
    private void reCenterOnMap() {
        try {
            if (isNavigationStart && currentLatLng != null) {
                LatLngBounds bounds = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;
                if (!bounds.contains(currentLatLng)) {
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(currentLatLng));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Credentials are re-read from preferences on each call. Coordinates are sent as strings under
     * "longitude" and "latitude", next to "secretKey" and "tokenKey", by an AsyncTask that posts
     * to apiName.
     */
    private void sendLatLongAddress(double latitude, double longitude, String landmarkAddress) {
        try {

            SynomexPref mPref = new SynomexPref(App.getInstance().getApplicationContext());
            appSecretKey = mPref.getValue("authSecretKey");
            appAuthToken = mPref.getValue("authToken");
            jsonObjectcurrentLocation = new JSONObject();
            jsonObjectcurrentLocation.put("longitude", String.valueOf(longitude));
            jsonObjectcurrentLocation.put("latitude", String.valueOf(latitude));
            jsonObjectcurrentLocation.put("secretKey", appSecretKey);
            jsonObjectcurrentLocation.put("tokenKey", appAuthToken);

            APISendLatLongAddress mSendLatLongAddress = new APISendLatLongAddress();
            mSendLatLongAddress.execute(jsonObjectcurrentLocation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * markerCount works as a two-state switch. On the first call (0) the map is stored, a car
     * marker is placed at the origin, the camera zooms to level 12 on the given point, the state
     * becomes 1, and location updates start once permission is granted. Later calls (1) only
     * animate the existing marker from currentLatLng to originLatLng.
     */
    public void addMarker(GoogleMap googleMap, double lat, double lon) {
        if (markerCount == 1) {
            animateMarker(currentLatLng, originLatLng, marker);
        } else if (markerCount == 0) {
            mGoogleMap = googleMap;
            // When the origin field is empty, the origin falls back to the last fused fix.
            if (etEnterLocation.getText().toString().isEmpty()) {
                originLatLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            }
            LatLng coordinate = new LatLng(lat, lon);
            marker = getCarMarker();
            if (marker == null) {
                Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.car)).getBitmap();
                Bitmap bitmapMarker = Bitmap.createScaledBitmap(b, 45, 80, false);
            }
            CameraUpdate location = CameraUpdateFactory.newLatLngZoom(coordinate, 12);
            mGoogleMap.animateCamera(location);
            markerCount = 1;
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            startLocationUpdates();
        }
    }


    /**
     * Places the scaled car icon at originLatLng with the title "Your Location". Any exception,
     * such as a null origin, is logged and the method returns null.
     */
    private Marker getCarMarker() {
        try {
            Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.car)).getBitmap();
            Bitmap bitmapMarker = Bitmap.createScaledBitmap(b, 45, 80, false);
            MarkerOptions mCarMarker = new MarkerOptions()
                    .position(originLatLng)
                    .title("Your Location")
                    .flat(true)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmapMarker));
            return mGoogleMap.addMarker(mCarMarker);

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return null;
    }

    /**
     * setMyLocationEnabled requires a granted location permission, otherwise the Maps SDK throws a
     * SecurityException. The remaining settings enable zoom, compass and my-location controls and
     * turn off traffic and the map toolbar.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        googleMap.setMyLocationEnabled(true);
        mGoogleMap.setTrafficEnabled(false);
        mGoogleMap.setIndoorEnabled(true);
        mGoogleMap.setBuildingsEnabled(true);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.getUiSettings().setCompassEnabled(true);
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);

        // This block runs only when the lookup by fixed ids finds a view in the MapView. It casts
        // the found view's layout params to RelativeLayout params. Top, right and end rules are
        // cleared so the bottom and left rules take effect, with the same margin on the left and
        // bottom.
        if (mapView != null &&
                mapView.findViewById(Integer.parseInt("1")) != null) {
            // Get the button view
            View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            // move it to the bottom left
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_END, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.setMargins((int) Utility.getDimension(R.dimen.activity_horizontal_margin_16), 0,
                    0,
                    (int) Utility.getDimension(R.dimen.activity_horizontal_margin_16));

        }

        // getInfoWindow returns null, so the default frame is kept and only the contents are
        // customised. The contents come from the marker's String tag, rendered as HTML; a marker
        // without a tag returns null and gets the default title and snippet. Only plotNewMarker
        // sets tags.
        GoogleMap.InfoWindowAdapter mInfoWindowAdapter = new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                String title = (String) marker.getTag();
                if (TextUtils.isEmpty(title)) {
                    return null;
                }
                View info = getActivity().getLayoutInflater().inflate(R.layout.text_message_layout, null);
                TextView tv = (TextView) info.findViewById(R.id.messageData);
                tv.setText(Utility.fromHtml(title));
                return info;
            }
        };
        mGoogleMap.setInfoWindowAdapter(mInfoWindowAdapter);
        // Modes are applied in a fixed order: nearby search, navigation, tap-to-geocode, then
        // admin tracking. Admin mode hides the inputs and creates the tracking maps before its
        // first poll, because addMarkers and plotNewMarker use them without null checks.
        if (isLoadNearbyPlaces == 1) {
            loadNearPlaces();
        }
        if (isNavigation == 1) {
            navigationLoad();
        }
        if (isTouchOnMap == 1) {
            onMapTouch();
        }
        if (isAdminLogin == 1) {
            etEnterLocation.setVisibility(View.GONE);
            etEnterDestination.setVisibility(View.GONE);
            btnStartNav.setVisibility(View.GONE);
            mapUseridMarkerId = new HashMap<String, Marker>();
            mapUids = new HashMap<String, LatLng>();
            mapUidsold = new HashMap<String, LatLng>();
            mapUidMarkerInfo = new HashMap<String, String>();
            adminLogin();
        }
        // Centres on the user at zoom 15. A drop pin is then added when the model's destination is
        // non-zero; this pin reads getDestLatitude/getDestLongitude, while navigationLoad reads
        // getmDestLatitude/getmDestLongitude.
        getCurrentUserLocation(mGoogleMap, 15);
        final LatLng dropCordinate = new LatLng(locationMapModel.getDestLatitude(), locationMapModel.getDestLongitude());
        if (locationMapModel.getDestLatitude() != 0 && locationMapModel.getDestLongitude() != 0)
            plotLocationMarker(dropCordinate);


    }

    /**
     * Setting the field to null makes repeated cancels harmless and marks the poll as stopped.
     */
    private void cancelLiveTrackerCallApiTimer() {
        if (mLiveTrackerApiCallTimer != null) {
            mLiveTrackerApiCallTimer.cancel();
            mLiveTrackerApiCallTimer = null;
        }
    }

    /**
     * The timer's ticks are ignored; only onFinish matters, and it starts the next poll.
     * apigetLatLongsToShow restarts this timer with 30000 ms on every response, so a new request
     * goes out about 30 seconds after the previous response arrives.
     */
    private void liveTrackerCallApiTimer(int timeout) {
        mLiveTrackerApiCallTimer = new CountDownTimer(timeout, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                adminLogin();
            }
        };
        mLiveTrackerApiCallTimer.start();
    }


    /**
     * Builds the tracking request from the stored credentials and the model's record id. The
     * request is posted to apiName, the same endpoint used for location updates.
     */
    public void adminLogin() {
        try {
            System.out.println("liveTracking : adminLogin();");
            SynomexPref mPref = new SynomexPref(App.getInstance().getApplicationContext());
            appSecretKey = mPref.getValue("authSecretKey");
            appAuthToken = mPref.getValue("authToken");
            final JSONObject liveTrackerRequestJson = new JSONObject();
            liveTrackerRequestJson.put("tokenKey", appAuthToken);
            liveTrackerRequestJson.put("secretKey", appSecretKey);
            liveTrackerRequestJson.put("recordID", locationMapModel.getRecordID());
            apigetLatLongsToShow apigetLatLongsToShow = new apigetLatLongsToShow();
            apigetLatLongsToShow.execute(liveTrackerRequestJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Fetches the tracked users' positions. A non-200 response or an exception leaves the result
     * as an empty or partial string.
     */
    private class apigetLatLongsToShow extends AsyncTask<JSONObject, Void, String> {

        @Override
        protected String doInBackground(JSONObject... params) {
            String strResponse = "";
            JSONObject jsonObject = params[0];
            HttpURLConnection conn = null;
            try {
                System.out.println("liveTracking : inRequest();");
                conn = (HttpURLConnection) new URL(apiName).openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // For POST only - START
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(jsonObject.toString());
                writer.flush();
                writer.close();
                os.close();
                // For POST only - END

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        strResponse += line;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return strResponse;
        }

        /**
         * The timer is restarted before parsing, so polling continues even when the response is
         * empty or malformed. A reply with status 0 holds, in data, a JSON array of object
         * strings. Each object has a geo field, named by the model's getLocationAddress or
         * "geoaddress" by default, whose coordinates list longitude first: [77.59, 12.97] becomes
         * LatLng(12.97, 77.59).
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            cancelLiveTrackerCallApiTimer();
            liveTrackerCallApiTimer(30000);
            JSONObject jsonObject = Utility.convertStringToJson(result);
            System.out.println("liveTracking : inresponse : " + result);
            try {
                int status = jsonObject.getInt("status");
                String data = jsonObject.getString("data");
                if (status == 0) {
                    JSONArray array = new JSONArray(data);
                    for (int i = 0; i < array.length(); i++) {
                        String text = array.getString(i);
                        JSONObject object = new JSONObject(text);
                        JSONObject geoaddress = (JSONObject) Utility.getJsonObjectValue(object, TextUtils.isEmpty(locationMapModel.getLocationAddress()) ? "geoaddress" : locationMapModel.getLocationAddress());
                        JSONArray coordinatesArray = (JSONArray) Utility.getJsonObjectValue(geoaddress, "coordinates");
                        Double lat = coordinatesArray.getDouble(1);
                        Double lon = coordinatesArray.getDouble(0);
                        String uid = Utility.getStringObjectValue(object, "userId");
                        String markerInfo = Utility.getStringObjectValue(object, "markerTooltip");
                        LatLng latLng = new LatLng(lat, lon);
                        // Positions are accumulated per userId. A tooltip is stored only when
                        // markerTooltip is non-empty.
                        mapUids.put(uid, latLng);
                        if (!TextUtils.isEmpty(markerInfo)) {
                            mapUidMarkerInfo.put(uid, markerInfo);
                        }
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (mapUids != null) {
                                addMarkers(mapUids);
                            }
                        }
                    });


                } else {
                    Log.e("Something went Wrong !!", "" + status);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each tap clears every marker and polyline, then reverse-geocodes the point synchronously on
     * the UI thread in English, asking for one result. If geocoding throws, the exception comes
     * before the marker is added, so nothing is drawn. When no geocoder is present, the map is
     * simply left cleared.
     */
    public void onMapTouch() {
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng position) {
                mGoogleMap.clear();
                final Geocoder geocoder = new Geocoder(getActivity(), Locale.ENGLISH);
                if (Geocoder.isPresent()) {
                    try {
                        List<Address> locaitonAddress = geocoder.getFromLocation(position.latitude, position.longitude, 1);
                        Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.car)).getBitmap();
                        Bitmap bitmapMarker = Bitmap.createScaledBitmap(b, 45, 80, false);
                        mGoogleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(position.latitude, position.longitude))
                                .title("" + locaitonAddress.toString())
                                .flat(true)
                                .anchor(0.5f, 0.5f)
                                .icon(BitmapDescriptorFactory.fromBitmap(bitmapMarker)));

                        StringBuilder stringBuilder;
                        if (locaitonAddress.size() > 0) {
                            Address address = locaitonAddress.get(0);
                            stringBuilder = new StringBuilder();
                            // Address lines are joined with a trailing space: lines "12 Main St"
                            // and "Springfield" give "12 Main St Springfield ". The result and the
                            // tapped coordinates are kept only when an address was found.
                            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                stringBuilder.append(address.getAddressLine(i)).append(" ");
                            }
                            resultAddress = stringBuilder.toString();

                            latitudeSelected = position.latitude;
                            longitudeSelected = position.longitude;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Origin and destination come from the model. Nothing is shown unless all four coordinates are
     * non-zero. The start button gets its own listener, then markers, the route and a zoom that
     * fits both points are applied.
     */
    private void navigationLoad() {
        originLatLng = new LatLng(locationMapModel.getLatitude(), locationMapModel.getLongitude());
        destLatLng = new LatLng(locationMapModel.getmDestLatitude(), locationMapModel.getmDestLongitude());
        if (isLatLngAvailable()) {
            etEnterLocation.setVisibility(View.GONE);
            etEnterDestination.setVisibility(View.GONE);
            btnStartNav.setVisibility(View.VISIBLE);
            btnStartNav.setText("Start Navigation");
            btnStartNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startNavigation();
                }
            });
            setMarkers(originLatLng, destLatLng);
            setMapRoute(originLatLng, destLatLng);
            setZoomMap();
        }
    }

    /**
     * The last passive fix is stored in location and later used as the search centre. The Search
     * button requires non-empty text, otherwise it shows an error on the field. On a valid search
     * it shows progress, hides the keyboard, and starts a nearby search with a 10000 metre radius
     * that matches places by name.
     */
    private void loadNearPlaces() {
        getCurrentUserLocation(mGoogleMap, 15);
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(getActivity().LOCATION_SERVICE);
        if (locationManager != null) {
            location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        }
        etEnterLocation.setVisibility(View.GONE);
        etEnterDestination.setHint("Enter Your Favorite Place");
        btnStartNav.setVisibility(View.VISIBLE);
        btnStartNav.setText("Search");
        btnStartNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etEnterDestination != null && !etEnterDestination.getText().toString().equals("")) {
                    Utility.setProgressVisiblity(progressDialog, true);
                    Utility.hideSoftKeyboard(getActivity(), getActivity().getWindow().getDecorView().getWindowToken());
                    APINearByPlaces aPINearByPlaces = new APINearByPlaces();
                    StringBuilder url = new StringBuilder();
                    url.append(getNearByPlaces(location.getLatitude(), location.getLongitude(), "10000", etEnterDestination.getText().toString(), ""));
                    aPINearByPlaces.execute(new String[]{String.valueOf(url)});
                } else {
                    etEnterDestination.setError("Please Enter Place !!");
                }
            }
        });
    }

    /**
     * Shown by the Search button and hidden once the nearby-search reply parses as JSON.
     */
    private ProgressDialog progressDialog;

    /**
     * Downloads nearby-search results; download errors are logged and produce an empty string.
     */
    private class APINearByPlaces extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            String data = "";
            try {
                data = downloadUrl(urls[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(String.valueOf(result));
            try {
                // The progress dialog is hidden only after the reply parses as a JSON object.
                JSONObject jsonObject = new JSONObject(result);
                Utility.setProgressVisiblity(progressDialog, false);
                String name = null, vicinity = null, icon = null, reference = null, placeid = null, id = null;
                double lat = 0.0, lng = 0.0;
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("results");
                    // On status OK the map is cleared and each result is read. A result missing
                    // id, place_id, reference, icon or geometry throws JSONException, which ends
                    // the loop; markers already requested still appear.
                    if (jsonObject.getString("status").equalsIgnoreCase("OK")) {
                        mGoogleMap.clear();
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(k);
                            id = jsonObject2.getString("id");
                            placeid = jsonObject2.getString("place_id");
                            if (!jsonObject2.isNull("name")) {
                                name = jsonObject2.getString("name");
                            }
                            if (!jsonObject2.isNull("vicinity")) {
                                vicinity = jsonObject2.getString("vicinity");
                            }
                            lat = jsonObject2.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                            lng = jsonObject2.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                            reference = jsonObject2.getString("reference");
                            icon = jsonObject2.getString("icon");
                            MarkerOptions markerOptions = new MarkerOptions();
                            LatLng latLng = new LatLng(lat, lng);
                            markerOptions.position(latLng);
                            markerOptions.title(name);
                            // The marker is added once its icon has been fetched in the background.
                            Ion
                                    .with(getActivity().getApplicationContext())
                                    .load(icon.toString())
                                    .asBitmap()
                                    .setCallback((e, bitmap) -> {
                                        if (bitmap != null) {
                                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                                            mGoogleMap.addMarker(markerOptions);
                                        }
                                    });
                            // The camera moves to each result in turn, so it ends on the last one
                            // at zoom 11. The input is also cleared on every pass.
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 11);
                            mGoogleMap.animateCamera(cameraUpdate);
                            etEnterDestination.setText("");
                        }
                        Toast.makeText(getActivity(), "" + jsonArray.length() + " Supermarkets found!", Toast.LENGTH_LONG).show();
                    } else if (jsonObject.getString("status").equalsIgnoreCase("OK")) {
                        Toast.makeText(getActivity(), "No Supermarket found in 5KM radius!!!", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "parseLocationResult: Error=" + e.getMessage());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The source icon is the downloaded source icon, then the map pin, otherwise the Maps default
     * marker; the car bitmap is not used here. The destination marker, not the source, is stored
     * in marker.
     */
    public void setMarkers(LatLng source, LatLng destination) {

        MarkerOptions markerOptions = new MarkerOptions()
                .position(source)
                .title("Your Location")
                .flat(true)
                .anchor(0.5f, 0.5f);
        if (mSourceIconBitmap != null)
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mSourceIconBitmap));
        else if (iconFromUrl != null)
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconFromUrl));
        mGoogleMap.addMarker(markerOptions);
        MarkerOptions destOptions = new MarkerOptions()
                .position(destination)
                .title("Destination");
        if (mDestIconBitmap != null)
            destOptions.icon(BitmapDescriptorFactory.fromBitmap(mDestIconBitmap));
        else
            destOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        marker = mGoogleMap.addMarker(destOptions);
    }

    /**
     * The autocomplete adapter is limited to the model's country list. When the two points are not
     * both available, the from/to inputs are shown and text watchers are installed. When they are
     * available, isShowCarMarker is cleared.
     */
    private void setUpNavigation() {
        dataAdapter = new GooglePlacesAutocompleteAdapter(getActivity(), R.id.locationTextView, locationMapModel.getSearchByCountriesList());

        listView.setAdapter(dataAdapter);
        listView.setTextFilterEnabled(true);

        if (!isLatLngAvailable()) {
            isShowCarMarker = true;
            layoutFromTo.setVisibility(View.VISIBLE);
            acceptUserInputAction();
        } else if (originLatLng != null && originLatLng.latitude == 0 && originLatLng.longitude == 0) {
            isShowCarMarker = true;
            layoutFromTo.setVisibility(View.VISIBLE);
            etEnterLocation.setHint("Your Location");
            etEnterLocation.setEnabled(false);
            originLatLng = currentLatLng;
        } else {
            isShowCarMarker = false;
        }
    }

    /**
     * Both fields share a single suggestion list. Each watcher records which field is being edited
     * in addressType before filtering, and that value decides which point a tapped suggestion
     * fills. Empty text hides the list.
     */
    public void acceptUserInputAction() {

        etEnterLocation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                addressType = ADDRESS_TYPE_SOURCE;
                dataAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                listView.setVisibility(View.VISIBLE);
                if (s.toString().isEmpty()) {
                    listView.setVisibility(View.GONE);
                }
            }
        });

        etEnterDestination.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                addressType = ADDRESS_TYPE_DESTINATION;
                dataAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                listView.setVisibility(View.VISIBLE);
                if (s.toString().isEmpty()) {
                    listView.setVisibility(View.GONE);
                }
            }
        });

        // Both branches start the same place-details download. The origin-or-destination choice is
        // made later in DownloadLatLongTask from addressType.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                placeModel = (PlaceModel) adapterView.getAdapter().getItem(index);
                buildGoogleApiClient();
                if (addressType == ADDRESS_TYPE_SOURCE) {
                    DownloadLatLongTask downloadLatLongTask = new DownloadLatLongTask();
                    downloadLatLongTask.execute(getLatLongFromPlaceId(placeModel.getPlaceId()));
                } else {
                    DownloadLatLongTask downloadLatLongTask = new DownloadLatLongTask();
                    downloadLatLongTask.execute(getLatLongFromPlaceId(placeModel.getPlaceId()));
                }

            }
        });
    }

    /**
     * Builds a Place Details URL; the place id is inserted as-is, without URL encoding.
     */
    public String getLatLongFromPlaceId(String strAddress) {
        String url = "";
        url = "https://maps.googleapis.com/maps/api/place/details/json?placeid=" + strAddress + "&key=" + Utility.getMapApiKey();
        return url;
    }

    /**
     * Fits both points with padding of 30% of the screen width: a 1080-pixel-wide screen gives 324
     * pixels. Screen size, not map view size, is passed, so the fit assumes the map fills the
     * screen. The same update is applied instantly and then animated. An IllegalStateException is
     * caught and printed.
     */
    private void setZoomMap(LatLng source, LatLng destination) {
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(source);
            builder.include(destination);
            LatLngBounds bounds = builder.build();

            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            int padding = (int) (width * 0.30); // offset from edges of the map: 30% of screen width

            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            mGoogleMap.moveCamera(cu);
            mGoogleMap.animateCamera(cu);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fit as the two-argument version, using the fields originLatLng and destLatLng.
     */
    private void setZoomMap() {
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(originLatLng);
            builder.include(destLatLng);
            LatLngBounds bounds = builder.build();

            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            int padding = (int) (width * 0.30); // offset from edges of the map: 30% of screen width

            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            mGoogleMap.moveCamera(cu);
            mGoogleMap.animateCamera(cu);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    /**
     * Clearing the map removes both endpoint markers; only the side just chosen is redrawn here,
     * and DownloadLatLongTask redraws both once both points exist. The start button is wired to
     * this fragment's onClick only when both fields have text.
     */
    private void updateMapViewOnAddressSelection(String address) {
        mGoogleMap.clear();
        if (addressType == ADDRESS_TYPE_SOURCE) {
            // setText fires the field's text watcher, which refilters and shows the list again.
            // Hiding the list therefore has to happen at the end of this method.
            etEnterLocation.setText("" + address);
            Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.car)).getBitmap();
            Bitmap bitmapMarker = Bitmap.createScaledBitmap(b, 45, 80, false);
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(originLatLng)
                    .title("Your Location")
                    .flat(true)
                    .anchor(0.5f, 0.5f);
            if (iconFromUrl != null)
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconFromUrl));
            else
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmapMarker));
            sourceMarker = mGoogleMap.addMarker(markerOptions);
        } else {
            etEnterDestination.setText("" + address);

            destMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(destLatLng)
                    .title("Destination")
                    .icon(BitmapDescriptorFactory.defaultMarker(
                            BitmapDescriptorFactory.HUE_RED)));
        }

        if (!etEnterLocation.getText().toString().isEmpty() && !etEnterDestination.getText().toString().isEmpty()) {
            btnStartNav.setVisibility(View.VISIBLE);
            btnStartNav.setOnClickListener(NewMapFragment.this);
        }
        Utility.hideSoftKeyboard(getActivity(), getActivity().getWindow().getDecorView().getWindowToken());
        listView.setVisibility(View.GONE);
    }

    /**
     * radius is in metres and the name filter is URL-encoded: "coffee shop" becomes
     * "coffee%20shop". The types value is appended unencoded.
     */
    public String getNearByPlaces(double latitude, double longitude, String radius, String type, String types) {
        String url = "";
        url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?" + "location=" + latitude + "," + longitude + "&radius=" + radius + "&name=" + Uri.encode(type) + "&types=" + types + "&key=" + Utility.getMapApiKey();
        return url;
    }

    /**
     * Resolves a chosen place id to coordinates. Download errors give an empty string.
     */
    private class DownloadLatLongTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            String data = "";
            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject mJsonObject = Utility.convertStringToJson(result);
            if (mJsonObject != null) {

                try {
                    // The point is read from result.geometry.location. addressType is read when
                    // the reply arrives, so it reflects the field edited last, not the one edited
                    // when the request was sent.
                    JSONObject addressJsonObject = mJsonObject.getJSONObject("result");
                    JSONObject locJsonObject = addressJsonObject.getJSONObject("geometry").getJSONObject("location");
                    if (addressType == ADDRESS_TYPE_SOURCE) {
                        originLatLng = new LatLng(locJsonObject.getDouble("lat"), locJsonObject.getDouble("lng"));
                    } else {
                        destLatLng = new LatLng(locJsonObject.getDouble("lat"), locJsonObject.getDouble("lng"));
                    }
                    updateMapViewOnAddressSelection(placeModel.getTitleAddress() + ", " + placeModel.getDescription());
                    // Once both points are known, both markers, the route and a zoom that fits
                    // them are drawn on top of what updateMapViewOnAddressSelection left.
                    if (isLatLngAvailable()) {
                        setMarkers(originLatLng, destLatLng);
                        setMapRoute(originLatLng, destLatLng);
                        setZoomMap();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the previous current-location marker with a flat, centred one at the given point,
     * using the map pin icon or the car bitmap. onLocationChanged calls this before updating
     * currentLatLng, so the animation runs from the previous position to the new fix in
     * mLastLocation.
     */
    public void myCurrentLcoationaddMarker(GoogleMap googleMap, double latitude, double longitude) {

        Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.car)).getBitmap();
        Bitmap bitmapMarker = Bitmap.createScaledBitmap(b, 45, 80, false);
        mGoogleMap = googleMap;
        LatLng mLatLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
        if (crntLcoationMarker != null) {
            crntLcoationMarker.remove();
        }
        MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(latitude, longitude));
        if (iconFromUrl != null)
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconFromUrl)).flat(true).anchor(0.5f, 0.5f);
        else
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmapMarker)).flat(true).anchor(0.5f, 0.5f);
        crntLcoationMarker = mGoogleMap.addMarker(markerOptions);

        bearingBetweenLocations(originLatLng, currentLatLng);

        animateMarker(currentLatLng, mLatLng, crntLcoationMarker);

        markerCount = 1;
        if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
    }

    /**
     * Initial great-circle bearing from the first point to the second, in degrees normalised to
     * the range 0 to 360. Radians use 3.14159 while the degree conversion uses Math.PI. Example:
     * from (0,0) to (0,1), x is 0 and y is positive, so atan2 gives 90 (east); from (0,0) to
     * (1,0), y is 0 and the result is 0 (north).
     */
    private double bearingBetweenLocations(LatLng latLng1, LatLng latLng2) {

        double PI = 3.14159;
        double lat1 = latLng1.latitude * PI / 180;
        double long1 = latLng1.longitude * PI / 180;
        double lat2 = latLng2.latitude * PI / 180;
        double long2 = latLng2.longitude * PI / 180;

        double dLon = (long2 - long1);

        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2)
                * Math.cos(dLon);

        double brng = Math.atan2(y, x);

        brng = Math.toDegrees(brng);
        brng = (brng + 360) % 360;

        return brng;
    }

    /**
     * Moves the marker by linear interpolation over 3000 ms, posting a frame about every 16 ms. At
     * 1500 ms, t is 0.5 and the marker sits halfway between the two points. The Handler binds to
     * the calling thread's looper, so this must run on a thread that has one, such as the main
     * thread.
     */
    private void animateMarker(final LatLng startPosition, final LatLng nextPosition, final Marker mMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();

        handler.post(new Runnable() {
            long elapsed;
            float t;
            float v;

            @Override
            public void run() {
                elapsed = SystemClock.uptimeMillis() - start;
                t = elapsed / 3000f;
                v = interpolator.getInterpolation(t);
                LatLng currentPosition = new LatLng(startPosition.latitude * (1 - t) + nextPosition.latitude * t, startPosition.longitude * (1 - t) + nextPosition.longitude * t);
                mMarker.setPosition(currentPosition);
                mMarker.setFlat(true);
                if (t < 1) {
                    handler.postDelayed(this, 16);
                } else {
                    mMarker.setVisible(true);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView must receive lifecycle calls from the fragment.
        mapView.onResume();
        // The client and location request are rebuilt only when Play services are available.
        // connect() is asynchronous, so updates usually start from onConnected rather than from
        // the isConnected check below.
        if (getServicesAvailable()) {
            buildGoogleApiClient();
            createLocationRequest();
        }
        googleApiClient.connect();
        super.onResume();

        if (googleApiClient.isConnected()) {
            startLocationUpdates();
        }
    }


    /**
     * Forwards destruction to the MapView and stops the 30-second poll timer, so no new tracking
     * request is started from the timer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        cancelLiveTrackerCallApiTimer();
    }


    /**
     * Admin-mode tracking state, created in onMapReady. mapUids holds the latest position per user
     * id. mapUidsold holds the positions of the previous round. mapUidMarkerInfo holds tooltip
     * text, and mapUseridMarkerId holds the marker per user id.
     */
    private HashMap<String, LatLng> mapUids, mapUidsold;
    private HashMap<String, String> mapUidMarkerInfo;
    private HashMap<String, Marker> mapUseridMarkerId;

    /**
     * A user present in the previous round has its marker animated from the old position to the
     * new one and is removed from mapUidsold. An unseen user gets a new marker. Whatever remains
     * in mapUidsold after the loop has no entry in the input.
     */
    private void addMarkers(HashMap<String, LatLng> uidLatLngMap) {
        try {
            Iterator iterator = uidLatLngMap.keySet().iterator();

            int i = 0;
            while (iterator.hasNext()) {

                final String uid = (String) iterator.next();
                LatLng uidNewLtLg = uidLatLngMap.get(uid);

                if (i == 0) {
                    i++;
                }

                if (mapUidsold.containsKey(uid)) {
                    LatLng prevLatlng = mapUidsold.get(uid);
                    animateMarker(prevLatlng, uidNewLtLg, mapUseridMarkerId.get(uid));
                    mapUseridMarkerId.put(uid, mapUseridMarkerId.get(uid));
                    mapUidsold.remove(uid);
                } else {
                    plotNewMarker(uid, uidNewLtLg);
                }
            }

            // users missing from the latest response lose their markers
            if (!mapUidsold.isEmpty()) {
                Set<String> set = mapUidsold.keySet();
                for (int k = 0; k < mapUidsold.size(); k++) {
                    for (String keyUserId : set) {
                        Marker mMarker = mapUseridMarkerId.get(keyUserId);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mapUseridMarkerId.get(keyUserId).remove();
                            }
                        });
                        mapUseridMarkerId.remove(keyUserId);
                    }
                }
            }
            // The input replaces the previous round, so the next call compares against these
            // positions. For example, if the previous round was {A,B} and the input is {A,C}, A
            // animates, C is added, B's marker is removed, and the stored round becomes {A,C}.
            mapUidsold.clear();
            mapUidsold.putAll(uidLatLngMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the map pin icon when downloaded, otherwise the car bitmap, at 0.91 alpha. A tooltip,
     * when present, becomes title, snippet and tag; the info window adapter renders the tag as
     * HTML. The marker is recorded per user id for later animation or removal.
     */
    private void plotNewMarker(String uid, LatLng startLatLng) {
        Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.car)).getBitmap();
        Bitmap bitmapMarker = Bitmap.createScaledBitmap(b, 45, 80, false);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(startLatLng)
                .flat(true)
                .alpha(0.91f)
                .anchor(0.5f, 0.5f);
        if (iconFromUrl != null)
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconFromUrl));
        else
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmapMarker));
        newMarker = mGoogleMap.addMarker(markerOptions);
        if (mapUidMarkerInfo.get(uid) != null) {
            newMarker.setTitle(mapUidMarkerInfo.get(uid));
            newMarker.setSnippet(mapUidMarkerInfo.get(uid));
            newMarker.setTag(mapUidMarkerInfo.get(uid));
        }
        mapUseridMarkerId.put(uid, newMarker);
    }

    /**
     * Flat, centred pin using the drop-location drawable; newMarker is overwritten with it.
     */
    private void plotLocationMarker(LatLng dropCordinate) {
        MarkerOptions markerOptions = new MarkerOptions().position(dropCordinate).flat(true).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.drop_location));
        newMarker = mGoogleMap.addMarker(markerOptions);
    }

    /**
     * Every page is a MapEconomyFragment built from the same item list, the Economy category. Each
     * getItem call overwrites mapEconomyFragment, so the field refers to the page created last.
     * The count starts at 3 and is replaced by setNumOfPages.
     */
    class MapPagerAdapter extends FragmentPagerAdapter {
        private int NUM_ITEMS = 3;
        private ArrayList<MapModel> list;


        public MapPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            if (position < NUM_ITEMS) {
                mapEconomyFragment = MapEconomyFragment.newInstance(list);
                return mapEconomyFragment;
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        public void setNumOfPages(int size) {
            this.NUM_ITEMS = size;
        }

        public void setItemList(ArrayList<MapModel> mapModels) {
            this.list = mapModels;
        }
    }

    /**
     * Posts one location fix to apiName. A reply with status 0 is logged as a success and any
     * other status as a failure. A reply missing status, data or error throws, and the exception
     * is printed instead.
     */
    private class APISendLatLongAddress extends AsyncTask<JSONObject, Void, String> {

        @Override
        protected String doInBackground(JSONObject... params) {
            String strResponse = "";
            JSONObject jsonObject = params[0];
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(apiName).openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // For POST only - START
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(jsonObject.toString());
                writer.flush();
                writer.close();
                os.close();
                // For POST only - END

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        strResponse += line;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject jsonObject = Utility.convertStringToJson(result);

            try {
                int status = jsonObject.getInt("status");
                String data = jsonObject.getString("data");
                String error = jsonObject.getString("error");
                if (status == 0) {
                    Log.e("LatLong Updated Successfully", "" + status);
                } else {
                    Log.e("Something went Wrong !!", "" + status);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Downloads the Directions response, then hands the text to ParserTask from the UI thread.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            String data = "";
            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }


    /**
     * DataParser turns the Directions JSON into routes, each a list of points with "lat" and "lng"
     * strings. A parse failure leaves the result null, which is only logged.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DataParser parser = new DataParser();
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            if (result == null || result.isEmpty()) {
                Log.e("ParserTask", "result is null");
            } else {
                // points and lineOptions are rebuilt for each route, so only the polyline for the
                // last route in the list reaches the map. It is drawn black and geodesic.
                for (int i = 0; i < result.size(); i++) {
                    points = new ArrayList();
                    lineOptions = new PolylineOptions();
                    lineOptions.geodesic(true);
                    lineOptions.color(Color.BLACK);
                    List<HashMap<String, String>> path = result.get(i);
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);
                        double lat = Double.parseDouble(String.valueOf(point.get("lat")));
                        double lng = Double.parseDouble(String.valueOf(point.get("lng")));
                        LatLng position = new LatLng(lat, lng);
                        points.add(position);
                    }

                    lineOptions.addAll(points);

                }
            }
            if (lineOptions == null || points == null) {
                isShowingRoute = false;
                return;
            } else {
                // The added polyline is kept in polylines, and its points are copied into
                // polylinePoints, replacing the previous route's points.
                polylines.add(mGoogleMap.addPolyline(lineOptions));
                polylinePoints.clear();
                polylinePoints.addAll(lineOptions.getPoints());
                isShowingRoute = true;
            }
        }
    }

    /**
     * Posts a JSON body to a fixed nearby-location endpoint and handles the reply exactly like
     * APISendLatLongAddress: status 0 is logged as a success, any other status as a failure, and a
     * missing field is printed as an exception.
     */
    private class APISendLatLongAddressToShowNearByCars extends AsyncTask<JSONObject, Void, String> {

        @Override
        protected String doInBackground(JSONObject... params) {
            String strResponse = "";
            JSONObject jsonObject = params[0];
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL("https://tracking.example/app/find_nearby_location").openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // For POST only - START
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(jsonObject.toString());
                writer.flush();
                writer.close();
                os.close();
                // For POST only - END

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        strResponse += line;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject jsonObject = Utility.convertStringToJson(result);

            try {
                int status = jsonObject.getInt("status");
                String data = jsonObject.getString("data");
                String error = jsonObject.getString("error");
                if (status == 0) {
                    Log.e("LatLong Updated Successfully", "" + status);
                } else {
                    Log.e("Something went Wrong !!", "" + status);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
