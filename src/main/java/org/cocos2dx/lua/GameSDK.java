/*
 * Connects a Cocos2d-x Lua game to Android services: Google and Facebook sign-in, Google Play
 * Billing purchases, AppsFlyer event tracking, AIHelp customer support, runtime permissions,
 * expansion-file unzipping and copying screenshots into the picture gallery. Lua calls the public
 * methods with a JSON string and a Lua function handle. Results go back as a LuaTable turned into
 * a string by toString and passed to LuaHelper, either to the stored handle or, when no handle is
 * stored, to a global Lua function such as onLoginResult or onPayResult. Asynchronous flows keep
 * their handle in a field (loginCallback, payCallback, unzipCallback) that is reset to 0 once a
 * final answer is sent. onCreate must run first, because it builds the sign-in client, the
 * Facebook callback manager and the billing client that later calls use. A purchase goes from pay
 * to doPay, then the SKU query, the billing flow, onPurchasesUpdated and consume, and ends in
 * paySuccess or payFailed.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.jibao.slg.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.ConversationIntent;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the unzip progress callbacks, the billing purchase listener and the AIHelp init
 * callback, so one instance receives all of them. Its fields hold the pending Lua handles between
 * a request and its asynchronous answer.
 */
public class GameSDK implements IZipExtractorCallback,PurchasesUpdatedListener , OnAIHelpInitializedCallback {

    public static final String TAG = "GameSDK";

    /**
     * Result codes placed in the "code" field of the tables sent to Lua; CODE_WAIT marks an
     * unfinished step, such as a partial unzip progress report.
     */
    public final static int CODE_SUCCESS = 0;
    public final static int CODE_FAIL = 1;
    public final static int CODE_CANCEL = 2;
    public final static int CODE_UNKNOWN = 3;// 异常

    public final static int CODE_WAIT = 4;// 等待

    /**
     * Values of the "loginType" JSON field read by login and logout, and echoed back in each
     * sign-in or sign-out reply.
     */
    public final static int LOGIN_TYPE_GOOGLE = 1;
    public final static int LOGIN_TYPE_FACEBOOK = 2;

    /**
     * Starts at CODE_WAIT and becomes CODE_SUCCESS only in initSDK.
     */
    private int isInitSuccess = CODE_WAIT;
    /**
     * Lua handle saved by initSDK when it is given a non-zero onresume; a zero value leaves the
     * earlier handle in place.
     */
    private int resumeFunction = 0;
    /**
     * Lua handle for the pending sign-in. A value of 0 means none is waiting, and results then go
     * to the global onLoginResult.
     */
    private int loginCallback = 0;
    private int logoutCallback = 0;
    /**
     * Lua handle for the pending purchase, set by pay and reset to 0 by payFailed, and by
     * paySuccess when it answers it.
     */
    private int payCallback = 0;
    /**
     * Set and cleared within starDownloadExpansionFile, so it is 0 between calls.
     */
    private int downloadCallback = 0;
    /**
     * Handle for startUnZip progress, kept across partial reports and reset after the final
     * report.
     */
    private int unzipCallback = 0;

    /**
     * markMsg from the pay JSON. It is split into the account id and profile id when the billing
     * flow starts, and cleared when the purchase ends.
     */
    private String _markMsg = "";
    private String _payUrl = "";
    /**
     * Raw pay JSON. A non-empty value means a purchase is waiting for the billing connection, and
     * onBillingSetupFinished checks exactly this.
     */
    private String _payParams = "";
    private int IAP_API_VERSION = 5;

    private final int PURCHASE_REQUEST_CODE = 1000;
    private final int LOGIN_REQUEST_CODE = 2000;

    /**
     * Values of the stateTag field in submmitData; each one picks the AppsFlyer event name or an
     * AIHelp user update.
     */
    public static final int CREATE_ROLE_TAG = 0;
    public static final int LOGIN_GAME_TAG = 1;
    public static final int EXIT_GAME_TAG = 2;
    public static final int LEVEL_UP_TAG = 3;
    public static final int GUIDEFINISH_TAG = 4;//引导完成
    public static final int LOGOUT_TAG = 5;//注销
    public static final int PURCHASE_TAG = 6;

    protected AppActivity appActivity;

    protected int loginResult;

