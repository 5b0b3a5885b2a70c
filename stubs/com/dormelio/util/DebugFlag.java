/*
 * Stand-in for the maker's utility library (com.dormelio.util), which no
 * registry serves: a debug flag is the system property of its name.
 */
package com.dormelio.util;

/**
 * A named debug flag, on while the system property of that name is
 * <code>true</code>.
 *
 */
public class DebugFlag {
    // Instance Variables =======================================================

    private String name;

    // Constructors =============================================================

    private DebugFlag(String name) {
        this.name = name;
    }

    // Public Methods ===========================================================

    /**
     * Returns the flag of the given name.
     *
     * @param   name  the flag's name, also its system property
     * @return  the flag
     */
    public static DebugFlag get(String name) {
        return new DebugFlag(name);
    }

    /**
     * Tells whether the flag is on.
     *
     * @return  true while the system property is <code>true</code>
     */
    public boolean show() {
        return Boolean.getBoolean(name);
    }
}
