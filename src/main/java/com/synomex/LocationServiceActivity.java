package com.synomex;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.synomex.model.LocationMapModel;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Lets a web app page pick a place on a map (request code 8000). It opens at the model's
 * coordinates, or at the device's last known location when the model has none; a tap moves the
 * marker. Next stores the marker's coordinates and a snapshot of the map (a PNG in the web app's
 * html folder, named in the model's map file name) and returns the model under "mapLocationModel"
 * with RESULT_OK; Back returns it unchanged with RESULT_CANCELED.
 */
public class LocationServiceActivity extends BaseCompatActivity implements OnMapReadyCallback {
    private static final int REQUEST_CODE_LOCATION_SERVICE = 8000;
    private static final String EXTRA_MAP_LOCATION_MODEL = "mapLocationModel";
    private static final float DEFAULT_ZOOM = 15f;

    private Toolbar toolbar;
    private MapView mapView;
    private GoogleMap googleMap;
    private Marker marker;
    private LocationMapModel locationMapModel;

    public static void startActivityForResult(Fragment fragment, LocationMapModel locationMapModel) {
        Intent intent = new Intent(fragment.getActivity(), LocationServiceActivity.class);
        intent.putExtra(EXTRA_MAP_LOCATION_MODEL, locationMapModel);
        fragment.startActivityForResult(intent, REQUEST_CODE_LOCATION_SERVICE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_service);
        locationMapModel = getIntent().getParcelableExtra(EXTRA_MAP_LOCATION_MODEL);
        if (locationMapModel == null) {
            locationMapModel = new LocationMapModel();
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(locationMapModel.getPageTitle());
        setColorizeToolbar(toolbar);

        mapView = (MapView) findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        // The page names the button (nextButtonTitle); without a name it reads Done.
        if (!TextUtils.isEmpty(locationMapModel.getNextButtonTitle())) {
            ((Button) findViewById(R.id.button_next)).setText(locationMapModel.getNextButtonTitle());
        }
        findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelectedLocation();
            }
        });

        // The device's own position needs the location service switched on.
        if (!Utility.isGPSEnabled()) {
            Utility.turnGPSOn(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                showMarker(latLng);
            }
        });
        if (locationMapModel.getLatitude() != 0 || locationMapModel.getLongitude() != 0) {
            showMarker(new LatLng(locationMapModel.getLatitude(), locationMapModel.getLongitude()));
        } else {
            showLastKnownLocation();
        }
    }

    private void showLastKnownLocation() {
        new TedPermission(this).setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                try {
                    LocationServices.getFusedLocationProviderClient(LocationServiceActivity.this).getLastLocation()
                            .addOnSuccessListener(new OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {
                                    if (location != null && googleMap != null) {
                                        showMarker(new LatLng(location.getLatitude(), location.getLongitude()));
                                    }
                                }
                            });
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            }
        }).setPermissions(Manifest.permission.ACCESS_FINE_LOCATION).check();
    }

    private void showMarker(LatLng latLng) {
        if (marker == null) {
            marker = googleMap.addMarker(new MarkerOptions().position(latLng));
        } else {
            marker.setPosition(latLng);
        }
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM));
    }

    /**
     * Without a marker there is nothing to return yet. The camera is moved onto the marker at
     * once, ending any running animation, before the snapshot is taken.
     */
    private void returnSelectedLocation() {
        if (googleMap == null || marker == null) {
            Utility.showMessage(this, getString(R.string.location_not_selected));
            return;
        }
        locationMapModel.setLatitude(marker.getPosition().latitude);
        locationMapModel.setLongitude(marker.getPosition().longitude);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), DEFAULT_ZOOM));
        googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                File file = new File(Utility.getHtmlDirFromSandbox(), "map_snapshot_" + System.currentTimeMillis() + ".png");
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    locationMapModel.setMapFileName(file.getName());
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                finishWithResult(RESULT_OK);
            }
        });
    }

    private void finishWithResult(int resultCode) {
        Intent data = new Intent();
        data.putExtra(EXTRA_MAP_LOCATION_MODEL, locationMapModel);
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult(RESULT_CANCELED);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        ThemeUtils.changedToolbarBgColorByTheme(this, toolbar, authUser);
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
