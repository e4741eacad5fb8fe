/*
 * Runs bonus-point requests one at a time on a single background thread and sends each result back
 * to whoever issued the command. The manager sets the reply target, then request() queues a task
 * that stores the request in a shared field, runs it through a UserCommunication subclass with a
 * timeout of 20, and hands the result's bytes to CmdSender. Tasks run in submission order on that
 * one thread, and communicate() reads the shared field to call the request's get().
 */
package com.elraro.user.bonuspoint;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.elraro.user.account.HttpResult;
import com.elraro.user.util.CmdSender;
import com.elraro.user.util.SkyUserUtil;
import com.elraro.user.util.UserCommunication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BonusPointImpl {

    private static BonusPointImpl instance;
    private BonusPointCommunication bpComm;
    private ExecutorService singleExecutor;

    private BonusPointRequest request;
    private String target;

    private BonusPointImpl() {
        singleExecutor = Executors.newSingleThreadExecutor();

        bpComm = new BonusPointCommunication();
    }

    public static BonusPointImpl getInstance() {
        if (instance == null) {
            instance = new BonusPointImpl();
        }

        return instance;
    }

    /**
     * Read by request() at submit time, so each queued task keeps the target that was current when
     * it was submitted, even if a later command changes it.
     */
    public void setTarget(String from) {
        target = from;
    }

    public void request(BonusPointRequest req) {
        execute(req, target);
    }

    // Each task keeps its own request and reply target; the request field is set only on the
    // worker thread, for the communication to read.
    private void execute(final BonusPointRequest request, final String target) {
        singleExecutor.execute(new Runnable() {

            @Override
            public void run() {
                BonusPointImpl.this.request = request;
                // Null when the network check fails; a reply is still sent, with a null body.
                HttpResult httpResult = bpComm.startTask();
                CmdSender.sendCmd(target, request.cmd.toString(), httpResult == null ? null : httpResult.getByte());
            }
        });
    }

    class BonusPointCommunication extends UserCommunication {

        private static final int TIME_OUT = 20;

        public BonusPointCommunication() {
            super(TIME_OUT);
            setCloseSign(false);
        }

        /**
         * Returns null when offline, the communication's HttpResult when one is produced, or an
         * empty HttpResult when getResult gives null.
         */
        public HttpResult startTask() {
            boolean isNetOk = SkyUserUtil.checkNetStatus();

            HttpResult httpResult = null;

            if (!isNetOk) {
                return httpResult;
            }

            start();

            Object ret = getResult();
            if (ret == null) {
                SkyLogger.e("TCUser", "BonusPointCommunication result null, constuct empty");
                httpResult = new HttpResult();
            } else {
                return (HttpResult) ret;
            }

            return httpResult;
        }

        @Override
        public Object communicate() {
            // Uses the outer request field set by the running task; its get() delegates to
            // BonusPointManager.add or query.
            return request.get();
        }
    }

}
