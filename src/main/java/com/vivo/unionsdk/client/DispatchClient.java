/*
 * Routes every SDK client call either to a lazily created LocalClient or to the UnionManager
 * singleton, depending on one flag. Until switchToLocal runs, each call goes to UnionManager,
 * often under a different method name. After that, each call goes to the LocalClient, and nothing
 * in this class sets the flag back. initSdk always initializes UnionManager with the inherited
 * configuration. switchToLocal initializes the LocalClient from the same inherited fields and
 * registers this dispatcher with UnionManager.
 */
package com.vivo.unionsdk.client;

import android.app.Activity;
import android.content.Context;

import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.open.FillRealNameCallback;
import com.vivo.unionsdk.open.InitCallback;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.SdkInitCallback;
import com.vivo.unionsdk.open.SecretaryHandler;
import com.vivo.unionsdk.open.SignPayInfo;
import com.vivo.unionsdk.open.SignPayResultCallback;
import com.vivo.unionsdk.open.VibrateStatusCallback;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoCallback;
import com.vivo.unionsdk.open.VivoCommunityCallback;
import com.vivo.unionsdk.open.VivoConstants;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRechargeInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.utils.LOG;

import java.util.List;
import java.util.Map;

/**
 * 这是一个分发客户端
 * 根据是否启用本地模式，分发给LocalClient或UnionManager
 *
 */

public class DispatchClient extends BaseClient {

	/**
	 * Once set to true it stays true; every delegating method reads it to pick the target.
	 */
	private boolean localEnabled;
	/**
	 * Created only on the first switchToLocal call and null before that.
	 */
	private LocalClient localClient;

	/**
	 * 切换到本地客户端{@link LocalClient}
	 */
	public void switchToLocal() {
		// Set before the client is created, so if the constructor below throws, the flag is
		// already true while localClient stays null, and each delegating method then does nothing.
		localEnabled = true;
		// Repeat calls skip creation and initialization, so the LocalClient is built and
		// initialized at most once.
		if (localClient == null) {
			localClient = new LocalClient();
			// Always true here, so the LocalClient takes its guest-mode path in initSdk, login and
			// jumpTo.
			localClient.guestMode = localEnabled;
			// Passes the context, appId, params and both callbacks this dispatcher already holds
			// in its inherited fields, so whatever an earlier initSdk stored there carries over.
			localClient.initSdk(context,appId, params,sdkInitCallback,initCallback);
			// Registers this dispatcher, not the LocalClient, with UnionManager.
			UnionManager.getInstance().setSdkClient(this);
		}
	}

	@Override
	public void cancelVibrate() {
		// This shape repeats in each delegating method: in local mode the call goes to localClient
		// and is skipped if it is null; otherwise it goes to UnionManager.
		if (localEnabled) {
			if (localClient != null) {
				localClient.cancelVibrate();
			}
		} else {
			UnionManager.getInstance().cancelVibrate();
		}
	}

	@Override
	public void exit(Activity activity, VivoExitCallback exitCallback) {
		if (localEnabled) {
			if (localClient != null) {
				localClient.exit(activity , exitCallback);
			}
		} else {
			// On the manager side the call is named exitUnion.
			UnionManager.getInstance().exitUnion(activity, exitCallback);
		}
	}

	/**
	 * A no-op in both modes, and the callback is never invoked.
	 */
	@Override
	@Deprecated
	public void fillRealNameInfo(Activity activity, FillRealNameCallback callback) {
		//do nothing
	}

	@Override
	public void gameVibrate(int effectId) {
		if (localEnabled) {
			if (localClient != null) {
				localClient.gameVibrate(effectId);
			}
		} else {
			UnionManager.getInstance().gameVibrate(effectId);
		}	}

	@Override
	public void getRealNameInfo(Activity activity, VivoRealNameInfoCallback callback) {
		if (localEnabled) {
			if (localClient != null) {
				localClient.getRealNameInfo(activity ,callback);
			}
		} else {
			UnionManager.getInstance().getRealNameInfo(activity,callback);
		}
	}

	@Override
	public void initSdk(Context context, String appId, Map<String, String> params, SdkInitCallback sdkInitCallback, InitCallback initCallback) {
		// The base initialization runs first, and otherProcess is read only after it.
		super.initSdk(context, appId, params, sdkInitCallback, initCallback);
		if (otherProcess) {
			LOG.d("BaseClient", "ignore init for other process");
			return;
		}
		// Runs regardless of localEnabled, passing false as the third argument along with the
		// inherited configInfo.
		UnionManager.getInstance().initSdk(context, appId, false,configInfo);
	}
	@Override
	public void jumpTo(VivoConstants.JumpType jumpType) {
		if (localEnabled) {
			if (localClient != null) {
				localClient.jumpTo(jumpType);
			}
		} else {
			UnionManager.getInstance().jumpTo(jumpType);
		}	}
	@Override
	public void login(Activity activity) {
		if (localEnabled) {
			if (localClient != null) {
				localClient.login(activity);
			}
		} else {
			UnionManager.getInstance().login(activity);
		}
	}

	@Override
	public void payForGame(Activity activity, VivoPayInfo payInfo, VivoPayCallback payCallback) {
		if (localEnabled) {
			if (localClient != null) {
				localClient.payForGame(activity , payInfo , payCallback);
			}
		} else {
			// The manager-side names differ: payForGame maps to pay, payV2 to payWithPush,
			// payNowV2 to payNow and payWithhold to payWithHold.
			UnionManager.getInstance().pay(activity, payInfo, payCallback);
		}
	}

