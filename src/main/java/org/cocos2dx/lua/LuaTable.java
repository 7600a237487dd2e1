package org.cocos2dx.lua;

import java.util.HashMap;

/**
 * Flat key/value bag rendered as a Lua table literal; each type has its own map, so the same key
 * can appear once per type.
 */
public class LuaTable
{
    private HashMap<String, Float> numberMap = new HashMap<String, Float>();
    private HashMap<String, String> stringMap = new HashMap<String, String>();
    private HashMap<String, Boolean> boolMap = new HashMap<String, Boolean>();

    public LuaTable()
    {

    }

    public void add(String key, final String value)
    {
        stringMap.put(key, value);
    }

    public void add(String key, final int value)
    {
        // ints are stored as floats, so 3 renders as "3.0".
        add(key, (float)value);
    }

    public void add(String key, final float value)
    {
        numberMap.put(key, value);
    }

    public void add(String key, final boolean value)
    {
        boolMap.put(key, value);
    }

    @Override
    public String toString()
    {
        StringBuilder resultString = new StringBuilder();
        resultString.append("{");

        // Strings are wrapped in single quotes without escaping, so a value containing ' breaks
        // the literal. Entry order follows HashMap and is unspecified.
        for(String key : stringMap.keySet())
        {
            resultString.append(key).append("='").append(stringMap.get(key)).append("',");
        }

        for (String key : numberMap.keySet())
        {
            resultString.append(key).append("=").append(numberMap.get(key)).append(",");
        }

        for (String key : boolMap.keySet())
        {
            resultString.append(key).append("=").append(boolMap.get(key)).append(",");
        }

        // A trailing comma before "}" is kept; Lua table syntax accepts it.
        resultString.append("}");

        return resultString.toString();
    }
}