    /**
     * Request code for the Google sign-in activity, matched in onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleSignInClient mGoogleSignInClient = null;

    private static final int FACEBOOK_SIGN_IN = 10001;
    private CallbackManager mFaceBookCallback = null;

    public static boolean isInited = false;

    /**
     * Permissions checked by showPermission and requested again from onRequestPermissionsResult
     * while a rationale can still be shown.
     */
    protected static final String[] PERMISSIONLIST = { //需要动态申请的权限
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Stores the activity and builds the Google, Facebook, billing and AIHelp clients. Once
     * initSDK has set the success code, a later call only replaces the activity and keeps the
     * existing clients.
     */
    protected void onCreate (final AppActivity activity, Bundle savedInstanceState){
        this.appActivity = activity;
        if(isInitSuccess == CODE_SUCCESS)
        {
            return;
        }

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(activity.getApplication().getString(R.string.default_web_client_id))
                .build();

// Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);

        mFaceBookCallback = CallbackManager.Factory.create();

        // Facebook results arrive here after logInWithReadPermissions in login. Each outcome
        // answers the stored handle or the global onLoginResult.
        LoginManager.getInstance().registerCallback(mFaceBookCallback,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken token = loginResult.getAccessToken();
                        Log.d(TAG, "登录成功");
                        Log.d(TAG, "id " + token.getUserId());

                        // Both token and extInfo carry the access-token string; channelId and
                        // channelAction are sent empty.
                        LuaTable lt  = new LuaTable();
                        lt.add("code",CODE_SUCCESS);
                        lt.add("msg","登录成功");
                        lt.add("token",token.getToken());
                        lt.add("channelId", "");
                        lt.add("userId",token.getUserId());
                        lt.add("channelAction", "");
                        lt.add("extInfo",token.getToken());
                        lt.add("loginType", LOGIN_TYPE_FACEBOOK);
                        // The handle is single-use: it is reset after one reply, so a later
                        // unrequested result goes to the global onLoginResult instead.
                        if (loginCallback != 0) {
                            LuaHelper.callLuaFunctionWithString(lt.toString(),loginCallback);
                            loginCallback = 0;
                        }
                        else
                        {
                            LuaHelper.callLuaGlobalFunctionWithString(lt.toString(),"onLoginResult");
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "登录取消");
                        LuaTable lt  = new LuaTable();
                        lt.add("code",CODE_CANCEL);
                        lt.add("msg","登录取消");
                        lt.add("loginType", LOGIN_TYPE_FACEBOOK);
                        if (loginCallback != 0) {
                            LuaHelper.callLuaFunctionWithString(lt.toString(),loginCallback);
                            loginCallback = 0;
                        }
                        else
                        {
                            LuaHelper.callLuaGlobalFunctionWithString(lt.toString(),"onLoginResult");
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d(TAG, "登录错误");
                        LuaTable lt  = new LuaTable();
                        lt.add("code",CODE_FAIL);
                        lt.add("msg","登录错误");
                        lt.add("loginType", LOGIN_TYPE_FACEBOOK);
                        if (loginCallback != 0) {
                            LuaHelper.callLuaFunctionWithString(lt.toString(),loginCallback);
                            loginCallback = 0;
                        }
                        else
                        {
                            LuaHelper.callLuaGlobalFunctionWithString(lt.toString(),"onLoginResult");
                        }
                    }
                });


        // The billing client reports purchases to this object's onPurchasesUpdated. It is not
        // connected here; pay and queryPayPurchases start the connection when they need it.
        BillingClient.Builder builder = BillingClient.newBuilder(activity).setListener(this);
        // Pending purchases are allowed, but onPurchasesUpdated consumes only entries already in
        // PURCHASED state.
        builder.enablePendingPurchases();
        billingClient = builder.build();

        MyFirebaseInstanceIdService.saveNewRegistrationToken();


        AIHelpSupport.init(activity, "YOUR_AIHELP_APP_KEY",
                "game-support.example",
                "YOUR_AIHELP_APP_ID");
        // When AIHelp finishes setup it calls onAIHelpInitialized, which sets the log upload path.
        AIHelpSupport.setOnAIHelpInitializedCallback(this);
    }

    /**
     * Marks the SDK ready and answers functionId at once with CODE_SUCCESS. No asynchronous setup
     * is awaited.
     */
    public void initSDK(final String params,final int functionId,final int onresume) {
        if(onresume != 0)
        {
            resumeFunction = onresume;
        }
        // From here on onCreate returns early and no longer rebuilds the clients.
        isInitSuccess = CODE_SUCCESS;
        LuaTable lt  = new LuaTable();
        lt.add("code",isInitSuccess);
        Log.i(TAG,"initSDK : " + isInitSuccess);
        LuaHelper.callLuaFunctionWithString(lt.toString(),functionId);
    }

