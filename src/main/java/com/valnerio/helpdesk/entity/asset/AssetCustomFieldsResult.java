/*
 * Holds asset custom field definitions, typed as the base CustomField, together with an empty
 * flag.
 */
package com.valnerio.helpdesk.entity.asset;

import com.valnerio.helpdesk.entity.CustomField;

import java.io.Serializable;
import java.util.ArrayList;

public class AssetCustomFieldsResult implements Serializable{
    public ArrayList<CustomField> list;
    public boolean empty;
}
