/*
 * Opens the matching custom-field dialog for a field by switching on its type string. One dialog
 * is kept for each kind, created on first use and reused on later calls. Each call loads the field
 * and applies the current lock state. It then passes on whichever listeners are non-null and shows
 * the dialog. Lock and listeners must be set before showDialog, because they are only read at that
 * point.
 */
package com.valnerio.helpdesk.widget.customfielddialog;

import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.CustomField;

public class DialogManage {
    /**
     * Each dialog is built with the activity given on its first use. Later calls with another
     * activity still get the dialog bound to the first one.
     */
    private TextDialog textDialog;
    private OptionDialog opDialog;
    private MultiOptionDialog mOptionDialog;
    private CascadeOptionDialog cascadeOptionDialog;
    private DateToDateDialog dateToDateDialog;
    private CheckDialog checkDialog;
    private DateTimeDialog dateTimeDialog;
    private DateDialog dateDialog;
    private MultiLineDialog multiLineDialog;
    /**
     * Passed to a dialog only when non-null. After reSetListener, a dialog that already received a
     * listener keeps it.
     */
    private AbstractCustomFieldDialog.ReturnListener returnListener;
    private AbstractCustomFieldDialog.ReturnValueListener valueListener;
    /**
     * Applied through setOnlyShow on every showDialog call, so a change takes effect the next time
     * any dialog is opened.
     */
    private boolean isLock;

    public void setIsLock(boolean isLock) {
        this.isLock = isLock;
    }

    public void setReturnListener(AbstractCustomFieldDialog.ReturnListener returnListener) {
        this.returnListener = returnListener;
    }

    public void setReturnValueListener(AbstractCustomFieldDialog.ReturnValueListener valueListener) {
        this.valueListener = valueListener;
    }

    public void reSetListener() {
        this.valueListener = null;
        this.returnListener = null;
    }

    /**
     * Returns null, without showing anything, for a null field or a type not listed below.
     * Otherwise it returns the dialog it just showed.
     */
    public AbstractCustomFieldDialog showDialog(BaseActivity activity, CustomField field) {
        if (field == null) {
            return null;
        }
        switch (field.type) {
            // These ten types all share the single TextDialog.
            case "text":
            case "ip":
            case "number":
            case "email":
            case "decimal":
            case "phone":
            case "mobile_phone":
            case "url":
            case "currency":
            case "regexp":
                if (textDialog == null) {
                    textDialog = new TextDialog(activity);
                }
                // updateData runs before setOnlyShow. That way the lock state is reapplied on each
                // call, even when updateData skips reloading because the field matches.
                textDialog.updateData(field);
                textDialog.setOnlyShow(isLock);
                if (returnListener != null) {
                    textDialog.setReturnListener(returnListener);
                }
                if (valueListener != null) {
                    textDialog.setReturnValueListener(valueListener);
                }
                textDialog.showDialog();
                return textDialog;

            case "textarea":
                if (multiLineDialog == null) {
                    multiLineDialog = new MultiLineDialog(activity);
                }
                multiLineDialog.updateData(field);
                multiLineDialog.setOnlyShow(isLock);
                if (returnListener != null) {
                    multiLineDialog.setReturnListener(returnListener);
                }
                if (valueListener != null) {
                    multiLineDialog.setReturnValueListener(valueListener);
                }
                multiLineDialog.showDialog();
                return multiLineDialog;
            case "date":
                if (dateDialog == null) {
                    dateDialog = new DateDialog(activity);
                }
                dateDialog.updateData(field);
                dateDialog.setOnlyShow(isLock);
                if (returnListener != null) {
                    dateDialog.setReturnListener(returnListener);
                }
                if (valueListener != null) {
                    dateDialog.setReturnValueListener(valueListener);
                }
                dateDialog.showDialog();
                return dateDialog;
            case "options":
                if (opDialog == null) {
                    opDialog = new OptionDialog(activity);
                }
                opDialog.updateData(field);
                opDialog.setOnlyShow(isLock);
                if (returnListener != null) {
                    opDialog.setReturnListener(returnListener);
                }
                if (valueListener != null) {
                    opDialog.setReturnValueListener(valueListener);
                }
                opDialog.showDialog();
                return opDialog;

            case "multi_options":
                if (mOptionDialog == null) {
                    mOptionDialog = new MultiOptionDialog(activity);
                }
                mOptionDialog.updateData(field);
                mOptionDialog.setOnlyShow(isLock);
                if (returnListener != null) {
                    mOptionDialog.setReturnListener(returnListener);
                }
                if (valueListener != null) {
                    mOptionDialog.setReturnValueListener(valueListener);
                }
                mOptionDialog.showDialog();
                return mOptionDialog;

            case "checkbox":
                if (checkDialog == null) {
                    checkDialog = new CheckDialog(activity);
                }
                checkDialog.updateData(field);
                checkDialog.setOnlyShow(isLock);
                if (returnListener != null) {
                    checkDialog.setReturnListener(returnListener);
                }
                if (valueListener != null) {
                    checkDialog.setReturnValueListener(valueListener);
                }
                checkDialog.showDialog();
                return checkDialog;

            // "date_to_date" opens DateToDateDialog. The asset variant is not created anywhere in
            // this switch.
            case "date_to_date":
                if (dateToDateDialog == null) {
                    dateToDateDialog = new DateToDateDialog(activity);
                }
                dateToDateDialog.updateData(field);
                dateToDateDialog.setOnlyShow(isLock);
                if (returnListener != null) {
                    dateToDateDialog.setReturnListener(returnListener);
                }
                if (valueListener != null) {
                    dateToDateDialog.setReturnValueListener(valueListener);
                }
                dateToDateDialog.showDialog();
                return dateToDateDialog;

            case "cascade_options":
                if (cascadeOptionDialog == null) {
                    cascadeOptionDialog = new CascadeOptionDialog(activity);
                }
                cascadeOptionDialog.updateData(field);
                cascadeOptionDialog.setOnlyShow(isLock);
                if (returnListener != null) {
                    cascadeOptionDialog.setReturnListener(returnListener);
                }
                if (valueListener != null) {
                    cascadeOptionDialog.setReturnValueListener(valueListener);
                }
                cascadeOptionDialog.showDialog();
                return cascadeOptionDialog;

            // "date_time" opens the single date-time picker dialog, whose confirmed value is the
            // picker's time string.
            case "date_time":
                if (dateTimeDialog == null) {
                    dateTimeDialog = new DateTimeDialog(activity);
                }
                dateTimeDialog.updateData(field);
                dateTimeDialog.setOnlyShow(isLock);
                if (returnListener != null) {
                    dateTimeDialog.setReturnListener(returnListener);
                }
                if (valueListener != null) {
                    dateTimeDialog.setReturnValueListener(valueListener);
                }
                dateTimeDialog.showDialog();
                return dateTimeDialog;

            // Unknown types fall through here, and the caller gets null.
            default:
                return null;
        }
    }

}
