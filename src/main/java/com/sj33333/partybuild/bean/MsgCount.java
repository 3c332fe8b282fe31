/*
 * Holds three message counts with getters and setters, and the fields match the keys in the doc
 * comment below. The class keeps total exactly as it is set and never derives it from the other
 * two counts; all three default to 0.
 */
package com.sj33333.partybuild.bean;

public class MsgCount {

    /**
     * opinion_count : 0
     * notice_count : 0
     * total : 0
     */

    private int opinion_count;
    private int notice_count;
    private int total;

    public int getOpinion_count() {
        return opinion_count;
    }

    public void setOpinion_count(int opinion_count) {
        this.opinion_count = opinion_count;
    }

    public int getNotice_count() {
        return notice_count;
    }

    public void setNotice_count(int notice_count) {
        this.notice_count = notice_count;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
