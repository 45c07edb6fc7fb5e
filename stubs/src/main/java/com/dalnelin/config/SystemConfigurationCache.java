// Stand-in for the maker's configuration library: loads a program's INI-like configuration file,
// checks it against the program's rules (a ConfigurationData) and serves attributes by index.
package com.dalnelin.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Block 0 is the top level (the lines before the first [label]); named blocks follow as 1, 2, ...
 * in file order. A block's kind comes from the reference attribute that names it. Each block is a
 * Hashtable of attribute name to a Vector of the raw values, one per line that set it.
 */
public class SystemConfigurationCache {
    /** Set by the subclass constructor; null while this constructor runs. */
    protected ConfigurationData rules;

    private Vector labels_ = new Vector();
    private Vector kinds_ = new Vector();     // null for a block nothing references
    private Vector blocks_ = new Vector();
    private Hashtable refs_ = new Hashtable(); // label -> Integer
    private boolean nonExistentAllowed_ = true;

    protected SystemConfigurationCache() {
        // Before any load there is an empty top level, so the getters return defaults.
        labels_.addElement("");
        kinds_.addElement(ConfigurationData.TOP_LEVEL);
        blocks_.addElement(new Hashtable());
    }

    public void loadConfig(File f) throws Exception {
        load(new FileInputStream(f), f.getPath());
    }

    public void loadConfig(URL u) throws Exception {
        load(u.openStream(), u.toString());
    }

    /** Hook for subclasses, called by them after a load. */
    protected void init() throws Exception {
    }

    /**
     * true (default): reading an absent attribute with no default, or one not valid for the
     * block's kind, gives null, 0, false, -1 or an empty array. false: such a read throws.
     */
    protected void setNonExistentAttribute(boolean allowed) {
        nonExistentAllowed_ = allowed;
    }

    private void load(InputStream in, String source) throws Exception {
        Vector labels = new Vector();
        Vector kinds = new Vector();
        Vector blocks = new Vector();
        Hashtable refs = new Hashtable();
        Hashtable block = new Hashtable();
        labels.addElement("");
        kinds.addElement(ConfigurationData.TOP_LEVEL);
        blocks.addElement(block);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            int n = 0;
            while ((line = reader.readLine()) != null) {
                n++;
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#") || line.startsWith(";"))
                    continue;
                if (line.startsWith("[") && line.endsWith("]")) {
                    String label = line.substring(1, line.length() - 1).trim();
                    if (label.length() == 0 || refs.containsKey(label))
                        throw new ConfigurationException(source + " line " + n + ": "
                                + (label.length() == 0 ? "empty block label" : "block [" + label + "] given twice"));
                    refs.put(label, Integer.valueOf(blocks.size()));
                    labels.addElement(label);
                    kinds.addElement(null);
                    block = new Hashtable();
                    blocks.addElement(block);
                    continue;
                }
                int eq = line.indexOf('=');
                if (eq < 1)
                    throw new ConfigurationException(source + " line " + n + ": expected key = value or [label]");
                String key = line.substring(0, eq).trim();
                int index = rules.indexOf(key);
                if (index >= 0)
                    key = rules.getName(index);
                Vector values = (Vector) block.get(key);
                if (values == null)
                    block.put(key, values = new Vector());
                values.addElement(line.substring(eq + 1).trim());
            }
        } finally {
            reader.close();
        }

        // Give each block the kind of the reference that names it, starting from the top level.
        Vector todo = new Vector();
        todo.addElement(Integer.valueOf(0));
        while (!todo.isEmpty()) {
            int ref = ((Integer) todo.remove(0)).intValue();
            String kind = (String) kinds.elementAt(ref);
            for (int a = 0; a < rules.size(); a++) {
                Hashtable rule = rules.getRule(a);
                if (rule == null || rule.get(ConfigurationData.TARGET) == null || !rules.isValidIn(a, kind))
                    continue;
                String target = (String) rule.get(ConfigurationData.TARGET);
                String[] items = items((Vector) ((Hashtable) blocks.elementAt(ref)).get(rules.getName(a)));
                for (int i = 0; i < items.length; i++) {
                    Integer to = (Integer) refs.get(items[i]);
                    if (to == null)
                        throw new ConfigurationException(source + ": " + attribute(a) + " in "
                                + block(kind, (String) labels.elementAt(ref)) + " names no block [" + items[i] + "]");
                    String had = (String) kinds.elementAt(to.intValue());
                    if (had == null) {
                        kinds.setElementAt(target, to.intValue());
                        todo.addElement(to);
                    } else if (!had.equals(target)) {
                        throw new ConfigurationException(source + ": block [" + items[i] + "] is used as "
                                + had + " and as " + target);
                    }
                }
            }
        }
        for (int b = 1; b < kinds.size(); b++)
            if (kinds.elementAt(b) == null)
                System.out.println("Warning: " + source + ": block [" + labels.elementAt(b)
                        + "] is not referenced and is ignored");

