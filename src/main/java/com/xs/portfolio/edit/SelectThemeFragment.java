/*
 * Runs the theme step of a multi-step portfolio wizard, where the user picks up to ten themes for
 * a portfolio. The hosting activity, cast to CallBackHander, supplies the cached portfolio details
 * and portfolio, takes back the updated portfolio and moves between steps. On creation the
 * portfolio is loaded from PortfolioService when it has an id, or taken from the cache, and then a
 * search for all themes fills a KeywordsFlow tag cloud shown fifteen words per page, paged by
 * vertical flings. Tapping a keyword or entering a custom theme in a dialog appends it to
 * mThemeList and reveals the next hidden theme button. nextStep and applyTicket write the list
 * back to the portfolio and then advance, save an edit, or create the portfolio on the server.
 */
package com.xs.portfolio.edit;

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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.xs.portfolio.MainActivity;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.NewPortfolioDTO;
import com.xs.portfolio.bean.ThemeDTO;
import com.xs.portfolio.persistence.KeywordsFlow;
import com.xs.portfolio.services.Paginator;
import com.xs.portfolio.services.PortfolioService;
import com.xs.portfolio.services.ThemeService;
import com.xs.portfolio.ui.PortFolioDetailsActivity;
import com.xs.portfolio.ui.UIHelper;
import com.xs.portfolio.ui.wanted.AddWantedActivity;
import com.xs.portfolio.web.Callback;
import com.xs.portfolio.web.Function;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Works only inside an activity that implements CallBackHander, because onCreateView casts
 * getActivity() to it and every step change goes through that callback.
 */
public class SelectThemeFragment extends StepFragment {

    /**
     * 主题按钮数量
     */
    private static final int themeMax = 10;

    /**
     * 关键字个数
     */
    private static final int keywordMax = 24;

    /**
     * Tag cloud view; each page change clears it with rubKeywords, refills it with
     * feedKeywordsFlow and animates it with go2Show.
     */
    private KeywordsFlow keywordsFlow;

    /**
     * Stays null until initTagCloud runs, which is why onTouchEvent checks it first.
     */
    private GestureDetector mGestureDetector;
    /**
     * onCreateView sets its page size to keywordMax, and every theme search passes it.
     */
    private Paginator paginator=new Paginator();

    /***
     * 选中的主题列表
     */
    List<ThemeDTO> mThemeList = new ArrayList<ThemeDTO>(themeMax);
    /**
     * 导航主题按钮容器
     */
    List<Button> mThemeButtonList = new ArrayList<Button>(themeMax);

    int themeIndex = 0;

    private ImageButton mBtnCrateTheme;

    /***
     * 搜索结果关键字列表
     */
    private List<ThemeDTO> keywords=new ArrayList<ThemeDTO>(keywordMax);

    /**
     * 关键字flow起始序号
     */
    int pageKeywords;

    /**
     * The only dialog id that showDialog knows how to build.
     */
    private static final int ID_CREATE_THEME_DIALOG = 0;

    private EditText mSearchTheme;
    /**
     * Stays null until the asynchronous load finishes when portfolioId is nonzero; nextStep and
     * applyTicket dereference it.
     */
    private NewPortfolioDTO mPortfolio;

    /**
     * 传入已经存在的portfolio的id
     */
    long portfolioId;

    //toast
    private Toast mToast;

    TextView noTheme;
    //修改页面跳转相关的参数
    String operator;
    /**
     * When true, initButton hides the ticket button and relabels the next button, and nextStep
     * saves straight to the server instead of advancing.
     */
    boolean isEdit=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Throws ClassCastException if the host activity does not implement CallBackHander.
        callBack=(CallBackHander)getActivity();
        //接受上一步传输过来的信息
        mPortFolioDetails=callBack.getCachedPortFolioDetails();
        fragView=inflater.inflate(R.layout.create_portfolio_select_theme_page,container, false);

        //得到portfolioId
        portfolioId = mPortFolioDetails.getId() ;

