/*
 * Pairs a user ID with a code string; user_id reads 0 when unset.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class LoginCode implements Serializable{
	//user_id：用户ID
	//code：授权码
	public int user_id;
	public String code;
}
