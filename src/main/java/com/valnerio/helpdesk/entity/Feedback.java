/*
 * Carries one feedback submission as four free-form strings, each null until set; nothing here
 * validates them.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class Feedback implements Serializable{

	/**
	 * title：主题
     * email：邮箱
     * mobilePhone：联系方式
     * content：问题或建议 
	 */
	private static final long serialVersionUID = 1982177186608631945L;
	public String title;
	public String email;
	public String mobilePhone;
    public String content;
}
