/*
 * Rewrites old support-library class names to their AndroidX names inside compiled .class files,
 * in place. main walks the directory tree, skips any file whose raw bytes lack the old package
 * marker, and passes each remaining file to rewrite. rewrite re-encodes only the constant pool's
 * Utf8 entries and copies every other byte unchanged, using copy for the fixed-size pool entries.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

/**
 * Minimal "Jetifier" for pre-AndroidX libraries (SlidingUpPanelLayout 3.4.0 uses android.support.*).
 * Rewrites class names inside the constant pool of every .class file under the given directory.
 * Usage: java build/Jetify.java target/classes
 */
public class Jetify {
    /**
     * Pairs are applied in array order, and each one replaces every occurrence; e.g. the
     * descriptor "Landroid/support/v4/view/ViewCompat;" becomes "Landroidx/core/view/ViewCompat;".
     */
    static final String[][] MAP = {
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/", "androidx/core/widget/"},
        {"android/support/annotation/", "androidx/annotation/"},
    };

    public static void main(String[] args) throws IOException {
        Path root = Paths.get(args[0]);
        List<Path> files;
        try (Stream<Path> s = Files.walk(root)) {
            files = s.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        int n = 0;
        for (Path p : files) {
            byte[] in = Files.readAllBytes(p);
            // ISO-8859-1 maps each byte to one char, so this is a plain byte search. Files without
            // the marker are neither written nor counted.
            if (!new String(in, StandardCharsets.ISO_8859_1).contains("android/support/")) continue;
            Files.write(p, rewrite(in, p));
            n++;
        }
        System.out.println("[jetify] rewrote " + n + " class files under " + root);
    }

    static byte[] rewrite(byte[] b, Path p) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length + 256);
        DataOutputStream out = new DataOutputStream(bos);
        out.writeInt(in.readInt());      // magic
        out.writeShort(in.readUnsignedShort()); // minor
        out.writeShort(in.readUnsignedShort()); // major
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool indices start at 1, and count is one more than the number of slots.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: {
                    byte[] s = new byte[in.readUnsignedShort()];
                    in.readFully(s);
                    // Latin-1 decoding and re-encoding round-trips every byte, so non-ASCII
                    // modified-UTF-8 text survives, while the ASCII replacements change the length
                    // written below.
                    String str = new String(s, StandardCharsets.ISO_8859_1);
                    for (String[] m : MAP) str = str.replace(m[0], m[1]);
                    if (str.contains("android/support/")) System.err.println("[jetify] WARNING unmapped: " + str + " in " + p);
                    byte[] o = str.getBytes(StandardCharsets.ISO_8859_1);
                    out.writeShort(o.length);
                    out.write(o);
                    break;
                }
                case 3: case 4: copy(in, out, 4); break;
                // Long and double entries occupy two pool slots, so the index skips one.
                case 5: case 6: copy(in, out, 8); i++; break;
                case 7: case 8: case 16: case 19: case 20: copy(in, out, 2); break;
                case 9: case 10: case 11: case 12: case 17: case 18: copy(in, out, 4); break;
                case 15: copy(in, out, 3); break;
                // An unknown tag aborts the whole run, and files already written stay rewritten.
                default: throw new IOException("bad constant pool tag " + tag + " in " + p);
            }
        }
        // Everything after the pool refers to it by index, and indices do not change, so it is
        // copied byte for byte.
        in.transferTo(out);
        out.flush();
        return bos.toByteArray();
    }

    static void copy(DataInputStream in, DataOutputStream out, int n) throws IOException {
        byte[] x = new byte[n];
        in.readFully(x);
        out.write(x);
    }
}
