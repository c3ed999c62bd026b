/*
 * Edit text that notifies one registered callback after a paste from the context menu; the default
 * paste runs first, so the callback sees the pasted text, and the result from super is returned
 * unchanged.
 */
package com.valnerio.helpdesk.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class PasteEditText extends AppCompatEditText {
    private IClipCallback clipCallback;

    private static final String TAG = "PasteEditText";

    public PasteEditText(Context context) {
        super(context);
    }

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.paste:
                if (null != clipCallback) {
                    clipCallback.onPaste();
                }
                break;
        }
        return consumed;
    }

    /**
     * Replaces any earlier callback; only one is held at a time.
     */
    public void addClipCallback(IClipCallback clipCallback) {
        this.clipCallback = clipCallback;
    }

    public void removeClipCallback() {
        this.clipCallback = null;
    }
    public interface IClipCallback {
        void onPaste();
    }
}
