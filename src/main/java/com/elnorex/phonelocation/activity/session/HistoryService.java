package com.elnorex.phonelocation.activity.session;

import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.common.dto.QueryLocationHistoryDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * A friend's track for one day.
 */
public class HistoryService {

    /**
     * Posts the day's positions as Histories, empty when the call fails (EventBus cannot post
     * null).
     */
    public static void queryLocationHistory(final QueryLocationHistoryDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<List<LocationHistory>> response = AccountApi.service().queryLocationHistory(dto);
            AccountApi.checkToken(response);
            Histories histories = new Histories();
            if (response != null && response.success() && response.getData() != null) {
                histories.addAll(response.getData());
            }
            EventBus.getDefault().post(histories);
        });
    }

    /**
     * The history event. Its own class, because EventBus hands a plain List to every List
     * subscriber (the product list's too); the history screens subscribe to this class.
     */
    public static class Histories extends ArrayList<LocationHistory> {
    }
}
