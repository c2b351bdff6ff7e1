/*
 * Runs the Unity player and also receives WeChat OpenSDK callbacks. onCreate and onNewIntent pass
 * intents to IWXAPI.handleIntent, which delivers responses to onResp. zhifu stores the Unity
 * object name and sends a PayReq. onResp reports the payment outcome to that object through
 * UnitySendMessage. zhifu therefore has to run on this instance before a pay response arrives, or
 * the callback target is null.
 */
package com.zentavel.sudoku.wxapi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.zentavel.sudoku.Constants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class WXPayEntryActivity extends UnityPlayerActivity implements IWXAPIEventHandler{
	
	/**
	 * Created in onCreate and then used by onNewIntent and zhifu.
	 */
	private IWXAPI api;
	
    /**
     * Set by zhifu and read by onResp.
     */
    private String callBackObjectName;

	private static final String TAG = "Sudoku.WXPayEntryActivity";
	
	@SuppressLint("LongLogTag")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG,"解决微信问题...MicroMsg.SDK.WXApiImplV10: handleIntent fail, ex = println needs a message.");

        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
        Log.e(TAG,"解决微信问题...这里设置true还是false...都没解决问题");
        try {
            // A false result is only logged; the activity keeps running.
            boolean handleintent =     api.handleIntent(getIntent(), this);
            Log.e(TAG,"解决微信问题...这里是true还是false... result = "+handleintent);

            if(handleintent==false){
                Log.e(TAG,"解决微信问题...参数不合法,未被SDK处理,要退出");
            }
        } catch (Exception e) {
            Log.e(TAG,"这个有点恶心...你要报什么错 e = "+e.toString());
            e.printStackTrace();
        }
        Log.e(TAG,"onCreate  结束 ");
    }

    /**
     * The key is appended to an already URL-encoded query; the method returns false when
     * startActivity throws, e.g. when no app handles the link.
     */
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent before the SDK handles it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Always returns "success", even if sendReq threw; the actual outcome arrives later in onResp.
     */
    public String zhifu(String callBackObjectName,String partnerid, String prepayId, String packagem, String nonceStr, String timestamp,
			String sign) {
		this.callBackObjectName=callBackObjectName;
		Log.e("返回数据:","partnerid:"+partnerid+",prepayId:"+prepayId+", packagem:"+packagem+", nonceStr:"+nonceStr
                +",timestamp:"+timestamp+", sign:"+sign);

		try{
			PayReq request = new PayReq();
			request.appId = Constants.APP_ID;
			request.partnerId = partnerid;
			request.prepayId= prepayId;
			request.nonceStr= nonceStr;
			request.timeStamp= timestamp;
			request.packageValue = packagem;
			request.sign= sign;
			api.sendReq(request);
		}catch(Exception e){
			e.printStackTrace();
		}
		return "success";
		
	}

	@Override
    public void onReq(BaseReq req) {
    }

    @SuppressLint("LongLogTag")
	@Override
    public void onResp(BaseResp resp) {

    	// Only pay responses are handled, and error codes other than these three send nothing to
    	// Unity.
    	if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

    		switch (resp.errCode){
                case BaseResp.ErrCode.ERR_COMM:UnityPlayer.UnitySendMessage(callBackObjectName, "onFail", "交易失败");break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:UnityPlayer.UnitySendMessage(callBackObjectName, "onCancel", "交易取消");break;
                case BaseResp.ErrCode.ERR_OK:UnityPlayer.UnitySendMessage(callBackObjectName, "onSuccess", "交易成功");break;
                
    		}

        }
    }

}
