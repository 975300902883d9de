package com.ralvator.server;

/** The backend stand-in's endpoints for managing one's own red packets. */
class ManageApi {

    static void register(BackendServer s) {
    }
}
