package com.dorbetor.module;

/**
 * AR模块相关API
 */
public interface IArInfoModule {
}
