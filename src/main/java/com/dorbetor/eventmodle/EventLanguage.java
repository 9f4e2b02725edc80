/*
 * Empty class; its instances carry no data beyond their type.
 */
package com.dorbetor.eventmodle;

public class EventLanguage {
}
