package com.valnerio.helpdesk.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.TokenResult;
import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.SplashActivity;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.MultiPush;
import com.valnerio.helpdesk.globalnotify.GlobalNotifyActivity;
import com.valnerio.helpdesk.otherui.PushIndexActivity;
import com.valnerio.helpdesk.start.AppDriver;
import com.valnerio.helpdesk.ticket.TicketActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public final StandInServer mServer = new StandInServer();
    /**
     * The list is synchronized because onEvent can add from the posting thread while the test
     * thread polls it.
     */
    private final List<EventBusNotify> mEvents = Collections.synchronizedList(new ArrayList<EventBusNotify>());

    /** Hears the app's EventBus events, as its screens do. */
    public class Listener {
        /**
         * No thread mode is given, so EventBus calls this on whichever thread posts the event, not
         * necessarily the test thread.
         */
        @Subscribe
        public void onEvent(EventBusNotify event) {
            mEvents.add(event);
        }
    }

    /**
     * Only pushedMessagesPostTheirEvents registers this listener, but tearDown unregisters it
     * after every test.
     */
    private final Listener mListener = new Listener();

    @After
    public void tearDown() throws Exception {
        // The default EventBus is one instance for the whole process, so a listener left
        // registered would keep collecting events into later tests.
        EventBus.getDefault().unregister(mListener);
    }

    /** Job 5: a message of each push service reaches PushMessageDao, which posts the ticket or chat event, for this user only. */
    @Test
    public void pushedMessagesPostTheirEvents() throws Exception {
        // The asserts below expect messages carrying userId 1 to post events and the one carrying
        // userId 2 to post nothing.
        AppDriver.logIn(mServer);
        final Application app = RuntimeEnvironment.getApplication();
        // Registering after logIn means events posted during login are not collected, only those
        // that follow.
        EventBus.getDefault().register(mListener);
        // Polls for up to 5000 ms until JPush reports a non-empty registration id, and only then
        // delivers messages.
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JPushInterface.getRegistrationID(app).length() > 0;
            }
        }));

        // A message for userId 2 must post no 5001 event; absence cannot be polled for, so the
        // test settles 300 ms and then checks once.
        assertTrue(JPushInterface.deliverMessage(app, "{\"type\":\"ticket_assign_to_engineer\",\"userId\":2,\"targetId\":7}", null));
        AppDriver.settle(300);
        assertFalse(hasEvent(5001));
        // The same type padded with spaces, now for userId 1, is expected to post 5001.
        assertTrue(JPushInterface.deliverMessage(app, "{\"type\":\" ticket_assign_to_engineer \",\"userId\":1,\"targetId\":7}", null));
        assertTrue(waitForEvent(5001));
        // Cleared so the chat_request check is not met by an event from the ticket messages above.
        mEvents.clear();
        assertTrue(JPushInterface.deliverMessage(app, "{\"type\":\"chat_request\",\"userId\":1,\"targetId\":3}", null));
        assertTrue(waitForEvent(3009));

        // the Xiaomi and Huawei services, once registered as the device's services would be
        MiPushClient.registerPush(app, "id", "key");
        AppDriver.settle(300);
        mEvents.clear();
        // A ticket_change message with ticketIds [3,4] is expected to post type 20011, and the
        // first collected event's obj must print as "[3, 4]".
        assertTrue(MiPushClient.deliverMessage(app, "{\"type\":\"ticket_change\",\"changeType\":\"update\",\"userId\":1,\"ticketIds\":[3,4]}"));
        assertTrue(waitForEvent(20011));
        assertEquals("[3, 4]", String.valueOf(mEvents.get(0).obj));

        // The Huawei client connects through an Activity, so a bare one is launched with an empty
        // intent; the token result is ignored and the settle below gives the registration time.
        HMSAgent.connect(AppDriver.launch(Activity.class, new Intent()), new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                HMSAgent.Push.getToken(new GetTokenHandler() {
                    @Override
                    public void onResult(int retCode, TokenResult token) {
                    }
                });
            }
        });
        AppDriver.settle(300);
        mEvents.clear();
        // A ticket_solved message is expected to post the same 5001 type as
        // ticket_assign_to_engineer.
        assertTrue(HMSAgent.Push.deliverMessage(app, "{\"type\":\"ticket_solved\",\"userId\":1,\"targetId\":9}"));
        assertTrue(waitForEvent(5001));
    }

    /** Tapping a ticket notification opens the ticket, a comment notification the messages; a chat one with the app behind brings up the launcher. */
    @Test
    public void notificationTaps() throws Exception {
        // Each tap is a broadcast to a receiver class, and AppDriver.nextIntent returns the intent
        // of the activity the receiver then starts.
        AppDriver.logIn(mServer);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(tap(TicketPushReceiver.class, "ticket_assign_to_engineer", 12));
        Intent ticket = AppDriver.nextIntent();
        assertEquals(TicketActivity.class.getName(), ticket.getComponent().getClassName());
        // The int targetId 12 given to tap arrives on TicketActivity as the string extra "12".
        assertEquals("12", ticket.getStringExtra("ticketId"));
        assertTrue(ticket.getBooleanExtra("ticket_frompush", false));

        app.sendBroadcast(tap(TicketPushReceiver.class, "ticket_comment", 12));
        assertEquals(GlobalNotifyActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());

        // the app in the background, its task gone
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        // Marking the app's only process as cached makes it look backgrounded, and the chat tap
        // then starts SplashActivity instead of a chat screen.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        app.sendBroadcast(tap(ChatPushReceiver.class, "chat_message", 5));
        assertEquals(SplashActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());
    }

    /** The deep link helpdesk://open reaches PushIndexActivity, which opens the app through the launcher when it is not running. */
    @Test
    public void deepLinkOpensTheApp() throws Exception {
        // Starts without logging in, so the app is not running when the link arrives.
        AppDriver.freshProcess();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("helpdesk://open"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link, 0);
        // With CATEGORY_BROWSABLE added, exactly one activity must resolve the link, and it must
        // be PushIndexActivity.
        assertEquals(1, found.size());
        assertEquals(PushIndexActivity.class.getName(), found.get(0).activityInfo.name);
        Activity index = AppDriver.launch(PushIndexActivity.class, link);
        // PushIndexActivity finishes itself, and the next activity within 5000 ms must be
        // SplashActivity.
        assertTrue(index.isFinishing());
        Activity splash = AppDriver.next(5000);
        assertEquals(SplashActivity.class, splash.getClass());
    }

    /**
     * Builds an explicit broadcast to the given receiver class, with a MultiPush under
     * "chat_info_notification" whose userId is always 1.
     */
    private static Intent tap(Class<?> receiver, String type, int targetId) {
        MultiPush push = new MultiPush();
        push.type = type;
        push.userId = 1;
        push.targetId = targetId;
        return new Intent(RuntimeEnvironment.getApplication(), receiver).putExtra("chat_info_notification", push);
    }

    /**
     * Polls hasEvent for up to 5000 ms and returns whether the type appeared.
     */
    private boolean waitForEvent(final int type) throws Exception {
        return AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hasEvent(type);
            }
        });
    }

    /** The screens behind also post events (the socket's, the counts'); a test looks for the push's own. */
    private boolean hasEvent(int type) {
        // Iterates a copy because walking a synchronized list without holding its lock can throw
        // ConcurrentModificationException; the ArrayList constructor takes the snapshot through
        // the list's synchronized toArray.
        for (EventBusNotify e : new ArrayList<>(mEvents)) {
            if (e.type == type) {
                return true;
            }
        }
        return false;
    }
}
