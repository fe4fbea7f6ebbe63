package com.synomex.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.synomex.R;
import com.synomex.service.IntegrationManager;

import java.util.ArrayList;

/**
 * Tints a toolbar's navigation button, action menu icons, title, subtitle and overflow icon with
 * one color.
 */
public class ToolbarColorizeHelper
{
	public static void colorizeToolbar(Toolbar toolbarView, int toolbarIconsColor, final Activity activity)
	{
		final PorterDuffColorFilter colorFilter
				= new PorterDuffColorFilter(toolbarIconsColor, PorterDuff.Mode.SRC_ATOP);

		// Only direct children of the toolbar are scanned. Nested views other than ActionMenuView
		// contents are not reached.
		for (int i = 0; i < toolbarView.getChildCount(); i++)
		{
			final View v = toolbarView.getChildAt(i);

			//Step 1 : Changing the color of back button (or open drawer button).
			if (v instanceof ImageButton)
			{
				((ImageButton) v).getDrawable().setColorFilter(colorFilter);
			}

			//Step 2: Changing the color of any ActionMenuViews - icons that
			//are not back button, nor text. Usually only menu icons are
			//ActionMenuItemViews.
			if (v instanceof ActionMenuView)
			{
				for (int j = 0; j < ((ActionMenuView) v).getChildCount(); j++)
				{
					final View innerView = ((ActionMenuView) v).getChildAt(j);

					if (innerView instanceof ActionMenuItemView)
					{
						int drawablesCount = ((ActionMenuItemView) innerView).getCompoundDrawables().length;
						for (int k = 0; k < drawablesCount; k++)
						{
							if (((ActionMenuItemView) innerView).getCompoundDrawables()[k] != null)
							{
								// The anonymous Runnable can only capture effectively final
								// locals, so k is copied here.
								final int finalK = k;

								//The color filter is applied later, by posting it
								//to the view's message queue.
								innerView.post(new Runnable()
								{
									@Override
									public void run()
									{
										((ActionMenuItemView) innerView).getCompoundDrawables()[finalK].setColorFilter(colorFilter);
										// Menu item text is set to black only when the white-color
										// flag is on. Otherwise the text keeps its color.
										if(IntegrationManager.isWhiteColor)
										{
											((ActionMenuItemView) innerView).setTextColor(Color.parseColor("#000000"));
										}
									}
								});
							}
						}
					}
				}
			}
		}

		//Step 3: Changing the color of title and subtitle.
		toolbarView.setTitleTextColor(toolbarIconsColor);
		toolbarView.setSubtitleTextColor(toolbarIconsColor);
		setOverflowButtonColor(activity, colorFilter);
	}

	/**
	 * Same as colorizeToolbar, except that action menu items are not tinted.
	 */
	public static void colorizeHomeButton(Toolbar toolbarView, int toolbarIconsColor, final Activity activity)
	{
		final PorterDuffColorFilter colorFilter
				= new PorterDuffColorFilter(toolbarIconsColor, PorterDuff.Mode.SRC_ATOP);

		for (int i = 0; i < toolbarView.getChildCount(); i++)
		{
			final View v = toolbarView.getChildAt(i);

			//Step 1 : Changing the color of back button (or open drawer button).
			if (v instanceof ImageButton)
			{
				((ImageButton) v).getDrawable().setColorFilter(colorFilter);
			}
		}

		//Step 3: Changing the color of title and subtitle.
		toolbarView.setTitleTextColor(toolbarIconsColor);
		toolbarView.setSubtitleTextColor(toolbarIconsColor);
		setOverflowButtonColor(activity, colorFilter);
	}

	/**
	 * Finds the overflow button by its content description after layout and tints it once.
	 */
	private static void setOverflowButtonColor(final Activity activity, final PorterDuffColorFilter colorFilter)
	{
		// The overflow button is found by its content description, so this string must match the
		// one the toolbar uses.
		final String overflowDescription = activity.getString(R.string.abc_action_menu_overflow_description);
		final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
		final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				final ArrayList<View> outViews = new ArrayList<View>();
				decorView.findViewsWithText(outViews, overflowDescription,
						View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
				// When nothing matches, the listener stays registered and tries again on the next
				// layout pass.
				if (outViews.isEmpty())
				{
					return;
				}
				/** overflow menu icon found. change its color and remove listener.*/
				if (outViews.get(0) instanceof ImageView)
				{
					ImageView overflow = (ImageView) outViews.get(0);
					overflow.setColorFilter(colorFilter);
				}
				// The listener is removed after the first match, even when that view is not an
				// ImageView, so the tint is attempted only once.
				removeOnGlobalLayoutListener(decorView, this);
			}
		};
		viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);
	}

	/**
	 * This makes a single attempt after 1000 ms. If the overflow button is not on screen by then,
	 * nothing changes.
	 */
	public static void setOverflowButtonColor(final Activity activity, final int imageResourceId)
	{
		final String overflowDescription = activity.getString(R.string.overflow_description);
		final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

		decorView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				final ArrayList<View> outViews = new ArrayList<View>();
				decorView.findViewsWithText(outViews, overflowDescription,
						View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
				if (outViews.isEmpty())
				{
					return;
				}
				/** overflow menu icon found. Replace its image resource.*/

				ImageView overflow = (ImageView) outViews.get(0);
				overflow.setImageResource(imageResourceId);

			}
		},1000);

	}

	private static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener)
	{
		// removeOnGlobalLayoutListener exists only from API 16. Older versions need the old method
		// name.
		if (Build.VERSION.SDK_INT < 16)
		{
			v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		}
		else
		{
			v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		}
	}
}