	@Override
	public void payNowV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback payCallback, int  payType) {
		if (localEnabled) {
			if (localClient != null) {
				localClient.payNowV2(activity , payInfo , payCallback , payType);
			}
		} else {
			UnionManager.getInstance().payNow(activity, payInfo, payCallback, payType);
		}
	}

	@Override
	public void paySign(Activity activity, SignPayInfo signPayInfo, SignPayResultCallback callback) {
		if (localEnabled) {
			if (localClient != null) {
				localClient.paySign(activity , signPayInfo, callback);
			}
		} else {
			UnionManager.getInstance().paySign(activity, signPayInfo, callback);
		}
	}

	@Override
	public void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback payCallback) {
		if (localEnabled) {
			if (localClient != null) {
				localClient.payV2(activity , payInfo , payCallback);
			}
		} else {
			UnionManager.getInstance().payWithPush(activity, payInfo, payCallback);
		}
	}

	@Override
	public void payWithhold(Activity activity, VivoPayInfo payInfo, VivoPayCallback payCallback) {
		if (localEnabled) {
			if (localClient != null) {
				localClient.payWithhold(activity , payInfo , payCallback);
			}
		} else {
			UnionManager.getInstance().payWithHold(activity, payInfo, payCallback);
		}
	}

	@Override
	public void queryOrderResult(String orderNumber) {
		if (localEnabled) {
			if (localClient != null) {
				localClient.queryOrderResult(orderNumber);
			}
		} else {
			UnionManager.getInstance().queryOrderResult(orderNumber);
		}
	}

	@Override
	public void queryVibrateStatus(VibrateStatusCallback callback) {
		if (localEnabled) {
			if (localClient != null) {
				localClient.queryVibrateStatus(callback);
			}
		} else {
			UnionManager.getInstance().queryVibrateStatus(callback);
		}
	}

	@Override
	public void recharge(Activity activity, VivoRechargeInfo rechargeInfo, VivoPayCallback payCallback) {
		if (localEnabled) {
			if (localClient != null) {
				localClient.recharge(activity, rechargeInfo, payCallback);
			}
		} else {
			UnionManager.getInstance().recharge(activity, rechargeInfo, payCallback);
		}
	}

	@Override
	public void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
		if (localEnabled) {
			if (localClient != null) {
				localClient.registerAccountCallback(activity , callback);
			}
		} else {
			// Maps to addAccountCallback on the manager.
			UnionManager.getInstance().addAccountCallback(activity, callback);
		}
	}

	@Override
	public void registerLoginInfo(Activity activity, String openId, String authToken,
								  String accountType, String sign) {
		if (localEnabled) {
			if (localClient != null) {
				localClient.registerLoginInfo(activity, openId, authToken, accountType, sign);
			}
		} else {
			UnionManager.getInstance().registerLoginInfo(activity, openId, authToken, accountType, sign);
		}
	}

	@Override
	public void registerOrderResultEventHandler(Context context, MissOrderEventHandler handler) {
		// The only delegating method that checks otherProcess itself, so in another process the
		// handler is dropped in both modes.
		if (otherProcess) {
			return;
		}
		if (localEnabled) {
			if (localClient != null) {
				localClient.registerOrderResultEventHandler(context, handler);
			}
		} else {
			UnionManager.getInstance().registerMissOrderHandler(context, handler);
		}
	}

	@Override
	public void registerSecretaryHandler(Context context, SecretaryHandler callback) {
		if (localEnabled) {
			if (localClient != null) {
				localClient.registerSecretaryHandler(context, callback);
			}
		} else {
			UnionManager.getInstance().registerSecretaryHandler(context, callback);
		}
	}

	@Override
	public void reportOrderComplete(List<String> orderNumberList, boolean isCheckRNInfo) {
		if (localEnabled) {
			if (localClient != null) {
				localClient.reportOrderComplete(orderNumberList , isCheckRNInfo);
			}
		} else {
			// The manager receives only the order list; isCheckRNInfo is not passed on.
			UnionManager.getInstance().queryOrderResults(orderNumberList);
		}
	}

	@Override
	public void reportRoleInfo(VivoRoleInfo roleInfo) {
		if (localEnabled) {
			if (localClient != null) {
				localClient.reportRoleInfo(roleInfo);
			}
		} else {
			UnionManager.getInstance().reportRoleInfo(roleInfo);
		}
	}

	@Override
	public void requestCommunityInfo(VivoCommunityCallback callback) {
		if (localEnabled) {
			if (localClient != null) {
				localClient.requestCommunityInfo(callback);
			}
		} else {
			UnionManager.getInstance().requestCommunity(callback);
		}
	}

	@Override
	public void reset() {
		if (localEnabled) {
			if (localClient != null) {
				localClient.reset();
			}
		} else {
			// Maps to clearContext on the manager.
			UnionManager.getInstance().clearContext();
		}
	}

	@Override
	public void sendCommand(Context context, String code , String params, VivoCallback callback) {
		if (localEnabled) {
			if (localClient != null) {
				localClient.sendCommand(context , code , params , callback);
			}
		} else {
			UnionManager.getInstance().sendCommand(context, code, params, callback);
		}

	}

	@Override
	public void showCoolLight(int level) {
		if (localEnabled) {
			if (localClient != null) {
				localClient.showCoolLight(level);
			}
		} else {
			UnionManager.getInstance().showCoolLight(level);
		}

	}
}
