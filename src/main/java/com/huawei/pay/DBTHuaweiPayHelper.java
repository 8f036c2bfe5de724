/*
 * Connects a game to Huawei Mobile Services for account sign-in, player session reporting,
 * play-time limits, update checks and in-app purchases with a price. initHWSdk has to run first:
 * it creates the heartbeat handler that the lifecycle and login methods use, and it stores the
 * public key and the callback that purchase results go through. Sign-in tries silent sign-in and
 * falls back to the sign-in screen. Either way it ends in doLoginSuccess, which fetches the
 * player, starts the session and heartbeat, and scans unconsumed purchases. A purchase starts in
 * createPurchaseIntentWithPrice, shows a resolution screen, comes back through onActivityResult
 * into handlePayResult, is checked against its signature and is handed to the callback; the game
 * then calls consumePurchaseByHuaweiSDK with the token.
 */
package com.huawei.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsTools;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseIntentWithPriceReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.weltaria.ad.PaySqliteHelper;
import com.weltaria.ad.PayRecord;
import com.weltaria.common.UserApp;
import com.weltaria.common.managers.CertificationManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.game.GameApp;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class DBTHuaweiPayHelper {

	/**
	 * Lifecycle states that the public lifecycle methods pass to payActivityChange, where each
	 * value picks one switch branch.
	 */
	private static final int PayPause = 0;
	private static final int PayResume = 1;
	private static final int PayStart = 2;

	private static final int PayStop = -1;
	private static final int PayExit =-2;


	/**
	 * Error code reported when a failure is not an ApiException and so carries no status code.
	 */
	private static final int DEFAULT_VALUE = -1;

	/**
	 * Set to the activity by loginHWSDK. gamePlayExtra casts it back to Activity and does nothing
	 * while it is null, so heartbeat queries only run after a login attempt.
	 */
	private Context mContext;
    private String mPublicKey;
    private DBTHuaweiPayCallback mConsumeCallback;
    private DBTHuaweiPayCallback mLoginCallback;
    /**
     * Parameters of the last order, kept so that handlePayError can resend the same purchase once
     * the login or terms screen reports success.
     */
    private String mProductId;
    private String mProductName;
    private String mAmount;
    private String mDeveloperPayload;

    /**
     * Class name of the activity given to initHWSdk. The lifecycle methods act only for this class
     * and do nothing while it is empty.
     */
    public String gameActName; //入口activity名字
	// 游戏时长埋点
	private static int HEARTBEAT_TIME = 900000;// 15分钟 一次
	private static final int PAY_PROTOCOL_INTENT = 3001;
	private static final int PAY_INTENT = 3002;
	private String playerId;
	private String sessionId;
	/**
	 * Request codes for the IAP resolution screens. onActivityResult sends 4001 and 4003 to
	 * handlePayError and 4002 to handlePayResult.
	 */
	public static final int REQ_CODE_GO_PAY = 4002;
	private static final int REQ_CODE_NOT_LOGIN = 4001;
	public static final int REQ_CODE_GO_XIEYI = 4003;

	private HuaweiIdAuthParams huaweiIdAuthParams;
    private static final int SIGN_IN_INTENT = 3000;	//登录请求码
	/**
	 * True while a delayed retry of the owned-purchase query is pending, so that further failures
	 * do not queue a second retry.
	 */
	private boolean isWaitToRetry = false;	//是否等待重试获取订单
	private int testDuration = 0;	//测试时长
	private HeartbeatHandler handler; //心跳符管理
	/**
	 * Developer payloads of unconsumed purchases found by getPurchases, read by
	 * setPurchasesResult. getPurchases replaces it with a new list on every call, including each
	 * page.
	 */
	private List<String> purchasesOrderList; //未消耗订单
	/**
	 * When not empty, the next getPurchases call resumes from this page. It is overwritten with
	 * each result's token.
	 */
	private String continuationToken="";     //查询订单凭证

	/**
	 * Static so that it can be called from the Application before any activity or helper instance
	 * exists.
	 */
	public static void initInApplication(Application application){
		HuaweiMobileServicesUtil.setApplication(application);
	}

	/**
	 * The steps run in order: store the key and callback, record the entry activity class, create
	 * the heartbeat handler, then start JOS init, the update check and analytics. The handler must
	 * exist before any lifecycle or login call reaches it.
	 */
	public void initHWSdk(Activity activity, final String publicKey, final DBTHuaweiPayCallback callback) {

    	mPublicKey = publicKey;
        mConsumeCallback = callback;
		gameActName =  activity.getClass().getName();
        handler = new HeartbeatHandler(this);

		if (GameApp.isShowLog()) {
			log("isShowLog");
			// With logging on, the heartbeat fires every 15 seconds (15000 ms) instead of every 15
			// minutes.
			HEARTBEAT_TIME = 1000*15; // 15秒
		}

		initSDK(activity);
		checkUpdate(activity);

        //接入华为分析SDK
		log("初始化华为分析");
        HiAnalyticsTools.enableLog();
        HiAnalytics.getInstance(activity);
    }

	private void initSDK(Activity activity){
		log("initSDK.");
		JosAppsClient appsClient = JosApps.getJosAppsClient(activity);
		appsClient.init();
		log("初始化完成");
	}

	//检测华为更新
	private void checkUpdate(Activity activity){
		log("checkUpdate");
		AppUpdateClient client = JosApps.getAppUpdateClient(activity);
		client.checkAppUpdate(activity, new UpdateCallback(activity));
	}

	/**
	 * Handles the update-check reply. The status, failcause and failreason extras are only logged.
	 * A serialized ApkUpgradeInfo under "updatesdk_update_info" means an update exists, and it is
	 * shown as a non-forced dialog; any other value counts as no update.
	 */
	private class UpdateCallback implements CheckUpdateCallBack{
		private Activity activity;
		private UpdateCallback(Activity activity){
			this.activity = activity;
		}
		@Override
		public void onUpdateInfo(Intent intent) {
			log("checkUpdate---onUpdateInfo");
			if (intent != null) {
				int status = intent.getIntExtra("status", -1);
				int rtnCode = intent.getIntExtra("failcause", -1);
				String rtnMessage = intent.getStringExtra("failreason");
				log("onUpdateInfo---status:"+status+",rtnCode:"+rtnCode+",rtnMessage:"+rtnMessage);
				Serializable info = intent.getSerializableExtra("updatesdk_update_info");
				if(info instanceof ApkUpgradeInfo){
					log("There is a new update");
					checkUpdatePop(activity,false,(ApkUpgradeInfo)info);
				}else{
					log("UpdateCallBack----no update");
				}
			}
		}

		@Override
		public void onMarketInstallInfo(Intent intent) {
			log("onMarketInstallInfo");
		}

		@Override
		public void onMarketStoreError(int i) {
			log("onMarketStoreError");
		}

		@Override
		public void onUpdateStoreError(int i) {
			log("onUpdateStoreError");
		}
	}

	/**
	 * Shows the update dialog for the given info. With isForced false, the dialog is shown as a
	 * non-forced update.
	 */
	private void checkUpdatePop(Activity activity, boolean isForced, ApkUpgradeInfo info){
		AppUpdateClient client = JosApps.getAppUpdateClient(activity);
		client.showUpdateDialog(activity,info,isForced);
		log("checkUpdatePop success");
	}

	/**
	 * onStart, resume, pause and stop only forward when the activity's class name equals
	 * gameActName. Other activities therefore never toggle the floating window, the session or the
	 * heartbeat.
	 */
	public void onStart(Activity activity){
        if (TextUtils.isEmpty(gameActName)) return;
        if (gameActName.equals(activity.getClass().getName())) {
            payActivityChange(activity, PayStart);
        }
	}

	public void resume(Activity activity) {
		if (TextUtils.isEmpty(gameActName)) return;
		if (gameActName.equals(activity.getClass().getName())) {
			payActivityChange(activity, PayResume);
		}
	}

	public void pause(Activity activity) {
		if (TextUtils.isEmpty(gameActName)) return;
		if (gameActName.equals(activity.getClass().getName())) {
			payActivityChange(activity, PayPause);
		}
	}

	public void stop(Activity activity) {
		if (TextUtils.isEmpty(gameActName)) return;
		if (gameActName.equals(activity.getClass().getName())) {
			payActivityChange(activity, PayStop);
		}
	}

	/**
	 * Pause hides the floating window. Resume shows it even when no player is signed in, which is
	 * only logged. Start begins a session, restarts the heartbeat if a player is known, and checks
	 * that the player has not changed. Stop removes the pending heartbeat and ends the session.
	 */
	private void payActivityChange(Activity activity, int type) {
		log("payActivityChange---state:"+type);
		switch (type) {
			case PayPause:
				log("payActivityChange---PayPause");
				Games.getBuoyClient(activity).hideFloatWindow();
				break;
			case PayResume:
				log("payActivityChange---PayResume");
				if(TextUtils.isEmpty(playerId)){
					log("resume---not login");
				}
				Games.getBuoyClient(activity).showFloatWindow();
				break;
			case PayStart:
				log("payActivityChange---PayStart");
				gameBegin(activity);
				// The heartbeat that stop removed starts again once signed in.
				if (!TextUtils.isEmpty(playerId) && !handler.hasMessages(2098722)) handler.sendEmptyMessage(2098722);
				// checkPlayerId needs the account cached by doLoginSuccess and does nothing until
				// playerId is set.
				checkPlayerId(activity);
				break;
			case PayStop:
				log("payActivityChange---PayStop");
				//移除游戏心跳
				handler.removeMessages(2098722);
				//游戏结束
				gameEnd(activity);
				break;

		}
	}

    /**
     * Removes the pending heartbeat before sign-in, so no extra-info query runs until
     * currentPlayerInfo restarts it for the signed-in player. If silent sign-in fails with an
     * ApiException, the interactive sign-in screen opens. Any other failure is dropped without
     * calling the login callback.
     */
    public void loginHWSDK(final Activity activity, DBTHuaweiPayCallback callback){

        log("loginHWSDK.");
        mLoginCallback = callback;
        log("开始登陆....");
        mContext = activity;
		//移除心跳符
        handler.removeMessages(2098722);
        Task<AuthHuaweiId> task = HuaweiIdAuthManager.getService(activity,getHuaweiIdParams()).silentSignIn();
		task.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
			@Override
			public void onSuccess(AuthHuaweiId authHuaweiId) {
				log("silentsignIn success");
				doLoginSuccess(activity,authHuaweiId);
			}
		});
		task.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				if (e instanceof ApiException) {
					ApiException apiException = (ApiException) e;

					log("signIn failed:" + apiException.getStatusCode());
					log("start getSignInIntent");
					signIn(activity);
				}
			}
		});
    }

	/**
	 * Built once with the game default auth parameters and reused by silent sign-in, the sign-in
	 * intent and nothing else.
	 */
	private HuaweiIdAuthParams getHuaweiIdParams() {
		if (huaweiIdAuthParams == null) {
			huaweiIdAuthParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME)
					  .createParams();
		}
		return huaweiIdAuthParams;
	}

	//拉起登录界面
	private void signIn(Activity activity) {
		log("signIn");
		// The result returns to the host activity under request code 3000, which must forward it
		// to onActivityResult.
		activity.startActivityForResult(HuaweiIdAuthManager.getService(activity, getHuaweiIdParams()).getSignInIntent(), SIGN_IN_INTENT);
    }

	/**
	 * The host activity must forward its own onActivityResult here. Request codes other than the
	 * four handled below are ignored.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		log("onActivityResult requestCode: " + requestCode);
		if (SIGN_IN_INTENT == requestCode) {
			handleSignInResult(activity,data);
		}else if(REQ_CODE_NOT_LOGIN == requestCode || REQ_CODE_GO_XIEYI == requestCode){
			//未登录及支付协议页面处理
			handlePayError(activity,data,requestCode);
		}else if(REQ_CODE_GO_PAY == requestCode){
			handlePayResult(activity,data);
		}
	}


	/**
	 * Missing data reports a failure to the login callback. A parse failure always reports a
	 * failure first, and if the status code is 13 it then reopens the sign-in screen. A later
	 * success can therefore reach the same callback after an earlier onFail.
	 */
	private void handleSignInResult(final Activity activity,Intent data){
		log("handleSignInResult");
		if (data == null){
			log("signIn intent is null");
			if (mLoginCallback != null){
				mLoginCallback.onFail(-1,"支付SDK错误");
			}
			return;
		}

		Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
		authHuaweiIdTask.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
			@Override
			public void onSuccess(AuthHuaweiId authHuaweiId) {
				log("parseAuthResultFromIntent success.");
				//获取帐号信息成功，回调处理
				doLoginSuccess(activity,authHuaweiId);
			}
		});
		authHuaweiIdTask.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				Log.e("TAG", "parseAuthResultFromIntent failed");
				if (e instanceof ApiException) {
					int errCode = ((ApiException) e).getStatusCode();
					log("parseAuthResultFromIntent failed, status: " + errCode);
				}
				if (mLoginCallback != null){
					mLoginCallback.onFail(-1,"支付SDK错误");
				}
				int errCode = e instanceof ApiException ? ((ApiException) e).getStatusCode() : DEFAULT_VALUE;
				if (errCode == 13){
					signIn(activity);
				}
			}
		});
	}

	//获取帐号信息成功，回调处理
	private void doLoginSuccess(Activity activity,AuthHuaweiId authHuaweiId){
		log("doLoginSuccess");

		// Caches the account so that checkPlayerId can build a players client for it. The player
		// request and the unconsumed-purchase scan then both start, neither waiting for the other.
		AuthCache.getInstance().setAuthHuaweiId(authHuaweiId);
		//请求该用户玩家玩家信息
		currentPlayerInfo(activity);

		getPurchases(activity);
	}

	//玩家信息
	private void currentPlayerInfo(final Activity activity){
		log("currentPlayerInfo.");
		// On success, the login callback receives a map with "playerId" and "displayName". On
		// failure it receives the status code, or -1 when the error is not an ApiException.
		Task<Player> playerTask = Games.getPlayersClient(activity).getCurrentPlayer();
		playerTask.addOnSuccessListener(new OnSuccessListener<Player>() {
			@Override
			public void onSuccess(Player player) {
				String display = "display:" + player.getDisplayName() + "\n" + "playerId:"
						+ player.getPlayerId() + "\n" + "playerLevel:" + player.getLevel()
						+ "\n" + "timestamp:" + player.getSignTs() + "\n" + "playerSign:"
						+ player.getPlayerSign();
				log("currentPlayerInfo---getCurrentPlayer---onSuccess, player info: " + display);
				if (mLoginCallback != null) {
					Map<String, String> map = new HashMap<>();
					map.put("playerId",player.getPlayerId());
					map.put("displayName",player.getDisplayName());
					mLoginCallback.onSuccess(map);
				}

				// playerId must be set before resume and gameBegin run: gameBegin returns early
				// while it is empty, and resume passes PayResume to payActivityChange, which shows
				// the floating window. The heartbeat's first message is then sent at once.
				playerId = player.getPlayerId();

				resume(activity);
				// 游戏时长开始
				gameBegin(activity);
                // 开启定时，游戏心跳
                handler.sendEmptyMessage(2098722);
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				log("currentPlayerInfo---getCurrentPlayer---onFailure ");
				if (e instanceof ApiException) {
					log("getPlayerInfo failed, status: " + ((ApiException) e).getStatusCode());
				}
				if (mLoginCallback != null) {
					mLoginCallback.onFail(e instanceof ApiException ? ((ApiException) e).getStatusCode() : DEFAULT_VALUE,"获取玩家信息失败");
				}
			}
		});
	}


	/**
	 * Runs on each heartbeat. It needs both mContext and playerId, and passes the sessionId that
	 * gameBegin's reply recorded, or null if that reply has not arrived yet.
	 */
	private void gamePlayExtra() {
		log("gamePlayExtra.");
		if (mContext == null) {
			return;
		}
		if(TextUtils.isEmpty(playerId)){
			log("GetCurrentPlayer first.");
			return;
		}
		// mContext was stored as an Activity by loginHWSDK, so the cast matches what was stored.
		Task<PlayerExtraInfo> extraInfoTask = Games.getPlayersClient((Activity) mContext).getPlayerExtraInfo(sessionId);
		extraInfoTask.addOnSuccessListener(new OnSuccessListener<PlayerExtraInfo>() {
			@Override
			public void onSuccess(PlayerExtraInfo playerExtraInfo) {
				if (playerExtraInfo != null) {
					log("IsRealName: " + playerExtraInfo.getIsRealName() + ", IsAdult: " + playerExtraInfo.getIsAdult()
							+ ", PlayerId: " + playerExtraInfo.getPlayerId() + ", PlayerDuration: " + playerExtraInfo.getPlayerDuration());
					boolean isAdult = playerExtraInfo.getIsAdult();
					boolean isCertificated = playerExtraInfo.getIsRealName();
					int totalTime = playerExtraInfo.getPlayerDuration();

					// Only a non-null extra-info result reaches limitPlay. A failure or a null
					// result leaves the limits unchanged until the next heartbeat.
					limitPlay(isAdult, isCertificated, totalTime);

				} else {
					log("Player extra info is empty.");
				}
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				if (e instanceof ApiException) {
					String rtnCode = "rtnCode:" + ((ApiException) e).getStatusCode();
					log(rtnCode);
				}
			}
		});
	}



	/**
	 * Passes adult status, real-name status and duration to the certification manager, multiplying
	 * the duration by 60 first, so a reported 90 becomes 5400.
	 */
	private void limitPlay(boolean isAdult, boolean isCertificated, int totalTime){
		log("limitPlay");
		log("isMature:" + isAdult + ",isCertificated:" + isCertificated + ",totalTime:" + totalTime);
		DBTClient.getManager(CertificationManager.class).setManualUnderageLimitInfo(isAdult, isCertificated, totalTime * 60);
	}

	// 开始玩游戏.
	private void gameBegin(Activity activity) {
		log("gameBegin.");
		if(TextUtils.isEmpty(playerId)){
			log("GetCurrentPlayer first.");
			return;
		}
		// Every GAMEBEGIN event gets a new random UUID as its transaction id.
		String transactionId = UUID.randomUUID().toString();
		Task<String> beginTask = Games.getPlayersClient(activity).submitPlayerEvent(playerId, transactionId, "GAMEBEGIN");
		beginTask.addOnSuccessListener(new OnSuccessListener<String>() {
			@Override
			public void onSuccess(String jsonRequest) {
				if (jsonRequest == null) {
					 log("jsonRequest is null");
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(jsonRequest);
					 // The session id comes from the reply's "transactionId" field and replaces
					 // any earlier one. A null or unparsable reply keeps the previous sessionId.
					 sessionId = jsonObject.getString("transactionId");
				} catch (JSONException je) {
					log("parse jsonArray meet json exception");
					return;
				}
				 log("submitPlayerEvent traceId: " + jsonRequest);
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				if (e instanceof ApiException) {
					String rtnCode = "rtnCode:" + ((ApiException) e).getStatusCode();
					log(rtnCode);
				}
			}
		});
	}

	// 结束玩游戏.
	public void gameEnd(Activity activity) {
		// Public so the game can close the session itself. Without both a player and a session id
		// it returns without sending anything, and sessionId is not cleared after the event is
		// sent.
		log("gameEnd.");
		if(TextUtils.isEmpty(playerId)){
			log("GetCurrentPlayer first.");
			return;
		}
		if (TextUtils.isEmpty(sessionId)) {
			log("SessionId is empty.");
			return;
		}
		// The GAMEEND event reuses the session id from the GAMEBEGIN reply as its transaction id,
		// which links the two events.
		Task<String> endTask = Games.getPlayersClient(activity).submitPlayerEvent(playerId, sessionId, "GAMEEND");
		endTask.addOnSuccessListener(new OnSuccessListener<String>() {
			@Override
			public void onSuccess(String jsonRequest) {
				 log("submitPlayerEvent traceId: " + jsonRequest);
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				if (e instanceof ApiException) {
					String rtnCode = "rtnCode:" + ((ApiException) e).getStatusCode();
					log(rtnCode);
				}
			}
		});
	}
	//检测当前登录player是否有改变，有的话强制该player重新登录
	private void checkPlayerId(final Activity activity){
		// Asks for the current player with the cached account and compares it with the stored
		// playerId. A different id reopens the sign-in screen, whose result flows back through
		// handleSignInResult. A failed request is only logged.
		log("checkPlayerId");
		if(TextUtils.isEmpty(playerId)){
			log("checkPlayerId first.");
			return;
		}
		Task<Player> playerTask = Games.getPlayersClient(activity,getAuthHuaweiId()).getCurrentPlayer();
		playerTask.addOnSuccessListener(new OnSuccessListener<Player>() {
			@Override
			public void onSuccess(Player player) {

				log("checkPlayerId---getCurrentPlayer---onSuccess, playerId: " + player.getPlayerId() + ",currentPlayerId:" + playerId);
				if(!playerId.equals(player.getPlayerId())){
					signIn(activity);
				}

			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				log("checkPlayerId---getCurrentPlayer---onFailure ");

			}
		});
	}
	/**
	 * Reads the account stored by doLoginSuccess from the AuthCache singleton.
	 */
	private AuthHuaweiId getAuthHuaweiId(){
		log("getAuthHuaweiId ");
		return AuthCache.getInstance().getAuthHuaweiId();
	}


	/**
	 * Every message goes out under the single tag "DBT-PayManager".
	 */
	protected void log(String msg){
		UserApp.LogD("DBT-PayManager", msg);
	}

    /**
     * On success the callback gets an empty map. Status 60050 with a resolution opens the login
     * screen under 4001, whose result goes to handlePayError rather than to this callback. Status
     * 60054 fails with the unsupported-region message. Other statuses, and errors that are not
     * IapApiException, reach no callback.
     */
    public void isEnvReady(final Activity activity, final DBTHuaweiPayCallback callback){
        log("isEnvReady");
        Task<IsEnvReadyResult> task = Iap.getIapClient(activity).isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                callback.onSuccess(new HashMap<String, String>());

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    if (status.getStatusCode() == 60050) {
                        if (status.hasResolution()) {
                            try {
                                status.startResolutionForResult(activity, REQ_CODE_NOT_LOGIN);
                            } catch (IntentSender.SendIntentException exp) {
                                callback.onFail(60050, "拉起华为帐号登录报错");
                                exp.printStackTrace();
                            }
                        } else {
                            callback.onFail(60050, "拉起华为帐号登录状态不对");
                        }
                    }else if (status.getStatusCode() == 60054){
						log("当前服务地不支持IAP");
						callback.onFail(status.getStatusCode(),"当前服务地不支持IAP");
					}
                }
            }
        });
    }


    /**
     * The "returnCode" extra defaults to 1, so missing data or a missing extra counts as failure
     * and reports the request code. Only 0 resends the last order with the parameters stored by
     * createPurchaseIntentWithPrice.
     */
    private void handlePayError(Activity activity,Intent data,int requestCode){
		log("handlerPayError");
		int result = 1;
		if (data != null){
			result = data.getIntExtra("returnCode", 1);
		}
		if (result != 0) {
			if (mConsumeCallback != null){
				mConsumeCallback.onFail(-1,"支付结果回调错误---requestCode:"+requestCode);
			}
			return;
		}
		if (mConsumeCallback != null) {
			log("重新跳转支付");
			createPurchaseIntentWithPrice(activity,mProductId,mProductName,mAmount,mDeveloperPayload);
		}
	}

	/**
	 * Stores the order parameters first so that a login or terms screen can resend them. The
	 * request is fixed to CNY, price type 0 (consumable) and country CN. The amount and product
	 * name are taken as given.
	 */
	public void createPurchaseIntentWithPrice(final Activity activity, String productId, String productName, String amount, String developerPayload){
		mProductId = productId;
		mProductName = productName;
		mAmount = amount;
		mDeveloperPayload = developerPayload;
        log( "开始调用华为支付sdk");
        PurchaseIntentWithPriceReq req = new PurchaseIntentWithPriceReq();
		// 币种，如"CNY"
		req.setCurrency("CNY");
		// 开发者自定义参数
		req.setDeveloperPayload(developerPayload);
		// 商品类型：0：消耗型
		req.setPriceType(0);
		req.setSdkChannel("1");
		// 商品名称
		req.setProductName(productName);
		// 金额
		req.setAmount(amount);
		// 商品ID
		req.setProductId(productId);
		// 服务目录
		req.setServiceCatalog("X38");
		// 国家码
		req.setCountry("CN");
        // On success, a result with a resolution opens the cashier under 4002, which
        // handlePayResult handles. A null result, a result with no resolution, or a failure to
        // start the cashier reports a failure to the consume callback.
        Task<PurchaseIntentResult> task =Iap.getIapClient(activity).createPurchaseIntentWithPrice(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {

                log("华为支付sdk onSuccess");
                if (result == null) {
                    log("华为支付sdk result==null");
					mConsumeCallback.onFail(-1, "华为/拉起支付收银台报错");
                    return;
                }

                Status status = result.getStatus();
                log("createPurchaseIntentWithPrice"+status.getStatusCode()+status.getStatusMessage()+status.getErrorString());
                String data = result.getPaymentData();
                log("支付拉起收银台之前的结果GetBuyIntentResult PaymentData："+data);
                String paySign = result.getPaymentSignature();
                log("支付拉起收银台之前的结果GetBuyIntentResult PaymentSignature："+paySign);
                //判断status中是否有解决方案
                if (status.hasResolution()) {
                    // 有，则调用startResolutionForResult方法拉起IAP的收银台页面等界面的方法。
                    try {
                        status.startResolutionForResult(activity, REQ_CODE_GO_PAY);
                    } catch (Exception exp) {
						mConsumeCallback.onFail(status.getStatusCode(), "华为/拉起支付收银台报错");
                        exp.printStackTrace();
                    }
                } else {
                    // 没有解决方案，按失败处理
					mConsumeCallback.onFail(status.getStatusCode(), "华为/拉起支付收银台报错");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            // Failures branch on the status code. 60050 opens the login screen under 4001. 60051
            // starts a scan of owned purchases, so an order already owned is delivered through
            // that path. 60055 opens the payment terms screen under 4003. Any other code fails
            // with that code, and a non-IAP exception fails with -1.
            @Override
            public void onFailure(Exception e) {
                log("华为支付sdk fail");
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    //调用IAP商品购买接口失败
                    if(status.getStatusCode() == 60050){
                        log("未登录");
                        //拉起预先设置的活动页面，引导用户登录华为帐号
                        // 判断是否有解决方案
                        if (status.hasResolution()) {
                            // 有，则调用startResolutionForResult方法拉起登录页面。
                            try {
                                log("未登录status.hasResolution() == true");

                                status.startResolutionForResult(activity, REQ_CODE_NOT_LOGIN);
                            } catch (IntentSender.SendIntentException exp) {
                                exp.printStackTrace();
								mConsumeCallback.onFail(-1, "拉起华为帐号登录页面报错");
                            }
                        }else {
                            // 没有解决方案，则为下单失败
                            log("未登录status.hasResolution() == false");
							mConsumeCallback.onFail(-1, "未登录status.hasResolution() == false");
                        }
                    }else if(status.getStatusCode() == 60051){
                        log("已拥有该商品");
                        getPurchases(activity);

                    }else if(status.getStatusCode() == 60055){
                        log("未同意支付条款");
                        // 判断status中是否有解决方案
                        if (status.hasResolution()) {
                            // 有，则调用startResolutionForResult方法拉起支付条款页面
                            try {
                                log("未同意支付条款status.hasResolution() == true");

                                status.startResolutionForResult(activity, REQ_CODE_GO_XIEYI);
                            } catch (IntentSender.SendIntentException exp) {
                                exp.printStackTrace();
								mConsumeCallback.onFail(status.getStatusCode(), "拉起华为支付条款页面报错");
                            }
                        } else {
                            // 如果status中获取不到解决方案，则为下单失败
                            log("未同意支付条款status.hasResolution() == false");
							mConsumeCallback.onFail(status.getStatusCode(), "未同意支付条款status.hasResolution() == false");
                        }

                    }else{
                        log("createPurchaseIntentWithPrice错误码："+status.getStatusCode());
                        // 其他错误
						mConsumeCallback.onFail(status.getStatusCode(), "createPurchaseIntentWithPrice错误");
                    }

                }else{
					mConsumeCallback.onFail(-1, "createPurchaseIntentWithPrice错误");
                }
            }
        });
    }

	/**
	 * Only return code 0 verifies and delivers the purchase. Any other code reports nothing here
	 * and rescans owned purchases; that scan ends in setPurchasesResult, which can report the
	 * order as failed through the callback.
	 */
	private void handlePayResult(Activity activity,Intent data){
		if (data != null) {
			PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(activity)
					  .parsePurchaseResultInfoFromIntent(data);

			log("支付结果getReturnCode: " + purchaseResultInfo.getReturnCode());
			switch(purchaseResultInfo.getReturnCode()) {
				case 0:
					String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
					log("支付成功的结果InAppPurchaseData："+inAppPurchaseData);
					String inAppDataSignature = purchaseResultInfo.getInAppDataSignature();
					log("支付成功的结果InAppDataSignature："+inAppDataSignature);
					consumePurchase(activity,inAppPurchaseData,inAppDataSignature);
					break;
				default:
					// 未成功，重新查询未完成订单
					getPurchases(activity);
					break;
			}
		}else{
			if (mConsumeCallback != null){
				mConsumeCallback.onFail(-1,"支付结果回调错误");
			}
		}
	}

	/**
	 * Reads purchaseToken, developerPayload and orderId from the purchase JSON; a missing key
	 * throws and is reported as a verification failure. The signature is checked against
	 * mPublicKey, and only a valid purchase reaches the overload that fills the success map.
	 */
	private void consumePurchase(Activity activity,String inAppPurchaseData, String inAppDataSignature){
		try {
			JSONObject jsonObject = new JSONObject(inAppPurchaseData);
			String purchaseToken = jsonObject.getString("purchaseToken");
			log("消耗类商品未进行消耗结果purchaseToken: " + purchaseToken);
			String developerPayload = jsonObject.getString("developerPayload");
			log("消耗类商品未进行消耗结果developerPayload: " + developerPayload);
			String huaweiOrderId = jsonObject.getString("orderId");
			log("消耗类商品未进行消耗结果huaweiOrderId: " + huaweiOrderId);
			boolean isSuccess = SignatureVerifier.verify(inAppPurchaseData, inAppDataSignature, mPublicKey);
			if (isSuccess) {
				log("支付成功的结果验签成功");
				//通知游戏发货
				consumePurchase(developerPayload,huaweiOrderId,inAppPurchaseData,purchaseToken);
			} else {
				log("支付成功的结果验签失败");
				//验证失败处理
				mConsumeCallback.onFail(-1, "验签失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			//验证失败处理
			mConsumeCallback.onFail(-1, "验签失败");
		}

	}

	//查询未完成订单
	private void getPurchases(final Activity activity){
		// Lists consumable (price type 0) purchases through the application context, so the query
		// does not hold the activity. Each purchase is verified and delivered one by one, then the
		// next page is fetched until no token remains.
		log("开始查询订单---isWaitToRetry:"+isWaitToRetry);
		purchasesOrderList = new ArrayList<>();
		OwnedPurchasesReq req = new OwnedPurchasesReq();
		req.setPriceType(0);

		if (!TextUtils.isEmpty(continuationToken)){
			//设置分页，继续分页查询
			req.setContinuationToken(continuationToken);
		}

		Task<OwnedPurchasesResult> ownedPurchasesResultTask = Iap.getIapClient(activity.getApplication()).obtainOwnedPurchases(req);

		ownedPurchasesResultTask.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
			@Override
			public void onSuccess(OwnedPurchasesResult result) {
				// A null result or a non-zero return code ends the scan without comparing against
				// the local records.
				if (result == null || result.getReturnCode() != 0) {
					return;
				}
				log("getPurchases onSuccess:"+result.getItemList().toString());
				List<String> signs = result.getInAppSignature();
				List<String> purchases = result.getInAppPurchaseDataList();
				// Signature i belongs to purchase i. The purchase is still verified and delivered
				// when its payload cannot be read; it is only left out of purchasesOrderList.
				for (int i = 0; i < purchases.size(); i++) {

					try {
						JSONObject jsonObject = new JSONObject(purchases.get(i));
						String developerPayload = jsonObject.getString("developerPayload");
						purchasesOrderList.add(developerPayload);

					} catch (Exception e) {
						e.printStackTrace();
					}

					consumePurchase(activity,purchases.get(i),signs.get(i));
				}

				//查询订单的凭证
				continuationToken = result.getContinuationToken();
				if (!TextUtils.isEmpty(continuationToken)) {
					//查询成功，且存在continueToken,可以继续查询未处理完的订单
					log("开始分页继续查询");
					getPurchases(activity);
				} else {
					//continueToken没有，表示查询已结束，游戏可以去核对没有处理的订单
					setPurchasesResult(activity);
				}
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				log("getPurchases----onFailure");
				if (e instanceof IapApiException) {
					IapApiException iapApiException = (IapApiException)e;
					int returnCode = iapApiException.getStatus().getStatusCode();
					log("getPurchases faile code:"+returnCode);

				}
				//查询失败，延迟1秒重试
				if(isWaitToRetry){
					return;
				}
				isWaitToRetry = true;
				// new Handler() binds to the looper of the thread running this failure callback.
				Handler retryHandler = new Handler();
				retryHandler.postDelayed(new Runnable() {
					public void run() {
						isWaitToRetry = false;
						getPurchases(activity);
					}
				}, 1000);
			}
		});
	}

	//对比本地库和华为未完成，未完成订单设置失败
	private void setPurchasesResult(Context context){
		//本地数据库
		log("对比本地数据库未完成订单和华为未消耗订单，设置结果");
		// Every local pay record whose orderNo matches no developer payload from the scan is
		// reported through onFail with its order number. For example, with records A, B and C and
		// unconsumed payloads B and D, A and C are reported. No records means nothing is reported;
		// no payloads means every record is reported.
		log("purchasesOrderList.size()："+purchasesOrderList.size());
		List<PayRecord> dbResult = PaySqliteHelper.getInstance(context).getPayRecords();
		// Removal works on a copy so that the loop over dbResult is not modified while it
		// iterates.
		List<PayRecord> lastResult = new ArrayList<>(dbResult);

		log("dbResult.size()："+dbResult.size());
		if(lastResult.size()>0){
			if(purchasesOrderList.size()>0){
				for (PayRecord temp:dbResult) {
					for (String check:purchasesOrderList) {
						if(temp.orderNo.equals(check)){
							lastResult.remove(temp);
						}
					}
				}
			}
			log("需要置为失败的订单---payDataList.size()："+lastResult.size());
			if(lastResult.size()>0){
				for (PayRecord orderTemp:lastResult) {
					mConsumeCallback.onFail(orderTemp.orderNo,-1, "发起支付，但未消耗");
				}
			}


		}
	}

	/**
	 * The success map always carries dbtOrderNo (the developer payload), platOrderNo, receipt and
	 * token. The product keys are written only after all parsing succeeds, so a parse error adds
	 * none of them. A missing productName, currency or price falls back to "", "CNY" or 0.
	 */
	private void consumePurchase(String orderId,String huaweiOrderId,String inAppPurchaseData,String purchaseToken){
		HashMap<String, String> map = new HashMap<>();
		map.put("dbtOrderNo",orderId);
		map.put("platOrderNo",huaweiOrderId);
		map.put("receipt",inAppPurchaseData);
		map.put("token",purchaseToken);

		try {
			JSONObject jsonObject = new JSONObject(inAppPurchaseData);
			String productId = jsonObject.getString("productId");
			String productName = "";
			String currency = "CNY";
			long price = 0;
			if (jsonObject.has("productName")){
				productName = jsonObject.getString("productName");
			}
			if (jsonObject.has("currency")){
				currency = jsonObject.getString("currency");
			}
			if (jsonObject.has("price")){
				price = jsonObject.getLong("price");
			}
			map.put("productId",productId);
			map.put("productName",productName);
			// Price is divided by 100 using integer division, so 648 becomes "6" and 99 becomes
			// "0".
			map.put("price",String.valueOf(price/100));
			map.put("currency",currency);

		} catch (Exception e) {
			log("消耗商品为支付统计解析InAppPurchaseData报错："+e.getMessage());
		}
		if (mConsumeCallback != null){
			mConsumeCallback.onSuccess(map);
		}
	}

	/**
	 * The game calls this with the token from the success map once it has delivered the item. The
	 * developer challenge is sent empty, and the result or error code is only logged; no callback
	 * is called.
	 */
	public void consumePurchaseByHuaweiSDK(Activity activity,String purchaseToken){

		log("通知华为消耗商品");
		ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
		// 待消耗商品的购买令牌
		req.setPurchaseToken(purchaseToken);
		// 开发者校验字段
		req.setDeveloperChallenge("");

		// 调用consumeOwnedPurchase发起消耗商品请求
		Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(activity).consumeOwnedPurchase(req);
		task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
			@Override
			public void onSuccess(ConsumeOwnedPurchaseResult result) {
				if (result != null) {
					log("consumePurchase code " + result.getReturnCode());
					if (result.getReturnCode() == 0) {
						log("消耗成功 code " + result.getReturnCode());
					}
				}
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				// Consume fail
				if (e instanceof IapApiException) {
					IapApiException iapApiException = (IapApiException) e;
					Status status = iapApiException.getStatus();
					log("消耗失败consumePurchase错误码：" + status.getStatusCode());

				}
			}
		});

    }

	/**
	 * Holds the helper through a WeakReference so queued messages do not keep it alive. If the
	 * helper has been collected, the chain keeps rescheduling but does nothing.
	 */
	private static class HeartbeatHandler extends Handler {

		private WeakReference<DBTHuaweiPayHelper> helperRef;

		public HeartbeatHandler(DBTHuaweiPayHelper helper){
			helperRef = new WeakReference<DBTHuaweiPayHelper>(helper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2098722) {
				// The next message is scheduled before the query runs. The chain therefore
				// continues every HEARTBEAT_TIME until removeMessages clears it in stop or
				// loginHWSDK.
				sendEmptyMessageDelayed(2098722,HEARTBEAT_TIME);
				DBTHuaweiPayHelper helper = helperRef.get();
				if (helper != null) {
					helper.gamePlayExtra();
				}
			}
		}
	}


}
