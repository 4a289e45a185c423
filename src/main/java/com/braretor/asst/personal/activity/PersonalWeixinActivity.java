/*
 * Shares a web page link to WeChat from a top-right icon. initWx creates the IWXAPI with the app
 * id from resources and registers it, which must happen before any share. The share icon first
 * checks that WeChat is installed, then wechatShare builds a webpage message with title,
 * description and a launcher-icon thumbnail and sends it to the chat scene. As an
 * IWXAPIEventHandler, the activity toasts a success message in onResp when errCode is 0.
 */
package com.braretor.asst.personal.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.braretor.asst.R;
import com.braretor.asst.common.activity.BaseTopActivity;
import com.braretor.framework.util.PhotoUtils;

public class PersonalWeixinActivity extends BaseTopActivity implements IWXAPIEventHandler{
	
	private Context context;
	private IWXAPI wxApi; //用于跟微信交互
	/**
	 * The scene that the share icon passes to wechatShare.
	 */
	private int send_flag_chat = SendMessageToWX.Req.WXSceneSession; //发送到聊天界面
	private int send_flag_friend = SendMessageToWX.Req.WXSceneTimeline; //发送到朋友圈
	
	//内容区
	private ImageView qrcode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.personal_weixin_layout);
		
		context = this;
		
		//初始化视图
		this.initUI();
		//初始化微信
		this.initWx();
	}

	private void initUI() {
		super.setTopBar(this.getString(R.string.wx_title), true);
		
		super.setTopRightIcon(R.drawable.share, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//检查是否安装了微信客户端
				if(checkWx()){
					//微信界面分享
					wechatShare(send_flag_chat);
				}
			}
		});
		
		qrcode = (ImageView) findViewById(R.id.qrcode);
	}
	
	private void initWx(){
		//取得appId
		String apiId = this.getString(R.string.wx_share_apiId_ok);
		//在使用分享功能前，先通过微信的app_id注册APP，然后把这个app_id告知微信。
		wxApi = WXAPIFactory.createWXAPI(this, apiId, true);
		// Registers the app id with WeChat. initWx runs in onCreate, so this is done before the
		// share icon can be tapped.
		wxApi.registerApp(apiId);
	}
	
	/**
	 * 微信分享
	 * @param SendFlag 分享的方式，可以分享到朋友圈、微信好友或会话、朋友收藏
	 */
	private void wechatShare(int SendFlag){
		String url = this.getString(R.string.wx_share_weburl);
		String title = this.getString(R.string.wx_share_title);
		String description = this.getString(R.string.wx_share_description);
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		// The launcher icon, turned into bytes, becomes the message thumbnail.
		msg.thumbData = PhotoUtils.bmpToByteArray(thumb, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id, which WeChat returns with
		// the response for this request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// The scene decides where the message goes, such as the chat or the timeline.
		req.scene = SendFlag;
		
		wxApi.sendReq(req);
	}
	
	public Boolean checkWx(){
		Boolean isValid = true;
		//检查是否安装了微信客户端
		if(!wxApi.isWXAppInstalled()){
			Toast.makeText(context, this.getString(R.string.wx_share_check), Toast.LENGTH_SHORT).show();
			isValid = false;
		}
		
		return isValid;
	}

	/**
	 * 发送到微信请求的响应结果
	 */
	@Override
	public void onResp(BaseResp respon) {
		// A result of 0 means no message. Only errCode 0 sets a text, so any other code, such as a
		// cancel, shows nothing.
		int result = 0;
		//响应的结果的被error code进行标示，当errCode为0时表示成功
		switch(respon.errCode){
		//分享成功
		case 0:
			result = R.string.wx_share_resp_success;
			break;
		}
		
		if(result != 0){
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 微信发送请求到第三方应用时，会回调到第三方应用的IWXAPIEventHandler接口的 onReq() ，
	 * 可通过BaseReq的getType来获得请求的类型
	 */
	@Override
	public void onReq(BaseReq req) {}
}
