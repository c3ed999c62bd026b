/*
 * Plain serializable pair of primitive ints; both read 0 when unset.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class EngineerTicketCount implements Serializable{

	/**
	 * 【int】engineerId：工程师ID
	 * 【int】count：工单数
	 */
	public int engineerId;
	public int count;
}
