/*
 * Rewrites class files in place: main walks the directory for .class files, rewrite copies each
 * file's constant pool entry by entry and passes every UTF-8 entry through map, and map swaps each
 * support-library name for the first matching prefix in CLASSES. Only the constant pool changes.
 * Its entry count and order stay the same, so every index the rest of the file uses still points
 * at the same entry, and the rest is copied byte for byte. A file is written back only when some
 * name changed.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * What Android's Jetifier does for a Gradle build, for the one served library that needs it
 * (refresh-layout-kernel 2.x is built against the old support library): rewrites the support
 * library's class names in the class files under a directory to their AndroidX names. Usage:
 * java build-tools/Jetify.java DIR
 */
public class Jetify {
    /**
     * Iteration follows insertion order and map stops at the first matching prefix, so the
     * ViewPager entry must stay above the wider v4/view/ entry or ViewPager would land in
     * androidx/core/view.
     */
    private static final Map<String, String> CLASSES = new LinkedHashMap<>();
    /**
     * A match runs until the first character that is not a letter, digit, underscore or slash. In
     * "Landroid/support/v4/view/ViewCompat;" it ends before the ';', and a nested class's '$'
     * suffix stays in the text after the mapped name.
     */
    private static final Pattern SUPPORT = Pattern.compile("android/support/[A-Za-z0-9_/]+");

    static {
        CLASSES.put("android/support/annotation/", "androidx/annotation/");
        CLASSES.put("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager");
        CLASSES.put("android/support/v4/view/", "androidx/core/view/");
        CLASSES.put("android/support/v4/content/", "androidx/core/content/");
        CLASSES.put("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView");
        CLASSES.put("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView");
        CLASSES.put("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout");
        CLASSES.put("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout");
    }

    public static void main(String[] args) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(Paths.get(args[0]))) {
            // The whole list is collected and the walk stream closed before any file is written.
            files = walk.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path file : files) {
            byte[] in = Files.readAllBytes(file);
            byte[] out = rewrite(in);
            if (out != null) {
                Files.write(file, out);
            }
        }
    }

    /** The class file with its constant pool's names mapped; null when nothing changed. */
    private static byte[] rewrite(byte[] classFile) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(classFile));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        // Magic number, then minor and major version, copied unchanged.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        boolean changed = false;
        // Pool indexes start at 1, so count - 1 slots are read.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    String text = in.readUTF();
                    String mapped = map(text);
                    changed |= !mapped.equals(text);
                    out.writeUTF(mapped);
                    break;
                case 3: case 4:
                    out.writeInt(in.readInt());
                    break;
                case 5: case 6:
                    out.writeLong(in.readLong());
                    // Long and double entries take two pool slots, so the index skips the next
                    // one.
                    i++;
                    break;
                case 7: case 8: case 16: case 19: case 20:
                    out.writeShort(in.readUnsignedShort());
                    break;
                case 15:
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                    break;
                case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt());
                    break;
                default:
                    throw new IOException("unknown constant tag " + tag);
            }
        }
        // Returns before copying the tail, so an unchanged file is never rewritten.
        if (!changed) {
            return null;
        }
        // For a byte-array stream, available() is the number of bytes left: the access flags,
        // fields, methods and attributes.
        byte[] rest = new byte[in.available()];
        in.readFully(rest);
        out.write(rest);
        return buffer.toByteArray();
    }

    private static String map(String text) {
        Matcher matcher = SUPPORT.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group();
            for (Map.Entry<String, String> entry : CLASSES.entrySet()) {
                if (name.startsWith(entry.getKey())) {
                    name = entry.getValue() + name.substring(entry.getKey().length());
                    break;
                }
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(name));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
