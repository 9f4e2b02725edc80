/*
 * Plist real node typed REAL; setRealFromString trims the text and parses it into a Float, so "
 * 1.5 " gives 1.5 and bad text throws NumberFormatException.
 */
package com.dorbetor.tool.plist;

public class PlistReal extends PListObject implements IPListSimpleObject<Float> {
    private static final long serialVersionUID = -4204214862534504729L;

    public PlistReal() {
        setType(PListObjectType.REAL);
    }

    protected Float real;

    public void setRealFromString(String value) {
        real = new Float(Float.parseFloat(value.trim()));
    }
}
