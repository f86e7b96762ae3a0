/*
 * Plain mutable holder for one integer and two strings with no logic beyond its getters and
 * setters; unset fields stay 0 or null.
 */
package com.pelvetor.network.model;

public class ValueHolder {
    private int number;
    private String label;
    private String text;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
