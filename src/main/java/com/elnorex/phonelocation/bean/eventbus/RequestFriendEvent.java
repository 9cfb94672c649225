package com.elnorex.phonelocation.bean.eventbus;

/**
 * Tells the friend list to reload, e.g. after a friend accepted a request.
 */
public class RequestFriendEvent {
}
