/*
 * Turns push payloads into in-app chat alerts. A JSON string posted with what 0 to the main-thread
 * Handler is parsed by resolveInfo into a PushProvider. doPush passes it to procPushInfo only
 * while the app is in the foreground, and procPushInfo picks the reaction by type: ringing or
 * vibrating, posting EventBus events, or fetching pending notifications to show an accept/reject
 * dialog whose buttons call ChatService. Ringing depends on the device ringer mode and on a static
 * UserMobileConfig that updateConfig sets or that is fetched lazily. A static last-ring time,
 * fetch flag and current dialog are shared across calls.
 */
package com.valnerio.helpdesk.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiHelpDeskApplication;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.NotificationResult;
import com.valnerio.helpdesk.entity.Notifications;
import com.valnerio.helpdesk.entity.PushInfo;
import com.valnerio.helpdesk.entity.PushProvider;
import com.valnerio.helpdesk.entity.UserMobileConfig;
import com.valnerio.helpdesk.service.ChatService;
import com.valnerio.helpdesk.service.EngineerService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.NotificationConfigUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Reached through getInstance; its static fields hold the state described below, so every caller
 * sees the same throttle, config and dialog.
 */
public class ChatHandle {
	private final static String TAG = "ChatHandle";
	/**
	 * Created on the first getInstance call under the class lock and never replaced.
	 */
	private static ChatHandle instance;
	/**
	 * Created lazily in getHandler and bound to the main looper, so handleMessage runs on the UI
	 * thread whichever thread sends the message.
	 */
	private Handler baseHandler;

	/**
	 * Cached notification preferences; null until updateConfig runs or a fetch returns data, and
	 * while null ringAndVibration vibrates and plays sound without checking quiet time.
	 */
	private static UserMobileConfig mConfig;
	/**
	 * Set before a config request and cleared in its callback, so at most one request is in flight
	 * at a time.
	 */
	private static boolean isGetingConfig;

	/**
	 * The single dialog this class keeps open; showing a new one dismisses the previous.
	 */
	private static AlertDialog chatAlertDialog;

	/**
	 * Throttle window in milliseconds; a ring attempt less than this long after the previous
	 * attempt is dropped.
	 */
	private static final int MAX_RING_TIME = 1500;

	/**
	 * Time of the last ring attempt, updated even when the attempt is dropped; it starts at 0, so
	 * the first call always rings.
	 */
	private static long lastTime;

	/**
	 * Lazy singleton; synchronized so two threads cannot both see null and create two instances.
	 */
	public static synchronized ChatHandle getInstance() {
		if (instance == null) {
			instance = new ChatHandle();
		}
		return instance;
	}

