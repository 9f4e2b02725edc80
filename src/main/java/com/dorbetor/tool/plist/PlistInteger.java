/*
 * Plist integer node typed INTEGER; setIntegerFromString trims the text and parses it into intgr,
 * so " 42 " gives 42 and non-numeric text throws NumberFormatException.
 */
package com.dorbetor.tool.plist;

public class PlistInteger extends PListObject implements IPListSimpleObject<Integer> {
    private static final long serialVersionUID = -5952071046933925529L;

    public PlistInteger() {
        setType(PListObjectType.INTEGER);
    }

    protected Integer intgr;

    public void setIntegerFromString(String value) {
        intgr = new Integer(Integer.parseInt(value.trim()));
    }
}
