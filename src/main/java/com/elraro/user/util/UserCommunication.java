package com.elraro.user.util;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.elraro.user.data.ULog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 
 * Communicate ——用户服务网络通信类
 * 
 * <p>
 * 
 * 说明
 * -----
 * 1) 没有结果时，返回null
 * 2) 支持超时处理机制
 * 
 * </p>
 * 
 */
public abstract class UserCommunication implements Callable<Object> {
    

    private ExecutorService executorService;
    private Future<Object> taskFuture;
    private Object result = null;
    private int timeOut = 15;// default time-out in seconds
    private boolean needClose = true;

    /**
     * Each instance owns a single-thread executor, so one instance runs one task at a time.
     */
    public UserCommunication() {
         executorService = Executors.newFixedThreadPool(1);
    }

    /**
     * A timeout of zero or less keeps the 15 second default.
     */
    public UserCommunication(int timeOut) {
        this();
        if (timeOut > 0)
            this.timeOut = timeOut;
    }

    /**
     * user must override this function
     */
    public abstract Object communicate();

    /**
     * should not call , it is for multi thread
     */
    @Override
    public Object call() throws Exception {
        // An exception from communicate is logged here, so start sees a normal completion with a
        // null result. Only start sets the result, so a task that ends after its timeout changes
        // nothing.
        Object value = null;
        try {
            value = communicate();
        } catch (Exception e) {
            ULog.e("TCUser", "gqw-u, Exception = " + e.getMessage());
        }
        return value;
    }

    /**
     * start communicate functions defined
     */
    public void start() {
        // Blocks the caller for up to timeOut seconds. On timeout the task is cancelled with
        // interruption and the result is null.
        taskFuture = executorService.submit(this);
        try {
            result = taskFuture.get(timeOut, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            SkyLogger.e("TCUser", "gqw, taskFuture InterruptedException = " + e.getMessage());
        } catch (ExecutionException e) {
            SkyLogger.e("TCUser", "gqw, taskFuture ExecutionException = " + e.getMessage());
        } catch (TimeoutException e) {
            SkyLogger.e("TCUser", "gqw, taskFuture TimeoutException = " + e.getMessage());
            try {
                taskFuture.cancel(true);
            } catch (Exception e1) {
            }
            result = null;
        } catch (Exception e) {
            SkyLogger.e("TCUser", "gqw, taskFuture, Exception = " + e.getMessage());
        } finally {
            // With the close sign left true, the executor is shut down after the first start, so a
            // second start throws from submit.
            if (needClose) {
                executorService.shutdown();
            }

        }
    }

    public Object getResult() {
        return result;
    }

    public void setCloseSign(boolean sign) {
        needClose = sign;
    }
}
