/*
 * Single entry point for member data. It routes play-history requests to a HistoryManager and
 * collection requests to a CollectManager, picked by MemberType in getMemInstance. Before an add,
 * it checks whether the item supports collection and whether a user is logged in, sending a result
 * code and opening the account screen when either fails. It also throttles position updates, so
 * the history manager only sees progress of at least 1000 since the last accepted update for the
 * same resource.
 */
package com.elraro.user.info;

import android.text.TextUtils;

import com.obbetia.framework.skysdk.ipc.SkyContext;
import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.webSDK.webservice.user.History.HistoryDomain;
import com.elraro.user.api.SkyUserApi;
import com.elraro.user.data.ByteUtil;
import com.elraro.user.data.HistoryDomainList;
import com.elraro.user.data.HistorySubTree;
import com.elraro.user.data.HistoryTree;
import com.elraro.user.data.MemberInfo;
import com.elraro.user.data.MemberInfoList;
import com.elraro.user.data.MemberType;
import com.elraro.user.data.ULog;
import com.elraro.user.data.UserOprateResult;
import com.elraro.user.manager.SkyUserManager;
import com.elraro.user.util.CmdSender;

public class AccountInfoImpl
{
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AccountInfoImpl instance;
    
    private CollectManager      collect = null;
    private HistoryManager      history = null;

    /**
     * The last position passed to history.update and the resource it belonged to. updateHistory
     * compares against both to throttle.
     */
    private int lastPos;
    private String lastRsPath;
    

    /**
     * Set to true when an add is stopped by the login prompt; nothing in this class sets it back.
     */
    public boolean              backToMenu = false;
    
    private AccountInfoImpl()
    {
        collect = new CollectManager();
        history = new HistoryManager();
    }

    public static AccountInfoImpl getInstance()
    {
        if (instance == null)
        {
            instance = new AccountInfoImpl();
        }

        return instance;
    }

    public void syncMemberData(boolean hasNet)
    {
        ULog.i("TCUser", ">>start syncMemberData()...hasNet = " + hasNet);
        // The network flag is stored in the static AccountInfoBase.hasNet before either sync runs.
        // The collection sync is always passed false; only history gets hasNet.
        AccountInfoBase.hasNet = hasNet;
        collect.sync(false);
        history.sync(hasNet);
    }
    
    public void clearMemberData()
    {
        collect.clearBufferAll();
        history.clearBuffer();
    }

    /**
     * type must be RECORD or COLLECT. Any other value, or null, gives a null manager, and this
     * call throws NullPointerException; delete and clear behave the same way.
     */
    public boolean isExist(MemberType type, String rsPath)
    {
        AccountInfoBase info = getMemInstance(type);

        boolean ret = info.isExist(rsPath);

        ULog.i("TCUser", "isExist = " + ret + ", " + rsPath);
        
        return ret;
    }

    public boolean add(MemberType type, MemberInfo info)
    {
        boolean ret = false;
        // RECORD skips both checks. Other types must pass checkSupport and then be either DTV
        // content or have a logged-in user. Because of short-circuiting, goLogin runs only for
        // non-DTV items; when no one is logged in it opens the account screen and makes the
        // condition false. A type other than RECORD or COLLECT that passes leaves handleInfo null,
        // so nothing is added and false is returned.
        if (type == MemberType.RECORD || (checkSupport(type, info) && (ByteUtil.isDTV(info.type) || !goLogin())))
        {
            AccountInfoBase mem = getMemInstance(type);
            
            Object handleInfo = null;
            
            if (type == MemberType.RECORD)
            {
                handleInfo = AccountInfoUtil.convInfo2History(info);
            }
            else if (type == MemberType.COLLECT)
            {
                handleInfo = AccountInfoUtil.convInfo2Collect(info);
            }
            
            if (handleInfo != null)
            {
                ret = mem.add(handleInfo);
            }
        }

        return ret;
    }

    public boolean delete(MemberType type, String keyWord)
    {
        AccountInfoBase info = getMemInstance(type);
        return info.delete(keyWord);
    }
    
    public boolean deleteAppHistory(String keyWord)
    {
        return history.delete(keyWord, false);
    }

    public boolean clear(MemberType type, String objType, String provider)
    {
        AccountInfoBase info = getMemInstance(type);
        return info.clearByType(objType, provider);
    }

