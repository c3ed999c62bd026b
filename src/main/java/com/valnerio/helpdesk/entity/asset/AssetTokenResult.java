/*
 * Result that pairs a token string with its provider and user.
 */
package com.valnerio.helpdesk.entity.asset;

import java.io.Serializable;

public class AssetTokenResult implements Serializable{
    public AssetProvider provider;
    public String _token;
    public AssetUser user;
}
