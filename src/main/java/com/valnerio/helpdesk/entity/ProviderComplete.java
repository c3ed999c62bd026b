/*
 * Holds form values as strings, including a verification code, plus one boolean launchPlanned
 * flag.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class ProviderComplete implements Serializable{
    //name: 工单量
    public String employees;
    public String scene;
    public String launchTime;
    public String email;
    public boolean launchPlanned;
    public String name;
    public String verifyCode;
}
