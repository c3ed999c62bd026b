/*
 * Generic push envelope holding a channel name plus a payload of type T.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class PushInfo<T> implements Serializable {
    private static final long serialVersionUID = 4069705551261692460L;
    public String channel;
    public T data;
}
