/*
 * Maps a provider ID to its domain string; the ID defaults to 0.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class ProviderUrlInfo implements Serializable{

	/**
	 * domain：商户操作路径
	 * providerId：商户id编号
	 */
	public int providerId;
	public String domain;
}
