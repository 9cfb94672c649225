/*
 * Base for the app's activities: onCreate lays out the subclass's getLayoutId view, registers the
 * activity with FriendEventManager and MyApplication, sets up the toolbar and then calls the
 * subclass's initViews, and onDestroy undoes those registrations and drops the shared loading
 * dialog. As a FriendEventListener it turns friend events into dialogs whose buttons send answers
 * through FriendApi or LocationApi. Incoming friend requests are answered as a queue: subclasses
 * fill friendRequests and the paging fields, and each answer in showFriendRequestDialog advances
 * requestIndex and calls processNextRequest. That call shows the next dialog, answers repeats by
 * itself, or asks for another page.
 */
package com.elnorex.phonelocation.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlatia.zhaorentong.R;
import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.activity.session.FriendApi;
import com.elnorex.phonelocation.activity.session.LocationApi;
import com.elnorex.phonelocation.bean.FriendRequestStatusEnum;
import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.eventbus.RequestFriendEvent;
import com.elnorex.phonelocation.dialog.AddTipsDialog;
import com.elnorex.phonelocation.dialog.NotInstalledDialog;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.net.net.common.vo.ReplyAskForFriendLocationMsg;
import com.elnorex.phonelocation.net.net.common.vo.RequestAskForFriendLocationMsg;
import com.elnorex.phonelocation.util.AppConfig;
import com.elnorex.phonelocation.util.friend.FriendEventManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity
        implements View.OnClickListener, FriendEventManager.FriendEventListener {
    private LinearLayout backLayout;
    private TextView titleView;
    /**
     * Made on the first status event and then reused, so a later status only replaces its text.
     */
    private NotInstalledDialog tipDialog;
    /**
     * The queue walked by processNextRequest; it is never assigned in this class, and while it is
     * null processNextRequest does nothing.
     */
    protected List<JPushBean> friendRequests;
    /**
     * Index of the next entry in friendRequests to answer.
     */
    protected int requestIndex = 0;
    /**
     * processNextRequest asks for another page only while pageIndex is below totalPages - 1.
     */
    protected int totalPages = 0;
    /**
     * Names already answered in this pass; a later request from one of them gets the same answer
     * with no dialog. Both lists are cleared once the queue and every page are used up.
     */
    protected List<String> acceptedUsers = new ArrayList<String>();
    protected List<String> refusedUsers = new ArrayList<String>();
    /**
     * Set to this in onCreate before initViews runs, so subclasses and their callbacks can use it.
     */
    protected Activity activity;
    protected int pageIndex = 0;
    /**
     * Static, so one loading dialog is shared by every activity. It is tied to the activity that
     * created it, until some activity's onDestroy clears it.
     */
    private static ProgressDialog loadingDialog;

    /**
     * Each view is looked up and null-checked, so layouts without a toolbar, back layout or title
     * view still work.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Emptied so only titleView shows a title, filled from AppConfig here and replaced
            // later by setTitle.
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
        }
        backLayout = (LinearLayout) findViewById(R.id.backlayout);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        if (titleView != null) {
            titleView.setText(AppConfig.getAppTitle());
        }
        if (backLayout != null) {
            backLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }
    @Override
    public void onFriendLocationRequest(final RequestAskForFriendLocationMsg request) {
        AddTipsDialog addTipsDialog = new AddTipsDialog(this);
        addTipsDialog.setTitleText("(" + request.getFriendUserName()+")请求获取您的位置，是否同意");
        addTipsDialog.setOkText("同意");
        addTipsDialog.setCancelText("拒绝");
        addTipsDialog.setListener(new AddTipsDialog.ActionListener() {
            @Override
            public void onConfirm() {
                LocationApi.replyLocationRequest(request.getFriendUserName(), request.getRequestCode(), true);
            }

            @Override
            public void onCancel() {
                LocationApi.replyLocationRequest(request.getFriendUserName(), request.getRequestCode(), false);
            }
        });
        addTipsDialog.show();
    }

    @Override
    public void onFriendRequest(JPushBean bean) {
        if (bean != null) {
            showFriendRequestDialog(bean);
        }
    }
    @Override
    public void onFriendRequestStatus(JPushBean bean) {
        if (bean != null) {
            if (tipDialog == null) {
                tipDialog = new NotInstalledDialog(this);
            }
            if (bean.getRequestStatus() == FriendRequestStatusEnum.ACCEPT) {
                // Posted before the tip appears, so EventBus subscribers learn of the new friend
                // at once.
                EventBus.getDefault().post(new RequestFriendEvent());
                tipDialog.setTipText(bean.getOtherUserName() + "\t通过了您的好友请求！");
                if (!tipDialog.isShowing()) {
                    tipDialog.show();
                }
            } else if (bean.getRequestStatus() == FriendRequestStatusEnum.DENIED) {
                tipDialog.setTipText(bean.getOtherUserName() +  "\t拒绝您的好友请求！");
                if (!tipDialog.isShowing()) {
                    tipDialog.show();
                }
            }
        }
    }
    @Override
    public void onLocationReplyReceived(final ReplyAskForFriendLocationMsg reply) {
        AddTipsDialog addTipsDialog = new AddTipsDialog(this);
        if (reply.getAgreement()) {
            addTipsDialog.setTitleText("(" +reply.getFriendUserName() + ")同意了您的查看位置请求，您可以立即查看他的位置");
            addTipsDialog.setOkText("立即查看");
            addTipsDialog.setCancelText("暂不");
            addTipsDialog.setListener(new AddTipsDialog.ActionListener() {
                @Override
                public void onConfirm() {
                    LocationActivity.launch(BaseActivity.this, reply.getFriendUserName());
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            addTipsDialog.setTitleText("(" + reply.getFriendUserName() + ")拒绝了您的查看位置请求，请稍后再试！");
            addTipsDialog.setOkText("知道了");
            addTipsDialog.setCancelText("");
            addTipsDialog.setListener(null);
        }
        addTipsDialog.show();
    }

    protected abstract void initViews();

    protected abstract int getLayoutId();

    /**
     * Empty, so subclasses can call super.onClick without side effects.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Nulling the field after the dismiss makes the next showLoadingDialog build a new dialog tied
     * to the activity that asks.
     */
    protected void releaseLoadingDialog() {
        dismissLoadingDialog();
        loadingDialog = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        FriendEventManager.getInstance().register(this);
        MyApplication.addActivity(this);
        activity = this;
        initToolbar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseLoadingDialog();
        FriendEventManager.getInstance().unregister(this);
        MyApplication.removeActivity(this);
    }

    protected void showDefaultLoading() {
        showLoadingDialog(true);
    }

    /**
     * Reuses the shared dialog while it belongs to this activity; one made by another activity is
     * released first. The isShowing check keeps repeated calls from showing it twice.
     */
    protected void showLoadingDialog(boolean isCancelable) {
        if (loadingDialog != null && loadingDialog.getOwnerActivity() != this) {
            releaseLoadingDialog();
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setOwnerActivity(this);
        }
        loadingDialog.setMessage("加载中...");
        loadingDialog.setCancelable(isCancelable);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The dialog cannot be dismissed without a choice. Either choice sends the answer, records the
     * user name, advances requestIndex and continues the queue.
     */
    public void showFriendRequestDialog(final JPushBean bean) {
        AddTipsDialog addTipsDialog = new AddTipsDialog(this);
        addTipsDialog.setOkText("同意");
        addTipsDialog.setCancelText("拒绝");
        addTipsDialog.setTitleText(bean.getUserName()+"\t请求添加您为好友");
        addTipsDialog.setListener(new AddTipsDialog.ActionListener() {
            @Override
            public void onConfirm() {
                FriendApi.processFriendRequest(new ProcessRequestFriendDto().setRequestId(bean.getId()).setAccept(true));
                acceptedUsers.add(bean.getUserName());
                // Advanced before processNextRequest so the entry just answered is not shown
                // again.
                requestIndex++;
                processNextRequest(true);
            }

            @Override
            public void onCancel() {
                FriendApi.processFriendRequest(new ProcessRequestFriendDto().setRequestId(bean.getId()).setAccept(false));
                refusedUsers.add(bean.getUserName());
                requestIndex++;
                processNextRequest(false);
            }
        });
        addTipsDialog.setCancelable(false);
        addTipsDialog.show();
    }

    /**
     * Walks friendRequests from requestIndex. Example: entries A(id1), B(id2), A(id3), index 0,
     * A's dialog showing. Accepting A records A and shows B; refusing B moves to the third entry,
     * A, already accepted, so accept is sent for id3 with no dialog and the index reaches 3. With
     * the list used up, a page is queried while pages remain, else both name lists are cleared.
     * isAccept is only passed along in the recursion.
     */
    public void processNextRequest(boolean isAccept) {
        if (friendRequests != null) {
            if (friendRequests.size() > requestIndex) {
                JPushBean bean = friendRequests.get(requestIndex);
                if (acceptedUsers.contains(bean.getUserName()) || refusedUsers.contains(bean.getUserName())) {
                    // Each repeated entry adds one nested call, so a long run of repeats recurses
                    // that many times.
                    FriendApi.processFriendRequest(new ProcessRequestFriendDto().setRequestId(bean.getId()).setAccept(acceptedUsers.contains(bean.getUserName())));
                    requestIndex++;
                    processNextRequest(isAccept);
                } else {
                    showFriendRequestDialog(bean);
                }
            } else if (pageIndex < totalPages - 1) {
                // The DTO gets pageIndex before the increment: with pageIndex 0 and totalPages 3
                // it queries page 0 and leaves pageIndex at 1. This method only sends the query.
                FriendApi.queryFriendList(new FriendListDto().setPageIndex(pageIndex++));
            } else {
                acceptedUsers.clear();
                refusedUsers.clear();
            }
        }
    }

    /**
     * Always cancelable; a null listener leaves out its button.
     */
    protected void showConfirmDialog(String title, String msg, DialogInterface.OnClickListener clickListener
            , DialogInterface.OnClickListener cancelListener) {
        showAlertDialog(title, msg, clickListener, cancelListener, true);
    }

    /**
     * Each button is added only when its listener is non-null; with both null the dialog has no
     * buttons and closes only if cancelable.
     */
    protected void showAlertDialog(String title, String msg, DialogInterface.OnClickListener clickListener
            , DialogInterface.OnClickListener cancelListener, boolean isCancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(isCancelable);
        if (clickListener != null) {
            builder.setPositiveButton("确定", clickListener);
        }
        if (cancelListener != null) {
            builder.setNegativeButton("取消", cancelListener);
        }
        builder.create().show();
    }

    public void showBackButton() {
        if (backLayout != null) {
            backLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    @Override
    public void setTitle(int textId) {
        if (titleView != null) {
            titleView.setText(textId);
        }
    }

}
