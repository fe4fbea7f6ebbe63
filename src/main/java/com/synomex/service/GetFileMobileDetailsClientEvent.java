/*
 * Builds and sends a "getFileMobileDetails" request for a set of integration IDs, and turns
 * downloaded files into local files. buildPayload settles the ID array first, adds the current
 * user ID and an "isZip" value of 1, and fireAsyncTask records the file-sync flag and those IDs in
 * SynomexPref before posting the JSON with OkHttp. downloadHTMLFile runs on
 * ChatManager.syncHtmlQueue and picks unzip, raw byte copy or text save by file extension. It then
 * clears the file-sync flag and broadcast in a finally block. The image and text writers go
 * through resolveInHtmlDir so their files stay inside the sandbox HTML directory.
 */
package com.synomex.service;

import android.content.Context;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.R;
import com.synomex.dao.IntegrationDAO;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.dto.Integration;
import com.synomex.pref.SynomexPref;
import com.synomex.synchronizer.RESTClientRequest;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFileMobileDetailsClientEvent extends RESTClientRequest {

	/**
	 * Sent as "arrIntID". When it is still null at payload time, buildPayload fills it from
	 * buildIntegrationIDJsonArray and keeps it, so a later build reuses the same array.
	 */
	private JSONArray arrIntID = null;
	/**
	 * Chooses the ID source in buildIntegrationIDJsonArray: true reads the database, false returns
	 * allCustomAppIntegrationsJSONArr. The first constructor leaves it false.
	 */
	private boolean isFromFirstSync;
	/**
	 * Returned as the ID array only when isFromFirstSync is false.
	 */
	private JSONArray allCustomAppIntegrationsJSONArr = null;

	public GetFileMobileDetailsClientEvent(Context pContext, JSONArray arrIntID) {
		super(pContext);
		this.arrIntID = arrIntID;
	}


	public GetFileMobileDetailsClientEvent(Context pContext, boolean isFromFirstSync) {
		super(pContext);
		this.isFromFirstSync = isFromFirstSync;
	}
	
	public GetFileMobileDetailsClientEvent(Context pContext, boolean isFromFirstSync, JSONArray allCustomAppIntegrationsJSONArr) {
		super(pContext);
		this.isFromFirstSync = isFromFirstSync;
		this.allCustomAppIntegrationsJSONArr = allCustomAppIntegrationsJSONArr;
		// Left null on purpose so that buildPayload resolves the IDs through
		// buildIntegrationIDJsonArray.
		this.arrIntID = null;
		
	}

	@Override
	protected String getEventName() {
		return "getFileMobileDetails";
	}

	@Override
	protected JSONObject buildPayload() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			// If the resolved array is also null, the "arrIntID" key is left out of the payload,
			// because JSONObject.put with a null value removes the key.
			if (arrIntID == null) {
				arrIntID = buildIntegrationIDJsonArray();
			} 
			jsonObject.put("arrIntID", arrIntID);
			jsonObject.put("userID", AuthenticatedUser.currentUser().getUserId());
			jsonObject.put("isZip", 1);
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure, for example no current user, the base-class payload replaces the
			// partly filled object.
			jsonObject =  super.buildPayload(); 
		}
		return jsonObject;
	}

	@Override
	public void fire() {
		// When offline, an Error with code -1 goes to onError and super.fire is skipped, so no
		// request is made.
		if (!Utility.isNetworkAvailable(context)) {
			try {
				com.synomex.model.Error error = new com.synomex.model.Error(-1,
						getContext().getString(R.string.network_connection_unavailable));
				LogUtility.printErrorMessage(getClass().getSimpleName() + " = " + error.toString());
				onError(error.createJSONObject());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		super.fire();
	}
	
	@Override
	protected Response fireAsyncTask(String apiName, JSONObject jsonObject) throws IOException {
		LogUtility.printInfoMessage(TAG + " : fireEvent :: " + apiName +" REQUEST ");
		// Sets the file-sync flag before the request. The only code here that clears it is
		// downloadHTMLFile's finally block.
		setFileSync(jsonObject);
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");

		OkHttpClient client = new OkHttpClient();

		String url = "https://service.example/api/" + apiName;
		KinsisLog.putInfo("Request URL = " + url);
		RequestBody body = RequestBody.create(JSON, jsonObject.toString());

		// execute() blocks the calling thread until the server answers.
		return client.newCall(new Request.Builder().url(url).post(body).build()).execute();
	}

	private JSONArray buildIntegrationIDJsonArray() {
		if (!isFromFirstSync) {
			return allCustomAppIntegrationsJSONArr;
		} else {
			JSONArray arrIntID = new JSONArray();

			IntegrationDAO mIntegrationDao = new IntegrationDAO(getContext());
			// The argument is always false here, because this branch runs only when
			// isFromFirstSync is true.
			List<Integration> mCustomApp = mIntegrationDao.getAllCustomAppIntegrations(!isFromFirstSync);
			// A null list still yields an empty array, so the payload carries "arrIntID": [].
			if(mCustomApp !=  null) {
				for (Integration anItem : mCustomApp) {
					arrIntID.put(anItem.getIntegrationId());
				}
			}
			return arrIntID;
		}
	}

	@Override
	protected void parseResponse(JSONObject jsonResponse) {
		try {
			// A missing "filesList" skips the loop. Any exception is logged and not rethrown.
			JSONArray mFilesArray = (JSONArray)Utility.getJsonObjectValue(jsonResponse, "filesList");
			if(mFilesArray != null) {
				for(int i = 0; i < mFilesArray.length(); i++) {
					JSONObject mItem = mFilesArray.getJSONObject(i);
					if(mItem != null) {
						String fName = (String)Utility.getJsonObjectValue(mItem, "fNm");
						String fUrl = (String)Utility.getJsonObjectValue(mItem, "fUrl");
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			KinsisLog.putError("GetFileMobileDetailsClientEvent :: parseResponse : Exception = " + e.getMessage());
		}
	}

	private void downloadHTMLFile(final String url, final String fName) {
		ChatManager.syncHtmlQueue.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				try {
					Utility.sendFileSyncBroadcast(true);
				Response response = get(url);
					if(response.isSuccessful()) {
						// Suffixes match only all-lowercase or all-uppercase, so "a.Zip" falls
						// through to the text branch.
						if(!TextUtils.isEmpty(fName) && (fName.endsWith(".zip") || fName.endsWith(".ZIP"))) {
							InputStream is = response.body().byteStream();
							Utility.writeZipAndExctractFileToLocal(is, Utility.getHtmlDirFromSandbox().getAbsolutePath());
						} else if(!TextUtils.isEmpty(fName) && (fName.endsWith(".PNG") || fName.endsWith(".png") || fName.endsWith(".JPG") || fName.endsWith(".jpg")
								|| fName.endsWith(".GIF") || fName.endsWith(".gif") || fName.endsWith(".TIF") || fName.endsWith(".tif")
								|| fName.endsWith(".JPEG") || fName.endsWith(".jpeg")
						)) {
							InputStream is = response.body().byteStream();
							writeBitmapToFile(is, fName);
						}
						else {
							// Every other name, including an empty or null fName, reads the whole
							// body as a string and saves it as text.
							String htmlString = response.body().string();
							saveHTMLFileToSandbox(htmlString, fName);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					KinsisLog.putError("GetFileMobileDetailsClientEvent :: downloadHTMLFile : IOException = " + e.getMessage());
				} catch(Exception e) {
					e.printStackTrace();
					KinsisLog.putError("GetFileMobileDetailsClientEvent :: downloadHTMLFile : Exception = " + e.getMessage());
				} finally {
					// Runs after success, a non-successful response or an exception alike, so the
					// sync flag never stays set after a download.
					Utility.sendFileSyncBroadcast(false);
					new SynomexPref(App.getInstance().getApplicationContext()).setFileSync(false);
				}
			}
		});
	}

	private void setFileSync(JSONObject jsonObject) {
		try {
			new SynomexPref(App.getInstance().getApplicationContext()).setFileSync(true);
			JSONArray arrayArrIntID = (JSONArray)Utility.getJsonObjectValue(jsonObject, "arrIntID");
			new SynomexPref(App.getInstance().getApplicationContext()).setValue("arrIntID", arrayArrIntID == null ? null : arrayArrIntID.toString());
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void  writeBitmapToFile(InputStream is, String filename) throws Exception {
		// A null stream returns before any file is touched.
		if (is == null) {
			return;
		}
		FileOutputStream st = null;
		try {
			File htmlDir = Utility.getHtmlDirFromSandbox();
			if(htmlDir != null) {
				File file = resolveInHtmlDir(htmlDir, filename);
				if(file == null) {
					return;
				}
				// Deleting and then recreating the file means a shorter new image never leaves
				// stale trailing bytes.
				if(file.exists()) {
					file.delete();
				}
				file.createNewFile();

				st = new FileOutputStream(file);
				int read = 0;
				byte[] bytes = new byte[1024];

				// Copies in 1024-byte chunks until read returns -1.
				while ((read = is.read(bytes)) != -1) {
					st.write(bytes, 0, read);
				}
				st.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Also closes the response body stream passed in by downloadHTMLFile.
				if(is != null) {
					is.close();
				}
				if(st != null) {
					st.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Returns the file only if its canonical path lies under baseDir. With baseDir /d/html,
	 * "a.png" gives /d/html/a.png and is accepted, while "../a.png" resolves to /d/a.png and
	 * yields null. The appended separator also rejects the sibling /d/html2.
	 */
	private File resolveInHtmlDir(File baseDir, String name) throws IOException {
		File file = new File(baseDir + File.separator + name);
		String basePath = baseDir.getCanonicalPath();
		if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
			return null;
		}
		return file;
	}

	private void saveHTMLFileToSandbox(String htmlString, String fName) {
		try {
			// An empty body writes nothing, so any existing file keeps its old contents.
			if(TextUtils.isEmpty(htmlString)) {
				return;
			}
			
			File htmlDir = Utility.getHtmlDirFromSandbox();
			if(htmlDir != null) {
				File file = resolveInHtmlDir(htmlDir, fName);
				if(file == null) {
					return;
				}
				if(file.exists()) {
					file.delete();
				}
				file.createNewFile();
				// The false flag opens the file for overwrite, not append.
				FileWriter fWriter = new FileWriter(file, false);
				BufferedWriter bWriter = new BufferedWriter(fWriter);
				bWriter.append(htmlString);
				bWriter.flush();
				bWriter.close();
				fWriter.close();
			}
			
		} catch(IOException e) {
			e.printStackTrace();
			KinsisLog.sendExceptionLog("GetFileMobileDetailsClientEvent :: saveHTMLFileToSandbox : Exception = " + e.getMessage());
		} catch(Exception e) {
			e.printStackTrace();
			KinsisLog.sendExceptionLog("GetFileMobileDetailsClientEvent :: saveHTMLFileToSandbox : Exception = " + e.getMessage());
		}
	}
}
