package com.valnerio.helpdesk.push.jpush;

import cn.jpush.android.service.JCommonService;

/**
 * 极光推送服务 EweiJpushService
 */
public class EweiJpushService extends JCommonService {
}
