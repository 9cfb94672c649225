/*
 * Membership purchase screen. initViews registers for EventBus, finds the views, sets up the
 * WeChat API with the configured app id, preselects a payment method from the login config and
 * calls loadProducts. The product list arrives as a PayService.Products event in VipBus. The pay
 * button runs submitPayment, which validates and then calls PayService.submitOrder. The order
 * result comes back as a PayEvent; on success startPolling loops on a network IO thread, querying
 * the order status until it is paid, refunded or closed. That loop posts a PayResultEvent, and
 * payResultEvent shows the final dialog on the main thread.
 */
package com.elnorex.phonelocation.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ixlatia.zhaorentong.R;
import com.elnorex.phonelocation.activity.session.PayService;
import com.elnorex.phonelocation.adapter.ProductAdapter;
import com.elnorex.phonelocation.bean.eventbus.PayEvent;
import com.elnorex.phonelocation.bean.eventbus.PayResultEvent;
import com.elnorex.phonelocation.dialog.VipAgreementDialog;
import com.elnorex.phonelocation.help.MemberPrivileges;
import com.elnorex.phonelocation.net.PayDao;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.OrderStatusDto;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.common.vo.OrderVO;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;
import com.elnorex.phonelocation.net.net.common.vo.UserFeatureVO;
import com.elnorex.phonelocation.net.net.constants.PayTypeEnum;
import com.elnorex.phonelocation.util.PhoneNumberUtils;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.ToastUtils;

import de.greenrobot.event.ThreadMode;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @desc: 支付页面
 */
public class PayActivity extends BaseActivity implements View.OnClickListener , IWXAPIEventHandler {
    /**商品*/
    private RecyclerView recyclerView;
    /**商品Adapter*/
    private ProductAdapter productAdapter;
    /**开通按钮*/
    private Button payBtn;
    /**支付宝支付checkBox*/
    private AppCompatCheckBox aliyCheckBox;
    /**微信支付checkBox*/
    private AppCompatCheckBox wechatCheckBox;
    /**联系手机*/
    private AppCompatEditText phoneEdt;
    private RelativeLayout wechatContainer;
    private RelativeLayout aliyContainer;
    private TextView tipsText;
    /**
     * Created in initWxApi from the "wxappId" config and unregistered in onDestroy when not null.
     */
    private IWXAPI wxApi;
    /**
     * Membership agreement checkbox. When it is unchecked, submitPayment shows the agreement
     * dialog instead of submitting.
     */
    private CheckBox protocolCheckBox;
    /**线程共享变量，是否继续轮询*/
    private AtomicBoolean polling = new AtomicBoolean(false);

