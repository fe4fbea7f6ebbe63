/*
 * Lets the user pick a chat wallpaper from image files in the app's sandbox chat-background
 * directory. The file names feed a horizontal RecyclerView of square thumbnails. A tap reaches
 * onItemClick, which updates chatBgFilePath, the large preview and the highlighted tile. The Done
 * menu item saves chatBgFilePath for the signed-in user and calls setDefaultChatBG on
 * ChatBGManager. A file named 1.png stands for the built-in background: its path is stored as null
 * and the preview shows the bundled drawable.
 */
package com.synomex;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synomex.delegate.RecyclerItemClickListener;
import com.synomex.model.AuthenticatedUser;
import com.synomex.utils.Utility;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChatBackgroundSelectionActivity extends BaseCompatActivity implements RecyclerItemClickListener.OnItemClickListener {

    private RecyclerView recyclerViewChatBg;
    private Toolbar toolbar;
    private ArrayList<String> chatBgFileNameArrList;
    private ImageView previewChatBGImage;
    private ChatBackgroundAdapter chatBackgroundAdapter;
    /**
     * Path that Done saves; null means the built-in background. setPreviewChatBGImage also writes
     * it, so the path loaded in onCreate is what Done saves if nothing is tapped.
     */
    private String chatBgFilePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_background_selection);
        initView();
        setupToolbar();
        setupRecyclerView();
        // Previews the saved wallpaper, or the bundled one when there is no user or no saved path;
        // runs after initView, which assigns previewChatBGImage.
        setPreviewChatBGImage(authUser != null && authUser.getChatBgFilePath() != null? authUser.getChatBgFilePath(): null);
    }

    public static void startActivity(Context activity) {
        activity.startActivity(new Intent(activity, ChatBackgroundSelectionActivity.class));
    }

    private void initView() {
        chatBgFileNameArrList = new ArrayList<>();
        toolbar = findViewById(R.id.toolbar);
        previewChatBGImage = findViewById(R.id.previewChatBGImage);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setTitle(R.string.title_chat_background);
        setColorizeToolbar(toolbar);
    }

    private void setupRecyclerView() {
        recyclerViewChatBg = findViewById(R.id.recyclerViewChatBg);
        chatBackgroundAdapter = new ChatBackgroundAdapter(this);
        recyclerViewChatBg.setHasFixedSize(true);
        recyclerViewChatBg.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerViewChatBg.addItemDecoration(new DividerItemDecorationChatBg((int) App.getInstance().getApplicationContext().getResources().getDimension(R.dimen.margin_32dp)));
        chatBackgroundAdapter.setItemClickListener(this);
        String[] fileNames = getFileListFromSandBoxDir();
        // the sandbox directory may be missing or unreadable
        if (fileNames != null) chatBgFileNameArrList.addAll(Arrays.asList(fileNames));
        // The adapter copies this list, so both hold the same names in the same order, and
        // onItemClick relies on that when it indexes by position.
        chatBackgroundAdapter.addListItems(chatBgFileNameArrList);
        recyclerViewChatBg.setAdapter(chatBackgroundAdapter);
    }

    /**
     * Returns null when there is no directory or File.list cannot read it; an exception is printed
     * and swallowed.
     */
    private String[] getFileListFromSandBoxDir() {
        String[] fileNames = null;
        try {
            File chatBgDir = Utility.getChatBackgroundDirFromSandbox();
            if (chatBgDir != null) fileNames = chatBgDir.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileNames;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the compose menu: the attachment item is hidden and the send item becomes a Done
        // check, which onOptionsItemSelected matches by menu_send.
        getMenuInflater().inflate(R.menu.compose_mail_menu, menu);
        menu.findItem(R.id.menu_attachment_file).setVisible(false);
        menu.findItem(R.id.menu_send).setVisible(true);
        menu.findItem(R.id.menu_send).setTitle(R.string.done);
        menu.findItem(R.id.menu_send).setIcon(R.drawable.ic_done_white_24dp);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(View view, int position) {
        // A tile named 1.png, in any letter case, maps to null, the built-in background; any other
        // name becomes the directory path, a separator and the name.
        chatBgFilePath = chatBgFileNameArrList.get(position).equalsIgnoreCase("1.png") ? null : Utility.getChatBackgroundDirFromSandbox() + File.separator + chatBgFileNameArrList.get(position) ;
        setPreviewChatBGImage(chatBgFilePath);
        chatBackgroundAdapter.setSelectedPosition(position);
        chatBackgroundAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemLongPress(View view, int position) {

    }

    @Override
    public void onOtherViewClick(View view, int position) {

    }

    /**
     * Stores the path as well as showing it. decodeFile loads the picture at full size, so
     * OutOfMemoryError is caught and the preview then keeps its previous image. A file that cannot
     * be decoded gives a null bitmap, which clears the preview.
     */
    private void setPreviewChatBGImage(String path) {
        try {
            chatBgFilePath = path;
            if (previewChatBGImage != null) {
                if (!TextUtils.isEmpty(path) ) {
                    previewChatBGImage.setImageBitmap(BitmapFactory.decodeFile(path));
                }else {
                    previewChatBGImage.setImageResource(R.drawable.chat_background);
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_send) {
            AuthenticatedUser authenticatedUser = AuthenticatedUser.currentUser();
            // Saved only when a user is signed in. The message and finish happen either way.
            // The chosen tile also replaces a wallpaper kept from a picture (the ChatBG row, which a chat shows first).
            if (authenticatedUser != null) {
                authenticatedUser.saveChatBgFileName(chatBgFilePath);
                com.synomex.service.ChatBGManager.getInstance().setDefaultChatBG();
            }
            Utility.showMessage(App.getInstance().getApplicationContext(),R.string.msg_chat_bg_changed);
            finish();
        }
        // Other items, including the up arrow, fall through to the base handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps its own copy of the file names and binds each one to a thumbnail; selectedPosition
     * chooses which tile is highlighted.
     */
    private static class ChatBackgroundAdapter extends RecyclerView.Adapter<ChatBackgroundAdapter.RecyclerViewItemRowHolder> {
        private RecyclerItemClickListener.OnItemClickListener itemClickListener;
        private Context mContext;
        private int imageSize = 100;
        /**
         * 0 means no highlight, because onBindViewHolder never marks position 0; since the adapter
         * starts at 0, no tile is marked when the screen opens.
         */
        private int selectedPosition = 0;
        private ArrayList<String> itemsList = new ArrayList<>();

        public ChatBackgroundAdapter(Context context) {
            this.mContext = context;
            // getDimension returns pixels as a float, truncated here; 100 applies only until this
            // line runs.
            imageSize = (int) App.getInstance().getApplicationContext().getResources().getDimension(R.dimen.chat_bg_item_size);
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

        public void addListItems(List<String> itemsList) {
            this.itemsList.clear();
            this.itemsList.addAll(itemsList);
            notifyDataSetChanged();
        }

        public RecyclerItemClickListener.OnItemClickListener getItemClickListener() {
            return itemClickListener;
        }

        public void setItemClickListener(RecyclerItemClickListener.OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @NonNull
        @Override
        public RecyclerViewItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_background_list_item, null);
            return new RecyclerViewItemRowHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerViewItemRowHolder holder, int position) {
            // Picasso loads each file from the same sandbox directory, then scales and
            // center-crops it to an imageSize square.
            Picasso.with(mContext)
                    .load(new File(Utility.getChatBackgroundDirFromSandbox() + File.separator + itemsList.get(position)))
                    .resize(imageSize, imageSize)
                    .centerCrop()
                    .into(holder.itemImage);
            // Set on every bind, so a recycled row loses a stale highlight.
            holder.chatbgSelectorLayout.setSelected(selectedPosition != 0 && position == selectedPosition);
        }

        @Override
        public int getItemCount() {
            return (null != itemsList ? itemsList.size() : 0);
        }

        public class RecyclerViewItemRowHolder extends RecyclerView.ViewHolder {
            protected ImageView itemImage;
            protected LinearLayout chatbgSelectorLayout;

            public RecyclerViewItemRowHolder(View view) {
                super(view);
                itemImage = (ImageView) view.findViewById(R.id.chatbgIV);
                chatbgSelectorLayout = (LinearLayout) view.findViewById(R.id.chatbgSelectorLayout);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            // getLayoutPosition is the row's current position, which indexes the
                            // activity's list of names.
                            itemClickListener.onItemClick(view, getLayoutPosition());
                        }
                    }
                });
            }

        }
    }

    /**
     * Adds space only to the left of the first tile, giving the strip a leading margin; other
     * tiles get no offset from here.
     */
    public class DividerItemDecorationChatBg extends RecyclerView.ItemDecoration {

        private int space;

        public DividerItemDecorationChatBg(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            try {
                if (parent.getChildPosition(view) == 0) {
                    outRect.left = space;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
