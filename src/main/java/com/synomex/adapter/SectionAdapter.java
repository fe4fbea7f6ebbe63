package com.synomex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A list adapter over sections of rows. Positions count rows only: the header of a section is
 * shown inside the first row of that section, above the row view, so a position maps to
 * (section, row in section) by adding up the row counts of the sections before it.
 * Subclasses supply the sections, their rows and the views; getRowView gets the flat position
 * as its row argument, so getItem(row) gives that row's item.
 */
public abstract class SectionAdapter extends BaseAdapter {

    /**
     * Index-bar characters: one per section key the lists build (lowercased first letters, with
     * "#" for names that don't start with a letter, sorted last).
     */
    public static final String sections = "abcdefghijklmnopqrstuvwxyz#";

    /**
     * Maps an index-bar entry to the first position of its section; getSections gives the
     * section keys in list order.
     */
    public interface SectionIndexer {

        ArrayList<String> getSections();

        int getPositionForSection(int sectionIndex);

        Object[] getIndexSectionList();
    }

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract Object getRowItem(int section, int row);

    public abstract boolean hasSectionHeaderView(int section);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    public abstract ArrayList<?> getSections();

    @Override
    public int getCount() {
        return numberOfCellsBeforeSection(numberOfSections());
    }

    @Override
    public Object getItem(int position) {
        return getRowItem(getSection(position), getRowInSection(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SectionRow container;
        if (convertView instanceof SectionRow) {
            container = (SectionRow) convertView;
        } else {
            container = new SectionRow(parent);
        }
        int section = getSection(position);

        if (isSectionHeader(position)) {
            View header = getSectionHeaderView(section, container.header, container);
            container.setHeader(header);
            header.setVisibility(View.VISIBLE);
        } else if (container.header != null) {
            container.header.setVisibility(View.GONE);
        }

        View row = getRowView(section, position, container.row, container);
        container.setRow(row);
        return container;
    }

    /**
     * Sums the row counts of the sections before section.
     */
    protected int numberOfCellsBeforeSection(int section) {
        int numItems = 0;
        int count = numberOfSections();
        for (int i = 0; i < Math.min(count, section); i++) {
            numItems += numberOfRows(i);
        }
        return numItems;
    }

    /**
     * The section holding the row at the flat position.
     */
    protected int getSection(int position) {
        int section = 0;
        int numCellsSoFar = 0;
        int count = numberOfSections();
        while (numCellsSoFar <= position && section < count) {
            numCellsSoFar += numberOfRows(section);
            section++;
        }
        return section - 1;
    }

    /**
     * The row inside its section of the flat position.
     */
    protected int getRowInSection(int position) {
        return position - numberOfCellsBeforeSection(getSection(position));
    }

    /**
     * True for the first row of a section that shows a header.
     */
    protected boolean isSectionHeader(int position) {
        int section = getSection(position);
        return hasSectionHeaderView(section) && numberOfCellsBeforeSection(section) == position;
    }

    /**
     * Row view holding the section header (when shown) above the subclass's row view; both
     * children are handed back to the subclass for reuse.
     */
    private static class SectionRow extends LinearLayout {
        View header;
        View row;

        SectionRow(ViewGroup parent) {
            super(parent.getContext());
            setOrientation(VERTICAL);
            setLayoutParams(new android.widget.AbsListView.LayoutParams(
                    android.widget.AbsListView.LayoutParams.MATCH_PARENT,
                    android.widget.AbsListView.LayoutParams.WRAP_CONTENT));
        }

        void setHeader(View view) {
            if (view != header) {
                if (header != null) {
                    removeView(header);
                }
                header = view;
                addView(view, 0);
            }
        }

        void setRow(View view) {
            if (view != row) {
                if (row != null) {
                    removeView(row);
                }
                row = view;
                addView(view);
            }
        }
    }
}
