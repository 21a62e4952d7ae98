/*
 * Lets the user pick one of four fixed categories for a goods item and send it, with optional free
 * text, as a form POST. initContentView reads goods_id and supplier_id from the launching intent.
 * The type picker in onClick sets complaintType and shows the text field only for the fourth
 * choice. submitComplaint copies that field into intro and sends all five values with a bearer
 * token. Both Volley callbacks dismiss the loading indicator; a reply whose type is "Success"
 * closes the screen, and an HTTP 401 error triggers a token refresh.
 */
package com.ralmerex.goods;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.ItemClickListener;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.myview.SelectDialog;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishedEvaluationActivity extends BaseActivity2 implements
		View.OnClickListener {
	private TextView typeText;
	private EditText contentEdit;
	private Button submitButton;
	private int goodsId;
	private String supplierId;
	/**
	 * Starts at 0, the first option, so submitting without opening the picker sends ctype "0"
	 * while the label keeps its layout text.
	 */
	private int complaintType = 0;
	/**
	 * Sent as the "intro" form field; cleared when one of the first three types is picked and
	 * overwritten from the edit field at submit time.
	 */
	private String intro = "";
	private TextView contentLabel;

	@Override
	protected void initViews() {
		titleView.setText("投诉建议");
	}

	@Override
	protected View createContentView() {
		View view = AppUtils.inflateView(R.layout.aty_published_evaluation);
		initContentView(view);
		return view;
	}

	@Override
	protected void initContentView(View view) {
		typeText = (TextView) view.findViewById(R.id.tvType);
		submitButton = (Button) view.findViewById(R.id.btnSubmit);
		contentLabel = (TextView) view.findViewById(R.id.tvContent);
		contentEdit = (EditText) view.findViewById(R.id.etContent);
		typeText.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// Falls back to 0 when the extra is absent; supplierId is null in that case and is sent as
		// such.
		goodsId = getIntent().getIntExtra("goods_id", 0);
		supplierId = getIntent().getStringExtra("supplier_id");
	}

	@Override
	protected void reloadData() {
		// Nothing is fetched before the user fills in the form, so reloading only switches to the
		// content state.
		showContentState();
	}

	@Override
	protected View createEmptyView() {
		return AppUtils.inflateView(R.layout.loadpage_empty);//数据为空
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			// Offline submits return before the loading indicator is shown, so no request is
			// queued.
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.showToastResource(R.string.not_network);
				break;
			}
			submitComplaint();
			break;
		case R.id.tvType:
			final SelectDialog dialog = new SelectDialog(this.context).build()
					.setTitle("请选择操作");
			List<String> items=new ArrayList<String>();
			items.add("价格太高");
			items.add("价格太低");
			items.add("描述不符");
			items.add("其他");
			dialog.setItems(items);
			// position follows the order the labels were added, and each case stores that same
			// position as complaintType, e.g. picking the third label sends ctype "2".
			dialog.setItemClickListener(new ItemClickListener() {
				
				@Override
				public void onItemClick(int position) {
					dialog.dismiss();
					switch (position) {
					case 0:
						complaintType=0;
						typeText.setText("价格太高");
						// The first three types hide the text field and clear both the field and
						// intro, so text typed under the fourth type is not sent with another
						// type.
						contentLabel.setVisibility(View.GONE);
						contentEdit.setVisibility(View.GONE);
						contentEdit.setText("");
						intro="";
						break;
					case 1:
						complaintType=1;
						typeText.setText("价格太低");
						contentLabel.setVisibility(View.GONE);
						contentEdit.setVisibility(View.GONE);
						contentEdit.setText("");
						intro="";
						break;
					case 2:
						complaintType=2;
						typeText.setText("描述不符");
						contentLabel.setVisibility(View.GONE);
						contentEdit.setVisibility(View.GONE);
						contentEdit.setText("");
						intro="";
						break;
					case 3:
						complaintType=3;
						typeText.setText("其他");
						// The fourth type only reveals the field and keeps any text already in it.
						contentLabel.setVisibility(View.VISIBLE);
						contentEdit.setVisibility(View.VISIBLE);
						break;
					}
				}
			});
			
			dialog.show();
			break;
		}
	}

	private void submitComplaint() {
		// getParams runs after this method returns, when Volley builds the body, so intro must be
		// set before the request is queued.
		intro = contentEdit.getText().toString();
		LoadingHelper.show(context);
		String url = String.format("http://api.shopapp.example/api/GoodsComplaints/Add");
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LoadingHelper.dismiss();
						if (TextUtils.isEmpty(response)) {
							AppUtils.showToast("数据异常");
							return;
						}
						ResultMessage result = JsonUtils.fromJson(response,
								ResultMessage.class);
						// The constant is on the left so a null type counts as failure; any type
						// other than exactly "Success" shows the failure toast and keeps the
						// screen open.
						if ("Success".equals(result.getType())) {
							finish();
							AppUtils.showToast("投诉已提交");
						} else {
							AppUtils.showToast("投诉失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingHelper.dismiss();
						// Only a 401 that carries a network response refreshes the token; the
						// failure toast appears for every error and the request is not retried.
						if(error!=null && error.networkResponse!=null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)
							TokenRefresher.refreshToken(context);
						AppUtils.showToastResource(R.string.data_fail);
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				// Numbers become strings by concatenation, e.g. goodsId 42 is sent as "42".
				map.put("user_id", "" + PrefsStore.getUserId());
				map.put("supplier_id", supplierId);
				map.put("goods_id", ""+goodsId);
				map.put("ctype", ""+complaintType);
				map.put("intro", intro);
				return map;
			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// The header is built per request from the stored token, so a token refreshed
				// after a 401 is used on the next submit.
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(request);
	}
}
