/*
 * Represents one provider record. The contact and name fields start as empty strings, while the
 * domains, dates and flags stay null until set.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class ProviderInfo implements Serializable{

	/**
	 * 【Integer】id：商户编号
	 * 【String】contactName：联系人
	 * 【String】contactPhone：联系方式
	 * 【String】createdAt：创建时间
	 * 【String】updatedAt：更新时间
	 * 【String】aloneDomain：商户的独立域名
	 * 【Boolean】independent：是否独立商户
	 * 【String】name：公司名称
     * 【String】phone:公司电话
	 * 【String】subDomain：商户的二级域名
	 * 【Boolean】valid：是否有效
	 */
	private static final long serialVersionUID = 8545372008430428974L;
	public Integer id;
	public String contactName = "";
    public String contactPhone = "";
    public String createdAt;
	public String updatedAt;
	public String aloneDomain;
	/**
	 * Boxed Boolean, so independent and valid each have three states: true, false, and null when
	 * unknown.
	 */
	public Boolean independent;
	public String name = "";
    public String phone = "";
	public String subDomain;
	public Boolean valid;
}
