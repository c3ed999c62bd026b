/*
 * Derives three licence flags (expired, over capacity and trial) from a ProviderLicense and keeps
 * them, together with the licence, in static fields. licenceIsRight must run first; until then
 * every flag reads false, isHasBatchCreateTicket returns true and checkLicenceRight reports no
 * problem. checkLicenceRight reports an expired or over-capacity licence and can show one alert
 * dialog, while isHasAsset checks whichever licence is passed to it.
 */
package com.valnerio.helpdesk.application;

import android.content.Context;
import android.text.TextUtils;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.ProviderLicense;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;

/**
 * @desc 激活信息的处理类
 */

public class EweiProviderLicenseCheck {
    private static final String TAG = "EweiProviderLicenseCheck";

	/**
	 * Results of the last licenceIsRight call, read by the getters and by checkLicenceRight.
	 */
	private static boolean isOversize = false;
	private static boolean isDeadline = false;
	private static boolean isTrial = false;
	private static ProviderLicense mProviderLicense;

    private static final String TYPE_ENTERPRISE_TRIAL = "enterprise_trial";
    private static final String TYPE_BLEND = "blend";
    private static final String TYPE_TRIAL = "trial";
    private static final String TYPE_FREE = "free";
    private static final String TYPE_CUSTOM = "custom";
    private static final String TYPE_PUBLIC = "public";
    private static final String TYPE_ENTERPRISE = "enterprise";
    private static final String TYPE_PROFESSIONAL = "professional";
    private static final String TYPE_ENTERPRISE_OEM = "oem";
    private static final String TYPE_ENTERPRISE_BASIC = "enterprise_basic";
    private static final String TYPE_ENTERPRISE_PLUS = "enterprise_plus";
    private static final String TYPE_ONLINE_SERVICE_BASIC = "online_service_basic";
    private static final String TYPE_REMOTE_ASSISTANCE_BASIC = "remote_assistance_basic";
    private static final String TYPE_ENTERPRISE_BASIC_19 = "enterprise_basic_19";
    private static final String MODULE_IT_ASSETS = "it_assets";

    /**
     * An is_cover_data of 1 makes checkOversize ignore stored data beyond the limit.
     * MAXDATACAPACITY (-1) marks unlimited capacity in both capacity fields that checkOversize
     * reads.
     */
    private static final int IS_COVER_DATA = 1;//是否覆盖超出的数据: 1可以 2不可以
    private static final int MAXDATACAPACITY = -1;//存储不限制容量

	/**
	 * 激活信息是否有问题(超容或过期)
	 */
	public static boolean isLicenceRight(){
		// Returns true when the licence has a problem, meaning it is over capacity or past its
		// deadline.
		return isOversize() || isDeadline();
	}

	public static boolean isTrial(){
		return isTrial;
	}

	public static boolean isOversize(){
		return isOversize;
	}

	public static boolean isDeadline(){
		return isDeadline;
	}

	public static void licenceIsRight(ProviderLicense providerLicense) {
		mProviderLicense = providerLicense;
		isOversize = checkOversize(providerLicense);
		isDeadline = checkDeadline(providerLicense);
		// providerLicense must be non-null here: the two check helpers accept null, but reading
		// type would throw.
		isTrial = Utils.equals(providerLicense.type, TYPE_FREE)
				|| Utils.equals(providerLicense.type, TYPE_TRIAL)
                || Utils.equals(providerLicense.type, TYPE_ENTERPRISE_TRIAL);
	}

	public static boolean isHasBatchCreateTicket() {
		// With no licence loaded yet, batch ticket creation is reported as available; otherwise
		// only the four basic plan types return true.
		if (mProviderLicense == null)
			return true;
		return Utils.equals(mProviderLicense.type, TYPE_ENTERPRISE_BASIC_19)
				|| Utils.equals(mProviderLicense.type, TYPE_ONLINE_SERVICE_BASIC)
				|| Utils.equals(mProviderLicense.type, TYPE_ENTERPRISE_BASIC)
                || Utils.equals(mProviderLicense.type, TYPE_REMOTE_ASSISTANCE_BASIC);
	}

