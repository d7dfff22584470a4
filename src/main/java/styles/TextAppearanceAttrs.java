package styles;

import com.google.android.material.R;

/** The attributes a text appearance style is read with, and each one's position in the array. */
public final class TextAppearanceAttrs {
    public static final int[] TEXT_APPEARANCE = R.styleable.TextAppearance;
    public static final int TEXT_SIZE = R.styleable.TextAppearance_android_textSize;
    public static final int TYPEFACE = R.styleable.TextAppearance_android_typeface;
    public static final int TEXT_STYLE = R.styleable.TextAppearance_android_textStyle;
    public static final int TEXT_COLOR = R.styleable.TextAppearance_android_textColor;
    public static final int TEXT_COLOR_HINT = R.styleable.TextAppearance_android_textColorHint;
    public static final int TEXT_COLOR_LINK = R.styleable.TextAppearance_android_textColorLink;
    public static final int SHADOW_COLOR = R.styleable.TextAppearance_android_shadowColor;
    public static final int SHADOW_DX = R.styleable.TextAppearance_android_shadowDx;
    public static final int SHADOW_DY = R.styleable.TextAppearance_android_shadowDy;
    public static final int SHADOW_RADIUS = R.styleable.TextAppearance_android_shadowRadius;
    public static final int ANDROID_FONT_FAMILY = R.styleable.TextAppearance_android_fontFamily;
    public static final int FONT_FAMILY = R.styleable.TextAppearance_fontFamily;
    public static final int TEXT_ALL_CAPS = R.styleable.TextAppearance_textAllCaps;

    public static final int[] LETTER_SPACING_APPEARANCE = {android.R.attr.letterSpacing};
    public static final int LETTER_SPACING = 0;

    private TextAppearanceAttrs() {
    }
}
