/*
 * Hosts the main screen: a MainFragment as content, with a SettingFragment in a left sliding menu,
 * plus a background HandlerThread that runs the startup checks. onCreate applies the stored theme,
 * starts the thread and builds both fragments. It then queues an immediate version and stock-data
 * check and a device-token check two seconds later. The update dialog is posted back to the UI
 * thread with runOnUiThread. The fragments call back through the listener methods to open the
 * menu, switch theme, change font size, refresh a tab or show a guide. First-run guides are
 * full-screen images added one at a time, and each one's shown state is persisted.
 */
package com.valvozo.wentianji;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.VersionResult;
import com.valvozo.wentianji.fragment.MainFragment;
import com.valvozo.wentianji.fragment.SettingFragment;
import com.valvozo.wentianji.model.MainModel;
import com.valvozo.wentianji.model.ThemeModel;
import com.valvozo.wentianji.service.DownloadService;
import com.valvozo.wentianji.service.GetPushService;
import com.valvozo.wentianji.service.SaveStockService;
import com.valvozo.wentianji.sharedpreferences.AppTipStatusKeeper;
import com.valvozo.wentianji.sharedpreferences.DeviceTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.StockUpdateInfoKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.sharedpreferences.VersionUpdateInfoKeeper;
import com.valvozo.wentianji.support.PageCode;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.update.VersionUpdateManager;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.bitmap.MBitmapUtils;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.view.RemindDialog;

/**
 * 首页主控制器
 */
