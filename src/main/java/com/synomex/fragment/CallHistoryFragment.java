package com.synomex.fragment;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.synomex.R;
import com.synomex.utils.Utility;

import java.util.ArrayList;

/**
 * The device's call history, newest first: who (the cached name, else the number), whether the
 * call came in, went out or was missed, and when. A tap calls the number back.
 */
public class CallHistoryFragment extends SupportBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {
    public static final String TAG = CallHistoryFragment.class.getSimpleName();
    private static final int LOADER_CALL_LOG = 0;
    private static final String[] PROJECTION = new String[]{CallLog.Calls._ID, CallLog.Calls.CACHED_NAME,
            CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE};

    private ListView listView;
    private TextView txtEmpty;
    private SimpleCursorAdapter adapter;

    public static CallHistoryFragment newInstance(Context context) {
        return new CallHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_history, container, false);
        initView(view);
        return view;
    }

    @Override
    public void initView(View view) {
        listView = (ListView) view.findViewById(R.id.list_call_history);
        txtEmpty = (TextView) view.findViewById(R.id.txt_empty);
        listView.setEmptyView(txtEmpty);
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                TextView textView = (TextView) view;
                if (view.getId() == android.R.id.text1) {
                    String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                    textView.setText(TextUtils.isEmpty(name) ? cursor.getString(columnIndex) : name);
                } else {
                    long date = cursor.getLong(columnIndex);
                    textView.setText(getString(getCallTypeLabel(cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE))))
                            + "  " + DateUtils.getRelativeTimeSpanString(date));
                }
                return true;
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The history is read only once the user allowed it.
        new TedPermission(getActivity()).setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                if (isAdded()) {
                    LoaderManager.getInstance(CallHistoryFragment.this).initLoader(LOADER_CALL_LOG, null, CallHistoryFragment.this);
                }
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                txtEmpty.setText(R.string.call_history_permission_denied);
            }
        }).setPermissions(Manifest.permission.READ_CALL_LOG).check();
    }

    private static int getCallTypeLabel(int type) {
        switch (type) {
            case CallLog.Calls.OUTGOING_TYPE:
                return R.string.call_type_outgoing;
            case CallLog.Calls.MISSED_TYPE:
                return R.string.call_type_missed;
            default:
                return R.string.call_type_incoming;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), CallLog.Calls.CONTENT_URI, PROJECTION, null, null, CallLog.Calls.DATE + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) adapter.getItem(position);
        String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
        if (!TextUtils.isEmpty(number)) {
            Utility.makeCall(getActivity(), number);
        }
    }
}
