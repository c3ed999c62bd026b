/*
 * Serializable holder for a single URL string field.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class SystemConstant implements Serializable {

    public String ewei_web_cometd_url;
}
