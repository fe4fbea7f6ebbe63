package com.synomex;

/**
 * The name the launchers, notifications and Google sign-in use for the web app screen; the screen
 * itself is WebAppCompActivity, which WebAppFragment's host checks look for.
 */
public class WebAppActivity extends WebAppCompActivity {
}
