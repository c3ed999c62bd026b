/*
 * Drives solving a ticket under Robolectric against the StandInServer rule. A grab reply sent
 * through TicketService first puts the ticket in hand. The ticket's actions then lead through the
 * signature option into TicketSuggestActivity and TicketSignatureActivity. Results are handed back
 * with deliverResult from the innermost screen outward. The store is then checked for the solved
 * status and evaluation. A review action with a new rating closes the ticket.
 */
package com.valnerio.helpdesk.ticket;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.entity.TicketComment;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TicketSolveTest {
    /**
     * A new server per test method, whose store the assertions read.
     */
    @Rule
    public final StandInServer mServer = new StandInServer();

    /** Solving with a signature: the evaluation must be scored, then signed and uploaded; the solved ticket is then reviewed. */
    @Test
    public void solveWithEvaluationAndSignatureThenReview() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        User customer = TicketData.customer("王五", "wangwu@example.com");
        // Two tickets for the same customer; only the second one's id is used afterwards.
        TicketData.ticket("传真机卡纸", customer);
        final int id = TicketData.ticket("电话无拨号音", customer);
        TicketComment grab = new TicketComment();
        grab.content = "我来处理";
        grab.ticket = new Ticket();
        grab.ticket.id = id;
        // The grab is sent straight through TicketService rather than the UI, then given 500 ms
        // before the ticket is opened.
        TicketService.getInstance().sendTicketReply("grab", grab, null);
        AppDriver.settle(500);
        // Opened with 0 where the reply tests pass 1.
        TicketActivity ticket = TicketData.open(main, 0, id);

        TicketData.action(ticket, "处理完毕");
        AppDriver.settle(200);
        assertTrue(AppDriver.clickInDialog("签字确认"));
        Activity suggest = AppDriver.next(5000);
        assertEquals(TicketSuggestActivity.class, suggest.getClass());
        // The suggest screen gets a full second to settle before the first confirm.
        AppDriver.settle(1000);
        suggest.findViewById(R.id.tv_suggest_confirm).performClick();
        AppDriver.settle(200);
        // Collects every text in the latest dialog's window. Confirming with no score must show
        // the score-first message, and the texts are the failure message.
        String shown = AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("请您为本次服务评分后再点击提交"));
        // The warning dialog is closed before the form is filled and confirmed again.
        ShadowDialog.getLatestDialog().dismiss();
        ((RadioButton) suggest.findViewById(R.id.rb_suggest_solve)).setChecked(true);
        ((RatingBar) suggest.findViewById(R.id.rb_suggest_satisfaction)).setRating(5);
        ((EditText) suggest.findViewById(R.id.et_suggest_content)).setText("响应很快");
        // With solved checked, 5 stars and a suggestion, confirm now leads to
        // TicketSignatureActivity instead of the warning.
        suggest.findViewById(R.id.tv_suggest_confirm).performClick();

        final Activity sign = AppDriver.next(5000);
        assertEquals(TicketSignatureActivity.class, sign.getClass());
        // Draws on the signature pad before confirming.
        AppDriver.drag(sign.findViewById(R.id.sp_sign_pad), 40, 120);
        sign.findViewById(R.id.tv_sign_confirm).performClick();
        // The signature screen is polled for up to 8 s until it finishes after confirm.
        assertTrue(AppDriver.waitFor(8000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sign.isFinishing();
            }
        }));
        // The order matters: the signature result goes to the suggest screen first, then the
        // suggest result to the ticket.
        AppDriver.deliverResult(sign, suggest);
        AppDriver.deliverResult(suggest, ticket);
        // The success toast is awaited so the store is read only after the feedback has been sent.
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "意见反馈成功!".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        JsonObject t = mServer.store.get("tickets", id);
        assertEquals("solved", t.get("status").getAsString());
        // The 5-star rating is stored as the string "5".
        assertEquals("5", t.getAsJsonObject("ticketEvaluate").get("score").getAsString());
        assertEquals("响应很快", t.getAsJsonObject("ticketEvaluate").get("suggestion").getAsString());
        AppDriver.settle(500);

        // The review screen reuses the suggest layout's ids. Its rating of 4 replaces the score
        // and the ticket becomes closed.
        TicketData.action(ticket, "审核工单");
        final Activity review = AppDriver.next(5000);
        AppDriver.settle(300);
        ((RadioButton) review.findViewById(R.id.rb_suggest_solve)).setChecked(true);
        ((RatingBar) review.findViewById(R.id.rb_suggest_satisfaction)).setRating(4);
        review.findViewById(R.id.tv_suggest_confirm).performClick();
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return review.isFinishing();
            }
        }));
        assertEquals("closed", mServer.store.get("tickets", id).get("status").getAsString());
        assertEquals("4", mServer.store.get("tickets", id).getAsJsonObject("ticketEvaluate").get("score").getAsString());
    }
}
