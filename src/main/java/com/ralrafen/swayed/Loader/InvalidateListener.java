/*
 * Callback a loader view calls on each animation frame to request a redraw.
 */
package com.ralrafen.swayed.Loader;

public interface InvalidateListener  {

    void reDraw();
}
