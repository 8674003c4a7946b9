/*
 * Lets the user pick up to ten themes for a portfolio, either by tapping keywords from a server
 * search shown in an animated keyword cloud or by typing a custom theme into a dialog. onCreate
 * reads the portfolio id and operation from the intent, then loads the portfolio from the service
 * or takes the draft held by the application context, and only then fills the cloud and the ten
 * theme buttons. Chosen themes live in mThemeList and are mirrored, in order, by the visible
 * buttons of mThemeButtonList. Vertical flings page through the search results fifteen at a time.
 * On leaving, the list is written back into the portfolio, which is either saved at once (edit
 * modes) or staged in the application context for the next creation step.
 */
package com.xs.portfolio.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.xs.portfolio.AppContext;
import com.xs.portfolio.MainActivity;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.NewPortfolioDTO;
import com.xs.portfolio.bean.ThemeDTO;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.persistence.KeywordsFlow;
import com.xs.portfolio.services.Paginator;
import com.xs.portfolio.services.PortfolioService;
import com.xs.portfolio.services.ThemeService;
import com.xs.portfolio.ui.wanted.AddWantedActivity;
import com.xs.portfolio.web.Function;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 选择主题推荐
 *
 */
public class SelectThemeActivity extends BaseActivity {

    /**
     * Application-wide holder of the portfolio draft that is shared between the creation screens.
     */
    private AppContext appContext;
    /**
     * Built in initTagCloud, so it stays null until the portfolio is known.
     */
    private GestureDetector mGestureDetector;

    /**
     * Set inside the load callback when a portfolio id is given, so handlers that use it assume
     * that load has returned.
     */
    private NewPortfolioDTO mPortfolio;
    private EditText mSearchTheme;
    private ImageButton mBtnCrateTheme;
    /**
     * A single toast is reused so that a new message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast mToast;

    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    private static final int ID_CREATE_THEME_DIALOG = 0;

    // 确保主题的最大数量为十个
    private static final int themeMax = 10;
    // 关键词搜索每页的最大数量
    private static final int keywordMax = 24;

    /**
     * Paging state passed to every theme search; onCreate sets its page size to keywordMax.
     */
    private Paginator paginator = new Paginator();

    TextView noTheme;
    String operator;
    long portfolioId;

    /**
     * Chosen themes; once a portfolio with a theme list is loaded, this field points at that
     * portfolio's own list, so later adds and removals go straight into it.
     */
    List<ThemeDTO> mThemeList = new ArrayList<ThemeDTO>(themeMax);
    /**
     * The ten theme buttons in layout order; after reSetThemeButton, button i shows entry i of
     * mThemeList.
     */
    List<Button> mThemeButtonList = new ArrayList<Button>(themeMax);
    int themeIndex = 0;

    /**
     * Latest accepted search results feeding the cloud; each accepted reply replaces the whole
     * list.
     */
    private List<ThemeDTO> keywords = new ArrayList<ThemeDTO>(keywordMax);
    private KeywordsFlow keywordsFlow;

    // 是否为编辑模式
    boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The operation must be read before initButton, which hides the ticket button and relabels
        // the next button in edit modes.
        super.onCreate(savedInstanceState);

        appContext = (AppContext) getApplication();

        // A missing extra gives 0, which the rest of the class treats as a new portfolio with no
        // saved id.
        portfolioId = getIntent().getLongExtra("portfolio_id", 0L);
        operator = getIntent().getStringExtra("operate");
        // Comparing from the constant side keeps a missing "operate" extra (null) from throwing;
        // any other value means new creation.
        isEdit = "edit".equals(operator) || "copy_edit".equals(operator);

        paginator.setPageSize(keywordMax);
        setContentView(R.layout.create_portfolio_select_theme_page);

        initButton();
        initEditText();

