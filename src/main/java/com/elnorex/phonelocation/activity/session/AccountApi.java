package com.elnorex.phonelocation.activity.session;

import com.elnorex.phonelocation.bean.eventbus.SendSMSEvent;
import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.net.RegisterResponseBean;
import com.elnorex.phonelocation.net.ResponseHead;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.RegisterDto;
import com.elnorex.phonelocation.net.net.common.dto.SendSmsCodeDto;

import de.greenrobot.event.EventBus;

/**
 * Registration calls. Each runs on the network executor and answers with an EventBus event.
 */
public class AccountApi {

    static final String NETWORK_ERROR = "网络请求失败";

    static CommonApiService service() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    /**
     * Posts TokenEvent when the server says the login token is no longer valid (code 900).
     */
    static void checkToken(ApiResponse response) {
        if (response != null && response.getCode() == 900) {
            EventBus.getDefault().post(new TokenEvent());
        }
    }

    /**
     * Answers with SendSMSEvent; on failure it carries the server's message.
     */
    public static void sendSmsCode(final SendSmsCodeDto dto) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = service().sendSmsCode(dto);
            checkToken(response);
            EventBus.getDefault().post(new SendSMSEvent()
                    .setSuccess(response != null && response.success())
                    .setMsg(response == null ? NETWORK_ERROR : response.getMessage()));
        });
    }

    public static void register(String userName, String password) {
        registerWithCode(userName, password, null);
    }

    /**
     * Answers with RegisterResponseBean: head code "0" on success, else the server's code and
     * message.
     */
    public static void registerWithCode(final String userName, final String password, final String code) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = service().register(new RegisterDto().setUserName(userName)
                    .setPassword(password).setCode(code));
            checkToken(response);
            EventBus.getDefault().post(new RegisterResponseBean(head(response)));
        });
    }

    /**
     * The head for a login or register answer; a missing answer becomes a network failure.
     */
    static ResponseHead head(ApiResponse response) {
        if (response == null) {
            return new ResponseHead("-1", NETWORK_ERROR);
        }
        return new ResponseHead(String.valueOf(response.getCode()), response.getMessage());
    }
}
