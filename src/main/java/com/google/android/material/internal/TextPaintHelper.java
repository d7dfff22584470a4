package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.resources.TextAppearanceFontCallback;
import app.typography.TextAppearance;

import java.lang.ref.WeakReference;

/**
 * Applies a text appearance to a text paint and caches the width of the measured text.
 */
public class TextPaintHelper {

    /**
     * Stays the same TextPaint for the helper's lifetime, so callers may hold on to the instance
     * getTextPaint() returns.
     */
    private final TextPaint textPaint;
    /**
     * setTextAppearance compares this by identity.
     */
    private TextAppearance textAppearance;
    private float textWidth;
    private final TextAppearanceFontCallback fontCallback;
    /**
     * Set by setTextAppearance, by the font callback or by callers. Only getTextWidth clears it.
     */
    private boolean textWidthDirty;
    private WeakReference<TextDrawableDelegate> delegate;

    /**
     * A callback interface that can be implemented by views to be used with this helper.
     * Implementations of this interface will be called by the helper class to get the state
     * of the view that needs to be used with the text appearance paint.
     */
    public interface TextDrawableDelegate {
        /**
         * Returns an array of drawable states describing the current state of the view.
         */
        @NonNull
        public int[] getState();

        public boolean onStateChange(@NonNull int[] state);

        public void onTextSizeChange();
    }

    /**
     * Returns the text paint object that the text appearance is applied to.
     */
    public TextPaint getTextPaint() {
        return textPaint;
    }

    /**
     * Returns the text appearance set the helper, or null if it is not set.
     */
    @Nullable
    public TextAppearance getTextAppearance() {
        return textAppearance;
    }

    /**
     * Returns the width of the text as measured by the text paint, reusing the cached
     * value until it is marked dirty.
     */
    public float getTextWidth(@NonNull String text) {
        // While the flag is clear the cached width is returned and the text argument is ignored,
        // so callers must call setTextWidthDirty(true) whenever the text changes.
        if (!textWidthDirty) {
            return textWidth;
        }
        textWidth = calculateTextWidth(text);
        textWidthDirty = false;
        return textWidth;
    }

    /**
     * Sets the text appearance that will be applied to the text paint.
     */
    public void setTextAppearance(@Nullable TextAppearance textAppearance, Context context) {
        // Passing the instance already set does nothing; to reapply the same appearance, use updateTextPaintDrawState.
        if (this.textAppearance != textAppearance) {
            this.textAppearance = textAppearance;
            if (textAppearance != null) {
                textAppearance.applyFont(context, textPaint, fontCallback);

                // The host's state is copied onto the paint before applyToPaint runs.
                TextDrawableDelegate host = delegate.get();
                // The host state is copied only while a host is attached; otherwise applyToPaint
                // sees the paint's previous drawableState.
                if (host != null) {
                    textPaint.drawableState = host.getState();
                }
                textAppearance.applyToPaint(context, textPaint, fontCallback);
                // The width is marked stale only when an appearance is set, so clearing to null
                // keeps the cached width.
                textWidthDirty = true;
            }
            // The host is notified even when the appearance is cleared to null, and the paint then
            // keeps its previous settings.
            TextDrawableDelegate host = delegate.get();
            if (host != null) {
                host.onTextSizeChange();
                // onTextSizeChange is called before onStateChange, which receives the host's
                // current state.
                host.onStateChange(host.getState());
            }
        }
    }

    /**
     * Applies the current text appearance to the text paint again.
     */
    public void updateTextPaintDrawState(Context context) {
        // An appearance must have been set first. Unlike setTextAppearance, this neither copies
        // the host state, marks the width stale nor notifies the host.
        this.textAppearance.applyToPaint(context, this.textPaint, fontCallback);
    }

    /** Sets whether the cached text width is invalidated. */
    public void setTextWidthDirty(boolean widthDirty) {
        // Passing false keeps the cached width even after the text has changed.
        this.textWidthDirty = widthDirty;
    }

    /**
     * Null text measures as 0.
     */
    private float calculateTextWidth(@Nullable CharSequence text) {
        // Measures the whole sequence with the paint's current settings.
        return text == null ? 0 : textPaint.measureText(text, 0, text.length());
    }

    public TextPaintHelper(@NonNull TextDrawableDelegate host) {
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        // Shared by both apply calls, so a font that finishes loading later still marks the width
        // stale and notifies the host.
        fontCallback = new TextAppearanceFontCallback() {
            @Override
            public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
                // A font resolved synchronously needs no further update.
                if (fontResolvedSynchronously) {
                    return;
                }
                textWidthDirty = true;
                TextDrawableDelegate host = delegate.get();
                if (host != null) {
                    host.onTextSizeChange();
                }
            }

            @Override
            public void onFontRetrievalFailed(int reason) {
                // A failed load is handled like a late load: the width is remeasured and the host
                // is notified.
                textWidthDirty = true;
                TextDrawableDelegate host = delegate.get();
                if (host != null) {
                    host.onTextSizeChange();
                }
            }
        };
        // Starts stale so the first call to getTextWidth measures.
        this.textWidthDirty = true;
        // Starts as an empty reference so delegate is never null; setDelegate replaces it next.
        this.delegate = new WeakReference<TextDrawableDelegate>(null);
        setDelegate(host);
    }

    /**
     * Replaces the host, and the previous host is no longer notified.
     */
    public void setDelegate(@NonNull TextDrawableDelegate host) {
        // Held weakly, so get() may return null once the host is gone; every use checks for that.
        this.delegate = new WeakReference<TextDrawableDelegate>(host);
    }
}
