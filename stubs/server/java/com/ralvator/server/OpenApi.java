package com.ralvator.server;

/** The backend stand-in's endpoints for finding and opening red packets, sign-in, tasks and score. */
class OpenApi {

    static void register(BackendServer s) {
    }
}
