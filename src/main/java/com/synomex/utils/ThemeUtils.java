/*
 * Maps the user's theme id to styles, colors and drawables, and applies them to buttons, action
 * bars, toolbars, floating buttons, tab layouts and menu icons. The theme id comes from the user
 * passed in or from AuthenticatedUser.currentUser(), and with no user the color lookups use
 * BuildConfig.APP_DEFAULT_THEME. The lookup methods getTheme, getPrimaryColor,
 * getDarkPrimaryColor, getSecondaryColor and getTextColorByTheme return resource ids, which the
 * apply methods resolve through a Context before setting them. Static values in IntegrationManager
 * take precedence: a non-empty appHeaderColor replaces the theme's primary color for backgrounds,
 * and isWhiteColor forces dark icons and text. Color strings are parsed inside try blocks, so a
 * malformed value is logged and the view keeps whatever color it had before.
 */
package com.synomex.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.synomex.App;
import com.synomex.BuildConfig;
import com.synomex.R;
import com.synomex.model.AuthenticatedUser;
import com.synomex.service.IntegrationManager;

public class ThemeUtils
{

	/**
	 * Builds a tinted copy of a menu icon. The color starts as the dark-material primary text
	 * color and switches to the light-material one for the gray theme. isWhiteColor is tested
	 * last, so its black overrides both whatever the theme. A null activity falls back to the
	 * application context's resources.
	 */
	public static Drawable getMenuIconDrawable(final Activity activity, final int iconReferenceId)
	{
		AuthenticatedUser user = AuthenticatedUser.currentUser();
		int iconColorResource = R.color.primary_text_default_material_dark;
		if (user != null && user.getThemeId() == AuthenticatedUser.THEME_GRAY)
		{
			iconColorResource = R.color.primary_text_default_material_light;
		}
		if(IntegrationManager.isWhiteColor)
		{
			iconColorResource = R.color.black;
		}
		Drawable iconDrawable = activity == null ? ((App.getInstance()).getApplicationContext().getResources().getDrawable(iconReferenceId)) : activity.getResources().getDrawable(iconReferenceId);

		int color = activity == null ? (App.getInstance()).getApplicationContext().getResources().getColor(iconColorResource) : activity.getResources().getColor(iconColorResource);
		// mutate() gives this drawable its own state, so the color filter does not tint other
		// places that loaded the same icon resource.
		iconDrawable = iconDrawable.mutate();
		// SRC_ATOP paints the color only where the icon has pixels, so the icon's transparent
		// outline is kept.
		iconDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		return iconDrawable;
	}

	/**
	 * Uses the signed-in user's theme, or BuildConfig.APP_DEFAULT_THEME when nobody is signed in.
	 */
	public static void changedButtonStyle(Button button)
	{
		AuthenticatedUser user = AuthenticatedUser.currentUser();
		changedButtonStyle(button, user != null ? user.getThemeId() : BuildConfig.APP_DEFAULT_THEME);
	}

	/**
	 * Picks a rounded background for each theme. Text is white except for the gray theme, which
	 * uses black. Ids that match no case get the same blue background as THEME_DEFAULT.
	 */
	public static void changedButtonStyle(Button button, int themeId)
	{
		int textColor = Color.WHITE;
		int bgResource;
		switch (themeId)
		{

			case AuthenticatedUser.THEME_DEFAULT:
				bgResource = R.drawable.rounded_blue_bg;
				break;
			case AuthenticatedUser.THEME_DARK_BLUE:
				bgResource = R.drawable.rounded_dark_blue_bg;
				break;
			case AuthenticatedUser.THEME_RED:
				bgResource = R.drawable.rounded_red_bg;
				break;
			case AuthenticatedUser.THEME_PURPLE:
				bgResource = R.drawable.rounded_purple_bg;
				break;
			case AuthenticatedUser.THEME_CYNA:
				bgResource = R.drawable.rounded_cyna_bg;
				break;
			case AuthenticatedUser.THEME_GRAY:
				bgResource = R.drawable.rounded_gray_bg;
				textColor = Color.BLACK;
				break;
			case AuthenticatedUser.THEME_GREEN:
				bgResource = R.drawable.rounded_green_theme_bg;
				break;
			case AuthenticatedUser.THEME_BLUE:
				bgResource = R.drawable.rounded_blue_theme_bg;
				break;
			case AuthenticatedUser.THEME_PINK:
				bgResource = R.drawable.rounded_pink_bg;
				break;
			case AuthenticatedUser.THEME_YELLOW:
				bgResource = R.drawable.rounded_yellow_bg;
				break;
			case AuthenticatedUser.THEME_DARK:
				bgResource = R.drawable.rounded_dark_bg;
				break;
			default:
				bgResource = R.drawable.rounded_blue_bg;
				break;
		}
		button.setBackgroundResource(bgResource);
		button.setTextColor(textColor);

	}

