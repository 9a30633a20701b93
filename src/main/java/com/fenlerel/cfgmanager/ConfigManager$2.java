/*
 * A string-keyed map of Parameter values, filled on construction with entries under arg0 and arg1.
 */
package com.fenlerel.cfgmanager;

import config.Parameter;

import java.util.HashMap;

public class ConfigManager$2 extends HashMap<String, Parameter>
{
    public ConfigManager$2()
    {
        this.put("arg0", new Parameter("TEMLATE", "arg0", "true"));
        this.put("arg1", new Parameter("TEMLATE", "arg1", "true"));
    }
}
