/*
 * Lets a view report whether it can be pulled down and whether it can be pulled up.
 */
package com.ralvator.view;

public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}