	/**
	 * Applies the style resource from getTheme, where base selects the MaterialTheme_Base family
	 * over the AppTheme family. With no signed-in user nothing is applied and the current theme
	 * stays.
	 */
	public static void setTheme(Application app, boolean base)
	{
		AuthenticatedUser user = AuthenticatedUser.currentUser();

		if (user != null)
		{
			app.setTheme(getTheme(user.getThemeId(), base));
		}

	}

	/**
	 * Same as the Application overload. Activity.setTheme only affects views inflated afterwards,
	 * so it has to run before the activity calls setContentView.
	 */
	public static void setTheme(Activity act, boolean base)
	{
		AuthenticatedUser user = AuthenticatedUser.currentUser();

		if (user != null)
		{
			act.setTheme(getTheme(user.getThemeId(), base));
		}

	}

	/**
	 * Resolves the theme's primary color resource, sets it as the action bar background, and then
	 * lets the configured header color override it. context is only used when actionBar is
	 * non-null and a theme case matched.
	 */
	public static void changedActionBarBgColorByTheme(final Context context, ActionBar actionBar, AuthenticatedUser user, int themeId)
	{
		// 0 means no theme case matched; for such an id the action bar's existing background is
		// kept rather than replaced with a default.
		int color = 0;
		if (user == null)
		{
			user = AuthenticatedUser.currentUser();
		}
		// The signed-in user's theme always overrides themeId. themeId only decides the
		// color when there is no user.
		if (user != null && user.getThemeId() != themeId)
		{
			themeId = user.getThemeId();
		}
		switch (themeId)
		{
			case AuthenticatedUser.THEME_DEFAULT:
				color = R.color.color_primary;
				break;
			case AuthenticatedUser.THEME_DARK_BLUE:
				color = R.color.color_dark_blue_primary;
				break;
			case AuthenticatedUser.THEME_RED:
				color = R.color.color_red_primary;
				break;
			case AuthenticatedUser.THEME_PURPLE:
				color = R.color.color_purple_primary;
				break;
			case AuthenticatedUser.THEME_CYNA:
				color = R.color.color_cyna_primary;
				break;
			case AuthenticatedUser.THEME_GRAY:
				color = R.color.color_gray_primary;
				break;
			case AuthenticatedUser.THEME_GREEN:
				color = R.color.color_green_primary;
				break;
			case AuthenticatedUser.THEME_BLUE:
				color = R.color.color_blue_primary;
				break;
			case AuthenticatedUser.THEME_PINK:
				color = R.color.color_pink_primary;
				break;
			case AuthenticatedUser.THEME_YELLOW:
				color = R.color.color_yellow_primary;
				break;
			case AuthenticatedUser.THEME_DARK:
				color = R.color.color_dark_primary;
				break;
			default:
				break;
		}
		if (actionBar != null)
		{
			if (color != 0)
			{
				// getDrawable on a color resource id yields a ColorDrawable of that color.
				actionBar.setBackgroundDrawable(context.getResources().getDrawable(color));
			}

			// Runs after the theme color, so a non-empty appHeaderColor from config replaces it,
			// while an empty one leaves the theme color in place.
			changeActionBarColorFromConfigJson(actionBar, IntegrationManager.appHeaderColor);
		}

	}

