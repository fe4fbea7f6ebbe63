package com.synomex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.synomex.utils.Util;
import com.synomex.utils.Utility;

import java.io.File;

public class DownloadS3FileUtility
{

	private static final String TAG = "DownloadS3FileUtility";
	private static final int DOWNLOAD_SELECTION_REQUEST_CODE = 1;
	private static final int DOWNLOAD_IN_BACKGROUND_SELECTION_REQUEST_CODE = 2;
	private static final int REQUEST_WRITE_STORAGE = 112;
	private static final int INDEX_NOT_CHECKED = -1;

	static Util util;

	/**
	 * Static, so every new instance replaces the TransferUtility that all instances share.
	 */
	static TransferUtility transferUtility;

	private Activity context;

	private File zipFile;

	private TransferListener transferListener;

	public DownloadS3FileUtility(Activity context, TransferListener transferListener)
	{
		this.context = context;
		// util is static and replaced only when isStarGateNext() holds; otherwise the instance
		// from an earlier construction is used.
		if (Utility.isStarGateNext())
		{
			util = new Util();
		}
		transferUtility = util.getTransferUtility(context);
		this.transferListener = transferListener;
	}

	static void initData()
	{

	}

	protected void onResume()
	{
		initData();
	}

	public void startDownload(String key)
	{

		beginDownload(key);
	}

	/**
	 * Code 1 starts a normal download and code 2 a background one, each only on RESULT_OK with a
	 * "key" extra; other codes are ignored.
	 */
	private void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == DOWNLOAD_SELECTION_REQUEST_CODE)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				final String key = data.getStringExtra("key");
				beginDownload(key);
			}
		} else
		{
			if (requestCode == DOWNLOAD_IN_BACKGROUND_SELECTION_REQUEST_CODE)
			{
				if (resultCode == Activity.RESULT_OK)
				{
					final String key = data.getStringExtra("key");
					beginDownloadInBackground(key);
				}
			}
		}
	}

	/*
	 * Begins to download the file specified by the key in the bucket.
	 */
	private void beginDownload(String key)
	{
		// Failures clear zipFile, so getZipFile returns null after a failed start, and are
		// reported to the listener's onError.
		try
		{
			// The key becomes a path under the app's files directory, e.g. "a/b.zip" gives
			// files/WebHtml/a/b.zip, so slashes in the key create subfolders.
			zipFile = new File(App.getInstance().getFilesDir() + File.separator + "WebHtml/" + key);
			TransferObserver observer = transferUtility.download("stargatecodegenerator", key, zipFile);
			// The listener is optional: without it the transfer still runs, but nobody receives
			// state or progress callbacks.
			if (transferListener != null)
				observer.setTransferListener(transferListener);

		} catch (Exception ex)
		{
			zipFile = null;
			ex.printStackTrace();
			if (transferListener != null)
				transferListener.onError(-1, ex);
		}
	}

	private void beginDownloadInBackground(String key)
	{
	}

	private void requestWriteExternalStoragePermission()
	{
		int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permission != PackageManager.PERMISSION_GRANTED)
		{
			Log.i(TAG, "Permission to store data in external storage is not granted");

			// Request permission from the user
			if (ActivityCompat.shouldShowRequestPermissionRationale(context,
					Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// Provide an additional rationale to the user.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				String message = "Permission to access the External Storage is required for this application to store the downloaded data from Amazon S3";
				builder.setMessage(message).setTitle("Permission required");

				builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						Log.i(TAG, "Clicked");
						makeRequest();
					}
				});

				Dialog dialog = builder.create();
				dialog.show();

			} else
			{
				// Request the permission. The user can reject or select the
				// "Never ask again" option
				makeRequest();

			}
		} else
		{
			Log.i(TAG, "Permission to store data in external storage is granted.");
		}
	}

	protected void makeRequest()
	{
		// The outcome goes to the activity's onRequestPermissionsResult with request code 112.
		ActivityCompat.requestPermissions(context,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_WRITE_STORAGE);
	}

	/**
	 * Returns the target of the most recent beginDownload, or null if none has run or the most
	 * recent one failed to start, unless a setter was called since.
	 */
	public File getZipFile()
	{
		return zipFile;
	}

	public void setZipFile(File zipFile)
	{
		this.zipFile = zipFile;
	}
}
