package com.valnerio.helpdesk.chat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valnerio.helpdesk.start.AppDriver;

import java.util.concurrent.Callable;

/** Finding things on the chat screens. */
class ChatScreens {

    /**
     * Runs the main looper until the activity shows the text; false after the timeout. Once it shows, the looper runs
     * a little longer: the waiting list shows its chats before it asks for its notifications, and drops any reload
     * asked for (by the socket) until both have come.
     */
    static boolean shows(final Activity activity, final String text) throws Exception {
        boolean shown = AppDriver.waitFor(8000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.texts(activity).contains(text);
            }
        });
        AppDriver.settle(500);
        return shown;
    }

    /** The row of a list under the root that shows the text, or null. */
    static View row(View root, String text) {
        if (root instanceof ListView) {
            ListView list = (ListView) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (has(list.getChildAt(i), text)) {
                    return list.getChildAt(i);
                }
            }
        }
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the list row that shows the text, as a user taps an item. */
    static boolean clickRow(View root, String text) {
        View row = row(root, text);
        if (row == null) {
            return false;
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        return list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    static boolean has(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (has(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