	public static boolean checkLicenceRight(Context context){
		return checkLicenceRight(true, context);
	}

	public static boolean checkLicenceRight(boolean isshowDialog, Context context) {
		// Expiry is checked first, so at most one dialog is shown. The return value is the same
		// whether or not a dialog is requested.
		if (isDeadline){
			//到期
			if(isshowDialog){
				new ComAlertDialog(context)
						.setConfirmClickDismiss()
						.setTitleName(R.string.provider_license_deadline)
						.hideCancelText()
						.show();
			}
		}else if (isOversize){
			//超出
			if(isshowDialog){
				new ComAlertDialog(context)
						.setConfirmClickDismiss()
						.setTitleName(R.string.provider_license_oversize)
						.hideCancelText()
						.show();
			}
		}

		return isDeadline || isOversize;
	}

    /**
     * 是否过期
     */
    private static boolean checkDeadline(ProviderLicense providerLicense) {
        if (providerLicense == null) {
            return false;
        }

        // A licence without a type or deadline is never treated as expired.
        if (TextUtils.isEmpty(providerLicense.type) || TextUtils.isEmpty(providerLicense.authorizeDeadline)) {
            return false;
        }

        // A missing server time is replaced by the device time and written back into the licence
        // object.
        if (TextUtils.isEmpty(providerLicense.now)) {
            providerLicense.now = DateUtils.getNow();
        }
        return DateUtils.compareTime(providerLicense.now, providerLicense.authorizeDeadline);
    }

    /**
     * 是否超容
     */
    private static boolean checkOversize(ProviderLicense providerLicense) {
        if (providerLicense == null) {
            return false;
        }

        if(Utils.equals(providerLicense.type, TYPE_ENTERPRISE_BASIC_19)){
            //基础版(2019版)主要看总容量与已用容量
            if(providerLicense.yearAddDataCapacity == MAXDATACAPACITY)
                return false;
            // Example: a yearAddDataCapacity of 1 scales to 1,073,741,824, and the licence counts
            // as over capacity once allSizeEnterpriseBasic19 exceeds that value.
            return providerLicense.yearAddDataCapacity * 1024 * 1024 * 1024
                    < providerLicense.allSizeEnterpriseBasic19 ;
        }else {
            // 容量超限
            // -1为无限容量
            // 0以上需要看 is_cover_data 是否等于1
            // 等于1则忽略
            // 否则
            // 判断一下 all_size 与 use_data_capacity 的大小
            // 前者大返回true
            if (providerLicense.useDataCapacity == MAXDATACAPACITY
                    || providerLicense.is_cover_data == IS_COVER_DATA) {
                return false;
            }
            // Here useDataCapacity is the limit being scaled. Example: useDataCapacity 1,
            // is_cover_data 2 and allSize 1,200,000,000 give 1,200,000,000 > 1,073,741,824, so the
            // result is true.
            return providerLicense.allSize > providerLicense.useDataCapacity  * 1024 * 1024 * 1024;
        }

    }

    /**
     * 是否含有资产功能
     */
	public static boolean isHasAsset(ProviderLicense providerLicense){
	    if(providerLicense == null){
	        return false;
        }

        if(!TextUtils.isEmpty(providerLicense.type)){
            // These five plan types always include assets; any other type falls through to the
            // module list check.
            switch (providerLicense.type){
                case TYPE_PROFESSIONAL:
                case TYPE_ENTERPRISE_PLUS:
                case TYPE_ENTERPRISE:
                case TYPE_ENTERPRISE_OEM:
                case TYPE_ENTERPRISE_TRIAL:
                    return true;
                default:
                    break;
            }
        }

        if(providerLicense.moduleList != null && providerLicense.moduleList.length > 0){
            // Otherwise an it_assets entry in moduleList enables assets; a missing or empty list
            // leads to false.
            for (String module : providerLicense.moduleList) {
                if(Utils.equals(module, MODULE_IT_ASSETS)){
                    return  true;
                }
            }
        }

        return false;
    }
}
