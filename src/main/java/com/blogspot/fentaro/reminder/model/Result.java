/*
 * Body type of RestService.getVersion, holding string arrays, two strings, an array of PerApp
 * entries and a Long.
 */
package com.blogspot.fentaro.reminder.model;

public class Result {

    private String[] ba;
    private String bi;
    private String[] big;
    private String bu;
    private String[] el;
    private String[] ma;
    private PerApp[] pa;
    private Long v;

    public String[] getBa() {
        return ba;
    }

    public String getBi() {
        return bi;
    }

    public String[] getBig() {
        return big;
    }

    public String getBu() {
        return bu;
    }

    public String[] getEl() {
        return el;
    }

    public String[] getMa() {
        return ma;
    }

    /**
     * Each element is a PerApp; the returned array is the stored one.
     */
    public PerApp[] getPa() {
        return pa;
    }

    public Long getV() {
        return v;
    }

    /**
     * The only setter in this class, so v is the only field callers can replace after creation.
     */
    public void setV(Long v) {
        this.v = v;
    }
}