    /**
     * Checks run in order and the first failure stops the submit: network, agreement, contact
     * phone, payment method, selected product.
     */
    private void submitPayment() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!protocolCheckBox.isChecked()) {
            VipAgreementDialog vipAgreementDialog = new VipAgreementDialog(this);
            vipAgreementDialog.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming ticks the box and calls submitPayment again. The call re-runs
                    // every check from the top, and now gets past this one.
                    protocolCheckBox.setChecked(true);
                    submitPayment();
                }
            });
            vipAgreementDialog.show();
            return;
        }

        // A failing number turns the field's background red. A passing one restores the normal
        // background, so a corrected number clears the highlight.
        if(!PhoneNumberUtils.isPhoneNumber(phoneEdt.getText().toString().trim())){
            ToastUtils.show(this, "请输入联系手机");
            phoneEdt.setBackgroundDrawable (getResources().getDrawable(R.drawable.red_bg));
            return;
        }else {
            phoneEdt.setBackgroundDrawable (getResources().getDrawable(R.drawable.edittext_bg));
        }
        if(!aliyCheckBox.isChecked()&&!wechatCheckBox.isChecked()){
            Toast.makeText(activity, "请选择支付方式", Toast.LENGTH_SHORT).show();
            return;
        }
        // Alipay is used when its box is checked, otherwise WeChat. The check above guarantees at
        // least one box is checked.
        PayTypeEnum payType =aliyCheckBox.isChecked()?PayTypeEnum.ALIPAY_APP:PayTypeEnum.WXPAY_APP;
        if(productAdapter==null||productAdapter.getSelectedProduct()==null){
            Toast.makeText(activity, "请选择商品", Toast.LENGTH_SHORT).show();
            return;
        }
        PayService.submitOrder(this,productAdapter.getSelectedProduct(),payType,phoneEdt.getText().toString().trim());
    }


    /**
     *@desc: 显示商品信息
     */
    private void showProducts(List<ProductVO> products) {
        if (productAdapter != null) {
            productAdapter.setProducts(products);
        }
    }

    private void showInitError() {
        // The pay button stays unclickable until VipBus receives a non-empty list again.
        payBtn.setClickable(false);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("初始化数据失败，请重试！")
                .setCancelable(true)
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        loadProducts();
                    }
                })
                .create();
        // The back key can close this dialog, but a touch outside cannot. Retry shows the loading
        // dialog again and refetches the products.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

    }

    private void showResultDialog(String title, String msg) {
        // Not cancelable, so only OK closes it. OK sets RESULT_OK and finishes for every outcome,
        // failures included.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .create();
        alertDialog.show();
    }


    /**开启轮询，不断请求订单状态*/
    private void startPolling(String orderId) {
        showLoadingDialog(false);
        // Set to true before the loop is queued; otherwise queryOrderStatus would see false and
        // return at once.
        polling.set(true);
        AppExecutors.runNetworkIO(() ->queryOrderStatus(orderId));
    }

    private void loadProducts(){
        showDefaultLoading();
        PayService.fetchProducts();
    }

    private void initRecyclerView() {
        productAdapter = new ProductAdapter(this);
        recyclerView.setAdapter(productAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false));
    }
    private void initWxApi(){
        // The same config value is used for createWXAPI and registerApp, with an empty string when
        // the key is absent. initViews hides the WeChat option in that case.
        wxApi = WXAPIFactory.createWXAPI(this, CacheUtils.getLoginData().getConfig("wxappId",""));
        wxApi.handleIntent(getIntent(),this);
        wxApi.registerApp(CacheUtils.getLoginData().getConfig("wxappId",""));
    }

    private void queryOrderStatus(String orderNo) {
        CommonApiService commonApiService = HttpUtils.getInstance().getService(CommonApiService.class);
        // Each pass makes one blocking status request. A terminal status sets polling to false, so
        // the loop ends after that pass.
        while (polling.get()) {
            DataResponse<OrderVO> dataResponse = commonApiService.orderStatus(new OrderStatusDto(orderNo));
            if (dataResponse.success()) {
                OrderVO orderVO = dataResponse.getData();
                switch (orderVO.getPayStatus()) {
                    case PENDING:
                        try {
                            // A pending order waits 3 seconds before the next query.
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    case PAID:
                        //已支付
                        polling.set(false);
                        // After payment the user features are fetched again and written into the
                        // cached login data, so later reads of CacheUtils.getLoginData see the new
                        // membership.
                        DataResponse<List<UserFeatureVO>> dataResponse1 = commonApiService.userFeatures(new BaseDto());
                        if (dataResponse1.success()) {
                            //更新登陆信息
                            LoginVO loginVO = CacheUtils.getLoginData();
                            loginVO.setUserFeatures(dataResponse1.getData());
                            CacheUtils.setLoginData(loginVO);
                            // Posted from the IO thread; the MainThread subscriber payResultEvent
                            // receives it on the main thread.
                            EventBus.getDefault().post(new PayResultEvent().setSuccess(true));
                        }else {
                            EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult("支付成功,获取信息出错,请重启软件"));
                        }
                        break;
                    case REFUNDED:
                        //已退款
                        polling.set(false);
                        EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult("已退款"));
                        break;
                    case CLOSED:
                        //已关闭
                        polling.set(false);
                        EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult("交易已关闭"));
                        break;
                    default:
                }
            }
        }
    }

    private void onProtocolClick(View v){
        ProtocolActivity.start(this,"会员服务协议");
    }

    // Products, not List: EventBus would hand this List subscriber every List posted, histories too.
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void VipBus(PayService.Products productVOS) {
        if(productVOS!=null&&productVOS.size()>0){
            // A successful (re)load enables the pay button again after an init error.
            payBtn.setClickable(true);
            // The first product is preselected and marked checked before the list reaches the
            // adapter.
            productAdapter.setSelectedProduct(productVOS.get(0));
            productAdapter.getSelectedProduct().setChecked(true);
            showProducts(productVOS);
        }else {
            showInitError();
        }
        dismissLoadingDialog();
    }

    @Override
    protected void initViews() {
        EventBus.getDefault().register(this);
        showBackButton();
        setTitle("支付");
        protocolCheckBox=findViewById(R.id.checkbox);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        payBtn =  findViewById(R.id.pay_btn);
        aliyCheckBox =  findViewById(R.id.cbAliy);
        phoneEdt =  findViewById(R.id.etPhone);
        wechatCheckBox =  findViewById(R.id.cbWechat);
        wechatContainer =  findViewById(R.id.wechatPayContainer);
        aliyContainer =  findViewById(R.id.aliyPayContainer);
        tipsText =  findViewById(R.id.tvTips);
        payBtn.setOnClickListener(this);
        aliyCheckBox.setOnClickListener(this);
        wechatCheckBox.setOnClickListener(this);
        tipsText.setVisibility(MemberPrivileges.shouldShowFriendTip() ? View.VISIBLE : View.GONE);
        findViewById(R.id.tvProtocol).setOnClickListener(v -> onProtocolClick(v));
        initWxApi();
        initRecyclerView();
        // Defaults trace: with a wxappId set and disableAlipay false, the lines below first check
        // WeChat, then Alipay overrides it, leaving Alipay checked and WeChat not. With no
        // wxappId, only Alipay is shown and checked. With both disabled, both boxes end unchecked
        // and submitPayment asks for a method.
        boolean disableWx = TextUtils.isEmpty(CacheUtils.getLoginData().getConfig("wxappId","") );
        wechatContainer.setVisibility(disableWx?View.GONE:View.VISIBLE);
        aliyCheckBox.setChecked(disableWx);
        wechatCheckBox.setChecked(!disableWx);
        boolean disableAli = CacheUtils.getLoginData().getConfigBoolean("disableAlipay",false);
        aliyContainer.setVisibility(disableAli?View.GONE:View.VISIBLE);
        aliyCheckBox.setChecked(!disableAli);
        wechatCheckBox.setChecked(disableAli);
        if(disableWx&&disableAli){
            aliyCheckBox.setChecked(false);
            wechatCheckBox.setChecked(false);
        }
        loadProducts();
     }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_btn:
                submitPayment();
                break;
            case R.id.cbAliy:
                // Makes the two boxes act as a radio pair. Clicking an already checked box toggles
                // it off, and this forces it back on.
                aliyCheckBox.setChecked(true);
                wechatCheckBox.setChecked(false);
                break;
            case R.id.cbWechat:
                wechatCheckBox.setChecked(true);
                aliyCheckBox.setChecked(false);
                break;

        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
    }
    @Override
    public void onDestroy() {
        // Clears the activity that PayDao holds before teardown.
        PayDao.getInstance().setActivity(null);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if(wxApi!=null){
            wxApi.unregisterApp();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payEvent(PayEvent payEvent) {
        if (payEvent.isSucceed()) {
            // A successful order submission starts polling with the returned order number; a
            // failure only toasts the message.
            startPolling(payEvent.getOrderNo());
        } else {
            Toast.makeText(activity, payEvent.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payResultEvent(PayResultEvent payResultEvent) {
        // Closes the loading dialog that startPolling opened, whatever the result.
        dismissLoadingDialog();
                if(payResultEvent!=null){
                    if(payResultEvent.isSuccess()){
                        showResultDialog("提示", "开通成功");
                    }else {
                        showResultDialog("提示", payResultEvent.getResult());
                    }
                }else {
                    // A null event still ends in the result dialog, so the screen always closes
                    // through OK.
                    showResultDialog("提示", "数据同步失败，请重新登录或联系客服");
                }

    }
}
