/*
 * Stand-in for the maker's utility library (com.dormelio.util), which no
 * registry serves: only the member that this library calls.
 */
package com.dormelio.util;

/**
 * A key of a package's message strings.
 *
 */
public interface PropertiesEnum {
    /**
     * Returns the name of the key's entry in the message strings.
     *
     * @return  the property name
     */
    public String propName();
}
