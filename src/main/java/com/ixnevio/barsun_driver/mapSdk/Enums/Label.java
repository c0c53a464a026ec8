/*
 * Two language codes, each carrying a matching string returned by getValue.
 */
package com.ixnevio.barsun_driver.mapSdk.Enums;

public enum Label {
    fa("fa"),
    en("en");

    private String value;

    Label(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
