/*
 * Stand-in for the maker's utility library (com.dormelio.util), which no
 * registry serves: the JDK's PropertyChangeSupport does the work.
 */
package com.dormelio.util;

import java.beans.PropertyChangeSupport;

/**
 * Property change support for a bean.
 *
 */
public class CPropertyChangeSupport extends PropertyChangeSupport {
    /**
     * Constructs the support for a bean.
     *
     * @param  source  the bean that fires the events
     */
    public CPropertyChangeSupport(Object source) {
        super(source);
    }
}
