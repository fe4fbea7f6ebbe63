/*
 * Shows a Google map whose behaviour is set by flags in the LocationMapModel passed in the intent:
 * drawing and following a driving route between two points, searching nearby places, or letting
 * the user tap the map to pick an address that goes back to the caller. onCreate finds the views,
 * reads the model in loadBundleData and requests the map; onMapReady then sets the map up for the
 * chosen flags. A GoogleApiClient, rebuilt in onResume, sends fused location fixes to
 * onLocationChanged. During navigation, each fix moves the car marker, redraws the route and posts
 * the reverse-geocoded address to a backend. Network work runs in AsyncTask subclasses whose
 * onPostExecute methods update the shared endpoint, polyline and marker fields on the UI thread.
 */
package com.synomex;

import android.Manifest;
import android.annotation.TargetApi;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.tabs.TabLayout;
import com.koushikdutta.ion.Ion;
import com.synomex.adapter.GooglePlacesAutocompleteAdapter;
import com.synomex.adapter.PlacesAutocompleteAdapterPredictions;
import com.synomex.constant.AppConstant;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.fragment.MapEconomyFragment;
import com.synomex.model.LocationMapModel;
import com.synomex.model.MapModel;
import com.synomex.model.PlaceModel;
import com.synomex.pref.SynomexPref;
import com.synomex.synchronizer.GetNearByPlacesClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.DataParser;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements the map, pager, click, Play services connection and location listener
 * interfaces itself, so all of those callbacks share this object's fields instead of separate
 * listener objects.
 */
