/*
 * Single callback receiving a finished task's results as untyped varargs.
 */
package com.norverex.yo_wastetrucks.Helpers;

public interface TaskLoadedCallback {
    void onTaskDone(Object... values);
}
