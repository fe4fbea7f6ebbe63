/*
 * Shows favourite sections as an outer list, where each row has a header with an icon, a nested
 * grid of that section's items driven by FavouriteSectionDataAdapter, a show-more/less button and
 * a settings button. addListItems and addItems replace or extend dataList and drop the cached
 * filter, so the next getFilter call takes a snapshot of the current list. Filtering swaps
 * dataList for the result and reports the count to filterListener. Whether a row is expanded is
 * never stored and is read back from its button's text.
 */
package com.synomex.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synomex.CommonActivity;
import com.synomex.R;
import com.synomex.backgroundtask.AsyncImageLoaderUrl;
import com.synomex.model.FavouriteItem;
import com.synomex.model.FavouriteSectionModel;
import com.synomex.model.IntegrationItem;
import com.synomex.model.ToolbarMenu;
import com.synomex.utils.LogUtility;

import java.util.ArrayList;
import java.util.List;

public class FavouriteRecyclerViewDataAdapter extends
        RecyclerView.Adapter<FavouriteRecyclerViewDataAdapter.ItemRowHolder>
        implements Filterable {


    /**
     * Holds one section row's views, looked up once when the row is created.
     */
    public class ItemRowHolder extends RecyclerView.ViewHolder {

        private TextView itemTitle;

        private RecyclerView recycler_view_list;

        private TextView btnMore;

        private CardView cardViewNoFavourite;

        private TextView noItemTextView;

        private ImageView itemTitleIcon;

        private ImageButton buttonSetting;

        public ItemRowHolder(View view) {
            super(view);

            this.itemTitle = (TextView) view.findViewById(R.id.itemTitle);
            this.recycler_view_list = (RecyclerView) view
                    .findViewById(R.id.recyclerView);
            this.btnMore = (TextView) view.findViewById(R.id.btnMore);
            this.cardViewNoFavourite = (CardView) view
                    .findViewById(R.id.cardViewNoFavourite);
            this.noItemTextView = (TextView) view.findViewById(R.id.tv_favorite);
            this.itemTitleIcon = (ImageView) view
                    .findViewById(R.id.title_icon);
            this.buttonSetting = (ImageButton) view
                    .findViewById(R.id.buttonSetting);
        }

    }

    /**
     * Replaced wholesale by publishResults, so after a search the filtered sections stay the
     * displayed data until addListItems or addItems runs.
     */
    private ArrayList<FavouriteSectionModel> dataList = new ArrayList<FavouriteSectionModel>();

    private Context mContext;

    /**
     * Built lazily by getFilter and cleared whenever the data changes.
     */
    private Filter mFilter;

    public static final String TAG = FavouriteRecyclerViewDataAdapter.class.getSimpleName();

    /**
     * publishResults calls this without a null check, so it must be set before any filtering runs.
     */
    private Filter.FilterListener filterListener;

    private AsyncImageLoaderUrl asyncImageLoader;

    public void setFilterListener(Filter.FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    public FavouriteRecyclerViewDataAdapter(Context context) {
        this.mContext = context;
        asyncImageLoader = new AsyncImageLoaderUrl(context);
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(
                R.layout.favourite_recycle_view_data_layout, null, false);
        return new ItemRowHolder(view);

    }

    @Override
    public void onBindViewHolder(final ItemRowHolder itemRowHolder, int i) {

        final FavouriteSectionModel singleItem = dataList.get(i);
        final String sectionName = singleItem.getHeaderTitle();
        // Raw list whose elements may be IntegrationItem, FavouriteItem or ToolbarMenu objects.
        final ArrayList singleSectionItems = singleItem.getAllItemsInSection();

        itemRowHolder.itemTitle.setText(sectionName);
        setSectionIconView(itemRowHolder, singleItem);


        FavouriteSectionDataAdapter sectionDataAdapter = new FavouriteSectionDataAdapter(
                mContext);
        // Every bind starts expanded, as a fresh row does, so a recycled row's state is not kept.
        sectionDataAdapter.addListItems(singleSectionItems, false);
        // A section whose first item is an IntegrationItem gets one column; every other section
        // gets a four-column grid.
        setupRecyclerView(itemRowHolder, isIntegrationItem(singleSectionItems) ? 1 : 4);
        boolean noFavourite = singleSectionItems == null
                || singleSectionItems.isEmpty();
        itemRowHolder.cardViewNoFavourite
                .setVisibility(noFavourite ? View.VISIBLE : View.GONE);
        itemRowHolder.recycler_view_list.setVisibility(noFavourite ? View.GONE
                : View.VISIBLE);
        itemRowHolder.noItemTextView.setText(getNoItemString(sectionName));
        itemRowHolder.recycler_view_list.setAdapter(sectionDataAdapter);
        // The button shows only above four items, and INVISIBLE keeps its space; 5 items show it,
        // 4 hide it.
        itemRowHolder.btnMore.setVisibility(singleSectionItems.size() <= 4 ? View.INVISIBLE : View.VISIBLE);

        // The label follows the inner adapter's count: 6 items shown read "show less", 4 or fewer
        // read "show more".
        itemRowHolder.btnMore
                .setText(itemRowHolder.recycler_view_list.getAdapter().getItemCount() <= 4 ? R.string.label_show_more
                        : R.string.label_show_less);
        itemRowHolder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View click_view) {
                LogUtility.saveEventClickInfo(TAG + ",onClick(), " + itemRowHolder.btnMore.getText().toString());
                // Reads the current label to decide the new state, flips the label, and passes the
                // inverse of that reading to the inner adapter.
                boolean isShowMore = isShowMore(itemRowHolder);
                itemRowHolder.btnMore
                        .setText(isShowMore ? R.string.label_show_less
                                : R.string.label_show_more);
                ((FavouriteSectionDataAdapter) itemRowHolder.recycler_view_list
                        .getAdapter()).showMoreOrLessItem(!isShowMore);
            }
        });

        itemRowHolder.buttonSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                LogUtility.saveEventClickInfo(TAG + ",onClick(), Apps Setting");
                // Takes the first item as an IntegrationItem, so the section must be non-empty and
                // start with one; otherwise the cast throws.
                IntegrationItem integrationItem = (IntegrationItem) singleSectionItems.get(0);
                Bundle bundle = new Bundle();
                bundle.putString("integrationId", integrationItem.getIntegrationId());
                bundle.putString("integrationTitle", integrationItem.getTitle());
                // The adapter's context must be an Activity for this cast to succeed.
                CommonActivity.startActivity((Activity) mContext, CommonActivity.FragmentType.ORDERING_INTEGRATION_FRAGMENT, bundle);
            }
        });

    }

    private void setSectionIconView(ItemRowHolder itemRowHolder, FavouriteSectionModel singleItem) {
        // The settings button is hidden only for the section whose icon is the white star
        // drawable.
        itemRowHolder.buttonSetting.setVisibility(singleItem.getIconResourceId() == R.drawable.ic_star_white_24dp ? View.GONE : View.VISIBLE);
        // An icon URL takes priority; without one, the resource id is used, and -1 selects the
        // empty placeholder image.
        if(TextUtils.isEmpty(singleItem.getIconUrl())) {
            if(singleItem.getIconResourceId() == -1) {
                itemRowHolder.itemTitleIcon.setImageResource(R.drawable.in_empty_img);
            } else {
                itemRowHolder.itemTitleIcon.setImageResource(singleItem.getIconResourceId());
            }
        } else {
            asyncImageLoader.displayImage(singleItem.getIconUrl(), singleItem.getHeaderTitle(), itemRowHolder.itemTitleIcon);
        }
    }

    private boolean isIntegrationItem(ArrayList singleSectionItems) {
        return singleSectionItems != null && !singleSectionItems.isEmpty() && singleSectionItems.get(0) instanceof IntegrationItem;
    }

    /**
     * Compares section names without regard to case against the localized "apps" and "contacts"
     * labels; any other name, or null, gives an empty message.
     */
    private String getNoItemString(String sectionName) {
        if (sectionName == null)
            return "";
        else if (sectionName.equalsIgnoreCase(mContext.getResources()
                .getString(R.string.label_apps)))
            return mContext.getResources().getString(R.string.no_apps);
        else if (sectionName.equalsIgnoreCase(mContext.getResources()
                .getString(R.string.contacts)))
            return mContext.getResources().getString(R.string.no_favourite);
        return "";
    }

    private void setupRecyclerView(ItemRowHolder itemRowHolder,
                                   int itemPerRow) {
        // Turning off nested scrolling lets the outer list do all scrolling while the grid lays
        // out its items in full.
        itemRowHolder.recycler_view_list.setHasFixedSize(false);
        itemRowHolder.recycler_view_list.setLayoutManager(new GridLayoutManager(
                mContext, itemPerRow));
        itemRowHolder.recycler_view_list.setNestedScrollingEnabled(false);
    }

    /**
     * Compares the button text with the localized "show more" string, so this depends on the
     * labels set in onBindViewHolder.
     */
    public boolean isShowMore(ItemRowHolder holder) {
        return holder.btnMore
                .getText()
                .toString()
                .equals(mContext.getResources().getString(
                        R.string.label_show_more));
    }

    public void addListItems(ArrayList<FavouriteSectionModel> sectionModelList) {
        dataList.clear();
        dataList.addAll(sectionModelList);
        // Dropping the filter makes the next getFilter copy the updated list.
        mFilter = null;
        notifyDataSetChanged();
    }

    public void addItems(FavouriteSectionModel favouriteSectionModel) {
        dataList.add(favouriteSectionModel);
        mFilter = null;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.dataList != null ? dataList.size() : 0;
    }

    /**
     * -1 returns null; any other position outside the list throws.
     */
    public Object getItem(int position) {
        if (position == -1)
            return null;
        else
            return dataList.get(position);
    }

    @Override
    public Filter getFilter() {
        // Created again after each list change, so the filter searches the dataList contents as
        // they were after the latest change.
        if (mFilter == null)
            mFilter = new ArrayFilter<FavouriteSectionModel>(dataList);
        return mFilter;
    }

    /**
     * Searches a copy of the section list taken when the filter is built, so each query runs
     * against that full snapshot and not against the previous result.
     */
    private class ArrayFilter<T> extends Filter {

        private ArrayList<T> sourceObjects;

        public ArrayFilter(List<T> objects) {
            // The copy shields the search source from later changes to dataList, including its
            // replacement in publishResults.
            sourceObjects = new ArrayList<>();
            synchronized (this) {
                sourceObjects.addAll(objects);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence chars) {
            // The query is lower-cased and matched against lower-cased names, so matching ignores
            // case.
            String query = chars.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();
            if (query != null && query.length() > 0) {

                ArrayList<FavouriteSectionModel> sectionModelArrayList = (ArrayList<FavouriteSectionModel>) sourceObjects;
                ArrayList<FavouriteSectionModel> searchSectionModelList = new ArrayList<FavouriteSectionModel>();
                // Keeps the items in each section whose name contains the query and drops sections
                // with no matches; the new model copies only the header title and the matching
                // items.
                for (FavouriteSectionModel singleItem : sectionModelArrayList) {
                    ArrayList<Object> favouriteItemList = singleItem
                            .getAllItemsInSection();
                    ArrayList<Object> itemList = new ArrayList<Object>();
                    for (Object obj : favouriteItemList) {
                        // Items that are neither FavouriteItem nor ToolbarMenu keep an empty name,
                        // which never contains a non-empty query, so they are always dropped; for
                        // query "an", "Ann" matches.
                        String displayName = "";
                        if (obj instanceof FavouriteItem)
                            displayName = ((FavouriteItem) obj)
                                    .getDisplayName();
                        else if (obj instanceof ToolbarMenu)
                            displayName = ((ToolbarMenu) obj).getLabel();
                        if (displayName.toString().toLowerCase()
                                .contains(query)) {
                            itemList.add(obj);
                        }
                    }

                    FavouriteSectionModel model = new FavouriteSectionModel();
                    model.setHeaderTitle(singleItem.getHeaderTitle());
                    model.setAllItemsInSection(itemList);
                    if (!itemList.isEmpty()) {
                        searchSectionModelList.add(model);
                    }
                }
                filterResults.count = searchSectionModelList.size();
                filterResults.values = searchSectionModelList;
            } else {
                synchronized (this) {
                    // An empty query returns a copy of the snapshot list, which then becomes
                    // dataList.
                    filterResults.values = new ArrayList<T>(sourceObjects);
                    filterResults.count = sourceObjects.size();
                }
            }
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence arg0, FilterResults filterResults) {

            // The result list becomes the displayed data until the next add or filter.
            dataList = (ArrayList<FavouriteSectionModel>) filterResults.values;
            filterListener.onFilterComplete(filterResults.count);

            if (filterResults.count > 0) {
                notifyDataSetChanged();
            } else
                notifyDataSetChanged();
        }

    }

}
