/*
 * Plist string node typed STRING, keeping its text in a Stringer created with the object.
 */
package com.dorbetor.tool.plist;

public class PlistString extends PListObject implements IPListSimpleObject<String> {
    private static final long serialVersionUID = -8134261357175236382L;

    public PlistString() {
        setType(PListObjectType.STRING);
        stringer = new Stringer();
    }

    protected Stringer stringer;

    /**
     * The buffer is cleared before appending, so each call replaces the held text: "a" then "b"
     * leaves "b".
     */
    public void append2(String value) {
        stringer.reset().append(value);
    }
}
