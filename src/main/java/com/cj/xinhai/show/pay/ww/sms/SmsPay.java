package com.cj.xinhai.show.pay.ww.sms;

import android.content.Context;

import com.cj.lib.app.device.PhoneInfo;
import com.cj.xinhai.show.pay.callback.PayCallback;
import com.cj.xinhai.show.pay.codes.PayStates.PayStatus;
import com.cj.xinhai.show.pay.codes.Protocols.ProtocolType;
import com.cj.xinhai.show.pay.helper.DeviceUtil;
import com.cj.xinhai.show.pay.helper.PayConfig;
import com.cj.xinhai.show.pay.helper.PayLogger;
import com.cj.xinhai.show.pay.helper.PayPromptHelper;
import com.cj.xinhai.show.pay.helper.PayStatistics;
import com.cj.xinhai.show.pay.helper.PayTrialHelper;
import com.cj.xinhai.show.pay.order.OrderUploader;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.unicom.util.UnicomPayActivity;
import com.cj.xinhai.show.pay.unicom.util.UnicomPayLauncher;
import com.cj.xinhai.show.pay.unicom.util.UnicomProgressActivity.UnicomProgressCallback;
import com.cj.xinhai.show.pay.ww.sms.checker.LocalEnableChecker;
import com.cj.xinhai.show.pay.ww.sms.paycode.CmccPayCodeProvider;
import com.cj.xinhai.show.pay.ww.sms.paycode.PayCodeType.PayCodeTypeItem;
import com.cj.xinhai.show.pay.ww.sms.paycode.TelecomPayCodeProvider;
import com.cj.xinhai.show.pay.ww.sms.paycode.TelecomPayCodeProvider.TelecomPayCodeType;
import com.cj.xinhai.show.pay.ww.sms.paycode.UnicomPayCodeProvider;
import com.cj.xinhai.show.pay.ww.sms.paycode.UnicomPayCodeProvider.UnicomPayCodeType;
import com.cj.xinhai.show.pay.ww.sms.type.epay.Epay95SmsSender;
import com.cj.xinhai.show.pay.ww.sms.type.epay.EpaySmsSender;
import com.cj.xinhai.show.pay.ww.sms.type.supercmcc.SuperPayManager;
import com.cj.xinhai.show.pay.ww.sms.type.telecom.TelecomSmsPayment;
import com.cj.xinhai.show.pay.ww.sms.type.unicom.UnicomEpaySmsSender;

/**
 * Entry point for SMS payment. The operator type from PhoneInfo selects the flow: 1 is CMCC, 2 is
 * telecom, 3 is unicom. The three code providers are shared statics.
 */
public class SmsPay {

	private static TelecomPayCodeProvider telecomProvider = new TelecomPayCodeProvider();
	private static CmccPayCodeProvider cmccProvider = new CmccPayCodeProvider();
	private static UnicomPayCodeProvider unicomProvider = new UnicomPayCodeProvider();

	public static CmccPayCodeProvider getCmccProvider() {
		return cmccProvider;
	}

	public static TelecomPayCodeProvider getTelecomProvider() {
		return telecomProvider;
	}

	public static UnicomPayCodeProvider getUnicomProvider() {
		return unicomProvider;
	}

	/**
	 * Uploads stored orders only when a network connection is available. The operator switch after
	 * it does nothing.
	 */
	public static void uploadOrders(final Context context) {
		if (DeviceUtil.isNetworkConnected(context)) {
			OrderUploader.getInstance().uploadLocalOrders(context);
		}
		switch (PhoneInfo.getOperatorType(context)) {
		case 1:
			break;
		case 2:
			break;
		case 3:
			break;
		}
	}

