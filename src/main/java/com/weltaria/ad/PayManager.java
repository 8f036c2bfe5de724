/*
 * Connects the game's login and purchase requests to a Huawei payment helper, building on the
 * template's shared context and payment status. init builds the helper with a payment callback and
 * sets isInit, and initInGameFirstSceneLoadEnd sets isLoad. Automatic login runs only once both
 * flags are set, and thirdUserLogin can also start it, and the first successful login is cached in
 * mUserInfo. buyProduct stores mOrderNum, checks the catalog, then on the UI thread checks the
 * environment, starts the purchase and inserts a local PayRecord. The payment callback matches
 * reported orders against mOrderNum, notifies the server, and consumes the purchase only after
 * that notification succeeds.
 */
package com.weltaria.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsTools;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.player.GameTrialProcess;
import com.huawei.pay.DBTHuaweiPayCallback;
import com.huawei.pay.DBTHuaweiPayHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.login.LoginDelegate;
import com.weltaria.common.login.UserInfo;
import com.weltaria.common.utils.StringUtil;

import java.util.Map;

public class PayManager extends PayManagerTemplate {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static PayManager payManager;
    /**
     * Sent as the version argument of every server payment notification.
     */
    private static String PAY_VER = "4.0";

    /**
     * 华为支付
     */
    private DBTHuaweiPayHelper payHelper;

    /**
     * Blocks overlapping login requests. It is set just before loginHWSDK and cleared by that
     * call's success and failure callbacks.
     */
    private boolean isLogining = false;
    /**
     * Set only after init has built payHelper, and reset by initAfterPrivac, so login cannot run
     * against a missing helper.
     */
    private boolean isInit = false;
    /**
     * Set once the game's first scene has loaded. Automatic login needs both this and isInit.
     */
    private boolean isLoad = false;
    /**
     * Stays null until thirdUserLogin runs, so a login finishing before then is only cached in
     * mUserInfo.
     */
    private LoginDelegate mLoginDelegate;
    /**
     * Once set, later login calls hand back this user without contacting the SDK again.
     */
    private UserInfo mUserInfo;
    /**
     * Order of the latest buyProduct call. The payment callbacks compare against it, and each new
     * purchase overwrites it.
     */
    private String mOrderNum;//为了通知服务器支付结果

    public static PayManager getInstance() {
        if (payManager == null) {
            payManager = new PayManager();
        }
        return payManager;
    }

    /**
     * 玩家同意用户协议后调用
     * @param context
     */
    @Override
    public void initAfterPrivac(Context context) {
        // Both flags are cleared so that automatic login waits for init and the first-scene call
        // again.
        super.initAfterPrivac(context);
        log("initAfterPrivac");
        isInit = false;
        isLoad = false;

        //华为sdk 再玩家同意用户协议时的调用
        DBTHuaweiPayHelper.initInApplication(UserApp.curApp());
    }


    /**
     * 第三方用户登录
     * @param delegate 登录回调
     */
    @Override
    public void thirdUserLogin(LoginDelegate delegate) {
        // The delegate is stored before logging in so that both the cached-user path and the SDK
        // callback report to it. The cast throws unless mContext holds an Activity.
        this.mLoginDelegate = delegate;
        log("thirdUserLogin---login");
        login((Activity)mContext);
    }

    @Override
    public void init(final Context context) {
         // The single-argument form always initializes for landscape.
         init(context, true);
    }

