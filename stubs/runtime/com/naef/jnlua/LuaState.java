/*
 * Stand-in for JNLua's LuaState (not JNLua itself): the stack calls that the plug-in and the
 * Corona runtime stand-in make, handed on to LuaJ so that real Lua code runs. A Java function
 * called from Lua gets a state of its own whose stack holds its arguments at 1..n.
 */
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;

public class LuaState {
    public static final int REGISTRYINDEX = -10000;
    public static final int MULTRET = -1;

    /**
     * Registry references are numbered across all states of the process, so a reference kept
     * from one runtime never names a value in another.
     */
    private static int nextReference = 1;

    private final Globals globals;
    private final LuaTable registry;
    private final ArrayList<LuaValue> stack = new ArrayList<>();

    public LuaState() {
        this(JsePlatform.standardGlobals(), new LuaTable());
    }

    private LuaState(Globals globals, LuaTable registry) {
        this.globals = globals;
        this.registry = registry;
    }

    private int absIndex(int index) {
        return index > 0 ? index : stack.size() + index + 1;
    }

    private LuaValue value(int index) {
        if (index == REGISTRYINDEX) {
            return registry;
        }
        int i = absIndex(index);
        return i >= 1 && i <= stack.size() ? stack.get(i - 1) : LuaValue.NONE;
    }

    private void push(LuaValue value) {
        stack.add(value);
    }

    private LuaValue popValue() {
        return stack.remove(stack.size() - 1);
    }

    // Stack

    public int getTop() {
        return stack.size();
    }

    public void pop(int count) {
        for (int i = 0; i < count; i++) {
            popValue();
        }
    }

    public void pushValue(int index) {
        push(value(index));
    }

    /**
     * Moves the top value to the given index, shifting the values above it up.
     */
    public void insert(int index) {
        int i = absIndex(index);
        stack.add(i - 1, popValue());
    }

    public void pushNil() {
        push(LuaValue.NIL);
    }

    public void pushBoolean(boolean b) {
        push(LuaValue.valueOf(b));
    }

    public void pushNumber(double n) {
        push(LuaValue.valueOf(n));
    }

    public void pushString(String s) {
        push(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
    }

    public void pushJavaFunction(final JavaFunction function) {
        push(new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaState frame = new LuaState(globals, registry);
                for (int i = 1; i <= args.narg(); i++) {
                    frame.push(args.arg(i));
                }
                int count = function.invoke(frame);
                LuaValue[] results = new LuaValue[count];
                int first = frame.stack.size() - count;
                for (int i = 0; i < count; i++) {
                    results[i] = first + i >= 0 ? frame.stack.get(first + i) : LuaValue.NIL;
                }
                return LuaValue.varargsOf(results);
            }
        });
    }

    public void newTable() {
        push(new LuaTable());
    }

    // Types and values

    public LuaType type(int index) {
        LuaValue v = value(index);
        switch (v.type()) {
            case LuaValue.TNIL:
                return v == LuaValue.NONE ? null : LuaType.NIL;
            case LuaValue.TBOOLEAN:
                return LuaType.BOOLEAN;
            case LuaValue.TNUMBER:
                return LuaType.NUMBER;
            case LuaValue.TSTRING:
                return LuaType.STRING;
            case LuaValue.TTABLE:
                return LuaType.TABLE;
            case LuaValue.TFUNCTION:
                return LuaType.FUNCTION;
            case LuaValue.TTHREAD:
                return LuaType.THREAD;
            case LuaValue.TLIGHTUSERDATA:
                return LuaType.LIGHTUSERDATA;
            default:
                return v.type() == LuaValue.TNONE ? null : LuaType.USERDATA;
        }
    }

    public boolean isNoneOrNil(int index) {
        return value(index).isnil();
    }

    public boolean isTable(int index) {
        return value(index).istable();
    }

    public boolean isFunction(int index) {
        return value(index).isfunction();
    }

    public boolean toBoolean(int index) {
        return value(index).toboolean();
    }

    public String toString(int index) {
        LuaValue v = value(index);
        return v.isstring() ? v.tojstring() : null;
    }

    public int length(int index) {
        return value(index).rawlen();
    }

    // Argument checks raise a Lua error, as luaL_check* do

    public String checkString(int index) {
        return value(index).checkjstring();
    }

    public double checkNumber(int index) {
        return value(index).checkdouble();
    }

    public int checkInteger(int index) {
        return value(index).checkint();
    }

    public boolean checkBoolean(int index) {
        return value(index).checkboolean();
    }

    // Tables

    public void rawGet(int index, int key) {
        push(value(index).rawget(key));
    }

    public void rawSet(int index, int key) {
        LuaValue table = value(index);
        table.rawset(key, popValue());
    }

    public void getField(int index, String key) {
        push(value(index).get(key));
    }

    public void setField(int index, String key) {
        LuaValue table = value(index);
        table.set(key, popValue());
    }

    public void getGlobal(String name) {
        push(globals.get(name));
    }

    public void setGlobal(String name) {
        globals.set(name, popValue());
    }

    /**
     * Pops a key and pushes the next key and value of the table at index; false at the end.
     */
    public boolean next(int index) {
        LuaValue table = value(index);
        Varargs entry = table.next(popValue());
        if (entry.arg1().isnil()) {
            return false;
        }
        push(entry.arg1());
        push(entry.arg(2));
        return true;
    }

    /**
     * Creates a table of the functions, each under its name, and leaves it on the stack.
     */
    public void register(String moduleName, NamedJavaFunction[] functions) {
        newTable();
        for (NamedJavaFunction function : functions) {
            pushJavaFunction(function);
            setField(-2, function.getName());
        }
    }

    // References

    /**
     * Pops the top value into the table at index under a new number and returns that number.
     */
    public int ref(int index) {
        LuaValue table = value(index);
        int reference = nextReference++;
        table.rawset(reference, popValue());
        return reference;
    }

    public void unref(int index, int reference) {
        value(index).rawset(reference, LuaValue.NIL);
    }

    // Calls

    public void load(String chunk, String chunkName) {
        push(globals.load(chunk, chunkName));
    }

    /**
     * Calls the function below the nargs arguments on top and leaves nresults results (all of
     * them with MULTRET) in their place.
     */
    public void call(int nargs, int nresults) {
        LuaValue[] args = new LuaValue[nargs];
        for (int i = nargs - 1; i >= 0; i--) {
            args[i] = popValue();
        }
        Varargs results = popValue().invoke(LuaValue.varargsOf(args));
        int count = nresults == MULTRET ? results.narg() : nresults;
        for (int i = 1; i <= count; i++) {
            push(results.arg(i));
        }
    }
}
