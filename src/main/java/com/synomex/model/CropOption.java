/*
 * Groups a display title, icon and Intent for one app option.
 */
package com.synomex.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
	public CharSequence title;
	public Drawable icon;
	public Intent appIntent;
}
