package com.renbetro.renbetro;

/**
 * Part condition NOS, Used ....
 */

public enum PartCondition {

    /**
     * Constant names are used exactly as written, and reordering them changes their ordinal
     * values.
     */
    Used, Restored, NOS, Repro
}
