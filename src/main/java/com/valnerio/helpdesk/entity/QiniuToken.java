/*
 * Holds one upload token string, null until set.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class QiniuToken implements Serializable{

	/**
	 * qiniu_token：七牛上传uptoken
	 */
	public String qiniu_token;
}
