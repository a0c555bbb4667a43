/*
 * Mutable holder of three strings, name, value and extra, each starting as an empty string rather
 * than null until a setter replaces it.
 */
package com.example.caption.ad.model;

public class AdInfo {

    private String name;
    private String value;
    private String extra;

    public AdInfo() {
        this.name = "";
        this.value = "";
        this.extra = "";
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    public String getExtra() {
        return this.extra;
    }

    /**
     * The tag argument is not stored, and no getter returns it.
     */
    public void setTag(String tag) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
