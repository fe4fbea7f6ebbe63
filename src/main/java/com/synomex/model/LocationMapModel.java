package com.synomex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;

/**
 * What a web app page asks of a map screen (JS LoadMapView, MapActivity, NewMapFragment): the
 * title, the start and destination coordinates, the callbacks to call on next/cancel, the
 * offline record and app it belongs to, the map type and screen options, and the page's request
 * JSON. The map screens fill in the chosen coordinates and snapshot file name. Parcelable, as it
 * travels between these screens in intents.
 */
public class LocationMapModel implements Parcelable {

    private String pageTitle;
    private String nextButtonTitle;
    private String nextRedirectionURL;
    private String nextButtonCallback;
    private String cancelButtonCallback;
    private String offlineDataID;
    private String appID;
    private boolean isReadOnly;
    private double latitude;
    private double longitude;
    private double destLatitude;
    private double destLongitude;
    private String colorCode;
    private String addressString;
    private int mapType = GoogleMap.MAP_TYPE_SATELLITE;
    private boolean getMapSnapShot;
    private boolean openMapApp;
    private String responseData;
    private String mapFileName;
    private String apiName;
    private String locationAddress;
    private String mapPinIcon;
    private String recordID;
    private int isShowTab;
    private int isNavigation;
    private int isLoadNearByPlaces;
    private int isShowOverlay;
    private int isAdminLogin;
    private ArrayList<String> searchByCountriesList;

    public LocationMapModel() {
    }

    protected LocationMapModel(Parcel in) {
        pageTitle = in.readString();
        nextButtonTitle = in.readString();
        nextRedirectionURL = in.readString();
        nextButtonCallback = in.readString();
        cancelButtonCallback = in.readString();
        offlineDataID = in.readString();
        appID = in.readString();
        isReadOnly = in.readByte() != 0;
        latitude = in.readDouble();
        longitude = in.readDouble();
        destLatitude = in.readDouble();
        destLongitude = in.readDouble();
        colorCode = in.readString();
        addressString = in.readString();
        mapType = in.readInt();
        getMapSnapShot = in.readByte() != 0;
        openMapApp = in.readByte() != 0;
        responseData = in.readString();
        mapFileName = in.readString();
        apiName = in.readString();
        locationAddress = in.readString();
        mapPinIcon = in.readString();
        recordID = in.readString();
        isShowTab = in.readInt();
        isNavigation = in.readInt();
        isLoadNearByPlaces = in.readInt();
        isShowOverlay = in.readInt();
        isAdminLogin = in.readInt();
        searchByCountriesList = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pageTitle);
        dest.writeString(nextButtonTitle);
        dest.writeString(nextRedirectionURL);
        dest.writeString(nextButtonCallback);
        dest.writeString(cancelButtonCallback);
        dest.writeString(offlineDataID);
        dest.writeString(appID);
        dest.writeByte((byte) (isReadOnly ? 1 : 0));
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(destLatitude);
        dest.writeDouble(destLongitude);
        dest.writeString(colorCode);
        dest.writeString(addressString);
        dest.writeInt(mapType);
        dest.writeByte((byte) (getMapSnapShot ? 1 : 0));
        dest.writeByte((byte) (openMapApp ? 1 : 0));
        dest.writeString(responseData);
        dest.writeString(mapFileName);
        dest.writeString(apiName);
        dest.writeString(locationAddress);
        dest.writeString(mapPinIcon);
        dest.writeString(recordID);
        dest.writeInt(isShowTab);
        dest.writeInt(isNavigation);
        dest.writeInt(isLoadNearByPlaces);
        dest.writeInt(isShowOverlay);
        dest.writeInt(isAdminLogin);
        dest.writeStringList(searchByCountriesList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocationMapModel> CREATOR = new Creator<LocationMapModel>() {
        @Override
        public LocationMapModel createFromParcel(Parcel in) {
            return new LocationMapModel(in);
        }

        @Override
        public LocationMapModel[] newArray(int size) {
            return new LocationMapModel[size];
        }
    };

    /**
     * A Google map type (normal, satellite, terrain or hybrid) as given, anything else the
     * satellite map.
     */
    public static int getValidMapType(int mapType) {
        switch (mapType) {
            case GoogleMap.MAP_TYPE_NORMAL:
            case GoogleMap.MAP_TYPE_SATELLITE:
            case GoogleMap.MAP_TYPE_TERRAIN:
            case GoogleMap.MAP_TYPE_HYBRID:
                return mapType;
            default:
                return GoogleMap.MAP_TYPE_SATELLITE;
        }
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getNextButtonTitle() {
        return nextButtonTitle;
    }

    public void setNextButtonTitle(String nextButtonTitle) {
        this.nextButtonTitle = nextButtonTitle;
    }

    public void setNextRedirectionURL(String nextRedirectionURL) {
        this.nextRedirectionURL = nextRedirectionURL;
    }

    public String getNextButtonCallback() {
        return nextButtonCallback;
    }

    public void setNextButtonCallback(String nextButtonCallback) {
        this.nextButtonCallback = nextButtonCallback;
    }

    public String getCancelButtonCallback() {
        return cancelButtonCallback;
    }

    public void setCancelButtonCallback(String cancelButtonCallback) {
        this.cancelButtonCallback = cancelButtonCallback;
    }

    public String getOfflineDataID() {
        return offlineDataID;
    }

    public void setOfflineDataID(String offlineDataID) {
        this.offlineDataID = offlineDataID;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getDestLatitude() {
        return destLatitude;
    }

    public double getDestLongitude() {
        return destLongitude;
    }

    /**
     * The same destination latitude as getDestLatitude.
     */
    public double getmDestLatitude() {
        return destLatitude;
    }

    /**
     * The same destination longitude as getDestLongitude.
     */
    public double getmDestLongitude() {
        return destLongitude;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public void setAddressString(String addressString) {
        this.addressString = addressString;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setGetMapSnapShot(boolean getMapSnapShot) {
        this.getMapSnapShot = getMapSnapShot;
    }

    public void setOpenMapApp(boolean openMapApp) {
        this.openMapApp = openMapApp;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getMapFileName() {
        return mapFileName;
    }

    public void setMapFileName(String mapFileName) {
        this.mapFileName = mapFileName;
    }

    public String getApiName() {
        return apiName;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public String getMapPinIcon() {
        return mapPinIcon;
    }

    public String getRecordID() {
        return recordID;
    }

    public int getIsShowTab() {
        return isShowTab;
    }

    public int getIsNavigation() {
        return isNavigation;
    }

    public int getIsLoadNearByPlaces() {
        return isLoadNearByPlaces;
    }

    public int getIsShowOverlay() {
        return isShowOverlay;
    }

    public int getisAdminLogin() {
        return isAdminLogin;
    }

    public ArrayList<String> getSearchByCountriesList() {
        return searchByCountriesList;
    }
}
