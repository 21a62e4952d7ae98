/*
 * Shows a paged list of messages of one type, fetched from a web API with a bearer token,
 * refreshed by pulling down and extended by scrolling to the end. onRefresh and onLoadMore set the
 * page index and loadMode, then call loadMessages to send the request. Its callbacks read the mode
 * captured at send time to close the matching refresh or load-more indicator, then either replace
 * or extend the list. reloadData runs the first load with loadMode still at its default of 0, so
 * that response replaces the list without touching either indicator. The last request sent is kept
 * so onDestroy can cancel it.
 */
package com.ralmerex.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.adapter.SystemMessageAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.model.MessageData;
import com.ralmerex.model.MessageEntity;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListActivity extends BaseActivity2 implements
		PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener
{

	private PullableListView listView;
	private List<MessageEntity> messages;
	private SystemMessageAdapter adapter;
	/**
	 * pageIndex is the 1-based page requested; pageSize is also the threshold that decides whether
	 * another page may exist.
	 */
	private int pageIndex = 1, pageSize = 15;
	/**
	 * Page index saved before each refresh or load-more, so an empty load-more can step back to
	 * it.
	 */
	private int lastPageIndex;
	private int messageType;
	private PullToRefreshLayout refreshLayout;
	private final int MODE_REFRESH = -1;// 刷新或者重新刷新
	private final int MODE_LOAD_MORE = -2;// 加载更多
	private final int STATE_IDLE = 0;// 空闲，无数据加载
	private final int STATE_LOADING = 1;// 数据加载中
	private final int STATE_ERROR = 2;// 数据加载出错了
	private final int NO_MODE = -1;
	/**
	 * 获取或设置当前List的加载状态
	 */
	private int loadMode;
	/**
	 * Holds only the most recently sent request, the one onDestroy cancels.
	 */
	private StringRequest pendingRequest;

	private void loadMessages()
	{
		String param = "?pageIndex=" + pageIndex + "&pageSize=" + pageSize
				+ "&messageType=" + messageType + "&isRead=-1";
		// Copied into a final local so the callbacks act on the mode this request was sent with,
		// even if a later refresh or load-more changes loadMode before the response arrives.
		final int mode = loadMode;
		StringRequest request = new StringRequest(
				"https://api.app.example/api/Message/GetList" + param,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						showContentState();
						// The indicators are closed before the empty-response check, so they stop
						// spinning even when the data is unusable.
						if (mode == MODE_REFRESH)
						{
							refreshLayout.showResult(0);

						} else if (mode == MODE_LOAD_MORE)
						{
							listView.finishLoading();
						}
						if (TextUtils.isEmpty(response))
						{
							AppUtils.showToast("数据异常");
							return;
						}
						AppUtils.logNoOp(">>>" + response);
						// The envelope's data is itself a JSON string, so it is parsed a second
						// time into MessageData to reach the rows.
						ResultData resultData = JsonUtils.fromJson(response,
								ResultData.class);
						if (resultData.isSuccess())
						{
							String dataJson = resultData.getData();
							MessageData messageData = JsonUtils.fromJson(
									dataJson, MessageData.class);
							List<MessageEntity> rows = messageData.getRows();
							if (mode == MODE_LOAD_MORE)
							{
								// Example: at pageIndex 2, a load-more requests page 3; if page 3
								// has no rows, pageIndex returns to 2, so the next attempt asks
								// for page 3 again.
								if (rows == null || rows.size() == 0)
								{
									listView.setHasMoreData(false);
									listView.setMore("没有更多了");
									pageIndex = lastPageIndex;
									AppUtils.showToast("没有更多了");
								} else
								{
									messages.addAll(rows);
									// A full page, such as 15 rows of 15, means more may follow; a
									// short page, such as 9, means the end has been reached.
									if (rows.size() >= pageSize)
									{
										listView.setHasMoreData(true);
									} else
									{
										AppUtils.showToast("已加载完全部");
										listView.setHasMoreData(false);
										listView.setMore("没有更多了");
									}
									adapter.setMessages(messages);
								}
							} else
							{
								// First load and refresh replace the list outright; an empty
								// result hides the refresh layout and shows the empty view
								// instead.
								messages = rows;
								if (messages == null || messages.size() == 0)
								{
									showEmptyState();

									refreshLayout
											.setVisibility(View.GONE);
								} else
								{
									refreshLayout.setVisibility(View.VISIBLE);
									if (messages.size() >= pageSize)
									{
										listView.setHasMoreData(true);
									} else
									{
										listView.setMore("没有更多了");
										listView.setHasMoreData(false);

									}
									AppUtils.logNoOp("返回："
											+ messages.size());
									adapter.setMessages(messages);
								}
							}

						}else{
							AppUtils.showToast(resultData.getMessage());
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError volleyError)
					{
						showErrorState();
						if (mode == MODE_REFRESH)
						{
							refreshLayout.showResult(1);
							// 设置加载失败
						} else if (mode == MODE_LOAD_MORE)
						{
							listView.finishLoading();
							// 设置加载更多失败
						}

						// A 401 status triggers a token refresh; in every error case the dialog's
						// only button closes the screen.
						if (volleyError != null && volleyError.networkResponse != null
								&& volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)
						{
							TokenRefresher.refreshToken(context);
						}
						DeleteDialogBuilder builder = new DeleteDialogBuilder(
								context).build();
						builder.setTitle("数据异常").setOkListener(
								new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										finish();
									}
								});
						builder.hideCancel();
						builder.show();
					}
				})
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				// Headers are built when the request is sent, so the access token stored at that
				// moment is used.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization",
						"Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};
		pendingRequest = request;
		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

	@Override
	public void onLoadMore(PullableListView pullableListView)
	{
		if (!AppUtils.isNetworkAvailable())
		{
			AppUtils.showToastResource(R.string.not_network);
			listView.finishLoading();
			return;
		}
		// Remembers the current page so that an empty response can restore it, then moves to the
		// next page.
		lastPageIndex = pageIndex;
		pageIndex++;
		loadMode = MODE_LOAD_MORE;
		loadMessages();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
	{
		if (!AppUtils.isNetworkAvailable())
		{
			AppUtils.showToastResource(R.string.not_network);
			pullToRefreshLayout.showResult(1);
			return;
		}
		lastPageIndex = pageIndex;
		// A refresh always restarts from page 1, while keeping the previous index in
		// lastPageIndex.
		pageIndex = 1;
		loadMode = MODE_REFRESH;
		loadMessages();
	}

	@Override
	protected void onDestroy()
	{
		// Cancelling stops Volley from delivering the response to callbacks that would touch this
		// destroyed screen's views.
		if (pendingRequest != null)
		{
			pendingRequest.cancel();
		}
		super.onDestroy();

	}

	@Override
	protected void initViews()
	{
		// Defaults to 0 when the extra is absent; the value is sent in the query and checked in
		// the item-click switch.
		messageType = getIntent().getIntExtra("messageType", 0);
		AppUtils.logNoOp("messageType>>>"+messageType);
		if (!TextUtils.isEmpty(getIntent().getStringExtra("title")))
		{
			titleView.setText(getIntent().getStringExtra("title"));
		}
		backButton.setVisibility(View.VISIBLE);

	}

	@Override
	protected View createContentView()
	{
		View rootView = AppUtils.inflateView(R.layout.fragment_message_xtxx);
		initContentView(rootView);
		return rootView;
	}

	@Override
	protected View createEmptyView()
	{
		View emptyView = AppUtils.inflateView(R.layout.loadpage_empty);
		TextView tvEmpty = (TextView) emptyView.findViewById(R.id.tvEmpty);
		tvEmpty.setText("暂无相关消息~");
		// Tapping the empty-state text retries the full load through reloadData.
		tvEmpty.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				reloadData();
			}
		});
		return emptyView;
	}

	@Override
	protected void initContentView(View rootView)
	{
		refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		listView = (PullableListView) rootView.findViewById(R.id.content_view);
		listView.setOnLoadListener(this);
		adapter = new SystemMessageAdapter(context);
		listView.setAdapter(adapter);
		// Load-more stays off until a response returns a full page.
		listView.setHasMoreData(false);
		listView.setOnItemClickListener(itemClickListener);

	}

	@Override
	protected void reloadData()
	{
		showLoadingState();
		if (!AppUtils.isNetworkAvailable())
		{
			AppUtils.showToastResource(R.string.not_network);
			showErrorState();
			return;
		}
		loadMessages();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id)
		{
			switch (messageType){
				case 1:
					break;
				case 5:
					break;
			}
		}
	};


}
