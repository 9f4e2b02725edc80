/*
 * Plist boolean true node; its constructor only sets type TRUE and it holds no value.
 */
package com.dorbetor.tool.plist;

public class PlistTrue extends PListObject implements IPListSimpleObject<Boolean> {
    private static final long serialVersionUID = -3560354198720649001L;

    public PlistTrue() {
        setType(PListObjectType.TRUE);
    }
}
