/*
 * Serves as the byte-level command layer of the user module: each public method takes a request
 * body as bytes, decodes it through ByteUtil, MemberParams or MemberInfo, and forwards it to
 * SkyUserManager for account, session and token work or to AccountInfoImpl for collection and
 * history data. Answers are encoded back into bytes, booleans through ByteUtil.getByteFromBool,
 * and null is returned when there is nothing to send, such as no login or an empty body. The type
 * and provider fields are shared by clearUserData and the page and line history queries, which
 * overwrite them on each call and pass them through resetTypeAndProvider before use. Recovery and
 * resumeSuspend end the process.
 */
package com.elraro.user;

import android.os.Process;
import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.obbetia.framework.skysdk.ipc.SkyContext;
import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.util.SkyJSONUtil;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;
import com.obbetia.webSDK.webservice.user.Collection.CollectionDomain;
import com.obbetia.webSDK.webservice.user.History.HistoryDomain;
import com.elraro.user.api.SkyUserApi;
import com.elraro.user.data.ByteUtil;
import com.elraro.user.data.HistorySubTree;
import com.elraro.user.data.HistoryTree;
import com.elraro.user.data.MemberInfo;
import com.elraro.user.data.MemberInfoList;
import com.elraro.user.data.MemberParams;
import com.elraro.user.data.MemberType;
import com.elraro.user.data.UserInfo;
import com.elraro.user.info.AccountInfoImpl;
import com.elraro.user.info.AccountInfoUtil;
import com.elraro.user.manager.SkyUserManager;
import com.elraro.user.partner.QQAccountManager;
import com.elraro.user.util.DataClearManager;

import java.util.List;
import java.util.Map;

public class UserCmdImpl
{
	
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static UserCmdImpl instance = null;
	/**
	 * Scratch values for the current request; every method that reads them sets both first, so
	 * nothing carries over between calls.
	 */
	private String type = null, provider = null;
	
	private UserCmdImpl()
	{
		type = null;
		provider = null;
	}
	
	public static UserCmdImpl getInstance()
	{
		if (instance == null)
		{
			instance = new UserCmdImpl();
		}
		return instance;
	}
	
	
	/**
	 * Returns null when the session is null or empty, otherwise the session text as bytes.
	 */
	public byte[] getSession()
	{
		byte[] result = null; 
		String session = SkyUserManager.getInstance().getSession();
		if (!TextUtils.isEmpty(session))
		{
			result = session.getBytes();
		}
		return result;
	}
	
	@Deprecated
	public byte[] getCurUserInfo()
	{
		byte[] result = null;
		if (SkyUserManager.getInstance().hasLogin())
		{
			Map<String, String> infoMap = SkyUserManager.getInstance().getAccountInfo();
			if (infoMap != null)
			{
				UserInfo info = AccountInfoUtil.getOldUserInfo(infoMap);
				result = info.getBytes();
			}
		}
		else
		{
			SkyLogger.d(UserConstants.TAG, "getCurUserInfo, account not login...");
		}

		return result;
	}
	
	/**
	 * An empty body is logged and gives null, not a false flag; otherwise the body is decoded into
	 * a MemberInfo and the add result is returned as a boolean.
	 */
	public byte[] addUserData(MemberType action, byte[] data)
	{	
		byte[] result = null;
		if (ByteUtil.isEmptyBody(data))
		{
			SkyLogger.e(UserConstants.TAG, "body is null");
		}
		else
		{
			MemberInfo info = new MemberInfo(data);
			SkyLogger.i(UserConstants.TAG, "action = " + action + ", info = " + info);
			result = ByteUtil.getByteFromBool(AccountInfoImpl.getInstance().add(action, info));
		}
		return result;
	}
	

	/**
	 * The body holds only the type; provider is set to null first, so any type that is not an info
	 * type is moved into provider and type becomes null before the clear runs.
	 */
	public byte[] clearUserData(MemberType action, byte[] data)
	{
		boolean result = false;
		type = ByteUtil.getStringFromBytes(data);
		provider = null;
		resetTypeAndProvider();
		SkyLogger.i(UserConstants.TAG, "clearUserDate , memType = " + action + ", type = " + type + ", provider = " + provider);
		result = AccountInfoImpl.getInstance().clear(action, type, provider);
		
		return ByteUtil.getByteFromBool(result);
	}
	
