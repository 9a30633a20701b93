/*
 * A two-entry parameter map with arg0 and arg1 both "true", used for the Always trigger's EQUALS
 * condition.
 */
package com.fenlerel.cfgmanager;

import config.container.Parameter;

import java.util.HashMap;

class TemplateParameters extends HashMap<String, Parameter> {


    public TemplateParameters() {
        put("arg0", new Parameter("TEMLATE", "arg0", "true"));
        put("arg1", new Parameter("TEMLATE", "arg1", "true"));
    }
}
