/*
 * Serves user-related IPC commands for other components. onCmdConnectorInit builds the shared
 * system, network and account APIs, prepares the scene manager, registers for broadcasts and
 * starts user initialisation off the calling thread. After that, onHandler maps each command
 * string to UserCmdImpl, AccountImpl, SkyCollectImpl or SkySceneManager, and hands any command it
 * does not recognise to the QQ, address and bonus point managers in turn. The pause, resume,
 * release, start and bind hooks do nothing and return null.
 */
package com.elraro.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.obbetia.framework.skysdk.ipc.SkyService;
import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;
import com.elraro.framework.player.api.external.SkyPlayerApi;
import com.elraro.framework.player.define.SkyPlayerCmd;
import com.elraro.net.api.NetApiForCommon;
import com.elraro.net.command.TCNetworkBroadcast;
import com.elraro.net.define.NetworkDefs;
import com.elraro.system.api.TCSystemService;
import com.elraro.system.command.TCSystemDefs;
import com.elraro.user.address.SkyAddressManager;
import com.elraro.user.api.SkyUserApi;
import com.elraro.user.bonuspoint.BonusPointManager;
import com.elraro.user.collect.SkyCollectImpl;
import com.elraro.user.data.MemberType;
import com.elraro.user.data.ULog;
import com.elraro.user.manager.SkySceneManager;
import com.elraro.user.manager.SkyUserManager;
import com.elraro.user.partner.QQAccountManager;
import com.elraro.user.request.AccountBindMobile;
import com.elraro.user.request.AccountGetCaptcha;
import com.elraro.user.request.AccountImpl;
import com.elraro.user.request.AccountLogin;
import com.elraro.user.request.AccountLoginById;
import com.elraro.user.request.AccountRegister;
import com.elraro.user.request.AccountResetPwd;
import com.elraro.user.request.AccountUpdate;
import com.elraro.user.request.AccountVerifyCaptcha;
import com.elraro.user.request.AccountVerifyMobile;
import com.elraro.user.util.CmdSender;

public class UserService extends SkyService {
    /**
     * These public statics stay null until onCmdConnectorInit has run, and each later init call
     * replaces them with new instances.
     */
    public static TCSystemService sysService;
    public static NetApiForCommon netApi;
    public static SkyUserApi accountApi;

    /**
     * Holds the reply from the most recent fallback manager in onHandler, and is overwritten on
     * each step of that chain.
     */
    private UserCmdHandlerRes handlerRes;

    @Override
    public void onCmdConnectorInit() {
        ULog.i("TCUser", "++onCmdConnectorInit");

        CmdSender.setListener(this);
        sysService = TCSystemService.getInstance(this);
        netApi = new NetApiForCommon(this);
        accountApi = new SkyUserApi(this);
        SkyPlayerApi.getInstance(this);
        SkySceneManager.init();

        // One receiver covers both the standby quick-resume action and the user-mode action, and
        // is registered on this service's context.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obbetia.broadcast.standby.quick.resume");
        filter.addAction("com.elraro.usermode");
        registerReceiver(new BCReceiver(), filter);
        SkyUserManager.getInstance().initInThread();
    }

    @Override
    public String getCmdClassName() {
        return this.getClass().getName();
    }