	public byte[] deleteUserData(MemberType action, byte[] data)
	{
		String uri = ByteUtil.getStringFromBytes(data);
		boolean result = AccountInfoImpl.getInstance().delete(action, uri);
		return ByteUtil.getByteFromBool(result);
	}
	
	/**
	 * The params must carry "pageIndex" and "pageSize" as Integer values, because the casts unbox
	 * them to int.
	 */
	public byte[] getUserData(MemberType action, byte[] data)
	{
		MemberParams memParams = new MemberParams(data);
		
		String memberType = (String)memParams.get("memberType");
		int pageIndex = (Integer)memParams.get("pageIndex");
		int pageSize = (Integer)memParams.get("pageSize");
		
		MemberInfoList infoList = AccountInfoImpl.getInstance().getData(action, memberType, pageIndex, pageSize);
		
		return ByteUtil.getBytes(infoList);
	}
	
	/**
	 * Returns the bytes of the text "0" whatever the action or body.
	 */
	public byte[] getUserDataSize(MemberType action, byte[] data)
	{
		int dataSize = 0;
		return String.valueOf(dataSize).getBytes();
	}

	public byte[] isCollect(byte[] data)
	{
		boolean result = false;
		String uri = ByteUtil.getStringFromBytes(data);
		result = AccountInfoImpl.getInstance().isExist(MemberType.COLLECT, uri);
		return ByteUtil.getByteFromBool(result);
	}
	
	
	/**
	 * Unlike isCollect, the body is a full MemberInfo; it is converted to a CollectionDomain and
	 * looked up by its resource path, giving false when the conversion yields null or the path is
	 * empty.
	 */
	public byte[] isCollectNew(byte[] data)
	{
		boolean result = false;
		
		// convert MemberInfo to CollectionDomain
		MemberInfo info = new MemberInfo(data);
		CollectionDomain domain = AccountInfoUtil.convInfo2Collect(info);
		if (domain != null && !TextUtils.isEmpty(domain.getRsPath()))
		{
			SkyLogger.i(UserConstants.TAG, "isCollectNew, rsPath = " + domain.getRsPath());
			result = AccountInfoImpl.getInstance().isExist(MemberType.COLLECT, domain.getRsPath());
		}
		return ByteUtil.getByteFromBool(result);
	}
	
	/**
	 * Application data is cleared before the process is killed, since no code in this process runs
	 * after killProcess.
	 */
	public void recovery()
	{
		SkyLogger.e(UserConstants.TAG, "recovery system....");
		DataClearManager.cleanApplicationData(SkyContext.context);
		SkyLogger.e(UserConstants.TAG, "after clear app data....");
		Process.killProcess(Process.myPid());
	}
	
	
	/**
	 * Returns null when the body is null or when no tree is found; the type and provider fields
	 * are set from the params and may be swapped by resetTypeAndProvider before the query.
	 */
	public byte[] getHistoryByPage(byte[] data)
	{
		byte[] result = null;
		
		if (data != null)
		{
			MemberParams param = new MemberParams(data);
			type = (String)param.get("memberType");
			provider = (String)param.get("memberProvider");
			
			int pageIndex = (Integer)param.get("pageIndex");
			int pageColumn = (Integer)param.get("pageColumn");
			int pageRow = (Integer)param.get("pageRow");
			
			SkyLogger.i(UserConstants.TAG, "getHistoryByPage, type " + type + ", provider = " + provider);
			resetTypeAndProvider();
			SkyLogger.i(UserConstants.TAG, "getHistoryByPage, >>type = " + type + ", provider = " + provider);
			
			HistoryTree tree = AccountInfoImpl.getInstance().getHistoryByPage(type, provider, pageIndex, pageColumn, pageRow);
			if (tree != null)
			{
				result = tree.getBytes();
			}
			else
			{
				SkyLogger.e(UserConstants.TAG, "getHistoryPage, result is null");
			}
		}
		
		return result;
	}
	
