/*
 * Serializable record for an automated job template: numeric id, name, run interval in seconds,
 * creation time, unique string id and an active flag.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * 自动化作业模版
 */
public class WorkflowTemplate implements Serializable{

    private static final long serialVersionUID = -1174838031210367777L;

    //id
    public int id;

    //名称
    public String name;

    //时间，秒
    public int frequency;

    //创建时间
    public String createdAt;

    //唯一标示
    public String uId;

    //是否激活
    public boolean active;


}
