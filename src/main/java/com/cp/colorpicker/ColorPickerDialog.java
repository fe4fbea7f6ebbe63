package com.cp.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * A dialog that picks a colour: a saturation/value square for the current hue, a hue bar and an optional alpha bar,
 * with the old and the new colour side by side. OK hands the picked colour to the listener, Cancel or back calls
 * onCancel.
 */
public class ColorPickerDialog {

    /** Told how the dialog ended. */
    public interface OnColorPickerListener {
        void onCancel(ColorPickerDialog dialog);

        void onOk(ColorPickerDialog dialog, int color);
    }

    private static final int[] HUES = {0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};

    private final AlertDialog dialog;
    private final boolean supportsAlpha;
    private final OnColorPickerListener listener;
    private final View viewHue, viewSatBri, cursor, target, newColor, overlay, alphaCheckered, alphaCursor;
    private final ViewGroup viewContainer;
    private final float[] hsv = new float[3];
    private int alpha;

    public ColorPickerDialog(Activity context, int color, boolean supportsAlpha, OnColorPickerListener listener) {
        this.supportsAlpha = supportsAlpha;
        this.listener = listener;
        if (!supportsAlpha) {
            color = color | 0xff000000;
        }
        Color.colorToHSV(color, hsv);
        alpha = Color.alpha(color);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog, null);
        viewHue = view.findViewById(R.id.viewHue);
        viewSatBri = view.findViewById(R.id.viewSatBri);
        cursor = view.findViewById(R.id.cursor);
        target = view.findViewById(R.id.target);
        newColor = view.findViewById(R.id.newColor);
        overlay = view.findViewById(R.id.overlay);
        alphaCheckered = view.findViewById(R.id.alphaCheckered);
        alphaCursor = view.findViewById(R.id.alphaCursor);
        viewContainer = view.findViewById(R.id.viewContainer);
        view.findViewById(R.id.oldColor).setBackgroundColor(color);

        int visibility = supportsAlpha ? View.VISIBLE : View.GONE;
        overlay.setVisibility(visibility);
        alphaCheckered.setVisibility(visibility);
        alphaCursor.setVisibility(visibility);
        viewHue.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, HUES));

        viewHue.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hsv[0] = 360f - 360f * fraction(event.getY(), v.getMeasuredHeight());
                if (hsv[0] == 360f) {
                    hsv[0] = 0f;
                }
                update();
                return true;
            }
        });
        viewSatBri.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hsv[1] = fraction(event.getX(), v.getMeasuredWidth());
                hsv[2] = 1f - fraction(event.getY(), v.getMeasuredHeight());
                update();
                return true;
            }
        });
        alphaCheckered.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                alpha = Math.round(255f - 255f * fraction(event.getY(), v.getMeasuredHeight()));
                update();
                return true;
            }
        });

        dialog = new AlertDialog.Builder(context)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (ColorPickerDialog.this.listener != null) {
                            ColorPickerDialog.this.listener.onOk(ColorPickerDialog.this, getColor());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        cancelled();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        cancelled();
                    }
                })
                .create();
        dialog.setView(view, 0, 0, 0, 0);

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                update();
            }
        });
        update();
    }

    public void show() {
        dialog.show();
    }

    private void cancelled() {
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    private static float fraction(float position, int size) {
        if (size <= 0) {
            return 0f;
        }
        return Math.max(0f, Math.min(1f, position / size));
    }

    private int getColor() {
        int rgb = Color.HSVToColor(hsv);
        return supportsAlpha ? (alpha << 24) | (rgb & 0x00ffffff) : rgb;
    }

    /** Redraws the square for the hue, the new colour, the alpha bar and the three cursors. */
    private void update() {
        int pure = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        GradientDrawable saturation = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.WHITE, pure});
        GradientDrawable value = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.TRANSPARENT, Color.BLACK});
        viewSatBri.setBackground(new LayerDrawable(new GradientDrawable[]{saturation, value}));
        newColor.setBackgroundColor(getColor());
        int opaque = Color.HSVToColor(hsv);
        overlay.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{opaque, opaque & 0x00ffffff}));

        float left = viewSatBri.getLeft(), top = viewSatBri.getTop();
        target.setX(left + hsv[1] * viewSatBri.getMeasuredWidth() - target.getMeasuredWidth() / 2f);
        target.setY(top + (1f - hsv[2]) * viewSatBri.getMeasuredHeight() - target.getMeasuredHeight() / 2f);
        cursor.setY(viewHue.getTop() + (1f - hsv[0] / 360f) * viewHue.getMeasuredHeight() - cursor.getMeasuredHeight() / 2f);
        cursor.setX(viewHue.getLeft() - cursor.getMeasuredWidth());
        alphaCursor.setY(alphaCheckered.getTop() + (1f - alpha / 255f) * alphaCheckered.getMeasuredHeight()
                - alphaCursor.getMeasuredHeight() / 2f);
        alphaCursor.setX(alphaCheckered.getLeft() - alphaCursor.getMeasuredWidth());
        viewContainer.invalidate();
    }
}
