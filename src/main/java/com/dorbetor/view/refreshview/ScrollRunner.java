/*
 * Base for scroll tasks run as a Runnable, carrying a public running flag.
 */
package com.dorbetor.view.refreshview;

public abstract class ScrollRunner implements Runnable{
    public boolean running = false;
}
