/*
 * Runs queued address requests one at a time and reports each outcome back to a component by
 * command name. A single-thread executor takes each request, stores it in the shared request field
 * and runs the communication helper, whose communicate step calls that request's get. The reply
 * bytes then go through CmdSender to the target saved when the request was queued. Because the
 * executor has one thread, tasks run in submission order.
 */
package com.elraro.user.address;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.elraro.user.account.HttpResult;
import com.elraro.user.data.UserCmdDefine;
import com.elraro.user.util.CmdSender;
import com.elraro.user.util.SkyUserUtil;
import com.elraro.user.util.UserCommunication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddressImpl {
	private static AddressImpl instance;
	/**
	 * Default reply target, replaced by setTarget; the manager's handleCmd sets it to the sender
	 * of each address command.
	 */
	private String target = "com.elraro.setting/com.elraro.setting.accountaddress.AccountAddressSetting";
	private AddressRequest request;
	private ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
	private AddressCommunication addrComm = new AddressCommunication();

	private AddressImpl() {
	}

	public static AddressImpl getInstance() {
		if (instance == null) {
			instance = new AddressImpl();
		}
		return instance;
	}

	public void setTarget(String from) {
		target = from;
	}

	public void request(AddressRequest request) {
		// The current target is passed by value, so a later setTarget does not redirect replies
		// for requests already queued.
		execute(request, target);
	}

	/**
	 * time consuming may do in the communication thread. Each task keeps its own request and reply
	 * target; the request field is set only on the worker thread, for the communication to read.
	 */
	private void execute(final AddressRequest request, final String target) {
		singleExecutor.execute(new Runnable() {

			@Override
			public void run() {
				AddressImpl.this.request = request;
				HttpResult httpResult = addrComm.startTask();
				sendHttpResult(target, request.cmd, httpResult);
			}
		});
	}

	private void sendHttpResult(String target, UserCmdDefine.UserAddressCmd cmd, HttpResult httpResult) {
		byte[] result = null;
		// A null result, from no network, is still sent as null bytes, so the target hears back
		// for this command either way.
		if(httpResult != null){
			result = httpResult.getByte();
		}
		SkyLogger.i("TCUser", "+++sendHttpResult, cmd = " + cmd);
		CmdSender.sendCmd(target, cmd.toString(), result);
	}

	class AddressCommunication extends UserCommunication {
		private static final int TIME_OUT = 10;

		public AddressCommunication() {
			setCloseSign(false);
		}

		/**
		 * request the HTTP address.
		 */
		@Override
		public Object communicate() {
			return request.get();
		}

		/**
		 * result is null when the network is unavailable.
		 */
		public HttpResult startTask() {
			if (!SkyUserUtil.checkNetStatus()) {
				return null;
			}
			start();
			Object obj = getResult();
			// A null from the communication becomes an empty HttpResult, which keeps a failed call
			// apart from the no-network null above.
			if (obj == null) {
				SkyLogger.e("TCUser", "communication result null, constuct empty");
				return new HttpResult();
			}
			return (HttpResult) obj;
		}
	}
}
