/*
 * Declares an empty class with no members.
 */
package com.dorbetor.okhttp3;

public class HttpSetUitl {
}
