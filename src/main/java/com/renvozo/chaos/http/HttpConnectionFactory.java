package com.renvozo.chaos.http;

/**
 * Makes the connections the cache downloads with.
 */
public interface HttpConnectionFactory {

    HttpConnectionBase newConnection();
}
