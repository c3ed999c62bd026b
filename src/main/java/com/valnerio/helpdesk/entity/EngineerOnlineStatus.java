/*
 * Carries one user's presence and login state on web, iOS and Android as small integer codes, as
 * listed in the field notes below.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class EngineerOnlineStatus implements Serializable{

	/**
	 * webOnline:是否web在线，1表示登录，2表示离开，0表示未登录
	 * iosOnline:是否ios在线，1表示登录，2表示离开，0表示未登录
	 * androidOnline:是否android在线，1表示登录，2表示离开，0表示未登录
	 * webLogin:是否web登录，1表示登录，2表示换设备登录，3表示退出登录，0表示未登录
	 * iosLogin:是否ios登录，1表示登录，2表示换设备登录，3表示退出登录，0表示未登录
	 * androidLogin:是否android登录，1表示登录，2表示换设备登录，3表示退出登录，0表示未登录
	 */
	public int userId;
	/**
	 * The status fields are boxed, so a missing value is null, which is distinct from code 0.
	 */
	public Integer webOnline;
	public Integer iosOnline;
	public Integer androidOnline;
	public Integer webLogin;
	public Integer iosLogin;
	public Integer androidLogin;
}
