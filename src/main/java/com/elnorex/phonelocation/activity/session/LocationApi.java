package com.elnorex.phonelocation.activity.session;

import com.elnorex.phonelocation.bean.eventbus.RequestLocationEvent;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.common.dto.AddLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.LastLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.ReplyLocationRequestDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestLocationDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;

import de.greenrobot.event.EventBus;

/**
 * Location calls. Each runs on the network executor.
 */
public class LocationApi {

    /**
     * Asks the friend userName for their location; answers with RequestLocationEvent.
     */
    public static void requestLocation(final String userName, final int requestCode) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = AccountApi.service().requestLocation(new RequestLocationDto()
                    .setOtherUserName(userName).setRequestCode(requestCode));
            AccountApi.checkToken(response);
            EventBus.getDefault().post(new RequestLocationEvent()
                    .setSuccess(response != null && response.success())
                    .setMessage(response == null ? AccountApi.NETWORK_ERROR : response.getMessage()));
        });
    }

    /**
     * Answers the location request requestCode of userName; the asker learns of it by push.
     */
    public static void replyLocationRequest(final String userName, final int requestCode, final boolean agree) {
        AppExecutors.runNetworkIO(() -> AccountApi.checkToken(AccountApi.service().replyLocationRequest(
                new ReplyLocationRequestDto().setOtherUserName(userName).setRequestCode(requestCode).setAgree(agree))));
    }

    public static void addLocation(final AddLocationDto dto) {
        AppExecutors.runNetworkIO(() -> AccountApi.checkToken(AccountApi.service().addLocation(dto)));
    }

    public static void updateLastLocation(final LastLocationDto dto) {
        AppExecutors.runNetworkIO(() -> AccountApi.checkToken(AccountApi.service().updateLastLocation(dto)));
    }

    /**
     * Posts the friend's last LocationHistory. When there is none, or the call fails, an empty
     * one is posted (EventBus cannot post null), which the screen shows as "no location yet".
     */
    public static void getLastLocation(final LastLocationDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<LocationHistory> response = AccountApi.service().getLastLocation(dto);
            AccountApi.checkToken(response);
            LocationHistory last = response != null && response.success() ? response.getData() : null;
            EventBus.getDefault().post(last != null ? last : new LocationHistory());
        });
    }
}
