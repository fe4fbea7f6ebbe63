package com.synomex.speechrecognizer;

import java.util.List;

/**
 * Public callback set for recognition clients, covering language detection, volume changes, live
 * and final results, closing by the user, and errors.
 */
public interface OnDSListener{

    /**
     * Method for listening for the preferred and supported speech recognition languages.
     * @param languagePreference - The detected preferred default language of the device.
     * @param supportedLanguages - The detected supported languages.
     */
    void onDroidSpeechSupportedLanguages(String languagePreference, List<String> supportedLanguages);

    /**
     * Method for listening for Rms (volume level) changes during the voice recording procedure.
     * @param rmsdB - The new Rms level (In decibels as a float).
     */
    void onDroidSpeechRmsChanged(float rmsdB);

    /**
     * Method for listening for live speech recognition result, for providing pleasant
     * user experience of text, while voice is being recorded in real time.
     * @param liveSpeechResult - The speech result so far (What the user has spoken).
     */
    void onDroidSpeechLiveResult(String liveSpeechResult);

    /**
     * Method for listening for the end of speech and final result.
     * @param bestSpeechResult - The final best detected speech result.
     */
    void onDroidSpeechFinalResult(String bestSpeechResult);

    /**
     * Method for listening for closed dialogue (often times by the user).
     */
    void onDroidSpeechClosedByUser();

    /**
     * Method for listening for any errors during the speech recognition procedure.
     * @param errorMsg - The error message.
     */
    void onDroidSpeechError(String errorMsg);
}
