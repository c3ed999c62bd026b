/*
 * One selectable answer with its submitted value, display name and default flag; the constructor
 * overwrites the "false" field default with whatever it is given, including null.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class EvaluateOptions implements Serializable {
    public String value;
    public String name;
    public String defaultValue = "false";

    public EvaluateOptions(String value, String name, String defaultValue) {
        this.value = value;
        this.name = name;
        this.defaultValue = defaultValue;
    }
}
