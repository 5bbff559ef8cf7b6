/*
 * An immutable name-and-code pair, Serializable so it can travel as an Intent extra.
 */
package com.cydelix.tangmeeting.invitation.areacode;

import java.io.Serializable;

/**
 * A country or area of the area-code list: its name and its calling code ("+86").
 */
public class SortModel implements Serializable {
    /**
     * Both values are fixed at construction and stored exactly as given, nulls included.
     */
    private final String name;
    private final String code;

    public SortModel(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
