/*
 * Hosts the main screen: a sliding side menu beside a content area that shows one of several
 * prebuilt fragments at a time. Menu taps, floating buttons and incoming intents all choose the
 * fragment through loadFragment. loadFragment maps an index to a fragment, checks authority or a
 * logged-in user id for some indexes, and hands off to switchContent. switchContent hides the
 * current fragment, adds or shows the next one, and records it in currentFragment. Startup fills
 * the menu header from the application's cached user, registers push channels and asks the server
 * for check-in status, which can open a daily check-in dialog; login changes reported by
 * UserManager drive cloud login and logout.
 */
package com.xs.portfolio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.xs.portfolio.adapter.SideMenuAdapter;
import com.xs.portfolio.bean.UserDetails;
import com.xs.portfolio.fragment.HomeFragment;
import com.xs.portfolio.fragment.InvestSchoolFragment;
import com.xs.portfolio.fragment.MasterGridFragment;
import com.xs.portfolio.fragment.MasterListFragment;
import com.xs.portfolio.fragment.MyPortfolioFragment;
import com.xs.portfolio.fragment.SelectedListFragment;
import com.xs.portfolio.fragment.UserDetailsFragment;
import com.xs.portfolio.fragment.UserProfileFragment;
import com.xs.portfolio.fragment.WantedHomeFragment;
import com.xs.portfolio.initialize.LeanCloud;
import com.xs.portfolio.model.UserDTO;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.persistence.BaseFragment;
import com.xs.portfolio.services.UserService;
import com.xs.portfolio.ui.LoginActivity;
import com.xs.portfolio.ui.NoticeCenterActivity;
import com.xs.portfolio.ui.PortFolioDetailsActivity;
import com.xs.portfolio.ui.UIHelper;
import com.xs.portfolio.ui.WebActivity;
import com.xs.portfolio.ui.personal.FeedbackActivity;
import com.xs.portfolio.util.IUserChange;
import com.xs.portfolio.util.ImageLoaderUtil;
import com.xs.portfolio.util.ProgressWebView;
import com.xs.portfolio.util.StringUtils;
import com.xs.portfolio.util.UserManager;
import com.xs.portfolio.web.Function;
import com.xs.portfolio.widget.SlidingMenu;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends BaseActivity implements SlidingMenu.FragmentHolder,IUserChange {
    /**
     * Intent extra key read in onNewIntent. Its int value goes straight to loadFragment, so it
     * uses the same index space as the constants below, plus 5 for the invest-school fragment and
     * 6 for the user-profile fragment, which have no constants.
     */
    public static final String FRAGMENT_INDEX = "fragment_index";
    public static final int FRAGMENT_INDEX_FRAGHOME = 0;//首页
    public static final int FRAGMENT_INDEX_MYPORFOLIO = 1;//我的组合
    public static final int FRAGMENT_INDEX_MASTERLIST = 2;//导师列表
    public static final int FRAGMENT_INDEX_HOTLIST = 3;//精选组合列表
    public static final int FRAGMENT_INDEX_WANTEDHOME = 4;//投资曝光台
    /**
     * Dialog ids dispatched in onCreateDialog and onPrepareDialog to the fragment that owns each
     * dialog.
     */
    public static final int ID_DELETE_PORTFOLIO_DIALOG = 1;
    public static final int DIALOG_ID_FOLLOW_BUY = 0;
    
    private SideMenuAdapter menuAdapter;
    private ListView listMenu;
    private List<Map<String,String>> liData = new ArrayList<Map<String,String>>();
    private SimpleAdapter dataAdapter;
    private Button btnCloseMenu;

    private SlidingMenu mMenu;
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 means the first back
     * press always shows the toast instead of exiting.
     */
    private long exitTime = 0;

    /** 首页的Fragment */
    HomeFragment fragHome;
    /** 我的组合的Fragment */
    MyPortfolioFragment fragMyPortfolio;
    /** 导对列表的Fragment */
    MasterListFragment fragMasterList;
    /** 导对墙的Fragment */
    MasterGridFragment fragMasterGrid;
    /** 精选组合的Fragment */
    SelectedListFragment fragHotList;
    /** 投资曝光台的Fragment */
    WantedHomeFragment fragWantedHome;
    /** 投资提问详情的fragment */
    UserDetailsFragment fragUserDetails;
    /** 个人中心的fragment */
    UserProfileFragment fragUserProfile;
    /** 投资学堂的fragment */
    InvestSchoolFragment fragInvestSchool;

    /**
     * Cached user taken from AppContext in initUser. It stays null for anonymous users and is
     * mutated in place by the onStart refresh and by addCoin.
     */
    private UserDTO mUserInfo;
    /**
     * True from onCreate until the end of the first onStart. This makes the server refresh of user
     * details run only on the first start, and the menu get closed only on later starts.
     */
    boolean initStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        mMenu = (SlidingMenu) findViewById(R.id.id_menu);
        initStart = true;
        // A null current fragment makes the first switchContent call use replace instead of
        // hide/add.
        currentFragment = null;

        // initView creates every fragment and loads the first one, so it must run before anything
        // that calls loadFragment. getCheckInfo answers asynchronously and may open the check-in
        // dialog afterwards.
        initDrawer();
        initView();
        initUser();
        registerPush();
        getCheckInfo();
        LeanCloud.login(this);
        // Registers for onchanged login callbacks; onDestroy unregisters.
        UserManager.getInstance().register(this);
        // A "from" extra marks a launch from a push notification, so the matching detail screen
        // opens on top of this one.
        if (getIntent().hasExtra("from")) {
            startPushDetail(getIntent());
        }
    }

    @Override
    public void toggleMenu(View v) {
        mMenu.toggle();
    }

    @Override
    protected void onStart() {

        super.onStart();
        // On later starts, such as returning from another activity, the side menu is closed so the
        // content shows first.
        if (null != mMenu && !initStart) {
            mMenu.closeMenu();
        }
        boolean isAnonymousLogin = AuthorityUtil.isAnonymousLogin();
        // The user details are fetched only on the first start, only for a non-anonymous login,
        // and only when a cached user exists.
        if (!isAnonymousLogin && initStart && mUserInfo != null) {
            UserService.instance().details(this, mUserInfo.getUserID(), new Function<UserDetails>() {
                @Override
                public void apply(UserDetails t) {
                    mUserInfo.setAvatarUrl(t.getFace());
                    mUserInfo.setNickName(t.getUserName());
                    mUserInfo.setMonthRatio(t.getProtfilioOfMonth());
                    // Rounds the balance to two decimals by formatting and parsing it back; for
                    // example 1234.567 gives "1234.57" and then 1234.57. The US symbols keep the
                    // decimal separator a dot, so parseDouble accepts the text on any device
                    // locale.
                    mUserInfo.setLeftMoney(Double.parseDouble(new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US)).format(t.getLeftMoney())));
                    // A missing coin count from the server is stored as 0.
                    if (t.getCoin() == null) {
                        mUserInfo.setCoin(0);
                    } else {
                        mUserInfo.setCoin(t.getCoin());
                    }
                    if (t.getAsset() != null) {
                        // Asset is shown with no decimals, e.g. 10234.6 becomes "10235". The
                        // fans_number label shows the coin count, which is the same label addCoin
                        // updates.
                        MainActivity.this.setTextView(R.id.followers_number, new DecimalFormat("#").format(t.getAsset()));
                    }
                    if (t.getCoin() != null) {
                        MainActivity.this.setTextView(R.id.fans_number, Integer.toString(t.getCoin()));
                    }
                    // Redraws the menu header from the updated user, then tells the application
                    // object about the changed user.
                    MainActivity.this.initUser();
                    AppContext appContext = (AppContext) getApplication();
                    appContext.updateUserDto();
                }
            });
        }
        // Cleared here, so later onStart calls skip the refresh above and close the menu instead.
        initStart = false;
    }

    /**
     * Adds the coins awarded by a check-in to the cached total and shows the new total in the
     * header, e.g. 120 + 5 shows "125".
     */
    private void addCoin(int coinNum) {
        mUserInfo.setCoin(mUserInfo.getCoin() + coinNum);
        setTextView(R.id.fans_number, Integer.toString(mUserInfo.getCoin()));
    }

    /**
     * Triggers a data reload on three list fragments through their static updateData methods;
     * updateRaletedFragment below does the same but leaves out MyPortfolioFragment.
     */
    public static void updateFragment() {
        MasterListFragment.updateData();
        MyPortfolioFragment.updateData();
        SelectedListFragment.updateData();
    }

    public static void updateRaletedFragment() {
        MasterListFragment.updateData();
        SelectedListFragment.updateData();
    }

    /**
     * Picks the screen for a push launch. The notice center is the default; a "url" extra opens
     * WebActivity, otherwise a "portfolio_id" extra opens PortFolioDetailsActivity. A url wins
     * when both are present, and every extra is copied to the new intent.
     */
    private void startPushDetail(Intent intent) {
        Intent resultIntent = new Intent(this, NoticeCenterActivity.class);
        if (intent.hasExtra("url")) {
            resultIntent = new Intent(this, WebActivity.class);
            resultIntent.putExtras(intent.getExtras());
        } else if (intent.hasExtra("portfolio_id")) {
            resultIntent = new Intent(this, PortFolioDetailsActivity.class);
            resultIntent.putExtras(intent.getExtras());
        }
        startActivity(resultIntent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (null != intent && intent.hasExtra("from")) {
            //点击推送消息
            startPushDetail(intent);
        } else {
            // The shared lists are refreshed before any fragment switch so the shown list reflects
            // changes made elsewhere.
            updateFragment();
            // An explicit fragment index takes precedence over the other flags; a missing value
            // defaults to 0, the home fragment.
            if (intent.hasExtra(FRAGMENT_INDEX)) {
                loadFragment(intent.getIntExtra(FRAGMENT_INDEX, 0));
            } else if (intent.hasExtra("startWantedHome")) {
                loadFragment(FRAGMENT_INDEX_WANTEDHOME);
            } else if ("myportfolio".equalsIgnoreCase(intent.getStringExtra("mainframe"))) {
            } else if (intent.hasExtra("startUserProfile")) {
                // Index 6 is the user profile. loadFragment may return early (for example with no
                // user id), so the refresh below acts on whatever fragment is current after the
                // call.
                loadFragment(6);
                if (intent.hasExtra("refresh")) {
                    if (this.currentFragment instanceof BaseFragment) {
                        BaseFragment baseFrag = (BaseFragment) this.currentFragment;
                        baseFrag.refresh();
                        initUser();
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back first closes an open menu. Otherwise two presses within 2000 ms exit: a press at
        // 10000 ms shows the toast, and a press at 11500 ms (gap 1500) exits; a press at 12500 ms
        // instead would show the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mMenu.isMenuOpened()) {
                mMenu.toggle();
            } else {
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    showToast("再按一次退出程序");
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                    // Finishes the activity and then ends the process.
                    System.exit(0);
                }
            }
        } else {
            // Keys other than back go through the default handling, and its result is returned.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


    @Override
    public void menuStatusChanged(boolean opened) {
        if (opened) {
            btnCloseMenu.setVisibility(View.VISIBLE);
        } else {
            btnCloseMenu.setVisibility(View.GONE);
        }
    }


    /**
     * 菜单项
     */
    Button btnUserProfile;
    Button btnFeedback;
    Button btnMessageCenter;

    /**
     * 功能:初始化抽屉菜单
     */
    protected void initDrawer() {
        // Item clicks pass the list position straight to loadFragment, so position n in
        // SideMenuAdapter opens the fragment with index n.
        menuAdapter = new SideMenuAdapter(this);
        listMenu = (ListView) findViewById(R.id.list_menu);
        listMenu.setAdapter(menuAdapter);
        listMenu.setOnItemClickListener(new OnItemClickListenerImpl());

        btnUserProfile = (Button) findViewById(R.id.btn_user_profile);
        btnUserProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user-profile fragment (index 6) and closes the menu.
                loadFragment(6);
                mMenu.closeMenu();
            }
        });

        btnFeedback = (Button) findViewById(R.id.btn_feedback);
        btnFeedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Feedback and the message center open as separate activities without finishing
                // this one, then the menu closes.
                UIHelper.showActivityWithoutFinish(MainActivity.this, FeedbackActivity.class);
                mMenu.closeMenu();
            }
        });

        btnMessageCenter = (Button) findViewById(R.id.btn_message_center);
        btnMessageCenter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UIHelper.showActivityWithoutFinish(MainActivity.this, NoticeCenterActivity.class);
                mMenu.closeMenu();
            }
        });
    }

    /**
     * 功能:初始化其他控件
     */
    protected void initView() {
        btnCloseMenu = (Button) findViewById(R.id.btn_close_menu);
        btnCloseMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenu.closeMenu();
            }
        });
        // The title bar's left button opens or closes the side menu.
        this.setLeftButton("", R.drawable.ico_list, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenu.toggle();
            }
        });
        // Every fragment is created once here and reused afterwards. switchContent only hides and
        // shows them, so each one keeps its state across switches.
        fragHome = new HomeFragment();
        fragMyPortfolio = new MyPortfolioFragment();
        fragMasterList = new MasterListFragment();
        fragMasterGrid = new MasterGridFragment();
        fragHotList = new SelectedListFragment();
        fragWantedHome = new WantedHomeFragment();
        fragUserDetails = new UserDetailsFragment();
        fragUserProfile = new UserProfileFragment();
        fragInvestSchool = new InvestSchoolFragment();

        // The first content shown is the selected-portfolio list (index 3).
        this.loadFragment(FRAGMENT_INDEX_HOTLIST);

        // 悬浮的投资学堂入口
        ImageView awardTestView = (ImageView) findViewById(R.id.award_test);
        awardTestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating invest-school entry loads index 5 and then toggles the menu.
                loadFragment(5);
                mMenu.toggle();
            }
        });
    }

    private void initUser() {
        // Anonymous users see a fixed name label, and mUserInfo is left unchanged.
        if (AuthorityUtil.isAnonymousLogin()) {
            setTextView(R.id.user_name_text, "匿名登录");
        } else {
            AppContext application = (AppContext) getApplication();
            // Reads the user fresh from the application each time, so later calls pick up whatever
            // AppContext currently holds.
            mUserInfo = application.getmUserDTO();
            if (mUserInfo != null) {
                //用户昵称
                setTextView(R.id.user_name_text, mUserInfo.getNickName());
                // 本月收益率
                String mp = getResources().getString(R.string.profit_per_month, CommonUtils.transferFloatToPercent(mUserInfo.getMonthRatio()));
                setTextView(R.id.profit_per_month, mp);
                // 头像图片
                if (StringUtils.isNotBlank(mUserInfo.getAvatarUrl())) {
                    // The avatar loads asynchronously, and the callback puts the bitmap into the
                    // header image when it arrives.
                    ImageLoaderUtil.getImage(mUserInfo.getAvatarUrl(), new Function<Bitmap>() {
                        @Override
                        public void apply(Bitmap img) {
                            ((ImageView) MainActivity.this.findViewById(R.id.img_avatar)).setImageBitmap(img);
                        }
                    });
                }
            }
        }
    }

    private void setTextView(int id, String txt) {
        TextView txtView = (TextView) findViewById(id);
        txtView.setText(txt);
    }

    /**
     * The click listener for ListView in the navigation drawer
     */
    private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked position is used directly as the fragment index, then the menu toggles
            // closed.
            loadFragment(position);
            mMenu.toggle();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The list position comes from the "itempostion" extra of the intent that launched this
        // activity, defaulting to 0.
        int listposition = getIntent().getIntExtra("itempostion", 0);
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ID_FOLLOW_BUY:
                // For follow-buy, the selected-list fragment builds and shows its own dialog, so
                // null is handed back to the activity.
                this.fragHotList.onCreateDialog(id, listposition).show();
                dialog = null;
                break;
            case ID_DELETE_PORTFOLIO_DIALOG:
                // The delete dialog is returned for the activity to manage. onPrepareDialog then
                // passes the list position to the fragment each time the dialog is shown.
                dialog = this.fragMyPortfolio.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        int listposition = getIntent().getIntExtra("itempostion", 0);
        switch (id) {
            case ID_DELETE_PORTFOLIO_DIALOG:
                fragMyPortfolio.onPrepareDialog(id, listposition, dialog);
                break;
        }
    }

    /**
     * 功能:当点击导师列表中的详情的时候切换界面
     */
    public void onGoDetails(View view) {
        // Forwards the tapped view to the master-list fragment's own handler; the methods below
        // forward the same way to the selected-list and home fragments.
        fragMasterList.onGoDetails(view);
    }

    /**
     * 添加用户选择的精选组合到我的组合
     *
     * @param v 被点击的View
     */
    public void onAddNewPortfolio(View v) {
        fragHotList.onAddNewPortfolio(this, v);
    }

    /**
     * 去问答详情界面-点评
     */
    public void onGoToComment(View v) {
        fragHome.onGoToComment(v);
    }

    /**
     * 去问答详情界面-抢占沙发
     */
    public void onTopComment(View v) {
        fragHome.onTopComment(v);
    }

    /**
     * 功能:载入fragment
     */
    private void loadFragment(int type) {

        // My-portfolio needs authority 1003; without it the call returns and the current fragment
        // stays.
        if (type == FRAGMENT_INDEX_MYPORFOLIO) {
            boolean haveAu = AuthorityUtil.getAuthorityValue(this, 1003);
            if (!haveAu) {
                return;
            }
        }
        // An index outside 0 to 6 leaves newFrag null, and null is then passed to switchContent.
        BaseFragment newFrag = null;
        switch (type) {
            case FRAGMENT_INDEX_FRAGHOME:
                newFrag = this.fragHome;
                break;
            case FRAGMENT_INDEX_MYPORFOLIO:
                newFrag = this.fragMyPortfolio;
                break;
            case FRAGMENT_INDEX_MASTERLIST:
                newFrag = this.fragMasterGrid;
                break;
            case FRAGMENT_INDEX_HOTLIST:
                newFrag = this.fragHotList;
                break;
            case FRAGMENT_INDEX_WANTEDHOME:
                newFrag = this.fragWantedHome;
                break;
            case 5:
                newFrag = this.fragInvestSchool;
                break;
            case 6:
                newFrag = this.fragUserProfile;
                break;
        }
        // My-portfolio and the user profile need a logged-in user. A user id of 0 opens
        // LoginActivity through UIHelper.showActivityWithFinish instead of switching.
        if ((type == FRAGMENT_INDEX_MYPORFOLIO || type == 6) && CommonUtils.getUserId(this) == 0) {
            UIHelper.showActivityWithFinish(this, LoginActivity.class);
            return;
        }
        this.switchContent(currentFragment, newFrag);
    }

    /**
     * 功能:切换fragment，根据之前是否添加过而选择不同的方式
     *
     * @param from 被替换的fragment
     * @param to   替换的fragment
     */
    public void switchContent(Fragment from, BaseFragment to) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // With no current fragment, the container content is replaced. commitAllowingStateLoss
        // lets the commit proceed even after the activity state is saved.
        if (from == null) {
            ft.replace(R.id.frag_content, (Fragment) to).commitAllowingStateLoss();
        } else {
            // Selecting the fragment already shown runs no transaction.
            if (currentFragment != to) {
                currentFragment = to;
                // A fragment is added the first time it is chosen and only shown after that, so
                // its views and state survive switches.
                if (!to.isAdded()) {
                    //隐藏当前的Fragment，add下一个到Activity中
                    ft.hide(from).add(R.id.frag_content, (Fragment) to).commitAllowingStateLoss();
                } else {
					/*隐藏前一个的Fragment，直接显示已经存在的这个界面*/
                    ft.hide(from).show((Fragment) to).commitAllowingStateLoss();
                }
            }
        }
        // currentFragment is updated on every path, including the first replace.
        currentFragment = to;

    }

    Fragment currentFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Request code 1 carries a long text in "longTextContent" that becomes a comment in the
        // user profile. Every other result goes to the fragment currently shown.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && intent != null && fragUserProfile != null) {
                String text = intent.getStringExtra("longTextContent");
                fragUserProfile.submitComment(text);
            }
        } else {
            currentFragment.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void registerPush() {
        // Push messages open this activity, which is why onCreate and onNewIntent check for the
        // "from" extra. The device subscribes to three channels, then saves its installation in
        // the background, saving once more when the first save completes.
        PushService.setDefaultPushCallback(this, MainActivity.class);
        PushService.subscribe(this, "public", MainActivity.class);
        PushService.subscribe(this, "private", MainActivity.class);
        PushService.subscribe(this, "protected", MainActivity.class);
        AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                AVInstallation.getCurrentInstallation().saveInBackground();
            }
        });
    }

    private void checkin(final View view) {
        // Sends the check-in for the current user id. A response with "addCoinNumber" adds the
        // coins to the header and rewrites the dialog's sign, coin and message texts in the view
        // passed in.
        UserService.instance().checkin(this, CommonUtils.getUserId(this), new Function<String>() {
            @Override
            public void apply(String t) {
                if (!TextUtils.isEmpty(t)) {
                    // Responses that are empty or lack "addCoinNumber" change nothing.
                    JSONObject jo = JSONObject.parseObject(t);
                    if (jo.containsKey("addCoinNumber")) {
                        int addCoinNum = jo.getIntValue("addCoinNumber");
                        addCoin(addCoinNum);

                        String message = jo.getString("message");

                        TextView singTextView = (TextView) view.findViewById(R.id.sign);
                        singTextView.setText(R.string.checkin_checked);

                        TextView addcoin = (TextView) view.findViewById(R.id.addcoin);
                        addcoin.setText(MainActivity.this.getString(R.string.checkin_add_coin, addCoinNum));
                        addcoin.setVisibility(View.GONE);

                        TextView messageView = (TextView) view.findViewById(R.id.message);
                        messageView.setText(message);
                    }
                }
            }
        });
    }

    private void getCheckInfo() {
        // Check-in status is requested only for logged-in users. The dialog opens only when the
        // response contains "addCoinNumber", with "checked" saying whether today's check-in is
        // already done.
        if (!AuthorityUtil.isAnonymousLogin()) {
            UserService.instance().getCheckInInfo(this, CommonUtils.getUserId(this), new Function<String>() {
                @Override
                public void apply(String t) {
                    if (!TextUtils.isEmpty(t)) {
                        JSONObject jo = JSONObject.parseObject(t);
                        if (jo.containsKey("addCoinNumber")) {
                            int addCoinNum = jo.getIntValue("addCoinNumber");
                            String message = jo.getString("message");
                            boolean checked = jo.getBooleanValue("checked");

                            showCheckinDialog(checked, message, addCoinNum);
                        }
                    }
                }
            });
        }
    }

    private void showCheckinDialog(boolean checked, String message, int addCoinNumber) {
        AlertDialog.Builder builder;
        //根据安卓版本创建Dialog
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            builder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        } else {
            builder = new AlertDialog.Builder(MainActivity.this);

        }

        final View view = MainActivity.this.getLayoutInflater().inflate(R.layout.daily_sign_dialog_layout, null);
        ProgressWebView webview = (ProgressWebView) view.findViewById(R.id.webview);

        final View sign = view.findViewById(R.id.sign_container);

        // An already-checked day leaves the sign area unclickable and hides the coin label.
        sign.setClickable(!checked);

        TextView singTextView = (TextView) view.findViewById(R.id.sign);
        singTextView.setText(checked ? R.string.checkin_checked : R.string.checkin_check);

        final TextView addcoin = (TextView) view.findViewById(R.id.addcoin);
        addcoin.setText(MainActivity.this.getString(R.string.checkin_add_coin, addCoinNumber));
        addcoin.setVisibility(checked ? View.GONE : View.VISIBLE);

        // The click handler is attached only before checking in. It disables further clicks at
        // once, so repeated taps send no more check-in requests, and it starts the coin animation
        // without waiting for the server reply.
        if (!checked) {
            sign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkin(view);
                    sign.setClickable(false);
                    startAnimation(addcoin);
                }
            });
        }

        TextView messageView = (TextView) view.findViewById(R.id.message);
        messageView.setText(message);

        // The embedded page is loaded with caching off and JavaScript on, so each dialog fetches a
        // fresh copy.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrlSelf("http://www.portfolio-app.example/checkin.html", false);

        // The dialog uses the inflated view; it can be cancelled with back, and the close button
        // dismisses it.
        final AlertDialog dialog = builder.setView(view).create();

        dialog.setCancelable(true);

        ImageButton close = (ImageButton) view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    private void startAnimation(final View view) {
        // Only a visible label is animated. It moves up 80 px over 2000 ms with acceleration and
        // is hidden when the animation ends; fillAfter false drops the offset after the run.
        if (view.getVisibility() == View.VISIBLE) {
            //Animation
            TranslateAnimation translate = new TranslateAnimation(0, 0, 0, -80);
            translate.setDuration(2000);
            translate.setFillAfter(false);
            translate.setInterpolator(new AccelerateInterpolator());
            translate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }
            });
            view.startAnimation(translate);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the login listener and logs out of the cloud before the base teardown, then
        // clears UserManager afterwards.
        UserManager.getInstance().unRegister(this);
        LeanCloud.logout(this);
        super.onDestroy();
        UserManager.getInstance().clear();
    }

    @Override
    public void onchanged(boolean longin,boolean isAnonymous) {
        // A login change logs in to the cloud service and a logout logs out; the anonymous flag is
        // not used here.
        if (longin) {
            LeanCloud.login(this);
        } else {
            LeanCloud.logout(this);
        }

    }
}
