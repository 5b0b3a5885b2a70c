/*
 * Stand-in for the maker's utility library (com.dormelio.util), which no
 * registry serves: loads a package's Strings resource bundle and formats its
 * entries with java.text.MessageFormat.
 */
package com.dormelio.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Message strings of one package.
 *
 */
public class I18n {
    // Instance Variables =======================================================

    private ResourceBundle bundle;

    // Constructors =============================================================

    private I18n(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    // Public Static Methods ====================================================

    /**
     * Loads the message strings of a class's package, the resource bundle
     * <code>&lt;package&gt;.Strings</code>.
     *
     * @param   c  a class of the package
     * @return  the package's message strings
     */
    public static I18n create(Class c) {
        return new I18n(ResourceBundle.getBundle(
            c.getPackage().getName() + ".Strings"));
    }

    // Public Instance Methods ==================================================

    /**
     * Formats the entry of a key with the given arguments.
     *
     * @param   key   the key
     * @param   args  the arguments of its pattern
     * @return  the formatted message
     */
    public String getString(PropertiesEnum key, Object... args) {
        return MessageFormat.format(bundle.getString(key.propName()), args);
    }
}
