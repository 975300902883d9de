package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory, which no registry serves: makes the IWXAPI object.
 * No WeChat app is here. sendReq only keeps the last request (lastReq, for tests). WeChat's answer
 * reaches WXEntryActivity as an Intent with the extras "errCode" (int), "code" and "state";
 * handleIntent turns it into a SendAuth.Resp for the handler.
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api();
    }

    public static class Api implements IWXAPI {
        /** The last request handed to WeChat. */
        public BaseReq lastReq;

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Nothing is sent to WeChat, so no answer comes back by itself and a test must deliver
            // the Intent.
            lastReq = req;
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Any Intent with an errCode extra is taken as a sign-in answer. WeChat's handleIntent
            // instead reads its own command-type extras and builds the matching response.
            if (intent == null || !intent.hasExtra("errCode")) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra("errCode", 0);
            resp.code = intent.getStringExtra("code");
            resp.state = intent.getStringExtra("state");
            handler.onResp(resp);
            return true;
        }
    }
}
