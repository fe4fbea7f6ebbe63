package com.synomex.model;

import com.synomex.delegate.IFavouriteItem;

/**
 * A section header row in the favourites list, showing only its title.
 */
public class SectionItem implements IFavouriteItem {

    private final String title;

    public SectionItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getDisplayName() {
        return title;
    }

    /**
     * A header has no picture: always an empty string.
     */
    @Override
    public String getProfileThumbURL() {
        return "";
    }

    @Override
    public boolean isSection() {
        return true;
    }
}
