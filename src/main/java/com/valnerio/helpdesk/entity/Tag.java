/*
 * Serializable tag record with a name, id, copyTo link and creation time.
 */
package com.valnerio.helpdesk.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Tag implements Serializable {

    private static final long serialVersionUID = 4531982110339830254L;

    public String name;
    public Integer id;

    @Expose
    public CopyTo copyTo;
    public String createdAt;
}
