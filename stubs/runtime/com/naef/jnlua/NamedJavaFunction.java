/*
 * Stand-in for JNLua's NamedJavaFunction (not JNLua itself): a Java function with the name it is
 * registered under.
 */
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
