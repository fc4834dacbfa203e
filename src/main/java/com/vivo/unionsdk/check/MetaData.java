/*
 * Pairs an entry name, held by the superclass, with a string value returned unchanged.
 */
package com.vivo.unionsdk.check;

/**
 * MetaData
 *
 */
public class MetaData extends ComponentCase {
    private String value;

    public MetaData(String name, String value) {
        super(name);
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
