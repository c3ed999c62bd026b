/*
 * Describes one published app version: display name, numeric code, download URL, target OS,
 * release notes, a custom build label and whether updating is forced.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class VersionInfo implements Serializable{

    private static final long serialVersionUID = 4107318515916428033L;

    public int id;

    public String versionName;

    public int versionCode;

    public String url;

    public String createdAt;

    public String os;

    public boolean forcedUpdate;

    public String description;

    public String customizedVersion;
}