        if(portfolioId != 0L) {
            // updateUI runs only in the callback, so the cloud and theme buttons stay empty until
            // the load returns.
            PortfolioService.instance().load(this, portfolioId, new Function<NewPortfolioDTO>() {
				@Override
				public void apply(NewPortfolioDTO t) {
					mPortfolio = t;
					appContext.setPortfolio(mPortfolio);
					updateUI();
				}
            });
        } else {
            mPortfolio = appContext.getPortfolio();
            updateUI();
        }
    }

    /**
     * Starts the first search and fills the theme buttons from mPortfolio; called once, after the
     * portfolio is available.
     */
    private void updateUI(){
        initTagCloud();
        initThemeList();
    }

    private void initButton(){
        Button applyTicket = (Button) findViewById(R.id.btn_apply_ticket);
        Button nextButton = (Button) findViewById(R.id.btn_cp_next);
        if(isEdit) {
            applyTicket.setVisibility(View.GONE);
            nextButton.setText(R.string.finish_txt);
        }
    }

    /**
     * Collects the ten buttons in order, then shows the portfolio's existing themes on them.
     */
    private void initThemeList() {
        mBtnCrateTheme = (ImageButton) findViewById(R.id.Theme_add);
        mThemeButtonList.add((Button) findViewById(R.id.Theme1));
        mThemeButtonList.add((Button) findViewById(R.id.Theme2));
        mThemeButtonList.add((Button) findViewById(R.id.Theme3));
        mThemeButtonList.add((Button) findViewById(R.id.Theme4));
        mThemeButtonList.add((Button) findViewById(R.id.Theme5));
        mThemeButtonList.add((Button) findViewById(R.id.Theme6));
        mThemeButtonList.add((Button) findViewById(R.id.Theme7));
        mThemeButtonList.add((Button) findViewById(R.id.Theme8));
        mThemeButtonList.add((Button) findViewById(R.id.Theme9));
        mThemeButtonList.add((Button) findViewById(R.id.Theme10));
        // set Theme from NewPortfolioDTO(数据下载完成后)
        if (mPortfolio != null && mPortfolio.getpThemeList() != null){
            // With no portfolio or no theme list, mThemeList stays the empty list created with the
            // field.
            mThemeList = mPortfolio.getpThemeList();
            reSetThemeButton();
        }
    }

    /**
     * Only the first size() buttons are touched; any button past the list keeps its old state, so
     * callers hide leftovers themselves. The list must hold at most ten entries, one per button.
     */
    private void reSetThemeButton(){
        for(int i=0; i < mThemeList.size(); i++){
            Button themeButton = mThemeButtonList.get(i);
            themeButton.setText(mThemeList.get(i).getTheme());
            themeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the keyword cloud: starts an empty search, routes keyword taps to addTheme, feeds
     * any keywords already held and installs the fling detector used for paging.
     */
    private void initTagCloud() {
        noTheme = (TextView)findViewById(R.id.no_theme_txt);
        // The reply is handled in its callback, which replaces keywords and redraws the cloud;
        // keywords is still empty at this point.
        searchTheme("");

        keywordsFlow = (KeywordsFlow) findViewById(R.id.select_theme_keywordsflow);
        keywordsFlow.setDuration(800L);
        keywordsFlow.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = ((TextView)v).getText().toString();
                // At ten themes a tap only shows the limit message.
                if (mThemeList.size() == themeMax) {
                    String error = getResources().getString(R.string.cp_add_theme_max_length_notes);
                    showToast(error);
                } else {
                    // Looks up the tapped text first among the search results, then among the
                    // chosen themes.
                    ThemeDTO theme = findThemeByName(keyword);
                    addTheme(theme);
                }
            }
        });

        feedKeywordsFlow(keywordsFlow, keywords);
        keywordsFlow.go2Show(1);

        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                boolean result = true;
                // Flings under 100 pixels per second vertically are consumed without paging.
                if (Math.abs(velocityY) < 100.0F){
                    return result;
                }
                // down swipe
                if ((e2.getRawY() - e1.getRawY()) > 200.0F) {
                    zoomOut();
                } else if ((e1.getRawY() - e2.getRawY()) > 200.0F) {    //up swipe
                    zoomIn();
                } else {
                    result = super.onFling(e1, e2, velocityX, velocityY);
                }
                return result;
            }
        });
    }

    /**
     * Returns the first exact, case-sensitive name match, or null when neither list has the name.
     */
    private ThemeDTO findThemeByName(String name) {
        ThemeDTO theme = null;
        for(int i=0;i<keywords.size();i++) {
            theme = keywords.get(i);
            if(theme.getTheme().equals(name)) {
                return theme;
            }
        }
        for(ThemeDTO t : mThemeList) {
            if(t.getTheme().equals(name)) {
                return t;
            }
        }
        return null;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case ID_CREATE_THEME_DIALOG:
                dialog = createAddThemeDialog();
                break;
        }
        return dialog;
    }

    private Dialog createAddThemeDialog() {
        final EditText input = new EditText(this);
        AlertDialog.Builder builder;
        // The builder constructor taking a theme exists only from API 11, so older devices get the
        // default style.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
        	builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        }else{
        	builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("添加自定义主题").setView(input).setCancelable(true)
        .setPositiveButton("确定",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    String themeName = input.getText().toString();
                    // Empty input closes the dialog without adding anything.
                    if (themeName.length() == 0) {
                        return;
                    }
                    //判断是否有重复
                    if (mThemeList.size() > 0) {
                        for (ThemeDTO t : mThemeList) {
                            if (t.getTheme().equals(themeName)) {
                                showToast(themeName + "已经添加,无需重复添加");
                                return;
                            }
                        }
                    }

                    // Custom themes are built locally with id 0 instead of being taken from the
                    // search results.
                    int themeId = 0;
                    ThemeDTO theme = new ThemeDTO();
                    theme.setTheme(themeName);
                    theme.setId(themeId);
                    addTheme(theme);

                    // The keyboard is hidden through the search field's window token, which
                    // belongs to the same window as the activity.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchTheme.getWindowToken(), 0);
                }
            }
        ).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchTheme.getWindowToken(), 0);
                }
            }
        );
        return builder.create();
    }

    /**
     * Rejects a name already chosen, then writes the theme onto the first button that is not
     * VISIBLE and appends it to mThemeList. Callers check the ten-theme limit before calling.
     */
    private void addTheme(ThemeDTO theme) {
        //判断是否有重复
        for (ThemeDTO t : mThemeList) {
            if (t.getTheme().equals(theme.getTheme())) {
                showToast(theme.getTheme() + "已经添加,无需重复添加");
                return;
            }
        }

        for (int i = 0; i < mThemeButtonList.size(); i++) {
            Button themeButton = mThemeButtonList.get(i);
            if (themeButton.getVisibility() != View.VISIBLE) {
                themeButton.setText(theme.getTheme());
                themeButton.setVisibility(View.VISIBLE);
                break;
            }
        }

        mThemeList.add(theme);
    }

    @Override
    public void showToast(String text) {
        // Reuses the one toast so rapid messages do not pile up.
        if (mToast == null) {
            mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    @Override
    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        cancelToast();
        onClickBack(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are passed to the detector only once initTagCloud has created it.
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Moves the cloud to the previous page of fifteen keywords. A negative page, set by
     * searchTheme after new results, resets to page 0 and redraws; at page 0 it returns without
     * redrawing.
     */
    private void zoomIn() {
        if(pageKeywords < 0) {
            pageKeywords = 0;
        } else if (pageKeywords > 0) {
            pageKeywords--;
        } else {
            return ;
        }
        // The cloud is cleared before feeding so pages do not mix.
        keywordsFlow.rubKeywords();
        feedKeywordsFlow(keywordsFlow, keywords);
        keywordsFlow.go2Show(1);
    }
    /**
     * Advances only when another page exists. Example: with 40 keywords, page 1 gives (1+1)*15 =
     * 30 < 40, so page 2 is shown; from page 2, 45 < 40 fails and nothing changes.
     */
    private void zoomOut() {
        if(pageKeywords < 0) {
            pageKeywords = 0;
        } else if ((pageKeywords+1)*15 < keywords.size()){
            pageKeywords++;
        } else {
            return ;
        }
        keywordsFlow.rubKeywords();
        feedKeywordsFlow(keywordsFlow, keywords);
        keywordsFlow.go2Show(2);
    }

    /**
     * Current cloud page, starting at 0; searchTheme sets it to -1 so zoomIn redraws from page 0.
     */
    int pageKeywords;

    /**
     * feed KeywordsFlow
     */
    private void feedKeywordsFlow(KeywordsFlow keywordsFlow, List<ThemeDTO> arr) {
        // An empty list leaves the cloud as it is.
        if(arr.size() <= 0) {
            return ;
        }

        String tmp ;
        Random random = new Random();

        // Items on this page: the rest of the list on the last page, otherwise 15. Example: 40
        // keywords at page 2 gives 40 < 45, so len = 40 - 30 = 10 and entries 30 to 39 are fed.
        int len = arr.size() < (pageKeywords+1)*15 ? arr.size() - pageKeywords*15 : 15;
        for (int i = pageKeywords*15, tMax = pageKeywords*15 + len; i < tMax; i++) {
            tmp = arr.get(i).getTheme();
            keywordsFlow.feedKeyword(tmp);
        }
    }

    /**
     * Wires the search field: the keyboard search action, the clear button and every text change
     * each start a search.
     */
    private void initEditText(){
        mSearchTheme = (EditText) findViewById(R.id.theme_search_et);
        mSearchTheme.setOnEditorActionListener(new TextView.OnEditorActionListener() { // 软键盘回车事件监听
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only the search action is consumed; other editor actions keep their default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchTheme(mSearchTheme.getText().toString());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchTheme.getWindowToken(), 0);
                    result = true;
                }
                return result;
            }
        });

        // 删除按钮绑定事件
        final ImageView btnClearSearch = (ImageView) findViewById(R.id.btn_clear_search);
        btnClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires afterTextChanged, which starts another empty
                // search; only the later reply is shown.
                mSearchTheme.setText("");
                searchTheme("");
            }
        });

        mSearchTheme.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the field holds text.
                if (s.length() == 0){
                    btnClearSearch.setVisibility(View.GONE);
                } else {
                    btnClearSearch.setVisibility(View.VISIBLE);
                }

                searchTheme(s.toString());
            }
        });
    }

    /** Number of the latest theme search; replies to older ones are dropped. */
    private int searchSeq = 0;

    /**
     * Each call bumps searchSeq and captures the new value in the callback. Example: typing "a"
     * then "ab" sends searches 1 and 2; if the reply to 1 arrives last, 1 != 2 and it is ignored.
     * An empty reply hides the cloud and shows the no-theme text.
     */
    private void searchTheme(String symbol){
        final int seq = ++searchSeq;
        ThemeService.instance().search(this, symbol, paginator, new ThemeService.ListCallback(this, paginator){
			@Override
			public void refresh(ArrayList<ThemeDTO> rs) {
				// Only the reply to the latest search is shown.
				if (seq != searchSeq) {
					return;
				}
				if(rs == null || rs.size() == 0) {
                    noTheme.setVisibility(View.VISIBLE);
                    keywordsFlow.setVisibility(View.GONE);
                } else {
                    noTheme.setVisibility(View.GONE);
                    keywordsFlow.setVisibility(View.VISIBLE);
                    keywords = rs;
                    // -1 sends zoomIn into its reset branch, which clears the cloud and feeds page
                    // 0 of the new results.
                    pageKeywords = -1;
                    zoomIn();
                }
			}
        });
    }

    /**
     * With a saved portfolio id the screen just closes; for a new portfolio the previous creation
     * screen is opened and this one stays on the stack.
     */
    public void onClickBack(View view) {
        if(portfolioId != 0L) {
            // Edit the portfolio
            finish();
        } else {
            UIHelper.showActivityWithoutFinish(this, CreatePortfolioActivity.class);
        }
    }

    /**
     * Sets progress to 70 with themes and 30 without, stores the themes and creates the portfolio
     * with the flag false. On success it opens AddWantedActivity with the new id, name and head
     * icon, then clears the draft so the next creation starts empty.
     */
    public void applyTicket(View view) {
        if(mThemeList.size() > 0) {
            mPortfolio.setProgress(70);
        } else {
        	mPortfolio.setProgress(30);
        }
        mPortfolio.setpThemeList(mThemeList);
        PortfolioService.instance().create(this, mPortfolio, false, new com.xs.portfolio.web.Callback.StringCallback(this){
            @Override
            protected void success(String response) {
            	// The new id is read from the reply's protofilioID field.
            	Long portfolioId = JSON.parseObject(response).getLong("protofilioID");
                String portfolioName = mPortfolio.getName();
                String imgUrl = mPortfolio.getHeadIcon();
                Intent intent = new Intent(SelectThemeActivity.this, AddWantedActivity.class);
                intent.putExtra("portfolioId", portfolioId);
                intent.putExtra("portfolioName", portfolioName);
                intent.putExtra("imgUrl", imgUrl);
                UIHelper.showActivityWithFinish(SelectThemeActivity.this, intent);
                appContext.cleanPortFolio();
            }
            @Override
            protected boolean error(VolleyError error, String msg) {
            	return super.error(error, msg);
            }
		});
    }

    public void onThemeSupport(View view) {
    }

    /**
     * The custom-theme dialog opens only below ten themes; at ten the limit message is shown
     * instead.
     */
    public void onAddTheme(View view) {
        if (mThemeList.size() < themeMax) {
            showDialog(ID_CREATE_THEME_DIALOG);
        } else {
        	String error = getResources().getString(R.string.cp_add_theme_max_length_notes);
            showToast(error);
        }
    }

    /**
     * Exact, case-sensitive match among the chosen themes only; returns null when absent.
     */
    private ThemeDTO findThemeByNameFromThemeList(String name) {
        for (ThemeDTO t : mThemeList) {
            if(t.getTheme().equals(name)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Removes the tapped button's theme, relabels the buttons from the shortened list and hides
     * the button that held the old last entry. Example: themes A, B, C and a tap on B leave A, C
     * on buttons 0 and 1, and index 3 - 1 = 2 is hidden.
     */
    public void onDeleteTheme(View view) {
        // The tapped button is hidden at once; if its index is still within the shortened list,
        // reSetThemeButton shows it again with the theme that moved into it.
        view.setVisibility(View.INVISIBLE);
        Button button = (Button) view;
        CharSequence theme = button.getText();
    	ThemeDTO t = findThemeByNameFromThemeList(theme.toString());
        int max = mThemeList.size();
        //分组数据更新
        mThemeList.remove(t);
        reSetThemeButton();
        //最后一个必定为不可见
        int index = max - 1;
        Button themeButton = mThemeButtonList.get(index);
        themeButton.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Callback shared by the edit-mode saves: on success it refreshes the main screen's fragment
     * and navigates according to operator; on failure it shows a long toast and returns true
     * instead of delegating to the base callback.
     */
    private com.xs.portfolio.web.Callback.StringCallback getEditAdjustCallback() {
    	 return new com.xs.portfolio.web.Callback.StringCallback(this) {
	     		@Override
	             protected void success(String response) {
	     			MainActivity.updateFragment();
	     			// "edit" returns to the details screen, clearing the activities above it; the
	     			// screen is kept and takes the staged portfolio in its onNewIntent.
	     			// "copy_edit" opens the main screen on fragment index 1.
	     			if("edit".equals(operator)) {
	     				appContext.setPortfolio(mPortfolio);
	     				Intent intent = new Intent(SelectThemeActivity.this, PortFolioDetailsActivity.class);
	     	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	     	            UIHelper.showActivityWithFinish(SelectThemeActivity.this, intent);
	     			} else {
	     				Intent intent = new Intent(SelectThemeActivity.this, MainActivity.class);
	     				intent.putExtra(MainActivity.FRAGMENT_INDEX, MainActivity.FRAGMENT_INDEX_MYPORFOLIO);
	     				UIHelper.showActivityWithFinish(SelectThemeActivity.this, intent);
	     				// The copy is saved: the next new portfolio must not start from its draft.
	     				appContext.cleanPortFolio();
	     			}
	     			SelectThemeActivity.this.finish();
	             }
	     		
	     		@Override
	     		protected boolean error(VolleyError error, String msg) {
	     			Toast.makeText(SelectThemeActivity.this, R.string.failed_ajust_common, Toast.LENGTH_LONG).show();
	     			return true;
	     		}
	     	};
    }

    public void nextStep(View view) {
    	// The themes are written back first, so both branches carry the current list.
    	mPortfolio.setpThemeList(mThemeList);
    	// Edit actions save the portfolio directly
    	if (isEdit) {
    		// Edit modes save at once, with the flag true, and leave through the edit callback.
    		com.xs.portfolio.web.Callback.StringCallback stringCallBack = getEditAdjustCallback();
    		PortfolioService.instance().create(this, mPortfolio, true, stringCallBack);
    	} else {
    		// New portfolios get progress 70 with themes and 30 without, and are staged in the
    		// application context for AddStockActivity while this screen stays on the stack.
    		if(mThemeList.size() > 0) {
                mPortfolio.setProgress(70);
            } else {
            	mPortfolio.setProgress(30);
            }
            appContext.setPortfolio(mPortfolio);
            UIHelper.showActivityWithoutFinish(this, AddStockActivity.class);
    	}
    }
}
