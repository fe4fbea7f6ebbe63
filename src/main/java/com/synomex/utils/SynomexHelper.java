/*
 * Static helpers for an Android chat app. They swap fragments into a container, copy cursor rows
 * into ContentValues, and turn epoch-millisecond times into relative labels: time of day,
 * yesterday, weekday, month and day, or a year for times before the current year. They also gather
 * a conversation's text lines and media paths from the chat message content provider, read media
 * durations, and pick delivery-status drawables. The date formatters build their day boundaries
 * fresh on each call from Calendar.getInstance() through clearTimes and setStartOfYearMonth, and
 * take label text from App.getInstance() resources. The chat export path runs from
 * getSelectedChatDataFromDB(context, userInfo) into getSelectedChatDataFromDBV2, which builds each
 * line with convertTimeMillisToDateTime and calculateDayBeforeYesterdayDate.
 */
package com.synomex.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.synomex.App;
import com.synomex.R;
import com.synomex.constant.AppConstant;
import com.synomex.database.Tables;
import com.synomex.fragment.ContactInfoFragment;
import com.synomex.fragment.SupportBaseFragment;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Message;
import com.synomex.model.User;
import com.synomex.model.UserInfo;
import com.synomex.model.dto.Organization;
import com.synomex.pref.SynomexPref;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Synomex api helper class
 */
public class SynomexHelper {
    /**
     * 8 * 1024 = 8192 bytes, exposed as a buffer size for callers doing stream I/O.
     */
    public static final int IO_BUFFER_SIZE = 8 * 1024;
    /**
     * Resolves to "SynomexHelper" and is the tag passed to LogUtility.printErrorMessage in the
     * catch blocks below.
     */
    private static final String TAG = SynomexHelper.class.getSimpleName();

    /**
     * Getting network status
     */
    public static int TYPE_WIFI = 1;
    /**
     * With TYPE_WIFI = 1 above, these give the connection-type codes: 2 for mobile data and 0 for
     * no connection. They are plain static ints, not final.
     */
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    /**
     * Creating fragment transaction
     *
     * @param tag                  Fragmet tag
     * @param containerId          Container id
     * @param fragment             Fragment
     * @param context              Application context
     * @param addToBackStackNeeded Adding fragment to back stack
     */
    public static void fragmentTransaction(final String tag, final int containerId, Fragment fragment, Context context,
                                           final boolean addToBackStackNeeded) {
        // The context is cast to Activity, so passing an application or service context throws
        // ClassCastException before any transaction starts. This overload uses the framework
        // android.app FragmentManager, not the androidx one.
        FragmentTransaction fragmentTransaction = ((Activity) context).getFragmentManager()
                .beginTransaction();
        // A null or empty tag replaces the container's content without a tag, so the fragment
        // cannot later be looked up with findFragmentByTag.
        if (TextUtils.isEmpty(tag)) {
            fragmentTransaction.replace(containerId, fragment);
        } else {
            fragmentTransaction.replace(containerId, fragment, tag);
        }
        // The back-stack entry has a null name, so pressing Back undoes this replace, but the
        // entry cannot be popped by name.
        if (addToBackStackNeeded) {
            fragmentTransaction.addToBackStack(null);
        }
        // commit() only schedules the transaction, so the new fragment is not attached when this
        // method returns. Committing after the activity has saved its state throws
        // IllegalStateException.
        fragmentTransaction.commit();
    }

