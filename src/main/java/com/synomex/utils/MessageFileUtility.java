/*
 * Copies a file picked by content URI into the app's media directory, then fills the attached
 * message's file record from that copy: name, Base64 thumbnail, PDF details, and compression for
 * images. The constructor classifies the URI by MIME type and picks the destination file.
 * processMediaFile then copies and updates the record on a thread-pool AsyncTask and signals the
 * optional callback on success. setMessage must come before processMediaFile, since the background
 * step writes into the message.
 */
package com.synomex.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.synomex.App;
import com.synomex.constant.AppConstant;
import com.synomex.model.Message;
import com.synomex.model.MessageFileStatusStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class MessageFileUtility {

	Uri fileUri;
	File sandboxFile;
	Context context;
	Message message;
	/**
	 * Stays -1 under the no-argument constructor; the context constructor replaces it with a
	 * message type code.
	 */
	int fileType = -1;
	
	private ICopySandBoxCallBack iCopySandBoxCallBack;
	
	public ICopySandBoxCallBack getiCopySandBoxCallBack() {
		return iCopySandBoxCallBack;
	}
	public void setiCopySandBoxCallBack(ICopySandBoxCallBack iCopySandBoxCallBack) {
		this.iCopySandBoxCallBack = iCopySandBoxCallBack;
	}
	
	public MessageFileUtility() {
		
	}

	public MessageFileUtility(Context context, Uri fileUri) {
		this.context = context;
		this.fileUri = fileUri;
		// fileType must be set first, because createSandboxFile passes it to CameraManager to pick
		// the output file.
		fileType = getFileType();
		sandboxFile = getOrCreateFileFromSandbox();
	}

	private File getOrCreateFileFromSandbox() {
		// Builds a candidate under the audio folder from the file name in the URI path. The URI is
		// used in place only when its path equals that candidate, ignoring case, as for a URI
		// already pointing at that folder's voice.m4a; any other URI gets a newly named sandbox
		// file.
		File fileLocation = new File(Utility.getMediaDirPath(), AppConstant.FOLDER_NAME_AUDIO);

		File newFile = new File(fileLocation.getPath() + File.separator + FileUtility.getFileName(fileUri.getPath()));

		if (newFile.getPath().equalsIgnoreCase(fileUri.getPath())) {
			return newFile;
		} else {
			return createSandboxFile();
		}
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public Message getMessage() {
		return message;
	}

	public Uri getFileUri() {
		return fileUri;
	}

	private File createSandboxFile() {
		String fileNameWithExtension;
		ContentResolver cr = context.getContentResolver();
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		String mimeType = cr.getType(fileUri);
		String fileName = FileUtility.getFileName(UriUtility.getPath(context, fileUri));
		// Falls back to guessing from the URI string, e.g. one ending in .jpg gives image/jpeg,
		// which MimeTypeMap turns back into the .jpg extension; with no type at all the literal
		// .unknown is used.
		if (mimeType == null) {
			mimeType = URLConnection.guessContentTypeFromName(fileUri.toString());
		}
		if (TextUtils.isEmpty(mimeType)) {
			return CameraManager.getOutputMediaFile(fileType, "." + "unknown", fileName);
		}
		String extension = mime.getExtensionFromMimeType(mimeType);
		fileNameWithExtension = "." + extension;

		return CameraManager.getOutputMediaFile(fileType, fileNameWithExtension, fileName);
	}

	public void processMediaFile() {
		MessageFileCopyTask fileCopyTask = new MessageFileCopyTask();
		// The thread-pool executor lets copies of several files run in parallel instead of
		// queueing on the serial default.
		fileCopyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Uri[] { fileUri });
	}

	public class MessageFileCopyTask extends AsyncTask<Uri, Integer, String>

	{

		@Override
		protected String doInBackground(Uri... params) {

			try {
				// Copy File to sandbox file
				copyFileToSandbox();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

			// Compress image if the file type is image
			if (fileType == AppConstant.MessageType.TYPE_IMAGE) {
				// Compression rewrites the sandbox copy before the thumbnail and name are taken,
				// so both reflect the compressed file.
				Utility.compressImage(new File(getRealFilePath()));
			}

			// Get Thumbnail bitmap image
			Bitmap scaledThumb = Utility.getBitmapThumbnailFromFilePath(getRealFilePath(), fileType, AppConstant.IMAGE_THUMB_SIZE_128);

			// Set Filename
			message.getMessageFile().setFileName(FileUtility.getFileName(getRealFilePath()));

			// Update Thumbnail bitmap in database if thumbnail is not null
			if (scaledThumb != null) {
				String base64Thumb = Base64.encodeToString(Utility.convertBitmapToByteArray(scaledThumb), Base64.DEFAULT);
				message.getMessageFile().setThumbnail(base64Thumb);
			}

			// If pdf file then create thumbnail
			if (fileType == AppConstant.MessageType.TYPE_FILE) {

				// The message is replaced by the object the PDF helper returns, and that object is
				// what gets persisted below.
				message = PdfFileUtility.AssingThumbnailAndPagesIfFileIsPdf(message, getRealFilePath());

			}

			message.getMessageFile().update(context);
			return getRealFilePath();
		}

		@Override
		protected void onPostExecute(String filePath) {
			// Runs on the main thread. A null path means the copy failed, and then neither the
			// status store nor the callback hears anything; the callback is only ever given true.
			if (filePath != null) {
				try {
					// Set download message as completed
					MessageFileStatusStore.setFileDownloadComplete(message.messageId);
					
					if (iCopySandBoxCallBack != null) {
						iCopySandBoxCallBack.onCompletedCopy(true);						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void copyFileToSandbox() throws FileNotFoundException, IOException {
		InputStream in = context.getContentResolver().openInputStream(fileUri);

		// An existing destination is left untouched, which also keeps a URI already pointing at
		// the sandbox file from being copied onto itself; the opened input is closed first.
		if (FileUtility.isFileExist(sandboxFile.getPath())) {
			if (in != null) {
				in.close();
			}
			return;
		}

		OutputStream out = null;
		try {
			out = new FileOutputStream(sandboxFile);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

			out.flush();
		} finally {
			// The nested finally closes the output even if closing the input throws.
			try {
				in.close();
			} finally {
				if (out != null) {
					out.close();
				}
			}
		}
	}

	public String getRealFilePath() {
		return sandboxFile.getAbsolutePath();
	}

	public File getFile() {
		return sandboxFile;
	}

	public String getOrignalFilePath() {
		return UriUtility.getPath(context, fileUri);
	}

	// 1 = image, 2 = video, 5 = audio, 7 = other file
	public int getFileType() {
		// Prefix checks run first; the bare mp4, mp3 and ogg checks then catch types such as
		// application/mp4 (video) or application/ogg (audio). Only the ogg check ignores case, and
		// anything else, like application/pdf, becomes a plain file.
		int fileType;
		String mimeType = context.getContentResolver().getType(fileUri);
		if (mimeType == null) {
			mimeType = URLConnection.guessContentTypeFromName(getFileUri().toString());
		}

		if (mimeType == null) {
			fileType = AppConstant.MessageType.TYPE_FILE;
		} else if (mimeType.contains("image/")) {
			fileType = AppConstant.MessageType.TYPE_IMAGE;
		} else if (mimeType.contains("video/")) {
			fileType = AppConstant.MessageType.TYPE_VIDEO;
		} else if (mimeType.contains("audio/")) {
			fileType = AppConstant.MessageType.TYPE_AUDIO;
		} else if (mimeType.contains("mp4")) {
			// MIME type without the video/ prefix
			fileType = AppConstant.MessageType.TYPE_VIDEO;
		} else if (mimeType.contains("mp3")) {
			// MIME type without the audio/ prefix
			fileType = AppConstant.MessageType.TYPE_AUDIO;
		} else if (mimeType.toLowerCase().contains("ogg")) {
			// MIME type without the audio/ prefix
			fileType = AppConstant.MessageType.TYPE_AUDIO;
		} else {
			fileType = AppConstant.MessageType.TYPE_FILE;
		}

		return fileType;
	}

	public String getSourceRemoteURL() {
		// Gives the resolved path only for Google Photos URIs, null for all others.
		String sourceRemoteURL = null;
		if (UriUtility.isGooglePhotosUri(fileUri)) {
			sourceRemoteURL = UriUtility.getPath(context, fileUri);

		}
		return sourceRemoteURL;
	}

	/**
	 * Starts from a 96 by 96 type icon chosen by the sandbox file's extension, then for images and
	 * videos swaps in a preview from the source file; any exception while building the preview
	 * keeps the icon.
	 */
	public String getBase64EncodedBitmap() {

		Bitmap scaledThumb = null;
		
		Resources res = context.getResources();
		int thumbResId = MessageThumbUtility.getThumResIDForFileName(FileUtility.getFileName(getRealFilePath()));
		scaledThumb = ScalingUtility.decodeResource(res, thumbResId, 96, 96, ScalingUtility.ScalingLogic.FIT);
	
		try {
			if (!TextUtils.isEmpty(getRealFilePath()) && getFileUri() != null) {
				File sourceFile = new File(UriUtility.getPath(App.getInstance().getApplicationContext(), getFileUri()));

				// Replace the default thumb with a preview of the source when one can be made
				Bitmap sourceThumb = null;
				switch (fileType) {
				case AppConstant.MessageType.TYPE_IMAGE:
					sourceThumb = ScalingUtility.decodeFile(sourceFile.getAbsolutePath());
					break;
				case AppConstant.MessageType.TYPE_VIDEO:
					sourceThumb = ThumbnailUtils.createVideoThumbnail(sourceFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
					break;
				}

				if (sourceThumb != null) {
					scaledThumb = sourceThumb;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return Base64.encodeToString(Utility.convertBitmapToByteArray(scaledThumb), Base64.DEFAULT);
	}

	public interface ICopySandBoxCallBack {
		void onCompletedCopy(boolean iscompleted);
	}

}
