/*
 * Holds the registration response: a URL, the provider ID as a string, and a nested
 * ProviderRegisterInfo.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class ProviderRegisterResult implements Serializable {
    public String url;

    public String providerId;

    public ProviderRegisterInfo providerRegisterInfo;

}
