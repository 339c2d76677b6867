/*
 * Sends analytics records to Aliyun Log Service through the SLS producer library, with one
 * instance per application context. addLog(String) parses a JSON array and passes each object to
 * addLog(JSONObject), which turns the object into a producer Log and hands it to the client. The
 * client is built lazily from a config, and the config is built from a security token emitted
 * through ServerInfo; both are then reused. Once the token's expiry time passes, a new token is
 * emitted and only its credentials are swapped into the existing config. Producer errors surface
 * as ConnectErrorException.
 */
package com.sensorsdata.analytics.android.sdk.support;

import android.content.Context;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.sensorsdata.analytics.android.sdk.SALog;
import com.sensorsdata.analytics.android.sdk.ServerInfo;
import com.sensorsdata.analytics.android.sdk.exceptions.ConnectErrorException;
import com.sensorsdata.analytics.android.sdk.exceptions.ResponseErrorException;
import com.sensorsdata.analytics.android.sdk.external.SLSTokenData;
import com.sensorsdata.analytics.android.sdk.util.JSONUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AliyunSLSClientSupport {

    protected static final String TAG = "SA.AliyunSLSClientLocalStorageSupport";
    private static final Map<Context, AliyunSLSClientSupport> S_INSTANCES = new HashMap<>();
    /**
     * Supplies the project, logstore and topic for the config, and the emitter that produces
     * tokens.
     */
    private final ServerInfo serverInfo;
    private LogProducerClient logProducerClient;
    private LogProducerConfig logProducerConfig;
    private SLSTokenData slsTokenData;


    private AliyunSLSClientSupport() {
        serverInfo = null;
    }

    /**
     * Endpoint and credentials come from the token, while project, logstore and topic come from
     * ServerInfo; the endpoint stays fixed, because later tokens only reset credentials.
     */
    private LogProducerConfig createLogProducerConfig(SLSTokenData slsTokenData) throws LogProducerException {
        LogProducerConfig logProducerConfig = new LogProducerConfig(
                slsTokenData.getEndpoint(),
                serverInfo.getLogProject(),
                serverInfo.getLogStore(),
                slsTokenData.getAccessKeyId(),
                slsTokenData.getAccessKeySecret(),
                slsTokenData.getSecurityToken()
        );

        logProducerConfig.setTopic(serverInfo.getAppName());
        logProducerConfig.setPacketLogBytes(1024 * 1024); // 1 MB

        // Maximum number of logs per packet
        // 每个包的最大日志数量
        logProducerConfig.setPacketLogCount(60);

        // Maximum timeout per packet in milliseconds
        // 每个包的最大超时时间，单位为毫秒
        logProducerConfig.setPacketTimeout(5000);

        // The maximum buffer data size used by the sender thread of the producer
        // producer 缓存的待发送的数据大小
        logProducerConfig.setMaxBufferLimit(64 * 1024 * 1024);

        // The number of threads sent by the producer
        // producer 发送的线程数
        logProducerConfig.setSendThreadCount(1);

        // Additional settings for persistent cache
        // 持久化缓存的额外配置
        {
            logProducerConfig.setPersistent(0);

            logProducerConfig.setPersistentForceFlush(1);

            // Maximum number of files
            // 最大的文件数目
            logProducerConfig.setPersistentMaxFileCount(10);

            // Maximum file size in bytes
            // 最大的文件大小，单位为字节
            logProducerConfig.setPersistentMaxFileSize(1024 * 1024 * 1);

            // Maximum number of persistent log entries
            // 最大持久化日志数量
            logProducerConfig.setPersistentMaxLogCount(65536);

        }

        return logProducerConfig;
    }

    /**
     * Expiry is stored as an absolute time: a token with an expire time of 3600 seconds, emitted
     * at time t, gets tokenExpireAt t + 3,600,000 ms. A null from the emitter becomes a
     * LogProducerException.
     */
    private synchronized SLSTokenData createSLSTokenData() throws LogProducerException {
        SLSTokenData slsTokenData = serverInfo.getEmitter().emit();
        if (slsTokenData == null) {
            throw new LogProducerException("sls token emit fail");
        }
        slsTokenData.setTokenExpireAt(System.currentTimeMillis() + slsTokenData.getTokenExpireTime() * 1000L);
        return slsTokenData;
    }

    public void addLog(JSONObject item) throws ConnectErrorException, ResponseErrorException {
        Log log = new Log();
        log.putContents(JSONUtils.json2Map(item));
        try {
            LogProducerClient producerClient = getLogProducerClient();
            // The success message means the client accepted the log; the delivery outcome arrives
            // later through the client callback.
            producerClient.addLog(log, 0);
            if (SALog.isLogEnabled()) {
                SALog.i(TAG, String.format("日志上传成功：%s", item.toString()));
            }
        } catch (LogProducerException e) {
            SALog.i(TAG, String.format("sls log producer create fail: %s", e.getMessage()));
            // Any producer error, including a failed token emit, is rethrown as
            // ConnectErrorException carrying the cause's message.
            throw new ConnectErrorException("sls log send error", e.getMessage());
        }
    }

    private AliyunSLSClientSupport(Context context, ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    public void addLog(String items) throws ResponseErrorException, ConnectErrorException {
        try {
            JSONArray jsonArray = new JSONArray(items);
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                // A ConnectErrorException here stops the loop and propagates, leaving later
                // elements unsent while earlier ones are already with the producer.
                addLog(jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            if (SALog.isLogEnabled()) {
                SALog.d(TAG, String.format("日志【%s】解析错误：%s", items, e.getMessage()));
            }
        }

    }

    public LogProducerClient createLogProducerClient(LogProducerConfig logProducerConfig) throws LogProducerException {
        // The callback only logs the result name, request id, error message, and raw and
        // compressed byte counts, and only when SDK logging is enabled.
        LogProducerClient producerClient = new LogProducerClient(logProducerConfig, new LogProducerCallback() {
            @Override
            public void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes) {
                if (SALog.isLogEnabled()) {
                    SALog.i(TAG, String.format("%s %s %s %s %s",
                            LogProducerResult.fromInt(resultCode),
                            reqId,
                            errorMessage,
                            logBytes,
                            compressedBytes
                    ));
                }
            }
        });
        return producerClient;
    }

    public LogProducerClient getLogProducerClient() throws LogProducerException {
        // The config is resolved on every call, so an expired token is refreshed even after the
        // client exists; the client is created once and keeps the config object it was built with.
        LogProducerConfig logProducerConfig = getLogProducerConfig();
        if (logProducerClient == null) {
            logProducerClient = createLogProducerClient(logProducerConfig);
            return logProducerClient;
        }
        return logProducerClient;
    }

    public LogProducerConfig getLogProducerConfig() throws LogProducerException {
        SLSTokenData slsTokenData = getSLSTokenData();
        if (logProducerConfig == null) {
            logProducerConfig = createLogProducerConfig(slsTokenData);
        }
        // Example: a tokenExpireAt 1,000 ms in the past triggers a new emit, which replaces the
        // cached token and resets the credentials inside the same config object.
        if (slsTokenData.getTokenExpireAt() < System.currentTimeMillis()) {
            // token过期
            slsTokenData = createSLSTokenData();
            this.slsTokenData = slsTokenData;
            resetLogProducerConfig(slsTokenData);
        }
        return logProducerConfig;
    }

    /**
     * Synchronized on the instance, so concurrent first calls emit a single token; no token is
     * requested until the first log is sent.
     */
    private synchronized SLSTokenData getSLSTokenData() throws LogProducerException {
        if (slsTokenData == null) {
            slsTokenData = createSLSTokenData();
        }
        return slsTokenData;
    }

    private void resetLogProducerConfig(SLSTokenData slsTokenData) {
         logProducerConfig.resetSecurityToken(
                 slsTokenData.getAccessKeyId(),
                 slsTokenData.getAccessKeySecret(),
                 slsTokenData.getSecurityToken());
    }


    /**
     * The ServerInfo from the first call for a context is kept; later calls for that context
     * ignore the one they pass.
     */
    public static AliyunSLSClientSupport getInstance(Context context, ServerInfo serverInfo) {
        synchronized (S_INSTANCES) {
            context = context.getApplicationContext();
            AliyunSLSClientSupport aliyunSLSClientSupport;
            if (!S_INSTANCES.containsKey(context)) {
                aliyunSLSClientSupport = new AliyunSLSClientSupport(context, serverInfo);
                S_INSTANCES.put(context, aliyunSLSClientSupport);
            } else {
                aliyunSLSClientSupport = S_INSTANCES.get(context);
            }

            return aliyunSLSClientSupport;
        }
    }

}
