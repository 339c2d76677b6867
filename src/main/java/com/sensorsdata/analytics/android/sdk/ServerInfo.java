/*
 * Holds an immutable set of server settings (business and app names, log project and store,
 * language) together with the SLSTokenEmitter that supplies tokens. The constructor is private, so
 * instances come only from Builder: callers chain setters on the object returned by builder() and
 * finish with build(). No setters exist on ServerInfo itself, so values fixed at build time stay
 * for the object's lifetime.
 */
package com.sensorsdata.analytics.android.sdk;

import com.sensorsdata.analytics.android.sdk.external.SLSTokenEmitter;

public class ServerInfo {
    private String bizName;

    public String getAppName() {
        return appName;
    }

    private String appName;

    public String getBizName() {
        return bizName;
    }

    public SLSTokenEmitter getEmitter() {
        return emitter;
    }

    public String getLanguage() {
        return language;
    }

    public String getLogProject() {
        return logProject;
    }

    public String getLogStore() {
        return logStore;
    }

    private String logProject;
    private String logStore;
    private String language;
    private SLSTokenEmitter emitter;

    public static Builder builder(){
        return new Builder();
    }

    private ServerInfo(String bizName, String appName, String logProject, String logStore, String language, SLSTokenEmitter emitter) {
        this.bizName = bizName;
        this.appName = appName;
        this.logProject = logProject;
        this.logStore = logStore;
        this.language = language;
        this.emitter = emitter;
    }

    /**
     * Each setter returns the same builder so calls can be chained, and calling one twice keeps
     * only the last value.
     */
    public static class Builder {
        private String bizName;
        private String appName;
        private String logProject;
        private String logStore;
        private String language;
        private SLSTokenEmitter emitter;

        /**
         * The emitter is the only required value; every string field may be left unset and passes
         * to ServerInfo as null.
         */
        public ServerInfo build() {
            if (emitter == null) {
                throw new IllegalArgumentException("emitter can not be null");
            }
            return new ServerInfo(bizName, appName, logProject, logStore, language, emitter);
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setBizName(String bizName) {
            this.bizName = bizName;
            return this;
        }

        public Builder setEmitter(SLSTokenEmitter emitter) {
            this.emitter = emitter;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setLogProject(String logProject) {
            this.logProject = logProject;
            return this;
        }

        public Builder setLogStore(String logStore) {
            this.logStore = logStore;
            return this;
        }

    }

}
