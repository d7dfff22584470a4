/*
 * Builds the Context a Material view should inflate with: it applies the materialThemeOverlay
 * style found in the view's attributes or default style, then reapplies the view's own theme
 * attribute on top. wrapWithStyle is the only public entry point; the two readers each obtain and
 * recycle their own TypedArray.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class ThemeContextHelper {
  private static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};
  private static final int[] styleAttrs = {R.attr.materialThemeOverlay};

  private static int readThemeResId(final Context context, final AttributeSet attributeSet) {
    TypedArray a = context.obtainStyledAttributes(attributeSet, themeAttrs);
    int platformThemeResId = a.getResourceId(0, 0);
    int libraryThemeResId = a.getResourceId(1, 0);
    a.recycle();
    // The android:theme value wins, and the library theme is used only when the platform one is 0.
    return platformThemeResId == 0 ? libraryThemeResId : platformThemeResId;
  }

  private static int readStyleResId(final Context context, final AttributeSet attributeSet, final int defStyleAttr, final int defStyleRes) {
    TypedArray a = context.obtainStyledAttributes(attributeSet, styleAttrs, defStyleAttr, defStyleRes);
    int resourceId = a.getResourceId(0, 0);
    a.recycle();
    return resourceId;
  }

  public static Context wrapWithStyle(final Context context, final AttributeSet attributeSet, final int defStyleAttr, final int defStyleRes) {
    int styleResId = readStyleResId(context, attributeSet, defStyleAttr, defStyleRes);
    // Wrapping is skipped when the context already carries the same theme resource, so repeated
    // calls do not stack wrappers.
    boolean alreadyThemed = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == styleResId;
    if (styleResId == 0 || alreadyThemed) {
      return context;
    }
    ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, styleResId);
    int viewThemeResId = readThemeResId(context, attributeSet);
    if (viewThemeResId != 0) {
      // force=true makes values from the view's own theme override those from the overlay.
      contextThemeWrapper.getTheme().applyStyle(viewThemeResId, true);
    }
    return contextThemeWrapper;
  }
}
