package com.dorbetor.module;

/**
 * AR模块的默认实现（空实现）。
 */
public class ArInfoModule implements IArInfoModule {
}
