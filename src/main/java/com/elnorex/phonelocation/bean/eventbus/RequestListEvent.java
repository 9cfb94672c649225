/*
 * Carries one batch of push records together with the total number of pages; both setters return
 * the event, so it can be filled and posted in one chained expression.
 */
package com.elnorex.phonelocation.bean.eventbus;

import com.elnorex.phonelocation.bean.JPushBean;

import java.util.List;

public class RequestListEvent {

    private int totalPage;

    private List<JPushBean> jPushBeanList;

    public int getTotalPage() {
        return totalPage;
    }

    public List<JPushBean> getjPushBeanList() {
        return jPushBeanList;
    }

    public RequestListEvent setjPushBeanList(List<JPushBean> jPushBeanList) {
        this.jPushBeanList = jPushBeanList;
        return this;
    }

    public RequestListEvent setTotalPage(int totalPage) {
        this.totalPage = totalPage;
        return this;
    }
}