	/**
	 * reset type and provider
	 */
	private void resetTypeAndProvider()
	{
		// a type that is not an info type is taken as the provider
		if (TextUtils.isEmpty(provider) && !AccountInfoUtil.isInfoType(type))
		{
			provider = type;
			type = null;
		}
	}

	/**
	 * Reuses the "pageIndex" key as the item count and "pageSize" as the time line, and "keyDate"
	 * as the last date line to continue from.
	 */
	public byte[] getHistoryByLine(byte[] data)
	{
		byte[] result = null;
		if (data != null)
		{
			MemberParams param = new MemberParams(data);
			type = (String)param.get("memberType");
			provider = (String)param.get("memberProvider");
			int itemCount = (Integer)param.get("pageIndex");
			int timeLine = (Integer)param.get("pageSize");
			String lastDateLine = (String)param.get("keyDate");

			SkyLogger.i(UserConstants.TAG, "getHistoryByLine, type = " + type + ", provider = " + provider);
			resetTypeAndProvider();

			HistorySubTree tree = AccountInfoImpl.getInstance().getHistoryByLine(type, provider, itemCount, timeLine, lastDateLine);
			if (tree != null)
			{
				result = tree.getBytes();
			}
			else
			{
				result = null;
			}
		}
		
		return result;
	}
	
	/**
	 * getToken
	 */
	public byte[] accountGetToken(String from, byte[] data)
	{
		// This local type hides the field, so the shared type field is left as it was.
		String type = ByteUtil.getStringFromBytes(data);
		String token = SkyUserManager.getInstance().getToken(type);
		
		SkyLogger.i(UserConstants.TAG, "accountGetToken, type = " + type);
		return token == null ? null : 
			token.getBytes();
	}
	
	/**
	 * get account status
	 */
	public byte[] hasLogin()
	{
		return ByteUtil.getByteFromBool(SkyUserManager.getInstance().hasLogin());
	}
	
	/**
	 * The body is ignored; the call goes to the private overload.
	 */
	public byte[] getAccountInfo(byte[] data)
	{
		return getAccountInfo();
	}
	
	/**
	 * Parses the "external_info" JSON into a list of maps, merges the QQ account details into each
	 * entry whose "external_flag" matches the qq account type, writes the list back as JSON, and
	 * then serializes the whole map; null when not logged in or no map is found.
	 */
	private byte[] getAccountInfo()
	{
		byte[] result = null;
		if (SkyUserManager.getInstance().hasLogin())
		{
			Map<String, String> domainMap = SkyUserManager.getInstance().getAccountInfo();
			if (domainMap != null)
			{
				String external_info = domainMap.get("external_info");
				if (!TextUtils.isEmpty(external_info))
				{
					List<Map<String, Object>> list = SkyJSONUtil.getInstance().parseObject(external_info,
							new TypeReference<List<Map<String, Object>>>() {});
					if (list != null && !list.isEmpty())
					{
						for (Map<String, Object> map : list) 
						{
							if (map != null && SkyUserApi.AccountType.qq.toString().equals(map.get("external_flag")))
							{
								map.putAll(QQAccountManager.getInstance().getAccountInfo());
							}
						}
					}
					// Runs whenever external_info was non-empty, so the entry is rewritten even
					// when no QQ entry matched.
					domainMap.put("external_info", SkyJSONUtil.getInstance().compile(list));
				}
				result = SkyObjectByteSerialzie.toBytes(domainMap);
			}
		}
		else
		{
			SkyLogger.d(UserConstants.TAG, "getAccountInfo, account not login...");
		}
		
		return result;
	}
	
	/**
	 * 获取归档账号列表
	 */
	public byte[] getAccountList()
	{
		List<Object> list = SkyUserManager.getInstance().getAccountList();
		String result = SkyJSONUtil.getInstance().compile(list);
		
		SkyLogger.i(UserConstants.TAG, "list = " + SkyJSONUtil.getInstance().compile(
				list));
		return result.getBytes();
	}
	