	/**
	 * Every branch that does not start a payment reports PSE_FAILED through payCallBack. A null
	 * callback is rejected before any work is done. payParams must not be null, because its amount
	 * is read in every branch.
	 */
	public static void pay(final Context context, final PayParams payParams,
			final PayCallback payCallBack) {
		if (payCallBack == null)
			throw new IllegalArgumentException("payCallBack is null ");
		// When blocked, operator and amount checks are skipped and the 95Pay sender with pay type
		// 31 is always used.
		if (PayConfig.getBlocked()) {
			PayLogger.log("spec_imei pay......");
			payParams.setPayType(31);
			new Epay95SmsSender(context, payParams, payCallBack);
			PayStatistics.trackPayEvent(context, "u_pay_sms",
					payParams, "联通95Pay充值");
		} else {
			int operatorType = PhoneInfo.getOperatorType(context);
			// canPay returning false means the payment may go ahead.
			if (!canPay(operatorType, payParams.getPayMoney())) {
				switch (operatorType) {
				// telecom
				case 2:
					TelecomPayCodeType teleType = getTelecomType(payParams
							.getPayMoney());
					PayLogger.log(">>>>>>>>>> PayTeleTypeEnum >>>>>>>  "
							+ teleType);
					switch (teleType) {
					case TTE_AI:
					case TTE_POP_AI:
						// The payment starts only after the user accepts the trial prompt.
						// Declining reports PSE_FAILED.
						new PayTrialHelper(context, payParams) {
							@Override
							public void onPayAccepted() {
								super.onPayAccepted();
								// The pay type is set before the payment object is built, so the
								// sender sees type 12.
								payParams.setPayType(12);
								new TelecomSmsPayment(context, payParams,
										payCallBack);
								PayStatistics
										.trackPayEvent(
												context,
												"u_pay_sms",
												payParams,
												"弹窗s_电信爱动漫充值");
							}

							@Override
							public void onPayDeclined() {
								super.onPayDeclined();
								payCallBack
										.onPayCallBack(
												PayStatus.PSE_FAILED,
												ProtocolType.CTE_NULL, 0, null);
							}
						};
						break;
					default:
						payCallBack.onPayCallBack(PayStatus.PSE_FAILED,
								ProtocolType.CTE_NULL, 0, null);
						break;
					}
					break;
				// unicom
				case 3:
					// Tracked before the type check, so unsupported amounts are counted too.
					PayStatistics.trackPayEvent(context,
							"u_pay_sms", payParams,
							"s_联通充值");
					UnicomPayCodeType unicomType = getUnicomType(payParams.getPayMoney());
					PayLogger.log(">>>>>>>>>> PayunicomTypeEnum >>>>>>>  "
							+ unicomType);
					switch (unicomType) {
					case UPTE_EPAY:
					case UPTE_POP_EPAY:
						UnicomPayLauncher.startPay(context,
								"Example Corp", payParams,
								new UnicomPayActivity.UnicomPayCallback() {

									// The sender is created only once the progress callback is
									// bound, so it can report progress to the launched activity.
									@Override
									public void bindProgressCallback(
											UnicomProgressCallback progressCallback) {
										payParams
												.setPayType(20);
										new UnicomEpaySmsSender(context, payParams,
												payCallBack,progressCallback);
										PayStatistics
												.trackPayEvent(
												        context,
														"u_pay_sms",
														payParams,
														"s_弹窗联通支付充值");
									}
									
									
									@Override
									public void onCancel() {
										PayLogger.log("cj", "payCancel");
										payCallBack.onPayCallBack(PayStatus.PSE_FAILED,
												ProtocolType.CTE_NULL, 0, null);
									}

							
								});
						break;
					// The V2 code types use the e-pay sender with pay type 30 instead of type 20.
					case UPTE_EPAY_V2:
					case UPTE_POP_EPAY_V2:
						UnicomPayLauncher.startPay(context,
								"Example Corp", payParams,
								new UnicomPayActivity.UnicomPayCallback() {

									@Override
									public void bindProgressCallback(
											UnicomProgressCallback progressCallback) {
										payParams
												.setPayType(30);
										new EpaySmsSender(context, payParams,
												payCallBack,progressCallback);
										PayStatistics
												.trackPayEvent(
														context,
														"u_pay_sms",
														payParams,
														"弹窗联通e付充值");
									}
									
									@Override
									public void onCancel() {
									
										payCallBack.onPayCallBack(PayStatus.PSE_FAILED,
												ProtocolType.CTE_NULL, 0, null);
									}
								});
						break;
					default:
						payCallBack.onPayCallBack(PayStatus.PSE_FAILED,
								ProtocolType.CTE_NULL, 0, null);
						break;
					}
					break;
				// china mobile
				case 1:
					// Tracked before the type check, so unsupported amounts are counted too.
					PayStatistics.trackPayEvent(context,
							"u_pay_sms", payParams,
							"s_移动充值");
					PayCodeTypeItem payType = getCmccCodeType(payParams
							.getPayMoney());
					PayLogger.log(">>>>>>>>>> PayCodeTypeEnum >>>>>>>  "
							+ payType);
					switch (payType) {
					case PCTE_MM_PAY:
					case PCTE_MM_HD_PAY:
					case PCTE_MM_GOLD_PAY:
					case PCTE_CMCC_SP_ELITE:
					case PCTE_CMCC_SP_SPEC:
					case PCTE_CMCC_SP_NOBLE:
					case PCTE_CMCC_SP_IP6:
					case PCTE_CMCC_SP_EXP:
					case PCTE_CMCC_SP_BEST:
					case PCTE_POP_MM_PAY:
					case PCTE_POP_MM_HD_PAY:
					case PCTE_POP_MM_GOLD_PAY:
					case PCTE_CMCC_SP_SPEC_POP:
					case PCTE_CMCC_SP_ELITE_POP:
					case PCTE_CMCC_SP_NOBLE_POP:
					case PCTE_CMCC_SP_IP6_POP:
					case PCTE_CMCC_SP_EXP_POP:
					case PCTE_CMCC_SP_BEST_POP:
						// Every listed CMCC code type goes through the same prompt, and then
						// through SuperPayManager.
						new PayPromptHelper(context, payParams) {
							@Override
							public void onPayAccepted() {
								super.onPayAccepted();
								SuperPayManager.getInstance().pay(context,
										payParams, payCallBack);
							}

							@Override
							public void onPayDeclined() {
								super.onPayDeclined();
								payCallBack
										.onPayCallBack(
												PayStatus.PSE_FAILED,
												ProtocolType.CTE_NULL, 0, null);
							}
						};
						break;
					default:
						payCallBack.onPayCallBack(PayStatus.PSE_FAILED,
								ProtocolType.CTE_NULL, 0, null);
						break;
					}
					break;
				default:
					PayLogger.log("没有识别到手机卡");
					payCallBack.onPayCallBack(PayStatus.PSE_FAILED,
							ProtocolType.CTE_NULL, 0, null);
					break;
				}
			} else {
				// Reached when canPay rejects the payment. No prompt is shown.
				payCallBack.onPayCallBack(PayStatus.PSE_FAILED,
						ProtocolType.CTE_NULL, 0, null);
			}
		}
	}

