package com.dormelio.lm;

/**
 * Defines the version of the license manager implementation that this class file came from.
 */
public class LMVersion
{

    /** The major version. */
    public static final int MAJOR = 2;

    /** The minor version. */
    public static final int MINOR = 0;

    /** The patch version. */
    public static final int PATCH = 4;

    /** The version formatted as a string. */
    public static final String STRING = "2.0d";


    /** Constructs the version information holder. */
    private LMVersion ()
    {
        // Does nothing
    }

}