	public byte[] logoutAccount(String from, byte[] data)
	{

		SkyUserManager.getInstance().logout();
		return null;
	}
	
	
	/**
	 * The body is read as the open ID of the account to remove; the answer is always null.
	 */
	public byte[] removeAccount(String from, byte[] data)
	{
		String openID = ByteUtil.getStringFromBytes(data);

		SkyUserManager.getInstance().remove(openID);
		
		return null;
	}
	
	/**
	 * Only clears the backToMenu flag; the body is ignored and null is returned.
	 */
	public byte[] accountChange(byte[] data)
	{
		AccountInfoImpl.getInstance().backToMenu = false;
		return null;
	}
	
	/**
	 * The body is deserialized as a String key; "SYSTEM_TIME" reloads history only when no account
	 * is logged in, "SKY_SYSTEM_ENV_RECOVERY" clears data and kills the process, and any other key
	 * does nothing.
	 */
	public byte[] envChanged(byte[] data)
	{
		String groupKey = SkyObjectByteSerialzie.toObject(data, String.class); 
		SkyLogger.i(UserConstants.TAG, "env changed, key = " + groupKey);
		
		if ("SYSTEM_TIME".equals(groupKey))
		{
			if (!SkyUserManager.getInstance().hasLogin())
			{
				AccountInfoImpl.getInstance().reloadHistory();
			}
		}
		else if ("SKY_SYSTEM_ENV_RECOVERY".equals(groupKey))
		{
			recovery();
		}
		return null;
	}
	
	
	public void setUiTarget(String name)
	{
		SkyLogger.i(UserConstants.TAG, "setUiTarget, from = " + name);
		AccountInfoImpl.getInstance().setUiTarget(name);
	}
	
	public void setUiClearTarget(String name)
	{
		SkyLogger.i(UserConstants.TAG, "setClearTarget, from = " + name);
		AccountInfoImpl.getInstance().setUiClearTarget(name);
	}

	/**
	 * Kills the process without clearing data, unlike recovery.
	 */
	public void resumeSuspend(byte[] data)
	{
		SkyLogger.e(UserConstants.TAG, "resumeSuspend, kill myself...");
		Process.killProcess(Process.myPid());
	}
	
	/**
	 * Sets the shared type and provider fields from the params but passes them on as given,
	 * without resetTypeAndProvider; null only when the body is null.
	 */
	public byte[] getHistoryByList(byte[] data)
	{
		byte[] result = null;
		
		if (data != null)
		{
			MemberParams param = new MemberParams(data);
			type = (String)param.get("memberType");
			provider = (String)param.get("memberProvider");
			
			int pageIndex = (Integer)param.get("pageIndex");
			int pageSize = (Integer)param.get("pageSize");
			SkyLogger.i(UserConstants.TAG, "getHistoryByList, >>type = " + type + ", provider = " + provider);
			SkyLogger.i(UserConstants.TAG, "getHistoryByList, >>index = " + pageIndex + ", size = " + pageSize);
			result = AccountInfoImpl.getInstance().getHistoryByList(type, provider, pageIndex, pageSize).getBytes();
		}
		
		return result;
	}
	
	/**
	 * get {@link HistoryDomain} by resId
	 */
	public byte[] getHistoryByResId(byte[] data)
	{
		byte[] result = null;
		
		if (data != null)
		{
			MemberParams param = new MemberParams(data);
			String resId = (String)param.get("keyResId");
			// This local provider hides the field, so the shared provider field stays unchanged;
			// both resId and provider must be non-empty or null is returned.
			String provider = (String)param.get("memberProvider");
			SkyLogger.i(UserConstants.TAG, "getHistoryByResId, >>resId = " + resId + ", provider = " + provider);
			if (!TextUtils.isEmpty(resId) && !TextUtils.isEmpty(provider))
			{
				HistoryDomain hisDomain = AccountInfoImpl.getInstance().getHistoryByResId(resId, provider);
				if (hisDomain != null)
				{
					SkyLogger.i(UserConstants.TAG, "getHistoryByResId, >> " + hisDomain.getRsPath());
					result = SkyObjectByteSerialzie.toBytes(hisDomain);
				}
				else
				{
					SkyLogger.i(UserConstants.TAG, "getHistoryByResId, >> null");
				}
			}
		}
		
		return result;
	}
	
	
}
