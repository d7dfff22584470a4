package app.typography;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;

/**
 * Helpers for reading styled resources.
 */
public class ResourceUtils {

    /**
     * Reads ColorStateList from a TypedArray in a version safe manner.
     */
    public static ColorStateList readColorStateList(
            Context context, TypedArray a, int index) {
        // A non-zero resource id goes through AppCompatResources first; a null result falls
        // through to the plain TypedArray read below.
        if (a.hasValue(index)) {
            int resourceId = a.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList value = AppCompatResources.getColorStateList(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }
        // Up to API 15 a color that is set inline is returned as a single-color list. An opaque
        // white reads back as -1, so it takes the getColorStateList path instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // On old platforms a plain color is read first; -1 marks a missing value.
            final int value = a.getColor(index, -1);
            if (value != -1) {
                return ColorStateList.valueOf(value);
            }
        }
        return a.getColorStateList(index);
    }

    /**
     * Same order as readColorStateList, for a TintTypedArray.
     */
    public static ColorStateList readColorStateListFromTint(
        Context context, TintTypedArray a, int index) {
        if (a.hasValue(index)) {
            int resourceId = a.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList value = AppCompatResources.getColorStateList(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // On old platforms a plain color is read first; -1 marks a missing value.
            final int value = a.getColor(index, -1);
            if (value != -1) {
                return ColorStateList.valueOf(value);
            }
        }
        return a.getColorStateList(index);
    }

    /**
     * Reads a dimension pixel size, resolving it through the theme when the value is an
     * attribute reference.
     */
    public static int readDimensionPixelSize(
            Context context, TypedArray attrsArray, int index, int defValue) {
        TypedValue value = new TypedValue();
        // TYPE_ATTRIBUTE means the value is an unresolved theme reference, and value.data holds
        // the attribute id. It is looked up in the context's theme, and defValue is used when the
        // theme does not set it.
        if (attrsArray.getValue(index, value) && value.type == TypedValue.TYPE_ATTRIBUTE) {
            TypedArray dimension = context.getTheme().obtainStyledAttributes(new int[] {value.data});
            int dimens = dimension.getDimensionPixelSize(0, defValue);
            // The temporary array comes from the theme and must be recycled here; the caller owns
            // attrsArray.
            dimension.recycle();
            return dimens;
        }
        return attrsArray.getDimensionPixelSize(index, defValue);
    }

    /** Reads Drawable from a TypedArray, preferring AppCompatResources. */
    public static Drawable readDrawable(Context context, TypedArray a, int index) {
        if (a.hasValue(index)) {
            int resourceId = a.getResourceId(index, 0);
            if (resourceId != 0) {
                Drawable value = AppCompatResources.getDrawable(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }
        return a.getDrawable(index);
    }

    /**
     * Returns the library index if the array has a value there, otherwise the android index.
     */
    static int selectAttr(TypedArray attrs, int library, int android) {
        // When both indices are set, the library attribute wins.
        if (attrs.hasValue(library)) {
            return library;
        }
        return android;
    }

    public static TextAppearance readTextAppearance(
        Context context, TypedArray a, int index) {
        // Returns null when the index is absent or holds an inline value rather than a style
        // reference.
        if (a.hasValue(index)) {
            final int appearanceId = a.getResourceId(index, 0);
            if (appearanceId != 0) {
                return new TextAppearance(context, appearanceId);
            }
        }
        return null;
    }

    /**
     * Both thresholds are inclusive. At 1.3 this returns true; at 2.0 both this and
     * isExtraLargeFontScale return true.
     */
    public static boolean isLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    public static boolean isExtraLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 2;
    }
}
