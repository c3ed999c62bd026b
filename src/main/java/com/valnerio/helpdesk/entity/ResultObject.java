/*
 * Generic wrapper that pairs a result of any type with a status string.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class ResultObject<T> implements Serializable {

    private static final long serialVersionUID = -5290325568756866529L;
    public T result;
    public String status;
}
