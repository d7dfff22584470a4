package styles;

import app.resources.StyleableIdBank;

/** The attributes a text appearance style is read with, and each one's position in the array. */
public final class TextAppearanceAttrs {
    public static final int[] TEXT_APPEARANCE = StyleableIdBank.attrGroupX2;
    public static final int TEXT_SIZE = 0;
    public static final int TYPEFACE = 1;
    public static final int TEXT_STYLE = 2;
    public static final int TEXT_COLOR = 3;
    public static final int TEXT_COLOR_HINT = 4;
    public static final int TEXT_COLOR_LINK = 5;
    public static final int SHADOW_COLOR = 6;
    public static final int SHADOW_DX = 7;
    public static final int SHADOW_DY = 8;
    public static final int SHADOW_RADIUS = 9;
    public static final int ANDROID_FONT_FAMILY = 10;
    public static final int FONT_FAMILY = 12;
    public static final int TEXT_ALL_CAPS = 14;

    public static final int[] LETTER_SPACING_APPEARANCE = {android.R.attr.letterSpacing};
    public static final int LETTER_SPACING = 0;

    private TextAppearanceAttrs() {
    }
}
