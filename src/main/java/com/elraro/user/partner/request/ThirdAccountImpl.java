/*
 * Runs third-party account requests one at a time on a single background thread and reports each
 * result to a listener. request() queues a task, and the task stores the request in the shared
 * request field. Then start() on the inner communication object reaches communicate(), which calls
 * that request's get(). The result goes, with the request's cmd, to the default listener or to a
 * per-call one.
 */
package com.elraro.user.partner.request;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.elraro.user.account.HttpResult;
import com.elraro.user.data.UserCmdDefine;
import com.elraro.user.util.SkyUserUtil;
import com.elraro.user.util.UserCommunication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThirdAccountImpl {
	
	private static ThirdAccountImpl instance;
	private ThirdAccountRequest request;//工作线程正在执行的请求，只在工作线程中设置
	private ExecutorService singleExecutor;
	private OnThirdAccountCommunicate communicateListener;
	private ThirdAccountCommunication thirdComm;
	
	private ThirdAccountImpl() {
		singleExecutor = Executors.newSingleThreadExecutor();
		thirdComm = new ThirdAccountCommunication();
	}
	
	public static ThirdAccountImpl getInstance() {
		if (instance == null) {
			instance = new ThirdAccountImpl();
		}
		return instance;
	}
	
	public void setCommunicateListener(OnThirdAccountCommunicate listener) {
		this.communicateListener = listener;
	}
	
	//使用这个方法执行网络请求，回来的结果通过所设置的回调得到
	public void request(ThirdAccountRequest request) {
		execute(request, communicateListener);
	}
	//使用这个方法执行网络请求, 回来的结果通过函数中参数的回调得到
	public void request(ThirdAccountRequest request, OnThirdAccountCommunicate tmpListener) {
		execute(request, tmpListener);
	}
	
	//通过单线程池执行网络
	private void execute(final ThirdAccountRequest request, final OnThirdAccountCommunicate tmpListener) {
    	singleExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// This must be set before startTask(), because communicate() reads this field
				// instead of taking the request as an argument; only this single thread writes it,
				// so tasks run one after another.
				ThirdAccountImpl.this.request = request;
				HttpResult result = thirdComm.startTask();
				if (tmpListener != null) {
					tmpListener.onCommunicateResult(request.cmd, result);
				}
			}
		});
	}

	public interface OnThirdAccountCommunicate {
		void onCommunicateResult(UserCmdDefine.ThirdAccountCmd cmd, HttpResult result);
	}
	
    class ThirdAccountCommunication extends UserCommunication {
    	
    	private static final int TIME_OUT = 20;
    	
		public ThirdAccountCommunication () {
			super(TIME_OUT);
			setCloseSign(false);
		}
		
		public HttpResult startTask() {
			HttpResult result = null;
			if (SkyUserUtil.checkNetStatus()) {
				start();
				Object obj = getResult();
				// A null outcome is replaced by an empty HttpResult, so listeners receive null
				// only when the network check failed.
				if(obj == null) {
					SkyLogger.e("TCUser", "communication result null, constuct empty");
					result = new HttpResult();
				} else {
					result = (HttpResult) obj;
				}
			} else {
				result = null;
			}
			return result;
		}

		@Override
		public Object communicate() {
	     	return request.get();
		}
	}
	
}
