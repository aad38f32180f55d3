/*
 * Callback that receives a raw response string when a task finishes.
 */
package com.ralrafen.swayed.Task;

public interface CurrentTrip_Response {
    void processFinish(String response);
}
