package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * Desk and merchant names with the logo address. The snake_case matches the JSON.
 */
public class ProviderLogoInfo implements Serializable{

	/**
	 * name 服务台名称
	 * provider_name 商户名称
	 * provider_logo 商户logo地址
	 */
	public String name;
	public String provider_name;
	public String provider_logo;
}
