/*
 * Holds a success flag with a list of provider ID and domain pairs.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class ProviderListResult implements Serializable{

	public boolean success;
	public List<ProviderUrlInfo> providers;
}
