/*
 * Plist boolean false node; its constructor only sets type FALSE and it holds no value.
 */
package com.dorbetor.tool.plist;

public class PlistFalse extends PListObject implements IPListSimpleObject<Boolean> {
    private static final long serialVersionUID = -8533886020773567552L;

    public PlistFalse() {
        setType(PListObjectType.FALSE);
    }
}
