/*
 * Serializable notification settings for a device, covering on and off flags, a sound name,
 * vibration, and a quiet window given as from and to strings.
 */
package com.valnerio.helpdesk.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class UserMobileConfig implements Serializable {

    private static final long serialVersionUID = 1260017399945282887L;
    public Integer id;
    public String os;
    public boolean notifyOn;
    public boolean soundOn;
    public String sound;
    public boolean vibrateOn;
    public String quietFrom;
    public String quietTo;

    public String getOs() {
        // A null or empty os is replaced with "android" and stored, so this getter changes the
        // field on its first such read.
        if (TextUtils.isEmpty(os)) {
            os = "android";
        }
        return os;
    }
}
