/*
 * Plain holder for a username, a new password and a verification code.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class ResetPassword implements Serializable {
    public String username;
    public String password;
    public String verifyCode;
}
