package com.callarix.net.shortconn;

/**
 * A cache that keeps nothing.
 */
public class NoCache implements Cache {

    @Override
    public void initialize() {
    }
}
