/*
 * Stand-in for TextDrawable (com.amulyakhare:textdrawable, not served here), written from this app's calls,
 * including its own builder() and set(String) steps and the static helpers getTwoCharFromString/getTextDrawable.
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;

import com.amulyakhare.textdrawable.util.ColorGenerator;

/** A shape in one colour with a short text (initials) drawn in its centre. */
public class TextDrawable extends ShapeDrawable {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int width;
    private final int height;

    /** First step of the builder: configure sizes, then pick the shape. */
    public interface IShapeBuilder {
        IConfigBuilder beginConfig();

        IBuilder round();
    }

    /** Sizes of the drawable. */
    public interface IConfigBuilder {
        IConfigBuilder width(int width);

        IConfigBuilder height(int height);

        IShapeBuilder endConfig();
    }

    /** Last step: the text and its colour, or the builder itself for later use. */
    public interface IBuilder {
        TextDrawable build(String text, int color);

        Builder builder();
    }

    /** Holds the text, colour, size and shape of a drawable being built. */
    public static class Builder implements IShapeBuilder, IConfigBuilder, IBuilder {
        private String text = "";
        private int color = Color.GRAY;
        private int width = -1;
        private int height = -1;
        private boolean round;

        @Override
        public IConfigBuilder beginConfig() {
            return this;
        }

        @Override
        public IConfigBuilder width(int width) {
            this.width = width;
            return this;
        }

        @Override
        public IConfigBuilder height(int height) {
            this.height = height;
            return this;
        }

        @Override
        public IShapeBuilder endConfig() {
            return this;
        }

        @Override
        public IBuilder round() {
            round = true;
            return this;
        }

        @Override
        public Builder builder() {
            return this;
        }

        /** Sets the text; the colour stays as it is. */
        public Builder set(String text) {
            this.text = text == null ? "" : text;
            return this;
        }

        @Override
        public TextDrawable build(String text, int color) {
            set(text);
            this.color = color;
            return new TextDrawable(this);
        }
    }

    protected TextDrawable(Builder builder) {
        super(builder.round ? new OvalShape() : new RectShape());
        getPaint().setColor(builder.color);
        text = builder.text;
        width = builder.width;
        height = builder.height;
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    /** The first letters of the first two words of a name, or its first two letters when it is one word. */
    public static String getTwoCharFromString(String name) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
            return "";
        }
        String[] words = name.trim().split("\\s+");
        if (words.length > 1) {
            return words[0].substring(0, 1) + words[1].substring(0, 1);
        }
        return words[0].length() > 1 ? words[0].substring(0, 2) : words[0];
    }

    /** A round drawable with the upper-cased initials of the name, coloured by the name. */
    public static TextDrawable getTextDrawable(String name) {
        return getTextDrawable(name, ColorGenerator.MY_BEEPS_COLOR.getColor(name == null ? "" : name));
    }

    /** A round drawable with the upper-cased initials of the name on the given colour. */
    public static TextDrawable getTextDrawable(String name, int color) {
        return builder().round().build(getTwoCharFromString(name).toUpperCase(), color);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        float y = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, r.exactCenterX(), y, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
