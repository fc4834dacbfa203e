/*
 * Holds a named component entry with an integer mode and the IntentFilter objects added to it; the
 * name itself lives in the superclass.
 */
package com.vivo.unionsdk.check;

import android.content.IntentFilter;

import java.util.ArrayList;

/**
 * activity class
 *
 */
public class ActivityCase extends ComponentCase {
    /**
     * Stored and returned as given, with no range check, and left out of toString.
     */
    private int mode;
    private ArrayList<IntentFilter> intentFilters = new ArrayList<>();

    public ActivityCase(String name) {
        super(name);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }


    @Override
    public String toString() {
        return "ActivityCase{" +
                "\n\tname = " + getName() +
                "\n\tintentFilters = " + intentFilters +
                "\n\t}";
    }

    /**
     * Null filters are dropped silently, so the list never holds null.
     */
    public void addIntentFilter(IntentFilter filter) {
        if (filter != null) {
            intentFilters.add(filter);
        }
    }

    /**
     * Returns the live list, so changes made by callers alter this entry.
     */
    public ArrayList<IntentFilter> getIntentFilters() {
        return intentFilters;
    }

    public int getMode() {
        return mode;
    }
}
