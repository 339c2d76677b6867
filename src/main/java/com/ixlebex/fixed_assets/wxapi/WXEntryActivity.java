/*
 * Receives callbacks from the WeChat open SDK by handing each launch intent and each new intent to
 * IWXAPI.handleIntent with this activity as the event handler, so the SDK calls back onReq or
 * onResp. A successful SendAuth response is forwarded to the Flutter side through
 * MethodChannelManager as a map holding the code and a wxLogin flag, after which the activity
 * closes. The api field is created in onCreate and reused by onNewIntent, so onCreate must run
 * first.
 */
package com.ixlebex.fixed_assets.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import app.flutter.MethodChannelManager;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

  public static String logTag = "Ixlebex_WXEntry";
  // IWXAPI wechat api
  public IWXAPI api;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The third argument of createWXAPI is the signature-check flag, here turned off.
    api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
    try {
      Intent intent = getIntent();
      // The boolean only reports whether the SDK recognised the intent; it is logged and finish
      // follows whatever its value.
      boolean b = api.handleIntent(intent, this);
      Log.d(logTag, "onCreate handleIntent -> b=" + b);
      finish();
    } catch (Exception e) {
      e.printStackTrace();
      Log.d(logTag, "onCreate handleIntent -> Exception");
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replacing the stored intent keeps later getIntent calls in step with the intent being
    // handled now.
    setIntent(intent);
    api.handleIntent(intent, this);
  }

  @Override
  public void onReq(BaseReq baseReq) {
    Log.d(logTag,
        "onReq = " + baseReq.getType() + " ," + baseReq.openId + " ," + baseReq.transaction);
  }

  @Override
  public void onResp(BaseResp baseResp) {
    Log.d(logTag, "onResp  errCode = " + baseResp.errCode + " , errStr =" + baseResp.errStr);

    int type = baseResp.getType();

    // Only an error-free response of the auth type is forwarded, and checking the type first makes
    // the cast to SendAuth.Resp valid; failed or other responses fall through and just close the
    // activity.
    if (baseResp.errCode == 0 && type == ConstantsAPI.COMMAND_SENDAUTH) {
      String code = ((SendAuth.Resp) baseResp).code;
      Log.i(logTag, "code:------> received");
      Map<String, Object> data = new HashMap<>();
      data.put("code", code);
      data.put("wxLogin", true);
      MethodChannelManager.INSTANCE.replyResult(data);
    }
    finish();
  }
}
