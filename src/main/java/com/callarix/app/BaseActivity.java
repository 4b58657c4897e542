/*
 * Base activity that runs app setup, reads the screen size and registers with EventBus on create,
 * builds the title bar, and hooks statistics, push and tracking into resume, pause and stop. It
 * shows a network-error toast from EventBus events, finishes itself on the enter-home broadcast
 * once that receiver is registered, and calls a foreground listener when it resumes after the
 * background flag was set.
 */
package com.callarix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.callarix.R;
import com.callarix.app.widget.TitleBar;
import com.callarix.app.widget.dialog.LoadingDialog;
import com.callarix.event.NetworkErrorEvent;
import com.callarix.util.PublicUtil;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatService;
import com.zxinsight.TrackAgent;

import de.greenrobot.event.EventBus;

public class BaseActivity extends FragmentActivity {

    /**
     * Created lazily by getLoadingDialog; cancelled on destroy and when a network error arrives.
     */
    private LoadingDialog loadDialog;

    public enum ActionBarStyle {
        WHITE, BLACK, THEME, LOGIN, GRAY, POST,TRANSPARENT
    }

    public static final String TAG = BaseActivity.class.getSimpleName();

    protected TitleBar mTitleBar;

    protected boolean mEnterHome = false;
    /**
     * When true, network errors only cancel the loading dialog and show no toast.
     */
    protected boolean mNotNeedToast = false;
    private EnterHomeReceiver receiver;

    public static final String ACTION_ENTER_HOME = "action.intent.ACTION_ENTER_HOME_ACTIVITY";
    /**
     * Only read and cleared in this class; once it is set true, the next onResume clears it and
     * calls the foreground listener.
     */
    protected boolean appEnterBackground = false;
    private AppEnterForegroundListener mEnterForegroundListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SollaNorApplication app = (SollaNorApplication) getApplication();
        AppInitUtil.appInit(app);
        // 获取屏幕宽,高
        PublicUtil.getScreenSize(this);
        // This registration must be matched by the unregister in onDestroy, which runs before
        // super.onDestroy.
        EventBus.getDefault().register(this);

    }

    public LoadingDialog getLoadingDialog() {
        // Double-checked creation: the lock is taken only while the dialog is still null, so later
        // calls return the same dialog.
        if (null == this.loadDialog) {
            synchronized (this) {
                if (loadDialog == null) {
                    this.loadDialog = new LoadingDialog(this);
                }

            }
        }
        return loadDialog;
    }

    /**
     * A resource id of 0 for the title or the right text gives an empty string; the icon ids go to
     * the builder unchanged.
     */
    public TitleBar initActionBar(ActionBarStyle actionBarStyle, int leftMenu, int centerTitle, int rightMenu,
            int rightText) {
        String titleStr = "";
        if (centerTitle != 0) {
            titleStr = getString(centerTitle);
        }

        String rtStr = "";
        if (rightText != 0) {
            rtStr = getString(rightText);
        }
        mTitleBar = new TitleBar.Builder(this, actionBarStyle).leftIcon(leftMenu).title(titleStr).rightIcon(rightMenu)
                .rightText(rtStr).build();

        return mTitleBar;
    }
    
    public TitleBar initPostTitleBar(){
    	mTitleBar = new TitleBar.Builder(this, ActionBarStyle.POST).buttom(true).build();
    	return mTitleBar;
    }
    

    /**
     * Does nothing until initActionBar or initPostTitleBar has created the title bar.
     */
    public void setTitle(String title) {
        if (mTitleBar != null) {
            mTitleBar.setTitle(title);
        }
    }

    @Override
    public void setTitle(final int titleId) {
        setTitle(getString(titleId));
    }

    /**
     * 标题栏左按钮,主要是用来做返回以及关闭
     */
    public void onLeftActionClick() {
        finish();
    }

    public void onRightActionClick() {

    }

    public void onRightSecondActionClick() {

    }

    public void regisiterEnterHomeReceiver() {
        receiver = new EnterHomeReceiver();
        IntentFilter intentFilter = new IntentFilter(ACTION_ENTER_HOME);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Only set when regisiterEnterHomeReceiver was called, so activities that never registered
        // skip the unregister.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (loadDialog != null) {
            loadDialog.cancel();
        }
        super.onDestroy();
    }

    public void onEventMainThread(NetworkErrorEvent event) {
        if (loadDialog != null) {
            loadDialog.cancel();
        }
        // No toast is shown while the app is in the background or when a subclass has turned
        // toasts off.
        if (!mNotNeedToast && !PublicUtil.isBackground(this)) {
            PublicUtil.showToast(this, R.string.net_err);
        }
    }

    @Override
    protected void onResume() {
        StatService.onResume(this);
        super.onResume();
        // The listener fires at most once per background entry because the flag is cleared first.
        if(appEnterBackground){
            appEnterBackground = false;
            if(mEnterForegroundListener != null){
                mEnterForegroundListener.onEnterForeground();
            }
        }
        XGPushManager.onActivityStarted(this);
        TrackAgent.currentEvent().onResume(this);

    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
        XGPushManager.onActivityStoped(this);
        TrackAgent.currentEvent().onPause(this);
    }

    @Override
    protected void onStop() {
        StatService.onStop(this);
        super.onStop();
    }

    class EnterHomeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_ENTER_HOME.equals(action)) {
                mEnterHome = true;
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    }

    protected void registerEnterForegroundListener(AppEnterForegroundListener appEnterForegroundListener) {
        // Holds a single listener; a new call replaces the previous one.
        this.mEnterForegroundListener = appEnterForegroundListener;

    }

}
