package com.melbebex.www.jcprintersdk.bean;

import java.util.ArrayList;
import java.util.List;

public class LocalTemplateHistoryResult extends BaseResult {
    public List<LocalTemplateHistory> history = new ArrayList<>();

    public LocalTemplateHistoryResult() {
    }

    public LocalTemplateHistoryResult(int code) {
        super(code);
    }

    /**
     * One print of a template stored in the printer: when, with which key, which template.
     */
    public static class LocalTemplateHistory {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int minute;
        public int second;
        public int key;
        public String templateId;
        public String uuid;
    }
}
