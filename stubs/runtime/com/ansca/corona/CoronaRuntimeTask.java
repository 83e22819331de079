/*
 * Stand-in for the Corona runtime's CoronaRuntimeTask (not the Corona runtime): work that runs
 * with the runtime on its thread.
 */
package com.ansca.corona;

public interface CoronaRuntimeTask {
    void executeUsing(CoronaRuntime runtime);
}
