/*
 * Stand-in for the Corona runtime (not the Corona runtime): a Lua state and the lifecycle calls
 * that the host gives to the runtime listeners.
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

import java.util.ArrayList;

public class CoronaRuntime {
    private final LuaState luaState = new LuaState();

    public LuaState getLuaState() {
        return luaState;
    }

    public void loaded() {
        for (CoronaRuntimeListener listener : new ArrayList<>(CoronaEnvironment.runtimeListeners)) {
            listener.onLoaded(this);
        }
    }

    public void started() {
        for (CoronaRuntimeListener listener : new ArrayList<>(CoronaEnvironment.runtimeListeners)) {
            listener.onStarted(this);
        }
    }

    /**
     * Tells the listeners that the runtime exits; they belong to it and are dropped afterwards.
     */
    public void exiting() {
        for (CoronaRuntimeListener listener : new ArrayList<>(CoronaEnvironment.runtimeListeners)) {
            listener.onExiting(this);
        }
        CoronaEnvironment.runtimeListeners.clear();
    }
}
