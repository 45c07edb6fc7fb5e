// Stand-in for the maker's configuration library: the rules (attribute table) a configuration is
// read and checked against. A program subclasses it and defines its attributes by index.
package com.dalnelin.config;

import java.util.Hashtable;

/**
 * Each attribute's rule is a Hashtable: name, type, the block kinds it is valid in, the target kind
 * of a reference, the required flag, the default text and the allowed values.
 */
public class ConfigurationData {
    public static final int STRING = 0;
    public static final int STRINGS = 1;
    public static final int INT = 2;
    public static final int BOOLEAN = 3;
    public static final int REFERENCE = 4;
    public static final int REFERENCES = 5;

    /** Kind of block 0, the lines before the first [label]. */
    public static final String TOP_LEVEL = "TopLevel";

    static final String NAME = "name";
    static final String TYPE = "type";
    static final String KINDS = "kinds";
    static final String TARGET = "target";
    static final String REQUIRED = "required";
    static final String DEFAULT = "default";
    static final String ALLOWED = "allowed";

    private Hashtable[] rules_ = new Hashtable[0];

    public ConfigurationData() {
    }

    /**
     * Defines attribute index. target is the kind of block a reference names (null otherwise);
     * defaultValue is the text used when the attribute is absent (null: none).
     */
    protected void define(int index, String name, int type, String[] kinds, String target,
                          boolean required, String defaultValue) {
        if (index >= rules_.length) {
            Hashtable[] rules = new Hashtable[index + 1];
            System.arraycopy(rules_, 0, rules, 0, rules_.length);
            rules_ = rules;
        }
        Hashtable rule = new Hashtable();
        rule.put(NAME, name);
        rule.put(TYPE, Integer.valueOf(type));
        rule.put(KINDS, kinds);
        if (target != null)
            rule.put(TARGET, target);
        rule.put(REQUIRED, Boolean.valueOf(required));
        if (defaultValue != null)
            rule.put(DEFAULT, defaultValue);
        rules_[index] = rule;
    }

    /**
     * Restricts every item of attribute index to these values (case-sensitive).
     */
    protected void allow(int index, String[] values) {
        rules_[index].put(ALLOWED, values);
    }

    int size() {
        return rules_.length;
    }

    /** null when no attribute has this index. */
    Hashtable getRule(int index) {
        return index >= 0 && index < rules_.length ? rules_[index] : null;
    }

    /** Index of the attribute of that name, ignoring case; -1 if none. */
    int indexOf(String name) {
        for (int i = 0; i < rules_.length; i++)
            if (rules_[i] != null && name.equalsIgnoreCase((String) rules_[i].get(NAME)))
                return i;
        return -1;
    }

    boolean isValidIn(int index, String kind) {
        String[] kinds = (String[]) rules_[index].get(KINDS);
        for (int i = 0; i < kinds.length; i++)
            if (kinds[i].equals(kind))
                return true;
        return false;
    }

    String getName(int index) {
        return (String) rules_[index].get(NAME);
    }

    int getType(int index) {
        return ((Integer) rules_[index].get(TYPE)).intValue();
    }

    boolean isList(int index) {
        int type = getType(index);
        return type == STRINGS || type == REFERENCES;
    }
}
