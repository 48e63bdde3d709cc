/*
 * Supplies the address of the earthquake feed that ProgramActivity downloads.
 */
package com.bridaro.earthquake;

public class VariablesData {

    // the setting earthquake.feed points the feed elsewhere, e.g. at a server on this machine
    public String WEBSITE_URL = System.getProperty("earthquake.feed", "https://ndc.niggg.bas.bg/data.xml");

}
