/*
 * Stand-in for JNLua's LuaType (not JNLua itself): the types of Lua values.
 */
package com.naef.jnlua;

public enum LuaType {
    NIL, BOOLEAN, LIGHTUSERDATA, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD
}
