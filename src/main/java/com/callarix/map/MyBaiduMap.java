/*
 * Gets one network-based location fix through the Baidu location SDK and passes it to a caller,
 * optionally filling in a missing city by reverse geocoding. getInstance builds one shared
 * LocationClient and one InnerBDLocationListener. location(listener) installs the caller's
 * listener and starts the client, and each SDK callback arrives at onReceiveLocation. That method
 * sorts the result type and then either stops the client and delivers a MyLocation, asks the SDK
 * for another fix, or stops and delivers null. The no-argument location() supplies a listener that
 * saves the fix through GPSUtil, and all callers share the client, the retry counter and the
 * current listener.
 */
package com.callarix.map;

import android.content.Context;
import android.text.TextUtils;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.GPSUtil;
import com.callarix.event.LocationPermissionErrorEvent;
import com.callarix.event.RefreshDataEvent;
import com.callarix.util.LogUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import de.greenrobot.event.EventBus;

public class MyBaiduMap {
    public static final String TAG = "MyBaiduMap";

    /**
     * Volatile is what lets the double-checked locking in getInstance avoid handing another thread
     * a partly constructed instance.
     */
    private static volatile MyBaiduMap instance = null;
    LocationClient mLocClient;
    InnerBDLocationListener mBDLocationListener;
    GeoCoder geoCoder;
    private Context context;

    /**
     * Only the application context is kept, so the static instance never holds an Activity alive;
     * the listener is registered once here without a delegate, which location(listener) installs
     * later.
     */
    private MyBaiduMap(Context context) {
        this.context = context.getApplicationContext();
        mLocClient = new LocationClient(this.context);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(false); // 不打开GPS,定位依赖网络
        // Coordinates in every MyLocation, and those passed to reverseGeoCode, are in this gcj02
        // system.
        option.setCoorType("gcj02");
        // The client asks for a fix every 5000 ms, but onReceiveLocation stops it on every success
        // or final failure, so a run ends after one outcome.
        option.setScanSpan(5000);
        option.SetIgnoreCacheException(true); // 忽略缓存异常
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving); // 省电模式，网络定位
        option.setIsNeedAddress(true);
        option.setProdName("SollaNor");
        mLocClient.setLocOption(option);

