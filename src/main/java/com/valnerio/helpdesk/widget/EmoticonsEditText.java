/*
 * An EditText that, whenever non-empty text is set, swaps each
 * backslash-"ue"-plus-three-alphanumerics sequence for an inline image. The image is taken from
 * the drawable resource named by the sequence without its backslash. Empty or null text passes
 * through unchanged.
 */
package com.valnerio.helpdesk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 能显示表情的EditText control */
@NBSInstrumented
public class EmoticonsEditText extends EditText {

    public EmoticonsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoticonsEditText(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        if(!TextUtils.isEmpty(text)){
            super.setText(replace(text.toString()), type);
        }else{
            super.setText(text, type);
        }
    }

    private CharSequence replace(String text) {
        CharSequence result = text;
        try {
            SpannableString localSpannableString = new SpannableString(text);
            Matcher localMatcher = Pattern
                    .compile("\\\\ue[a-z0-9]{3}", Pattern.CASE_INSENSITIVE).matcher(text);
            String str;
            String resName;
            int start = 0;
            int end;
            while (localMatcher.find()) {
                str = localMatcher.group();
                // Dropping the leading backslash gives the drawable name, e.g. "ue415".
                resName = str.substring(1);

                BitmapFactory.Options opts = new BitmapFactory.Options();
                Bitmap bitmap = null;
                int resId = getContext().getResources().getIdentifier(resName, "drawable", getContext().getPackageName());
                bitmap = NBSBitmapFactoryInstrumentation.decodeResource(getContext().getResources(), resId, opts);
                ImageSpan localImageSpan = new ImageSpan(getContext(), bitmap);

                // Searching from start places the span on this match, and repeated identical codes
                // each get their own position.
                start = text.indexOf(str, start);
                end = start + str.length();
                if (start >= 0 && bitmap != null)
                    localSpannableString.setSpan(localImageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The next search begins at this match's last character, e.g. for two adjacent
                // six-character codes, start becomes 5 and the second is found at 6.
                start = end - 1;
            }
            // result changes only after the whole loop succeeds, so any exception leaves the plain
            // text without spans.
            result = localSpannableString;
        } catch (Exception e) {
        }

        return result;
    }


}
