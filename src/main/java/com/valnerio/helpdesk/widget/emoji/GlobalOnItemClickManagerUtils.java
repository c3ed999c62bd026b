/*
 * Routes clicks from emoji grid pages into one EditText, shared through a lazily created
 * singleton. attachToEditText must be called before any click arrives, because the listener uses
 * mEditText without a null check. Attaching again changes the target for every listener, since
 * each listener from getOnItemClickListener reads the same field. A click on the last grid cell
 * sends a delete key press, and any other cell inserts the matching EmojiconData entry at the
 * cursor.
 */
package com.valnerio.helpdesk.widget.emoji;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.valnerio.helpdesk.widget.emoji.adapter.EmotionGridViewAdapter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class GlobalOnItemClickManagerUtils {
    /**
     * 需要插入的editor
     */
    private EditText mEditText;
    /**
     * Created on the first getInstance call. The second null check inside the lock stops two
     * threads that both saw null from creating two instances.
     */
    private static GlobalOnItemClickManagerUtils instance;

    public static GlobalOnItemClickManagerUtils getInstance(){
        if (instance == null) {
            synchronized (GlobalOnItemClickManagerUtils.class) {
                if (instance == null) {
                    instance = new GlobalOnItemClickManagerUtils();
                }
            }
        }
        return instance;
    }

    public void attachToEditText(EditText editText){
        this.mEditText = editText;
    }

    /**
     * 描述：设置表情每个页面的每一项的点击事件
     */
    public AdapterView.OnItemClickListener getOnItemClickListener(){
        return new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Clicks from grids with any other adapter type do nothing apart from the
                // instrumentation calls.
                if (parent.getAdapter() instanceof EmotionGridViewAdapter) {
                    EmotionGridViewAdapter emotionGridViewAdapter = (EmotionGridViewAdapter) parent
                            .getAdapter();
                    if (position == emotionGridViewAdapter.getCount() - 1) {// 如果点击了最后一个回退按钮,则调用删除键事件
                        // Only an ACTION_DOWN event is dispatched, with no matching ACTION_UP.
                        mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    } else {
                        // The value from getItem serves as the index into EMOJI_DATA.
                        Emojicon emoticonData = EmojiconData.EMOJI_DATA[emotionGridViewAdapter.getItem(position)];
                        String value = emoticonData.getEmoji();
                        int index = mEditText.getSelectionStart();
                        // The whole text is rebuilt from a plain String and set back, which drops
                        // any spans. The cursor then moves past the inserted emoji: at index 3, a
                        // two-char emoji puts it at 5.
                        StringBuilder stringBuilder = new StringBuilder(mEditText.getText().toString());
                        stringBuilder.insert(index, value);
                        mEditText.setText(stringBuilder.toString());
                        mEditText.setSelection(index + value.length());

                    }
                }


                NBSActionInstrumentation.onItemClickExit();
            }
        };
    }


}
