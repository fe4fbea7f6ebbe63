/*
 * Writes app log entries as appended text lines to files in an app folder on external storage, and
 * offers no public instances. The print methods take the shared lock, skip empty input, prefix a
 * level letter and the app tag through appendTagWithMsg, and hand the line to writeLogInFile. The
 * GPS, webview console and socket writers add a timestamp and go to their own files. When a file
 * passes 20480 KB it is rotated away so that writing starts again on an empty file. Click events
 * are stored as one JSON object per line in a file capped at 100 KB.
 */
package com.synomex.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.synomex.constant.AppConstant;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class LogUtility {

	/**
	 * Log level for writing log
	 */
	public static final int DEBUG = 1;
	public static final int VERBOSE = 2;
	public static final int ERROR = 3;
	public static final int WARNING = 4;
	public static final int INFO = 5;
	
	public static final String GPS_LOG_DATE_PATTERN = "MM-dd-yyyy hh:mm:ss";
	/**
	 * Shared by all timestamped writers; formatNow synchronizes on it because SimpleDateFormat
	 * keeps mutable state while formatting.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(GPS_LOG_DATE_PATTERN);
	
	/**
	 * Held by the print methods so that lines tagged with a level, written from different threads,
	 * reach the main log file one at a time; the other writers in this class do not take it.
	 */
	private static Object lockObject = new Object();
	
	/**
	 * Public and mutable, so any caller can switch the print methods off; the GPS, webview, socket
	 * and click writers do not read it.
	 */
	public static boolean isLogEnable = true;
	
	private LogUtility() {}

	private static String formatNow() {
		synchronized (dateFormat) {
			return dateFormat.format(new Date());
		}
	}

	/**
	 * This method writes information messages in the log file.
	 * 
	 * @param msg
	 */
	public static void printInfoMessage(String msg) {
		synchronized (lockObject) {
			// Entries are written only while isLogEnable is true.
			if (isLogEnable) {
				// TextUtils.isEmpty is true for both null and "", so neither writes a line.
				if (TextUtils.isEmpty(msg))
					return;
				StringBuilder sb=null;
				 sb = appendTagWithMsg(INFO, msg);
				writeLogInFile(sb);

			}
		}
	}

	/**
	 * This method writes debug messages in the log file.
	 * 
	 * @param msg
	 */
	public static void printDebugMessage(String msg) {
		synchronized (lockObject) {
			if (isLogEnable) {
				if (TextUtils.isEmpty(msg))
					return;
				StringBuilder sb=null;
				sb = appendTagWithMsg(DEBUG, msg);
				writeLogInFile(sb);
			}
		}
	}

	/**
	 * This method writes error messages in the log file.
	 * 
	 * @param msg
	 */
	public static void printErrorMessage(String msg) {
		synchronized (lockObject) {
			if (isLogEnable) {
				if (TextUtils.isEmpty(msg))
					return;
				StringBuilder sb=null;
				sb = appendTagWithMsg(ERROR, msg);
				writeLogInFile(sb);
			}
		}
	}

	/**
	 * This method writes the stack trace of the throwable in the log file.
	 * 
	 * @param msg
	 */
	public static void printErrorMessage(String msg, Throwable throwable) {
		synchronized (lockObject) {
			if (isLogEnable) {
				// Only the throwable's stack trace is written, tagged as an error; a null
				// throwable writes nothing.
				if (throwable == null)
					return;
				StringBuilder sb=null;
				 sb = appendTagWithMsg(ERROR, Log.getStackTraceString(throwable));
				writeLogInFile(sb);
			}
		}
	}

	private static void writeLogInFile(StringBuilder sb) {
		try {
			// Built again on each call, and mkdirs recreates the folder if it was removed since
			// the last write.
			String childPath = Environment.getExternalStorageDirectory() + File.separator + AppConstant.FOLDER_PARENT_NAME;
			File file = new File(childPath);
			file.mkdirs();

			File logFile = new File(childPath, AppConstant.APP_TAG + "_log.txt");
			// Integer division in KB: a file of 20480 KB plus 1023 bytes gives 20480 and is kept,
			// while 20481 KB gives 20481. The file is renamed to its path plus the current millis
			// and that copy is deleted, so older entries are dropped.
			if (logFile.length() / 1024 > 20480) {
				File newFile = new File(logFile.getAbsolutePath() + System.currentTimeMillis());
				logFile.renameTo(newFile);
				newFile.delete();
			}
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			// Opened in append mode; the finally block closes both writers even when the append
			// throws.
			FileWriter fileWriter = new FileWriter(logFile, true);
			BufferedWriter bw = new BufferedWriter(fileWriter);
			try {
				bw.append(sb.toString());
				bw.newLine();
				bw.flush();
			} finally {
				bw.close();
				fileWriter.close();
			}
		} catch (IOException e) {
			// All failures are printed and swallowed, so a logging call never throws to its
			// caller.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public static void writeGPSLogFile(String sb) {
		try {
			String childPath = Environment.getExternalStorageDirectory() + File.separator + AppConstant.FOLDER_PARENT_NAME;
			File file = new File(childPath);
			file.mkdirs();

			// Same folder and the same 20480 KB rotation as the main log, with a file of its own.
			File logFile = new File(childPath, AppConstant.APP_TAG + "_gcm_logs.txt");
			if (logFile.length() / 1024 > 20480) {
				File newFile = new File(logFile.getAbsolutePath() + System.currentTimeMillis());
				logFile.renameTo(newFile);
				newFile.delete();
			}
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			FileWriter fileWriter = new FileWriter(logFile, true);
			BufferedWriter bw = new BufferedWriter(fileWriter);
			try {
				// Timestamp from formatNow, then the text exactly as given, one entry per line.
				bw.append(formatNow());
				bw.append(sb.toString());
				bw.newLine();
				bw.flush();
			} finally {
				bw.close();
				fileWriter.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void writeWebViewConsoleLogFile(String sb) {
		try {
			String childPath = Environment.getExternalStorageDirectory() + File.separator + AppConstant.FOLDER_PARENT_NAME;
			File file = new File(childPath);
			file.mkdirs();

			File logFile = new File(childPath, AppConstant.APP_TAG + "_webview_console_log.txt");
			if (logFile.length() / 1024 > 20480) {
				// Unlike the other writers, one backup is kept: the old "(1)" file is deleted
				// first, then the full log is renamed into its place.
				File newFile = new File(childPath, AppConstant.APP_TAG + "_webview_console_log(1).txt");
				newFile.delete();
				logFile.renameTo(newFile);
			}
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			FileWriter fileWriter = new FileWriter(logFile, true);
			BufferedWriter bw = new BufferedWriter(fileWriter);
			try {
				bw.append(formatNow());
				// The " :: " separator splits the timestamp from the console text.
				bw.append(" :: "+sb.toString());
				bw.newLine();
				bw.flush();
			} finally {
				bw.close();
				fileWriter.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void writeFromSocketLogFile(String sb) {
		try {
			String childPath = Environment.getExternalStorageDirectory() + File.separator + AppConstant.FOLDER_PARENT_NAME;
			File file = new File(childPath);
			file.mkdirs();

			// Socket data messages get their own file, with the same timestamp format and rotation
			// as the GPS log.
			File logFile = new File(childPath, AppConstant.APP_TAG + "_data_msg_socket.txt");
			if (logFile.length() / 1024 > 20480) {
				File newFile = new File(logFile.getAbsolutePath() + System.currentTimeMillis());
				logFile.renameTo(newFile);
				newFile.delete();
			}
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			FileWriter fileWriter = new FileWriter(logFile, true);
			BufferedWriter bw = new BufferedWriter(fileWriter);
			try {
				bw.append(formatNow());
				bw.append(sb.toString());
				bw.newLine();
				bw.flush();
			} finally {
				bw.close();
				fileWriter.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * Append the message types with message string.
	 */
	private static StringBuilder appendTagWithMsg(int LOG_LEVEL, String msg) {
		// For example, ERROR and "boom" give "E/" + APP_TAG + "   :   boom"; a level with no case
		// gets no prefix.
		StringBuilder sb = new StringBuilder();
		switch (LOG_LEVEL) {
		case INFO:
			sb.append("I/");
			break;
		case DEBUG:
			sb.append("D/");
			break;
		case WARNING:
			sb.append("W/");
			break;
		case ERROR:
			sb.append("E/");
			break;
		case VERBOSE:
			sb.append("V/");
			break;
		}
		sb.append(AppConstant.APP_TAG).append("   ").append(":").append("   ").append(msg);
		return sb;
	}
	
	/**
	 * Saves the click event with its time in the click event log file.
	 * @param msg
	 */
	public static void saveEventClickInfo(String msg){
	    try{
    	    // Each entry is one JSON object: "ut" holds the epoch millis as a string and "ua"
    	    // holds the message.
    	    JSONObject jsonResponse = new JSONObject();
            jsonResponse.put("ut", String.valueOf(System.currentTimeMillis())); 
            jsonResponse.put("ua", msg);
            writeClickEventLogInFile(jsonResponse);
    	}catch(Exception e){
    	    e.printStackTrace();
    	}
    	
    }
	
	public static void writeClickEventLogInFile(JSONObject sb) {
		try {
			File logFile=null;
			        // The path comes from Utility; the file is created before the size check, so
			        // an empty file can exist even when nothing is written.
			        logFile = new File(Utility.getClickEventLogFilePath());
			        if(sb==null){
			        	return;
			        }
					if (!logFile.exists()) {
						logFile.createNewFile();
					}
			    /**
			     * Maximum file size for making log is 100 kb
			     */
				if(logFile.length() / 1024 >= 100 ){
                   // At 102400 bytes or more the entry is dropped; nothing rotates here, so once
                   // the cap is reached the file takes no further entries.
                   return; 
                 }
				
			// Appends the JSON text and a newline; failures are printed and swallowed as in the
			// other writers.
			FileWriter fileWriter = new FileWriter(logFile, true);
			BufferedWriter bw = new BufferedWriter(fileWriter);
			bw.append(sb.toString());
			bw.newLine();
			bw.flush();
			bw.close();
			fileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
}
