/*
 * Reads the attributes of a text-appearance style resource once, in the constructor, and later
 * applies them to a TextPaint: size, color, shadow, letter spacing and a typeface. The typeface is
 * resolved lazily and cached in cachedTypeface. ensureTypeface builds a fallback from the family
 * name or the typeface index, while loadTypeface and fetchTypefaceAsync try the font resource in
 * fontId and then set fontLoaded so later calls reuse the cache. applyToPaint goes through
 * applyFont, which loads synchronously when isFontLoadable allows it; otherwise it applies the
 * fallback at once and swaps in the font when the asynchronous fetch reports back.
 * applyTypefaceToPaint fakes any bold or italic that the chosen typeface lacks.
 */
package app.typography;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontsContractCompat;

import com.google.android.material.R;
import com.google.android.material.resources.TextAppearanceConfig;
import com.google.android.material.resources.TextAppearanceFontCallback;

public class TextAppearance {
    /**
     * A one-attribute array for a second obtainStyledAttributes pass; LETTER_SPACING is the index
     * of letterSpacing within it.
     */
    private static final int[] LETTER_SPACING_APPEARANCE = {android.R.attr.letterSpacing};
    private static final int LETTER_SPACING = 0;

    /**
     * Pixels from getDimension, or 0 when the style sets no size; applyTypefaceToPaint writes this
     * value to the paint.
     */
    public float textSize;
    public final ColorStateList textColor;

    public final ColorStateList shadowColor;
    public final int textStyle;
    /**
     * Holds android:typeface with a default of 1; ensureTypeface maps any value other than 1, 2 or
     * 3 to Typeface.DEFAULT.
     */
    public final int fontFamilyIndex;
    /**
     * Holds 0 when the chosen font attribute is absent or is not a resource reference;
     * fetchTypefaceAsync then takes its fast path and reports the fallback.
     */
    private final int fontId;
    private boolean fontLoaded = false; // false until the font is loaded
    /**
     * Shared by ensureTypeface, loadTypeface and the async callback, and each of them stores a
     * typeface with textStyle already applied.
     */
    private Typeface cachedTypeface;

    public final String fontFamily;

    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;

    public final boolean hasLetterSpacing;

    public final float letterSpacing;