	/**
	 * Accepts strings that Color.parseColor understands, such as "#RRGGBB" or "#AARRGGBB". An
	 * unparseable value throws IllegalArgumentException, which is caught and logged, and the
	 * background stays unchanged.
	 */
	public static void changeActionBarColorFromConfigJson(ActionBar actionBar, String webAppColor)
	{
		try
		{
			if (actionBar != null && !TextUtils.isEmpty(webAppColor))
			{
				actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(webAppColor)));
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Uses black for the gray theme or when isWhiteColor is set, and white otherwise.
	 * ToolbarColorizeHelper.colorizeToolbar then tints the child buttons, menu icons, title,
	 * subtitle and overflow button. activity must be non-null because the helper reads its strings
	 * and window.
	 */
	public static void setColorizeToolbar(Toolbar toolbar, AuthenticatedUser user, Activity activity)
	{
		if(user == null)
		{
			user = AuthenticatedUser.currentUser();
		}
		if ((user != null && user.getThemeId() == AuthenticatedUser.THEME_GRAY) || IntegrationManager.isWhiteColor)
		{
			ToolbarColorizeHelper.colorizeToolbar(toolbar, Color.BLACK, activity);
		}
		else
		{
			ToolbarColorizeHelper.colorizeToolbar(toolbar, Color.WHITE, activity);
		}
	}

	/**
	 * The config header color takes precedence, and the user's primary color is used otherwise.
	 * Unlike changedActionBarBgColorByTheme, a null user is not replaced with currentUser(), so
	 * getPrimaryColor falls back to the build default theme. If appHeaderColor fails to parse, the
	 * exception also skips the fallback and the toolbar keeps its old background.
	 */
	public static void changedToolbarBgColorByTheme(Context context, Toolbar toolbar, AuthenticatedUser user)
	{
		if (toolbar != null)
		{
			try
			{
				if (!TextUtils.isEmpty(IntegrationManager.appHeaderColor))
				{
					toolbar.setBackgroundColor(Color.parseColor(IntegrationManager.appHeaderColor));
				}
				else
				{
					toolbar.setBackgroundColor(context.getResources().getColor(getPrimaryColor(user)));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Follows the same precedence as the toolbar. It sets one color for both the normal and the
	 * pressed state, so pressing the button shows no color change.
	 */
	public static void changedFloatingBgColorByTheme(Context context, FloatingActionButton floatingActionButton, AuthenticatedUser user)
	{
		if (floatingActionButton != null)
		{
			try
			{
				if (!TextUtils.isEmpty(IntegrationManager.appHeaderColor))
				{
					floatingActionButton.setColorPressed(Color.parseColor(IntegrationManager.appHeaderColor));
					floatingActionButton.setColorNormal(Color.parseColor(IntegrationManager.appHeaderColor));
				}
				else
				{
					floatingActionButton.setColorPressed(context.getResources().getColor(getPrimaryColor(user)));
					floatingActionButton.setColorNormal(context.getResources().getColor(getPrimaryColor(user)));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the text color from the "headerTextColor" key of IntegrationManager.configJson, and a
	 * missing or empty value becomes black "#000000". Only a TextView or a Toolbar is recolored;
	 * any other view type is left as it is.
	 */
	public static void changedToolbarTextColorByTheme(View headerText)
	{
		if (headerText != null)
		{
			try
			{
				String color = Utility.getStringObjectValue(IntegrationManager.configJson, "headerTextColor");
				if (TextUtils.isEmpty(color))
				{
					color = "#000000";
				}
				if (!TextUtils.isEmpty(color))
				{
					// A Toolbar is not a TextView, so at most one of the two branches can run and
					// their order does not matter.
					if(headerText instanceof TextView)
					{
						((TextView) headerText).setTextColor(Color.parseColor(color));

					}else if( headerText instanceof Toolbar)
					{
						((Toolbar) headerText).setTitleTextColor(Color.parseColor(color));
					}

				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}


	/**
	 * Builds a rounded rectangle with an intrinsic size of 100 by 50 and a corner radius of 70.
	 * The paint starts gray, then takes headerBgColor or, when that is empty, the user's primary
	 * color.
	 */
	public static ShapeDrawable getBgRoundedRectByTheme(Context context, AuthenticatedUser user, String headerBgColor)
	{
		// The eight values are x and y radius pairs for the corners in the order top-left,
		// top-right, bottom-right, bottom-left, so each corner here gets 70 px on both axes.
		float[] outerR = new float[]{70, 70, 70, 70, 70, 70, 70, 70};
		RoundRectShape rr = new RoundRectShape(outerR, null, null);
		ShapeDrawable drawable = new ShapeDrawable(rr);
		drawable.setIntrinsicHeight(50);
		drawable.setIntrinsicWidth(100);
		// Gray stays as the fill if the parse or the resource lookup below throws.
		drawable.getPaint().setColor(Color.GRAY);
		try
		{
			if (!TextUtils.isEmpty(headerBgColor))
			{
				drawable.getPaint().setColor(Color.parseColor(headerBgColor));
			}
			else
			{
				drawable.getPaint().setColor(context.getResources().getColor(getPrimaryColor(user)));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return drawable;
	}

	/**
	 * Same shape with 15 px corners, but it starts from the current user's primary color, so a bad
	 * headerBgColor leaves the theme color instead of gray. The primary-color lookup runs outside
	 * the try, so a failure there reaches the caller.
	 */
	public static ShapeDrawable getBgRoundedRectByTheme(Context context, String headerBgColor)
	{
		float[] outerR = new float[]{15, 15, 15, 15, 15, 15, 15, 15};
		RoundRectShape rr = new RoundRectShape(outerR, null, null);
		ShapeDrawable drawable = new ShapeDrawable(rr);
		drawable.setIntrinsicHeight(50);
		drawable.setIntrinsicWidth(100);
		drawable.getPaint().setColor(context.getResources().getColor(getPrimaryColor(AuthenticatedUser.currentUser())));
		try
		{
			if (!TextUtils.isEmpty(headerBgColor))
			{
				drawable.getPaint().setColor(Color.parseColor(headerBgColor));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return drawable;
	}

	/**
	 * Builds a 30 by 30 circle filled with the current user's primary color, which appHeaderColor
	 * overrides when it is set.
	 */
	public static ShapeDrawable getBgCircleByTheme(Context context)
	{
		ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
		drawable.setIntrinsicHeight(30);
		drawable.setIntrinsicWidth(30);

		drawable.getPaint().setColor(context.getResources().getColor(getPrimaryColor(AuthenticatedUser.currentUser())));
		try
		{
			if (!TextUtils.isEmpty(IntegrationManager.appHeaderColor))
			{
				// The match is exact and case-sensitive. "#FFFFFF" gives a dark "#111111" fill
				// instead of a white one, while "#ffffff" or "white" would be used as given.
				if (IntegrationManager.appHeaderColor.equals("#FFFFFF"))
				{
					drawable.getPaint().setColor(Color.parseColor("#111111"));

				}
				else
				{
					drawable.getPaint().setColor(Color.parseColor(IntegrationManager.appHeaderColor));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return drawable;
	}

	/**
	 * Does nothing when user is null, unlike the methods that fall back to currentUser(). The
	 * background follows the same config-over-theme rule as the toolbar.
	 */
	public static void changedTabLayoutBgColorByTheme(Context context, TabLayout layout, AuthenticatedUser user)
	{
		if (layout != null && user != null)
		{
			try
			{
				if (!TextUtils.isEmpty(IntegrationManager.appHeaderColor))
				{
					layout.setBackgroundColor(Color.parseColor(IntegrationManager.appHeaderColor));

				}
				else
				{
					layout.setBackgroundColor(context.getResources().getColor(getPrimaryColor(user)));
				}

				// isWhiteColor is checked first and gives the same light-material tab text as the
				// gray theme. Every other theme uses tab_unselected_color for unselected tabs and
				// dark-material primary text for the selected tab.
				if(IntegrationManager.isWhiteColor)
				{
					layout.setTabTextColors(ContextCompat.getColor(context, R.color.primary_text_disabled_material_light),//unselected tab
							ContextCompat.getColor(context, R.color.primary_text_default_material_light));// selected tab

				}else if (user.getThemeId() == AuthenticatedUser.THEME_GRAY)
				{
					layout.setTabTextColors(ContextCompat.getColor(context, R.color.primary_text_disabled_material_light),//unselected tab
							ContextCompat.getColor(context, R.color.primary_text_default_material_light));// selected tab
				}
				else
				{
					layout.setTabTextColors(ContextCompat.getColor(context, R.color.tab_unselected_color),//unselected tab
							ContextCompat.getColor(context, R.color.primary_text_default_material_dark));// selected tab
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps a theme id to a style resource: base true picks the MaterialTheme_Base variant and
	 * false picks the AppTheme variant. An id that matches no case gets the default pair; with
	 * base false it returns R.style.AppTheme.
	 */
	public static int getTheme(int themeId, boolean base)
	{
		int resourceId;

		switch (themeId)
		{
			case AuthenticatedUser.THEME_DEFAULT:
				resourceId = base ? R.style.MaterialTheme_Base : R.style.AppTheme;
				break;
			case AuthenticatedUser.THEME_DARK_BLUE:
				resourceId = base ? R.style.MaterialTheme_Base_Dark_Blue : R.style.AppTheme_Dark_Blue;
				break;
			case AuthenticatedUser.THEME_RED:
				resourceId = base ? R.style.MaterialTheme_Base_Red : R.style.AppTheme_Red;
				break;
			case AuthenticatedUser.THEME_PURPLE:
				resourceId = base ? R.style.MaterialTheme_Base_Purple : R.style.AppTheme_Purple;
				break;
			case AuthenticatedUser.THEME_CYNA:
				resourceId = base ? R.style.MaterialTheme_Base_Cyna : R.style.AppTheme_Cyna;
				break;
			case AuthenticatedUser.THEME_GRAY:
				resourceId = base ? R.style.MaterialTheme_Base_Gray : R.style.AppTheme_Gray;
				break;
			case AuthenticatedUser.THEME_GREEN:
				resourceId = base ? R.style.MaterialTheme_Base_Green : R.style.AppTheme_Green;
				break;
			case AuthenticatedUser.THEME_BLUE:
				resourceId = base ? R.style.MaterialTheme_Base_Blue : R.style.AppTheme_Blue;
				break;
			case AuthenticatedUser.THEME_PINK:
				resourceId = base ? R.style.MaterialTheme_Base_Pink : R.style.AppTheme_Pink;
				break;
			case AuthenticatedUser.THEME_YELLOW:
				resourceId = base ? R.style.MaterialTheme_Base_Yellow : R.style.AppTheme_Yellow;
				break;
			case AuthenticatedUser.THEME_DARK:
				resourceId = base ? R.style.MaterialTheme_Base_Dark : R.style.AppTheme_Dark;
				break;
			default:
				resourceId = base ? R.style.MaterialTheme_Base : R.style.AppTheme;
				break;
		}

		return resourceId;
	}

	/**
	 * Returns a color resource id, not a color value, so callers resolve it with
	 * getResources().getColor. A null user uses BuildConfig.APP_DEFAULT_THEME, and an id that
	 * matches no case maps to color_primary.
	 */
	public static int getPrimaryColor(AuthenticatedUser user)
	{
		int themeId = BuildConfig.APP_DEFAULT_THEME;
		if (user != null)
		{
			themeId = user.getThemeId();
		}
		int color;
		switch (themeId)
		{
			case AuthenticatedUser.THEME_DEFAULT:
				color = R.color.color_primary;
				break;
			case AuthenticatedUser.THEME_DARK_BLUE:
				color = R.color.color_dark_blue_primary;
				break;
			case AuthenticatedUser.THEME_RED:
				color = R.color.color_red_primary;
				break;
			case AuthenticatedUser.THEME_PURPLE:
				color = R.color.color_purple_primary;
				break;
			case AuthenticatedUser.THEME_CYNA:
				color = R.color.color_cyna_primary;
				break;
			case AuthenticatedUser.THEME_GRAY:
				color = R.color.color_gray_primary;
				break;
			case AuthenticatedUser.THEME_GREEN:
				color = R.color.color_green_primary;
				break;
			case AuthenticatedUser.THEME_BLUE:
				color = R.color.color_blue_primary;
				break;
			case AuthenticatedUser.THEME_PINK:
				color = R.color.color_pink_primary;
				break;
			case AuthenticatedUser.THEME_YELLOW:
				color = R.color.color_yellow_primary;
				break;
			case AuthenticatedUser.THEME_DARK:
				color = R.color.color_dark_primary;
				break;
			default:
				color = R.color.color_primary;
				break;
		}

		return color;
	}

	/**
	 * Same lookup as getPrimaryColor, but it returns each theme's _dark_700 shade, with
	 * color_primary_dark_700 for unmatched ids.
	 */
	public static int getDarkPrimaryColor(AuthenticatedUser user)
	{
		int themeId = BuildConfig.APP_DEFAULT_THEME;
		if (user != null)
		{
			themeId = user.getThemeId();
		}
		int color;
		switch (themeId)
		{
			case AuthenticatedUser.THEME_DEFAULT:
				color = R.color.color_primary_dark_700;
				break;
			case AuthenticatedUser.THEME_DARK_BLUE:
				color = R.color.color_dark_blue_primary_dark_700;
				break;
			case AuthenticatedUser.THEME_RED:
				color = R.color.color_red_primary_dark_700;
				break;
			case AuthenticatedUser.THEME_PURPLE:
				color = R.color.color_purple_primary_dark_700;
				break;
			case AuthenticatedUser.THEME_CYNA:
				color = R.color.color_cyna_primary_dark_700;
				break;
			case AuthenticatedUser.THEME_GRAY:
				color = R.color.color_gray_primary_dark_700;
				break;
			case AuthenticatedUser.THEME_GREEN:
				color = R.color.color_green_primary_dark_700;
				break;
			case AuthenticatedUser.THEME_BLUE:
				color = R.color.color_blue_primary_dark_700;
				break;
			case AuthenticatedUser.THEME_PINK:
				color = R.color.color_pink_primary_dark_700;
				break;
			case AuthenticatedUser.THEME_YELLOW:
				color = R.color.color_yellow_primary_dark_700;
				break;
			case AuthenticatedUser.THEME_DARK:
				color = R.color.color_dark_primary_dark_700;
				break;
			default:
				color = R.color.color_primary_dark_700;
				break;
		}

		return color;
	}

	/**
	 * THEME_DEFAULT and THEME_GRAY have no case here, so they and any unknown id get
	 * color_secondary_primary_300.
	 */
	public static int getSecondaryColor(AuthenticatedUser user)
	{
		int themeId = BuildConfig.APP_DEFAULT_THEME;
		if (user != null)
		{
			themeId = user.getThemeId();
		}
		int color;
		switch (themeId)
		{
			case AuthenticatedUser.THEME_DARK_BLUE:
				color = R.color.color_dark_blue_secondary;
				break;
			case AuthenticatedUser.THEME_RED:
				color = R.color.color_red_secondary;
				break;
			case AuthenticatedUser.THEME_PURPLE:
				color = R.color.color_purple_secondary;
				break;
			case AuthenticatedUser.THEME_CYNA:
				color = R.color.color_cyna_secondary;
				break;
			case AuthenticatedUser.THEME_GREEN:
				color = R.color.color_green_secondary;
				break;
			case AuthenticatedUser.THEME_BLUE:
				color = R.color.color_blue_secondary;
				break;
			case AuthenticatedUser.THEME_PINK:
				color = R.color.color_pink_secondary;
				break;
			case AuthenticatedUser.THEME_YELLOW:
				color = R.color.color_yellow_secondary;
				break;
			case AuthenticatedUser.THEME_DARK:
				color = R.color.color_dark_secondary;
				break;
			default:
				color = R.color.color_secondary_primary_300;
				break;
		}

		return color;
	}

	/**
	 * Returns themeId unchanged when it equals one of the eleven theme constants listed, and
	 * BuildConfig.APP_DEFAULT_THEME otherwise. Every id it returns therefore falls into an
	 * explicit case, or the same default, of the lookups above.
	 */
	public static int getValidThemeId(int themeId)
	{
		int validThemeId;

		switch (themeId)
		{
			case AuthenticatedUser.THEME_DEFAULT:
			case AuthenticatedUser.THEME_DARK_BLUE:
			case AuthenticatedUser.THEME_RED:
			case AuthenticatedUser.THEME_PURPLE:
			case AuthenticatedUser.THEME_CYNA:
			case AuthenticatedUser.THEME_GRAY:
			case AuthenticatedUser.THEME_GREEN:
			case AuthenticatedUser.THEME_BLUE:
			case AuthenticatedUser.THEME_PINK:
			case AuthenticatedUser.THEME_YELLOW:
			case AuthenticatedUser.THEME_DARK:
				validThemeId = themeId;
				break;
			default:
				validThemeId = BuildConfig.APP_DEFAULT_THEME;
				break;
		}

		return validThemeId;
	}

	/**
	 * Uses the same table as getSecondaryColor, except that THEME_DARK_BLUE has no case either.
	 * Dark blue, default, gray and unknown ids therefore all return color_secondary_primary_300.
	 */
	public static int getTextColorByTheme(AuthenticatedUser user)
	{
		int themeId = BuildConfig.APP_DEFAULT_THEME;
		if (user != null)
		{
			themeId = user.getThemeId();
		}
		int color;
		switch (themeId)
		{

			case AuthenticatedUser.THEME_RED:
				color = R.color.color_red_secondary;
				break;
			case AuthenticatedUser.THEME_PURPLE:
				color = R.color.color_purple_secondary;
				break;
			case AuthenticatedUser.THEME_CYNA:
				color = R.color.color_cyna_secondary;
				break;
			case AuthenticatedUser.THEME_GREEN:
				color = R.color.color_green_secondary;
				break;
			case AuthenticatedUser.THEME_BLUE:
				color = R.color.color_blue_secondary;
				break;
			case AuthenticatedUser.THEME_PINK:
				color = R.color.color_pink_secondary;
				break;
			case AuthenticatedUser.THEME_YELLOW:
				color = R.color.color_yellow_secondary;
				break;
			case AuthenticatedUser.THEME_DARK:
				color = R.color.color_dark_secondary;
				break;
			default:
				color = R.color.color_secondary_primary_300;
				break;
		}

		return color;
	}



}