    @Override
    public void init(final Context context,boolean isLandscape) {
        // Every later cast of mContext to Activity in this class requires the context held by the
        // template to be an Activity.
        super.init(context, isLandscape);
        log("init");

        HiAnalyticsTools.enableLog();
        // 开启统计功能
        HiAnalytics.getInstance((Activity)context);
        // A new helper replaces any earlier one, and it receives the callback that reports every
        // purchase result.
        payHelper = new DBTHuaweiPayHelper();
        //华为支付需要的公钥
        payHelper.initHWSdk((Activity)mContext,"MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAgVRE2ygKkNp511beFF7sR5gC7GL02WIgjdRBTGCeE70CWJTgt2NWglyxrWUvf/GCRZ3jVLFipGytqnHfwjJkAFVmbWNj8y7Oc2kCN0DSaM6EcvYGESdpaQX7Lvs1+iyWxPUtM9a2YHTy6pNT7hkTqRcgI0tGAzVh46oAWLLbaehPX70/x+VgzlxCPseXYSU0zIcs6FvFITauFPzNj+8v8spi8mkVmatp6EMaHDhT4DIvSVoR8yMgUJPCoHWtcgW/pFXhBwg2ZIO/EUY7oyQC1BQlbkhV/chZy+zAmpHz5c94oYVM8FdcnYZot6Dpl6k5KELKsAFnEGIp4HzZj71Rdi98Xw/C+T80lwRPIj01NORwT4Q0Fu60U3/j0PQrFqoL6mQac4Q//mfcTrE3BkevDxKiN4IVBh7j4SXFqphz/htT23Ujk9ZvA4MJqtaEiGImKmBBeTZzAnm/Vc6xovNJp1c2eTNsaGsLQUMIeJQzWiPH/n6mlQsIRUTITutinvVrAgMBAAE=",new DBTHuaweiPayCallback(){
            @Override
            public void onSuccess(final Map<String, String> dataMap) {
                log("支付成功消耗商品成功");
                final String dbtOrderNo = dataMap.get("dbtOrderNo");
                final String platOrderNo = dataMap.get("platOrderNo");
                // Without the game's order number the result cannot be matched, so nothing is
                // reported, notified or consumed.
                if(TextUtils.isEmpty(dbtOrderNo)){
                    return;
                }
                // If mOrderNum is "A" and the callback reports "B", the game is not told; order
                // B's local record is marked PAYSUCCESS with its platform order number instead.
                if(dbtOrderNo.equals(mOrderNum)){//如果支付订单号与通知游戏的订单号一致
                    log("支付成功消耗商品成功判断支付订单号与消耗订单号一致通知游戏成功");
                    platSucceed(dbtOrderNo,platOrderNo);
                } else {
                    log("支付成功 --- mOrderNum empty");
                    PaySqliteHelper.getInstance(mContext).updateStatus(dbtOrderNo, PaySqliteHelper.PayStatus.PAYSUCCESS,"服务器支付回调成功",platOrderNo);
                }
                // The server is notified in both branches with status "1". The token is consumed
                // only on a successful notification, so a failed notification leaves the purchase
                // unconsumed.
                PayNotifier.notifyServer(dbtOrderNo, "1", platOrderNo, PAY_VER,dataMap.get("receipt"),"", new DBTNetCallback<DBTNetResultBean>() {
                    @Override
                    public void onSuccess(DBTNetResultBean result) {
                        log("通知DBT服务器支付成功onSuccess");
                        //通知服务器支付成功  在安卓终端消耗支付的商品
                        payHelper.consumePurchaseByHuaweiSDK((Activity)mContext,dataMap.get("token"));
                    }

                    @Override
                    public void onFailed(String errCode, String errMsg) {
                        log("通知DBT服务器支付成功onFailed");
                    }
                });
            }

            @Override
            public void onFail(final int errCode, final String errMsg) {
                log("支付失败：code "+errCode+" msg:"+errMsg );
                if(!TextUtils.isEmpty(mOrderNum)){
                    payFailed(mOrderNum,"支付失败",true);
                }
            }

            @Override
            public void onFail(String orderNum,int errCode, String errMsg) {
                log("支付失败：orderNum:"+orderNum+",code "+errCode+" msg:"+errMsg);
                if(!TextUtils.isEmpty(orderNum)) payFailed(orderNum,"支付失败",true);
            }
        });
        // Set only after the helper exists, which lets login proceed.
        isInit = true;

        // The login attempt only goes ahead if the first scene has already loaded. Otherwise
        // initInGameFirstSceneLoadEnd triggers it later.
        setGameTrialListener(Games.getPlayersClient((Activity) mContext));
        doLazyLoadLogin(context);
    }