        Vector[] old = {labels_, kinds_, blocks_};
        Hashtable oldRefs = refs_;
        labels_ = labels;
        kinds_ = kinds;
        blocks_ = blocks;
        refs_ = refs;
        // A file that breaks the rules is a load error, reported before anything reads it; the
        // configuration held before stays.
        try {
            checkRules();
        } catch (Exception e) {
            labels_ = old[0];
            kinds_ = old[1];
            blocks_ = old[2];
            refs_ = oldRefs;
            throw e;
        }
    }

    /** Comma-separated items of every value, trimmed, empty items dropped. */
    private static String[] items(Vector values) {
        Vector items = new Vector();
        for (int i = 0; values != null && i < values.size(); i++) {
            String[] parts = ((String) values.elementAt(i)).split(",");
            for (int j = 0; j < parts.length; j++)
                if (parts[j].trim().length() > 0)
                    items.addElement(parts[j].trim());
        }
        String[] result = new String[items.size()];
        items.copyInto(result);
        return result;
    }

    private static Boolean toBoolean(String s) {
        s = s.toLowerCase();
        if (s.equals("true") || s.equals("yes") || s.equals("on") || s.equals("1"))
            return Boolean.TRUE;
        if (s.equals("false") || s.equals("no") || s.equals("off") || s.equals("0"))
            return Boolean.FALSE;
        return null;
    }

    private String attribute(int attr) {
        return rules.getName(attr) + " (" + attr + ")";
    }

    private static String block(String kind, String label) {
        if (kind == null)
            return "unreferenced block [" + label + "]";
        return kind + " block" + (label.length() == 0 ? "" : " [" + label + "]");
    }

    private String block(int ref) {
        return block((String) kinds_.elementAt(ref), (String) labels_.elementAt(ref));
    }

    /** Throws in strict mode; otherwise the caller returns its empty value. */
    private void fail(String message) {
        if (!nonExistentAllowed_)
            throw new ConfigurationException(message);
    }

    /**
     * The raw values of attr in block, or its default; null when absent with no default or not
     * valid for the block's kind.
     */
    private Vector values(int block, int attr) {
        if (rules == null || rules.getRule(attr) == null)
            throw new ConfigurationException("no configuration attribute with index " + attr);
        if (block < 0 || block >= blocks_.size())
            throw new ConfigurationException("no configuration block with reference " + block);
        String kind = (String) kinds_.elementAt(block);
        if (kind == null || !rules.isValidIn(attr, kind)) {
            fail(attribute(attr) + " is not an attribute of " + block(block));
            return null;
        }
        Vector values = (Vector) ((Hashtable) blocks_.elementAt(block)).get(rules.getName(attr));
        if (values != null)
            return values;
        String def = (String) rules.getRule(attr).get(ConfigurationData.DEFAULT);
        if (def == null) {
            fail(attribute(attr) + " is missing from " + block(block));
            return null;
        }
        values = new Vector();
        values.addElement(def);
        return values;
    }

    /** Raw text: a list's lines joined with ", ", otherwise the last value given. */
    private static String text(Vector values, boolean list) {
        if (!list)
            return (String) values.lastElement();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < values.size(); i++)
            sb.append(i == 0 ? "" : ", ").append(values.elementAt(i));
        return sb.toString();
    }

    public String get(int attr) {
        return get(0, attr);
    }

    public String get(int block, int attr) {
        Vector values = values(block, attr);
        return values == null ? null : text(values, rules.isList(attr));
    }

    public String getString(int attr) {
        return get(0, attr);
    }

    public String getString(int block, int attr) {
        return get(block, attr);
    }

    public String[] getStrings(int attr) {
        return getStrings(0, attr);
    }

    public String[] getStrings(int block, int attr) {
        return items(values(block, attr));
    }

    public int getInt(int attr) {
        return getInt(0, attr);
    }

    public int getInt(int block, int attr) {
        String s = get(block, attr);
        if (s == null)
            return 0;
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            fail(attribute(attr) + " in " + block(block) + " is not a number: " + s);
            return 0;
        }
    }

    public boolean getBoolean(int attr) {
        return getBoolean(0, attr);
    }

    public boolean getBoolean(int block, int attr) {
        String s = get(block, attr);
        if (s == null)
            return false;
        Boolean b = toBoolean(s);
        if (b == null)
            fail(attribute(attr) + " in " + block(block) + " is not a boolean: " + s);
        return b != null && b.booleanValue();
    }

    public int getReference(int attr) {
        return getReference(0, attr);
    }

    public int getReference(int block, int attr) {
        int[] refs = getReferences(block, attr);
        return refs.length == 0 ? -1 : refs[refs.length - 1];
    }

    public int[] getReferences(int attr) {
        return getReferences(0, attr);
    }

    public int[] getReferences(int block, int attr) {
        String[] labels = getStrings(block, attr);
        int[] refs = new int[labels.length];
        for (int i = 0; i < labels.length; i++)
            refs[i] = ((Integer) refs_.get(labels[i])).intValue(); // every label was resolved by the load
        return refs;
    }

    /**
     * Prints every block and its values; passwords are masked, unknown and misplaced keys marked.
     */
    public void dumpConfig() {
        System.out.println("Configuration:");
        for (int b = 0; b < blocks_.size(); b++) {
            String kind = (String) kinds_.elementAt(b);
            Hashtable block = (Hashtable) blocks_.elementAt(b);
            System.out.println((b == 0 ? "(top level)" : "[" + labels_.elementAt(b) + "]") + " ref " + b + ", "
                    + (kind == null ? "not referenced, ignored" : kind));
            for (int a = 0; a < rules.size(); a++) {
                Vector values = rules.getRule(a) == null ? null : (Vector) block.get(rules.getName(a));
                if (values == null)
                    continue;
                String value = rules.getName(a).equalsIgnoreCase("Password") ? "********" : text(values, true);
                System.out.println("  " + a + ":" + rules.getName(a) + " = " + value
                        + (kind != null && rules.isValidIn(a, kind) ? "" : "   <- not an attribute of this block"));
            }
            for (Enumeration e = block.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                if (rules.indexOf(key) < 0)
                    System.out.println("  ?:" + key + " = " + text((Vector) block.get(key), true)
                            + "   <- unknown attribute");
            }
        }
    }

    /**
     * Checks every referenced block against the rules and reports all problems in one exception.
     */
    public void checkRules() throws Exception {
        StringBuffer problems = new StringBuffer();
        for (int b = 0; b < blocks_.size(); b++) {
            String kind = (String) kinds_.elementAt(b);
            if (kind == null)
                continue;
            Hashtable block = (Hashtable) blocks_.elementAt(b);
            Vector rulesTable = new Vector();
            Vector attribRefs = new Vector();
            for (int a = 0; a < rules.size(); a++) {
                Hashtable rule = rules.getRule(a);
                if (rule == null || !rules.isValidIn(a, kind))
                    continue;
                rulesTable.addElement(rule);
                attribRefs.addElement(rules.getName(a));
                String where = attribute(a) + " in " + block(b);
                Vector values = (Vector) block.get(rules.getName(a));
                if (values == null) {
                    if (((Boolean) rule.get(ConfigurationData.REQUIRED)).booleanValue())
                        problems.append("\n  ").append(where).append(" is required");
                    continue;
                }
                int type = rules.getType(a);
                String[] items;
                if (rules.isList(a)) {
                    items = items(values);
                } else {
                    if (values.size() > 1)
                        problems.append("\n  ").append(where).append(" is given ").append(values.size()).append(" times");
                    items = new String[] {(String) values.lastElement()};
                    if (type == ConfigurationData.REFERENCE && items(values).length != 1)
                        problems.append("\n  ").append(where).append(" must name one block");
                }
                String[] allowed = (String[]) rule.get(ConfigurationData.ALLOWED);
                for (int i = 0; i < items.length; i++) {
                    if (type == ConfigurationData.INT) {
                        try {
                            Integer.parseInt(items[i]);
                        } catch (NumberFormatException e) {
                            problems.append("\n  ").append(where).append(" is not a number: ").append(items[i]);
                        }
                    } else if (type == ConfigurationData.BOOLEAN && toBoolean(items[i]) == null) {
                        problems.append("\n  ").append(where).append(" is not a boolean: ").append(items[i]);
                    }
                    if (allowed != null && !Arrays.asList(allowed).contains(items[i]))
                        problems.append("\n  ").append(where).append(" may not be ").append(items[i]);
                }
            }
            Hashtable[] rulesArray = new Hashtable[rulesTable.size()];
            rulesTable.copyInto(rulesArray);
            String[] attribArray = new String[attribRefs.size()];
            attribRefs.copyInto(attribArray);
            try {
                checkForUnkownAttributes(block, rulesArray, attribArray);
            } catch (Exception e) {
                problems.append("\n  ").append(block(b)).append(": ").append(e.getMessage());
            }
        }
        if (problems.length() > 0)
            throw new ConfigurationException("configuration breaks its rules:" + problems);
    }

    /**
     * block: one block's attribute name -> values; rulesTable and attribRefs: the rules and names
     * of the attributes valid for its kind. Throws on any other key.
     */
    protected void checkForUnkownAttributes(Hashtable block, Hashtable[] rulesTable, String[] attribRefs)
            throws Exception {
        StringBuffer unknown = new StringBuffer();
        for (Enumeration e = block.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            if (!Arrays.asList(attribRefs).contains(key))
                unknown.append(unknown.length() == 0 ? "" : ", ").append(key);
        }
        if (unknown.length() > 0)
            throw new ConfigurationException("unknown attributes " + unknown);
    }
}
