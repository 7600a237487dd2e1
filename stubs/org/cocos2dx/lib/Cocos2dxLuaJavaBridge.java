/*
 * Stand-in for the cocos2d-x Lua bridge, that is for the Lua VM: each call that would reach Lua
 * is printed on its own line and kept in calls for tests.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    public static final List<String> calls = new ArrayList<String>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        return reach("lua function " + luaFunctionId + " <- " + value);
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        return reach("lua global " + luaFunctionName + " <- " + value);
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        return reach("lua release " + luaFunctionId);
    }

    private static synchronized int reach(String line) {
        System.out.println(line);
        calls.add(line);
        // Always 0; cocos2d-x returns the Lua call's result.
        return 0;
    }
}
