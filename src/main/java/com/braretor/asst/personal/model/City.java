/*
 * Read-only record of one province or city with its code, name, parent code and two flags; there
 * are no setters, so values come from outside these methods.
 */
package com.braretor.asst.personal.model;

/**
 * 省市；parentId "0" 为省
 */
public class City {

    private String code;
    private String name;
    private String parentId;
    /**
     * isSale is an int while isDirect is a String, so flag checks on them differ in type.
     */
    private int isSale;
    private String isDirect;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public int getIsSale() {
        return isSale;
    }

    public String getIsDirect() {
        return isDirect;
    }
}
