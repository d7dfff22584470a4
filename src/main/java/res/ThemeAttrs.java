package res;

import app.resources.StyleableIdBank;

/** The theme attributes a view's context is wrapped with. */
public final class ThemeAttrs {
    public static final int theme = StyleableIdBank.attrGroupO3[4];
    public static final int themeOverlay = com.google.android.material.R.attr.materialThemeOverlay;

    private ThemeAttrs() {
    }
}
