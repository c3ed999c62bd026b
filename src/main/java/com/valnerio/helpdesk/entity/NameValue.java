package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * A name shown to the user and the value sent to the server, as in custom field options.
 */
public class NameValue implements Serializable {
    public String name;
    public String value;

    public NameValue() {
    }

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
