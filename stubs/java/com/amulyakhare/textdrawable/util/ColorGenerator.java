/*
 * Stand-in for TextDrawable's ColorGenerator (com.amulyakhare:textdrawable, not served here), written from this app's
 * calls: the app's palette MY_BEEPS_COLOR and getColor(key).
 */
package com.amulyakhare.textdrawable.util;

/** Picks a colour from a palette for a key, always the same colour for the same key. */
public final class ColorGenerator {
    /** The app's palette of avatar colours, dark enough for white initials. */
    public static final ColorGenerator MY_BEEPS_COLOR = new ColorGenerator(new int[]{
            0xFF1565C0, 0xFF2E7D32, 0xFFC62828, 0xFF6A1B9A, 0xFFEF6C00, 0xFF00838F, 0xFF4E342E, 0xFFAD1457});

    private final int[] colors;

    private ColorGenerator(int[] colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        return colors[Math.abs(key.hashCode() % colors.length)];
    }
}
