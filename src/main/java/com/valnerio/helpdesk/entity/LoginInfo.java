/*
 * Holds login result fields. The IDs are boxed so absent values stay null, and the expiry time is
 * kept as an unparsed string.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class LoginInfo implements Serializable{

    /**
     * 【Integer】user_id：用户ID
     * 【Integer】engineer_id：工程师ID
     * 【String】expiry_time：认证码的过期时间
     * 【String】token：授权码
     */
	private static final long serialVersionUID = 5672789545984881800L;
	public Integer user_id;
	public Integer engineer_id;
	public String expiry_time;
	public String token;

}
