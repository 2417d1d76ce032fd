/*
 * Read-only holder of three string arrays, a BigInteger, a String and an Integer, exposed only
 * through getters; Result keeps an array of these.
 */
package com.blogspot.fentaro.reminder.model;

import java.math.BigInteger;

public class PerApp {
    private String[] ba;
    private String[] big;
    private BigInteger c;
    private String[] el;
    private String[] ma;
    private String n;
    private Integer r;

    /**
     * Returns the stored array itself, not a copy, so changing its elements changes this object.
     */
    public String[] getBa() {
        return ba;
    }

    public String[] getBig() {
        return big;
    }

    public BigInteger getC() {
        return c;
    }

    public String[] getEl() {
        return el;
    }

    public String[] getMa() {
        return ma;
    }

    public String getN() {
        return n;
    }

    public Integer getR() {
        return r;
    }
}