public class MainActivity extends SlidingFragmentActivity implements
        MainFragment.MainCallbackListener, SettingFragment.SettingCallbackListener {

    private static final String TAG = "MainActivity";
    private static final boolean DEBUG = false;

    /**
     * Passed straight to setFadeDegree, so the menu fades as it slides.
     */
    private static final float FADE_DEGREE = 0.35f;

    /**
     * Message codes for mHandler, dispatched in MainHandlerThread.handleMessage; they must stay
     * distinct, because removeMessages matches on this value.
     */
    private static final int HANDLE_CHECK_UPDATE = 0x01;
    private static final int HANDLE_RESET_KEY_BACK = 0x00;
    private static final int HANDLE_CHECK_UMENG_PUSH = 0x02;

    private static final int DELAY_TIME_1000 = 1000;
    private static final int DELAY_TIME_2000 = 2000;

    public static final int RESULT_CODE_REFRESH_STRATEGY = -1000;
    public static final int REQUEST_CODE_GO_TRACK = 0;

    public static final int REQUEST_LOGIN = 1;
    public static final int REQUEST_REGISTER = 2;
    public static final int REQUEST_FIND_PASSWORD = 3;
    public static final int REQUEST_USERINFO = 4;
    public static final int REQUEST_FONT_SETTING = 5;
    public static final int REQUEST_SETTING = 10;

    public static final int RESULT_FONT_SETTING = -1001;

    private SlidingMenu mSlidingMenu;
    private SlidingMenu.CanvasTransformer mCanvasTransformer;
    private MainFragment mMainFragment;
    private SettingFragment mSettingFragment;

    /**
     * Set by onKeyDown on the UI thread and cleared by HANDLE_RESET_KEY_BACK on the handler
     * thread, so volatile makes the reset visible across the two threads.
     */
    private volatile boolean mReadyBack = false;

    /**
     * Bound in init to the MainHandlerThread looper, so every message it carries runs off the UI
     * thread; it stays null until onCreate has called init.
     */
    private Handler mHandler;
    /**
     * While true, no other guide is added, so at most one overlay is on screen; it is set when an
     * overlay is added and cleared by that overlay's click handler.
     */
    private boolean isShowingTip=false;//是否正在显示引导图

    /**
     * 版本更新
     */
    private void versionUpdate() {
        //检查升级服务
        if (VersionUpdateManager.getInstance().checkLatestVersion(this)
                || DownloadService.isUpdate) {
            // Nothing is shown when checkLatestVersion returns true or DownloadService.isUpdate is
            // already set.
            return;
        } else {
            // Uses the version data last stored by VersionUpdateInfoKeeper; the text below is the
            // new version description, the installed version name, then the three about lines,
            // each on its own line.
            VersionResult version = VersionUpdateInfoKeeper
                    .getVersionResult(MainActivity.this);
            String nowVersionName = AppUtils.getVersionName(this);
            StringBuffer sb = new StringBuffer();
            sb.append(getResources().getString(R.string.new_version));
            sb.append(version.getAndroid_description());
            sb.append("\n" + getResources().getString(R.string.current_version));
            sb.append(nowVersionName);
            sb.append("\n\n" + getResources().getString(R.string.update_content));
            sb.append("\n" + version.getAbout1());
            sb.append("\n" + version.getAbout2());
            sb.append("\n" + version.getAbout3());
            sb.append("\n");

            // The check runs on the handler thread; the dialog is built and shown on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // do_not_update is the negative button and update_immediately the positive
                    // one; the dialog uses DayDialogTheme whether or not night mode is on.
                    final RemindDialog rDialog = new RemindDialog(MainActivity.this, getResources()
                            .getString(R.string.update_title), sb.toString(),
                            getResources().getString(R.string.do_not_update),
                            getResources().getString(R.string.update_immediately),
                            R.style.DayDialogTheme);
                    rDialog.setOnButtonClickListener(new RemindDialog.OnButtonClickListener() {

                        @Override
                        public void onPositiveClick() {
                            // 开启服务
                            Intent intent = new Intent(MainActivity.this,
                                    DownloadService.class);
                            // The download runs in DownloadService, started with what = 0; the
                            // dialog closes straight after.
                            intent.putExtra("what", 0);
                            MainActivity.this.startService(intent);
                            rDialog.dismiss();
                        }

                        @Override
                        public void onNegativeClick() {
                            rDialog.dismiss();
                        }
                    });
                    // Tapping outside does not close it, so the user must pick one of the two
                    // buttons.
                    rDialog.setCanceledOnTouchOutside(false);
                    rDialog.show();
                }
            });
        }

    }

    /**
     * Runs on the handler thread and starts SaveStockService only when the stored version data has
     * a non-empty stock address and a stock_update value that differs from the one in
     * StockUpdateInfoKeeper. For example, stored "5" and server "6" starts the service with both
     * values as extras. When the values match, or stock_update is null, the local stock data is
     * marked as latest instead.
     */
    private void updateStockDB() {
        VersionResult version = VersionUpdateInfoKeeper
                .getVersionResult(MainActivity.this);
        String stockAddress = null != version ? version.getStock_address() : null;
        String stockUpdate = null != version ? version.getStock_update() : null;
        if (null != version && !TextUtils.isEmpty(stockAddress)) {
            if (null != stockUpdate && !stockUpdate.equals(StockUpdateInfoKeeper
                    .getStockUpdate(this))) {
                Intent intent = new Intent(MainActivity.this,
                        SaveStockService.class);
                intent.putExtra("stockUpdate", stockUpdate);
                intent.putExtra("stockAddress", stockAddress);
                startService(intent);
            } else {
                Logger.i(TAG, "Stock database is the newest!");
                StockUpdateInfoKeeper.setLatestStockDB(this, true);
            }
        } else {
            // Reached when no version data is stored or its stock address is empty.
            Logger.e(TAG, "version value is null!");
        }
    }

    /**
     * The layout holding each frame is set before its transaction, so the replace can find
     * R.id.content_frame and R.id.menu_frame. The transactions commit asynchronously, so the
     * fragments attach after this returns, but their listeners are set at once.
     */
    private void initSlidingMenu(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        mMainFragment = new MainFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, mMainFragment).commit();
        mMainFragment.setMainCallbackListener(this);

        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        // Touching the content never drags the menu open (TOUCHMODE_NONE), so it opens only
        // through openMenu; while open, it can be dragged by its margin.
        mSlidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        // When the menu is open, the content keeps slidingmenu_offset visible.
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(FADE_DEGREE);

        // set the Behind View 即左侧边栏View
        mSettingFragment = new SettingFragment();
        setBehindContentView(R.layout.frame_setting);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_frame, mSettingFragment).commit();
        mSettingFragment.setSettingCallbackListener(this);
    }

    /**
     * getLooper waits until the started thread has its looper. The thread itself is the
     * Handler.Callback, so every message goes to MainHandlerThread.handleMessage.
     */
    private void init() {
        MainHandlerThread handlerThread = new MainHandlerThread("mainHandler");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper(), handlerThread);
    }

    /**
     * 主题切换
     */
    private void initTheme() {
        // Must run before super.onCreate inflates anything, since setTheme only affects views
        // created afterwards.
        boolean isNightMode = UserSettingKeeper.getNightMode(this);
        if (isNightMode) {
            this.setTheme(R.style.NightTheme);
        } else {
            this.setTheme(R.style.DayTheme);
        }
    }

    /**
     * 检测设备标识是否已经保存本地，若无，则再获取一次并上传。
     */
    private void checkDeviceToken() {
        // Runs on the handler thread via HANDLE_CHECK_UMENG_PUSH and acts only when no token is
        // stored. A non-empty registration id is saved before the upload, so later checks skip it;
        // an empty id leaves nothing stored, so the next launch tries again.
        String deviceToken = DeviceTokenKeeper.getDeviceToken(this);
        if (TextUtils.isEmpty(deviceToken)) {
            deviceToken = UmengRegistrar.getRegistrationId(this);
            if (!TextUtils.isEmpty(deviceToken)) {
                DeviceTokenKeeper.writeDeviceToken(this, deviceToken);
                uploadDeviceToken();
            }
        }
    }

    /**
     * Shows the first guide, called from onResume until the "topic" flag is stored. The flag is
     * written as soon as the overlay is added, not when it is dismissed.
     */
    private void showGuideTopic() {
        if (!AppTipStatusKeeper.getShowed(this, "topic")&&!isShowingTip) {
            final ImageView ivGuide1 = new ImageView(this);
            ivGuide1.setImageBitmap(MBitmapUtils.readBitMap(this,
                    R.drawable.cover_guide1));
            ivGuide1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ivGuide1.setClickable(true);
            isShowingTip=true;
            ivGuide1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isShowingTip must be cleared before showGuideToAddKey, otherwise that
                    // method's check would see a guide still showing and skip. The first overlay
                    // is hidden after the second has been added on top of it.
                    isShowingTip=false;
                    showGuideToAddKey();
                    ivGuide1.setVisibility(View.GONE);
                }
            });
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            addContentView(ivGuide1, params);
            AppTipStatusKeeper.writeShowed(MainActivity.this,
                    "topic", true);
        }
    }

    /**
     * Reached from the first guide's click, and shown only while "addKeyword" is unset and no
     * other guide is showing.
     */
    private void showGuideToAddKey() {
        if (!AppTipStatusKeeper.getShowed(this,
                "addKeyword")&&!isShowingTip) {
            final ImageView ivGuide2 = new ImageView(this);
            ivGuide2.setImageBitmap(MBitmapUtils.readBitMap(this,
                    R.drawable.cover_guide2));
            ivGuide2.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ivGuide2.setClickable(true);
            isShowingTip=true;
            ivGuide2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ivGuide2.setVisibility(View.GONE);
                    isShowingTip=false;
                }
            });
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            addContentView(ivGuide2, params);
            AppTipStatusKeeper.writeShowed(MainActivity.this,
                    "addKeyword", true);
        }
    }

    /**
     * Each stored-flag guide after the first needs the one before it: touchToStock needs topic,
     * deleteKeyword needs touchToStock and register needs deleteKeyword.
     */
    private void showGuideTouchStock() {
        if (!AppTipStatusKeeper.getShowed(this,
                "touchToStock")&&AppTipStatusKeeper.getShowed(this,
                "topic")&&!isShowingTip) {
            final ImageView ivGuide3 = new ImageView(this);
            ivGuide3.setImageBitmap(MBitmapUtils.readBitMap(this,
                    R.drawable.cover_guide_touch_stock));
            ivGuide3.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ivGuide3.setClickable(true);
            isShowingTip=true;
            ivGuide3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ivGuide3.setVisibility(View.GONE);
                    isShowingTip=false;
                }
            });
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            addContentView(ivGuide3, params);
            AppTipStatusKeeper.writeShowed(MainActivity.this,
                    "touchToStock", true);
        }
    }

    /**
     * Only isShowingTip gates this guide; the flag under tipKey is written but not read here, so
     * the caller decides whether it appears.
     */
    private void showGuideToAddKeyStock(final String tipKey) {
        if (!isShowingTip) {
            final ImageView ivGuide4 = new ImageView(this);
            ivGuide4.setImageBitmap(MBitmapUtils.readBitMap(this,
                    R.drawable.cover_guide_add_key_stock));
            ivGuide4.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ivGuide4.setClickable(true);
            isShowingTip=true;
            ivGuide4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ivGuide4.setVisibility(View.GONE);
                    isShowingTip=false;
                }
            });
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            addContentView(ivGuide4, params);
            AppTipStatusKeeper.writeShowed(MainActivity.this,tipKey, true);
        }
    }

    /**
     * Needs the touchToStock flag already stored, so it follows the touch-to-stock guide.
     */
    private void showGuideDelete() {
        if (!AppTipStatusKeeper.getShowed(this,
                "deleteKeyword")&&AppTipStatusKeeper.getShowed(this,
                "touchToStock")&&!isShowingTip) {
            final ImageView ivGuide5 = new ImageView(this);
            ivGuide5.setImageBitmap(MBitmapUtils.readBitMap(this,
                    R.drawable.cover_guide_delete));
            ivGuide5.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ivGuide5.setClickable(true);
            isShowingTip=true;
            ivGuide5.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ivGuide5.setVisibility(View.GONE);
                    isShowingTip=false;
                }
            });
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            addContentView(ivGuide5, params);
            AppTipStatusKeeper.writeShowed(MainActivity.this,
                    "deleteKeyword", true);
        }
    }
    /**
     * Needs the deleteKeyword flag already stored, so it comes after the delete guide.
     */
    private void showGuideRegister() {
        if (!AppTipStatusKeeper.getShowed(this,
                "register")&&AppTipStatusKeeper.getShowed(this,
                "deleteKeyword")&&!isShowingTip) {
            final ImageView ivGuide6 = new ImageView(this);
            ivGuide6.setImageBitmap(MBitmapUtils.readBitMap(this,
                    R.drawable.cover_guide_register));
            ivGuide6.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ivGuide6.setClickable(true);
            isShowingTip=true;
            ivGuide6.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ivGuide6.setVisibility(View.GONE);
                    isShowingTip=false;
                }
            });
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            addContentView(ivGuide6, params);
            AppTipStatusKeeper.writeShowed(MainActivity.this,
                    "register", true);
        }
    }


    /**
     * 返回Home界面
     */
    private void goHome() {
        // Brings the launcher to the front with a HOME intent without finishing this activity.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initTheme();
        super.onCreate(savedInstanceState);
        init();
        initSlidingMenu(savedInstanceState);
        // The token check waits two seconds while the update check is queued at once; both run in
        // turn on the single handler thread.
        mHandler.sendEmptyMessageDelayed(HANDLE_CHECK_UMENG_PUSH,
                DELAY_TIME_2000);
        mHandler.sendEmptyMessage(HANDLE_CHECK_UPDATE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatisticalAgent.getInstance().onResume(PageCode.MAIN,
                MainActivity.TAG);
        // Called on every resume, but the stored topic flag and isShowingTip keep the first guide
        // from being added again.
        showGuideTopic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatisticalAgent.getInstance().onPause(PageCode.MAIN,
                MainActivity.TAG);
    }

    @Override
    protected void onDestroy() {
        // Statistics are sent before the looper quits, because quitting drops any pending
        // messages, including a queued back-key reset.
        StatisticalAgent.getInstance().sendToServer(this);
        mHandler.getLooper().quit();
        super.onDestroy();
    }

    /**
     * Finishing takes two back presses within DELAY_TIME_2000: the first sets mReadyBack, shows a
     * hint and schedules the reset. For example, presses at 0 s and 1.5 s exit, while a second
     * press at 2.5 s only opens a new window. With either menu open, back just closes the menu.
     * Back is always consumed, and other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mSlidingMenu.isMenuShowing()
                    && !mSlidingMenu.isSecondaryMenuShowing()) {
                if (mReadyBack) {
                    // Cancels the pending reset of mReadyBack.
                    mHandler.removeMessages(HANDLE_RESET_KEY_BACK);
                    mReadyBack = false;
                    finish();
                } else {
                    mReadyBack = true;
                    MessageUtils.showSimpleMessage(this, R.string.exit_press_again);
                    mHandler.sendEmptyMessageDelayed(HANDLE_RESET_KEY_BACK,
                            DELAY_TIME_2000);
                }
            } else {
                // 左右滑动菜单开着
                mSlidingMenu.showContent();
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void openMenu() {
        // mSlidingMenu is null until initSlidingMenu has run.
        if (null != mSlidingMenu) {
            mSlidingMenu.showMenu();
        }
    }
    @Override
    public void showGuideToAddKeyStock() {
    	// The fixed key "addKeywordStock" is the name under which this guide's flag is stored.
    	showGuideToAddKeyStock("addKeywordStock");
    }
    @Override
    public void setNightMode(boolean isNightMode) {
        // ThemeModel re-applies the theme to this activity before MainFragment is told, so the
        // fragment sees the new state.
        ThemeModel.getInstance().initTheme(this);
        mMainFragment.dispatchNightMode(isNightMode);
    }

    @Override
    public void changeTopicFontSize() {
        mMainFragment.dispatchFontSizeChange();
    }

    /**
     * Its looper drives mHandler, and as the Handler.Callback it handles all three message codes
     * on the background thread.
     */
    private class MainHandlerThread extends HandlerThread implements Handler.Callback {

        public MainHandlerThread(String name) {
            super(name);
        }

        public MainHandlerThread(String name, int priority) {
            super(name, priority);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_RESET_KEY_BACK:
                    // Closes the two-second exit window opened by the first back press.
                    mReadyBack = false;
                    break;
                case HANDLE_CHECK_UPDATE:
                    // 更新软件的代码版本，显示最新版本信息
                    versionUpdate();

                    //检查股票数据是否已经是最新版本
                    updateStockDB();
                    // The push service connects to the MQTT address the version check just stored.
                    startService(new Intent(MainActivity.this, GetPushService.class));
                    break;
                case HANDLE_CHECK_UMENG_PUSH:
                    //检查友盟消息推送标识，若无则重新申请并上传到服务器
                    checkDeviceToken();
                    break;

                default:
                    break;
            }
            // Returning true keeps the Handler from running its own handleMessage.
            return true;
        }

    }

    // 上传设备标识
    @Override
    public void uploadDeviceToken() {
        // Runs from checkDeviceToken on the handler thread or when a fragment calls it; neither
        // callback acts on the result.
        MainModel.getInstance().uploadDeviceToken(this, new MainModel.MainCallback() {

            @Override
            public void onSuccess(BaseResult result, String msg, int actionId) {
            }

            @Override
            public void onError(String errorMessage, String errorCode,
                                int actionId) {

            }
        });
    }

    @Override
    public void refreshStrategy(int tab) {
        // The tab index is passed to MainFragment unchanged.
        mMainFragment.refreshStrategy(tab);
    }
}
