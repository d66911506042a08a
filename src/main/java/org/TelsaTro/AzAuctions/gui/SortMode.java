/*
 * Four listing orders; next() cycles them, wrapping PRICIEST to NEWEST.
 */
package org.TelsaTro.AzAuctions.gui;

public enum SortMode {
    NEWEST, OLDEST, CHEAPEST, PRICIEST;

    public SortMode next() {
        return values()[(ordinal() + 1) % values().length];
    }
}
