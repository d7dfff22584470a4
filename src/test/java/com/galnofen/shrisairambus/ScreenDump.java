/*
 * Turns an activity's window into a readable text tree for debugging tests, and can also save it
 * as a PNG. dump walks the decor view depth first, writing one line per visible view with its id
 * name, position, size and any text, and indenting children by two spaces per level. png draws the
 * same decor view into a bitmap and writes it under target/screenshots.
 */
package com.galnofen.shrisairambus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Shows what an activity's screen holds: a text dump of its visible views, and a PNG of it. */
public final class ScreenDump {
    public static String dump(Activity a) {
        StringBuilder sb = new StringBuilder("== " + a.getClass().getSimpleName() + "\n");
        dump(a.getWindow().getDecorView(), 0, sb);
        return sb.toString();
    }

    static void dump(View v, int depth, StringBuilder sb) {
        // Returning here skips the whole subtree, so children of a hidden or gone group are never
        // listed.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() != View.NO_ID) {
            // Ids with no resource entry fall back to the bare number.
            try { id = " #" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { id = " #" + v.getId(); }
        }
        // A line reads like: four spaces for depth 2, then TextView #tv_Fare [0,48 200x40]
        // "1100.0".
        sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName()).append(id)
          .append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
          .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" \"").append(((TextView) v).getText()).append('"');
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, sb);
        }
    }

    /** Needs @GraphicsMode(GraphicsMode.Mode.NATIVE) for real pixels. */
    public static File png(Activity a, String name) throws IOException {
        View decor = a.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the activity must already be laid out.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        // Relative to the working directory; a file with the same name is overwritten.
        File f = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
        return f;
    }
}
