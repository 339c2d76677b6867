package com.ixlebex.fixed_assets.shell;

import android.content.ContextWrapper;
import android.os.Bundle;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import org.robolectric.RuntimeEnvironment;

/**
 * `wechat CODE` / `wechat cancel` / `wechat denied`: the WeChat app answers a login. It sends the
 * app's WXEntryActivity a SendAuth response (the code, or the user's cancel or denial) through the
 * OpenSDK's message channel, from its own package.
 */
final class WeChatCommand implements Host.DeviceCommand {
    private static final String WECHAT = "com.tencent.mm";

    @Override
    public void run(Host host, String args) {
        String answer = args.trim();
        SendAuth.Resp resp = new SendAuth.Resp();
        if (answer.equals("cancel")) {
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        } else if (answer.equals("denied")) {
            resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        } else {
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = answer;
        }
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args message = new MMessageActV2.Args();
        message.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        message.bundle = bundle;
        MMessageActV2.send(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return WECHAT;
            }
        }, message);
        host.print("wechat answered " + answer);
    }
}
