/*
 * BaseLineProperty subclass that also carries a CustomField in obj.
 */
package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.widget.form.BaseLineProperty;

public class TicketProperty extends BaseLineProperty {

    public CustomField obj;
}
