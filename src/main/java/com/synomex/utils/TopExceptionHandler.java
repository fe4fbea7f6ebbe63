/*
 * Acts as an uncaught-exception handler tied to an Activity. On a crash it builds a plain-text
 * report of the exception, its cause, and the device and app environment. It writes that report to
 * a private file and posts itself to the UI thread to offer sending it. Sending reads the file
 * back and wraps it in an ACTION_SEND email intent. The file is deleted only when some activity
 * can handle that intent. After the report is submitted, the previously installed default handler
 * still receives the exception.
 */
package com.synomex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.synomex.BuildConfig;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

public class TopExceptionHandler implements Thread.UncaughtExceptionHandler, Runnable {
  /**
   * Holds whatever default handler existed when this object was built, so it can be chained after
   * the report is saved; with the no-argument constructor it stays null and chaining is skipped.
   */
  private Thread.UncaughtExceptionHandler defaultUEH;
  public static final String ExceptionReportFilename = "HelpStack.trace";

  public TopExceptionHandler() {
  }
  
  private Activity app = null;
  public TopExceptionHandler(Activity app) {
    // Captures the default handler at construction time; building this object after installing it
    // as the default would make it chain to itself.
    this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    this.app = app;
  }

  @Override
  public void uncaughtException(Thread t, Throwable e) {
    // The report is saved before delegating, because the default handler may end the process.
    submit(e);
    if (defaultUEH != null) {
      defaultUEH.uncaughtException(t, e);
    }
  }

  public String getDebugReport(Throwable e) {
    // The trailing dot makes DecimalFormat always show the separator, so frame index 0 prints as
    // "1." and index 9 as "10.".
    NumberFormat nf = new DecimalFormat("#0.");
    String re = "";

    re += this.app.getPackageName() + " generated the following exception:\n";
    re += e.toString() + "\n\n";
    StackTraceElement[] arr = e.getStackTrace();
    if (arr.length > 0) {
      re += "--------- Stack trace ---------\n";
      for (int i = 0; i < arr.length; i++)
        re += nf.format(i + 1) + "\t" + arr[i].toString() + "\n";
      re += "-------------------------------\n\n";
    }

    // The underlying cause, if any, is reported with its own stack trace
    Throwable cause = e.getCause();
    if (cause != null) {
      re += "----------- Cause -----------\n";
      re += cause.toString() + "\n\n";
      arr = cause.getStackTrace();
      for (int i = 0; i < arr.length; i++)
        re += nf.format(i + 1) + "\t" + arr[i].toString() + "\n";
      re += "-----------------------------\n\n";
    }


    PackageManager pm = this.app.getPackageManager();
    PackageInfo pi;
    try {
      // If the app's own package cannot be found, placeholder version values are used so the
      // report can still be built.
      pi = pm.getPackageInfo(this.app.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException ex) {
      pi = new PackageInfo();
      pi.versionName = "unknown";
      pi.versionCode = 69;
    }

    Date now = new Date(System.currentTimeMillis());
    final String DATE_FORMAT_NOW = "yyyy.MM.dd_HH.mm.ss_zzz";
    SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
    re += "-------- Environment --------\n";
    re += "Time\t=" + sdf.format(now) + "\n";

    re += "Device\t=" + Build.FINGERPRINT + "\n";
    // MANUFACTURER is read by reflection; it is skipped if unavailable
    try {
      // MANUFACTURER is a static field, so get is called with a null receiver.
      Field f = Build.class.getField("MANUFACTURER");
      re += "Make\t=" + f.get(null) + "\n";
    } catch (SecurityException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException ex1) {
    }
    re += "Model\t=" + Build.MODEL + "\n";
    re += "Product\t=" + Build.PRODUCT + "\n";

    re += "App\t\t=" + this.app.getPackageName() + ", version " + pi.versionName + " (build " + pi.versionCode + ")\n";
    re += "Locale=" + this.app.getResources().getConfiguration().locale.getDisplayName() + "\n";
    re += "DB VER\t=" + BuildConfig.DB_VERSION + "\n";
    re += "-----------------------------\n\n";
    re += "END REPORT.";
    return re;
  }

  protected void saveDebugReport(String errorReport) {
    String filename = ExceptionReportFilename;
    try {
      // MODE_PRIVATE truncates any existing file, so only the most recent report is kept.
      FileOutputStream trace = this.app.openFileOutput(filename, Context.MODE_PRIVATE);
      trace.write(errorReport.getBytes());
      trace.close();
    } catch (IOException ioe) {
    }
  }

  public void sendDebugReportToAuthor() {
    try {
      String filename = ExceptionReportFilename;
      String stacktrace = "";
      // readLine strips line terminators, so each line is re-appended with "\n";
      // try-with-resources closes the reader even if reading fails.
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(this.app.openFileInput(filename)))) {
        String line = "";
        while ((line = reader.readLine()) != null) {
          stacktrace += line + "\n";
        }
      }
      Boolean reportStatus = sendDebugReportToAuthor(stacktrace);
      // The file is deleted only on success, so a report that could not be sent stays available
      // for a later call.
      if (reportStatus)
        this.app.deleteFile(filename);
    } catch (Exception ex) {
      // the report file may not exist
    }

  }

  private final static String MSG_SendTo = "support@app-support.example";
  private final static String MSG_Subject_Tag = "Exception Report";
  private final static String MSG_BODY = "Please help by sending this email. No personal information is being sent (you can check by reading the rest of the email).";

  /**
   * Returns false only when no activity resolves the send intent; a null stacktrace sends nothing
   * and still returns true.
   */
  public Boolean sendDebugReportToAuthor(String stacktrace) {
    
    Boolean retval = true;
    
    if (stacktrace != null) {
      Intent send = new Intent(Intent.ACTION_SEND);
      final String subject = this.app.getTitle() + " " + MSG_Subject_Tag;
      final String body = ("\n" + MSG_BODY + "\n\n" + stacktrace + "\n\n");
      send.putExtra(Intent.EXTRA_EMAIL, new String[] { MSG_SendTo });
      send.putExtra(Intent.EXTRA_TEXT, body);
      send.putExtra(Intent.EXTRA_SUBJECT, subject);
      send.setType("text/plain");
      Boolean canSend = this.app.getPackageManager().queryIntentActivities(send, 0).size() > 0;
      if (canSend) {
        this.app.startActivity(send);
      } else {
        retval = false;
      }
    }
    return retval;
    
  }

  @Override
  public void run() {
    this.sendDebugReportToAuthor();
  }

  public void submit(Throwable e) {
    String stacktrace = this.getDebugReport(e);
    this.saveDebugReport(stacktrace);
    // Posts run() to the UI thread, where the saved file is read back and offered for sending.
    this.app.runOnUiThread(this);
  }

}