    public TextAppearance(Context context, int id) {
        // Every read from this array happens before the recycle call, and none may be moved after
        // it.
        TypedArray a = context.obtainStyledAttributes(id, R.styleable.TextAppearance);
        textSize = a.getDimension(R.styleable.TextAppearance_android_textSize, 0);

        textColor = ResourceUtils.readColorStateList(context, a,
            R.styleable.TextAppearance_android_textColor);

        ResourceUtils.readColorStateList(context, a,
            R.styleable.TextAppearance_android_textColorHint);

        ResourceUtils.readColorStateList(context, a,
            R.styleable.TextAppearance_android_textColorLink);
        textStyle = a.getInt(R.styleable.TextAppearance_android_textStyle, Typeface.NORMAL);
        fontFamilyIndex = a.getInt(R.styleable.TextAppearance_android_typeface, 1);

        // The library fontFamily attribute wins when it has a value, and fontId and fontFamily are
        // then both read from that one index.
        int fontFamilyId =
                ResourceUtils.selectAttr(a,
                    R.styleable.TextAppearance_fontFamily, R.styleable.TextAppearance_android_fontFamily);

        fontId = a.getResourceId(fontFamilyId, 0);

        // Holds either a family name string or null, and ensureTypeface tries it before
        // fontFamilyIndex.
        fontFamily = a.getString(fontFamilyId);

        a.getBoolean(R.styleable.TextAppearance_textAllCaps, false);

        shadowColor = ResourceUtils.readColorStateList(context, a,
            R.styleable.TextAppearance_android_shadowColor);

        shadowDx = a.getFloat(R.styleable.TextAppearance_android_shadowDx, 0);
        shadowDy = a.getFloat(R.styleable.TextAppearance_android_shadowDy, 0);
        shadowRadius = a.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0);
        a.recycle();
        // Letter spacing is read only on Lollipop and later; on older versions both fields stay
        // empty, and applyTypefaceToPaint skips setLetterSpacing there as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final TypedArray b = context.obtainStyledAttributes(id, LETTER_SPACING_APPEARANCE);
            // hasValue tells an explicit 0 apart from no value, so the paint's spacing is
            // overridden only when the style sets one.
            hasLetterSpacing = b.hasValue(LETTER_SPACING);
            letterSpacing = b.getFloat(LETTER_SPACING, 0);
            b.recycle();
        } else {
            hasLetterSpacing = false;
            letterSpacing = 0;
        }
    }

    /**
     * Does nothing when a typeface is already cached, so a loaded font is never replaced.
     * Otherwise it first tries the family name with textStyle.
     */
    private void ensureTypeface() {
        if (cachedTypeface == null) {
            if (fontFamily != null) {
                cachedTypeface = Typeface.create(fontFamily, textStyle);
            }
        }

        // This is reached when there is no family name. Example: fontFamilyIndex 2 and textStyle
        // BOLD give SERIF, which then becomes create(SERIF, BOLD).
        if (cachedTypeface == null) {
            switch (fontFamilyIndex) {
                case 1: // sans
                    cachedTypeface = Typeface.SANS_SERIF;
                    break;
                case 2: // serif
                    cachedTypeface = Typeface.SERIF;
                    break;
                case 3: // monospace
                    cachedTypeface = Typeface.MONOSPACE;
                    break;
                default:
                    cachedTypeface = Typeface.DEFAULT;
                    break;
            }

            cachedTypeface = Typeface.create(cachedTypeface, textStyle);
        }
    }

    /**
     * Also true when the font resource is already in the ResourcesCompat cache. With fontId 0 it
     * is true only when TextAppearanceConfig.shouldLoadFontSynchronously() holds.
     */
    private boolean isFontLoadable(Context context) {
        // When synchronous loading is configured, every font counts as loadable, and applyFont and
        // fetchTypefaceAsync then block in loadTypeface.
        if (TextAppearanceConfig.shouldLoadFontSynchronously()) {
            return true;
        }
        return (fontId != 0 ?  ResourcesCompat.getCachedFont(context, fontId) : null) != null;
    }

    /**
     * Never touches the font resource: it returns the fallback, or a font cached by an earlier
     * load.
     */
    public Typeface getTypeface() {
        ensureTypeface();
        return cachedTypeface;
    }

    /**
     * Creates a Typeface object given the style information in this object.
     */
    public Typeface loadTypeface(Context context) {
        // After one load attempt the result is reused, even when that attempt ended in the
        // fallback.
        if (fontLoaded) {
            return cachedTypeface;
        }
        // A restricted context skips the resource lookup and goes straight to the fallback.
        if (!context.isRestricted()) {
            try {
                // A null result clears any earlier fallback held in the cache, so ensureTypeface
                // below rebuilds it; the same happens when getFont throws.
                cachedTypeface = ResourcesCompat.getFont(context, fontId);
                if (cachedTypeface != null) {
                    cachedTypeface = Typeface.create(cachedTypeface, textStyle);
                }
            } catch (UnsupportedOperationException e) {
                // Falls back to the family typeface below.
            } catch (Resources.NotFoundException e) {
                // Falls back to the family typeface below.
            } catch (Exception e) {
                // Any other failure is only logged, and the fallback is used.
                Log.d("TextAppearance", "Error loading font " + fontFamily, e);
            }
        }
        ensureTypeface();
        // Set even after a failure, so the font resource is not tried again.
        fontLoaded = true;
        return cachedTypeface;
    }

    /**
     * Asynchronously load font then apply it to the given textPaint. callback would be triggered
     * after fonts are applied.
     */
    public void applyWithCallback(final Context context, final TextPaint textPaint,
                                  final TextAppearanceFontCallback callback) {
        // The paint gets the fallback at once, so text can draw before the real font arrives
        // through onFontRetrieved.
        applyTypefaceToPaint(textPaint, getTypeface());
        fetchTypefaceAsync(context, new TextAppearanceFontCallback() {
            @Override
            public void onFontRetrieved(Typeface typeface, boolean fromCache) {
                applyTypefaceToPaint(textPaint, typeface);
                callback.onFontRetrieved(typeface, fromCache);
            }

            @Override
            public void onFontRetrievalFailed(int reason) {
                // After a failure the paint keeps the fallback typeface applied above.
                callback.onFontRetrievalFailed(reason);
            }
        });
    }

    /**
     * Fetches a Typeface in the asynchronous manner.
     */
    public void fetchTypefaceAsync(final Context context, final TextAppearanceFontCallback callback) {
        // A loadable font is loaded here and sets fontLoaded; otherwise ensureTypeface makes
        // cachedTypeface non-null before any callback runs.
        if (isFontLoadable(context)) {
            // Returned Typeface is already cached, so can be returned synchronously.
            loadTypeface(context);
        } else {
            ensureTypeface();
        }
        // With no font resource there is nothing to fetch, so the fallback is final.
        if (fontId == 0) {
            // Fast path for null font id.
            fontLoaded = true;
        }
        // Reached after a synchronous load, after the fast path or after an earlier finished
        // fetch; the callback runs before this method returns, with fromCache true.
        if (fontLoaded) {
            callback.onFontRetrieved(cachedTypeface, true);
            return;
        }
        try {
            ResourcesCompat.getFont(context, fontId,
                new ResourcesCompat.FontCallback() {
                                @Override
                                public void onFontRetrievalFailed(int reason) {
                                    // A failed fetch still marks the font loaded, so later calls
                                    // report the fallback instead of fetching again.
                                    fontLoaded = true;
                                    callback.onFontRetrievalFailed(reason);
                                }

                                @Override
                                public void onFontRetrieved(Typeface typeface) {
                                    // textStyle is applied just as in loadTypeface; fromCache is
                                    // false because the font arrived asynchronously.
                                    cachedTypeface = Typeface.create(typeface, textStyle);
                                    fontLoaded = true;
                                    callback.onFontRetrieved(cachedTypeface, false);
                                }
                            }, null);
        } catch (Resources.NotFoundException e) {
            // A missing resource is reported as FONT_NOT_FOUND and any other error as
            // FONT_LOAD_ERROR, and both end the loading.
            fontLoaded = true;
            callback.onFontRetrievalFailed(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND);
        } catch (Exception e) {
            Log.d("TextAppearance", "Error loading font " + fontFamily, e);
            fontLoaded = true;
            callback.onFontRetrievalFailed(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
        }
    }

    /**
     * Apply the text appearance to the given text paint.
     */
    public void applyToPaint(Context context, TextPaint textPaint,
                             TextAppearanceFontCallback callback) {
        applyFont(context, textPaint, callback);
        // Colors are taken for the paint's drawableState and fall back to the list's default
        // color; a missing textColor gives black.
        textPaint.setColor(textColor != null
            ? textColor.getColorForState(textPaint.drawableState, textColor.getDefaultColor())
            : Color.BLACK);

        // A missing shadowColor gives 0, which is transparent; with the default radius of 0 the
        // shadow layer is removed.
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy,
            shadowColor != null
                    ? shadowColor.getColorForState(textPaint.drawableState,
                    shadowColor.getDefaultColor()) : 0);
    }

    public void applyFont(Context context, TextPaint textPaint,
                          TextAppearanceFontCallback callback) {
        // The synchronous branch never calls the callback; only the asynchronous path through
        // applyWithCallback does.
        if (isFontLoadable(context)) {
            applyTypefaceToPaint(textPaint, loadTypeface(context));
        } else {
            applyWithCallback(context, textPaint, callback);
        }
    }

    public void applyTypefaceToPaint(TextPaint paint, Typeface tf) {
        paint.setTypeface(tf);
        // fake holds the requested style bits that the typeface lacks. Example: textStyle
        // BOLD_ITALIC (3) and a BOLD (1) typeface give 3 & ~1 = 2, so there is no fake bold and a
        // -0.25 skew for italic.
        int fake = textStyle & ~tf.getStyle();
        paint.setFakeBoldText((fake & Typeface.BOLD) != 0);
        paint.setTextSkewX(((fake & Typeface.ITALIC) != 0) ? -0.25f : 0);
        paint.setTextSize(textSize);
        // setLetterSpacing needs Lollipop, so older versions stop after the text size.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (hasLetterSpacing) {
            paint.setLetterSpacing(letterSpacing);
        }
    }
}