    public MemberInfoList getData(MemberType type, String objType, int index, int pageSize)
    {
        SkyLogger.i("TCUser", "type = " + objType + ", index = " + index + ", size = " + pageSize);
        String searchType = null;
        String provider = null;
        
        // objType doubles as a filter. A recognised info type filters by type; anything else is
        // taken as a provider name. For example, an info type gives searchType = objType and
        // provider = null.
        if (!AccountInfoUtil.isInfoType(objType))
        {
            provider = objType;
        }
        else
        {
            searchType = objType;
        }
        
        SkyLogger.i("TCUser", ">> type = " + searchType + ", provider = " + provider);
        
        return collect.getByPage(searchType, provider, index, pageSize);
    }

    private AccountInfoBase getMemInstance(MemberType type)
    {
        AccountInfoBase instance = null;

        if (type != null)
        {
            switch (type)
            {
                case RECORD:
                    instance = history;
                    break;
                case COLLECT:
                    instance = collect;
                    break;
                default:
                    break;
            }
        }

        return instance;
    }
    
    public HistoryTree getHistoryByPage(String type, String source, int index, int selectSize, int rowSize)
    {
        return history.getByPage(type, source, index, selectSize, rowSize);
    }
    
    public HistoryDomainList getHistoryByList(String type, String source, int index, int selectSize)
    {
        return history.getList(type, source, index, selectSize);
    }
    
    public HistorySubTree getHistoryByLine(String type, String source, int selectSize, int totalSize, String flag)
    {
        return history.getByLine(type, source, selectSize, totalSize, flag);
    }
    
    public HistoryDomain getHistoryByResId(String existPath, String sign)
    {
        return history.getByResId(existPath, sign);
    }

    /**
     * Returns true, meaning stop, when no user is logged in, after setting backToMenu, sending
     * UNLOGIN and opening the account manager. Returns false when a user is logged in.
     */
    private boolean goLogin()
    {
        boolean ret = true;
        
        if (!SkyUserManager.getInstance().hasLogin())
        {
            ULog.d("TCUser", "add collect, account not login...");
            backToMenu = true;
            CmdSender.sendUserResult(UserOprateResult.UNLOGIN);
            SkyUserApi.showAccountManager(SkyContext.context);
        }
        else
        {
            ret = false;
        }
        
        return ret;
    }
    
    /**
     * For an unsupported item, sends COLLECT_UNSUPPORT for COLLECT or SHARE_UNSUPPORT for SHARE.
     * For any other type, the result sent is null.
     */
    private boolean checkSupport(MemberType type, MemberInfo info)
    {
        boolean ret = AccountInfoUtil.supportCollect(info);

        if (!ret)
        {
            UserOprateResult result = null;
            
            if (type == MemberType.COLLECT)
            {
                result = UserOprateResult.COLLECT_UNSUPPORT;
            }
            else if (type == MemberType.SHARE)
            {
                result = UserOprateResult.SHARE_UNSUPPORT;    
            }
            
            CmdSender.sendUserResult(result); 
        }

        return ret;
    }
    
    /**
     * Clears the shared static handler, then calls getDBHandler and returns what that call
     * reports.
     */
    public boolean resetDBHandler()
    {
        AccountInfoBase.dbHandler = null;
        return AccountInfoBase.getDBHandler();
    }
    
    public void updateHistory(String rsPath, String position)
    {
        if (TextUtils.isEmpty(rsPath))
        {
            ULog.e("TCUser", "updateHistory, rspath is empty, return...");
        }
        else
        {
            // A new resource restarts the throttle from position 0.
            if (!rsPath.equals(lastRsPath))    lastPos = 0;
            
            ULog.i("TCUser", "updateHistory, pos = " + position + ", last = " + lastPos);
            
            int iPos = ByteUtil.parseInt(position);
            
            // Only forward progress of 1000 or more gets through. With lastPos 5000, position 5800
            // is dropped, while 6000 is sent and becomes the new lastPos. A backward seek is
            // dropped until it passes the old lastPos by 1000, and on a new resource, positions
            // below 1000 are dropped.
            if (iPos - lastPos < 1000)
            {
                ULog.e("TCUser", "updateHistory, update too much, return ...");
            }
            else
            {
                lastPos = iPos;
                lastRsPath = rsPath;
                
                history.update(rsPath, position);
            }
        }
    }
    
    @Deprecated
    public void reloadHistory()
    {
    }                            
    
    public void setUiTarget(String target)
    {
        history.setUiTarget(target);
    }
    
    public void setUiClearTarget(String target)
    {
        history.setUiClearTarget(target);
    }
}
