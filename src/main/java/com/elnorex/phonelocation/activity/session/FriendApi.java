package com.elnorex.phonelocation.activity.session;

import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.eventbus.RequestListEvent;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Friend calls. Each runs on the network executor; answers come back as EventBus events.
 */
public class FriendApi {

    /**
     * Answers to friend requests and the queries for the waiting ones run one after another, so a
     * page asked for after an answer never holds the answered request again.
     */
    private static final ExecutorService REQUESTS = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "friend-requests");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Posts the server's ApiResponse itself (101 not installed, 102 already friends); a missing
     * answer becomes a failed one.
     */
    public static void requestFriend(final RequestFriendDto dto) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = AccountApi.service().requestFriend(dto);
            AccountApi.checkToken(response);
            EventBus.getDefault().post(response != null ? response
                    : new ApiResponse().setCode(-1).setMessage(AccountApi.NETWORK_ERROR));
        });
    }

    /**
     * Posts one page of friends as PagedList<UserVO>. On failure nothing is posted: an empty page
     * would offer the free trial, and EventBus cannot post null.
     */
    public static void getFriendList(final FriendListDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<PagedList<UserVO>> response = AccountApi.service().friendList(dto);
            AccountApi.checkToken(response);
            if (response != null && response.success() && response.getData() != null) {
                EventBus.getDefault().post(response.getData());
            }
        });
    }

    /**
     * Posts one page of the friend requests waiting for an answer as RequestListEvent.
     */
    public static void queryFriendList(final FriendListDto dto) {
        REQUESTS.execute(() -> {
            DataResponse<PagedList<JPushBean>> response = AccountApi.service().friendRequests(dto);
            AccountApi.checkToken(response);
            if (response != null && response.success() && response.getData() != null) {
                EventBus.getDefault().post(new RequestListEvent()
                        .setjPushBeanList(response.getData().getContent())
                        .setTotalPage(response.getData().getTotalPages()));
            }
        });
    }

    /**
     * Accepts or refuses a friend request; the requester learns of it by push.
     */
    public static void processFriendRequest(final ProcessRequestFriendDto dto) {
        REQUESTS.execute(() -> AccountApi.checkToken(AccountApi.service().processFriendRequest(dto)));
    }
}
