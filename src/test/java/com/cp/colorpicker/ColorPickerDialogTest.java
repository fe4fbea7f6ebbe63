package com.cp.colorpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ColorPickerDialogTest {

    private final int[] picked = {0};
    private final boolean[] cancelled = {false};

    private AlertDialog open(int color, boolean supportsAlpha) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ColorPickerDialog(activity, color, supportsAlpha, new ColorPickerDialog.OnColorPickerListener() {
            @Override
            public void onOk(ColorPickerDialog dialog, int c) {
                picked[0] = c;
            }

            @Override
            public void onCancel(ColorPickerDialog dialog) {
                cancelled[0] = true;
            }
        }).show();
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        return (AlertDialog) shown.get(shown.size() - 1);
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, float fx, float fy) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                fx * view.getMeasuredWidth(), fy * view.getMeasuredHeight(), 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void touchingHueAndSquareThenOkGivesThatColour() {
        AlertDialog dialog = open(Color.RED, false);
        View hue = dialog.findViewById(R.id.viewHue);
        View square = dialog.findViewById(R.id.viewSatBri);
        assertTrue(hue.getMeasuredHeight() > 0);
        touch(hue, 0.5f, 2f / 3f);          // hue 120: green
        touch(square, 1f, 0f);              // full saturation and value
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.GREEN, picked[0]);

        dialog = open(Color.BLUE, false);
        touch(dialog.findViewById(R.id.viewSatBri), 0f, 1f); // no value: black, whatever the hue
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.BLACK, picked[0]);
    }

    @Test
    public void alphaBarSetsTransparencyOnlyWhenSupported() {
        AlertDialog dialog = open(Color.RED, true);
        View alpha = dialog.findViewById(R.id.alphaCheckered);
        assertEquals(View.VISIBLE, alpha.getVisibility());
        touch(alpha, 0.5f, 1f);             // bottom of the bar: fully transparent
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0x00ff0000, picked[0]);

        dialog = open(0x00ff0000, false);
        assertEquals(View.GONE, dialog.findViewById(R.id.alphaCheckered).getVisibility());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.RED, picked[0]);
    }

    @Test
    public void cancelCallsOnCancel() {
        AlertDialog dialog = open(Color.RED, false);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cancelled[0]);
        assertEquals(0, picked[0]);
    }
}
