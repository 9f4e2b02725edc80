/*
 * Abstract base for a plist value whose kind is held in a type field. type stays null until
 * setType is called.
 */
package com.dorbetor.tool.plist;

import java.io.Serializable;

/**
 * plist 中的一个值，type 说明它的种类
 */
public abstract class PListObject implements Serializable, Cloneable {
    private static final long serialVersionUID = -5258056855425643835L;

    private PListObjectType type;

    public PListObjectType getType() {
        return type;
    }

    public void setType(PListObjectType type) {
        this.type = type;
    }
}
