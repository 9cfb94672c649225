package com.elnorex.phonelocation.net.net;

/**
 * The body of a call that needs no arguments; the caller is known by the token header that
 * HttpUtils adds.
 */
public class BaseDto {
}
