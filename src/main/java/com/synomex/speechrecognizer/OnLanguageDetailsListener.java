package com.synomex.speechrecognizer;

import java.util.List;

/**
 * Interface definition for a class that handles the listening of the available
 * speech recognition languages available for this device and the default
 * preferred speech recognition language of the device.
 */
interface OnLanguageDetailsListener {

    /**
     * Method for listening to the supported languages broadcast receivers.
     * @param languagePreference - The default preferred language.
     * @param supportedLanguages - The supported languages.
     */
    void onLanguageDetailsInfo(String languagePreference, List<String> supportedLanguages);

}