    /**
     * Parses loginType and starts the matching sign-in; the answer comes later through the
     * Facebook callback or onActivityResult. When loginType is absent or matches neither case,
     * nothing starts and no reply is sent to functionId.
     */
    public void login(final String params,final int functionId) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            int loginType = 0;
            if(jsonObject.has("loginType"))
                loginType = jsonObject.getInt("loginType");
            switch (loginType)
            {
                case LOGIN_TYPE_FACEBOOK:
                    // Only public_profile is requested; the outcome returns through the callback
                    // registered in onCreate.
                    LoginManager.getInstance().logInWithReadPermissions(
                            appActivity,

                            Arrays.asList("public_profile"));
                    // Saved for the asynchronous Facebook result, which replies to it once and
                    // resets it.
                    loginCallback = functionId;
                    break;
                case LOGIN_TYPE_GOOGLE:{
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    // Google's sign-in screen returns through onActivityResult with RC_SIGN_IN,
                    // and the handle below is saved for that reply.
                    appActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
                    loginCallback = functionId;
                }break;
            }
        }  catch (JSONException e) {
            // A malformed params string gets CODE_FAIL at once, and no sign-in is started.
            e.printStackTrace();
            LuaTable lt  = new LuaTable();
            lt.add("code",CODE_FAIL);
            lt.add("msg","JSON解析失败");
            LuaHelper.callLuaFunctionWithString(lt.toString(),functionId);
        }
    }

    /**
     * Signs out of the provider named by loginType. With no loginType, or any other value, it
     * signs out of both and passes 0 to the Facebook sign-out, so only the Google listeners reply
     * to functionId.
     */
    public void logout(final String params,final int functionId) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            int loginType = 0;
            if(jsonObject.has("loginType"))
                loginType = jsonObject.getInt("loginType");
            switch (loginType)
            {
                case LOGIN_TYPE_FACEBOOK:
                    logoutFacebook(functionId);
                    break;
                case LOGIN_TYPE_GOOGLE:{
                    logoutGoogle(functionId);
                }break;
                default:{
                    logoutFacebook(0);
                    logoutGoogle(functionId);
                }break;
            }
        }  catch (JSONException e) {
            e.printStackTrace();
            LuaTable lt  = new LuaTable();
            lt.add("code",CODE_FAIL);
            lt.add("msg","JSON解析失败");
            LuaHelper.callLuaFunctionWithString(lt.toString(),functionId);
        }
    }

    /**
     * Attaches completion, failure and cancel listeners to the sign-out task, each bound to the
     * activity's lifecycle. A handle of 0 means the caller wants no reply.
     */
    private void logoutGoogle(final int functionId){
        Task<Void> task =  mGoogleSignInClient.signOut();
        task.addOnCompleteListener(appActivity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (functionId != 0){
                    LuaTable lt  = new LuaTable();
                    lt.add("code",CODE_SUCCESS);
                    lt.add("msg","登出成功");
                    lt.add("loginType", LOGIN_TYPE_GOOGLE);
                    LuaHelper.callLuaFunctionWithString(lt.toString(),functionId);
                }
            }
        });

        task.addOnFailureListener(appActivity, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (functionId != 0){
                    LuaTable lt  = new LuaTable();
                    lt.add("code",CODE_FAIL);
                    lt.add("msg","登出失败"+e.toString());
                    lt.add("loginType", LOGIN_TYPE_GOOGLE);
                    LuaHelper.callLuaFunctionWithString(lt.toString(),functionId);
                }
            }
        });

        task.addOnCanceledListener(appActivity, new OnCanceledListener() {
            @Override
            public void onCanceled() {
                if (functionId != 0){
                    LuaTable lt  = new LuaTable();
                    lt.add("code",CODE_FAIL);
                    lt.add("msg","登出取消");
                    lt.add("loginType", LOGIN_TYPE_GOOGLE);
                    LuaHelper.callLuaFunctionWithString(lt.toString(),functionId);
                }
            }
        });
    }
    /**
     * The Facebook sign-out is synchronous, so when a handle is given the reply is sent before
     * this method returns.
     */
    private void logoutFacebook(final int functionId){
        LoginManager.getInstance().logOut();
        if (functionId != 0){
            LuaTable lt  = new LuaTable();
            lt.add("code",CODE_SUCCESS);
            lt.add("msg","登出成功");
            lt.add("loginType", LOGIN_TYPE_FACEBOOK);
            LuaHelper.callLuaFunctionWithString(lt.toString(),functionId);
        }
    }


    /**
     * Reads eight role fields; each is required, and a missing one throws JSONException, which
     * sends a CODE_FAIL reply. An AppsFlyer event is sent only when stateTag is present.
     */
    public void submmitData(final String params,final int functionId) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String _roleId = jsonObject.getString("roleId");
            String _roleName = jsonObject.getString("roleName");
            String _roleLevel = jsonObject.getString("roleLevel");
            String _zoneId = jsonObject.getString("zoneId");
            String _zoneName = jsonObject.getString("zoneName");
            String _balance = jsonObject.getString("balance");
            String _vip = jsonObject.getString("vip");
            String _organization = jsonObject.getString("partyName");
            // Default event name, kept for LOGIN_GAME_TAG and for any tag without a branch. For
            // example, stateTag 2 (EXIT_GAME_TAG) matches no branch and is tracked as enterServer.
            String _eventType = "enterServer";
            Map<String, Object> eventValues = new HashMap<String, Object>();
            eventValues.put("roleId", _roleId);
            eventValues.put("roleName", _roleName);
            eventValues.put("roleLevel", _roleLevel);
            eventValues.put("zoneId", _zoneId);
            eventValues.put("zoneName", _zoneName);
            eventValues.put("balance", _balance);
            eventValues.put("vip", _vip);
            eventValues.put("partyName", _organization);
            if (jsonObject.has("stateTag")) {
                int stateTag = jsonObject.getInt("stateTag");
                // Entering a game server also registers the role with AIHelp, using the role id as
                // both the user id and the user tag.
                if (stateTag == LOGIN_GAME_TAG)
                {
                    UserConfig.Builder configBuilder = new UserConfig.Builder();
                    configBuilder.setUserId(_roleId);
                    configBuilder.setUserName(_roleName);
                    configBuilder.setServerId(_zoneId);
                    configBuilder.setUserTags(_roleId);
                    AIHelpSupport.updateUserInfo(configBuilder.build());
                }
                else if (stateTag == CREATE_ROLE_TAG)
                {
                    _eventType = "createrole";
                }
                else if (stateTag == LEVEL_UP_TAG)
                {
                    _eventType = "levelup";
                }
                else if (stateTag == GUIDEFINISH_TAG)
                {
                    _eventType = "guidefinish";
                }
                else if (stateTag == LOGOUT_TAG)
                {
                    _eventType = "logout";
                    // Logging out clears the AIHelp user info that was set at login.
                    AIHelpSupport.resetUserInfo();
                }
                else if (stateTag == PURCHASE_TAG)
                {
                    // Purchase events add revenue, product name and order id. name, orderId and
                    // price are required here, and price must convert to an int or the whole call
                    // fails with CODE_FAIL.
                    _eventType = AFInAppEventType.PURCHASE;
                    String name = jsonObject.getString("name");
                    String orderId = jsonObject.getString("orderId");
                    eventValues.put(AFInAppEventParameterName.REVENUE, jsonObject.getInt("price"));
                    eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, name);
                    eventValues.put(AFInAppEventParameterName.CONTENT_ID, orderId);
                    eventValues.put(AFInAppEventParameterName.CURRENCY, "TWD"); //货币单位， 请务必写对货币单位, 不认识的货币也要写对
                }
                // Sends the event under the name chosen above, together with all collected role
                // values.
                AppsFlyerLib.getInstance().trackEvent(appActivity, _eventType, eventValues);
            }
            // The success reply is also sent when stateTag is absent and nothing was tracked.
            LuaTable lt  = new LuaTable();
            lt.add("code",CODE_SUCCESS);
            lt.add("msg","提交第三方数据成功");
            LuaHelper.callLuaFunctionWithString(lt.toString(),functionId);
        } catch (JSONException e) {
            e.printStackTrace();
            LuaTable lt  = new LuaTable();
            lt.add("code",CODE_FAIL);
            lt.add("msg","JSON解析失败");
            LuaHelper.callLuaFunctionWithString(lt.toString(),functionId);
        }
    }

    /**
     * Answers CODE_SUCCESS once both roleId and event parse as strings; if either key is missing,
     * it answers CODE_FAIL.
     */
    public void sendEvent(final String params,final int functionId) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String _roleId = jsonObject.getString("roleId");
            String _key = jsonObject.getString("event");
            LuaTable lt  = new LuaTable();
            lt.add("code",CODE_SUCCESS);
            lt.add("msg","提交打点数据成功");
            LuaHelper.callLuaFunctionWithString(lt.toString(),functionId);
        } catch (JSONException e) {
            e.printStackTrace();
            LuaTable lt  = new LuaTable();
            lt.add("code",CODE_FAIL);
            lt.add("msg","JSON解析失败");
            LuaHelper.callLuaFunctionWithString(lt.toString(),functionId);
        }
    }

    public void expansionFilesDelivered(final int functionId) {

    }

    public void exitGame(final String params,final int functionId) {

    }

    public void onPause() {

    }

    public void onResume() {

    }


    public void onStart() {

    }

    public String getPubChannel() {
        return "";
    }

    public void onStop() {

    }

    public void onRestart() {

    }

    public void onDestroy() {

    }

    public void onNewIntent(Intent intent) {

    }

    public void onBackPressed() {

    }

    public void onExit() {

    }

    public void onSaveInstanceState(Bundle outState) {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Dispatches callId to AIHelp, and an unknown callId does nothing. The reply is an empty table
     * with no code field, sent after the action. A missing callId, or a missing lan for the
     * language update, answers CODE_FAIL instead.
     */
    public void openChannelFunc(final String params,final int functionId){
        Log.i(TAG,"openChannelFunc? :: "+ params);
        try {
            LuaTable lt  = new LuaTable();
            JSONObject jsonObject = new JSONObject(params);
            String callId = jsonObject.getString("callId");
            if(callId.equals("showCustomerServiceConversation"))
            {
                showAIHelpConversation();
            }
            else if (callId.equals("updataCustomerServiceLan"))
            {
                String lan = jsonObject.getString("lan");
                updateAIHelpLanguage(lan);
            }
            LuaHelper.callLuaFunctionWithString(lt.toString(),functionId);
        } catch (JSONException e) {
            e.printStackTrace();
            LuaTable lt  = new LuaTable();
            lt.add("code",CODE_FAIL);
            lt.add("msg","JSON解析失败");
            LuaHelper.callLuaFunctionWithString(lt.toString(),functionId);
        }
    }

    /**
     * Copies the file at path into the public Pictures folder under the same name, adds the source
     * to the MediaStore, asks the media scanner to rescan the folder, then deletes the source. If
     * the file does not exist, it only prints a message.
     */
    public void screenshot(String path){
        File file = new File(path);
        if(!file.exists()){
            System.out.println("图片不存在");
            return;
        }
        try {
            File albumdir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The target folder is created before the copy opens a file inside it.
            if (!albumdir.exists()){
                albumdir.mkdir();
            }
            // try-with-resources closes both streams even when the copy throws.
            try (FileInputStream fins = new FileInputStream(path);
                 FileOutputStream fos = new FileOutputStream(new File(albumdir, file.getName()))) {
                // Copies in 1 KB chunks; read returns -1 at end of file, which ends the loop.
                byte[] buffer = new byte[1024];
                int len;
                while((len=fins.read(buffer))>0){
                    fos.write(buffer, 0, len);
                }
                fos.flush();
            }

            Context context = AppActivity.getContext();
            //通知系统相册刷新
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(),
                    file.getName(), null);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(albumdir.getPath())));
            context.sendBroadcast(intent);
            // Reached only after both the copy and the gallery insert succeed. An IOException,
            // including FileNotFoundException from either step, jumps to the catch and leaves the
            // source in place.
            file.delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void log(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Routes results by request code. A null data Intent ends the method here, before any routing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult resultCode " + resultCode + "    requestCode  " + requestCode);
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case RC_SIGN_IN:
                // getResult throws ApiException when the sign-in fails or is cancelled; the catch
                // below turns that into a CODE_FAIL reply.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    Log.d(TAG, "id " + account.getId());
                    LuaTable lt  = new LuaTable();
                    lt.add("code",CODE_SUCCESS);
                    lt.add("msg","登录成功");
                    // The Google ID token, requested in onCreate with the web client id, is sent
                    // as both token and extInfo, together with the account email.
                    lt.add("token",account.getIdToken());
                    lt.add("channelId", "");
                    lt.add("userId",account.getId());
                    lt.add("channelAction", "");
                    lt.add("extInfo",account.getIdToken());
                    lt.add("email",account.getEmail());
                    lt.add("loginType", LOGIN_TYPE_GOOGLE);
                    if (loginCallback != 0) {
                        LuaHelper.callLuaFunctionWithString(lt.toString(),loginCallback);
                        loginCallback = 0;
                    }
                    else
                    {
                        LuaHelper.callLuaGlobalFunctionWithString
                                (lt.toString(),"onLoginResult");
                    }
                }
                catch (ApiException e) {
                    // The ApiException status code indicates the detailed failure reason.
                    // Please refer to the GoogleSignInStatusCodes class reference for more information.
                    Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
                    LuaTable lt  = new LuaTable();
                    lt.add("code",CODE_FAIL);
                    lt.add("msg","登录失败");
                    lt.add("error",e.toString());
                    lt.add("loginType", LOGIN_TYPE_GOOGLE);
                    if (loginCallback != 0) {
                        LuaHelper.callLuaFunctionWithString(lt.toString(),loginCallback);
                        loginCallback = 0;
                    }
                    else
                    {
                        LuaHelper.callLuaGlobalFunctionWithString
                                (lt.toString(),"onLoginResult");
                    }
                    Log.e(TAG,e.toString());
                }
                break;
            case FACEBOOK_SIGN_IN:
                // Passes the result to the Facebook callback manager, which calls the callbacks
                // registered in onCreate.
                mFaceBookCallback.onActivityResult(requestCode, resultCode, data);
                break;
            case LOGIN_REQUEST_CODE:
                if (resultCode != 0) {
                    Log.d(TAG, "onActivityResult user canceled");
                    payFailed("onActivityResult user canceled");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Application id from CommonUtil; the same value is sent as packageName in purchase results.
     */
    public String getBundleID(){
        return CommonUtil.getAppID(appActivity);
    }

    /**
     * Returns versionCode as a decimal string, or "1" when the package lookup fails.
     */
    public String getVersionCode(Context context){
        String versionCode = "1";
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = ""+info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Downloads nothing. A non-zero handle is answered at once as complete, with progress 100 of
     * max 100, and then cleared; a 0 handle gets no reply.
     */
    public void starDownloadExpansionFile(int functionId) throws android.util.AndroidException{
        downloadCallback = functionId;
        if(functionId != 0) {
            LuaTable lt = new LuaTable();
            lt.add("code", CODE_SUCCESS);
            lt.add("progress",100);
            lt.add("max",100);
            LuaHelper.callLuaFunctionWithString(lt.toString(), downloadCallback);
            downloadCallback = 0;
        }
    }

    /**
     * Unpacks the main expansion archive into the Cocos2d-x writable path through
     * ZipExtractorTask, which is given this object and reports through onProgress and onFinish.
     */
    public void startUnZip(int functionId){
        unzipCallback = functionId;
        String mainFile = LuaHelper.generateSaveFileName(LuaHelper.getExpansionAPKFileName(true, LuaHelper.EXPANSION_VERSION_CODE));
        new ZipExtractorTask(mainFile, Cocos2dxHelper.getCocos2dxWritablePath(), true, this).execute();
    }

    /**
     * Partial reports go through callLuaRetainFunctionWithString with CODE_WAIT, and the handle is
     * kept. When progress equals max, the report goes through callLuaFunctionWithString with
     * CODE_SUCCESS and the handle is reset. For example, max 200 with progress 150 sends code 4;
     * progress 200 sends code 0.
     */
    @Override
    public void onProgress(int max, int progress) {
        if(unzipCallback != 0) {
            LuaTable lt = new LuaTable();
            lt.add("progress", progress);
            lt.add("max", max);
            if (max == progress) {
                lt.add("code", CODE_SUCCESS);
                LuaHelper.callLuaFunctionWithString(lt.toString(), unzipCallback);
                unzipCallback = 0;
            } else {
                lt.add("code", CODE_WAIT);
                LuaHelper.callLuaRetainFunctionWithString(lt.toString(), unzipCallback);
            }
        }
    }

    @Override
    public void onFinish(Boolean isFinish) {
        LuaTable lt = new LuaTable();
        if (isFinish) {
            lt.add("code", CODE_SUCCESS);
        }else {
            lt.add("code", CODE_FAIL);
        }
        lt.add("progress",100);
        lt.add("max",100);
        if(unzipCallback != 0) {
            LuaHelper.callLuaFunctionWithString(lt.toString(), unzipCallback);
            unzipCallback = 0;
        }
    }

    /**
     * Before Android 6.0, permissions are granted at install, so it proceeds at once. From 6.0 on,
     * if any permission is missing, it requests them and permissionChecked waits for
     * onRequestPermissionsResult.
     */
    public void showPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] neededPermission = checkPermissionsArray(PERMISSIONLIST);
            if(neededPermission != null) {
                // setPermissionsArray checks again and requests only the permissions still
                // missing, using request code 1.
                setPermissionsArray(PERMISSIONLIST);
            }
            else {
                permissionChecked();
            }
        }
        else {
            permissionChecked();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denied permission that may still be asked for (a rationale may be shown) is asked
        // again, and the Lua side waits for that answer. One denied for good can't be asked again,
        // so the game goes on without it.
        for(int i = 0 ; i < permissions.length ; i++) {
            // Granted entries need nothing; the loop looks only for denials that may still be
            // asked about.
            if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
            }
            else {
                if(ActivityCompat.shouldShowRequestPermissionRationale(appActivity, permissions[i])) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Re-requests the full list, which setPermissionsArray narrows to the
                        // permissions still missing.
                        setPermissionsArray(PERMISSIONLIST);
                    }
                    return;
                }
            }
        }
        // Also reached when the results array is empty, as for an interrupted request, so the game
        // continues.
        permissionChecked();
    }

    /**
     * Returns the ungranted permissions in list order, growing the array by one for each miss.
     * When all are granted it returns null, never an empty array. For example, with only
     * RECORD_AUDIO missing it returns a one-element array. Callers run it only after the Android
     * 6.0 check, which checkSelfPermission needs.
     */
    protected String[] checkPermissionsArray(String[] permissionsList) {
        String[] needPermissions = null;
        for(int i = 0 ; i < permissionsList.length ; i++) {
            if(appActivity.checkSelfPermission(permissionsList[i]) != PackageManager.PERMISSION_GRANTED) {
                Log.e("权限提醒====", "没有：" + permissionsList[i] + "----的权限-----");
                int leng = (needPermissions==null)?1:(needPermissions.length+1);
                String[] newNeedList = new String[leng];
                if(needPermissions != null)
                    System.arraycopy(needPermissions, 0, newNeedList, 0, needPermissions.length);
                newNeedList[leng-1] = permissionsList[i];
                needPermissions = newNeedList;
            }
            else {
                Log.e("权限提醒====", "有：" + permissionsList[i] + "----的权限-----");
            }
        }
        return needPermissions;
    }

    /**
     * Requests only the missing permissions, and the answer arrives in onRequestPermissionsResult.
     * It returns true whether or not a request was made.
     */
    protected boolean setPermissionsArray(String[] permissionsList) {
        String[] permissions = checkPermissionsArray(permissionsList);
        if(permissions != null) {
            Log.d(TAG, "ActivityCompat.requestPermissions  " + permissions.length + appActivity);
            ActivityCompat.requestPermissions(appActivity, permissions, 1);
            return true;
        }
        return true;
    }

    /**
     * Records in Cocos2d-x storage that the permission step ran, then starts LuaHelper with the
     * activity.
     */
    protected void permissionChecked() {
        Cocos2dxHelper.setBoolForKey("permissionchecked",true);
        LuaHelper.init(appActivity);
    }

    /**
     * Built in onCreate and null until then, so pay and queryPayPurchases depend on onCreate
     * having run.
     */
    private BillingClient billingClient = null;

    /**
     * Saves the request and handle, then queries the SKU now if connected, or later when
     * onBillingSetupFinished finds the saved params. A second pay call before the first ends
     * overwrites both fields.
     */
    public void pay(final String params,final int functionId) {
        _payParams = params;
        payCallback = functionId;
        if(billingClient.isReady())
        {
            doPay();
        }
        else
        {
            billingClient.startConnection(mBillingClientStateListener);
        }
    }

    /**
     * Looks up businessId as an in-app SKU, and the flow continues in mSkuDetailsResponseListener.
     * If businessId or markMsg is missing, the purchase fails through payFailed.
     */
    private void doPay() {
        try{
            JSONObject jsonObject = new JSONObject(_payParams);
            String body = jsonObject.getString("businessId");
            Log.d(TAG,"支付商品名"+body);
            String markMsg = jsonObject.getString("markMsg");
            List<String> skuList = new ArrayList<>();
            skuList.add(body);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(), mSkuDetailsResponseListener);
            _markMsg = markMsg;
        } catch (JSONException e) {
            e.printStackTrace();
            payFailed("json error");
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated:" + billingResult.getResponseCode());
        BillingResult result = billingResult;
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    consume(purchase);
                }
            }
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            payFailed(result.getDebugMessage());
        } else {
            // Handle any other error codes.
            payFailed(result.getDebugMessage());
        }
    }

    /**
     * Starts a billing flow for each SKU returned. Every failure branch ends the request through
     * payFailed. A successful launch only logs, and the outcome arrives in onPurchasesUpdated.
     */
    private SkuDetailsResponseListener mSkuDetailsResponseListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
            // Process the result.
            if(skuDetailsList!=null)
            {
                Log.i(TAG, "querySkuDetailsAsync=getResponseCode==" + billingResult.getResponseCode() + ",skuDetailsList.size=" + skuDetailsList.size());
                if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK)
                {
                    if(skuDetailsList.size() > 0)
                    {
                        for (SkuDetails skuDetails : skuDetailsList)
                        {
                            String sku = skuDetails.getSku();
                            String price = skuDetails.getPrice();
                            Log.i(TAG,"Sku="+sku+",price="+price);


                            Log.d(TAG,"mSkuDetailsResponseListener :" + _markMsg.length());
                            // The mark message is split over the account id (first 64 chars) and the profile id
                            String accountId = _markMsg;
                            String accountIdProfileId = "";
                            // For example, a 100-character markMsg becomes the account id from
                            // characters 0 to 63 and the profile id from 64 to 99. A markMsg of 64
                            // characters or fewer goes entirely to the account id, with an empty
                            // profile id.
                            if (_markMsg.length()>64){
                                accountId = _markMsg.substring(0,64);
                                accountIdProfileId = _markMsg.substring(64);
                            }

                            BillingFlowParams flowParams;
                            flowParams = BillingFlowParams.newBuilder()
                                    .setObfuscatedAccountId(accountId)
                                    .setObfuscatedProfileId(accountIdProfileId)
                                    .setSkuDetails(skuDetails)
                                    .build();
                            // A non-OK launch code fails the request at once; OK only means the
                            // purchase screen opened.
                            int responseCode = billingClient.launchBillingFlow(appActivity, flowParams).getResponseCode();
                            if (responseCode == BillingClient.BillingResponseCode.OK) {
                                Log.d(TAG,"成功启动google支付");
                            } else {
                                payFailed("LaunchBillingFlow Fail,code="+responseCode);
                            }
                        }
                    }
                    else
                    {
                        payFailed("skuDetailsList is empty.");
                    }
                }
                else
                {
                    payFailed("Get SkuDetails Failed,Msg="+billingResult.getDebugMessage());
                }
            }
            else
            {
                payFailed("skuDetailsList is null.");
            }
        }
    };

    /**
     * Rejoins the account id and profile id stored with the purchase, undoing the split made
     * before the billing flow, and sends the joined value back as params. Consuming the token lets
     * the product be bought again. Success reports through paySuccess, and failure through
     * payFailed.
     */
    private void consume(final Purchase purchaseData) {
        AccountIdentifiers identifiers = purchaseData.getAccountIdentifiers();
        final String markMsg = identifiers.getObfuscatedAccountId()+identifiers.getObfuscatedProfileId();
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseData.getPurchaseToken()).build();
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    paySuccess(purchaseData,markMsg);
                } else {
                    payFailed("consume purchase failed");
                }
            }
        });
    }

    /**
     * 支付失败
     * @param error 错误消息
     */
    private void payFailed(String error) {
        // Replies to the pending handle if one exists, then clears the handle and the saved params
        // in every case. Because the params are cleared, a later billing connection does not retry
        // the old purchase.
        Log.e(TAG, "payFailed:" + error);
        if (payCallback != 0) {
            LuaTable lt  = new LuaTable();
            lt.add("code",CODE_FAIL);
            lt.add("msg","支付失败");
            if (error != null) {
                lt.add("error",error);
            }
            LuaHelper.callLuaFunctionWithString(lt.toString(),payCallback);
        }
        payCallback = 0;
        _payParams = "";
        _markMsg = "";
    }

    /**
     * 支付成功
     * @param purchase
     */
    private void paySuccess(Purchase purchase, final String markMsg) {
        // Purchases with no pending request (payCallback 0), such as those consumed from
        // queryPayPurchases or the history query, go to the global onPayResult. productId is the
        // first SKU of the purchase.
        Log.e(TAG, "paySuccess:");

        LuaTable lt  = new LuaTable();
        lt.add("code",CODE_SUCCESS);
        lt.add("packageName", CommonUtil.getAppID(appActivity));
        lt.add("orderId",purchase.getOrderId());
        lt.add("productId",purchase.getSkus().get(0));
        lt.add("purchaseToken",purchase.getPurchaseToken());
        lt.add("sign",purchase.getSignature());
        lt.add("params",markMsg);
        if (payCallback != 0) {
            LuaHelper.callLuaFunctionWithString(lt.toString(),payCallback);
            payCallback = 0;
        }
        else {
            LuaHelper.callLuaGlobalFunctionWithString(lt.toString(),"onPayResult");
        }
        _markMsg = "";
        _payParams = "";
    }

    /**
     * After a successful connect, a saved pay request resumes in doPay. With none saved, it
     * queries the in-app purchase history and consumes those purchases instead.
     */
    private BillingClientStateListener mBillingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                Log.i(TAG,"billingClient success");
                if (!_payParams.isEmpty())
                {
                    doPay();
                }
                else
                {
                    billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, mPurchaseHistoryResponseListener);
                }
            } else {
                // A failed connect, like a later disconnect, ends any pending purchase through
                // payFailed; with no handle this only logs and clears the saved state.
                payFailed("billingClient connect failed : " + billingResult.getResponseCode()+"   "+billingResult.getDebugMessage());
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            payFailed("onBillingServiceDisconnected");
        }
    };

    /**
     * Rebuilds a Purchase from each history record's JSON and signature, and consumes those in
     * PURCHASED state. A record whose JSON fails to parse is skipped, and the loop goes on to the
     * next one.
     */
    private PurchaseHistoryResponseListener mPurchaseHistoryResponseListener = new PurchaseHistoryResponseListener() {

        @Override
        public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (PurchaseHistoryRecord purchase : list) {
                    try {
                        Purchase purchase1 = new Purchase(purchase.getOriginalJson(),purchase.getSignature());
                        if (purchase1.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            consume(purchase1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * When not connected, it only starts the connection; the setup callback then checks the
     * purchase history rather than querying here. When connected, it consumes the locally cached
     * owned in-app purchases that are in PURCHASED state.
     */
    public void queryPayPurchases() {
        if (!billingClient.isReady())
        {
            billingClient.startConnection(mBillingClientStateListener);
        }
        else
        {
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            List<Purchase> purchases = purchasesResult.getPurchasesList();
            if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null){
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        consume(purchase);
                    }
                }
            }
        }
    }

    @Override
    public void onAIHelpInitialized() {
        setAIHelpUploadLogPath();
    }

    /**
     * Passes the language string straight to AIHelp; openChannelFunc supplies it from the lan
     * field.
     */
    public void updateAIHelpLanguage(String _language) {
        AIHelpSupport.updateSDKLanguage(_language);
    }

    /**
     * Opens the AIHelp conversation with HUMAN_SUPPORT set as the conversation intent.
     */
    public void showAIHelpConversation(){
        ConversationConfig.Builder conversationConfigBuilder = new ConversationConfig.Builder();
        conversationConfigBuilder.setConversationIntent(ConversationIntent.HUMAN_SUPPORT);
        AIHelpSupport.showConversation(conversationConfigBuilder.build());
    }

    /**
     * Points AIHelp log uploads at error.log, appended directly to the Cocos2d-x writable path
     * string.
     */
    public void setAIHelpUploadLogPath() {
        AIHelpSupport.setUploadLogPath(Cocos2dxHelper.getCocos2dxWritablePath() + "error.log");
    }
}
