/*
 * Names one language in Chinese and English together with its key.
 */
package com.dorbetor.bean;

/**
 * 语言数据
 */
public class LanguageInfo  {

    public String cn_name;
    public String en_name;
    public String key;
}
