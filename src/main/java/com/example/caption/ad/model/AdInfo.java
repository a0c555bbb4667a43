package com.example.caption.ad.model;

/**
 * Fields start as empty strings, but the setters store whatever they get, including null.
 */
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
     * The value is dropped; no field keeps a tag.
     */
    public void setTag(String str) {
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setValue(String str) {
        this.value = str;
    }

    public void setExtra(String str) {
        this.extra = str;
    }
}
