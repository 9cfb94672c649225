/*
 * Friends list screen. It pages the user's friends from the server and sends friend requests. When
 * the user taps a friend, it checks whether that friend shares location before offering to send a
 * location request. Requests go out through FriendApi and LocationApi, and the answers arrive as
 * EventBus events on the main thread. The pagesAsked and answersAsked counters let the screen
 * consume only as many answers as it sent. pageIndex and loadMode decide whether a received page
 * replaces the adapter's list or is appended to it.
 */
package com.elnorex.phonelocation.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.ixlatia.zhaorentong.R;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.activity.session.FriendApi;
import com.elnorex.phonelocation.activity.session.LocationApi;
import com.elnorex.phonelocation.adapter.FriendAdapter;
import com.elnorex.phonelocation.bean.eventbus.RequestFriendEvent;
import com.elnorex.phonelocation.bean.eventbus.RequestLocationEvent;
import com.elnorex.phonelocation.dialog.AddFriendDialog;
import com.elnorex.phonelocation.dialog.AddTipsDialog;
import com.elnorex.phonelocation.dialog.CommonDialog;
import com.elnorex.phonelocation.dialog.NotInstalledDialog;
import com.elnorex.phonelocation.help.MemberPrivileges;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;
import com.elnorex.phonelocation.util.PhoneNumberUtils;
import com.elnorex.phonelocation.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class FriendFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener, AddFriendDialog.AddFriendListener {
    private FriendAdapter adapter;
    private AddFriendDialog addFriendDialog;
    private LinearLayout addFriendLayout;
    private LinearLayout emptyLayout;
    /**
     * Stays true until the first page answer is handled, whether that answer succeeded or failed.
     * That answer opens the add-friend dialog when a phone number was passed in.
     */
    private boolean firstLoad = true;
    private int lastPageIndex = 0;
    /**
     * Set to lastPageIndex (0) by refresh and to nextPageMode (1) by load more. friendEventBus
     * compares it with lastPageIndex to choose between replacing the list and appending to it.
     */
    private int loadMode = 0;
    /**
     * Read from the arguments and prefilled in the add-friend dialog after the first load. It
     * stays null when no arguments were given.
     */
    private String phoneNumber;
    private int nextPageMode = 1;
    /**
     * Zero-based page that was last asked for. Refresh resets it to 0, and load more adds one
     * before asking.
     */
    private int pageIndex = 0;
    /**
     * Pages and friend-request answers this screen asked for and still waits for; the home screen
     * asks for the same events, which are not this screen's to handle.
     */
    private int pagesAsked, answersAsked;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    /**
     * The loading dialog is shown on the calling thread, and the blocking query then runs on a new
     * thread. The callback runs later on the UI thread, and only when the friend shares location.
     */
    private void checkLocationSharedAsync(String userName, ActionCallback actionCallback) {
        showLoading();
        new Thread(() -> {
            FriendFragment.this.queryLocationShared(userName, actionCallback);
        }).start();
    }

    /**
     * The user must confirm before LocationApi.requestLocation sends the request, and the outcome
     * comes back through requestLocationEvent. Cancel sends nothing.
     */
    private void showRequestLocationDialog(String userName) {
        AddTipsDialog addTipsDialog = new AddTipsDialog(this.context);
        addTipsDialog.setTitleText("查看好友位置需征求对方同意才能查看，是否发送请求信息");
        addTipsDialog.setOkText("发送");
        addTipsDialog.setCancelText("取消");
        addTipsDialog.setListener(new AddTipsDialog.ActionListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                LocationApi.requestLocation(userName, 0);
            }
        });
        addTipsDialog.show();
    }

    /**
     * The phone number travels in the arguments bundle, which the framework restores when the
     * fragment is re-created. readArguments reads it back.
     */
    public static FriendFragment newInstance(String phoneNumber) {
        FriendFragment friendFragment = new FriendFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        friendFragment.setArguments(bundle);
        return friendFragment;
    }

    /**
     * Counting the request before sending it lets friendEventBus accept one page per call. The
     * page asked for is whatever pageIndex holds at this moment.
     */
    private void loadFriends() {
        showLoading();
        this.pagesAsked++;
        FriendApi.getFriendList(new FriendListDto().setPageIndex(this.pageIndex));
    }

    /**
     * A null response means the call failed, and an unsuccessful one shows the server message. A
     * true value runs the callback, while false tells the user the friend has turned off location
     * and track sharing.
     */
    private void onLocationShareChecked(DataResponse<Boolean> dataResponse, ActionCallback actionCallback) {
        dismissLoading();
        if (dataResponse == null) {
            Toast.makeText(this.context, "请求失败，请重试", Toast.LENGTH_SHORT).show();
        } else if (!dataResponse.success()) {
            Toast.makeText(this.context, "" + dataResponse.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (dataResponse.getData()) {
            actionCallback.run();
        } else {
            new CommonDialog.Builder(this.context, "无法查询数据", "对方已关闭定位和运动轨迹分享", "知道了").show(false);
        }
    }

    /**
     * Runs on the worker thread. The service call is synchronous, and its result, possibly null,
     * is handed to onLocationShareChecked on the UI thread.
     */
    private void queryLocationShared(String userName, ActionCallback actionCallback) {
        DataResponse<Boolean> isUserLocationShared = HttpUtils.getInstance().getService(CommonApiService.class).isUserLocationShared(new IsUserLocationSharedDto(userName));
        // getActivity() is null once the fragment is detached, and then nothing is posted.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            onLocationShareChecked(isUserLocationShared, actionCallback);
        });
    }

    /**
     * Leaves phoneNumber null when the fragment was made without arguments.
     */
    private void readArguments() {
        if (getArguments() != null) {
            this.phoneNumber = getArguments().getString("phoneNumber");
        }
    }

    private void showAddFriendDialog(String phone) {
        // The pay screen opens instead of the dialog when city charging is on, the location
        // feature can't be used, and the first friend is not free or the list is not empty.
        // Example: charging on, feature unusable, first-free on and an empty list shows the
        // dialog, while the same case with one friend opens PayActivity. Code 2001 comes back in
        // onActivityResult.
        if (MemberPrivileges.isCityChargeActive() && !CacheUtils.canUse(FeatureEnum.LOCATION) && (!MemberPrivileges.isFirstFree() || this.adapter.getItemCount() != 0)) {
            startActivityForResult(new Intent(this.context, PayActivity.class), 2001);
            return;
        }
        // A new dialog replaces the field on each call, so onAddFriend and requestFriend always
        // act on the latest one.
        this.addFriendDialog = new AddFriendDialog(getActivity());
        this.addFriendDialog.setListener(this);
        this.addFriendDialog.setPhone(phone);
        this.addFriendDialog.show();
    }

    public void refresh() {
        // Marking the load as a refresh and restarting at page 0 makes the answer replace the
        // whole list.
        this.loadMode = this.lastPageIndex;
        this.pageIndex = 0;
        loadFriends();
    }

    /**
     * The name is the remark; the server's answer comes back in requestFriend.
     */
    @Override
    public void onAddFriend(String name, String phone) {
        // Hides the not-installed hint left from an earlier attempt before the new number is
        // checked.
        this.addFriendDialog.setNotInstallVisible(false);
        if (!PhoneNumberUtils.isPhoneNumber(phone)) {
            ToastUtils.show(getActivity(), getString(R.string.username_only_input_phone_number));
        } else if (phone.equals(CacheUtils.getLoginData().getUserName())) {
            ToastUtils.show(getActivity(), "不能添加自己为好友");
        } else {
            // Counted before sending so that requestFriend accepts exactly this answer.
            this.answersAsked++;
            FriendApi.requestFriend(new RequestFriendDto().setOtherUserName(phone).setFriendRemark(name));
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void friendEventBus(PagedList<UserVO> pagedList) {
        // Pages this screen did not ask for arrive with the counter at 0 and are ignored.
        // Otherwise one pending page is consumed.
        if (this.pagesAsked == 0) {
            return;
        }
        this.pagesAsked--;
        dismissLoading();
        if (pagedList != null) {
            // Load more stays enabled while another page exists. With 3 total pages, pageIndex 0
            // and 1 allow it and 2 does not.
            this.refreshLayout.setEnableLoadMore(this.pageIndex < pagedList.getTotalPages() - 1);
            // Appending notifies only the inserted range, so existing rows are not rebound.
            if (this.loadMode == this.lastPageIndex) {
                this.adapter.setFriends(pagedList.getContent());
                this.refreshLayout.finishRefresh();
            } else {
                // Example: with 20 rows shown and a page of 10 arriving, size is 20, and rows 20
                // to 29 are reported as 10 inserted items.
                int size = this.adapter.getFriends().size();
                this.adapter.getFriends().addAll(pagedList.getContent());
                this.adapter.notifyItemRangeInserted(size, this.adapter.getFriends().size() - size);
                this.refreshLayout.finishLoadMore();
            }
            // The empty view follows the adapter count after both the replace path and the append
            // path.
            this.emptyLayout.setVisibility(this.adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        } else if (this.loadMode == this.lastPageIndex) {
            // A failed refresh keeps the old list, and pageIndex is already 0.
            this.refreshLayout.finishRefresh(false);
        } else {
            // The page that did not come is asked for again by the next load more.
            this.pageIndex--;
            this.refreshLayout.finishLoadMore(false);
        }
        // Runs once, after the first page answer, to open the dialog with the number that was
        // passed in.
        if (this.firstLoad && !TextUtils.isEmpty(this.phoneNumber)) {
            showAddFriendDialog(this.phoneNumber);
        }
        this.firstLoad = false;
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // pageIndex moves forward before the load, and friendEventBus steps it back if that page
        // does not arrive.
        this.loadMode = this.nextPageMode;
        this.pageIndex++;
        loadFriends();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a payment the dialog opens with no prefilled number.
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            showAddFriendDialog("");
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only the add-friend row is handled here. List rows go through the adapter listener.
        if (view.getId() == R.id.ll_add_friend) {
            showAddFriendDialog("");
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend, container, false);
        // Registration comes before loadFriends so the first page answer has a receiver.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
        initViews(view);
        readArguments();
        loadFriends();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops page and request events from reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshFriend(RequestFriendEvent requestFriendEvent) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(ApiResponse apiResponse) {
        // Answers to requests sent from elsewhere arrive with the counter at 0 and are ignored.
        if (this.answersAsked == 0) {
            return;
        }
        this.answersAsked--;
        // Code 101 keeps the dialog open with the not-installed hint and also shows
        // NotInstalledDialog.
        if (apiResponse.getCode() == 101) {
            this.addFriendDialog.setNotInstallVisible(true);
            new NotInstalledDialog(this.context).show();
            return;
        }
        this.addFriendDialog.setNotInstallVisible(false);
        // On success a fixed message is shown and the dialog closes. On failure the server message
        // is shown, and the dialog stays open for another try.
        Toast.makeText(this.context, apiResponse.success() ? "发送请求成功，请稍后刷新好友列表" : apiResponse.getMessage(), Toast.LENGTH_LONG).show();
        if (apiResponse.success()) {
            this.addFriendDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestLocationEvent(RequestLocationEvent requestLocationEvent) {
        // Has no counter, so it reports every RequestLocationEvent, including ones posted for
        // requests sent elsewhere.
        if (requestLocationEvent.success()) {
            Toast.makeText(this.context, "已发送请求", Toast.LENGTH_SHORT).show();
        } else {
            ToastUtils.showWithDuration(this.context, requestLocationEvent.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Called from onCreateView. The adapter gets context, which onCreate has already set by then.
     */
    public void initViews(View view) {
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        this.addFriendLayout = (LinearLayout) view.findViewById(R.id.ll_add_friend);
        this.emptyLayout = (LinearLayout) view.findViewById(R.id.addContainer);
        this.refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeToLoadLayout);
        this.adapter = new FriendAdapter(this.context);
        this.adapter.setListener(new FriendAdapter.ItemClickListener() {
            private void requestLocation(String userName) {
                FriendFragment.this.showRequestLocationDialog(userName);
            }

            @Override
            public void onItemClick(int position) {
                // The user name is read from the adapter's current list at tap time. The request
                // dialog is offered only after the sharing check passes.
                final String userName = FriendFragment.this.adapter.getFriends().get(position).getUserName();
                FriendFragment.this.checkLocationSharedAsync(userName, () -> {
                    requestLocation(userName);
                });
            }
        });
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));
        this.addFriendLayout.setOnClickListener(this);
        this.refreshLayout.setOnRefreshListener(this);
        this.refreshLayout.setOnLoadMoreListener(this);
    }

    /**
     * Work that runs on the UI thread once the friend's sharing is confirmed.
     */
    interface ActionCallback {
        void run();
    }
}
