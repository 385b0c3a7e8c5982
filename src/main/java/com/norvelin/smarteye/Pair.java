package com.norvelin.smarteye;

/**
 * One query parameter: a name and its value as text. The ApiClient escapes both when it builds the
 * URL.
 */
public class Pair {
    private final String name;
    private final String value;

    public Pair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }
}
