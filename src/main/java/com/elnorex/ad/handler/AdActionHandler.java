/*
 * Holds a process-wide ad catalogue and share-type list in static fields and turns ad clicks into
 * actions. filterUninstalledAds keeps the ads whose package is not on the device. When more remain
 * than requested, it picks a random, sorted subset through randomIndices. handleAdClick branches
 * on the ad type. Type 1 launches the app or downloads it, optionally after a confirm dialog. Type
 * 2 opens a link, rewriting Taobao and JD product pages into app deep links with a browser
 * fallback. Type 3 builds a ShareItem, and any other type opens the link. MyApplication fills the
 * Umeng and channel fields at startup.
 */
package com.elnorex.ad.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.elnorex.ad.bean.AdItem;
import com.elnorex.ad.bean.ShareItem;
import com.elnorex.ad.util.AdDownloadHelper;
import com.elnorex.ad.util.PackageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class AdActionHandler {
    public static List<AdItem> adList=new ArrayList<>();
    /**
     * Only the type of the first entry is used, when a share ad is clicked.
     */
    public static List<ShareItem> shareTypes=new ArrayList<>();
    public static String umengAppKey;
    public static String umengChannel;
    public static String appChannel;
    /**
     * Draws random indices in [0, picCount) until total distinct ones are collected, then sorts
     * them so the picked items keep their list order. Needs total <= picCount or the loop never
     * ends; filterUninstalledAds calls it only with total below the list size. Example: total 2
     * and picCount 5 could give [1, 4]. A total of zero or less returns an empty list.
     */
    private static List<Integer> randomIndices(int total, int picCount) {
        Random random=new Random();
        List<Integer> indices=new ArrayList<>();
        while(indices.size()<total) {
            int i=random.nextInt(picCount);
            // Repeats are rejected, so the loop may draw more than total times.
            if(!indices.contains(i)) {
                indices.add(i);
            }
        }
        Collections.sort(indices);
        return indices;
    }
    /**
     * A total at or above the number of uninstalled ads returns them all in catalogue order. For
     * example, with 3 uninstalled ads, total 5 gives all 3, while total 2 gives a random 2 of
     * them.
     */
    public static List<AdItem> filterUninstalledAds(Context context, int total,String source) {
        List<AdItem> result=new ArrayList<>();
        List<AdItem> uninstalledAds=new ArrayList<>();

        for(AdItem ad: adList) {
            // Goes through PackageUtils.isInstalled, so ads with a null or empty package name
            // always count as uninstalled.
            if(!PackageUtils.isInstalled(context,ad.getAd_packagename())) {
                uninstalledAds.add(ad);
            }
        }
        if(total>=uninstalledAds.size()) {
            result.addAll(uninstalledAds);
        } else {
            List<Integer> ints=randomIndices(total, uninstalledAds.size());
            for(Integer i: ints) {
                result.add(uninstalledAds.get(i));
            }
        }
        return result;
    }

    /**
     * Every link-opening branch casts context to Activity, so callers must pass an Activity for
     * those ad types.
     */
    public static void handleAdClick(Context context, final AdItem item,String channel) {
        if(item.getAd_type()==1) {
            if(PackageUtils.isInstalled(context,item.getAd_packagename())) {
                PackageUtils.launchApp(context,item.getAd_packagename());
            } else {
                // The ad's confirm flag chooses between asking first and downloading straight
                // away.
                if (item.isAd_isConfirm()){
                    AlertDialog.Builder builder=new AlertDialog.Builder(context);
                    builder.setTitle("确定下载："+item.getAd_name()+"?")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AdDownloadHelper.instance.download(item);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }else{
                    AdDownloadHelper.instance.download(item);
                }

            }
        }else if(item.getAd_type()==2) {
            // Only URLs containing ".taobao.com" are rewritten. The scheme swap below maps http or
            // https to taobao, and a URL with neither prefix is left unchanged.
            if(item.getAd_apkurl().contains(".taobao.com")) {
                try {
                    Intent intent=new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url;
                    if(item.getAd_apkurl().startsWith("http://")) {
                        content_url = Uri.parse(item.getAd_apkurl().replaceFirst("http://","taobao://"));
                    } else {
                        content_url= Uri.parse(item.getAd_apkurl().replaceFirst("https://","taobao://"));
                    }
                    intent.setData(content_url);
                    // When no app handles the deep link, startActivity throws and the catch opens
                    // the original web URL instead.
                    context.startActivity(intent);
                } catch(Exception e) {
                    PackageUtils.openUrl((Activity)context,item.getAd_apkurl());
                }
            } else if(item.getAd_apkurl().contains("item.jd.com/")) {
                try {
                    Intent intent=new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    int beginIndex=item.getAd_apkurl().indexOf("item.jd.com/")+"item.jd.com/".length();
                    int endIndex=item.getAd_apkurl().indexOf(".html");
                    Uri content_url= Uri.parse("openapp.jdmobile://virtual?params=%7B%22sourceValue%22:%220_productDetail_97%22,%22des%22:%22productDetail%22,%22skuId%22:%22"+
                            item.getAd_apkurl().substring(beginIndex,endIndex)+"%22,%22category%22:%22jump%22,%22sourceType%22:%22PCUBE_CHANNEL%22%7D");
                    intent.setData(content_url);
                    context.startActivity(intent);
                } catch(Exception e) {
                    PackageUtils.openUrl((Activity)context,item.getAd_apkurl());
                }
            } else {
                PackageUtils.openUrl((Activity)context,item.getAd_apkurl());
            }
        }else if(item.getAd_type()==3){
            ShareItem shareItem=new ShareItem();
            // With no configured share types, a fixed comma-separated type string is used.
            if(shareTypes!=null&&shareTypes.size()>0){
                shareItem.type=shareTypes.get(0).type;
            }else{
                shareItem.type="pengyouquan,pengyou,putong";
            }
            shareItem.thumb=item.getAd_thumbnail();
            shareItem.displayName=item.getAd_name();
            shareItem.id=item.getAd_packagename();
            shareItem.url=item.getAd_apkurl();
            shareItem.introduction=item.getAd_description();
        } else {
            PackageUtils.openUrl((Activity)context,item.getAd_apkurl());
        }
    }
}
