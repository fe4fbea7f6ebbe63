package com.synomex.model;

/**
 * One address suggestion of the map's location search: the place id (for the place details
 * request), the main address text and the rest of the address.
 */
public class PlaceModel {

    private String placeId;
    private String titleAddress;
    private String description;

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getTitleAddress() {
        return titleAddress;
    }

    public void setTitleAddress(String titleAddress) {
        this.titleAddress = titleAddress;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
