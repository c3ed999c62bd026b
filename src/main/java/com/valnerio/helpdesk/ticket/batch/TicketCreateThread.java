/*
 * Creates a list of tickets one at a time on its own thread and reports progress through EventBus.
 * run takes the ticket at index, starts an asynchronous request for it, and then blocks in
 * onPause. When the ticket has attachments, those are copied before the create request. Each
 * request callback advances index and calls resumeThread, which wakes the loop for the next
 * ticket. The lock and the resumed flag hand control from callback to loop, so a callback that
 * finishes before run reaches onPause is not lost. When index passes the end, or the list is null
 * or empty, a notification carrying threadType is posted and the thread ends; tickets created
 * successfully collect in successList.
 */
package com.valnerio.helpdesk.ticket.batch;

import com.valnerio.helpdesk.entity.Attachment;
import com.valnerio.helpdesk.entity.CreateTicketResult;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.service.DownloadService;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TicketCreateThread extends Thread {

    /**
     * 打印日志使用的标签
     */
    private static final String TAG = TicketCreateThread.class.getSimpleName();

    /**
     * 工单数据列表
     */
    private List<Ticket> ticketList;

    /**
     * 批量创建成功的列表
     */
    private ArrayList<Ticket> successList = new ArrayList<>();

    private final Object lock = new Object();

    /**
     * Set by resumeThread and cleared by onPause, guarded by lock.
     */
    private boolean resumed = false;

    /**
     * 线程的暂停标记
     */
    private boolean pause = false;

    /**
     * 第几条工单
     */
    private int index;

    /**
     * 批量创建/拆分工单
     */
    private int threadType;

    public TicketCreateThread(List<Ticket> list, int type) {
        // 复制一份工单列表
        this.ticketList = Utils.deepCopyList(list);
        this.threadType = type;
        pause = false;
        successList.clear();
        index = 0;
    }

    /**
     * 获取批量创建成功的工单列表
     *
     * @return 工单列表
     */
    public ArrayList<Ticket> getSuccessList() {
        // Returns the live list that the callbacks append to, not a snapshot, so reading it while
        // the thread runs can show tickets still being added.
        return successList;
    }

    /**
     * 暂停线程的方法,只设置标记,run方法的循环通过这个标记判断是否继续执行.
     */
    public void pauseThread() {
        // Takes effect only when run next checks its loop condition; a thread already blocked in
        // onPause stays blocked until resumeThread is called.
        pause = true;
    }

    /**
     * 恢复线程.
     */
    public void resumeThread() {
        synchronized (lock) {
            // The flag keeps the resume even if run has not reached onPause yet.
            resumed = true;
            lock.notify();
        }
    }

    /**
     * 暂停线程的方法,等待执行其他线程任务
     */
    void onPause() {
        synchronized (lock) {
            try {
                // Waits until resumeThread has run; an interrupt stops the loop.
                while (!resumed) {
                    lock.wait();
                }
                // Cleared so that the next onPause waits for the next ticket's resume instead of
                // passing straight through.
                resumed = false;
            } catch (InterruptedException e) {
                LogUtils.e(TAG, e.toString());
                // With no resume coming to drive the next ticket, setting pause makes run leave
                // its loop once this returns.
                pause = true;
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void run() {
        super.run();
        while (!pause) {
            // Reaching this with index equal to the size is the normal end; for example, with 3
            // tickets the third callback sets index to 3, and the next pass posts the notification
            // and returns.
            if (ticketList == null || ticketList.isEmpty() || index >= ticketList.size()) {
                EventBusNotify notify = new EventBusNotify();
                notify.type = threadType;
                EventBus.getDefault().post(notify);
                return;
            }
            try {
                Ticket ticket = ticketList.get(index);
                // 打印工单的id
                LogUtils.i(TAG, "开始创建：" + ticket.uId);
                // 如果有附件，先拷贝附件
                if (ticket.ticketComment != null && ticket.ticketComment.attachments != null
                        && !ticket.ticketComment.attachments.isEmpty()) {
                    copyAttachmentThenCreate(ticket);
                } else {
                    createTicket(ticket);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.toString());
                // No callback will come for this ticket, so move on to the next one.
                ++index;
                continue;
            }
            // Blocks until a callback has advanced index and called resumeThread, so only one
            // ticket is in flight at a time.
            onPause();
        }
    }

    /**
     * 拷贝工单的附件
     *
     * @param ticket 工单
     */
    private void copyAttachmentThenCreate(final Ticket ticket) {
        List<Integer> ids = new ArrayList<>();
        for (Attachment attachment : ticket.ticketComment.attachments) {
            // Only the ids are sent; the copy request returns the ids of the new attachments in
            // result.
            ids.add(attachment.id);
        }
        // 拷贝附件
        DownloadService.getInstance().batchCopyAttachment(ids, new EweiCallBack.RequestListener<List<Integer>>() {
            @Override
            public void requestInfo(List<Integer> result, boolean isSuccess, boolean isNetWorkError) {
                if (!isSuccess || result == null) {
                    // 拷贝附件不成功的情况下，直接跳过创建
                    ++index;
                    // Without this call, run would stay blocked in onPause.
                    resumeThread();
                    return;
                }
                // 重新封装新的附件对象，id为复制后的附件id
                List<Attachment> attachments = new ArrayList<>();
                for (Integer i : result) {
                    // Each new Attachment carries only the copied id, so the other fields of the
                    // original attachments are dropped.
                    Attachment attachment = new Attachment();
                    attachment.id = i;
                    attachments.add(attachment);
                }
                // 清空附件，重新添加
                ticket.ticketComment.attachments.clear();
                ticket.ticketComment.attachments.addAll(attachments);

                // 拷贝好附件后，再执行创建
                createTicket(ticket);
            }
        });
    }

    /**
     * 创建工单
     *
     * @param ticket 工单
     */
    private void createTicket(final Ticket ticket) {
        TicketService.getInstance().createTicket(ticket, new EweiCallBack.RequestListener<CreateTicketResult>() {
            @Override
            public void requestInfo(CreateTicketResult result, boolean isSuccess, boolean isNetWorkError) {
                // 无论是否成功下一条
                ++index;
                // A ticketId of 0 is handled like a failed request; index has already moved on, so
                // this ticket is simply skipped.
                if (!isSuccess || result == null || result.ticketId == 0) {
                    resumeThread();
                    return;
                }
                // 创建成功加入成功队列
                successList.add(ticket);
                // 更新主线的列表创建成功数
                EventBusNotify notify = new EventBusNotify();
                notify.type = 2007;
                // 成功总数
                notify.obj = successList.size();
                EventBus.getDefault().post(notify);
                LogUtils.i(TAG, "ticketId: " + result.ticketId);
                resumeThread();
            }
        });
    }

}
