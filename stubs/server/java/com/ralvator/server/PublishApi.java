package com.ralvator.server;

/** The backend stand-in's endpoints for publishing red packets. */
class PublishApi {

    static void register(BackendServer s) {
    }
}
