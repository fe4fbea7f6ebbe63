package com.synomex.delegate;

/**
 * An entry of the favourites list: a user, a group or a section header.
 */
public interface IFavouriteItem {
    String getDisplayName();

    String getProfileThumbURL();

    boolean isSection();
}
