/*
 * Walks the folder in the first argument and, for each .class file whose raw bytes hold a
 * support-library name, rebuilds its constant pool with rewrite, passing each UTF-8 entry through
 * map. A file is written back only when some entry changed. Bytes after the pool are copied
 * unchanged; the rest of a class file points at pool entries by index, so new string lengths do
 * not disturb it.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;

/**
 * A minimal Jetifier: some libraries on Maven Central (SmartRefreshLayout's io.github.scwang90
 * artifacts) still reference the old support library (android.support.*). This rewrites those
 * names to their androidx (or material) names in the constant pool of every .class file under
 * the given folder. Run by prepare-android.sh with `java Jetify.java DIR`.
 */
public class Jetify {
    /**
     * Entries apply top to bottom as plain substring replaces, so a full class name must come
     * before the package prefix that contains it: listed after android/support/v4/view/, ViewPager
     * would end up as androidx/core/view/ViewPager.
     */
    static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/v4/widget/", "androidx/core/widget/"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/v7/app/", "androidx/appcompat/app/"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
    };

    public static void main(String[] args) throws IOException {
        // A one-element array lets the lambda count, since a plain local would have to be
        // effectively final.
        int[] n = {0};
        try (var files = Files.walk(Paths.get(args[0]))) {
            files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                try {
                    byte[] b = Files.readAllBytes(p);
                    // ISO-8859-1 turns each byte into one char, so the ASCII names are found in
                    // the raw bytes; files without either form never reach rewrite.
                    if (!new String(b, "ISO-8859-1").contains("android/support/")
                            && !new String(b, "ISO-8859-1").contains("android.support.")) return;
                    byte[] out = rewrite(b);
                    if (out != null) { Files.write(p, out); n[0]++; }
                } catch (IOException e) { throw new UncheckedIOException(e); }
            });
        }
        System.out.println("Jetify: rewrote " + n[0] + " class files");
    }

    static String map(String s) {
        for (String sep : new String[]{"/", "."}) {
            for (String[] m : MAP) {
                // Example: with sep "." the first entry turns android.support.annotation.NonNull
                // into androidx.annotation.NonNull.
                String from = m[0].replace("/", sep), to = m[1].replace("/", sep);
                s = s.replace(from, to);
            }
        }
        return s;
    }

    static byte[] rewrite(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bo = new ByteArrayOutputStream(b.length + 256);
        DataOutputStream out = new DataOutputStream(bo);
        out.writeInt(in.readInt());          // magic
        out.writeInt(in.readInt());          // minor, major
        int count = in.readUnsignedShort();
        out.writeShort(count);
        boolean changed = false;
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // readUTF and writeUTF use the two-byte length and modified UTF-8 of class files,
                // so a longer or shorter name still gives a well-formed entry.
                case 1: { String s = in.readUTF(); String t = map(s); changed |= !t.equals(s); out.writeUTF(t); break; }
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                // Long and double entries take two pool slots, so the index skips the next one.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                default: throw new IOException("bad constant pool tag " + tag);
            }
        }
        // Null tells main to leave the file unwritten and uncounted.
        if (!changed) return null;
        in.transferTo(out);
        out.flush();
        return bo.toByteArray();
    }
}
