/*
 * Asset-specific subtype of CustomField that adds no members of its own.
 */
package com.valnerio.helpdesk.entity.asset;

import com.valnerio.helpdesk.entity.CustomField;

import java.io.Serializable;

public class AssetCustomFields extends CustomField implements Serializable{

}