    /**
     * 设置游戏试玩结束后的通知监听
     *
     * @param client
     */
    private void setGameTrialListener(PlayersClient client) {
       
        // The registered listener only logs trial timeouts and real-name results, and changes no
        // login or payment state.
        log("设置游戏试玩结束后的通知监听");
        client.setGameTrialProcess(new GameTrialProcess() {
            /**
             * 体验时间结束回调
             */
            @Override
            public void onTrialTimeout() {
                log("-->试玩时间结束");
            }

            /**
             * 判断实名结果
             *
             * @param isAuth true：已实名，false：未实名
             */
            @Override
            public void onCheckRealNameResult(boolean isAuth) {
                // Both outcomes are only logged, and the game keeps running either way.
                if (isAuth) {
                    log("-->已实名，继续后续的游戏登录处理");
                } else {
                    log("-->未实名，建议开发者提示玩家后退出游戏或引导玩家重新登录并实名认证");

                }
            }
        });
    }


    /**
     * 游戏首个场景加载完成后调用
     * @param context
     */
    @Override
    public void initInGameFirstSceneLoadEnd(Context context) {
        // Because init and this method each call doLazyLoadLogin after setting their own flag,
        // login starts whichever of the two runs second.
        super.initInGameFirstSceneLoadEnd(context);
        log("initInGameFirstSceneLoadEnd");
        isLoad=true;
        doLazyLoadLogin(context);
    }

    /**
     * 尝试登录或者自动登录
     * @param context
     */
    private void doLazyLoadLogin(Context context) {
       // mContext is used for the login and the parameter is ignored.
       log("doLazyLoadLogin"+"---isInit:"+isInit+",isLoad:"+isLoad);
        if(isInit && isLoad)  login((Activity) mContext);//只有当init和First方法都被调用时，才会去调用登录
    }

    /**
     * 登录方法
     * @param context
     */
    private void login(Activity context) {
        // Returns silently while a login is in flight or before init has built the helper.
        if(isLogining||!isInit)return;
        // A cached user is replayed to the delegate. If there is no delegate, nothing happens.
        if(mUserInfo!=null){//缓存住登陆用户
            if(this.mLoginDelegate!=null) mLoginDelegate.onLoginSuccess(mUserInfo) ;
            return;
        }
        // The flag is set before the SDK call so that a second request made meanwhile is dropped.
        if(this.payHelper!=null){
            isLogining=true;
            payHelper.loginHWSDK(context, new DBTHuaweiPayCallback() {
                @Override
                public void onSuccess(Map<String, String> dataMap) {
                    // playerId fills the union, open and user ids alike.
                    mUserInfo= new UserInfo();
                    mUserInfo.unionId=dataMap.get("playerId");
                    mUserInfo.openId=dataMap.get("playerId");
                    mUserInfo.userId=dataMap.get("playerId");
                    mUserInfo.nickName=dataMap.get("displayName");
                    log("登陆成功" );
                    if(mLoginDelegate!=null) mLoginDelegate.onLoginSuccess(mUserInfo);
                    isLogining=false;
                    // After a successful login, resume forwards to both the template and the
                    // helper.
                    PayManager.this.resume();
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    log("登陆失败错误码："+errCode+" 错误Msg:"+errMsg );
                    // The SDK's error code goes to the delegate unchanged. Clearing the flag lets
                    // the next call retry.
                    if(mLoginDelegate!=null) mLoginDelegate.onLoginFailed(errCode,errMsg)  ;
                    isLogining=false;
                }

                @Override
                public void onFail(String orderNum,int errCode, String errMsg) {

                }
            });
        }
    }