public class MapActivity extends BaseCompatActivity implements OnMapReadyCallback, ViewPager.OnPageChangeListener,
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Request code used by the static startActivityForResult helper near the bottom; a caller
     * compares its onActivityResult requestCode with this value to read the address extras.
     */
    public static final int RESULT_CODE_MAP_GET_ADDRESS = 2304;
    /**
     * Request code sent with every runtime location permission request made in this class.
     */
    private static final int REQUEST_LOCATION = 0;
    public static final String TAG = MapActivity.class.getSimpleName();
    private GoogleApiClient googleApiClient;
    private WebView webviewConfirm;
    /**
     * Built only in createLocationRequest, which onResume calls when Play services are available;
     * startLocationUpdates hands it to the fused provider, so it has to exist before updates are
     * requested.
     */
    private LocationRequest mLocationRequest;
    private MapView mapView;
    public Toolbar mToolbar;
    private GoogleMap mGoogleMap;
    /**
     * Most recent fix, set from onLocationChanged and refreshed from the fused provider in
     * displayLocation; addMarker and myCurrentLcoationaddMarker read its coordinates directly, so
     * they rely on it being set first.
     */
    private Location mLastLocation;
    private AutoCompleteTextView autoCompleteTextViewLocation;
    private AutoCompleteTextView autoCompleteTextViewDest;
    private Button btnStartNav;
    private EditText etEnterLocation;
    private EditText etEnterDestination;
    private RelativeLayout layoutFromTo;
    private LinearLayout layoutSelectRide;
    private String data = "";
    private int status;
    private PlaceModel placeModel;
    private GooglePlacesAutocompleteAdapter dataAdapter;
    Context context;
    List<String> list;

    int zoomLevel = 10;
    /**
     * LatLng points of the route being built in ParserTask; set to null when the last directions
     * response held no routes.
     */
    private ArrayList points = null;
    /**
     * Counts the car marker that addMarker places, 0 before the first one and 1 after. At 1, later
     * addMarker calls only animate crntLcoationMarker and add nothing new.
     */
    private int markerCount;
    /**
     * Values for addressType, telling whether the suggestion list and the next place-details
     * download belong to the source field or the destination field.
     */
    private final int ADDRESS_TYPE_SOURCE = 0x01;
    private final int ADDRESS_TYPE_DESTINATION = 0x02;
    /**
     * The text watchers set this on every keystroke, and DownloadLatLongTask reads it only when
     * its download finishes, so the field edited last decides which endpoint the result fills.
     */
    private int addressType;
    /**
     * Latest fix, used as the centre for nearby-place searches; set from onLocationChanged and, in
     * nearby mode, from the passive provider in onMapReady.
     */
    private Location location = null;
    private PolylineOptions lineOptions = null;
    private boolean mRequestingLocationUpdates = false;
    private Marker marker = null;
    private boolean isMarkerRotating;
    private Marker sourceMarker = null, destMarker = null;
    /**
     * Copied from the model in loadBundleData; 1 makes onMapReady set up route drawing and the
     * from/to inputs instead of map-tap selection.
     */
    private int isNavigation;
    /**
     * Copied from the model in loadBundleData; 1 makes onMapReady set up nearby search and makes
     * map taps do nothing.
     */
    private int isLoadNearbyPlaces;
    /**
     * Coordinates of the last map tap that reverse-geocoded to at least one address; returned as
     * extra_latitude and extra_longitude, and 0.0 when no tap qualified.
     */
    private double latitudeSelected, longitudeSelected;
    /**
     * Route endpoints. Markers, the route and the fit-to-bounds zoom are drawn only once
     * isLatLngAvailable accepts both; getDirectionsUrl overwrites them with whatever pair it is
     * asked to route.
     */
    private LatLng originLatLng, destLatLng;
    private LocationMapModel locationMapModel;
    private Button buttonContinue;
    /**
     * Address lines of the last qualifying map tap, joined with spaces; null until such a tap, and
     * returned to the caller as extra_map_click_address_details.
     */
    private String resultAddress;
    /**
     * Set by startNavigation. From then on each location fix redraws the car marker and the route
     * and reports the address.
     */
    private boolean isNavigationStart = false;
    private boolean isShowCarMarker = false;
    /**
     * Car marker that follows the user during navigation; myCurrentLcoationaddMarker removes and
     * replaces it on each fix.
     */
    Marker crntLcoationMarker;
    private JSONObject jsonObjectcurrentLocation;
    private JSONObject jsonObjectAddress;
    /**
     * Guards the single custom nearby-places request made on the first non-null fix in tab mode;
     * it is cleared before that request starts.
     */
    boolean isCurrentLocation = true;


    private ViewPager viewPagerMapLayout;
    private MapPagerAdapter mapPagerAdapter;
    private MapEconomyFragment mapEconomyFragment;
    /**
     * Ride categories keyed by name, in the order they were parsed; filled from the embedded json
     * only in navigation mode. onPageSelected turns a pager position into a key through this
     * order.
     */
    private LinkedHashMap<String, ArrayList<MapModel>> mapMap = new LinkedHashMap<>();
    private TextView tvCategory;
    private TextView tvSpeciality;
    /**
     * Filled from preferences on every sendLatLongAddress call and copied into the JSON that gets
     * posted.
     */
    private String appAuthToken = "", appSecretKey = "", appRecordId = "";
    /**
     * Last response body from the save-location post. It persists across calls, so a failed post
     * returns the previous body, or an empty string if no post has succeeded yet.
     */
    private String finalResult = "";
    /**
     * A new dialog replaces this on each nearby search; the completion callbacks hide whichever
     * dialog the field holds when they finish.
     */
    private ProgressDialog progressDialog;

    /**
     * Sample ride data parsed by initMapLayout: each top-level key is a category, and its array
     * holds objects with category, speciality, imagePath and fare strings for the pager.
     */
    public static String json = "{\n" +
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
    public TabLayout tabLayout;
    /**
     * Suggestion list shared by both address inputs; the adapter is attached in setUpNavigation.
     */
    public ListView  listView;
    public AutoCompleteTextView editSearch;
    public Button buttonExplore;
    public ImageButton searchTeacherButton;
    /**
     * Last response of the custom nearby-places request, kept so the keyword box can refilter
     * markers without a new request; null until that request succeeds.
     */
    public JSONObject resultNearByLocation;

    /**
     * Returns true only when Play services report SUCCESS. For an error the user can resolve, it
     * shows the platform error dialog with request code 0; otherwise it shows a toast. In both
     * failure cases onResume skips rebuilding the client and the location request.
     */
    public boolean getServicesAvailable() {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int availability = api.isGooglePlayServicesAvailable(this);
        if (availability == ConnectionResult.SUCCESS) {
            return true;
        } else if (api.isUserResolvableError(availability)) {
            Dialog dialog = api.getErrorDialog(this, availability, 0);
            dialog.show();
        } else {
            Toast.makeText(this, "Cannot Connect To Play Services", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Creates the client but does not connect it, with the location API and both Places APIs; this
     * activity receives its connection callbacks. onResume calls this again on every resume,
     * replacing the previous client before connecting.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();
    }

    /**
     * Requests high-accuracy fixes at the intervals and minimum displacement from AppConstant; the
     * fused provider delivers no faster than the fastest interval and skips moves smaller than the
     * displacement.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(AppConstant.UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(AppConstant.FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(AppConstant.DISPLACEMENT);
    }

    /**
     * Order matters here: the input views must be found before loadBundleData, which hides or
     * shows them, and loadBundleData must run before setupToolbar, initTabLayout and setWebView,
     * which all read locationMapModel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synomex.R.layout.activity_map);

        // Created before anything can draw a route, because ParserTask and onLocationChanged add
        // to and clear these lists.
        polylines = new ArrayList<>();
        polylinePoints = new ArrayList<>();
        isMarkerRotating = true;
        Bundle startExtras = getIntent().getExtras();
        // The model is read here, ahead of loadBundleData, so the ride categories are parsed
        // before the pager is filled; only navigation mode gets them.
        LocationMapModel startModel = startExtras != null ? (LocationMapModel) startExtras.getParcelable("mapLocationModel") : null;
        if (startModel != null && startModel.getIsNavigation() == 1)
            try {
                initMapLayout();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        // If GPS is off, asks to turn it on before the location client is built.
        if (!Utility.isGPSEnabled()) {
            Utility.turnGPSOn(this);
        }

        buildGoogleApiClient();
        mapView = (MapView) findViewById(com.synomex.R.id.map);
        markerCount = 0;
        listView = (ListView) findViewById(com.synomex.R.id.lvPlaces);
        viewPagerMapLayout = (ViewPager) findViewById(com.synomex.R.id.viewPagerMapLayout);
        mapPagerAdapter = new MapPagerAdapter(getSupportFragmentManager());
        viewPagerMapLayout.setAdapter(mapPagerAdapter);

        // The pager starts on the Economy list with one page per category: three pages with the
        // embedded json. Outside navigation mode mapMap is empty, so the page count is 0 and the
        // list is null.
        mapPagerAdapter.setItemList(mapMap.get("Economy"));
        mapPagerAdapter.setNumOfPages(mapMap.size());
        mapPagerAdapter.notifyDataSetChanged();

        viewPagerMapLayout.setOnPageChangeListener(this);
        etEnterLocation = findViewById(com.synomex.R.id.etEnterLocation);
        etEnterDestination = findViewById(com.synomex.R.id.etEnterDestination);
        layoutFromTo = findViewById(com.synomex.R.id.layoutFromTo);
        layoutSelectRide = findViewById(com.synomex.R.id.layoutSelectRide);
        buttonContinue = findViewById(com.synomex.R.id.buttonContinue);
        buttonContinue.setOnClickListener(this);
        btnStartNav = findViewById(com.synomex.R.id.btnStartNav);

        // MapView.onCreate has to be forwarded before getMapAsync. onMapReady then fires once the
        // map can be used, and every method touching mGoogleMap depends on that.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        // Initialising the maps library lets BitmapDescriptorFactory and CameraUpdateFactory be
        // used before onMapReady hands over the map.
        MapsInitializer.initialize(this);

        loadBundleData();
        setupToolbar();
        initTabLayout();
        setWebView();
        loadUrl();
    }

    /**
     * Adds two tabs from string resources, shown only when the model's tab flag is 1. The second
     * tab reveals the keyword box, where a search filters the cached custom nearby result by name
     * instead of calling the network.
     */
    private void initTabLayout() {
        tabLayout = findViewById(com.synomex.R.id.tabs);
        searchTeacherButton = findViewById(com.synomex.R.id.button_search_teacher);
        buttonExplore = findViewById(com.synomex.R.id.button_bottom);
        buttonExplore.setOnClickListener(this);
        editSearch = findViewById(com.synomex.R.id.edittext_search_by_key);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.addTab(tabLayout.newTab().setText(Utility.getResString(com.synomex.R.string.near_me_tab)));
        tabLayout.addTab(tabLayout.newTab().setText(Utility.getResString(com.synomex.R.string.search_teacher_tab)));

        int isTabAvailable = locationMapModel.getIsShowTab();
        tabLayout.setVisibility(isTabAvailable == 1 ? View.VISIBLE : View.GONE);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 hides the keyword search row; any other position shows it.
                if (tab.getPosition() == 0) {
                    findViewById(R.id.search_by_key_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.search_by_key_layout).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        searchTeacherButton.setOnClickListener(this);
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only the search IME action is consumed, and it returns true whether or not the
                // text was empty. Other actions return false and fall through to the default
                // handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(editSearch.getText().toString().trim())) {
                        parseNearByPlacesResponse(resultNearByLocation, editSearch.getText().toString());
                        Utility.hideSoftKeyboard(MapActivity.this, getWindow().getDecorView().getWindowToken());
                    } else {
                        Toast.makeText(MapActivity.this, "Please enter name", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return handled;
            }
        });
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box shows every cached place again, because it reparses with no
                // filter.
                if (TextUtils.isEmpty(s)) {
                    parseNearByPlacesResponse(resultNearByLocation, null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Binds the places autocomplete adapter, limited to the model's country list, to the
     * suggestion list. If either endpoint is missing or has a zero coordinate, the from/to inputs
     * are shown and their watchers attached so the user can pick both. If both endpoints came in
     * the intent, the car-marker flag is cleared and no inputs are wired.
     */
    private void setUpNavigation() {
        dataAdapter = new GooglePlacesAutocompleteAdapter(this, com.synomex.R.id.locationTextView, locationMapModel.getSearchByCountriesList());
        listView.setAdapter(dataAdapter);
        listView.setTextFilterEnabled(true);

        if (!isLatLngAvailable()) {

            isShowCarMarker = true;
            layoutFromTo.setVisibility(View.VISIBLE);
            acceptUserInputAction();
        } else if (originLatLng.latitude == 0 && originLatLng.longitude == 0) {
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
     * Both inputs share one suggestion list and one adapter. The watcher that fired last sets
     * addressType, which decides which endpoint the chosen suggestion fills.
     */
    private void acceptUserInputAction() {
        etEnterLocation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                addressType = ADDRESS_TYPE_SOURCE;
                // The adapter's Filter runs the query in the background and publishes the results
                // to the list later, so the list contents trail the typed text briefly.
                dataAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The list is shown for any non-empty text and hidden again when the field is
                // emptied.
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

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                // The tapped suggestion is kept in placeModel because DownloadLatLongTask later
                // reads its title and description for the input text.
                placeModel = (PlaceModel) parent.getAdapter().getItem(position);
                // Rebuilds the client if it is missing, without connecting it; the place details
                // below are fetched over HTTP, not through the client.
                if (googleApiClient == null) buildGoogleApiClient();
                // Both branches download the same place-details URL. The endpoint to fill is
                // chosen only when the download finishes, from addressType at that moment.
                if (addressType == ADDRESS_TYPE_SOURCE) {
                    DownloadLatLongTask downloadTask = new DownloadLatLongTask();
                    downloadTask.execute(getLatLongFromPlaceId(placeModel.getPlaceId()));
                } else {
                    DownloadLatLongTask downloadTask = new DownloadLatLongTask();
                    downloadTask.execute(getLatLongFromPlaceId(placeModel.getPlaceId()));
                }
            }
        });
    }

    /**
     * Clears all markers and polylines, then draws only the endpoint just picked: a car marker at
     * originLatLng for the source, or a red marker at destLatLng for the destination. setText
     * fires the field's watcher again, which reopens the suggestion list, so hiding the list as
     * the last step is what closes it. The start button appears and is bound to onClick once both
     * fields hold text.
     */
    private void updateMapViewOnAddressSelection(final String address) {
        mGoogleMap.clear();
        if (addressType == ADDRESS_TYPE_SOURCE) {
            etEnterLocation.setText("" + address);

            // The car drawable is scaled to 45 by 80 pixels without filtering, the size used for
            // every car marker in this class.
            Bitmap carBitmap = ((BitmapDrawable) getResources().getDrawable(com.synomex.R.drawable.car)).getBitmap();
            carBitmap = Bitmap.createScaledBitmap(carBitmap, 45, 80, false);
            // Flat and anchored at its centre, so the car turns about its middle and lies on the
            // ground when the map is tilted.
            MarkerOptions markerOptions = new MarkerOptions().position(originLatLng).title("Your Location")
                    .flat(true).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(carBitmap));
            sourceMarker = mGoogleMap.addMarker(markerOptions);
            sourceMarker.showInfoWindow();
        } else {
            etEnterDestination.setText("" + address);
            destMarker = mGoogleMap.addMarker(new MarkerOptions().position(destLatLng).title("Destination").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            destMarker.showInfoWindow();
        }
        if (!etEnterLocation.getText().toString().isEmpty() && !etEnterDestination.getText().toString().isEmpty()) {
            btnStartNav.setVisibility(View.VISIBLE);
            btnStartNav.setOnClickListener(this);
        }
        Utility.hideSoftKeyboard(MapActivity.this, getWindow().getDecorView().getWindowToken());
        listView.setVisibility(View.GONE);
    }

    /**
     * Besides building the URL, stores source and destination as the activity's endpoints.
     * Coordinates are written as Java's default double text, so (12.97, 77.59) gives
     * origin=12.97,77.59; the key comes first and the mode is always driving.
     */
    public String getDirectionsUrl(LatLng source, LatLng destination) {
        this.originLatLng = source;
        this.destLatLng = destination;

        String origin = "origin=" + source.latitude + "," + source.longitude;
        String dest = "destination=" + destination.latitude + "," + destination.longitude;

        String sensor = "sensor=false";
        String mode = "mode=driving";
        String key = "key=" + Utility.getMapApiKey();

        String params = origin + "&" + dest + "&" + sensor + "&" + mode;
        return "https://maps.googleapis.com/maps/api/directions/json?" + key + "&" + params;
    }

    /**
     * Place-details URL for one place id; DownloadLatLongTask reads result.geometry.location from
     * its response.
     */
    public String getLatLongFromPlaceId(String placeId) {
        String url = "https://maps.googleapis.com/maps/api/place/details/json?";
        String placesId = "placeid=" + placeId;
        String key = "key=" + Utility.getMapApiKey();

        return url + placesId + "&" + key;
    }

    /**
     * radius is in metres as text, e.g. "10000" is 10 km. placeName is URL-encoded; type is
     * inserted as given, and an empty type yields "types=".
     */
    public String getNearByPlacesUrl(double lat, double lng, String radius, String placeName, String type) {
        String url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?";
        String location = "location=" + lat + "," + lng;
        String radiusString = "radius=" + radius;
        String name = "name=" + Uri.encode(placeName);
        String typeStr = "types=" + type;
        String key = "key=" + Utility.getMapApiKey();

        return url + location + "&" + radiusString + "&" + name + "&" + typeStr + "&" + key;
    }

    /**
     * Does a blocking GET, so it is only called from the AsyncTask background methods below. Lines
     * are joined without separators, which leaves JSON intact. Any failure while connecting or
     * reading is logged and returns the empty string; only closing the stream can still throw.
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

            // Decodes with the platform default charset.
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
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * Handles the three buttons that use this listener: start navigation, continue after choosing
     * a ride, and the keyword search, which filters the cached nearby result exactly as the search
     * IME action does.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.synomex.R.id.btnStartNav) {
            startNavigation();
        } else if (id == com.synomex.R.id.buttonContinue) {
            updateMapViewOnRideSelect();
        } else if (id == com.synomex.R.id.button_search_teacher) {
            if (!TextUtils.isEmpty(editSearch.getText().toString().trim())) {
                parseNearByPlacesResponse(resultNearByLocation, editSearch.getText().toString());
                Utility.hideSoftKeyboard(MapActivity.this, getWindow().getDecorView().getWindowToken());
            } else {
                Toast.makeText(MapActivity.this, "Please enter name", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Switches to live navigation. It clears the map and takes the passive provider's last known
     * fix as the start, keeping the previous currentLatLng when there is none. It then draws the
     * route and both markers, hides the inputs and zooms to 15 around the user. After this,
     * onLocationChanged redraws on every fix.
     */
    private void startNavigation() {
        isNavigationStart = true;
        mGoogleMap.clear();
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        if (locationManager != null)
            location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        if (location != null) {
            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        }
        setMapRoute(currentLatLng, destLatLng);
        setMarkersIsNavigate(currentLatLng, destLatLng);
        etEnterLocation.setVisibility(View.GONE);
        etEnterDestination.setVisibility(View.GONE);
        btnStartNav.setText("Navigation Started");
        getCurrentUserLocation(mGoogleMap, 15);
    }

    /**
     * Fits both endpoints on screen with padding of 30% of the screen width on every side; on a
     * screen 1080 pixels wide that is 324 pixels. Passing the display size lets the update be
     * built before the map view is laid out. An IllegalStateException is logged and leaves the
     * camera where it was.
     */
    private void setZoomMap() {
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(originLatLng);
            builder.include(destLatLng);
            LatLngBounds bounds = builder.build();

            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            int pad = (int) (width * 0.30);

            final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, pad);
            mGoogleMap.moveCamera(cameraUpdate);
            mGoogleMap.animateCamera(cameraUpdate);

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * After Continue, brings back the from/to inputs and hides the ride selection panel.
     */
    private void updateMapViewOnRideSelect() {
        etEnterLocation.setVisibility(View.VISIBLE);
        etEnterDestination.setVisibility(View.VISIBLE);
        layoutSelectRide.setVisibility(View.GONE);
    }

    /**
     * Copies the current camera position and changes only its bearing, so zoom, tilt and target
     * stay as they were; does nothing while the map is null.
     */
    private void updateCameraBearing(final GoogleMap googleMap, final float bearing) {
        if (googleMap == null) return;

        CameraPosition mOldPos = googleMap.getCameraPosition();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(CameraPosition.builder(mOldPos).bearing(bearing).build());
        googleMap.animateCamera(cameraUpdate);
    }

    /**
     * Updates normally start here, because connect in onResume returns before the connection is
     * made.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.e(TAG, "onConnected");
        if (googleApiClient.isConnected()) startLocationUpdates();
    }

    /**
     * Retries on suspension, but updates are requested only if the client already reports itself
     * connected.
     */
    @Override
    public void onConnectionSuspended(int i) {
        if (googleApiClient.isConnected()) startLocationUpdates();
    }

    /**
     * Only the error code is logged; the screen keeps working without location updates.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    /**
     * Runs for each fused fix while updates are requested. In tab mode the first usable fix starts
     * the custom nearby search once. During navigation each fix replaces the car marker and
     * refreshes the last-known marker. It also swaps the drawn route for one from this fix to
     * destLatLng and reverse-geocodes the fix to post its address, and any geocoding failure is
     * silently dropped.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        this.location = location;
        // isCurrentLocation is cleared before the request, so later fixes cannot start another one
        // even if this request fails.
        if (location != null && isCurrentLocation && locationMapModel.getIsShowTab() == 1) {
            isCurrentLocation = false;
            getNearByPlacesFromCustomApi();
        }
        Log.e(TAG, "onLocationChanged");
        if (isNavigationStart) {
            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            myCurrentLcoationaddMarker(mGoogleMap, location.getLatitude(), location.getLongitude());
            displayLocation();
            if (location != null) {
                originLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                try {
                    // Old route polylines are removed before the new route is requested. Clearing
                    // the lists right after is harmless, because the new polyline is only added
                    // later, when ParserTask completes.
                    for (Polyline line : polylines) {
                        line.remove();
                    }
                    setMapRoute(originLatLng, destLatLng);
                    polylines.clear();
                    polylinePoints.clear();
                } catch (ConcurrentModificationException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (originLatLng == null && originLatLng.latitude == 0 && originLatLng.longitude == 0) {
                    etEnterLocation.setHint("Your Location");
                    etEnterLocation.setEnabled(true);
                }
            } else {
                Log.e("Location Isssue :", " Location is Null" + location);
            }

            try {
                Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);
                // Geocoder does a blocking lookup on this thread and returns at most one address
                // here.
                List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addressList.size() > 0) {
                    Address addresses = addressList.get(0);
                    StringBuilder result = new StringBuilder();
                    // getMaxAddressLineIndex is inclusive: an address with two lines gives indices
                    // 0 and 1, each followed by a space.
                    for (int i = 0; i <= addresses.getMaxAddressLineIndex(); i++) {
                        result.append(addresses.getAddressLine(i)).append(" ");
                    }
                    if (result.toString() != null) {
                        // A fix whose latitude or longitude is exactly 0.0 is not reported.
                        if (location.getLatitude() == 0.0 || location.getLongitude() == 0.0) {
                        } else {
                            sendLatLongAddress(location.getLatitude(), location.getLongitude(), result.toString());
                        }
                    }
                }
            } catch (Exception e) {
            }
        }


    }

    /**
     * Requests fine location if neither location permission is granted. Otherwise it reads the
     * fused provider's last location and passes it to addMarker, skipping when none exists yet.
     */
    private void displayLocation() {
        Log.e(TAG, "displayLocation");
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                .PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION);
        } else {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            if (mLastLocation != null) {
                double latitude = mLastLocation.getLatitude();
                double longitude = mLastLocation.getLongitude();
                addMarker(mGoogleMap, latitude, longitude);
            }
        }
    }

    /**
     * Works in two states. With markerCount 0 it places the first car marker at originLatLng,
     * taken from the last fix if the source field is empty, zooms to (lat, lng) at zoomLevel, sets
     * the count to 1, and starts updates if permitted. With markerCount 1 it only animates
     * crntLcoationMarker from currentLatLng to originLatLng. Any other count does nothing.
     */
    public void addMarker(GoogleMap map, double lat, double lng) {
        if (markerCount == 1) {
            animateMarker(currentLatLng, originLatLng, crntLcoationMarker);
        } else if (markerCount == 0) {
            mGoogleMap = map;
            if (etEnterLocation.getText().toString().isEmpty())
                originLatLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());

            LatLng latLng = new LatLng(lat, lng);
            marker = getCarMarker();
            if (marker != null)
                marker.showInfoWindow();
            else {
                Bitmap carBitmap = ((BitmapDrawable) getResources().getDrawable(com.synomex.R.drawable.car)).getBitmap();
                carBitmap = Bitmap.createScaledBitmap(carBitmap, 45, 80, false);
            }
            Log.e(TAG, "added car marker");

            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel);
            mGoogleMap.animateCamera(cameraUpdate);
            markerCount = 1;
            // Without a location permission the method stops after the camera move, and no updates
            // are requested.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                    .PERMISSION_GRANTED) {
                return;
            }
            startLocationUpdates();
        }
    }

    /**
     * Replaces crntLcoationMarker with a new car marker at (lat, lng), rotated to the bearing from
     * originLatLng to currentLatLng, then animates it from currentLatLng to mLastLocation over
     * five seconds. It needs mLastLocation, originLatLng and currentLatLng to be set, as
     * onLocationChanged does before calling it.
     */
    public void myCurrentLcoationaddMarker(GoogleMap map, double lat, double lng) {
        Bitmap carBitmap = ((BitmapDrawable) getResources().getDrawable(com.synomex.R.drawable.car)).getBitmap();
        carBitmap = Bitmap.createScaledBitmap(carBitmap, 45, 80, false);
        mGoogleMap = map;
        LatLng origin = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
        // The previous marker is removed first, so only one car marker tracks the user.
        if (crntLcoationMarker != null) {
            crntLcoationMarker.remove();
        }
        crntLcoationMarker = mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng))
                .icon(BitmapDescriptorFactory.fromBitmap(carBitmap)).flat(true).anchor(0.5f, 0.5f)
                .rotation((float) bearingBetweenLocations(originLatLng, currentLatLng)));
        double bearing = bearingBetweenLocations(originLatLng, currentLatLng);
        crntLcoationMarker.setRotation((float) bearing);
        animateMarker(currentLatLng, origin, crntLcoationMarker);
        markerCount = 1;
        if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                        .PERMISSION_GRANTED) {
        }
    }

    /**
     * Initial great-circle bearing from the first point to the second, in degrees clockwise from
     * north, in [0, 360). atan2 gives -180 to 180, and adding 360 then taking the remainder lifts
     * negatives: from (0,0) to (0,1) gives 90 (east), and to (0,-1) gives -90, folded to 270.
     */
    private double bearingBetweenLocations(LatLng latLng1, LatLng latLng2) {
        double PI = 3.14159;
        double lat1 = latLng1.latitude * PI / 180;
        double long1 = latLng1.longitude * PI / 180;
        double lat2 = latLng2.latitude * PI / 180;
        double long2 = latLng2.longitude * PI / 180;

        double dLon = (long2 - long1);

        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLon);

        double brng = Math.atan2(y, x);

        brng = Math.toDegrees(brng);
        brng = (brng + 360) % 360;
        return brng;
    }

    /**
     * Requests fine location if neither location permission is granted. Otherwise it subscribes
     * this activity to fused updates with mLocationRequest, but only while the client is
     * connected.
     */
    public void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                .PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION);
        } else if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    googleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Moves the marker from startPosition to nextPosition over 5000 ms by reposting itself every
     * 16 ms on a Handler bound to the calling thread's looper, so it has to be called from a
     * looper thread such as the UI thread. Latitude and longitude are blended separately, with no
     * wrap at the 180th meridian.
     */
    private void animateMarker(final LatLng startPosition, final LatLng nextPosition, final Marker mMarker) {

        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final long duration = 5000;

        final Interpolator interpolator = new AccelerateDecelerateInterpolator();

        handler.post(new Runnable() {
            long elapsed;
            float t;
            float v;

            @Override
            public void run() {
                // Linear progress over the animation duration
                elapsed = SystemClock.uptimeMillis() - start;
                // After 2500 ms t is 0.5, and the accelerate-decelerate curve also gives 0.5
                // there, so the marker sits halfway; t is clamped at 1 once 5000 ms have passed.
                t = Math.min(1f, elapsed / (float) duration);
                v = interpolator.getInterpolation(t);
                LatLng latLng = new LatLng(
                        startPosition.latitude * (1 - v) + nextPosition.latitude * v,
                        startPosition.longitude * (1 - v) + nextPosition.longitude * v);
                mMarker.setPosition(latLng);
                // The rotation is the same start-to-end bearing on every frame, recomputed each
                // time.
                mMarker.setRotation((float) bearingBetweenLocations(startPosition, nextPosition));

                // Repeat till progress is completed.
                if (t < 1) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    // The marker is forced visible only on the final frame.
                    mMarker.setVisible(true);
                }
            }
        });
    }

    /**
     * Interpolates an angle the shorter way round. From start 350 to end 10, the difference -340
     * folds to 20, which is not over 180, so it turns +20; at fraction 0.5 that gives 360, folded
     * to 0. From 10 to 350 the folded difference is 340, so it turns -20 instead.
     */
    private static float computeRotation(float fraction, float start, float end) {
        float normalizeEnd = end - start; // rotate start to 0
        float normalizedEndAbs = (normalizeEnd + 360) % 360;

        float direction = (normalizedEndAbs > 180) ? -1 : 1; // -1 = anticlockwise, 1 = clockwise
        float rotation;
        if (direction > 0) {
            rotation = normalizedEndAbs;
        } else {
            rotation = normalizedEndAbs - 360;
        }

        float result = fraction * rotation + start;
        return (result + 360) % 360;
    }

    /**
     * Strategy for blending two positions by a fraction from 0 to 1.
     */
    private interface LatLngInterpolator {
        LatLng interpolate(float fraction, LatLng a, LatLng b);

        /**
         * Linear blend that crosses the 180th meridian when that way is shorter: from longitude
         * 170 to -170, the raw delta -340 becomes +20, so fraction 0.5 gives 180 rather than 0.
         */
        class LinearFixed implements LatLngInterpolator {
            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lngDelta = b.longitude - a.longitude;
                // Take the shortest path across the 180th meridian.
                if (Math.abs(lngDelta) > 180) {
                    lngDelta -= Math.signum(lngDelta) * 360;
                }
                double lng = lngDelta * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }

    }

    /**
     * Back always finishes with RESULT_OK and whatever the map tap selected, instead of the
     * default cancelled result.
     */
    @Override
    public void onBackPressed() {
        setResultToCallingActivity(RESULT_OK);
    }

    /**
     * Searches the Places nearby endpoint within 10000 m of the latest fix for the given name,
     * with an empty type; APINearByPlaces draws the results and hides the dialog. No request is
     * sent while no fix has arrived.
     */
    private void getNearByPlacesFromApi(String placeName) {
        progressDialog = new ProgressDialog(this);
        Utility.setProgressVisiblity(progressDialog, true);
        Utility.hideSoftKeyboard(MapActivity.this, getWindow().getDecorView().getWindowToken());
        if (location != null) {
            APINearByPlaces apiNearByPlaces = new APINearByPlaces();
            apiNearByPlaces.execute(getNearByPlacesUrl(location.getLatitude(), location.getLongitude(), "10000", placeName, ""));
        }
    }

    /**
     * Asks the app's backend, through GetNearByPlacesClientEvent, for places around the latest fix
     * with a radius argument of 10000 and the model's API name, showing a non-cancelable dialog
     * meanwhile. The listener switches to the UI thread before touching views. On success it
     * caches the response for keyword filtering and draws every place.
     */
    private void getNearByPlacesFromCustomApi() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        Utility.setProgressVisiblity(progressDialog, true);
        Utility.hideSoftKeyboard(MapActivity.this, getWindow().getDecorView().getWindowToken());
        if (location != null) {
            GetNearByPlacesClientEvent clientEvent = new GetNearByPlacesClientEvent(this, location.getLatitude(), location.getLongitude(), 10000, locationMapModel.getApiName());
            clientEvent.setLooper(Looper.getMainLooper());
            clientEvent.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(final com.synomex.model.Error error, final Object process, WebSocketClientEvent event) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Utility.setProgressVisiblity(progressDialog, false);
                                if (error != null) {
                                    Toast.makeText(MapActivity.this, "Error while retriving locations.", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (process != null) {
                                        resultNearByLocation = (JSONObject) process;
                                        parseNearByPlacesResponse(resultNearByLocation, null);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            clientEvent.fire();
        }
    }

    /**
     * Reads the data array of a custom nearby response and adds a marker for each place whose
     * restaurantName contains the filter, ignoring case. A null or empty filter, or a place with
     * no name, always shows, so the filter CAFE keeps City Cafe. The map is cleared only when the
     * array has entries, so an empty response leaves the old markers.
     */
    private void parseNearByPlacesResponse(JSONObject resultDbData, String filter) {
        try {
            JSONArray jsonDataArray = (JSONArray) Utility.getJsonObjectValue(resultDbData, "data");
            if (jsonDataArray != null && jsonDataArray.length() > 0) {
                mGoogleMap.clear();
                for (int i = 0; i < jsonDataArray.length(); i++) {
                    JSONObject jsonObjDatum = jsonDataArray.getJSONObject(i);
                    String name = Utility.getStringObjectValue(jsonObjDatum, "restaurantName");
                    JSONObject jsonObjGeoAddr = (JSONObject) Utility.getJsonObjectValue(jsonObjDatum, "geoaddr");
                    JSONArray jsonArrayCoord = (JSONArray) Utility.getJsonObjectValue(jsonObjGeoAddr, "coordinates");
                    // coordinates is read in GeoJSON order, [longitude, latitude]: index 1 is
                    // latitude and index 0 is longitude.
                    double lat = jsonArrayCoord.getDouble(1);
                    double lng = jsonArrayCoord.getDouble(0);
                    Utility.getStringObjectValue(jsonObjDatum, "icon");
                    // Every place is drawn with this same fixed icon.
                    String icon = "https://maps.gstatic.com/mapfiles/place_api/icons/generic_business-71.png";
                    // Any exception in the JSON reads ends the loop, and markers already added stay
                    // on the map.
                    MarkerOptions marker = new MarkerOptions();
                    LatLng latLng = new LatLng(lat, lng);
                    marker.position(latLng);
                    marker.title(name);
                    if (!TextUtils.isEmpty(filter) && !TextUtils.isEmpty(name)) {
                        if (name.toLowerCase().contains(filter.toLowerCase())) {
                            addMarkerWithIcon(marker, icon);
                        }
                    } else {
                        addMarkerWithIcon(marker, icon);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the marker once its icon has been fetched in the background; none when the fetch fails.
     */
    private void addMarkerWithIcon(MarkerOptions marker, String icon) {
        // Ion downloads and decodes the icon in the background, so markers appear in the order
        // their downloads finish, not in list order.
        Ion.with(getApplicationContext())
                .load(icon)
                .asBitmap()
                .setCallback((e, bitmap) -> {
                    if (bitmap != null) {
                        mGoogleMap.addMarker(marker.icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                    }
                });
    }

    /**
     * Location.distanceBetween writes metres into dist[0], and km is converted to metres with an
     * exclusive bound: isWithinNkm(10, ...) is true below 10000 m and false at exactly 10000.
     */
    private boolean isWithinNkm(int km, double lat1, double lng1, double lat2, double lng2) {
        float[] dist = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, dist);
        return (dist[0] < km * 1000);
    }

    /**
     * User position from the passive provider or the latest fix; the route start during navigation
     * and the start point of car animations.
     */
    private LatLng currentLatLng;

    /**
     * Called once the map from getMapAsync exists; mGoogleMap is null until then. It turns on the
     * my-location layer only when a permission is granted, since enabling it without one throws,
     * then moves the my-location button to the bottom left. After that it sets the screen up for
     * nearby search, navigation or map-tap selection.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGoogleMap.setMyLocationEnabled(true);
        }
        mGoogleMap.setTrafficEnabled(false);
        mGoogleMap.setIndoorEnabled(true);
        mGoogleMap.setBuildingsEnabled(true);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.getUiSettings().setCompassEnabled(true);
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);

        // Views with ids 1 and 2 are looked up inside the MapView and inside the parent of the
        // first; if the first is absent, the button keeps its default position.
        if (mapView != null &&
                mapView.findViewById(Integer.parseInt("1")) != null) {
            // Get the button view
            View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    locationButton.getLayoutParams();
            // position on left bottom
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // Rules that pin the button to other edges are cleared with 0, so only bottom and left
            // stay in effect.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_END, 0);

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Left and bottom margins come from the same dimension resource, and the layout params
            // object is changed in place.
            layoutParams.setMargins((int) Utility.getDimension(com.synomex.R.dimen.activity_horizontal_margin_16), 0, 0,
                    (int) Utility.getDimension(com.synomex.R.dimen.activity_horizontal_margin_16));
        }
        // Nearby-search mode: centres on the user at zoomLevel and keeps the passive last-known
        // fix, so a search can start before the first fused fix arrives.
        if (isLoadNearbyPlaces == 1) {
            getCurrentUserLocation(mGoogleMap, zoomLevel);
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null)
                location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

            etEnterLocation.setVisibility(View.GONE);
            etEnterDestination.setHint("Enter Your Favorite Place");
            // In tab mode the from/to inputs and the search row are hidden, because searching goes
            // through the tabs. Otherwise the destination field becomes the place-name box and the
            // start button becomes Search.
            if (locationMapModel.getIsShowTab() == 1) {
                findViewById(R.id.layoutFromTo).setVisibility(View.GONE);
                findViewById(R.id.search_by_key_layout).setVisibility(View.GONE);
            } else {
                btnStartNav.setVisibility(View.VISIBLE);
                findViewById(R.id.layoutFromTo).setVisibility(View.VISIBLE);
                findViewById(R.id.search_by_key_layout).setVisibility(View.GONE);
            }
            btnStartNav.setText("Search");
            btnStartNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty field shows an inline error instead of searching.
                    if (etEnterDestination != null && !etEnterDestination.getText().toString().equals(""))
                        getNearByPlacesFromApi(etEnterDestination.getText().toString());
                    else
                        etEnterDestination.setError("Please enter place.");
                }
            });
        }

        // Navigation mode draws the route at once only when both endpoints came with the intent;
        // otherwise setUpNavigation wires the inputs, and the route is drawn once both endpoints
        // are picked.
        if (isNavigation == 1) {
            setUpNavigation();
            if (isLatLngAvailable()) {
                setMarkers(originLatLng, destLatLng);
                setMapRoute(originLatLng, destLatLng);
                setZoomMap();
            }
        } else {
            // Map-tap selection: each tap clears the map, reverse-geocodes the point and drops a
            // car marker there.
            mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Taps are ignored in nearby mode so they do not clear the search results.
                    if (isLoadNearbyPlaces == 1) {
                        return;
                    }
                    mGoogleMap.clear();
                    Geocoder geocoder = new Geocoder(MapActivity.this, Locale.ENGLISH);
                    // Geocoder.isPresent is false when the device has no geocoding backend, and
                    // then a tap only clears the map.
                    if (Geocoder.isPresent()) {
                        try {
                            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);

                            Bitmap carBitmap = ((BitmapDrawable) getResources().getDrawable(com.synomex.R.drawable.car)).getBitmap();
                            carBitmap = Bitmap.createScaledBitmap(carBitmap, 45, 80, false);

                            // The marker is added even when no address was found; its title is the
                            // list's toString, which is [] for an empty list.
                            mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(latLng.latitude, latLng.longitude)).title(addresses.toString())
                                    .flat(true).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(carBitmap)));
                            // Only a tap with at least one address updates the values returned to
                            // the caller; otherwise the earlier selection stays.
                            if (addresses.size() > 0) {
                                Address obj = addresses.get(0);
                                StringBuilder result = new StringBuilder();
                                for (int i = 0; i <= obj.getMaxAddressLineIndex(); i++) {
                                    result.append(obj.getAddressLine(i)).append(" ");
                                }
                                resultAddress = result.toString();
                                latitudeSelected = latLng.latitude;
                                longitudeSelected = latLng.longitude;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds {secretKey, tokenKey, recordID, currentLocation:{latitude, longitude, address}} from
     * stored credentials and the fix, then posts it with APISendLatLongAddress. The JSON is kept
     * in jsonObjectcurrentLocation because the task reads that field. Any exception drops the
     * update without a message.
     */
    private void sendLatLongAddress(double latitude, double longitude, String result) {
        try {
            SynomexPref pref = new SynomexPref(App.getInstance().getApplicationContext());
            appSecretKey = pref.getValue("authSecretKey");
            appAuthToken = pref.getValue("authToken");
            appRecordId = pref.getRecordId();
            jsonObjectAddress = new JSONObject();
            jsonObjectcurrentLocation = new JSONObject();
            jsonObjectAddress.put("longitude", longitude);
            jsonObjectAddress.put("latitude", latitude);
            jsonObjectAddress.put("address", result);

            jsonObjectcurrentLocation.put("secretKey", appSecretKey);
            jsonObjectcurrentLocation.put("tokenKey", appAuthToken);
            jsonObjectcurrentLocation.put("currentLocation", jsonObjectAddress);
            jsonObjectcurrentLocation.put("recordID", appRecordId);

            APISendLatLongAddress sendLatLongAddress = new APISendLatLongAddress();
            sendLatLongAddress.execute(jsonObjectcurrentLocation.toString());
        } catch (Exception e) {

        }
    }

    /**
     * Static, so it is shared by every instance of the activity; getCurrentUserLocation sets it to
     * a zero-size box around the user.
     */
    private static LatLngBounds BOUNDS;

    /**
     * Applies the raw map style, then stops if no location permission is granted. Otherwise it
     * centres the camera on the passive provider's last known fix at the given zoom and stores
     * that fix in currentLatLng; with no last known fix the camera stays put. The zoomLevel
     * parameter hides the field of the same name.
     */
    private void getCurrentUserLocation(GoogleMap googleMap, int zoomLevel) {
        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(this, R.raw.google_map_style_map));

            // setMapStyle returns false when the style is rejected; a missing resource throws
            // instead and is caught below.
            if (!success) {
                Log.e("onMapReady", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("onMapReady", "Can't find style. Error: ", e);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                .PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        if (locationManager != null)
            location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        if (location != null) {
            double myMapLat = location.getLatitude();
            double myMapLang = location.getLongitude();
            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            BOUNDS = new LatLngBounds(new LatLng(myMapLat, myMapLang), new LatLng(myMapLat, myMapLang));
            LatLng latLng = new LatLng(myMapLat, myMapLang);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel);
            mGoogleMap.animateCamera(cameraUpdate);
        }
    }


    /**
     * Adds a car marker at source, kept in no field, and a red destination marker, kept in marker,
     * with its info window open. Neither call clears the map first, so callers clear it when
     * markers should not pile up.
     */
    public void setMarkers(LatLng source, LatLng dest) {
        Bitmap carBitmap = ((BitmapDrawable) getResources().getDrawable(com.synomex.R.drawable.car)).getBitmap();
        carBitmap = Bitmap.createScaledBitmap(carBitmap, 45, 80, false);
        MarkerOptions markerOptions = new MarkerOptions().position(source).title("Your Location")
                .flat(true).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(carBitmap));
        mGoogleMap.addMarker(markerOptions);
        marker = mGoogleMap.addMarker(new MarkerOptions().position(dest).title("Destination").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        marker.showInfoWindow();
    }

    /**
     * Adds the same markers as setMarkers, but keeps the car in crntLcoationMarker so
     * myCurrentLcoationaddMarker can remove it on the next fix, and keeps the destination in
     * destLocationMarker.
     */
    public void setMarkersIsNavigate(LatLng source, LatLng dest) {
        Bitmap carBitmap = ((BitmapDrawable) getResources().getDrawable(com.synomex.R.drawable.car)).getBitmap();
        carBitmap = Bitmap.createScaledBitmap(carBitmap, 45, 80, false);
        crntLcoationMarker = mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(source.latitude, source.longitude))
                .flat(true).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(carBitmap)));
        destLocationMarker = mGoogleMap.addMarker(new MarkerOptions().position(dest).title("Destination").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        destLocationMarker.showInfoWindow();
    }

    /**
     * Posts workWithMap to the UI thread, where AsyncTask.execute has to be called; when already
     * on the UI thread, runOnUiThread runs it immediately.
     */
    private void setMapRoute(final LatLng originLatLng, final LatLng destLatLng) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                workWithMap(originLatLng, destLatLng);
            }
        });
    }

    /**
     * Starts the directions download only with network access and two non-null endpoints.
     * DownloadTask then passes the JSON to ParserTask, which draws the polyline. Exceptions are
     * logged by their message.
     */
    public void workWithMap(LatLng originLatLng, LatLng destLatLng) {
        try {
            if (Utility.isNetworkAvailable(this)) {
                if (originLatLng != null && destLatLng != null) {
                    String url = getDirectionsUrl(originLatLng, destLatLng);
                    //Start downloading json data from Google Directions API
                    DownloadTask downloadTask = new DownloadTask();
                    downloadTask.execute(url);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + "");
        }
    }

    /**
     * Adds a car marker at originLatLng and returns it. If adding throws, for example while
     * mGoogleMap is still null, it logs the message and returns null.
     */
    private Marker getCarMarker() {
        try {
            Bitmap carBitmap = ((BitmapDrawable) getResources().getDrawable(com.synomex.R.drawable.car)).getBitmap();
            carBitmap = Bitmap.createScaledBitmap(carBitmap, 45, 80, false);
            MarkerOptions markerOptions = new MarkerOptions().position(originLatLng).title("Your Location")
                    .flat(true).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(carBitmap));
            return mGoogleMap.addMarker(markerOptions);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * True only when both endpoints exist and none of the four coordinates is exactly 0, so a
     * point on the equator or prime meridian, such as (0.0, 77.59), counts as missing.
     */
    private boolean isLatLngAvailable() {
        return (originLatLng != null &&
                destLatLng != null &&
                originLatLng.latitude != 0 &&
                originLatLng.longitude != 0 &&
                destLatLng.latitude != 0 &&
                destLatLng.longitude != 0);
    }

    /**
     * Stops updates while the client is still connected, then disconnects; the order matters
     * because stopLocationUpdates does nothing on a disconnected client.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        stopLocationUpdates();
        googleApiClient.disconnect();
    }

    /**
     * Rebuilds the client and the location request on every resume when Play services are
     * available, then connects. connect returns before the connection is made, so the isConnected
     * check right after usually fails and onConnected starts the updates instead.
     */
    @Override
    protected void onResume() {
        mapView.onResume();
        if (getServicesAvailable()) {
            buildGoogleApiClient();
            createLocationRequest();
        }

        googleApiClient.connect();

        super.onResume();
        if (googleApiClient.isConnected()) {
            startLocationUpdates();
        }

        setColorizeToolbar(mToolbar);
        ThemeUtils.changedToolbarBgColorByTheme(this, mToolbar, authUser);
        ThemeUtils.changedTabLayoutBgColorByTheme(this, tabLayout, authUser);
    }

    /**
     * MapView has to receive its lifecycle calls from the host, so destruction is forwarded to it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Unsubscribes only while connected; the log line is written either way.
     */
    protected void stopLocationUpdates() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        Log.d(TAG, "Location update stopped");
    }

    /**
     * Returns the model plus the last map-tap address and coordinates, then finishes. Without a
     * qualifying tap the address extra is null and both coordinates are 0.0.
     */
    private void setResultToCallingActivity(int result) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("mapLocationModel", locationMapModel);
        bundle.putString("extra_map_click_address_details", resultAddress);
        bundle.putDouble("extra_latitude", latitudeSelected);
        bundle.putDouble("extra_longitude", longitudeSelected);
        intent.putExtras(bundle);
        setResult(result, intent);
        finish();
    }

    /**
     * Reads the model from the intent, falling back to an empty model when the key or its value is
     * missing; with no extras at all, locationMapModel stays null, and the startActivityForResult
     * helper below always adds the extra. In navigation mode both endpoints come from the model;
     * when isLatLngAvailable accepts them, the inputs are hidden and the start button is shown and
     * bound to startNavigation.
     */
    private void loadBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            locationMapModel = bundle.containsKey("mapLocationModel") ?
                    (LocationMapModel) bundle.getParcelable("mapLocationModel") : new LocationMapModel();
            if (locationMapModel == null) {
                locationMapModel = new LocationMapModel();
            }

            isNavigation = locationMapModel.getIsNavigation();
            isLoadNearbyPlaces = locationMapModel.getIsLoadNearByPlaces();

            if (isNavigation == 1) {
                originLatLng = new LatLng(locationMapModel.getLatitude(), locationMapModel.getLongitude());
                destLatLng = new LatLng(locationMapModel.getDestLatitude(), locationMapModel.getDestLongitude());

                if (isLatLngAvailable()) {
                    etEnterLocation.setVisibility(View.GONE);
                    etEnterDestination.setVisibility(View.GONE);
                    btnStartNav.setVisibility(View.VISIBLE);
                    btnStartNav.setText("Start Navigation");
                    btnStartNav.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startNavigation();
                        }
                    });
                }
            }
        }
    }

    /**
     * Launches this screen with the model under mapLocationModel and request code
     * RESULT_CODE_MAP_GET_ADDRESS; the same key carries the model back in the result.
     */
    public static void startActivityForResult(Activity activity, LocationMapModel locationMapModel) {
        Intent intent = new Intent(activity, MapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("mapLocationModel", locationMapModel);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, RESULT_CODE_MAP_GET_ADDRESS);
    }

    /**
     * Finds the ride panel views and fills mapMap from the embedded json; a malformed string
     * throws JSONException up to onCreate, which prints it.
     */
    public void initMapLayout() throws JSONException {
        tvCategory = findViewById(com.synomex.R.id.tvCategory);
        tvSpeciality = findViewById(com.synomex.R.id.tvSpeciality);
        buttonContinue = findViewById(com.synomex.R.id.buttonContinue);
        parseDataForMap(json);
    }


    /**
     * Adds one mapMap entry per top-level key, each value a list of MapModel built from that key's
     * array. Keys are collected first and looked up again afterwards; a key already in mapMap has
     * its list replaced, not extended. Every top-level value must be a JSON array, or getJSONArray
     * throws.
     */
    public void parseDataForMap(String data) throws JSONException {
        JSONObject res = new JSONObject(data);
        ArrayList<String> arrayList = new ArrayList<>();
        Iterator<String> iter = res.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            JSONArray jsonArray = res.getJSONArray(key);
            arrayList.add(key);
        }
        for (int i = 0; i < arrayList.size(); i++) {
            JSONArray jsonArray = res.getJSONArray(arrayList.get(i));
            mapMap.put(arrayList.get(i), getListOfObjects(jsonArray, arrayList.get(i)));
        }
    }

    /**
     * Turns each array element into a MapModel tagged with the category title. Each element is
     * copied by reparsing its text, and every field is stored as String.valueOf of what was read.
     */
    private ArrayList<MapModel> getListOfObjects(JSONArray jsonArray, String title) throws JSONException {
        ArrayList<MapModel> list = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            MapModel item = new MapModel();
            JSONObject object = new JSONObject(String.valueOf(jsonArray.getJSONObject(i)));
            item.setCategoryTitle(title);
            item.setSpeciality(String.valueOf(Utility.getJsonObjectValue(object, "speciality")));
            item.setCategory(String.valueOf(Utility.getJsonObjectValue(object, "category")));
            item.setCategoryImagePath(String.valueOf(Utility.getJsonObjectValue(object, "imagePath")));
            item.setCategoryFare(String.valueOf(Utility.getJsonObjectValue(object, "fare")));
            list.add(item);
        }
        return list;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * position picks the category through mapMap's key order, so page 1 is the second key parsed.
     * The same position also indexes that category's list for the header text, so page 1 shows the
     * list's second item, and each list needs at least position+1 items. The most recently created
     * fragment then gets the whole category list.
     */
    @Override
    public void onPageSelected(int position) {
        String key = (String) mapMap.keySet().toArray()[position];
        MapModel model = mapMap.get(key).get(position);
        tvCategory.setText(model.getCategoryTitle());
        tvSpeciality.setText(model.getSpeciality());
        mapEconomyFragment.updateUI(mapMap.get(key));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Every page is built from the list current at creation time: getItem makes a new
     * MapEconomyFragment from it and stores it in the activity's mapEconomyFragment, so that field
     * holds the newest page. Positions at or above the page count return null.
     */
    class MapPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<MapModel> list;
        /**
         * Page count until setNumOfPages replaces it; onCreate sets it to mapMap's size.
         */
        private int NUM_ITEMS = 3;

        public MapPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            if (position < NUM_ITEMS) {
                mapEconomyFragment = MapEconomyFragment.newInstance(list);
                return mapEconomyFragment;
            }

            return null;
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        public void setNumOfPages(int NUM_ITEMS) {
            this.NUM_ITEMS = NUM_ITEMS;
        }

        /**
         * FragmentPagerAdapter keeps fragments it has already made, so only pages created after
         * this call see the new list.
         */
        public void setItemList(ArrayList<MapModel> list) {
            this.list = list;
        }
    }

    /**
     * Installs the toolbar as the action bar with a back arrow and an empty built-in title, then
     * writes HOME in tab mode, or MAP otherwise, into the toolbar's own text view.
     */
    private void setupToolbar() {
        mToolbar = findViewById(com.synomex.R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(com.synomex.R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setTitle("");
        String toolbarTitle = locationMapModel.getIsShowTab() == 1 ? "HOME" : "MAP";
        setToolbarTitle(toolbarTitle);
    }

    /**
     * Needs a TextView with id android.R.id.text1 inside mToolbar; it removes that view's compound
     * drawables and aligns it to the left.
     */
    public void setToolbarTitle(String newTitle) {
        TextView textViewTitle = (TextView) mToolbar.findViewById(android.R.id.text1);
        textViewTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        textViewTitle.setText(newTitle);
        ((Toolbar.LayoutParams) textViewTitle.getLayoutParams()).gravity = Gravity.LEFT;
        textViewTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up the overlay WebView, which is visible only when the model's overlay flag is 1.
     * JavaScript and DOM storage are on so the bundled page can run, while pages from file URLs
     * may not read other files or origins. Because shouldOverrideUrlLoading returns the default,
     * links load inside this WebView. From API 19 it draws on a hardware layer.
     */
    private void setWebView() {
        webviewConfirm = findViewById(com.synomex.R.id.webview_confirm);

        int isWebShow = locationMapModel.getIsShowOverlay();
        webviewConfirm.setVisibility(isWebShow == 1 ? View.VISIBLE : View.GONE);

        WebSettings webSettings = webviewConfirm.getSettings();
        // Mixed content mode exists from API 21; compatibility mode lets a secure page load some
        // insecure content, such as images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webviewConfirm.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webviewConfirm.setWebChromeClient(new WebChromeClient() {
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webviewConfirm.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webviewConfirm.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void loadUrl() {
        String htmlFilename = "confirmbooking_5ab919f138e8041098617475.html";
        String baseURL = Utility.getHtmlDirFromSandbox() + File.separator + htmlFilename;
        String encodedURL = Uri.fromFile(new File(baseURL)).toString();
        webviewConfirm.loadUrl(Uri.decode(encodedURL));
    }

    /**
     * True after ParserTask drew a polyline from the last directions response; false when that
     * response had no route.
     */
    private boolean isShowingRoute;
    /**
     * Points of the most recently drawn route, replaced on every draw.
     */
    private List<LatLng> polylinePoints;
    /**
     * Every route polyline drawn since the last removal; onLocationChanged removes them all before
     * requesting a new route.
     */
    private List<Polyline> polylines;
    Marker destLocationMarker;
    private PlacesAutocompleteAdapterPredictions mPlaceArrayAdapter;

    /**
     * Resolves a tapped Places prediction through the Geo Data API on googleApiClient, which has
     * to be connected; the result goes to mUpdatePlaceDetailsCallback.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            /*
             Retrieve the place ID of the selected item from the Adapter.
             The adapter stores each Place suggestion in a PlaceAutocomplete object from which we
             read the place ID.
              */
            final PlacesAutocompleteAdapterPredictions.PlaceAutocomplete item = mPlaceArrayAdapter.getItem(position);
            final String placeId = String.valueOf(item.placeId);
            Log.i(TAG, "Selected: " + item.description);

            /*
             Issue a request to the Places Geo Data API to retrieve a Place object with additional
             details about the place.
              */
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(googleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
            Log.i(TAG, "Fetching details for ID: " + item.placeId);        }
    };

    /**
     * Callback for results from a Places Geo Data API query; logs any third party attributions.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                Log.e(TAG, "Place query did not complete. Error: " + places.getStatus().toString());
                return;
            }
            places.get(0);

            // Display the third party attributions if set.
            final CharSequence thirdPartyAttribution = places.getAttributions();
            // Attributions are only logged, not displayed.
            if (thirdPartyAttribution != null) {
                Log.e(TAG, "attributions " + thirdPartyAttribution.toString());
            }
        }
    };


    /**
     * Downloads a Places nearby-search response in the background, then draws one marker per
     * result on the UI thread. The status must be OK; any other status, such as ZERO_RESULTS,
     * shows the toast. An empty body from a failed download fails the outer JSON parse and is only
     * printed.
     */
    private class APINearByPlaces extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
            String data = "";

            try {
                //Fetching the data from web service
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(String.valueOf(result));

            JSONObject jObject = null;
            // The dialog is hidden before parsing, so an unparsable response cannot leave it on
            // screen.
            Utility.setProgressVisiblity(progressDialog, false);

            try {
                jObject = new JSONObject(result);

                Utility.setProgressVisiblity(progressDialog, false);

                try {
                    JSONArray jsonArray = jObject.getJSONArray("results");
                    if (jObject.getString("status").equalsIgnoreCase("OK")) {
                        mGoogleMap.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject placeJSON = jsonArray.getJSONObject(i);

                            // getString throws for a missing id, place_id, reference or icon,
                            // which ends the loop and keeps the markers added so far; name and
                            // vicinity may be absent.
                            String id = placeJSON.getString("id");

                            String placeId = placeJSON.getString("place_id");

                            String name = null;
                            if (!placeJSON.isNull("name")) {
                                name = placeJSON.getString("name");
                            }

                            String vicinity = null;
                            if (!placeJSON.isNull("vicinity")) {
                                vicinity = placeJSON.getString("vicinity");
                            }

                            double latitude = placeJSON.getJSONObject("geometry").getJSONObject("location").getDouble("lat");

                            double longitude = placeJSON.getJSONObject("geometry").getJSONObject("location").getDouble("lng");

                            String reference = placeJSON.getString("reference");
                            String icon = placeJSON.getString("icon");

                            MarkerOptions marker = new MarkerOptions();
                            LatLng latLng = new LatLng(latitude, longitude);
                            marker.position(latLng);
                            marker.title(name);
                            addMarkerWithIcon(marker, icon);
                            // The camera moves to each result in turn, so it ends on the last one.
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel);
                            mGoogleMap.animateCamera(cameraUpdate);
                            // Clears the search field once per result.
                            etEnterDestination.setText("");
                        }

                    } else {
                        Toast.makeText(getBaseContext(), "No near by found in 10KM radius.", Toast.LENGTH_LONG).show();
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
     * First step of route drawing: fetches the directions JSON in the background and passes the
     * text, empty on failure, to ParserTask.
     */
    public class DownloadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {

            String data = "";

            try {
                //Fetching the data from web service
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            //Parsing the data in non-ui thread
            ParserTask parserTask = new ParserTask();
            // A second task parses the JSON so DataParser stays off the UI thread; it is started
            // here on the UI thread, as AsyncTask requires.
            parserTask.execute(result);
        }
    }

    /**
     * Parses directions JSON into routes, each a list of maps holding lat and lng strings, and
     * draws one black geodesic polyline.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DataParser parser = new DataParser();
                //Starts parsing data
                routes = parser.parse(jObject);
            } catch (Exception e) {
                // Invalid JSON, such as the empty string from a failed download, is printed and
                // leaves routes null.
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            //Traversing through all the routes
            if (result != null && !result.isEmpty()) {
                // lineOptions and points are rebuilt for every route, so after the loop they hold
                // only the last route, and that route is the one drawn.
                for (int i = 0; i < result.size(); i++) {
                    points = new ArrayList();
                    lineOptions = new PolylineOptions();
                    lineOptions.geodesic(true);
                    lineOptions.color(Color.BLACK);

                    //Fetching i-th route
                    List<HashMap<String, String>> path = result.get(i);

                    //Fetching all the points in i-th route
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        // String.valueOf turns a missing key into the text null, which makes
                        // parseDouble throw.
                        double lat = Double.parseDouble(String.valueOf(point.get("lat")));
                        double lng = Double.parseDouble(String.valueOf(point.get("lng")));
                        LatLng position = new LatLng(lat, lng);

                        points.add(position);
                    }
                    lineOptions.addAll(points);
                }
            } else {
                Log.e("ParserTask", "result is null");
                lineOptions = null;
                points = null;
            }

            //Drawing the route polyline in the Google Map
            if (lineOptions != null && points != null) {
                // The new polyline joins polylines so the next location fix can remove it, and
                // polylinePoints is refilled with its points.
                polylines.add(mGoogleMap.addPolyline(lineOptions));
                polylinePoints.clear();
                polylinePoints.addAll(lineOptions.getPoints());
                isShowingRoute = true;
            } else {
                isShowingRoute = false;
            }
        }
    }

    /**
     * Fetches place details for a picked suggestion, stores the location as the origin or
     * destination according to addressType, and redraws. Once both endpoints are known it adds
     * both markers, requests the route and zooms to fit them.
     */
    private class DownloadLatLongTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {

            String data = "";

            try {
                //Fetching the data from web service
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A body that does not convert to JSON leaves everything unchanged, and one without
            // result.geometry.location is printed by the catch below.
            JSONObject jsonObject = Utility.convertStringToJson(result);
            if (jsonObject != null) {
                try {
                    JSONObject jsonLocationObj = jsonObject.getJSONObject("result").getJSONObject("geometry").getJSONObject("location");
                    if (addressType == ADDRESS_TYPE_SOURCE) {
                        originLatLng = new LatLng(jsonLocationObj.getDouble("lat"), jsonLocationObj.getDouble("lng"));
                    } else {
                        destLatLng = new LatLng(jsonLocationObj.getDouble("lat"), jsonLocationObj.getDouble("lng"));
                    }
                    // This clears the map and draws only the picked endpoint; the block below
                    // redraws both when the other endpoint is already known.
                    updateMapViewOnAddressSelection(placeModel.getTitleAddress() + ", " + placeModel.getDescription());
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
     * Posts the location JSON as a single UTF-8 URL-encoded form field named latLongAddressUpdate
     * and reads the whole response. The body comes from jsonObjectcurrentLocation, the field set
     * by sendLatLongAddress, not from the params argument.
     */
    private class APISendLatLongAddress extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            // A new legacy Apache client is created for each post.
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://service.example/app/save_location");
            NameValuePair nameValuePair = new BasicNameValuePair("latLongAddressUpdate", jsonObjectcurrentLocation.toString());
            List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
            nameValuePairList.add(nameValuePair);
            try {
                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList, "UTF-8");
                httpPost.setEntity(urlEncodedFormEntity);
                try {
                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    InputStream inputStream = httpResponse.getEntity().getContent();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    StringBuilder stringBuilder = new StringBuilder();
                    String bufferedStrChunk = null;
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        stringBuilder.append(bufferedStrChunk);
                    }

                    finalResult = stringBuilder.toString();
                    // On success the body is both returned and kept in finalResult; after any
                    // exception below, the earlier finalResult is returned.
                    return finalResult;
                } catch (ClientProtocolException cpe) {
                    System.out.println("First Exception of HttpResponese :" + cpe);
                    cpe.printStackTrace();
                } catch (IOException ioe) {
                    System.out.println("Second Exception of HttpResponse :" + ioe);
                    ioe.printStackTrace();
                }
            } catch (UnsupportedEncodingException uee) {
                System.out.println("An Exception given because of UrlEncodedFormEntity argument :" + uee);
                uee.printStackTrace();
            }


            return finalResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A status of 0 is logged as success. Other statuses, missing fields or an unparsable
            // body are only logged.
            JSONObject jsonObject = Utility.convertStringToJson(result);
            try {
                int status = jsonObject.getInt("status");
                String dataInsitialCall = jsonObject.getString("data");
                String errorInsitialCall = jsonObject.getString("error");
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
