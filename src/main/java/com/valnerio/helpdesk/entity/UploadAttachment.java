/*
 * Tracks one attachment upload with its local path, progress text, resulting attachment and a
 * cancel flag.
 */
package com.valnerio.helpdesk.entity;

import android.view.View;

import java.io.Serializable;

public class UploadAttachment implements Serializable{

    private static final long serialVersionUID = 4426700597360848338L;
    public String type;
    public String localUrl;
    public String ulProgress;
    /**
     * Because it is transient, the view is dropped whenever the object is serialized.
     */
    public transient View tvProgress;
    public Attachment attachment;
    public String key;
    public String content;
    /**
     * Volatile, so a cancel set on one thread is seen by reads on another without locking.
     */
    public volatile boolean isCancel = false;
}
