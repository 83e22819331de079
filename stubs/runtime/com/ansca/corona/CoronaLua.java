/*
 * Stand-in for the Corona runtime's CoronaLua (not the Corona runtime): events, listeners and
 * registry references on a LuaState.
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaLua {
    /**
     * Pushes an event table whose name field is eventName.
     */
    public static void newEvent(LuaState L, String eventName) {
        L.newTable();
        L.pushString(eventName);
        L.setField(-2, "name");
    }

    /**
     * A function, or a table with a function under the event's name.
     */
    public static boolean isListener(LuaState L, int index, String eventName) {
        if (L.isFunction(index)) {
            return true;
        }
        if (!L.isTable(index)) {
            return false;
        }
        L.getField(index, eventName);
        boolean isListener = L.isFunction(-1);
        L.pop(1);
        return isListener;
    }

    public static int newRef(LuaState L, int index) {
        L.pushValue(index);
        return L.ref(LuaState.REGISTRYINDEX);
    }

    public static void deleteRef(LuaState L, int reference) {
        L.unref(LuaState.REGISTRYINDEX, reference);
    }

    /**
     * Pops the event on top and calls the referenced listener with it: a function as
     * listener(event), a table as table[event.name](table, event).
     */
    public static void dispatchEvent(LuaState L, int listenerRef, int nresults) throws Exception {
        L.rawGet(LuaState.REGISTRYINDEX, listenerRef);
        if (L.isFunction(-1)) {
            L.insert(-2);
            L.call(1, nresults);
        } else if (L.isTable(-1)) {
            L.getField(-2, "name");
            String eventName = L.toString(-1);
            L.pop(1);
            L.getField(-1, eventName);
            L.insert(-3);
            L.insert(-2);
            L.call(2, nresults);
        } else {
            L.pop(2);
            throw new IllegalArgumentException("No listener for reference " + listenerRef);
        }
    }
}
