/*
 * Holds an error identifier, its description and a URL as strings, all null when absent.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class HttpJsonInfo implements Serializable{

	public String error;
	public String error_description;
	public String error_url;
}
