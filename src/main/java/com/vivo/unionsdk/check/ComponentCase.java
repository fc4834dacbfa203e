package com.vivo.unionsdk.check;

/**
 * A declared component or entry, known by its name.
 */
public class ComponentCase {
    /**
     * Fixed at construction; nothing here changes it.
     */
    private final String name;

    public ComponentCase(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
