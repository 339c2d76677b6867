// Stand-in for Aliyun SLS's Android log producer: instead of sending, it keeps each log it is
// given with the project, logstore, topic and security token in force at that moment, and reports
// the send as done to the callback.
package com.aliyun.sls.android.producer;

import java.util.ArrayList;
import java.util.List;

public class LogProducerClient {
    /** A kept log: where it would have gone and with which token. */
    public static class Sent {
        public final String endpoint, project, logstore, topic, securityToken;
        public final Log log;

        Sent(LogProducerConfig config, Log log) {
            endpoint = config.endpoint;
            project = config.project;
            logstore = config.logstore;
            topic = config.topic;
            securityToken = config.securityToken;
            this.log = log;
        }
    }

    private final LogProducerConfig config;
    private final LogProducerCallback callback;
    private final List<Sent> sent = new ArrayList<>();

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        this.config = config;
        this.callback = callback;
    }

    public synchronized LogProducerResult addLog(Log log, int flush) {
        sent.add(new Sent(config, log));
        if (callback != null) {
            int bytes = log.getContent().toString().length();
            callback.onCall(LogProducerResult.LOG_PRODUCER_OK.ordinal(), String.valueOf(sent.size()), "", bytes, bytes);
        }
        return LogProducerResult.LOG_PRODUCER_OK;
    }

    public synchronized List<Sent> getSent() {
        return new ArrayList<>(sent);
    }
}
