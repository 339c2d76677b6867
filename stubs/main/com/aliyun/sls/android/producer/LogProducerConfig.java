// Stand-in for Aliyun SLS's Android log producer: where logs go (endpoint, project, logstore) and
// the STS credentials they are sent with; the tuning setters are kept by name.
package com.aliyun.sls.android.producer;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the target and credentials as fields that LogProducerClient reads at each addLog, so
 * resetSecurityToken changes the token for every later log; each tuning setter only records its
 * value in settings, which nothing here reads.
 */
public class LogProducerConfig {
    final String endpoint;
    final String project;
    final String logstore;
    String accessKeyId;
    String accessKeySecret;
    String securityToken;
    String topic;
    final Map<String, Integer> settings = new HashMap<>();

    public LogProducerConfig(String endpoint, String project, String logstore, String accessKeyId,
            String accessKeySecret, String securityToken) throws LogProducerException {
        if (endpoint == null || endpoint.isEmpty() || project == null || logstore == null) {
            throw new LogProducerException("endpoint, project and logstore are required");
        }
        this.endpoint = endpoint;
        this.project = project;
        this.logstore = logstore;
        resetSecurityToken(accessKeyId, accessKeySecret, securityToken);
    }

    public void resetSecurityToken(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    public void setTopic(String topic) { this.topic = topic; }
    public void setPacketLogBytes(int value) { settings.put("packetLogBytes", value); }
    public void setPacketLogCount(int value) { settings.put("packetLogCount", value); }
    public void setPacketTimeout(int value) { settings.put("packetTimeout", value); }
    public void setMaxBufferLimit(int value) { settings.put("maxBufferLimit", value); }
    public void setSendThreadCount(int value) { settings.put("sendThreadCount", value); }
    public void setPersistent(int value) { settings.put("persistent", value); }
    public void setPersistentForceFlush(int value) { settings.put("persistentForceFlush", value); }
    public void setPersistentMaxFileCount(int value) { settings.put("persistentMaxFileCount", value); }
    public void setPersistentMaxFileSize(int value) { settings.put("persistentMaxFileSize", value); }
    public void setPersistentMaxLogCount(int value) { settings.put("persistentMaxLogCount", value); }
}
