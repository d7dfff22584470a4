/*
 * Checks three helper pieces: the text size, colour and cached width of TextPaintHelper; the
 * contexts ThemeContextHelper.wrapWithStyle returns for a style and for a view theme attribute;
 * and a binder round trip where a proxy asks a local stub to add two ints. The last test also
 * checks that a request with another interface token is refused.
 */
package app.typography;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.TypedValue;
import androidx.appcompat.view.ContextThemeWrapper;
import app.ipc.InterfaceProxy;
import app.ipc.InterfaceStub;
import app.theme.ThemeContextHelper;
import com.google.android.material.internal.TextPaintHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The three helper pieces nothing in the app calls yet: TextPaintHelper with TextAppearance, ThemeContextHelper and the IPC bases. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void textAppearanceIsAppliedToThePaintAndWidthIsCachedUntilDirty() {
        // A one-element array lets the anonymous delegate increment a counter captured from the
        // method.
        int[] notified = {0};
        TextPaintHelper.TextDrawableDelegate host = new TextPaintHelper.TextDrawableDelegate() { // held weakly by the helper: the test keeps it alive
            public int[] getState() { return new int[] {android.R.attr.state_enabled}; }
            public boolean onStateChange(int[] state) { return false; }
            public void onTextSizeChange() { notified[0]++; }
        };
        TextPaintHelper helper = new TextPaintHelper(host);
        TextAppearance large = new TextAppearance(activity, android.R.style.TextAppearance_Large);
        helper.setTextAppearance(large, activity);
        // The fence after setTextAppearance keeps the delegate reachable until onTextSizeChange
        // has been counted.
        java.lang.ref.Reference.reachabilityFence(host);
        assertEquals(1, notified[0]);
        // TextAppearance.Large is expected at 22sp, converted to pixels with the test display
        // metrics.
        float expectedSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, activity.getResources().getDisplayMetrics());
        assertEquals(expectedSize, helper.getTextPaint().getTextSize(), 0.01f);
        assertEquals(large.textColor.getDefaultColor(), helper.getTextPaint().getColor());

        float width = helper.getTextWidth("Shirdi");
        assertTrue(width > 0);
        // The width is cached, so a longer string returns the same value until
        // setTextWidthDirty(true) forces a new measurement.
        assertEquals(width, helper.getTextWidth("Shirdi Sai Baba Temple"), 0f);
        helper.setTextWidthDirty(true);
        assertTrue(helper.getTextWidth("Shirdi Sai Baba Temple") > width);
    }

    @Test
    public void themeOverlayWrapsTheContextOnce() {
        int style = com.google.android.material.R.style.Widget_MaterialComponents_BottomAppBar_Colored;
        Context wrapped = ThemeContextHelper.wrapWithStyle(activity, null, 0, style);
        assertNotSame(activity, wrapped);
        // The colored BottomAppBar style is expected to bring in the Primary theme overlay.
        assertEquals(com.google.android.material.R.style.ThemeOverlay_MaterialComponents_BottomAppBar_Primary,
                ((ContextThemeWrapper) wrapped).getThemeResId());
        // Wrapping an already wrapped context returns it unchanged, and style 0 returns the
        // original activity.
        assertSame(wrapped, ThemeContextHelper.wrapWithStyle(wrapped, null, 0, style));
        assertSame(activity, ThemeContextHelper.wrapWithStyle(activity, null, 0, 0));
    }

    @Test
    public void aViewsAppThemeIsLayeredOverTheOverlay() {
        // The view's own theme attribute names the Surface overlay, so colorControlNormal resolves
        // from it on top of the Primary overlay.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(androidx.appcompat.R.attr.theme, "@style/ThemeOverlay.MaterialComponents.BottomAppBar.Surface")
                .build();
        Context wrapped = ThemeContextHelper.wrapWithStyle(activity, attrs, 0,
                com.google.android.material.R.style.Widget_MaterialComponents_BottomAppBar_Colored);
        TypedValue value = new TypedValue();
        assertTrue(wrapped.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorControlNormal, value, true));
        assertEquals(com.google.android.material.R.color.material_on_surface_emphasis_medium, value.resourceId);
    }

    /**
     * The interface token that the proxy writes and the stub checks.
     */
    private static final String DESCRIPTOR = "app.ipc.IAdder";

    private static class AdderStub extends InterfaceStub {
        AdderStub() { super(DESCRIPTOR); }

        @Override
        protected boolean handleCustomTransact(int code, Parcel data, Parcel reply, int flags) {
            // Only transaction code 1 is handled; any other code returns false.
            if (code != 1) return false;
            // The ints are read in the order the proxy wrote them, and writeNoException comes
            // before the sum, as in the usual AIDL reply layout.
            int sum = data.readInt() + data.readInt();
            reply.writeNoException();
            reply.writeInt(sum);
            return true;
        }
    }

    private static class AdderProxy extends InterfaceProxy {
        AdderProxy(IBinder binder, String descriptor) { super(binder, descriptor); }

        int add(int a, int b) throws RemoteException {
            Parcel data = newRequestParcel();
            data.writeInt(a);
            data.writeInt(b);
            // The proxy owns the reply parcel and recycles it in finally.
            Parcel reply = transactAndRead(1, data);
            try {
                return reply.readInt();
            } finally {
                reply.recycle();
            }
        }
    }

    @Test
    public void proxyRequestIsAnsweredByStubAndWrongTokenIsRefused() throws Exception {
        Binder stub = new AdderStub();
        // The stub is passed directly as the IBinder, so 2 + 3 comes back as 5 without another
        // process.
        assertEquals(5, new AdderProxy(stub, DESCRIPTOR).add(2, 3));
        try {
            // A proxy built with a different descriptor must be refused with a SecurityException.
            new AdderProxy(stub, "app.ipc.IOther").add(2, 3);
            fail("a request with another interface token reached the stub");
        } catch (SecurityException expected) {
        }
    }
}
