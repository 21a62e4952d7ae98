/*
 * Shows a paged list of designers in a RecyclerView and lets the user phone one after confirming.
 * DesignerListLoader fetches each page and reports through its callback, where loadMode decides
 * whether rows start the list or are appended. The adapter's footer shows loading, retry or
 * end-of-list views, and its load-more listener advances pageIndex before asking the loader for
 * the next page. Calling goes through a confirmation dialog and, from Android 6.0, a CALL_PHONE
 * request whose result callback dials the number kept in phoneNumber.
 */
package com.ralmerex.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmerex.home.adapter.DesignerAdapter;
import com.ralmerex.model.Designer;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.DesignerListLoader;
import com.example.online.BaseActivity2;
import com.example.online.R;
import com.syrerix.listener.OnLoadMoreListener;

import java.util.List;

public class DesignerActivity extends BaseActivity2 implements DesignerAdapter.OnMobileClickListener {

    private DesignerAdapter adapter;
    private DesignerListLoader loader;
    private View footerView;
    /**
     * Number chosen in onMobileClick, kept so the permission callback can dial it after CALL_PHONE
     * is granted.
     */
    private String phoneNumber;
    /**
     * 0 until the first load-more, then MODE_LOAD_MORE; only the load-more listener assigns it, so
     * every callback after that is handled as an appended page.
     */
    private int loadMode;

    private int pageIndex = 1;
    /**
     * Rows per request and the end-of-list threshold: any page shorter than 15 shows the no-more
     * footer.
     */
    private int pageSize = 15;
    private final int MODE_LOAD_MORE = -2;

    @Override
    protected void initViews() {
        titleView.setText("设计师");
    }

    @Override
    protected View createContentView() {
        View root = AppUtils.inflateView(R.layout.designer_dialog);
        initContentView(root);
        return root;
    }

    @Override
    protected View createEmptyView() {
        return AppUtils.inflateView(R.layout.loadpage_empty);
    }

    @Override
    protected void initContentView(View root) {
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        DividerItemDecoration divider = new DividerItemDecoration(context,DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(context,R.drawable.custom_divider));
        recyclerView.addItemDecoration(divider);

        adapter = new DesignerAdapter(context, null,true);

        footerView = LayoutInflater.from(context)
                .inflate(R.layout.loadpage_empty,(ViewGroup) recyclerView.getParent(),false);
        // Footer layouts the adapter swaps between while paging, on failure and at the end of the
        // list.
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setErrorView(R.layout.load_failed_layout);
        adapter.setNoMoreView(R.layout.load_end_layout);

        loader = new DesignerListLoader(context);
        loader.setCallback(new DesignerListLoader.DesignerListCallback() {
            @Override
            public void onDesignersLoaded(List<Designer> designers) {
                // The base page switches to content before the result is checked, so an empty
                // first page then replaces it with the empty state.
                showContentState();
                if (loadMode==0){
                    if (designers==null||designers.size()==0){
                        showEmptyState();
                    }else if(designers.size()<pageSize){
                        adapter.prependAll(designers);
                        adapter.showNoMoreView();
                    }else {
                        adapter.prependAll(designers);
                    }
                }else {
                    // A later page with no rows ends paging; a partial page is added and then ends
                    // it too.
                    if (designers==null||designers.size()==0){
                        adapter.showNoMoreView();
                    }else {
                        adapter.addAll(designers);
                        if (designers.size()<pageSize){
                            adapter.showNoMoreView();
                        }
                    }
                }
            }

            @Override
            public void onLoadFailed() {
                // A failed first load falls back to the full-page state. A failed later page gives
                // its page number back and shows the footer's retry.
                if (loadMode==0){
                    showErrorState();
                }else {
                    pageIndex--;
                    adapter.showErrorView();
                }
            }
        });

        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean canceled) {
                // The page number advances before the request, and onLoadFailed takes it back, so
                // a retry after page 2 fails asks for page 2 again.
                loadMode=MODE_LOAD_MORE;
                pageIndex++;
                loader.loadDesigners(pageIndex,pageSize);
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void reloadData() {
        // The loading state is shown before the network check, which may then replace it with the
        // error state.
        showLoadingState();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorState();
            return;
        }
        // Requests the current pageIndex, which is 1 on first entry.
        loader.loadDesigners(pageIndex,pageSize);
    }

    @Override
    public void onMobileClick(String mobile) {
        // An empty number never reaches the dialog; the user gets a toast instead.
        if (TextUtils.isEmpty(mobile)){
            AppUtils.showToast("电话获取异常，无法拨号");
            return;
        }
        phoneNumber = mobile;
        showCallConfirm(mobile);
    }

    private void showCallConfirm(final String mobile) {
        DeleteDialogBuilder db = new DeleteDialogBuilder(context);
        db.build().setTitle("温馨提示").setContent("是否拨打该联系人电话"+mobile)
                .setOkText("拨打")
                .setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Below Android 6.0 CALL_PHONE is granted at install time, so the call
                        // starts directly; from 6.0 on, a missing grant sends request code 3,
                        // handled in onRequestPermissionsResult.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                String[] perms = {Manifest.permission.CALL_PHONE};
                                requestPermissions(perms, 3);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mobile));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mobile));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 3: {
                // grantResults can be empty when the request is interrupted, so its length is
                // checked before the first result is read; the dial uses phoneNumber because the
                // dialog's mobile is not in scope here.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {
                            String[] perms = {Manifest.permission.CALL_PHONE};
                            requestPermissions(perms, 3);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ phoneNumber));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else {
                    AppUtils.showToastResource(R.string.not_call_phone);
                }
                break;
            }
        }
        // Other request codes fall through the switch to the base class unchanged.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
