package com.synomex.speechrecognizer;

/**
 * Interface definition for a class that handles setting new vertical
 * heights to the bars of the audio visualisation.
 */
interface OnBarParamsAnimListener {

    /**
     * Starts the wave animation.
     */
    void start();

    /**
     * Stops the wave animation.
     */
    void stop();

    /**
     * Animates the bars.
     */
    void animate();
}
