/*
 * Stand-in for PersistentCookieJar (not served by any registry): a cookie jar that can forget
 * its session cookies or all of its cookies.
 */
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {

    /** Forgets the cookies that live only for this session; saved ones are read back. */
    void clearSession();

    /** Forgets every cookie, saved ones included. */
    void clear();
}
