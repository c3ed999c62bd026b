/*
 * Subclass of BaseLineProperty that adds no fields or methods of its own.
 */
package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.widget.form.BaseLineProperty;

public class EngineerProperty extends BaseLineProperty{

}