    @Override
    public void buyProduct(final String productID, final String orderNum) {//购买
        log("开始调用支付");
        // mOrderNum is stored before any check, so it changes even when the purchase is aborted
        // below.
        mOrderNum=orderNum;
           if (payHelper != null) {
            // The template's status goes to 1, then to 4 on either abort below, or to 2 once both
            // checks pass.
            setPayStatus(1);
            final  int payProductIdx = getProductNo(productID);
            // An ID missing from ProductCatalog.ids gives -1, which shows a toast and sets status
            // 4 without starting any purchase.
            if (payProductIdx < 0) {//防止匹配不上
                UserApp.showToast("警告,购买商品未配置!!!");
                setPayStatus(4);
                return;
            }
            if (mContext == null) {
                UserApp.LogD("ctx 为空");
                setPayStatus(4);
                return;
            }
            setPayStatus(2);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    // The environment check runs on the UI thread before anything is bought.
                    payHelper.isEnvReady((Activity) mContext, new DBTHuaweiPayCallback() {
                        @Override
                        public void onSuccess(Map<String, String> dataMap) {
                            // Relies on names and prices having an entry at every index of ids.
                            String name = ProductCatalog.names[payProductIdx];
                            String price = ProductCatalog.prices[payProductIdx];
                            // The purchase carries the order number so that the payment callback
                            // can match it against mOrderNum.
                            payHelper.createPurchaseIntentWithPrice((Activity) mContext, productID, name, price, mOrderNum);
                            // 创建并插入一条新的支付记录
                            PayRecord record = new PayRecord();
                            record.orderNo=orderNum;//dbt的订单号
                            // Left empty here. On success, updateStatus writes the platform order
                            // number into the record.
                            record.platOrderNo="";// 服务商的订单号
                            record.productId=productID;//商品的id
                            record.productName=name;//商品的名字
                            // 0 is passed as the fallback in case the catalog price does not parse
                            // as a number.
                            record.price= (float) StringUtil.toDouble(price, 0d);//商品的价格
                            PaySqliteHelper.getInstance(mContext).insertRecord(record);
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {
                            // An unready environment fails the current order before any purchase
                            // intent or record is created.
                            payFailed(mOrderNum, "支付失败", true);
                        }


                        @Override
                        public void onFail(String orderNum,int errCode, String errMsg) {

                        }

                    });
                }
            });
        }

    }

    /**
     * 这个函数已经不再使用
     * @param productID
     * @return
     */
    @Override
    public String buyProduct(String productID) {
        // This legacy single-argument form starts no purchase. It shows a toast and returns an
        // empty string.
        UserApp.showToastInThread(mContext,"游戏调用过时函数，程序员处理",true);
        return "";
    }



    @Override
    public void onStart() {
        super.onStart();
        // Lifecycle calls reach the helper only after init has created it.
        if(payHelper!=null) payHelper.onStart((Activity)mContext);
    }

    @Override
    public void resume() {
        super.resume();
        if(payHelper!=null) payHelper.resume((Activity)mContext);
    }

    @Override
    public void pause() {
        super.pause();
        if(payHelper!=null) payHelper.pause((Activity)mContext);
    }

    @Override
    public void stop() {
        super.stop();
        if(payHelper!=null) payHelper.stop((Activity)mContext);
    }

    @Override
    public void exit() {
        // Only logs. Neither the template nor the helper is called.
        log("payManager exit....");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results go to the helper after the template has handled them.
        if(payHelper!=null) payHelper.onActivityResult((Activity)mContext,requestCode,resultCode,data);
    }

    /**
     * 获取商品编号
     * @param productId productID
     * @return 如果productId和data存储的id一致，返回商品的编号
     */
    public int getProductNo(String productId) {
        // Linear search where the first equal ID wins. A null or unknown ID gives -1.
        for (int i = 0; i < ProductCatalog.ids.length; i++)
            if (ProductCatalog.ids[i].equals(productId))
                return i;
        return -1;
    }

    /**
     * 根据商品ID
     * @param productID productID
     * @return 商品名字
     */
    @Override
    public String getProductName(String productID) {
        int no=getProductNo(productID);
        // The bounds check covers an unknown ID and a names array shorter than ids, and an empty
        // string is returned in both cases.
        if(no >= 0 && no < ProductCatalog.names.length) {
            return ProductCatalog.names[no];
        }
        return "";
    }
    protected void log(String msg){
        // Every message from this class is logged under one fixed tag.
        UserApp.LogD("DBT-PayManager",msg);
    }

    /**
     * 获取支付的市场商渠道
     */
    @Override
    public int getMarketType() {
        // A fixed market type is reported for this payment channel.
        return  7;
    }

    @Override
    public String getPlatKey(){
        // Returns a fixed string of two fields joined by "##".
        return "YOUR_APP_ID##YOUR_PLAT_KEY";
    }

    @Override
    public boolean quaryUnFinishOrderFromServer() {
        // This class never queries the server for unfinished orders.
        return false;
    }
}
