package com.dorbetor.tool.plist;

/**
 * 简单 plist 值（布尔、数字、字符串）的标记
 */
public interface IPListSimpleObject<E> {
}
