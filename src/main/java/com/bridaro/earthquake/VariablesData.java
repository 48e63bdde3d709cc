package com.bridaro.earthquake;

public class VariablesData {

    public String WEBSITE_URL = "https://ndc.niggg.bas.bg/data.xml";

}
