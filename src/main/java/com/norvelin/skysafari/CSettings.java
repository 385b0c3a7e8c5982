package com.norvelin.skysafari;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The settings store behind Settings, SkyObjectID, OldStyleObservingList and the history list.
 *
 * A settings descriptor is a long handle (0 means none or failure) to an ordered list of entries.
 * Each entry has a key and either a text value or an object, which is itself a descriptor. A key
 * may occur more than once: addValue and addObject append, and the index argument of getValue and
 * getObject picks the index-th entry with that key (index 0 is the first). Values are kept as text
 * and converted on reading; a missing or unreadable value gives the caller's default. getSetting
 * gives a handle to one entry, which setValue and setObject change in place.
 *
 * A descriptor made by createCSettings or readCSettingsFromPath must be freed with
 * destroyCSettings, which frees its objects too. An object added with addObject, or replaced with
 * setObject, then belongs to its parent.
 *
 * Files (.skyset settings, .skylist observing lists, history) are UTF-8 text, one entry a line:
 * "key=value", or "key={" followed by the object's entries, indented by one tab more, and a line
 * "}". So a file starts with the key of its first entry, e.g. "SkySafariSettingsVersion=3.0".
 * In keys and values, a backslash escapes a newline (\n), carriage return (\r), tab (\t), the
 * backslash itself (\\), an equals sign in a key (\=) and a value that is exactly "{" (\{).
 */
public class CSettings {
    private static final String TAG = "CSettings";

    private static final String OBJECT_START = "{";
    private static final String OBJECT_END = "}";

    private static final class Node {
        long handle;
        Entry owner;
        final ArrayList<Entry> entries = new ArrayList<>();
    }

    private static final class Entry {
        long handle;
        Node parent;
        String key;
        String value;
        Node object;
    }

    private static final Object lock = new Object();
    private static final HashMap<Long, Node> nodes = new HashMap<>();
    private static final HashMap<Long, Entry> settings = new HashMap<>();
    private static long lastHandle = 0;

    // ---- Handles -------------------------------------------------------------------------------

    private static long newHandle() {
        return ++lastHandle;
    }

    private static Node newNode() {
        Node node = new Node();
        node.handle = newHandle();
        nodes.put(node.handle, node);
        return node;
    }

    private static Node node(long handle) {
        return (handle != 0) ? nodes.get(handle) : null;
    }

    private static void forget(Node node) {
        nodes.remove(node.handle);
        for (Entry entry : node.entries) {
            if (entry.handle != 0)
                settings.remove(entry.handle);
            if (entry.object != null)
                forget(entry.object);
        }
    }

    private static Entry addEntry(Node node, String key) {
        Entry entry = new Entry();
        entry.parent = node;
        entry.key = (key != null) ? key : "";
        node.entries.add(entry);
        return entry;
    }

    /** The index-th entry with this key that holds a value (objects == false) or an object. */
    private static Entry findEntry(Node node, String key, int index, boolean objects) {
        if (node == null || key == null || index < 0)
            return null;
        int found = 0;
        for (Entry entry : node.entries) {
            if (key.equals(entry.key) && ((entry.object != null) == objects)) {
                if (found == index)
                    return entry;
                found++;
            }
        }
        return null;
    }

    /** Attaches child to entry as its object, taking it from any parent it had. */
    private static void attach(Entry entry, Node child) {
        if (child.owner != null && child.owner != entry) {
            child.owner.object = null;
            child.owner.parent.entries.remove(child.owner);
            if (child.owner.handle != 0)
                settings.remove(child.owner.handle);
        }
        if (entry.object != null && entry.object != child)
            forget(entry.object);
        entry.value = null;
        entry.object = child;
        child.owner = entry;
    }

    // ---- Making and freeing --------------------------------------------------------------------

    /**
     * A new descriptor whose first entry is key=value, or an empty one when key is empty.
     */
    public static long createCSettings(String key, String value) {
        synchronized (lock) {
            Node node = newNode();
            if (key != null && key.length() > 0)
                addEntry(node, key).value = (value != null) ? value : "";
            return node.handle;
        }
    }

    /**
     * Frees the descriptor and all its objects. An object that belongs to a parent is taken out
     * of it. Handle 0 and handles already freed are ignored.
     */
    public static void destroyCSettings(long handle) {
        synchronized (lock) {
            Node node = node(handle);
            if (node == null)
                return;
            if (node.owner != null) {
                node.owner.parent.entries.remove(node.owner);
                if (node.owner.handle != 0)
                    settings.remove(node.owner.handle);
                node.owner = null;
            }
            forget(node);
        }
    }

    // ---- Values --------------------------------------------------------------------------------

    private static void add(long handle, String key, String value) {
        synchronized (lock) {
            Node node = node(handle);
            if (node != null)
                addEntry(node, key).value = (value != null) ? value : "";
        }
    }

    public static void addValue(long handle, String key, String value) {
        add(handle, key, value);
    }

    public static void addValue(long handle, String key, int value) {
        add(handle, key, Integer.toString(value));
    }

    public static void addValue(long handle, String key, boolean value) {
        add(handle, key, value ? "1" : "0");
    }

    public static void addValue(long handle, String key, float value) {
        add(handle, key, Float.toString(value));
    }

    public static void addValue(long handle, String key, double value) {
        add(handle, key, Double.toString(value));
    }

    /**
     * The text of the index-th value with this key, or null when there is none.
     */
    public static String getValue(long handle, String key, int index) {
        synchronized (lock) {
            Entry entry = findEntry(node(handle), key, index, false);
            return (entry != null) ? entry.value : null;
        }
    }

    public static String getValue(long handle, String key, int index, String defaultValue) {
        String text = getValue(handle, key, index);
        return (text != null) ? text : defaultValue;
    }

    public static int getValue(long handle, String key, int index, int defaultValue) {
        String text = getValue(handle, key, index);
        if (text != null) {
            text = text.trim();
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException e) {
                try {
                    return (int) Double.parseDouble(text);
                } catch (NumberFormatException e2) {
                    Boolean b = parseBoolean(text);
                    if (b != null)
                        return b ? 1 : 0;
                }
            }
        }
        return defaultValue;
    }

    public static double getValue(long handle, String key, int index, double defaultValue) {
        String text = getValue(handle, key, index);
        if (text != null) {
            try {
                return Double.parseDouble(text.trim());
            } catch (NumberFormatException e) {
                // falls back to the default
            }
        }
        return defaultValue;
    }

    public static float getValue(long handle, String key, int index, float defaultValue) {
        return (float) getValue(handle, key, index, (double) defaultValue);
    }

    /**
     * Reads "1", "true" and "yes" as true and "0", "false" and "no" as false (in any case); any
     * other number is true when it is not zero.
     */
    public static boolean getValue(long handle, String key, int index, boolean defaultValue) {
        String text = getValue(handle, key, index);
        if (text != null) {
            Boolean b = parseBoolean(text.trim());
            if (b != null)
                return b;
        }
        return defaultValue;
    }

    private static Boolean parseBoolean(String text) {
        if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("yes"))
            return Boolean.TRUE;
        if (text.equalsIgnoreCase("false") || text.equalsIgnoreCase("no"))
            return Boolean.FALSE;
        try {
            return Double.parseDouble(text) != 0.0;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- Single entries ------------------------------------------------------------------------

    /**
     * A handle to the first entry with this key (value or object), or 0 when there is none. It
     * stays valid until its descriptor is freed.
     */
    public static long getSetting(long handle, String key) {
        synchronized (lock) {
            Node node = node(handle);
            if (node == null || key == null)
                return 0;
            for (Entry entry : node.entries) {
                if (key.equals(entry.key)) {
                    if (entry.handle == 0) {
                        entry.handle = newHandle();
                        settings.put(entry.handle, entry);
                    }
                    return entry.handle;
                }
            }
            return 0;
        }
    }

    /** Gives the entry the text value, in place of the value or object it held. */
    public static void setValue(long setting, String value) {
        synchronized (lock) {
            Entry entry = (setting != 0) ? settings.get(setting) : null;
            if (entry == null)
                return;
            if (entry.object != null) {
                forget(entry.object);
                entry.object = null;
            }
            entry.value = (value != null) ? value : "";
        }
    }

    /** Gives the entry the object descriptor, which then belongs to it. */
    public static void setObject(long setting, long objectHandle) {
        synchronized (lock) {
            Entry entry = (setting != 0) ? settings.get(setting) : null;
            Node child = node(objectHandle);
            if (entry == null || child == null || isWithin(entry.parent, child))
                return;
            attach(entry, child);
        }
    }

    // ---- Objects -------------------------------------------------------------------------------

    /** True when node is child itself or lies inside it (adding child there would make a loop). */
    private static boolean isWithin(Node node, Node child) {
        for (Node n = node; n != null; n = (n.owner != null) ? n.owner.parent : null) {
            if (n == child)
                return true;
        }
        return false;
    }

    /** Appends the object descriptor under key; it then belongs to this descriptor. */
    public static void addObject(long handle, String key, long objectHandle) {
        synchronized (lock) {
            Node node = node(handle);
            Node child = node(objectHandle);
            if (node == null || child == null || isWithin(node, child))
                return;
            attach(addEntry(node, key), child);
        }
    }

    /** How many objects are stored under key. */
    public static int countObjects(long handle, String key) {
        synchronized (lock) {
            Node node = node(handle);
            if (node == null || key == null)
                return 0;
            int count = 0;
            for (Entry entry : node.entries) {
                if (entry.object != null && key.equals(entry.key))
                    count++;
            }
            return count;
        }
    }

    /**
     * The index-th object stored under key, or 0. It belongs to this descriptor and must not be
     * freed on its own.
     */
    public static long getObject(long handle, String key, int index) {
        synchronized (lock) {
            Entry entry = findEntry(node(handle), key, index, true);
            return (entry != null) ? entry.object.handle : 0;
        }
    }

    // ---- Files ---------------------------------------------------------------------------------

    /**
     * Reads a settings file into a new descriptor, or returns 0 when the file is missing or
     * cannot be read. Lines that are not entries are skipped.
     */
    public static long readCSettingsFromPath(String path) {
        if (path == null)
            return 0;
        File file = new File(path);
        if (!file.isFile() || !file.canRead())
            return 0;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            synchronized (lock) {
                Node root = newNode();
                Node current = root;
                String line;
                boolean first = true;
                while ((line = reader.readLine()) != null) {
                    if (first) {
                        // A byte order mark is not part of the first key.
                        if (line.startsWith("\uFEFF"))
                            line = line.substring(1);
                        first = false;
                    }
                    int start = 0;
                    while (start < line.length() && (line.charAt(start) == '\t' || line.charAt(start) == ' '))
                        start++;
                    line = line.substring(start);
                    if (line.length() == 0)
                        continue;
                    if (line.equals(OBJECT_END)) {
                        if (current.owner != null)
                            current = current.owner.parent;
                        continue;
                    }
                    int equals = keyEnd(line);
                    if (equals < 0)
                        continue;
                    String key = unescape(line.substring(0, equals));
                    String rest = line.substring(equals + 1);
                    Entry entry = addEntry(current, key);
                    if (rest.equals(OBJECT_START)) {
                        Node child = newNode();
                        attach(entry, child);
                        current = child;
                    } else {
                        entry.value = unescape(rest);
                    }
                }
                return root.handle;
            }
        } catch (IOException e) {
            Log.e(TAG, "readCSettingsFromPath " + path + ": " + e.getMessage());
            return 0;
        }
    }

    /**
     * Writes the descriptor to the file at path, replacing it, and returns true on success. The
     * file is written to a temporary file beside it first, so a failed write leaves the old file.
     * The format argument is taken as the engine passes it (0 for settings, 1 for lists); every
     * file is written in the one text format described above.
     */
    public static boolean writeCSettingsToPath(long handle, String path, int format) {
        if (path == null)
            return false;
        StringBuilder text = new StringBuilder();
        synchronized (lock) {
            Node node = node(handle);
            if (node == null)
                return false;
            writeNode(node, 0, text);
        }
        File file = new File(path);
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists())
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        File temp = new File(dir, "." + file.getName() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
            writer.write(text.toString());
        } catch (IOException e) {
            Log.e(TAG, "writeCSettingsToPath " + path + ": " + e.getMessage());
            //noinspection ResultOfMethodCallIgnored
            temp.delete();
            return false;
        }
        if (!temp.renameTo(file)) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
            if (!temp.renameTo(file)) {
                //noinspection ResultOfMethodCallIgnored
                temp.delete();
                return false;
            }
        }
        return true;
    }

    private static void writeNode(Node node, int depth, StringBuilder out) {
        for (Entry entry : node.entries) {
            for (int i = 0; i < depth; i++)
                out.append('\t');
            out.append(escape(entry.key, true)).append('=');
            if (entry.object != null) {
                out.append(OBJECT_START).append('\n');
                writeNode(entry.object, depth + 1, out);
                for (int i = 0; i < depth; i++)
                    out.append('\t');
                out.append(OBJECT_END).append('\n');
            } else {
                String value = (entry.value != null) ? entry.value : "";
                if (value.equals(OBJECT_START))
                    out.append("\\{");
                else
                    out.append(escape(value, false));
                out.append('\n');
            }
        }
    }

    private static String escape(String text, boolean isKey) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                case '=':
                    if (isKey)
                        out.append("\\=");
                    else
                        out.append(c);
                    break;
                default: out.append(c); break;
            }
        }
        // Leading spaces of a key would be read as indentation.
        if (isKey && out.length() > 0 && out.charAt(0) == ' ')
            out.replace(0, 1, "\\ ");
        return out.toString();
    }

    private static String unescape(String text) {
        if (text.indexOf('\\') < 0)
            return text;
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char next = text.charAt(++i);
                switch (next) {
                    case 'n': out.append('\n'); break;
                    case 'r': out.append('\r'); break;
                    case 't': out.append('\t'); break;
                    case '\\':
                    case '=':
                    case '{':
                    case ' ':
                        out.append(next);
                        break;
                    default: out.append(c).append(next); break;
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** Index of the first '=' not escaped by a backslash, or -1. */
    private static int keyEnd(String line) {
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\')
                i++;
            else if (c == '=')
                return i;
        }
        return -1;
    }
}
