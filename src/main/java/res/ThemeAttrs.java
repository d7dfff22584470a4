package res;

/** The theme attributes a view's context is wrapped with. */
public final class ThemeAttrs {
    public static final int theme = androidx.appcompat.R.attr.theme;
    public static final int themeOverlay = com.google.android.material.R.attr.materialThemeOverlay;

    private ThemeAttrs() {
    }
}