    /**
     * The androidx twin of the overload above, with the same tag and back-stack rules. Here the
     * context must be a FragmentActivity, because the support fragment manager is used.
     */
    public static void fragmentTransaction(final String tag, final int containerId, SupportBaseFragment supportFragment, Context context,
                                           final boolean addToBackStackNeeded) {
        androidx.fragment.app.FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager()
                .beginTransaction();
        if (TextUtils.isEmpty(tag)) {
            fragmentTransaction.replace(containerId, supportFragment);
        } else {
            fragmentTransaction.replace(containerId, supportFragment, tag);
        }
        if (addToBackStackNeeded) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    /**
     * Creating fragment transaction
     *
     * @param tag                  Fragmet tag
     * @param containerId          Container id
     * @param fragment             Fragment
     * @param context              Application context
     * @param addToBackStackNeeded Adding fragment to back stack
     */
    public static void fragmentTransaction(final String tag, final int containerId, PreferenceFragment fragment, Context context,
                                           final boolean addToBackStackNeeded) {
        // PreferenceFragment is a framework android.app.Fragment, so it goes through
        // getFragmentManager() exactly like the first overload.
        FragmentTransaction fragmentTransaction = ((Activity) context).getFragmentManager()
                .beginTransaction();
        if (TextUtils.isEmpty(tag)) {
            fragmentTransaction.replace(containerId, fragment);
        } else {
            fragmentTransaction.replace(containerId, fragment, tag);
        }
        if (addToBackStackNeeded) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    /**
     * Creating content values list from cursor
     *
     * @param queryCursor       Cursor
     * @param closeCursorNeeded closing cursor or not
     * @return Content values list
     */
    public static ArrayList<ContentValues> getContentValueFromCursor(final Cursor queryCursor,
                                                                     final boolean closeCursorNeeded) {
        // The list is returned even when the cursor is null or has no rows, so callers always get
        // a non-null list.
        ArrayList<ContentValues> contentValueList = new ArrayList<>();
        try {
            // moveToFirst() returns false on an empty cursor, which skips the loop and leaves the
            // list empty.
            if (queryCursor != null && queryCursor.moveToFirst()) {
                do {
                    ContentValues rowContentValues = new ContentValues();
                    // Each row gets its own ContentValues, filled column by column under the
                    // column names, so joined columns that share a name overwrite one another in
                    // that row's values.
                    DatabaseUtils.cursorRowToContentValues(queryCursor, rowContentValues);
                    contentValueList.add(rowContentValues);
                } while (queryCursor.moveToNext());
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so the rows collected before the failure are
            // still returned as a partial list.
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            // Catching OutOfMemoryError too means a huge result set gives a truncated list instead
            // of crashing the caller.
            error.printStackTrace();
        } finally {
            // The cursor is closed only on request. A caller passing false keeps ownership and
            // must close it itself, even after a failure.
            if (queryCursor != null && closeCursorNeeded) {
                queryCursor.close();
            }
        }
        return contentValueList;
    }

    /**
     * Get current date time in long format(milliseconds format since January 1, 1970 00:00:00.0 UTC)
     *
     * @return Current date time in miliseconds
     */
    public static long getCurrentDateTimeInMS() {
        // Epoch milliseconds do not depend on the time zone, so this returns the same value as
        // System.currentTimeMillis().
        return Calendar.getInstance().getTime().getTime();
    }

    /**
     * Clearing the time of day fields of the given calendar
     *
     * @param c Date instance
     * @return The same calendar set to the start of its day
     */
    private static Calendar clearTimes(Calendar c) {
        // HOUR_OF_DAY is cleared instead of HOUR, so the result is midnight whatever the AM/PM
        // field holds. The argument is changed in place and returned for chaining.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Getting date and time in text based upon the given parameters
     *
     * @param dateTimeInMillis Date time in milliseconds
     * @return Date and time in text
     */
    public static String calculateDateTime(final long dateTimeInMillis) {
        // Delegates to the time-of-day formatter, so only "h:mm a" is returned and the date part
        // of the input is dropped.
        return calculateTodayDateTime(dateTimeInMillis);
    }

    /**
     * Getting today date and time in text based upon the given parameters
     *
     * @param dateTimeInMillis Date time in milliseconds.
     * @return Date and time in the form of text.
     */
    private static String calculateTodayDateTime(final long dateTimeInMillis) {
        // java.sql.Date extends java.util.Date and keeps the full millisecond value, so
        // SimpleDateFormat still formats its hours and minutes.
        Date mDate = new Date(dateTimeInMillis);
        // A 12-hour clock with an AM/PM marker and no leading zero on the hour, in the default
        // locale and zone. For example, 15:05 becomes "3:05 PM".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a");
        return simpleDateFormat.format(mDate);
    }

    /**
     * Formatting date and time in text with the given pattern
     *
     * @param pattern          Format date time
     * @param dateTimeInMillis Date time in milliseconds.
     * @return Formatted date.
     */
    private static String calculateDayBeforeYesterdayDate(final String pattern, final long dateTimeInMillis) {
        // A general formatter for any pattern the caller passes. The helpers below use it for "MMM
        // d", "MMM d yyyy", "h:mm a" and similar patterns.
        Date mDate = new Date(dateTimeInMillis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(mDate);
    }

    /**
     * Formats with "yyyyMMdd-HHmmss", a 24-hour, zero-padded stamp with no colons or slashes. For
     * example, 14:05:09 gives a suffix of "-140509" after the eight date digits.
     */
    public static String covertMilliSecForFileName(final long dateTimeInMillis) {
        Date mDate = new Date(dateTimeInMillis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
        return simpleDateFormat.format(mDate);
    }

    /**
     * @param dateTimeInMillis
     * @return Current date Format for Chat list
     */
    public static String convertSimpleDayFormat(final long dateTimeInMillis) {
        //Today Date
        final Calendar today = clearTimes(Calendar.getInstance());
        //Yesterday Date
        Calendar yesterday = Calendar.getInstance();
        // Stepping back one day and then clearing the time gives midnight at the start of
        // yesterday. Any time after it and up to today's midnight counts as yesterday.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        final Calendar yesterdayCalendar = clearTimes(yesterday);
        //One week prior date
        Calendar oneWeekPriorDay = Calendar.getInstance();
        // Midnight seven days ago is the lower edge of the weekday bucket.
        oneWeekPriorDay.add(Calendar.DAY_OF_YEAR, -7);
        final Calendar oneWeekPriorDayCalendar = clearTimes(oneWeekPriorDay);
        //Start of the current year
        Calendar oneYearPriorDayCalendar = setStartOfYearMonth(Calendar.getInstance());
        // January 1 at midnight of the current year. Anything earlier also shows its year.
        final Calendar oneYearPriorDay = clearTimes(oneYearPriorDayCalendar);
        String formattedDate = "";
        // A zero timestamp is treated as having no time, and the result is an empty string.
        if (dateTimeInMillis == 0) {
            formattedDate = "";
        } else if (dateTimeInMillis > today.getTimeInMillis()) {
            formattedDate = calculateTodayDateTime(dateTimeInMillis);
        } else if (dateTimeInMillis > yesterdayCalendar.getTimeInMillis()) {
            // The localized yesterday label and the time joined by a space, for example
            // "<yesterday label> 9:30 PM".
            formattedDate = String.format("%s %s",
                    App.getInstance().getResources().getString(R.string.label_yesterday),
                    calculateTodayDateTime(dateTimeInMillis));
        } else if (dateTimeInMillis > oneWeekPriorDayCalendar.getTimeInMillis()) {
            // Times from two to seven days back show an abbreviated weekday and time, for example
            // "Mon 9:30 AM".
            formattedDate = calculateWeekDaysDateTime(dateTimeInMillis);
        } else if (dateTimeInMillis < oneYearPriorDay.getTimeInMillis()) {
            formattedDate = calculateDayBeforeYesterdayDate("MMM d yyyy h:mm a", dateTimeInMillis);
        } else {
            // From the start of this year up to a week ago, the month, day and time are shown
            // without the year.
            formattedDate = calculateDayBeforeYesterdayDate("MMM d h:mm a", dateTimeInMillis);
        }

        return formattedDate;
    }

    /**
     * Only the month and day of month are set. The year and time fields are left as they are,
     * which is why every caller then passes the result through clearTimes. The argument is changed
     * in place.
     */
    private static Calendar setStartOfYearMonth(Calendar calendar) {
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DATE, 1);
        return calendar;
    }

    /**
     * @param dateTimeInMillis
     * @return Current date Format for Mentions
     */
    public static String convertSimpleDayFormatForMentions(final long dateTimeInMillis) {
        //Today Date
        final Calendar today = clearTimes(Calendar.getInstance());
        //Yesterday Date
        Calendar yesterday = Calendar.getInstance();
        // The boundaries match convertSimpleDayFormat, but this variant returns labels without any
        // time of day.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        final Calendar yesterdayCalendar = clearTimes(yesterday);
        //One week prior date
        Calendar oneWeekPriorDay = Calendar.getInstance();
        oneWeekPriorDay.add(Calendar.DAY_OF_YEAR, -7);
        final Calendar oneWeekPriorDayCalendar = clearTimes(oneWeekPriorDay);
        //Start of the current year
        Calendar oneYearPriorDayCalendar = setStartOfYearMonth(Calendar.getInstance());
        final Calendar oneYearPriorDay = clearTimes(oneYearPriorDayCalendar);
        String formattedDate = "";
        if (dateTimeInMillis == 0) {
            formattedDate = "";
        } else if (dateTimeInMillis >= today.getTimeInMillis()) {
            formattedDate = App.getInstance().getResources().getString(R.string.label_today_1);
        } else if (dateTimeInMillis >= yesterdayCalendar.getTimeInMillis()) {
            formattedDate = App.getInstance().getResources().getString(R.string.label_yesterday);
        } else if (dateTimeInMillis >= oneWeekPriorDayCalendar.getTimeInMillis()) {
            // Within the last week the full weekday name is returned, for example "Monday".
            formattedDate = calculateWeekDays(dateTimeInMillis);
        } else if (dateTimeInMillis < oneYearPriorDay.getTimeInMillis()) {
            // Times before January 1 of this year show the year; later ones fall to "MMM d" below.
            formattedDate = calculateDayBeforeYesterdayDate("MMM d yyyy", dateTimeInMillis);
        } else {
            formattedDate = calculateDayBeforeYesterdayDate("MMM d", dateTimeInMillis);
        }
        return formattedDate;
    }

    /**
     * @param dateTimeInMillis
     * @return Current date Format Section of Day(Today, Yesterday or Month and Date ) Inside the Layout
     */
    public static String convertSimpleDayFormatSectionDate(final long dateTimeInMillis) {
        //Today Date
        final Calendar today = clearTimes(Calendar.getInstance());
        //Yesterday Date
        Calendar yesterday = Calendar.getInstance();
        // This section-header variant has no weekday bucket, although it still builds the one-week
        // boundary.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        final Calendar yesterdayCalendar = clearTimes(yesterday);
        //One week prior date
        Calendar oneWeekPriorDay = Calendar.getInstance();
        oneWeekPriorDay.add(Calendar.DAY_OF_YEAR, -7);
        final Calendar oneWeekPriorDayCalendar = clearTimes(oneWeekPriorDay);
        //Start of the current year
        Calendar oneYearPriorDayCalendar = setStartOfYearMonth(Calendar.getInstance());
        final Calendar oneYearPriorDay = clearTimes(oneYearPriorDayCalendar);
        String formattedDate = "";
        if (dateTimeInMillis == 0) {
            formattedDate = "";
        } else if (dateTimeInMillis > today.getTimeInMillis()) {
            formattedDate = App.getInstance().getResources().getString(R.string.label_today_1);
        } else if (dateTimeInMillis > yesterdayCalendar.getTimeInMillis()) {
            formattedDate = App.getInstance().getResources().getString(R.string.label_yesterday);
        } else if (dateTimeInMillis < oneYearPriorDay.getTimeInMillis()) {
            // The pattern keeps its comma and trailing space literally, for example "MMM d, yyyy "
            // with a space after the year.
            formattedDate = calculateDayBeforeYesterdayDate("MMM d, yyyy ", dateTimeInMillis);
        } else {
            // Anything from before yesterday in the current year shows as month and day with a
            // trailing space, however recent it is.
            formattedDate = calculateDayBeforeYesterdayDate("MMM d ", dateTimeInMillis);
        }
        return formattedDate;
    }

    /**
     * The same buckets as convertSimpleDayFormat, but the today and yesterday cases spell out the
     * label and the at word before the time.
     */
    public static String convertSimpleDayFormatForFiles(final long dateTimeInMillis) {
        //Today Date
        final Calendar today = clearTimes(Calendar.getInstance());
        //Yesterday Date
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        final Calendar yesterdayCalendar = clearTimes(yesterday);
        //One week prior date
        Calendar oneWeekPriorDay = Calendar.getInstance();
        oneWeekPriorDay.add(Calendar.DAY_OF_YEAR, -7);
        final Calendar oneWeekPriorDayCalendar = clearTimes(oneWeekPriorDay);
        //Start of the current year
        Calendar oneYearPriorDayCalendar = setStartOfYearMonth(Calendar.getInstance());
        final Calendar oneYearPriorDay = clearTimes(oneYearPriorDayCalendar);
        String formattedDate = "";
        if (dateTimeInMillis == 0) {
            formattedDate = "";
        } else if (dateTimeInMillis > today.getTimeInMillis()) {
            // The localized today label, the at label and the time, for example "<today> <at> 3:05
            // PM".
            formattedDate = String.format("%s %s %s",
                    App.getInstance().getResources().getString(R.string.label_today_1),
                    App.getInstance().getResources().getString(R.string.label_at),
                    calculateTodayDateTime(dateTimeInMillis));
        } else if (dateTimeInMillis > yesterdayCalendar.getTimeInMillis()) {
            formattedDate = String.format("%s %s %s",
                    App.getInstance().getResources().getString(R.string.label_yesterday),
                    App.getInstance().getResources().getString(R.string.label_at),
                    calculateTodayDateTime(dateTimeInMillis));
        } else if (dateTimeInMillis > oneWeekPriorDayCalendar.getTimeInMillis()) {
            // Within the last week the abbreviated weekday and time are shown, as in the chat-list
            // format.
            formattedDate = calculateWeekDaysDateTime(dateTimeInMillis);
        } else if (dateTimeInMillis < oneYearPriorDay.getTimeInMillis()) {
            formattedDate = calculateDayBeforeYesterdayDate("MMM d yyyy h:mm a", dateTimeInMillis);
        } else {
            formattedDate = calculateDayBeforeYesterdayDate("MMM d h:mm a", dateTimeInMillis);
        }
        return formattedDate;
    }

    /**
     * @param dateTimeInMillis
     * @return Current date Format for recently activity Today, Yesterday, weekDays or Date when it is not within one week
     */
    public static String convertSimpleDayFormatForRecentActivity(final long dateTimeInMillis) {
        //Today Date
        final Calendar today = clearTimes(Calendar.getInstance());
        //Yesterday Date
        Calendar yesterday = Calendar.getInstance();
        // The same boundaries again. This variant shows the time only for today and labels or
        // dates for older times.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        final Calendar yesterdayCalendar = clearTimes(yesterday);
        //One week prior date
        Calendar oneWeekPriorDay = Calendar.getInstance();
        oneWeekPriorDay.add(Calendar.DAY_OF_YEAR, -7);
        final Calendar oneWeekPriorDayCalendar = clearTimes(oneWeekPriorDay);
        //Start of the current year
        Calendar oneYearPriorDayCalendar = setStartOfYearMonth(Calendar.getInstance());
        final Calendar oneYearPriorDay = clearTimes(oneYearPriorDayCalendar);
        String formattedDate = "";
        if (dateTimeInMillis == 0) {
            formattedDate = "";
        } else if (dateTimeInMillis > today.getTimeInMillis()) {
            // Today's times show only the clock time, for example "3:05 PM".
            formattedDate = calculateTodayDateTime(dateTimeInMillis);
        } else if (dateTimeInMillis > yesterdayCalendar.getTimeInMillis()) {
            // Yesterday shows the label alone, with no time.
            formattedDate = App.getInstance().getResources().getString(R.string.label_yesterday);
        } else if (dateTimeInMillis > oneWeekPriorDayCalendar.getTimeInMillis()) {
            // Earlier in the week the full weekday name is shown, for example "Tuesday".
            formattedDate = calculateWeekDays(dateTimeInMillis);
        } else if (dateTimeInMillis < oneYearPriorDay.getTimeInMillis()) {
            formattedDate = calculateDayBeforeYesterdayDate("MMM d yyyy", dateTimeInMillis);
        } else {
            formattedDate = calculateDayBeforeYesterdayDate("MMM d", dateTimeInMillis);
        }
        return formattedDate;
    }

    /**
     * Pattern "EEE h:mm a" gives an abbreviated weekday in the default locale and the 12-hour
     * time.
     */
    private static String calculateWeekDaysDateTime(final long weekDaysDateTimeInMillis) {
        Date mDate = new Date(weekDaysDateTimeInMillis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE h:mm a");
        return simpleDateFormat.format(mDate);
    }

    /**
     * Getting weekDays
     */
    private static String calculateWeekDays(long mTimeInMillis) {
        // The Calendar only carries the instant, so the result equals formatting a Date built from
        // the same milliseconds. "EEEE" gives the full weekday name.
        final Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(mTimeInMillis);
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
        return dateFormat.format(mCalendar.getTime());
    }

    public static String convertTimeMillisToDateTime(long timeInMilliSeconds) {
        // The chat export uses this as the time-of-day prefix of each line. It gives "h:mm a"
        // only.
        return calculateTodayDateTime(timeInMilliSeconds);
    }

    /**
     * To hide the keyboard
     *
     * @param fragment Fragment instance
     */
    public static void hideKeyboard(Fragment fragment) {
        // Every exception is logged and swallowed, including the NullPointerException raised when
        // the fragment is detached and getActivity() returns null.
        try {
            // Hides the keyboard automatically
            InputMethodManager inputManager = (InputMethodManager) fragment.getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            // check that focus view is available
            View focusView = fragment.getActivity().getCurrentFocus();
            // With no focused view there is no window token to pass, and the method returns
            // without hiding anything.
            if (focusView == null) {
                return;
            }
            // A flags value of 0 hides the keyboard whether it was opened implicitly or
            // explicitly.
            inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    /**
     * Show Last seen message Time For Chat Activity
     *
     * @param messageTime Message received time
     * @return Message time in String format
     */
    public static String getLastSeenMessageTime(long messageTime) {

        // The online check comes before the zero check. For messageTime 0 the difference is huge,
        // so the method goes on and returns "" further down.
        long currentTime = getCurrentDateTimeInMS();
        // Show Online status
        long oneMin = 60000; // 1 Minute
        // A difference of up to 60000 ms inclusive counts as online; 45000 ms, for example, shows
        // the online label. A future messageTime gives a negative difference, which is also
        // treated as online.
        if ((currentTime - messageTime) <= oneMin) {
            return Utility.getResString(R.string.online);
        }

        // This prefix starts every non-empty result below.
        String lastSeen = Utility.getResString(R.string.label_last_seen);
        //Today Date
        final Calendar today = clearTimes(Calendar.getInstance());
        //Yesterday Date
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        final Calendar yesterdayCalendar = clearTimes(yesterday);
        //Start of the current year
        Calendar oneYearPriorDayCalendar = setStartOfYearMonth(Calendar.getInstance());
        final Calendar oneYearPriorDay = clearTimes(oneYearPriorDayCalendar);
        String formattedDate = "";
        // There is no weekday bucket here: anything before yesterday goes straight to a dated
        // form.
        if (messageTime == 0) {
            formattedDate = "";
        } else if (messageTime > today.getTimeInMillis()) {
            // The result is the last-seen prefix, the lowercased today label, the at label and the
            // time, for example "<last seen> <today> <at> 3:05 PM".
            formattedDate = String.format("%s %s %s %s", lastSeen, App.getInstance().getResources().getString(R.string.label_today).toLowerCase(),
                    App.getInstance().getResources().getString(R.string.label_at), calculateTodayDateTime(messageTime));
        } else if (messageTime > yesterdayCalendar.getTimeInMillis()) {
            formattedDate = String.format("%s %s %s %s", lastSeen, App.getInstance().getResources().getString(R.string.label_yesterday).toLowerCase(),
                    App.getInstance().getResources().getString(R.string.label_at), calculateTodayDateTime(messageTime));
        } else if (messageTime < oneYearPriorDay.getTimeInMillis()) {
            // Before this year the date, with a comma before the year, and the separately
            // formatted time are joined by the at label.
            formattedDate = String.format("%s %s %s %s", lastSeen, calculateDayBeforeYesterdayDate("MMM d, yyyy", messageTime), App.getInstance().getResources().getString(R.string.label_at), calculateDayBeforeYesterdayDate("h:mm a", messageTime));
        } else {
            formattedDate = String.format("%s %s %s %s", lastSeen, calculateDayBeforeYesterdayDate("MMM d", messageTime), App.getInstance().getResources().getString(R.string.label_at), calculateDayBeforeYesterdayDate("h:mm a", messageTime));
        }
        return formattedDate;
    }

    /**
     * The same buckets as getLastSeenMessageTime, without the online check and the last-seen
     * prefix, and with 0 still giving "".
     */
    public static String showGroupCreatedTime(long groupCreatedTimeInMillis) {
        //Today Date
        final Calendar today = clearTimes(Calendar.getInstance());
        //Yesterday Date
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        final Calendar yesterdayCalendar = clearTimes(yesterday);
        //Start of the current year
        Calendar oneYearPriorDayCalendar = setStartOfYearMonth(Calendar.getInstance());
        final Calendar oneYearPriorDay = clearTimes(oneYearPriorDayCalendar);
        String formattedDate = "";
        if (groupCreatedTimeInMillis == 0) {
            formattedDate = "";
        } else if (groupCreatedTimeInMillis > today.getTimeInMillis()) {
            // The today label is lowercased because it appears mid-sentence, for example "<today>
            // <at> 3:05 PM".
            formattedDate = String.format("%s %s %s", App.getInstance().getResources().getString(R.string.label_today).toLowerCase(),
                    App.getInstance().getResources().getString(R.string.label_at), calculateTodayDateTime(groupCreatedTimeInMillis));
        } else if (groupCreatedTimeInMillis > yesterdayCalendar.getTimeInMillis()) {
            formattedDate = String.format("%s %s %s", App.getInstance().getResources().getString(R.string.label_yesterday).toLowerCase(),
                    App.getInstance().getResources().getString(R.string.label_at), calculateTodayDateTime(groupCreatedTimeInMillis));
        } else if (groupCreatedTimeInMillis < oneYearPriorDay.getTimeInMillis()) {
            // For earlier years the result is "MMM d, yyyy", then the at label, then the time.
            formattedDate = String.format("%s %s %s", calculateDayBeforeYesterdayDate("MMM d, yyyy", groupCreatedTimeInMillis), App.getInstance().getResources().getString(R.string.label_at), calculateDayBeforeYesterdayDate("h:mm a", groupCreatedTimeInMillis));
        } else {
            formattedDate = String.format("%s %s %s", calculateDayBeforeYesterdayDate("MMM d", groupCreatedTimeInMillis),
                    App.getInstance().getResources().getString(R.string.label_at),
                    calculateDayBeforeYesterdayDate("h:mm a", groupCreatedTimeInMillis));
        }
        return formattedDate;
    }

    /**
     * Returns the list of selected chat data for text message, time when sent or received and media path .
     *
     * @param context  Context
     * @param userInfo UserInfo object
     * @return HashMap message contain
     */
    public static HashMap<String, ArrayList<String>> getSelectedChatDataFromDB(Context context, UserInfo userInfo) {
        // Delegates to the V2 reader, not to the three-argument overload. Because -1 is not
        // greater than 0, no message-type filter is added.
        return getSelectedChatDataFromDBV2(context, userInfo, -1);
    }

    /**
     * Returns the list of selected chat data for text message, time when sent or received and media path .
     *
     * @param context     Context
     * @param userInfo    UserInfo object
     * @param messageType pass the messagetype here
     * @return HashMap message contain, or null on error
     */
    public static HashMap<String, ArrayList<String>> getSelectedChatDataFromDB(Context context, UserInfo userInfo, int messageType) {
        // This overload returns null on any error, while the V2 reader returns the map it has
        // built.
        HashMap<String, ArrayList<String>> messagesData = new HashMap<>();
        ArrayList<String> messageContentList = new ArrayList<>();
        ArrayList<String> mediaPathList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SynomexPref mPref = new SynomexPref(context);
            Organization organization = Organization.currentOrganization(context);
            // A non-empty groupId marks a group chat. It decides both the query shape and how
            // sender names are resolved.
            boolean isGroup = !TextUtils.isEmpty(userInfo.groupId) ? true : false;
            String targetId = getTargetId(userInfo);
            // For a one-to-one chat, messages in both directions between the current user and the
            // target are selected, limited to the current organization.
            String selection = "((sender =? AND target =?) OR (sender =? AND target =?)) AND ChatMessage.orgID =?";
            // The argument order matches the placeholders: me to them, them to me, then the
            // organization id.
            String[] selectionArgs = {mPref.getUserId(), targetId, targetId, mPref.getUserId(), Utility.getValidString(organization.getId()).toString()};
            if (isGroup) {
                // For a group, every message addressed to the group id matches, whoever sent it.
                selection = "target =? AND ChatMessage.orgID =?";
                selectionArgs = new String[]{targetId, Utility.getValidString(organization.getId()).toString()};
            }
            // A type greater than 0 is appended to the selection as a literal number. Zero or
            // negative values mean all types.
            if (messageType > 0) {
                selection = selection + " AND type = " + messageType;
            }
            // Newest messages come first, so the exported lines run from latest to oldest.
            String sortOrder = "sortDate DESC ";
            cursor = context.getContentResolver().query(Tables.ChatMessageTableModel.CONTENT_URI_JOIN, null, selection,
                    selectionArgs, sortOrder);
            // Passing true makes the copy close the cursor, so the rows here are ContentValues
            // detached from the database.
            final ArrayList<ContentValues> chatHistory = getContentValueFromCursor(cursor, true);
            // Messages before January 1 of this year get the year in their date part.
            final Calendar oneYearPriorDayCalendar = clearTimes(setStartOfYearMonth(Calendar.getInstance()));
            //Loop to separate the message Data and the Media Path
            for (ContentValues message : chatHistory) {
                // Unboxing a missing isMessageDelete value throws, and the outer catch then turns
                // the whole result into null.
                boolean isMessageDeleted = message.getAsBoolean("isMessageDelete");
                Integer type = message.getAsInteger("type");
                String sender = message.getAsString("sender");
                // Deleted messages and rows without a type are left out of both lists.
                if (!isMessageDeleted && type != null) {
                    //Storing MessageContent, time and Sender Name in Message Content List
                    if (type == AppConstant.MessageType.TYPE_MESSAGE || type == AppConstant.MessageType.TYPE_POST || type == AppConstant.MessageType.TYPE_NOTE
                            || type == AppConstant.MessageType.TYPE_MAP_APP || type == AppConstant.MessageType.TYPE_ACTIVTY
                            || type == AppConstant.MessageType.TYPE_MESSAGE_REPLY) {
                        // Each text line has the form "3:05 PM, <MMM d>, <sender> : <text>"
                        // followed by a newline.
                        StringBuilder chatDateInfo = new StringBuilder();
                        // sortDate is read as a string and parsed. A non-numeric value throws
                        // NumberFormatException, which makes the method return null.
                        long timestansMills = Long.parseLong(message.getAsString("sortDate"));
                        chatDateInfo.append(convertTimeMillisToDateTime(timestansMills));
                        if (timestansMills < oneYearPriorDayCalendar.getTimeInMillis()) {
                            chatDateInfo.append(", ");
                            chatDateInfo.append(calculateDayBeforeYesterdayDate("MMM d yyyy", timestansMills));
                        } else {
                            chatDateInfo.append(", ");
                            chatDateInfo.append(calculateDayBeforeYesterdayDate("MMM d", timestansMills));
                        }
                        chatDateInfo.append(", ");
                        String senderName;
                        // The user's own messages use the authenticated user's name. Group
                        // messages look up each sender, and one-to-one messages use the other
                        // party's display name.
                        if (sender.equals(mPref.getUserId())) {
                            senderName = AuthenticatedUser.currentUser().getName();
                        } else {
                            if (isGroup) {
                                senderName = User.getDisplayName(context, sender);
                            } else {
                                senderName = userInfo.getDisplayName(-1);
                            }
                        }
                        chatDateInfo.append(senderName);
                        chatDateInfo.append(" : ")
                                .append(message.getAsString("message_content")).append("\n");
                        messageContentList.add(chatDateInfo.toString());
                    } else {
                        // Every non-text type contributes its path, which may be null if the
                        // column is empty.
                        mediaPathList.add(message.getAsString("path"));
                    }
                }
            }
            //Adding the message text lists of Messages and the path of media files in a HashMap
            messagesData.put("messageContentMapKey", messageContentList);
            // Callers read the two lists back under the keys "messageContentMapKey" and
            // "mediaMapKey".
            messagesData.put("mediaMapKey", mediaPathList);
        } catch (Exception errorMessage) {
            LogUtility.printErrorMessage(TAG, errorMessage);
            // Any failure, including in the query, discards the partial lists and returns null.
            return null;
        } finally {
            // The cursor was already closed by getContentValueFromCursor on the normal path. This
            // call covers failures that happen before that copy.
            if (cursor != null) {
                cursor.close();
            }
        }
        return messagesData;
    }

    /**
     * Returns the list of selected chat data for text message, time when sent or received and media path .
     *
     * @param context     Context
     * @param userInfo    UserInfo object
     * @param messageType pass the messagetype here
     * @return HashMap message contain
     */
    public static HashMap<String, ArrayList<String>> getSelectedChatDataFromDBV2(Context context, UserInfo userInfo, int messageType) {
        // This reader builds the same map as the overload above but reads each row into a Message
        // model through Message.getMessageFromCursorV2 and returns the map it has built even after
        // a failure.
        HashMap<String, ArrayList<String>> messagesData = new HashMap<>();
        ArrayList<String> messageContentList = new ArrayList<>();
        ArrayList<String> mediaPathList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SynomexPref mPref = new SynomexPref(context);
            Organization organization = Organization.currentOrganization(context);
            boolean isGroup = !TextUtils.isEmpty(userInfo.groupId) ? true : false;
            String targetId = getTargetId(userInfo);
            String selection = "((sender =? AND target =?) OR (sender =? AND target =?)) AND ChatMessage.orgID =?";
            // The selection and arguments are built the same way as in the overload above: both
            // directions for one-to-one, and the target alone for groups.
            String[] selectionArgs = {mPref.getUserId(), targetId, targetId, mPref.getUserId(), Utility.getValidString(organization.getId()).toString()};

            if (isGroup) {
                selection = "target =? AND ChatMessage.orgID =?";

                selectionArgs = new String[]{targetId, Utility.getValidString(organization.getId()).toString()};
            }

            if (messageType > 0) {
                selection = selection + " AND type = " + messageType;
            }

            String sortOrder = "sortDate DESC ";
            cursor = context.getContentResolver().query(Tables.ChatMessageTableModel.CONTENT_URI_JOIN, null, selection,
                    selectionArgs, sortOrder);
            final Calendar oneYearPriorDayCalendar = clearTimes(setStartOfYearMonth(Calendar.getInstance()));
            // A null cursor skips reading, and the two lists are stored empty.
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            // A continue inside do-while jumps to the while condition, so
                            // moveToNext() still runs and rows without a messageId are skipped
                            // without looping forever.
                            String messageId = cursor.getString(cursor.getColumnIndex("messageId"));
                            if (messageId == null) {
                                continue;
                            }
                            // The model is built from the current cursor row with the application
                            // context. A null result skips the row.
                            Message message = Message.getMessageFromCursorV2(App.getInstance().getApplicationContext(), cursor);
                            if (message == null) {
                                continue;
                            }
                            Integer type = message.type;
                            String sender = message.sender;
                            boolean isMessageDeleted = message.isMessageDelete;
                            if (!isMessageDeleted && type != null) {
                                //Storing MessageContent, time and Sender Name in Message Content List
                                if (type == AppConstant.MessageType.TYPE_MESSAGE || type == AppConstant.MessageType.TYPE_POST || type == AppConstant.MessageType.TYPE_NOTE
                                        || type == AppConstant.MessageType.TYPE_MAP_APP || type == AppConstant.MessageType.TYPE_ACTIVTY
                                        || type == AppConstant.MessageType.TYPE_MESSAGE_REPLY) {
                                    StringBuilder chatDateInfo = new StringBuilder();
                                    // Here sortDate comes from the model as a number, so no string
                                    // parsing is needed.
                                    chatDateInfo.append(convertTimeMillisToDateTime(message.sortDate));
                                    if (message.sortDate < oneYearPriorDayCalendar.getTimeInMillis()) {
                                        chatDateInfo.append(", ");
                                        chatDateInfo.append(calculateDayBeforeYesterdayDate("MMM d yyyy", message.sortDate));
                                    } else {
                                        chatDateInfo.append(", ");
                                        chatDateInfo.append(calculateDayBeforeYesterdayDate("MMM d", message.sortDate));
                                    }
                                    chatDateInfo.append(", ");
                                    String senderName;
                                    if (sender.equals(mPref.getUserId())) {
                                        senderName = AuthenticatedUser.currentUser().getName();
                                    } else {
                                        if (isGroup) {
                                            senderName = User.getDisplayName(context, sender);
                                        } else {
                                            senderName = userInfo.getDisplayName(-1);
                                        }
                                    }
                                    chatDateInfo.append(senderName);
                                    chatDateInfo.append(" : ")
                                            .append(message.getMessageText() != null ? message.getMessageText().getMsgData() : "").append("\n");
                                    messageContentList.add(chatDateInfo.toString());
                                } else {
                                    // Media messages without a file part add an empty string,
                                    // which keeps one entry per media message.
                                    mediaPathList.add(message.getMessageFile() != null ? message.getMessageFile().getPath() : "");
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    // An error while reading rows keeps the lines gathered so far, and those
                    // partial lists are still stored in the map.
                    e.printStackTrace();
                }
            }

            //Adding the message text lists of Messages and the path of media files in a HashMap
            messagesData.put("messageContentMapKey", messageContentList);
            // The keys match the ones the other overload uses, so callers can read either result
            // the same way.
            messagesData.put("mediaMapKey", mediaPathList);
        } catch (Exception errorMessage) {
            LogUtility.printErrorMessage(TAG, errorMessage);
            // A failure before the puts returns an empty map with neither key present, so callers
            // get null for both keys.
            return messagesData;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messagesData;
    }

    /**
     * @param userInfo
     * @return GroupId for a group, otherwise UserId
     */
    private static String getTargetId(UserInfo userInfo) {
        // The group id wins whenever it is non-empty, otherwise the user id is used. The same rule
        // sets isGroup in the readers.
        if (!TextUtils.isEmpty(userInfo.groupId)) {
            return userInfo.groupId;
        }
        return userInfo.getUserId();
    }

    /**
     * Brackets and the comma are literal. "hh" is a zero-padded 12-hour hour with no AM/PM marker,
     * so 15:05 becomes "[03:05, MM/dd/yyyy]" with digits in place of the letters.
     */
    public static String getFormattedMessageTime(long timeInMilliSeconds) {
        Date mDate = new Date(timeInMilliSeconds);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("[hh:mm, MM/dd/yyyy]");
        return simpleDateFormat.format(mDate);
    }

    /**
     * Check if external storage is built-in or removable.
     *
     * @return True if external storage is removable (like an SD card), false
     * otherwise.
     */
    public static boolean isExternalStorageRemovable() {
        // Gingerbread is API level 9. Below it there is no API to ask, and the method assumes the
        // storage is removable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

    /**
     * Get the external app cache directory.
     *
     * @param context The context to use
     * @return The external cache dir
     */
    public static File getExternalCacheDir(Context context) {
        // On Froyo and later the platform supplies the path. It can return null when external
        // storage is not mounted.
        if (hasExternalCacheDir()) {
            return context.getExternalCacheDir();
        }

        // Before Froyo we need to construct the external cache dir ourselves
        final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        // Builds <external storage root>/Android/data/<package name>/cache/ as a File. The
        // directory is not created here.
        return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
    }

    /**
     * Check if OS version has built-in external cache dir method.
     *
     * @return
     */
    public static boolean hasExternalCacheDir() {
        // Froyo is API level 8, the first level with Context.getExternalCacheDir().
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static Uri getNotificationRingtoneUri(boolean isGroup, Context context) {
        // Group and one-to-one chats keep separate tone preferences in the default shared
        // preferences.
        String key = isGroup ? "groupNotificationTonePref" : "messageNotificationTonePref";
        String defaultValue = "DEFAULT_SOUND";
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Uri.parse does not validate its input, so the stored string, or "DEFAULT_SOUND" when
        // nothing is stored, comes back wrapped in a Uri as it is.
        return Uri.parse(pref.getString(key, defaultValue));
    }

    /**
     * To start ContactInfoFragment in ChatActivity
     *
     * @param user
     */
    public static void navigateToContactInfoScreen(Context context, UserInfo user, boolean addFragmentOnBackStack) {
        Bundle bundle = new Bundle();
        // ContactInfoFragment receives the user under the key "extra_user_details". UserInfo must
        // be Parcelable for putParcelable.
        bundle.putParcelable("extra_user_details", user);
        ContactInfoFragment.pushFragment(context, bundle, addFragmentOnBackStack);
    }

    /**
     * giving message Changes states
     */
    public static int getMessageStatusResID(Message message) {
        int stateImageResource;
        // Passes the message's sync, delivery and read times and its group flag to the shared
        // status picker below.
        stateImageResource = SynomexHelper.getMessageStatusResId(message.getSyncDateTime(), message.getDeliveryDate(),
                message.getReadDate(), message.isGroup());
        return stateImageResource;
    }

    /**
     * Method to get the current userId from SynomexPref file
     *
     * @return
     */
    public static String getCurrentUserID() {
        // Builds a new SynomexPref on the application context for each call, so no Context
        // argument is needed.
        return new SynomexPref(App.getInstance().getApplicationContext()).getUserId();
    }

    public static long getVideoOrAudioDuration(Context context, String path, int type) {
        File file = new File(path);
        return getVideoOrAudioDurationV3(context, Uri.fromFile(file), type);
    }

    /**
     * Reads the duration of a video or audio file, 0 for other types or on error
     *
     * @param context
     * @param path
     * @param type
     * @return
     */
    public static long getVideoOrAudioDurationV2(Context context, Uri path, int type) {
        // The result stays 0 for non-media types and for any failure while reading.
        long timeInMillisec = 0L;
        // Only video and audio messages are read; every other type returns 0 at once.
        if ((type == AppConstant.MessageType.TYPE_VIDEO || type == AppConstant.MessageType.TYPE_AUDIO)) {
            MediaMetadataRetriever retriever = null;
            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(context, path);
                final String duration = retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_DURATION);
                // extractMetadata can return null when the duration is missing.
                // Long.parseLong(null) then throws NumberFormatException, which is caught, and 0
                // is returned.
                timeInMillisec = Long.parseLong(duration);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (retriever != null) {
                    // The retriever is released even when reading fails, so its native resources
                    // are freed; release() declares IOException on current SDKs.
                    try {
                        retriever.release();
                    } catch (java.io.IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return timeInMillisec;
    }

    /**
     * @param context
     * @param path
     * @param type
     * @return
     */
    public static long getVideoOrAudioDurationV3(Context context, Uri path, int type) {
        // Forwards unchanged to V2.
        return getVideoOrAudioDurationV2(context, path, type);
    }

    /**
     * Checks whether the given userID matches the last logged in user, false if it is empty
     *
     * @param userId
     */
    public static boolean checkIfSameUserLoggedIn(final String userId) {
        // A null or empty id never counts as the same user.
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        boolean isSameUser = false;
        try {
            String lastLoggedInUserId = new SynomexPref(App.getInstance().getApplicationContext()).
                    getLastLoggedInUserId();
            // The comparison ignores case. A missing stored id is compared as "", which never
            // equals a non-empty userId, so the result is false.
            isSameUser = userId.equalsIgnoreCase(TextUtils.isEmpty(lastLoggedInUserId) ? "" : lastLoggedInUserId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isSameUser;
    }

    /**
     * Precedence runs read, then delivered, then unsynced, then synced. For example, a group
     * message with readDate > 0, deliveredDate 0 and syncDate > 0 skips the read branch because it
     * is a group, is not delivered, and ends on ic_message_delivered.
     */
    public static int getMessageStatusResId(long syncDate, long deliveredDate, long readDate, boolean isGroup) {
        int stateImageResource;
        // The read icon is shown only in one-to-one chats. Groups never show it, whatever their
        // read date.
        if (readDate > 0 && !isGroup) {
            stateImageResource = R.drawable.ic_message_read;
        } else if (deliveredDate > 0) {
            if (!isGroup) {
                stateImageResource = R.drawable.ic_message_delivered_double_tick;
            } else {
                stateImageResource = R.drawable.ic_message_delivered;
            }
        } else if (syncDate <= 0) {
            // Message not synced to server
            stateImageResource = R.drawable.ic_message_timeout;
        } else {
            // A message that is synced but not yet delivered shares the single delivered icon with
            // delivered group messages.
            stateImageResource = R.drawable.ic_message_delivered;
        }
        return stateImageResource;
    }
}
