package com.elnorex.phonelocation.activity.session;

import android.app.Activity;

import com.elnorex.phonelocation.bean.eventbus.PayEvent;
import com.elnorex.phonelocation.net.PayDao;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.common.dto.SubmitOrderDto;
import com.elnorex.phonelocation.net.net.common.vo.ConfirmOrderVO;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;
import com.elnorex.phonelocation.net.net.common.vo.UserFeatureVO;
import com.elnorex.phonelocation.net.net.constants.PayTypeEnum;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Buying the VIP features: products, orders and the pay apps.
 */
public class PayService {

    /**
     * Posts the products for sale as Products, empty when the call fails.
     */
    public static void fetchProducts() {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<List<ProductVO>> response = AccountApi.service().products(new BaseDto());
            AccountApi.checkToken(response);
            Products products = new Products();
            if (response != null && response.success() && response.getData() != null) {
                products.addAll(response.getData());
            }
            EventBus.getDefault().post(products);
        });
    }

    /**
     * Creates the order at the server, then hands it to Alipay or WeChat through PayDao. A failed
     * order is posted as PayEvent; the pay app's outcome comes back as PayEvent too.
     */
    public static void submitOrder(final Activity activity, final ProductVO product, final PayTypeEnum payType, final String phone) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<ConfirmOrderVO> response = AccountApi.service().submitOrder(new SubmitOrderDto()
                    .setProductId(product.getId()).setPayType(payType).setContactPhone(phone));
            AccountApi.checkToken(response);
            if (response == null || !response.success() || response.getData() == null) {
                EventBus.getDefault().post(new PayEvent().setSucceed(false)
                        .setMsg(response == null ? AccountApi.NETWORK_ERROR : response.getMessage()));
                return;
            }
            PayDao payDao = PayDao.getInstance().setActivity(activity);
            if (payType == PayTypeEnum.ALIPAY_APP) {
                payDao.goAlipay(response.getData());
            } else {
                payDao.goWeiXinPay(response.getData());
            }
        });
    }

    /**
     * WeChat reported a payment: reloads the user's features into the saved login data, so
     * CacheUtils.canUse sees what the server now grants.
     */
    public static void onPaySuccess() {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<List<UserFeatureVO>> response = AccountApi.service().userFeatures(new BaseDto());
            AccountApi.checkToken(response);
            if (response != null && response.success()) {
                LoginVO loginVO = CacheUtils.getLoginData();
                CacheUtils.setLoginData(loginVO.setUserFeatures(response.getData()));
            }
        });
    }

    /**
     * The product list event. Its own class, because EventBus hands a plain List to every List
     * subscriber (the history screens' too); PayActivity subscribes to this class.
     */
    public static class Products extends ArrayList<ProductVO> {
    }
}