    @Override
    public byte[] onHandler(String from, String cmd, byte[] body) {
        ULog.d("TCUser", "from = " + from + ", cmd = " + cmd);
        // strip the fixed-length sender prefix to get the target name
        String target = from.substring(9);
        byte[] result = null;

        // Commands are matched with exact string equality, top to bottom. The first matching
        // branch wins, so a command string must not be added to two branches.
        if ("com.elraro.user.get_session".equals(cmd)) {
            result = UserCmdImpl.getInstance().getSession();
        } else if (SkyPlayerCmd.InfoEnum.Player_State.toString().equals(cmd)) {
        } else if ("com.elraro.user.record".equals(cmd)) {
            // For record, collect and most history commands, the caller's target is stored on the
            // UserCmdImpl singleton before the operation. The operation then runs with that stored
            // target, which the next such command replaces.
            UserCmdImpl.getInstance().setUiTarget(target);
            result = UserCmdImpl.getInstance().addUserData(MemberType.RECORD, body);
        } else if ("com.elraro.user.del_record".equals(cmd)) {
            UserCmdImpl.getInstance().setUiTarget(target);
            result = UserCmdImpl.getInstance().deleteUserData(MemberType.RECORD, body);
        } else if ("com.elraro.user.clear_records".equals(cmd)) {
            UserCmdImpl.getInstance().setUiTarget(target);
            result = UserCmdImpl.getInstance().clearUserData(MemberType.RECORD, body);
        } else if ("com.elraro.user.is_collect".equals(cmd)) {
            UserCmdImpl.getInstance().setUiTarget(target);
            result = UserCmdImpl.getInstance().isCollect(body);
        } else if ("com.elraro.user.is_collect_new".equals(cmd)) {
            UserCmdImpl.getInstance().setUiTarget(target);
            result = UserCmdImpl.getInstance().isCollectNew(body);
        } else if ("com.elraro.user.collect".equals(cmd)) {
            UserCmdImpl.getInstance().setUiTarget(target);
            result = UserCmdImpl.getInstance().addUserData(MemberType.COLLECT, body);
        } else if ("com.elraro.user.clear_collects".equals(cmd)) {
            UserCmdImpl.getInstance().setUiTarget(target);
            result = UserCmdImpl.getInstance().clearUserData(MemberType.COLLECT, body);
        } else if ("com.elraro.user.del_collect".equals(cmd)) {
            UserCmdImpl.getInstance().setUiTarget(target);
            result = UserCmdImpl.getInstance().deleteUserData(MemberType.COLLECT, body);
        } else if ("com.elraro.user.get_collect".equals(cmd)) {
            UserCmdImpl.getInstance().setUiTarget(target);
            result = UserCmdImpl.getInstance().getUserData(MemberType.COLLECT, body);
        } else if (TCNetworkBroadcast.TC_NETWORK_BROADCAST_NET_CONNECTE_STATE_CHANGED.toString().equals(cmd)){
            // The body must be a serialised NetworkDefs.NetworkState. Only CONNECT_WAN starts the
            // background connect; every other state is only logged.
            NetworkDefs.NetworkState status = SkyObjectByteSerialzie.toObject(body, NetworkDefs.NetworkState.class);
            ULog.i("TCUser", "onHandler, network status = " + status);
            if (status == NetworkDefs.NetworkState.CONNECT_WAN){
                SkyUserManager.getInstance().connectNetInThread();
            }
        } else if ("com.elraro.user.get_history_by_page".equals(cmd)) {
            UserCmdImpl.getInstance().setUiTarget(target);
            result = UserCmdImpl.getInstance().getHistoryByPage(body);
        } else if ("com.elraro.user.get_history_by_line".equals(cmd)) {
            UserCmdImpl.getInstance().setUiTarget(target);
            result = UserCmdImpl.getInstance().getHistoryByLine(body);
        } else if ("com.elraro.user.get_history_by_list".equals(cmd)) {
            // Unlike the neighbouring history commands, this one records the caller as the current
            // scene in SkySceneManager instead of setting the UserCmdImpl UI target.
            SkySceneManager.setSceneByApp(target);
            result = UserCmdImpl.getInstance().getHistoryByList(body);
        } else if ("com.elraro.user.get_history_by_resid".equals(cmd)) {
            // These account query commands, like get_history_by_resid, do not set any target
            // before the call. account_get_token passes the target as an argument instead.
            result = UserCmdImpl.getInstance().getHistoryByResId(body);
        } else if ("com.elraro.user.account_get_token".equals(cmd)) {
            result = UserCmdImpl.getInstance().accountGetToken(target, body);
        } else if("com.elraro.user.account_has_login".equals(cmd)) {
            // The branches that use return instead of assigning result exit at once. For them the
            // final return result is never reached.
            return UserCmdImpl.getInstance().hasLogin();
        } else if ("com.elraro.user.account_get_info".equals(cmd)) {
            result = UserCmdImpl.getInstance().getAccountInfo(body);
        } else if ("com.elraro.user.account_get_info_list".equals(cmd)) {
            result = UserCmdImpl.getInstance().getAccountList();
        } else if ("com.elraro.user.account_get_captcha".equals(cmd)) { // 获取验证码
            // Each account request stores the caller on the AccountImpl singleton and then passes
            // a new request object built from the raw body. The handler itself returns null for
            // these.
            AccountImpl.getInstance().setTarget(target);
            AccountImpl.getInstance().request(new AccountGetCaptcha(body));
        } else if ("com.elraro.user.account_login".equals(cmd)) { // 登录
            AccountImpl.getInstance().setTarget(target);
            AccountImpl.getInstance().request(new AccountLogin(body));
        } else if ("com.elraro.user.account_registe".equals(cmd)) { // 注册
            AccountImpl.getInstance().setTarget(target);
            AccountImpl.getInstance().request(new AccountRegister(body));
        } else if ("com.elraro.user.account_update".equals(cmd)) { // 修改
            AccountImpl.getInstance().setTarget(target);
            AccountImpl.getInstance().request(new AccountUpdate(body));
        } else if ("com.elraro.user.account_verifyt_captcha".equals(cmd)) { // 校验验证码
            AccountImpl.getInstance().setTarget(target);
            AccountImpl.getInstance().request(new AccountVerifyCaptcha(body));
        } else if ("com.elraro.user.account_check_registe".equals(cmd)) {  // 校验手机号
            AccountImpl.getInstance().setTarget(target);
            AccountImpl.getInstance().request(new AccountVerifyMobile(body));
        } else if ("com.elraro.user.account_bind_mobile".equals(cmd)) { // 绑定手机
            AccountImpl.getInstance().setTarget(target);
            AccountImpl.getInstance().request(new AccountBindMobile(body));
        } else if ("com.elraro.user.account_reset_password".equals(cmd)) { // 重置密码
            AccountImpl.getInstance().setTarget(target);
            AccountImpl.getInstance().request(new AccountResetPwd(body));
        } else if ("com.elraro.user.account_login_by_openid".equals(cmd)) { // 根据openId登录
            AccountImpl.getInstance().setTarget(target);
            AccountImpl.getInstance().request(new AccountLoginById(body));
        } else if ("com.elraro.user.account_get_last_data".equals(cmd)) { // 获取accountData
            AccountImpl.getInstance().setTarget(target);
            // This is the only AccountImpl branch that returns data straight away, and the target
            // is set before the read.
            return AccountImpl.getInstance().getLastData(body);
        } else if ("com.elraro.user.account_logout".equals(cmd)) { // 注销账号
            return UserCmdImpl.getInstance().logoutAccount(target, body);
        } else if ("com.elraro.user.account_remove".equals(cmd)) { // 移除账号
            return UserCmdImpl.getInstance().removeAccount(target, body);
        } else if ("com.elraro.user.account_changed".equals(cmd)) { // 账号改变
            return UserCmdImpl.getInstance().accountChange(body);
        } else if (TCSystemDefs.TCSystemBroadcast.TC_SYSTEM_BROADCAST_NOTIFY_ENV_CHANCHED.toString().equals(cmd)){ //系统环境改变
            return UserCmdImpl.getInstance().envChanged(body);
        } else if ("com.obbetia.broadcast.recovery.start".equals(cmd)) {
            UserCmdImpl.getInstance().recovery();
        } else if ("com.obbetia.broadcast.standby.quick.suspend".equals(cmd)) { // 休眠
            UserCmdImpl.getInstance().resumeSuspend(body);
        } else if ("notifySceneChanged".equals(cmd)) {
            // The body is decoded with the platform default charset. A null body throws
            // NullPointerException here.
            SkySceneManager.update(new String(body));
        } else if ("com.elraro.user.collect_add".equals(cmd)) {
            return SkyCollectImpl.getInstance().add(body);
        } else if ("com.elraro.user.collect_delete".equals(cmd)) {
            return SkyCollectImpl.getInstance().delete(body);
        } else if ("com.elraro.user.collect_get".equals(cmd)) {
            return SkyCollectImpl.getInstance().get(body);
        } else if ("com.elraro.user.collect_clear".equals(cmd)) {
            return SkyCollectImpl.getInstance().clear(body);
        } else if ("com.elraro.user.collect_sign".equals(cmd)) {
            return SkyCollectImpl.getInstance().isCollect(body);
        } else if ("com.elraro.user.user_info".equals(cmd)) {
            return UserCmdImpl.getInstance().getCurUserInfo();
        }else {
            // Unknown commands go to the QQ, address and bonus point managers in that order, and
            // the first one that reports handled supplies the reply. Each handleCmd must return a
            // non-null object, because handled is read directly. If none handles the command,
            // result is still null and null is returned.
            handlerRes = QQAccountManager.getInstance().handleCmd(target, cmd, body);
            if(handlerRes.handled) {
                return handlerRes.resBytes;
            }
            handlerRes = SkyAddressManager.getInstance().handleCmd(target, cmd, body);
            if(handlerRes.handled) {
                return handlerRes.resBytes;
            }
            handlerRes = BonusPointManager.getInstance().handleCmd(target, cmd, body);
            if(handlerRes.handled) {
                return handlerRes.resBytes;
            }
        }
        return result;
    }

    @Override
    public void onResult(String from, String cmd, byte[] body) {
        ULog.i("TCUser", "onResult(), from = " + from + ", cmd = " + cmd);
    }

    @Override
    public byte[] requestRelease(String from, String cmd, byte[] body) {
        return null;
    }

    @Override
    public byte[] requestPause(String from, String cmd, byte[] body) {
        return null;
    }

    @Override
    public byte[] requestResume(String from, String cmd, byte[] body) {
        return null;
    }

    @Override
    public byte[] requestStartToForground(String developFlag, String cmd, byte[] body) {
        return null;
    }

    @Override
    public byte[] requestStartToVisible(String developFlag, String cmd, byte[] body) {
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void registerSceneBc() {
        // This registers an anonymous receiver limited to the user-mode action. Its "userType"
        // string extra is passed to SkySceneManager.update, and a missing extra arrives there as
        // null.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if("com.elraro.usermode".equals(intent.getAction())) { // 场景变化
                    String module = intent.getStringExtra("userType");
                    SkyLogger.i("TCUser", "scene bc, module = " + module);
                    SkySceneManager.update(module);
                }
            }
        }, new IntentFilter("com.elraro.usermode"));
    }
}
