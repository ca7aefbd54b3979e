package com.lorvevia.ergedd.data;

/**
 * A play speed choice: shown name and rate.
 */
public class TripeSpeed {

    private String name;
    private float value;

    public TripeSpeed(String name, float value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public float getValue() {
        return value;
    }
}
