/*
 * Holds a degree as both an int and a string, the next degree's int, a description and a style
 * int; the constructor takes all five in that order and each has a getter and setter.
 */
package com.cydero.m95xiu.bean;

public class DegreeBean {
    private int degreeInt;
    private String degreeString;
    private int nextDegreeInt;
    private String description;
    private int style;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Nothing ties degreeString to degreeInt or checks that nextDegreeInt lies above degreeInt;
     * values are kept exactly as passed.
     */
    public DegreeBean(int degreeInt, String degreeString, int nextDegreeInt, String description, int style) {
        this.degreeInt = degreeInt;
        this.degreeString = degreeString;
        this.nextDegreeInt = nextDegreeInt;
        this.description = description;
        this.style = style;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getDegreeInt() {
        return degreeInt;
    }

    public void setDegreeInt(int degreeInt) {
        this.degreeInt = degreeInt;
    }

    public String getDegreeString() {
        return degreeString;
    }

    public void setDegreeString(String degreeString) {
        this.degreeString = degreeString;
    }

    public int getNextDegreeInt() {
        return nextDegreeInt;
    }

    public void setNextDegreeInt(int nextDegreeInt) {
        this.nextDegreeInt = nextDegreeInt;
    }
}
