package org.cocos2dx.lua;

import java.util.HashMap;

/**
 * Flat key/value bag rendered as a Lua table literal; each type has its own map, so the same key
 * can appear once per type.
 */
public class LuaTable
{
    private HashMap<String, Number> numberMap = new HashMap<String, Number>();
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
        // ints are stored as doubles, which hold every int exactly; 3 renders as "3.0".
        numberMap.put(key, (double)value);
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

        // Strings are wrapped in single quotes, with backslashes, quotes and line breaks escaped as
        // Lua reads them. Entry order follows HashMap and is unspecified.
        for(String key : stringMap.keySet())
        {
            String value = String.valueOf(stringMap.get(key)).replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
            resultString.append(key).append("='").append(value).append("',");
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
