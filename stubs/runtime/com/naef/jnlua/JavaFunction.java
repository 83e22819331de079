/*
 * Stand-in for JNLua's JavaFunction (not JNLua itself): a Java function that Lua can call.
 */
package com.naef.jnlua;

public interface JavaFunction {
    /**
     * Called with the arguments at stack indices 1..n; returns how many values on top of the
     * stack are the results.
     */
    int invoke(LuaState luaState);
}
