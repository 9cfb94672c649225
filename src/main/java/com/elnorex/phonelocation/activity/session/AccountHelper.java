package com.elnorex.phonelocation.activity.session;

import com.elnorex.phonelocation.bean.eventbus.DeleteUserEvent;
import com.elnorex.phonelocation.net.LoginResponseBean;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.common.dto.DeleteUserDto;
import com.elnorex.phonelocation.net.net.common.dto.LoginDto;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;

import de.greenrobot.event.EventBus;

/**
 * Login from the login screen and deleting the account.
 */
public class AccountHelper {

    /**
     * On success saves the account and the login answer, then posts LoginResponseBean with head
     * code "0"; otherwise the head carries the server's code and message.
     */
    public static void login(final String userName, final String password) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<LoginVO> response = AccountApi.service().login(new LoginDto()
                    .setUserName(userName).setPassword(password));
            if (response != null && response.success()) {
                CacheUtils.setUserNamePassword(userName, password);
                CacheUtils.setLoginData(response.getData());
            }
            EventBus.getDefault().post(new LoginResponseBean(AccountApi.head(response)));
        });
    }

    /**
     * Answers with DeleteUserEvent; on failure it carries the server's message.
     */
    public static void deleteUser(final String password) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = AccountApi.service().deleteUser(new DeleteUserDto().setPassword(password));
            AccountApi.checkToken(response);
            EventBus.getDefault().post(new DeleteUserEvent()
                    .setSuccess(response != null && response.success())
                    .setMsg(response == null ? AccountApi.NETWORK_ERROR : response.getMessage()));
        });
    }
}
