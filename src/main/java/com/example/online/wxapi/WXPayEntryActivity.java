/*
 * Receives WeChat payment results through the WeChat open SDK and sends the user on to the right
 * screen. initViews creates the SDK handle and passes it the launching intent, and onNewIntent
 * passes on any later intent; the SDK then calls back onResp. onResp reads the "payFlag",
 * "orderId" and "isBatche" values from PrefsStore to choose a toast, a broadcast or an order
 * result page. onDestroy clears the order values, while payFlag is cleared only after a successful
 * payment.
 */
package com.example.online.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmerex.goods.OrderPayActivity;
import com.ralmerex.goods.WebGoodsActivity;
import com.ralmerex.home.PlateformOrderActivity;
import com.ralmerex.util.ActivityStackManager;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.UrlUtils;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXPayEntryActivity extends BaseFragmentActivity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    /**
     * Set in initViews; onNewIntent uses it without a check, so initViews must have run first.
     */
    private IWXAPI wxApi;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls return it instead of the launching
		// intent.
		setIntent(intent);
        wxApi.handleIntent(intent, this);
	}
	@Override
	public void onResp(BaseResp resp) {
		// Shows the raw error code and error string for every response, before any branch runs.
		AppUtils.showToast(resp.errCode+","+resp.errStr);
		// finish only schedules the close, so the rest of this method still runs.
		finish();
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			if(resp.errCode == BaseResp.ErrCode.ERR_OK){
				// After a successful payment, closes any OrderPayActivity instances still on the
				// stack.
				ActivityStackManager.getInstance().finishActivitiesOf(OrderPayActivity.class);;
				if(PrefsStore.loadString("payFlag").equals("mypay")){
					AppUtils.showToast("付款成功");
				}else if(PrefsStore.loadString("payFlag").equals("myRecharge")){
					AppUtils.showToast("充值成功");
				}else if(PrefsStore.loadString("payFlag").equals("web")){
					AppUtils.showToast("支付成功");
					sendBroadcast(new Intent("czy.ACTION_WEB_RELOAD"));
				}
				else{
					AppUtils.showToast("订单付款成功");
					// A default of 0 means no order was stored, and then nothing is broadcast or
					// opened.
					int orderId = PrefsStore.loadInt("orderId", 0);
					if(orderId!=0){
						// The batch check comes before the vShop check, so a batch payment always
						// gets the batch broadcast.
						if(PrefsStore.loadBoolean("isBatche", false)){
							AppUtils.logNoOp("发送广播");
							sendBroadcast(new Intent("czy.ACTION_BATCHES_PAY"));
						}else{
							if("vShop".equals(PrefsStore.loadString("payFlag"))){
								sendBroadcast(new Intent("czy.ACTION_WEB_PAYOK").putExtra("orderId",orderId));
							}else{
								Map<String, String> param = new HashMap<String, String>();
								// The id goes into the map as a string, e.g. 57 becomes "57", and
								// signUrl builds the URL passed as "urlStr".
								param.put("orderId", orderId+"");
								startActivity(new Intent(context,WebGoodsActivity.class)
										.putExtra("urlStr", UrlUtils.signUrl("https://h5.shop.example/Order/OrderPayOk", param)));
							}
						}
					}
				}
				// Only reached on success; a failed payment leaves payFlag stored.
				PrefsStore.removeKey("payFlag");
			}else 
				AppUtils.showToast("支付失败！");
		}else 
			AppUtils.showToast("支付失败！");
		
	}
    private void showPayDialog(final int payType,String content){
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.subscri_prompt_dialog, null);
		TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
		TextView tvContent = (TextView) layout.findViewById(R.id.tvContent);
		tvTitle.setText("支付提示");
		tvContent.setText(content);
		final Dialog dialog = new Dialog(context,R.style.AlertDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams dialogLp = dialog.getWindow().getAttributes();
		// Makes the dialog 120 pixels narrower than the display, e.g. 1080 becomes 960.
		dialogLp.width = display.getWidth() - 120;
		dialog.getWindow().setAttributes(dialogLp);
		dialog.getWindow().setContentView(layout);
		layout.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
				// For any payType other than 1, the OK button only dismisses the dialog and closes
				// the activity.
				if(payType==1){
					ActivityStackManager.getInstance().finishActivitiesOf(OrderPayActivity.class);
					if(PrefsStore.loadString("payFlag").equals("mypay")||PrefsStore.loadString("payFlag").equals("myRecharge")){
						
					}else{
						Intent intent = new Intent(WXPayEntryActivity.this,PlateformOrderActivity.class);
						// Resets the saved order list filters before opening the order list.
						PrefsStore.saveInt("order_type",0);
						PrefsStore.saveInt("type", -1);
						intent.putExtra("title", "我的订单");
						startActivity(intent);
					}
					PrefsStore.removeKey("payFlag");
				}
			}
		});
		layout.findViewById(R.id.btnCanl).setVisibility(View.GONE);
	}
	@Override
	protected void onDestroy() {
		// Clears the order values for every result, success or failure.
		PrefsStore.removeKey("orderId");
		PrefsStore.removeKey("isBatche");
		super.onDestroy();
	}
	@Override
	protected void initViews() {
		setContentView(R.layout.pay_result);
		// Passing the launching intent lets the SDK deliver the result to onResp.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
	}
	@Override
	protected void initData() {
		
	}
	@Override
	public void onReq(BaseReq req) {
		
		
	}

}
