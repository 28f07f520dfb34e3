/*
 * A single-method callback that signals some work has finished, without passing back a result.
 */
package com.evlelio.tamantaw.util;

public interface VoidCallback {
    void onComplete();
}
