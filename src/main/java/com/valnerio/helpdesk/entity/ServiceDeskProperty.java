/*
 * Adds nothing to BaseLineProperty; it only gives it a separate type name.
 */
package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.widget.form.BaseLineProperty;

public class ServiceDeskProperty extends BaseLineProperty {
}
