/*
 * Serializable pair of an engineer id and that engineer's chat count.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 *Description: 坐席组在线接待数量
 */
public class EngineerChatCount implements Serializable{
    public int engineerId;
    public int count;
}
