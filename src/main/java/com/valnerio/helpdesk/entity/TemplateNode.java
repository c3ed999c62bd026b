/*
 * Serializable node that gives a position and the engineer and service desk placed there; the
 * no-arg constructor leaves every field null.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class TemplateNode implements Serializable {


    private static final long serialVersionUID = 6460587607443614170L;
    public Integer id;
    public Integer position;
    public Engineer engineer;
    public ServiceDesk servicedesk;

    public TemplateNode() {
    }
}
