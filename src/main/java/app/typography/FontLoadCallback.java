package app.typography;

import android.graphics.Typeface;

/** Told when a text appearance's font has loaded, or why it could not. */
public abstract class FontLoadCallback {
    public abstract void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously);

    public abstract void onFontRetrievalFailed(int reason);
}
