package com.ralvator.server;

/** The backend stand-in's endpoints for mall, help, notices, adverts and invoices. */
class MallApi {

    static void register(BackendServer s) {
    }
}
