package com.elnorex.phonelocation.activity.session;

import com.elnorex.phonelocation.bean.eventbus.AutoLoginEvent;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.common.dto.LoginDto;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;

import de.greenrobot.event.EventBus;

/**
 * The splash screen's login with the saved account.
 */
public class AutoLoginHelper {

    /**
     * Counts login calls and cancels; an answer whose number is no longer current is dropped.
     */
    private static volatile int current;

    /**
     * On success saves the login answer; posts AutoLoginEvent either way, unless cancelled first.
     */
    public static void login(final String userName, final String password) {
        final int call = ++current;
        AppExecutors.runNetworkIO(() -> {
            DataResponse<LoginVO> response = AccountApi.service().login(new LoginDto()
                    .setUserName(userName).setPassword(password));
            if (call != current) {
                return;
            }
            boolean success = response != null && response.success();
            if (success) {
                CacheUtils.setUserNamePassword(userName, password);
                CacheUtils.setLoginData(response.getData());
            }
            EventBus.getDefault().post(new AutoLoginEvent().setSuccess(success));
        });
    }

    /**
     * Drops the answer of a login still under way.
     */
    public static void cancel() {
        current++;
    }
}
