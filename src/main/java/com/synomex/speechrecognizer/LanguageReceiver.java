package com.synomex.speechrecognizer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * Concrete broadcast receiver class for listening to details like supported languages
 * and preferred language.
 */
class LanguageReceiver extends BroadcastReceiver {

    // Class private OnLanguageDetailsListener interface.
    private OnLanguageDetailsListener onLanguageDetailsListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts as an empty list so the listener never gets a null list, even when the result is
        // not OK; languagePreference may still be null.
        List<String> supportedLanguages = new ArrayList<>();
        String languagePreference = null;

        // If result is OK:
        if (getResultCode() == Activity.RESULT_OK) {
            // With true, Android creates an empty Bundle when no extras were set, so the checks
            // below just find no keys.
            Bundle results = getResultExtras(true);
            if (results != null) {
                // If results contain language preferences, retrieve it:
                if (results.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE)) {
                    languagePreference = results.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);
                }

                // If results contain supported languages, retrieve them:
                if (results.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
                    // The key can be present with a null value; the empty default is kept in that
                    // case.
                    if (results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES) != null) {
                        supportedLanguages = results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
                    }
                }
            }
        }

        // Fire off broadcasted results if a listener is registered:
        if (onLanguageDetailsListener != null) {
            // Fires on every broadcast, including failed ones, which arrive with the defaults
            // above.
            onLanguageDetailsListener.onLanguageDetailsInfo(languagePreference, supportedLanguages);
        }
    }

    /**
     * Method for setting an instance of the OnLanguageDetailsListener.
     *
     * @param onLanguageDetailsListener - The OnLanguageDetailsListener instance.
     */
    void setOnLanguageDetailsListener(OnLanguageDetailsListener onLanguageDetailsListener) {
        this.onLanguageDetailsListener = onLanguageDetailsListener;
    }
}
