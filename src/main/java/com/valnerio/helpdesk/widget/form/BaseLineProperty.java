/*
 * Holds one form row's state in public mutable fields. FormLineAdapter reads them to draw the row
 * and writes content, isRemind, focus and formType back.
 */
package com.valnerio.helpdesk.widget.form;

import java.io.Serializable;

public abstract class BaseLineProperty implements Serializable {

    public String name;//属性行名称
    public String notes;//提示
    public Object value;//属性行值
    public String content;//内容
    public String regexpForValidation;//自定义类型的验证匹配
    public String fieldKey = "";//用来区分对应的key
    public boolean required;//是否必填

    public boolean isRemind;//为true时为提醒颜色
    public boolean isTextInfo;//为true时提示填写，否则提示选择

    public boolean editable=true;//是否可编辑

    public FormType formType = FormType.TEXT;//属性类型

    public boolean focus;


    public void setEditable(int editable) {
        // Any nonzero int counts as editable; only 0 disables the row.
        this.editable = (editable != 0);
    }
    public void setEditable(boolean editable) {
        this.editable = editable;
    }
    public BaseLineProperty() {
    }
}
