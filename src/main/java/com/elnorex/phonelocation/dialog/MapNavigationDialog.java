/*
 * Presents a fixed-width centred dialog with three buttons, each of which starts navigation to a
 * stored LatLng in a different external map app through MapNavigator. The caller sets the
 * destination with setLatLng before showing the dialog. A click first checks that the matching app
 * is installed and otherwise shows a short toast. Either way, the dialog then dismisses itself.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.ixlatia.zhaorentong.R;
import com.elnorex.phonelocation.help.MapNavigator;
import com.elnorex.phonelocation.util.DisplayUtils;

public class MapNavigationDialog  extends Dialog implements View.OnClickListener {

    private Context context;
    TextView baiduButton, amapButton, tencentButton;
    /**
     * Destination handed as is to every navigation call. It stays null unless setLatLng is called
     * before a button is pressed.
     */
    private LatLng latLng;

    public MapNavigationDialog(@NonNull Context context) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_map_tips);
        setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER); //此处可以设置dialog显示的位置为居中
            lp = window.getAttributes(); //获取对话框当前的参数值
        }

        if (lp != null) {
            // A fixed 280dp converted to pixels by DisplayUtils, so the dialog keeps the same
            // physical width whatever the screen width.
            lp.width = DisplayUtils.dp2px(280.0F);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        tencentButton = findViewById(R.id.tvTencent);
        amapButton = findViewById(R.id.tvAmap);
        baiduButton = findViewById(R.id.tvBaidu);
        tencentButton.setOnClickListener(this);
        amapButton.setOnClickListener(this);
        baiduButton.setOnClickListener(this);
    }

    public MapNavigationDialog setLatLng(LatLng latLng) {
        this.latLng = latLng;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvAmap:{
                if (MapNavigator.isAutonaviInstalled(context)) {
                    MapNavigator.navigateToAmap(context, latLng);
                } else {
                    Toast.makeText(context, "未安装高德地图", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.tvBaidu:{
                if (MapNavigator.isBaiduMapInstalled(context)) {
                    MapNavigator.navigateToBaiduMap(context, latLng);
                } else {
                    Toast.makeText(context, "未安装百度地图", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.tvTencent:{
                if (MapNavigator.isTencentMapInstalled(context)) {
                    MapNavigator.navigateToQqMap(context, latLng, "");
                } else {
                    Toast.makeText(context, "未安装腾讯地图", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
        // Runs after the switch for every click that reaches this listener, so the dialog closes
        // whether navigation started or the not-installed toast was shown.
        dismiss();
    }
}