	/**
	 * Synchronized for the same reason, so only one Handler is ever created.
	 */
	public synchronized Handler getHandler() {
		if (baseHandler == null) {
			baseHandler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					// Only what 0 is handled; msg.obj must be non-null because toString is called
					// on it.
					if (msg.what == 0) {
						String push = msg.obj.toString();
						LogUtils.i("doPush", "handleMessage: " + push);

						// A null result from resolveInfo makes doPush return at once.
						PushProvider provider = resolveInfo(push);
						// Uses the application context from EweiDeskInfo instead of any context
						// tied to the message.
						getInstance().doPush(EweiDeskInfo.getDeskApplication(), provider);

					}
				}
			};
		}
		return baseHandler;
	}

	public void doPush(Context context, PushProvider provider) {
		// Null provider or context ends processing with no sound and no events.
		if (provider == null || context == null) return;

		LogUtils.i(TAG, "doPush: " + GsonUtils.getGsonUtils().toJson(provider));

		// 如果在前台，才显示内容
		if (Utils.isForeground(context)) {
			// Background pushes stop here, so nothing rings and no event is posted for them.
			procPushInfo(context, provider);
		}
	}

	/**
	 * Describes a JSON array of PushInfo wrapping PushProvider; held statically so the anonymous
	 * TypeToken subclass is built once.
	 */
	private static final TypeToken<List<PushInfo<PushProvider>>> TYPE_TOKEN = new TypeToken<List<PushInfo<PushProvider>>>() {
	};

	/**
	 * 解析Push中的数据
	 */
	private static PushProvider resolveInfo(String json) {
		// Only the first array element's data is used. A two-element array yields the first
		// entry's data, an empty array or a first entry without data yields null, and malformed
		// JSON is logged and yields null.
		PushProvider pushProvider = null;
		List<PushInfo<PushProvider>> list = null;
		try {
			// Only JsonSyntaxException is caught; any other exception from parsing reaches the
			// caller.
			list = GsonUtils.getGsonUtils().fromJson(json, TYPE_TOKEN.getType());
		} catch (JsonSyntaxException e) {
			LogUtils.e(TAG, e.toString());
		}
		if (list != null && list.size() > 0) {
			PushInfo<PushProvider> info = list.get(0);
			if (info.data != null) {
				pushProvider = info.data;
			}
		}
		return pushProvider;
	}

	/**
	 * Chooses the reaction from provider.type; an empty type or a type not listed in the switch
	 * does nothing.
	 */
	private void procPushInfo(Context context, PushProvider provider) {
		if (provider == null || context == null) {
			return;
		}
		if (!TextUtils.isEmpty(provider.type)) {
			switch (provider.type) {
				// 申请会话
				case "request_chat": {
					// Rings only when no chat slot is free, but the event is posted whatever the
					// count.
					if (provider.usableChatCount == 0) {
						// 可用会话数为0时提醒
						ringAndVibration(context, "request_chat");
					}
					EventBusNotify info = new EventBusNotify();
					info.type = 3009;
					EventBus.getDefault().post(info);
				}
				break;
				case "chat_message":
					// When not in the foreground, rings and returns without posting the event.
					if (!Utils.isForeground(context)) {
						// 不在最前，提醒
						ringAndVibration(context, "chat_new_notice");
						return;
					}
					// Example: push for chat 42 while chat 17 is open rings and posts 3008 with
					// the provider attached; if chat 42 is open, nothing happens, and a null
					// chatId also does nothing.
					if (provider.chatId != null && !Utils.equals(provider.chatId, ChatNewMsgPool.getNowChatId())) {
						// 不在该会话界面，提醒
						ringAndVibration(context, "chat_new_notice");
						EventBusNotify info = new EventBusNotify();
						info.type = 3008;
						info.obj = provider;
						EventBus.getDefault().post(info);
					}
					break;
				case "chat_new_notice":
					if (!Utils.isForeground(context)) {
						// 不在最前，提醒
						ringAndVibration(context, "chat_new_notice");
						return;
					}
					// Same as chat_message, but also skipped when the sender id equals the
					// logged-in user id, so the user's own messages never ring; a missing user
					// compares "" with the user id.
					if (provider.chatId != null && !Utils.equals(provider.chatId, ChatNewMsgPool.getNowChatId())
							&& !Utils.equals((provider.user != null ? provider.user.id : ""), EweiDeskInfo.getUserId())) {
						// 不在该会话界面，提醒
						LogUtils.i(TAG, "procPushInfo: " + EweiDeskInfo.getUserId() + "," + (provider.user != null ? provider.user.id : ""));
						ringAndVibration(context, "chat_new_notice");
						EventBusNotify info = new EventBusNotify();
						info.type = 3008;
						info.obj = provider;
						EventBus.getDefault().post(info);
					}
					break;

				case "chat_time_out_warning": {
					// 会话超时警告
					ringAndVibration(context, "request_chat");
					// Passes provider.id, not chatId, as the chat id to match, with type
					// "warning", so any notification for that id opens the dialog.
					getChatNotification(context, "warning", String.valueOf(provider.id), "");

					EventBusNotify info2 = new EventBusNotify();
					info2.type = 30013;
					EventBus.getDefault().post(info2);
				}
				break;

				// Always rings; force_transfer only posts 30010 and shows no dialog, while other
				// modes show a dialog only when invitedUserIds matches the logged-in user.
				case "chat_invite":
					ringAndVibration(context, "chat_new_notice");
					if ("force_transfer".equals(provider.inviteChatMode)) {
						EventBusNotify info = new EventBusNotify();
						info.type = 30010;
						EventBus.getDefault().post(info);
					} else {
						if (!TextUtils.isEmpty(EweiDeskInfo.getUserId()) && Utils.equals(EweiDeskInfo.getUserId(), provider.invitedUserIds)) {
							EventBusNotify info2 = new EventBusNotify();
							info2.type = 30013;
							EventBus.getDefault().post(info2);
							// The notification type to match is inviteChatMode itself, so the
							// server's notification type must equal that mode for a dialog to
							// appear.
							getChatNotification(context, provider.inviteChatMode, String.valueOf(provider.chatId), provider.description);
						}
					}
					break;
				// Always rings, but only the invited user gets the event and a "transfer" dialog.
				case "chat_transfer":
					ringAndVibration(context, "chat_new_notice");
					if (!TextUtils.isEmpty(EweiDeskInfo.getUserId()) && Utils.equals(EweiDeskInfo.getUserId(), provider.invitedUserIds)) {
						getChatNotification(context, "transfer", String.valueOf(provider.chatId), provider.description);
						EventBusNotify info2 = new EventBusNotify();
						info2.type = 30013;
						EventBus.getDefault().post(info2);
					}
					break;
				case "pre_chat_assign": {
					// Rings with the "chat_new_notice" key, so the sound mapping below selects the
					// message sound for this case.
					ringAndVibration(context, "chat_new_notice");
					EventBusNotify info2 = new EventBusNotify();
					info2.type = 30010;
					EventBus.getDefault().post(info2);
				}
				break;
				// 会话关闭
				case "close_chat":
					// Closing a chat posts its event without ringing.
					EventBusNotify info3 = new EventBusNotify();
					info3.type = 30011;
					EventBus.getDefault().post(info3);
					break;
				case "ticket_change":
					// Needs a non-empty changeType and at least one ticket id; only "update" posts
					// an event carrying the id list, and other change types are ignored.
					if (!TextUtils.isEmpty(provider.changeType) && provider.ticketIds != null && provider.ticketIds.size() > 0) {
						if ("update".equals(provider.changeType)) {
							EventBusNotify info4 = new EventBusNotify();
							info4.type = 20011;
							info4.obj = provider.ticketIds;
							EventBus.getDefault().post(info4);
						}
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 响铃与震动功能
	 */
	private void ringAndVibration(Context context, String messageType) {

		// Example: attempts at 0, 1000 and 2200 ms when the last was long before: the first rings;
		// the second is dropped and sets lastTime to 1000; the third is only 1200 ms later, so it
		// is dropped too. A steady stream of pushes under 1.5 s apart stays silent.
		long nowTime = System.currentTimeMillis();
		if ((nowTime - lastTime) < MAX_RING_TIME) {
			lastTime = nowTime;
			return;
		}
		lastTime = nowTime;

		// 获取声音模式
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// If AudioManager is unavailable, normal ringer mode is assumed, so sound may still play.
		int ringerMode = AudioManager.RINGER_MODE_NORMAL;
		if (audioManager != null) {
			ringerMode = audioManager.getRingerMode();
		}

		// Silent mode does nothing; a ringer mode outside the three cases also does nothing.
		switch (ringerMode) {
			case AudioManager.RINGER_MODE_SILENT:
				// 静音模式，不处理，不震动、不响铃
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				// 只震动模式下，设置不处于勿扰模式下，则震动。
				// 否则，不震动。
				if (mConfig != null) {
					// In vibrate mode only vibration can happen, and only outside quiet time with
					// both vibrateOn and notifyOn set; messageType is ignored.
					if (!isQuietTime(mConfig)) {
						if (mConfig.vibrateOn) {
							if (mConfig.notifyOn) {
								// 开启消息通知按钮
								// 开启震动开关开关
								NotificationConfigUtils.vibrate(context,
										new long[]{0, 300, 500, 300}, false);
							}
						}
					}
				} else {
					// The fetch is asynchronous and cannot finish before this call returns, so
					// this alert vibrates unconditionally.
					requestUserMobileConfig();
					// 配置文件为空，显示全部功能
					NotificationConfigUtils.vibrate(context, new long[]{0, 300,
							500, 300}, false);

				}
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				// In normal mode with a config: nothing during quiet time or with notifyOn off;
				// otherwise vibrateOn and soundOn each decide their own part.
				if (mConfig != null) {
					// 如果处于免打扰时段，则需要进行消息处理(不提示)
					if (!isQuietTime(mConfig)) {
						if (mConfig.notifyOn) {
							// 开启消息通知按钮
							// 开启震动开关开关
							if (mConfig.vibrateOn) {
								NotificationConfigUtils.vibrate(context,
										new long[]{0, 300, 500, 300}, false);
							}
							if (mConfig.soundOn) {
								int raw_id;
								// Example: "chat_new_notice" maps to chat_message_audio and
								// "request_chat" to chat_assigned; an unknown key gives -1, which
								// is still passed to startMedia.
								switch (messageType) {
									case "request_chat":
									case "pre_chat_assign":
										raw_id = R.raw.chat_assigned;
										break;
									case "invite":
									case "chat_invite":
									case "chat_transfer":
									case "transfer":
									case "response_chat_time_out_warning":
									case "chat_time_out_warning":
									case "warning":
									case "force_transfer":
										raw_id = R.raw.chat_notify;
										break;
									case "chat_new_notice":
									case "chat_message":
										raw_id = R.raw.chat_message_audio;
										break;
									default:
										raw_id = -1;
										break;
								}
								NotificationConfigUtils.startMedia(context, raw_id);
							}
						}
					}
				} else {
					// Without a config, both vibration and sound always fire. The mapping below
					// repeats the one above, and the two must be changed together.
					requestUserMobileConfig();
					// 配置文件为空，显示全部功能
					NotificationConfigUtils.vibrate(context, new long[]{0, 300,
							500, 300}, false);
					int raw_id;
					switch (messageType) {
						case "request_chat":
						case "pre_chat_assign":
							raw_id = R.raw.chat_assigned;
							break;
						case "invite":
						case "chat_invite":
						case "chat_transfer":
						case "transfer":
						case "response_chat_time_out_warning":
						case "chat_time_out_warning":
						case "warning":
						case "force_transfer":
							raw_id = R.raw.chat_notify;
							break;
						case "chat_new_notice":
						case "chat_message":
							raw_id = R.raw.chat_message_audio;
							break;
						default:
							raw_id = -1;
							break;
					}
					NotificationConfigUtils.startMedia(context, raw_id);
				}
				break;
		}
	}

	/**
	 * 判断是否在免打扰时间
	 */
	private static boolean isQuietTime(UserMobileConfig quiteTime) {
		// 默认关闭免打扰(时间都没有设置)时间
		if (TextUtils.isEmpty(quiteTime.quietFrom)
				|| TextUtils.isEmpty(quiteTime.quietTo)
				|| (!TextUtils.isEmpty(quiteTime.quietFrom) && !TextUtils.isEmpty(quiteTime.quietTo) && quiteTime.quietFrom.equals(quiteTime.quietTo))) {
			// No quiet period when either bound is empty or both strings are equal.
			return false;
		}

		// The strings are parsed as full timestamps, but only hour and minute are read below, so
		// the date part has no effect.
		Date timeEarly = DateUtils.stringtoDate(quiteTime.quietFrom, "yyyy-MM-dd HH:mm:ss");
		Date timeLaster = DateUtils.stringtoDate(quiteTime.quietTo, "yyyy-MM-dd HH:mm:ss");
		Date timeCurr = DateUtils.stringtoDate(DateUtils.getNow(),
				"yyyy-MM-dd HH:mm:ss");

		int startHour = timeEarly.getHours();
		int endHour = timeLaster.getHours();
		int currHour = timeCurr.getHours();
		int startMinute = timeEarly.getMinutes();
		int endMinute = timeLaster.getMinutes();
		int currMinute = timeCurr.getMinutes();

		// Example, quiet 22:00 to 06:30: at 22:05 the start-hour branch gives 5 > 0, true; at
		// 06:15 the end-hour branch gives 30 > 15, true; at 03:10 the loop steps 23, 0, 1, 2, 3
		// and finds it, true; at 12:00 the loop stops at 6, false.
		int start = startHour;
		// 开始时间和结束时间相同时
		// 开始:2:00 结束:2:00
		if (start == currHour && endHour == currHour) {
			// Both bounds fall in the current hour; the comparisons are strict. For 02:10 to
			// 02:40, 02:10 is false and 02:11 is true.
			if (currMinute > startMinute && endMinute > currMinute) {
				return true;
			} else {
				return false;
			}
		} else if ((start == currHour) || (endHour == currHour)) {
			// 开始:2:00 结束:13:00
			// 当前时间：2:35
			if (start == currHour) {
				return currMinute > startMinute;
			} else {
				return endMinute > currMinute;
			}
		} else { // 开始:2:00 结束:13:00
			// 当前时间：3:00
			while (start != endHour) {
				if (start == 23) {
					start = 0;
				} else {
					start++;
				}
				if (start == currHour) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Hosts the dialog on the last tracked activity, not on the given context, and shows none when
	 * that activity is missing or is the main, chat or chat detail screen.
	 */
	private void showChatlogDialog(Context context, Notifications ntf) {
		if (EweiDeskInfo.getDeskApplication() == null || context == null) {
			return;
		}

		final BaseActivity thisActivity = EweiHelpDeskApplication.getLastActivity();
		if (thisActivity == null || thisActivity instanceof MainActivity) {
			return;
		}
		if (thisActivity instanceof ChatActivity) {
			return;
		}

		if (thisActivity instanceof ChatDetailAcitivity) {
			return;
		}

		// Dismisses any earlier dialog first, so only one is open at a time.
		if (chatAlertDialog != null && chatAlertDialog.isShowing()) {
			chatAlertDialog.dismiss();
		}
		chatAlertDialog = new AlertDialog.Builder(thisActivity).create();
		View view = thisActivity.getLayoutInflater().inflate(R.layout.dialog_chat_invite_transfer, null);
		chatAlertDialog.setView(view);
		chatAlertDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_clearedittext_bk);

		WindowManager.LayoutParams lp = chatAlertDialog.getWindow().getAttributes();
		// Width is the display width less 120, taken at the time the dialog is built.
		lp.width = (Utils.getDisplayWidth(thisActivity) - 120);
		chatAlertDialog.getWindow().setAttributes(lp);

		// 对话框显示元素
		final TextView mTvChatDialogTitle = (TextView) view.findViewById(R.id.tv_chat_dialog_title);
		final TextView mTvChatDialogTopic = (TextView) view.findViewById(R.id.tv_chat_dialog_topic);
		final Chronometer mTvAlertTime = (Chronometer) view.findViewById(R.id.tv_chat_dialog_timer);
		TextView mTvChatDialogClient = (TextView) view.findViewById(R.id.tv_chat_dialog_client);
		// 取消按钮
		ImageView mTvChatDialogCancel = (ImageView) view.findViewById(R.id.tv_chat_dialog_cancel);
		// 拒绝按钮
		TextView mTvChatDialogRefuse = (TextView) view.findViewById(R.id.tv_chat_dialog_reject);
		// 接受按钮
		TextView mTvChatDialogAccept = (TextView) view.findViewById(R.id.tv_chat_dialog_agree);

		TextView mTvChatDialogContent = (TextView) view.findViewById(R.id.tv_chat_dialog_content);
		LinearLayout mLinChatDialogHandler = (LinearLayout) view.findViewById(R.id.ll_chat_dialog_handler);
		// 显示对话框
		chatAlertDialog.show();
		// 显示时间
		mTvAlertTime.setBase(SystemClock.elapsedRealtime());
		// Base is set to the current time, so the timer counts up from when the dialog appeared.
		mTvAlertTime.start();

		// Cancel only stops the timer and closes the dialog; it makes no service call.
		mTvChatDialogCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 结束计时
				mTvAlertTime.stop();
				chatAlertDialog.dismiss();
			}
		});
		mTvChatDialogTopic.setText(ntf.firstMessage);
		mTvChatDialogClient.setText(String.format("客户: %1$s", ntf.userName));
		// Only invite, warning and transfer set title and content; any other type keeps the
		// layout's defaults.
		switch (ntf.type) {
			case "invite":
				mLinChatDialogHandler.setBackgroundResource(R.drawable.shape_chat_list_item_lower);
				mTvChatDialogContent.setTextColor(EweiDeskInfo.getResources().getColor(R.color.text_button));
				// The default text is written back into the Notifications object, so the
				// notification holds it from here on.
				if (TextUtils.isEmpty(ntf.content)) {
					ntf.content = "邀请加入会话" + ntf.chatId;
				}
				mTvChatDialogContent.setText(String.format("%1$s: %2$s", ntf.operatorUserName, ntf.content));
				mTvChatDialogTitle.setText("会话邀请");
				break;
			case "warning":
				mTvChatDialogRefuse.setVisibility(View.GONE);
				mLinChatDialogHandler.setBackgroundResource(R.drawable.shape_chat_list_item_warning);
				mTvChatDialogContent.setTextColor(EweiDeskInfo.getResources().getColor(R.color.chat_warning));
				// %1$d needs a numeric chatId; the warning dialog hides the reject button.
				mTvChatDialogContent.setText(String.format("会话#%1$d异常告警，%2$s", ntf.chatId, ntf.content));
				mTvChatDialogTitle.setText("危险会话");
				break;
			case "transfer":
				mLinChatDialogHandler.setBackgroundResource(R.drawable.shape_chat_list_item_lower);
				mTvChatDialogContent.setTextColor(EweiDeskInfo.getResources().getColor(R.color.text_button));
				if (TextUtils.isEmpty(ntf.content)) {
					ntf.content = "转接会话" + ntf.chatId;
				}
				mTvChatDialogContent.setText(String.format("%1$s: %2$s", ntf.operatorUserName, ntf.content));
				mTvChatDialogTitle.setText("会话转接");
				break;
		}

		// 绑定确定按钮的监听
		mTvChatDialogAccept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes at once while the accept request is still running; the loading
				// dialog on the activity covers the wait.
				onJoinChat(thisActivity, ntf.type, ntf.chatId, ntf.id);
				chatAlertDialog.dismiss();
			}
		});
		// 绑定拒绝按钮监听
		mTvChatDialogRefuse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only invite and transfer reach the service; warning dialogs have no visible
				// reject button.
				onRefuseChat(ntf.type, ntf.chatId, ntf.id);
				chatAlertDialog.dismiss();
			}
		});
	}

	/**
	 * 获取会话通知，弹出加入会话对话框
	 */
	private void getChatNotification(final Context context, final String type, final String chatId, final String description) {

		// Does nothing in the background, because the dialog needs a foreground activity.
		if (!Utils.isForeground(context)) return;

		ChatService.getInstance().getChatNotification(1, Integer.MAX_VALUE, new EweiCallBack.RequestListener<NotificationResult>() {

			@Override
			public void requestInfo(NotificationResult data, boolean success, boolean isFailedByNetwork) {
				if (success && (data != null && data.notifications != null && data.notifications.size() > 0)) {
					for (Notifications notify : data.notifications) {
						// A "warning" matches on chatId whatever the notification's type, while
						// other types need both type and chatId to match. Each match calls
						// showChatlogDialog, and as each call replaces the previous dialog, only
						// the last match stays on screen.
						if ("warning".equals(type) && Utils.equals(chatId, notify.chatId)) {
							showChatlogDialog(context, notify);
						} else if (Utils.equals(type, notify.type) && Utils.equals(chatId, notify.chatId)) {
							showChatlogDialog(context, notify);
						}
					}
				}
			}
		});
	}

	/**
	 * 接收加入会话
	 */
	private void onJoinChat(final BaseActivity thisActivity, final String type, final Integer chatId, final int id) {
		// A null chatId, or a type other than the three below, does nothing.
		if (chatId == null) {
			return;
		}

		switch (type) {
			case "warning":
				acceptWarningChat(thisActivity, chatId.toString(), id);
				break;
			case "transfer":
				acceptTransferChat(thisActivity, chatId.toString(), id);
				break;
			case "invite":
				acceptInviteChat(thisActivity, chatId.toString(), id);
				break;
		}
	}

	/**
	 * 拒绝加入会话
	 */
	private void onRefuseChat(final String type, final Integer chatId, final int notificationId) {
		// Rejections pass a null listener, so their result is never checked; a "warning" rejection
		// makes no call.
		if (chatId == null) {
			return;
		}
		switch (type) {
			case "invite":
				ChatService.getInstance().rejectInviteChat(chatId.toString(), notificationId, null);
				break;
			case "transfer":
				ChatService.getInstance().rejectTransferChat(chatId.toString(), notificationId, null);
				break;
		}
	}

	/**
	 * Shows loading, calls the service, hides loading on any reply, and only on success opens
	 * ChatActivity with the chat id under "chat_info_chatid" and posts event 3003.
	 */
	private void acceptInviteChat(final BaseActivity thisActivity, final String chatId, final int notificationId) {

		if (thisActivity != null) {
			thisActivity.showLoadingDialog(null);
		}

		ChatService.getInstance().acceptInviteChat(chatId, notificationId, new EweiCallBack.RequestListener() {

			@Override
			public void requestInfo(Object data, boolean success, boolean isFailedByNetwork) {
				if (thisActivity != null) {
					thisActivity.hideLoadingDialog();
				}
				if (success) {
					Intent openChat = new Intent(thisActivity, ChatActivity.class);
					openChat.putExtra("chat_info_chatid", chatId);
					thisActivity.startActivity(openChat);

					EventBusNotify info = new EventBusNotify();
					info.type = 3003;
					EventBus.getDefault().post(info);
				}
			}
		});
	}

	/**
	 * Follows the same steps as acceptInviteChat with the warning endpoint; changes to one accept
	 * method should be made in all three.
	 */
	private void acceptWarningChat(final BaseActivity thisActivity, final String chatId, final int notificationId) {

		if (thisActivity != null) {
			thisActivity.showLoadingDialog(null);
		}

		ChatService.getInstance().acceptWarningChat(chatId, notificationId, new EweiCallBack.RequestListener() {

			@Override
			public void requestInfo(Object data, boolean success, boolean isFailedByNetwork) {
				if (thisActivity != null) {
					thisActivity.hideLoadingDialog();
				}
				if (success) {
					Intent openChat = new Intent(thisActivity, ChatActivity.class);
					openChat.putExtra("chat_info_chatid", chatId);
					thisActivity.startActivity(openChat);

					EventBusNotify info = new EventBusNotify();
					info.type = 3003;
					EventBus.getDefault().post(info);
				}
			}
		});
	}

	/**
	 * Follows the same steps with the transfer endpoint.
	 */
	private void acceptTransferChat(final BaseActivity thisActivity, final String chatId, final int notificationId) {

		if (thisActivity != null) {
			thisActivity.showLoadingDialog(null);
		}

		ChatService.getInstance().acceptTransferChat(chatId, notificationId, new EweiCallBack.RequestListener() {

			@Override
			public void requestInfo(Object data, boolean success, boolean isFailedByNetwork) {
				if (thisActivity != null) {
					thisActivity.hideLoadingDialog();
				}
				if (success) {
					Intent openChat = new Intent(thisActivity, ChatActivity.class);
					openChat.putExtra("chat_info_chatid", chatId);
					thisActivity.startActivity(openChat);

					EventBusNotify info = new EventBusNotify();
					info.type = 3003;
					EventBus.getDefault().post(info);
				}
			}
		});
	}

	/**
	 * Ensures the singleton exists, then replaces the cached config; passing null makes the next
	 * ring fetch it again.
	 */
	public static void updateConfig(UserMobileConfig config) {
		getInstance();
		mConfig = config;
	}

	/**
	 * Starts a fetch only when no config is cached and none is pending.
	 */
	private void requestUserMobileConfig() {
		if (mConfig == null && !isGetingConfig) {
			isGetingConfig = true;
			EngineerService.getInstance().requestUserMobileConfig(EweiDeskInfo.getUserId(), new EweiCallBack.RequestListener<UserMobileConfig>() {

				@Override
				public void requestInfo(UserMobileConfig data, boolean success,
				                        boolean isFailedByNetwork) {
					// The flag is cleared on every reply; a reply with null data leaves the config
					// null, so the next ring tries again.
					isGetingConfig = false;
					if (data != null) {
						mConfig = data;
					}
				}
			});
		}
	}
}