	// Returns true when the SMS payment has to be rejected for this operator and amount.
	public static boolean canPay(int operatorType, int payMoney) {
		// When blocked this returns false, so pay would not reject. pay itself handles the blocked
		// case earlier.
		boolean result = false;
		if (PayConfig.getBlocked()) {
			return result;
		}
		// Amounts with no pay code for the operator are always rejected, whatever the local enable
		// state.
		if (!hasPayCode(operatorType, payMoney)) {
			return true;
		}
		switch (operatorType) {
		case 1:
			if (LocalEnableChecker.getInstance().isEnabled(
					LocalEnableChecker.EnableType.LE_CMCC)
					|| LocalEnableChecker.getInstance().isOverridden(
							LocalEnableChecker.EnableType.LE_CMCC)) {
				result = true;
			}
			break;
		case 2:
			if (LocalEnableChecker.getInstance().isEnabled(
					LocalEnableChecker.EnableType.LE_TELECOM)
					|| LocalEnableChecker.getInstance()
							.isOverridden(LocalEnableChecker.EnableType.LE_TELECOM)) {
				result = true;
			}
			break;
		case 3:
			if (LocalEnableChecker.getInstance().isEnabled(
					LocalEnableChecker.EnableType.LE_UNICOM)
					|| LocalEnableChecker.getInstance()
							.isOverridden(LocalEnableChecker.EnableType.LE_UNICOM)) {
				result = true;
			}
			break;
		// Unknown operators are always rejected.
		default:
			result = true;
			break;
		}
		return result;
	}

	/**
	 * True only when the operator is 1, 2 or 3 and the amount maps to a non-NULL code type.
	 */
	private static boolean hasPayCode(int operatorType, int payMoney) {
		boolean result = false;
		switch (operatorType) {
		case 1:
			PayCodeTypeItem payType = getCmccCodeType(payMoney);
			if (payType != PayCodeTypeItem.PCTE_NULL) {
				result = true;
			}
			break;
		case 2:
			TelecomPayCodeType teleType = getTelecomType(payMoney);
			if (teleType != TelecomPayCodeType.TTE_NULL) {
				result = true;
			}
			break;
		case 3:
			UnicomPayCodeType unicomType = getUnicomType(payMoney);
			if (unicomType != UnicomPayCodeType.UPTE_NULL) {
				result = true;
			}
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * 得到CMCC支付类型
	 */
	public static PayCodeTypeItem getCmccCodeType(int cashPrice) {
		PayCodeTypeItem payType = PayCodeTypeItem.PCTE_NULL;
		switch (cashPrice) {
		case 0:
		case 20:
			payType = cmccProvider.getPayCodeType(20);
			break;
		case 10:
			payType = cmccProvider.getPayCodeType(10);
			break;

		case 2:
			payType = cmccProvider.getPayCodeType(2);
			break;

		case 6:
			payType = cmccProvider.getPayCodeType(6);
			break;

		}
		return payType;
	}

	/**
	 * Same amount mapping as the CMCC lookup: 0 becomes 20, and amounts other than 0, 2, 6, 10 and
	 * 20 give UPTE_NULL.
	 */
	public static UnicomPayCodeType getUnicomType(int cashPrice) {
		UnicomPayCodeType payType = UnicomPayCodeType.UPTE_NULL;
		switch (cashPrice) {
		case 0:
		case 20:
			payType = unicomProvider.getPayCodeType(20);
			break;
		case 10:
			payType = unicomProvider.getPayCodeType(10);
			break;

		case 2:
			payType = unicomProvider.getPayCodeType(2);
			break;

		case 6:
			payType = unicomProvider.getPayCodeType(6);
			break;

		}
		return payType;
	}

	/**
	 * 获取支付类型
	 */
	public static TelecomPayCodeType getTelecomType(int cashPrice) {
		TelecomPayCodeType payType = TelecomPayCodeType.TTE_NULL;
		switch (cashPrice) {
		case 0:
		case 20:
			payType = telecomProvider.getPayCodeType(20);
			break;
		case 10:
			payType = telecomProvider.getPayCodeType(10);
			break;

		case 2:
			payType = telecomProvider.getPayCodeType(2);
			break;

		case 6:
			payType = telecomProvider.getPayCodeType(6);
			break;

		}
		return payType;
	}

}
