package com.elnorex.phonelocation.bean.eventbus;

/**
 * The server answered 900: the login token is no longer valid.
 */
public class TokenEvent {
}
