/*
 * Runs account requests one at a time on a single background thread, showing the loading indicator
 * around each call when the request wants it, and sends the result bytes with the request's cmd
 * through CmdSender. request() records the latest request and captures the current target, so a
 * later setTarget() does not redirect a task already queued. getLastData() reads fields of that
 * latest request.
 */
package com.elraro.user.request;

import android.util.Log;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.elraro.user.account.HttpResult;
import com.elraro.user.data.ByteUtil;
import com.elraro.user.info.AccountInfoImpl;
import com.elraro.user.manager.SkyUserManager;
import com.elraro.user.util.CmdSender;
import com.elraro.user.util.LoadingMananger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AccountImpl {

	private static AccountImpl instance;
	private LoadingMananger loading;
	private AccountRequest request;//最近提交的请求，供getLastData读取其参数
	private String target;
	private ExecutorService singleExecutor;
	
	private AccountImpl() {
		loading = new LoadingMananger();
		singleExecutor = Executors.newSingleThreadExecutor();
	}
	
	public static AccountImpl getInstance() {
		if (instance == null) {
			instance = new AccountImpl();
		}
		return instance;
	}
	
	public void setTarget(String target) {
		this.target = target;
	}
	
    public void request(AccountRequest request) {
    	this.request = request;
    	execute(request, target);
    }
    //获取上一个命令所带来的数据
    public byte[] getLastData(byte[] bytes) {
    	byte[] data = null;
    	String action = ByteUtil.getStringFromBytes(bytes);
    	// Precondition: request() must have run at least once, because request is dereferenced
    	// here. A body that decodes to null asks for the stored account.
    	if (action == null) {
    		data = (request.account == null? null : request.account.getBytes());
    	} else if (action.equals("mobile")) {
    		data = (request.mobile == null? null : request.mobile.getBytes());
    	} else if (action.equals("resetMsg")) {
    		// resetMsg is sent as the text "true" or "false".
    		data = String.valueOf(request.resetMsg).getBytes();
        } else if (action.equals("mobileByOpenId")) {
        	String account = SkyUserManager.getInstance().accountStr;
        	data = (account == null? null : account.getBytes());
        } else if (action.equals("backToMenu")) {
        	data = String.valueOf(AccountInfoImpl.getInstance().backToMenu).getBytes();
        } 
    	// Any case that left data null, including unknown actions and null fields, falls back to
    	// SkyUserManager's accountStr, which may itself be null.
    	if (data == null) {
        	String account = SkyUserManager.getInstance().accountStr;
        	data = (account == null? null : account.getBytes());
        }
    	return data;
    }
    
	//each task keeps its own request and reply target
	private void execute(final AccountRequest request, final String target) {
    	singleExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// show and dismiss are skipped for requests whose needLoading is false, such as
				// the captcha request.
				controlLoading(request, true);
				HttpResult result = request.get();
				controlLoading(request, false);
				// request.cmd is read only after get() because some requests choose their cmd
				// inside get().
				sendHttpResult(target, request.cmd, result);
			}
		});
	}

	private void controlLoading(AccountRequest request, boolean show) {
		if (request.needLoading) {
			if(show) {
				loading.show();
			} else {
				loading.dismiss();
			}
		} else {
			SkyLogger.i("TCUser", "controlLoading, not need loading");
		}
	}
    
	private void sendHttpResult(String target, String cmd, HttpResult result) {
		byte[] bytes = null;
    	if (result != null) {
			bytes = result.getByte();
		}
    	// A null target falls back to CmdSender.target at send time.
    	String tmpTarget = (target == null? CmdSender.target : target);
    	Log.i("TCUser", "+++sendHttpResult, cmd = " + cmd + ", target = " + tmpTarget);
    	CmdSender.sendCmd(tmpTarget, cmd, bytes);
	}
      
}