        mBDLocationListener = new InnerBDLocationListener(this, mLocClient, null);
        mLocClient.registerLocationListener(mBDLocationListener);
    }

    public static MyBaiduMap getInstance(Context context) {
        if (instance == null) {
            synchronized (MyBaiduMap.class) {
                if (instance == null) {
                    instance = new MyBaiduMap(context);
                }
            }
        }
        return instance;
    }

    /**
     * Copies the address, coordinates, time and accuracy into a plain MyLocation; the argument
     * must be non-null, which onReceiveLocation checks before calling this.
     */
    static MyLocation switchLoction(BDLocation location) {
        MyLocation myLocation = new MyLocation();
        myLocation.addStr = location.getAddrStr();
        myLocation.city = location.getCity();
        myLocation.cityCode = location.getCityCode();
        myLocation.latitude = location.getLatitude();
        myLocation.longitude = location.getLongitude();
        myLocation.province = location.getProvince();
        myLocation.district = location.getDistrict();
        myLocation.street = location.getStreet();
        myLocation.streetNumber = location.getStreetNumber();
        myLocation.time = location.getTime();
        myLocation.radius = location.getRadius();
        return myLocation;
    }
    /**
     * Stops the client only while it is running, so a second call or a call before start does
     * nothing; any exception from the client is dropped.
     */
    private void stopLocation() {
        try {
            if (mLocClient.isStarted()) {
                mLocClient.stop();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 根据经纬度坐标反解地址
     *
     */
    public void reverseGeoCode(MyLocation myLocation, OnGetGeoCoderResultListener listener) {
        // A null location returns at once and the listener is never called.
        if (myLocation != null) {
            try {
                ReverseGeoCodeOption GeoCodeOption = new ReverseGeoCodeOption();
                GeoCodeOption.location(new LatLng(myLocation.latitude, myLocation.longitude));
                // One GeoCoder is created lazily and reused, and the listener is replaced on each
                // call, so only the latest caller's listener gets later results.
                if (geoCoder == null) {
                    geoCoder = GeoCoder.newInstance();
                }
                geoCoder.setOnGetGeoCodeResultListener(listener);
                geoCoder.reverseGeoCode(GeoCodeOption);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Default run: a successful fix is stored through GPSUtil, with its city looked up first when
     * the fix has none.
     */
    public void location() {
        location(new MyLocationListener() {

            @Override
            public void receiveLocation(final MyLocation location) {
                // Null means the fix failed or its retries ran out, and nothing is stored then.
                if (location == null) {
                } else {
                    // With no city, storing waits for the geocoder's answer, and the location is
                    // stored whether or not that answer carried a city.
                    if (TextUtils.isEmpty(location.city)) {
                        reverseGeoCode(location,new OnGetGeoCoderResultListener() {
                            
                            @Override
                            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                                if(result!=null&&result.getAddressDetail()!=null){
                                    location.city = result.getAddressDetail().city;
                                }
                                GPSUtil.setLatLng(context, location);
                            }
                            
                            @Override
                            public void onGetGeoCodeResult(GeoCodeResult arg0) {
                            }
                        });
                    } else {
                        GPSUtil.setLatLng(context, location);
                    }
                }
            }

        });
    }

    public void location(MyLocationListener locationListener) {
        try {
            // retryCount is reset only on a fresh start, so a caller joining a running request
            // shares the retries that are left.
            if (!mLocClient.isStarted()) {
                mBDLocationListener.setMyLocationListener(locationListener);
                mBDLocationListener.retryCount = 0;
                mLocClient.start();
            } else {
                // Already running: only the delegate is swapped, and the earlier listener is not
                // called for this run.
                mBDLocationListener.setMyLocationListener(locationListener);
                LogUtil.d(TAG, "baidu location has started...");
            }

        } catch (Exception e) {

        }
    }

    public interface MyLocationListener {
        public void receiveLocation(MyLocation location);
    }
    /**
     * 百度地图定位代理类
     *
     *
     */
    static class InnerBDLocationListener implements BDLocationListener {

        /**
         * A limit of 2 allows one retry per run: the first retryable failure raises retryCount
         * from 0 to 1 (1 < 2, retry), and the second raises it to 2 (not < 2), which ends the run
         * with null.
         */
        private final static int RETRY_COUNT = 2;
        private final MyBaiduMap myBaiduMap;
        private MyLocationListener delegation;
        private final LocationClient mLocationClient;
        /**
         * One counter serves every retryable case, so an empty-city result followed by a network
         * exception also uses up the limit.
         */
        private int retryCount = 0;

        public InnerBDLocationListener(MyBaiduMap myBaiduMap, LocationClient locationClient,
                MyLocationListener outListener) {
            this.myBaiduMap = myBaiduMap;
            this.delegation = outListener;
            this.mLocationClient = locationClient;
        }

        public void setMyLocationListener(MyLocationListener listener) {
            delegation = listener;
        }

        @Override
        public void onReceiveLocation(BDLocation loction) {
            // Each callback ends in exactly one of three ways: success when result is set, another
            // request when reTry is set, otherwise stop and deliver null.
            if (loction != null) {
                String errMsg = null;
                boolean result = false;
                boolean reTry = false;

                switch (loction.getLocType()) {
                    case BDLocation.TypeGpsLocation:
                        // GPS定位结果
                        if (TextUtils.isEmpty(loction.getCity())) {
                            errMsg = "GPS定位结果，GPS定位成功, 但未获取到城市信息, 重试...";
                            retryCount++;
                            if (retryCount < RETRY_COUNT) {
                                reTry = true;
                            }
                        } else {
                            errMsg = "GPS定位结果，GPS定位成功";
                            result = true;
                        }

                        break;
                    case BDLocation.TypeNetWorkLocation:
                        // 网络定位结果
                        if (TextUtils.isEmpty(loction.getCity())) {
                            errMsg = "网络定位结果，网络定位定位成功, 但未获取到城市信息, 重试...";
                            retryCount++;
                            if (retryCount < RETRY_COUNT) {
                                reTry = true;
                            }
                        } else {
                            errMsg = "网络定位结果，网络定位定位成功。";
                            result = true;
                        }

                        break;
                    case BDLocation.TypeOffLineLocation:
                        // 离线定位结果
                        errMsg = "离线定位结果,通过requestOfflineLocaiton调用时对应的返回结果。";
                        break;
                    // This and the other bare numeric cases only pick a log message and set
                    // neither result nor reTry, so each one stops the client and delivers null.
                    case 67:
                        // 离线定位失败
                        errMsg = "离线定位失败,通过requestOfflineLocaiton调用时对应的返回结果。";
                        break;
                    case 162:
                        // 请求串解析失败
                        errMsg = "请求串密文解析失败。";
                        break;
                    case BDLocation.TypeServerError:
                        // 服务端网络定位失败
                        errMsg = "服务端定位失败，请您检查是否禁用获取位置信息权限，尝试重新请求定位。";
                        // A permission-error flag is set and LocationPermissionErrorEvent is
                        // posted, and the run then ends in the null-delivery path.
                        GPSUtil.setLocationPermissionError(true);
                        EventBus.getDefault().post(new LocationPermissionErrorEvent());
                        break;
                    case BDLocation.TypeNetWorkException:
                        // 网络不通导致定位失败
                        errMsg = "网络异常，没有成功向服务器发起请求，请确认当前测试手机网络是否通畅，尝试重新请求定位。";
                        retryCount++;
                        if (retryCount < RETRY_COUNT) {
                            reTry = true;
                        }
                        break;
                    case BDLocation.TypeCriteriaException:
                        // 无法获取有效定位依据导致定位失败
                        errMsg = "无法获取有效定位依据，定位失败，请检查运营商网络或者wifi网络是否正常开启，尝试重新请求定位。";
                        // The counter goes up but reTry stays false, so this case ends the run
                        // with null at once.
                        retryCount++;
                        break;

                    case BDLocation.TypeCacheLocation:
                        // 定位缓存的结果
                        if (TextUtils.isEmpty(loction.getCity())) {
                            errMsg = "定位缓存的结果, 但未获取到城市信息, 重试...";
                            retryCount++;
                            if (retryCount < RETRY_COUNT) {
                                reTry = true;
                            }
                        } else {
                            errMsg = "定位缓存的结果";
                            result = true;
                        }

                        break;
                    case 502:
                        errMsg = "key参数错误，请按照说明文档重新申请KEY。";
                        break;
                    case 602:
                        errMsg = "key mcode不匹配，您的ak配置过程中安全码设置有问题，请确保：sha1正确，“;”分号是英文状态；且包名是您当前运行应用的包名，请按照说明文档重新申请KEY。";
                        break;
                    case 68:
                        errMsg = "网络连接失败时，查找本地离线定位时对应的返回结果。";
                        break;
                    case 601:
                        errMsg = "key服务被开发者自己禁用，请按照说明文档重新申请KEY。";
                        break;
                    case 505:
                        errMsg = "key不存在或者非法，请按照说明文档重新申请KEY。";
                        break;
                    // Any type code not listed here is logged with this message and treated as a
                    // final failure.
                    default:
                        errMsg = "key验证失败，请按照说明文档重新申请KEY。";
                        break;

                }
                LogUtil.i(TAG, errMsg);
                // The client is stopped before the delegate runs, so a delegate that calls
                // location() again starts a fresh run with retryCount back at 0.
                if (result) {
                    myBaiduMap.stopLocation();
                    MyLocation mylocation = MyBaiduMap.switchLoction(loction);
                    LogUtil.i(TAG, mylocation.toString());
                    // RefreshDataEvent is posted only in the main process, while the delegate is
                    // called in every process.
                    if (SollaNorApplication.App.isMainProcess()) {
                        LogUtil.i(TAG, "in main process...");
                        EventBus.getDefault().post(new RefreshDataEvent(RefreshDataEvent.EventType.locationChange));
                    }
                    if (delegation != null) {
                        delegation.receiveLocation(mylocation);
                    }
                } else if (reTry) {
                    // A retry asks for another fix without stopping the client, and the same
                    // delegate receives the next callback.
                    mLocationClient.requestLocation();
                } else {
                    myBaiduMap.stopLocation();
                    // 回调为空
                    if (delegation != null) {
                        delegation.receiveLocation(null);
                    }
                }
            } else {
                // A null BDLocation is reported as null, the same as when retries run out.
                LogUtil.e(TAG, "location unknow error!");
                myBaiduMap.stopLocation();
                // 回调为空
                if (delegation != null) {
                    delegation.receiveLocation(null);
                }
            }
        }
    }
}