        // Keeps each search page at the same size as the keyword list capacity, 24.
        paginator.setPageSize(keywordMax);

        // Both helpers look views up in fragView, so they must run after the layout is inflated
        // above.
        initButton();
        initEditText();
        // A nonzero id means the portfolio already exists; updateUI runs inside the load callback
        // so the theme buttons show the loaded list and not an empty one.
        if (portfolioId != 0) { //此时需异步加载主题列表
            PortfolioService.instance().load(getActivity(), portfolioId, new Function<NewPortfolioDTO>(){
                @Override
                public void apply(NewPortfolioDTO t) {
                    mPortfolio = t;
                    callBack.setCachedPortFolio(mPortfolio);
                    updateUI();
                }
            });
        } else {
            mPortfolio = callBack.getCachedPortFolio();
            updateUI();
        }
        return fragView;
    }

    /**
     * Both steps read mPortfolio or the inflated views, so updateUI is called only once mPortfolio
     * has been set.
     */
    private void updateUI() {
        initTagCloud();
        initThemeList();
    }

    private void initButton() {
        Button applyTicket = (Button) findViewById(R.id.btn_apply_ticket);
        Button nextButton=(Button) findViewById(R.id.btn_cp_next);
        if(isEdit){
            applyTicket.setVisibility(View.GONE);
            nextButton.setText(R.string.finish_txt);
        }
    }

    /**
     * Buttons are registered in order Theme1 to Theme10, so position i in mThemeList always maps
     * to button i; reSetThemeButton and onDeleteTheme rely on that.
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

        if (mPortfolio != null && mPortfolio.getpThemeList() != null) { //主题列表不为空
            mThemeList = mPortfolio.getpThemeList();
            reSetThemeButton();
        }
    }

    /**
     * Writes theme i into button i and makes it visible; it never hides buttons, so callers hide
     * any trailing ones. More than ten themes would overrun mThemeButtonList.
     */
    private void reSetThemeButton() {
        for (int i = 0; i < mThemeList.size(); i++) {
            Button themeButton=mThemeButtonList.get(i);
            themeButton.setText(mThemeList.get(i).getTheme());
            themeButton.setVisibility(View.VISIBLE);
        }
    }

    private void initTagCloud() {
        noTheme = (TextView) findViewById(R.id.no_theme_txt);
        //获取全部的主题列表
        searchTheme("");
        keywordsFlow = (KeywordsFlow) findViewById(R.id.select_theme_keywordsflow);
        keywordsFlow.setDuration(800l);
        //  add listener
        keywordsFlow.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = ((TextView) v).getText().toString();
                // Enforces the ten-theme cap before adding; addTheme itself does not check it.
                if (mThemeList.size() == themeMax) {
                    String error = getResources().getString(R.string.cp_add_theme_max_length_notes);
                    showToast(error);
                } else {
                    // The lookup tries search results first, so a picked keyword keeps its
                    // server-side ThemeDTO rather than a new one.
                    addTheme(findThemeByName(keyword));
                }
            }
        });

        // keywords starts empty, so this feeds nothing until the search reply replaces it and
        // calls zoomIn.
        feedKeywordsFlow(keywordsFlow, keywords);
        keywordsFlow.go2Show(1);

        mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {
                // Flings slower than 100 px/s vertically are consumed without paging.
                if (Math.abs(velocityY) < 100) {
                    return true;
                }
                // A downward drag of more than 200 raw pixels shows the next page; an upward one,
                // below, shows the previous page.
                if (e2.getRawY() - e1.getRawY() > 200) {
                    zoomOut();
                    return true;
                }
                if (e1.getRawY() - e2.getRawY() > 200) {
                    zoomIn();

                    return true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    /**
     * Returns the first exact name match, searching the current results and then the selected
     * themes, or null when neither has it.
     */
    private ThemeDTO findThemeByName(String name) {
        for (int i = 0; i < keywords.size(); i++) {
            ThemeDTO theme = keywords.get(i);
            if (theme.getTheme().equals(name))
                return theme;
        }
        for (ThemeDTO theme : mThemeList) {
            if (theme.getTheme().equals(name))
                return theme;
        }
        return null;
    }


    /**
     * Any id other than ID_CREATE_THEME_DIALOG leaves dialog null, so nothing is shown.
     */
    protected void showDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case ID_CREATE_THEME_DIALOG: {
                dialog = createAddThemeDialog();
                break;
            }
        }

        if (dialog != null) {
            dialog.show();
        }
    }

    private Dialog createAddThemeDialog() {
        final EditText input = new EditText(getActivity());

        AlertDialog.Builder setAddtheme;
        // The builder constructor that takes a theme exists from API level 11, so older devices
        // use the default style.
        if (Build.VERSION.SDK_INT > 10) {
            setAddtheme = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        } else {
            setAddtheme = new AlertDialog.Builder(getActivity());
        }
        setAddtheme.setTitle("添加自定义主题").setView(input).setCancelable(true)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String value = input.getText().toString();
                        // Empty input adds nothing; the dialog still closes because AlertDialog
                        // buttons dismiss it. Input is not trimmed, so a lone space is accepted.
                        if (value.length() == 0) {
                            return;
                        }

                        // Checks for duplicates so the message names the typed value; addTheme
                        // repeats the same check.
                        if (mThemeList.size() > 0) {
                            for (ThemeDTO theme : mThemeList) {
                                if (theme.getTheme().equals(value)) {
                                    showToast(value + "已经添加,无需重复添加");
                                    return;
                                }
                            }
                        }
                        ThemeDTO theme = new ThemeDTO();
                        theme.setTheme(value);
                        // Custom themes get id 0, unlike themes picked from the cloud, which carry
                        // the DTO returned by the search.
                        theme.setId(0);
                        addTheme(theme);

                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard through the search field's window token, which shares
                        // the fragment's window.
                        imm.hideSoftInputFromWindow(mSearchTheme.getWindowToken(), 0);

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mSearchTheme.getWindowToken(), 0);

                    }
                });
        return setAddtheme.create();
    }

    /**
     * Rejects a name that is already selected, then fills the first button that is not visible and
     * appends the theme, so list order and button order stay aligned.
     */
    private void addTheme(ThemeDTO theme) {
        for (ThemeDTO themeDTO : mThemeList) {
            if (themeDTO.getTheme().equals(theme.getTheme())) {
                showToast(theme.getTheme() + "已经添加,无需重复添加");
                return;
            }
        }
        for (int i = 0; i < mThemeButtonList.size(); i++) {
            Button themeButton = mThemeButtonList.get(i);
            if (themeButton.getVisibility() != View.VISIBLE) { //如果button对象未被显示
                themeButton.setText(theme.getTheme());
                themeButton.setVisibility(View.VISIBLE);
                break;
            }
        }
        mThemeList.add(theme);
    }

    @Override
    public void showToast(String text) {
        // One Toast is reused, so a new message replaces the one on screen instead of queueing
        // behind it.
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
    * 返回时调用
    */
    @Override
    public void onBackPressed() {
        // Cancels any pending message so it does not stay over the previous step.
        cancelToast();
        onClickBack(null);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Moves one page back. After a new search pageKeywords is -1, so it becomes 0 and page one is
     * drawn; at 0 it returns without redrawing.
     */
    private void zoomIn() {
        if (pageKeywords < 0) {
            pageKeywords = 0;
        } else if (0 < pageKeywords) {
            pageKeywords--;
        } else
            return;
        keywordsFlow.rubKeywords();
        feedKeywordsFlow(keywordsFlow, keywords);
        keywordsFlow.go2Show(1);
    }

    /**
     * Moves one page forward only while later keywords remain: with 24 keywords, page 0 goes to 1
     * because 15 < 24, and page 1 stops because 30 < 24 is false.
     */
    private void zoomOut() {
        if(pageKeywords<0){
            pageKeywords=0;
        }else if ((pageKeywords+1)*15 < keywords.size()) {
            pageKeywords++;
        }else
            return;

        keywordsFlow.rubKeywords();
        feedKeywordsFlow(keywordsFlow, keywords);
        keywordsFlow.go2Show(2);

    }

    /**
     * Feeds the slice for the current page of fifteen. With 24 keywords on page 1, 24 < 30, so
     * temp is 24 - 15 = 9 and indices 15 to 23 are fed; on page 0, temp is 15 and indices 0 to 14
     * are fed.
     */
    private void feedKeywordsFlow(KeywordsFlow keywordsFlow, List<ThemeDTO> keywords) {
        if (keywords.size() > 0) {
            Random random = new Random();
            int temp = keywords.size() < (pageKeywords+1)*15 ? (keywords.size()-pageKeywords*15) : 15;
            int end=temp + pageKeywords * 15;
            for (int i = pageKeywords * 15; i < end; i++) {
                String tmp = keywords.get(i).getTheme();
                keywordsFlow.feedKeyword(tmp);
            }
        }

    }

    private void initEditText() {
        mSearchTheme = (EditText) findViewById(R.id.theme_search_et);
        mSearchTheme.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard search action is handled and consumed; returning false lets
                // other actions follow their default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    searchTheme(mSearchTheme.getText().toString());
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchTheme.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        final ImageView btnClearSearch = (ImageView) findViewById(R.id.btn_clear_search);
        btnClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also fires afterTextChanged, which searches again; searchSeq
                // makes sure only the latest reply is drawn.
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
                // The clear button is shown only while there is text to clear.
                if (s.length() == 0) {
                    btnClearSearch.setVisibility(View.GONE);
                } else {
                    btnClearSearch.setVisibility(View.VISIBLE);
                }
                // Each edit starts a search, so several can be in flight at once; older replies
                // are discarded in refresh.
                searchTheme(s.toString());
            }
        });

    }

    /** Number of the latest theme search; replies to older ones are dropped. */
    private int searchSeq = 0;

    private void searchTheme(String symbol) {
        // The number is captured for this request and compared with the field when its reply
        // arrives.
        final int seq = ++searchSeq;
        ThemeService.instance().search(getActivity(), symbol, paginator, new ThemeService.ListCallback(getActivity(),paginator){
            @Override
            public void refresh(ArrayList<ThemeDTO> rs) {
                // Only the reply to the latest search is shown.
                if (seq != searchSeq) {
                    return;
                }
                // An empty result shows the no-theme text and hides the cloud, but keeps the
                // previous keywords list.
                if (rs == null || rs.size()==0){ //没有搜索到主题列表
                   noTheme.setVisibility(View.VISIBLE);
                    keywordsFlow.setVisibility(View.GONE);
                }else {
                    noTheme.setVisibility(View.GONE);
                    keywordsFlow.setVisibility(View.VISIBLE);
                    keywords = rs;
                    // Set to -1 so zoomIn's first branch resets it to 0 and redraws; starting from
                    // 0 would take the return branch and leave the old cloud.
                    pageKeywords=-1;

                    zoomIn();
                }
            }
        });
    }

    public void onClickBack(View view) {
        callBack.goToPreviousStep();
    }

    /**
     * Sets progress to 70 when themes are chosen, otherwise 30, creates the portfolio with the
     * flag false, then opens AddWantedActivity with the id read from the reply key protofilioID,
     * the name and the head icon.
     */
    public void applyTicket(View view){
        if (mThemeList.size() > 0) {
            mPortfolio.setProgress(70);
        } else {
            mPortfolio.setProgress(30);

        }
        mPortfolio.setpThemeList(mThemeList);

        PortfolioService.instance().create(getActivity(), mPortfolio, false, new Callback.StringCallback(getActivity()){

            @Override
            protected void success(String s) {

                Long portfolioId =JSON.parseObject(s).getLong("protofilioID");
                String portfolioName=mPortfolio.getName();
                String imgUrl=mPortfolio.getHeadIcon();
                Intent intent=new Intent(getActivity(), AddWantedActivity.class);
                intent.putExtra("portfolioId",portfolioId);
                intent.putExtra("portfolioName",portfolioName);
                intent.putExtra("imgUrl",imgUrl);
                UIHelper.showActivityWithFinish(getActivity(),intent);
            }

            @Override
            protected boolean error(VolleyError error, String msg) {
                return super.error(error, msg);
            }
        } );


    }

    public void onThemeSupport(View view) {}

    /**
     * The dialog opens only below the ten-theme cap; at the cap the same notice as a cloud tap is
     * shown.
     */
    public void onAddTheme(View view) {
        if (mThemeList.size() < themeMax) {
            showDialog(ID_CREATE_THEME_DIALOG);
        } else {
            String error = getResources().getString(R.string.cp_add_theme_max_length_notes);
            showToast(error);
        }
    }

    private ThemeDTO findThemeByNameFromThemeList(String name) {
        for (ThemeDTO theme : mThemeList)
            if (theme.getTheme().equals(name))
                return theme;
        return null;
    }

    /**
     * Example: with A, B, C in buttons 1 to 3, deleting B hides button 2, the list becomes A, C,
     * reSetThemeButton writes A and C into buttons 1 and 2 and shows them, and button index max -
     * 1 = 2 (Theme3) is hidden.
     */
    public void onDeleteTheme(View view) {
        view.setVisibility(View.INVISIBLE);
        CharSequence theme = ((Button) view).getText();
        ThemeDTO dto = findThemeByNameFromThemeList(theme.toString());
        int max=mThemeList.size();
        mThemeList.remove(dto);
        reSetThemeButton();
        mThemeButtonList.get(max-1).setVisibility(View.INVISIBLE);
    }

    /**
     * 编辑页调整完成后调用
     */
    private Callback.StringCallback getEditAdjustCallback() {
        // On success it refreshes the main screen, then opens the details page with CLEAR_TOP when
        // operator is "edit", or otherwise MainActivity on the my-portfolio tab; on failure it
        // shows a long toast before the default handling.
        return new Callback.StringCallback(getActivity()){
            @Override
            protected void success(String s) {
                //编辑成功刷新界面
                MainActivity.updateFragment();
                //如果由编辑作品集开启就直接返回作品集详情页面
                Intent intent= null;
                // Comparing from the literal keeps a null operator on the MainActivity branch.
                if("edit".equals(operator)){
                    callBack.setCachedPortFolio(mPortfolio); //retrun to detail page
                    intent = new Intent(getActivity(), PortFolioDetailsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    UIHelper.showActivityWithFinish(getActivity(),intent);
                }else {
                    intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra(MainActivity.FRAGMENT_INDEX, MainActivity.FRAGMENT_INDEX_MYPORFOLIO);
                    UIHelper.showActivityWithFinish(getActivity(),intent);
                }

            }

            @Override
            protected boolean error(VolleyError error, String msg) {
                Toast.makeText(getActivity(),R.string.failed_ajust,Toast.LENGTH_LONG).show();

                return super.error(error, msg);
            }
        };
    }

    /**
     * The theme list is written back first in both paths; edit mode saves with the flag true,
     * while the wizard sets progress, caches the portfolio and advances.
     */
    public void nextStep(View view) {
        mPortfolio.setpThemeList(mThemeList);
        if(isEdit){ //编辑时直接添加到portfolio中
            Callback.StringCallback stringCallBack = getEditAdjustCallback();
            PortfolioService.instance().create(getActivity(), mPortfolio, true, stringCallBack);
        }else {
            if (mThemeList.size() > 0) {
                mPortfolio.setProgress(70);
            } else {
                mPortfolio.setProgress(30);

            }
            callBack.setCachedPortFolio(mPortfolio);
            callBack.goToNextStep();
        }
    }
}
