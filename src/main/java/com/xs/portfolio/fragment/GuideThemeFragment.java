/*
 * Lets the user pick up to ten themes. A search box queries ThemeService, and the matching themes
 * appear in a KeywordsFlow tag cloud, fifteen per page. Tapping a tag, or naming a custom theme in
 * a dialog, adds it to mThemeList and reveals the next hidden theme button; tapping a theme button
 * removes that theme. Once the user profile loads, reSetThemeButton replaces mThemeList with the
 * profile's themes and fills the buttons. Vertical flings on the cloud move between pages. onDone
 * returns mThemeList to the host activity, and saveToServer sends mUserData through UserService.
 */
package com.xs.portfolio.fragment;

import android.app.Activity;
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

import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.ThemeDTO;
import com.xs.portfolio.bean.UserProfileDTO;
import com.xs.portfolio.persistence.BaseFragment;
import com.xs.portfolio.persistence.KeywordsFlow;
import com.xs.portfolio.services.Paginator;
import com.xs.portfolio.services.ThemeService;
import com.xs.portfolio.services.UserService;
import com.xs.portfolio.web.Function;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 提示用户选择主题.
 */
public class GuideThemeFragment extends BaseFragment implements View.OnTouchListener, View.OnClickListener {
    private Context context;
    private GestureDetector mGestureDetector;
    private Toast mToast;
    View fragView;
    private KeywordsFlow keywordsFlow;
    /**
     * Page size handed to the paginator for every search request, and the initial capacity of
     * keywords.
     */
    private static final int keywordMax = 24;
    private Paginator paginator = new Paginator();
    /**
     * Limit on selected themes: both the tag-click handler and onAddTheme refuse to add once
     * mThemeList.size() reaches it.
     */
    private static final int themeMax = 10;
    private static final int ID_CREATE_THEME_DIALOG = 0;

    /**
     * Selected themes, replaced by the profile's themes when the profile arrives in initViewData.
     */
    List<ThemeDTO> mThemeList = new ArrayList<ThemeDTO>(themeMax);
    List<Button> mThemeButtonList = new ArrayList<Button>(themeMax);
    int themeIndex = 0;

    /**
     * Results of the latest non-empty search, the source that feedKeywordsFlow pages through.
     */
    private List<ThemeDTO> keywords = new ArrayList<ThemeDTO>(keywordMax);

    UserProfileDTO mUserData;
    /**
     * Zero-based index of the cloud page being shown; searchTheme sets it to -1 so that the
     * following zoomIn moves it to 0.
     */
    int pageKeywords;
    TextView noTheme;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        super.onCreate(savedInstanceState);

        fragView = inflater.inflate(R.layout.fragment_guide_user_theme, container, false);

        paginator.setPageSize(keywordMax);

        ImageButton themeAdd = (ImageButton) fragView.findViewById(R.id.Theme_add);
        themeAdd.setOnClickListener(this);


        // initThemeList fills mThemeButtonList before initViewData starts the profile load, whose
        // callback indexes into that list.
        initEditText();
        initTagCloud();
        initThemeList();
        initViewData();

        return fragView;
    }

    private void initViewData() {
        showProgressDialog();
        // When the current user's profile arrives, the progress dialog is dismissed and its themes
        // are written onto the buttons.
        UserService.instance().loadProfile(getActivity(), CommonUtils.getUserId(getActivity()), new Function<UserProfileDTO>() {
            @Override
            public void apply(UserProfileDTO data) {
                dismissProgressDialog();
                mUserData = data;
                reSetThemeButton();
            }

        });
    }

    /**
     * Posts mUserData through UserService.profile and toasts the Boolean outcome; the toast is
     * skipped when getActivity() is null, i.e. the fragment is no longer attached.
     */
    public void saveToServer(){
        UserService.instance().profile(getActivity(), mUserData, new Function<Boolean>() {
            @Override
            public void apply(Boolean t) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), t ? "主题保存成功!" : "主题保存失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Theme栏的主题按钮
     */
    private void initThemeList() {
        // All eleven buttons route taps to onClick, where a theme button tap deletes its theme.
        fragView.findViewById(R.id.Theme1).setOnClickListener(this);
        fragView.findViewById(R.id.Theme2).setOnClickListener(this);
        fragView.findViewById(R.id.Theme3).setOnClickListener(this);
        fragView.findViewById(R.id.Theme4).setOnClickListener(this);
        fragView.findViewById(R.id.Theme5).setOnClickListener(this);
        fragView.findViewById(R.id.Theme6).setOnClickListener(this);
        fragView.findViewById(R.id.Theme7).setOnClickListener(this);
        fragView.findViewById(R.id.Theme8).setOnClickListener(this);
        fragView.findViewById(R.id.Theme9).setOnClickListener(this);
        fragView.findViewById(R.id.Theme10).setOnClickListener(this);
        fragView.findViewById(R.id.Theme11).setOnClickListener(this);

        // Only Theme1 to Theme10 are kept, matching themeMax; list order is the order in which
        // themes fill the buttons.
        mThemeButtonList.add(((Button) fragView.findViewById(R.id.Theme1)));
        mThemeButtonList.add(((Button) fragView.findViewById(R.id.Theme2)));
        mThemeButtonList.add(((Button) fragView.findViewById(R.id.Theme3)));
        mThemeButtonList.add(((Button) fragView.findViewById(R.id.Theme4)));
        mThemeButtonList.add(((Button) fragView.findViewById(R.id.Theme5)));
        mThemeButtonList.add(((Button) fragView.findViewById(R.id.Theme6)));
        mThemeButtonList.add(((Button) fragView.findViewById(R.id.Theme7)));
        mThemeButtonList.add(((Button) fragView.findViewById(R.id.Theme8)));
        mThemeButtonList.add(((Button) fragView.findViewById(R.id.Theme9)));
        mThemeButtonList.add(((Button) fragView.findViewById(R.id.Theme10)));



    }

    /**
     * For each index i below mThemeList.size(), writes theme i onto button i and shows it; buttons
     * past the list size are left untouched, so onDeleteTheme hides the one left over.
     */
    private void reSetThemeButton() {
        mThemeList = mUserData.getThemes();
        for (int i = 0; i < mThemeList.size(); i++) {
            Button btn = mThemeButtonList.get(i);
            btn.setText(mThemeList.get(i).getTheme());
            btn.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 关键字
     */
    private void initTagCloud() {
        noTheme = (TextView) fragView.findViewById(R.id.no_theme_txt);
        // An empty query loads an initial set of themes for the cloud.
        searchTheme("");

        keywordsFlow = (KeywordsFlow) fragView.findViewById(R.id.select_theme_keywordsflow);
        keywordsFlow.setOnTouchListener(this);
        keywordsFlow.setDuration(800l);
        keywordsFlow.setOnItemClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tapped tag is a TextView holding the theme name, which is looked up again to
                // get its ThemeDTO, so a theme from the search keeps its server-side id.
                String keyword = ((TextView) v).getText().toString();
                if (mThemeList.size() == themeMax) {
                    String toastNotesString = getResources().getString(R.string.cp_add_theme_max_length_notes);
                    showToast(toastNotesString);
                }
                else  {
                    addTheme(findThemeByName(keyword));
                }
            }
        });
        // Feeds the current page, which holds nothing until a search reply has filled keywords,
        // and shows it with argument 1, the same one zoomIn uses.
        feedKeywordsFlow(keywordsFlow, keywords);
        keywordsFlow.go2Show(1);

        // Receives every touch on the cloud through onTouch.
        mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings slower than 100 px/s vertically are consumed without changing page.
                if(Math.abs(velocityY) < 100) {
                    return true;
                }

                // A fling ending more than 200 px below where it started goes to the next page,
                // and one ending more than 200 px above goes back a page. For example, y 300 to
                // 600 gives +300, so zoomOut runs.
                if ((e2.getRawY() - e1.getRawY()) > 200) {
                    zoomOut();
                } else if ((e1.getRawY() - e2.getRawY()) > 200) {
                    zoomIn();
                } else {
                    // Flings with less than 200 px of vertical travel fall through to the default
                    // handling.
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
                return true;
            }
        });
    }

    /**
     * Searches the current results first and then the selected themes; the first exact,
     * case-sensitive name match wins, and null comes back if neither holds the name.
     */
    private ThemeDTO findThemeByName(String name){
        for(int i =0; i < keywords.size(); i++){
            ThemeDTO dto = keywords.get(i);
            if(dto.getTheme().equals(name))
                return dto;
        }
        for(ThemeDTO dto : mThemeList){
            if(dto.getTheme().equals(name))
                return dto;
        }
        return null;
    }


    /**
     * Show dialog by id
     */
    private void showDialog(int id) {
        // Maps a dialog id to its builder; an unknown id leaves dialog null and nothing is shown.
        Dialog dialog = null;
        switch(id){
            case ID_CREATE_THEME_DIALOG:
                dialog = createAddThemeDialog();
                break;
            default:
                break;
        }
        if (null != dialog) {
            dialog.show();
        }
    }

    private Dialog createAddThemeDialog(){
        final EditText input = new EditText(getActivity());
        AlertDialog.Builder addThemeDialog;
        // The two-argument builder with THEME_HOLO_LIGHT needs API 11 or later; older devices get
        // the default builder.
        if(Build.VERSION.SDK_INT > 10){
            addThemeDialog = new AlertDialog.Builder(getActivity(),
                    android.app.AlertDialog.THEME_HOLO_LIGHT);
        }
        else
            addThemeDialog = new AlertDialog.Builder(getActivity());
        addThemeDialog
                .setTitle("添加自定义主题")
                .setView(input)
                .setCancelable(true)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String theme = input.getText().toString();
                                // Empty input does nothing, and the dialog simply closes.
                                if (theme.length() == 0) {
                                    return;
                                }
                                // Rejects a name already selected, by exact match, with the same
                                // toast that addTheme uses.
                                search:{
                                    if (mThemeList.size() > 0) {
                                        for(ThemeDTO t : mThemeList){
                                            if(t.getTheme().equals(theme)){
                                                showToast(theme + "已经添加,无需重复添加");
                                                return;
                                            }
                                        }
                                    }
                                }
                                ThemeDTO t = new ThemeDTO();
                                t.setTheme(theme);
                                // Custom themes are built locally with id 0 instead of coming from
                                // the search results.
                                t.setId(0);
                                addTheme(t);
                                // Hides the soft keyboard using the window token of mSearchTheme.
                                InputMethodManager imm = (InputMethodManager) context
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(
                                        mSearchTheme.getWindowToken(), 0);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel closes the dialog and hides the keyboard the same way the OK path
                        // does.
                        dialog.cancel();
                        InputMethodManager imm = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                mSearchTheme.getWindowToken(), 0);
                    }
                });
        return addThemeDialog.create();
    }

    /**
     * Rejects an exact duplicate name. Otherwise it writes the name onto the first button that is
     * not VISIBLE (INVISIBLE or GONE) and appends the theme to mThemeList. Callers check themeMax
     * before calling.
     */
    private void addTheme(ThemeDTO theme) {
        for(ThemeDTO t : mThemeList){
            if(t.getTheme().equals(theme.getTheme())){
                showToast(theme.getTheme() + "已经添加,无需重复添加");
                return;
            }
        }
        for(int i = 0; i < mThemeButtonList.size(); i++){
            Button btn = mThemeButtonList.get(i);
            if(btn.getVisibility() != View.VISIBLE){
                btn.setText(theme.getTheme());
                btn.setVisibility(View.VISIBLE);
                break;
            }
        }

        mThemeList.add(theme);
    }

    @Override
    public void showToast(String content) {

        // One Toast is reused, so a new message replaces the text on screen instead of queuing
        // behind it.
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(content);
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
     * Every touch goes to the gesture detector. Returning false lets KeywordsFlow still handle the
     * event, so tag taps keep working.
     */
    public boolean onTouch(View v, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return false;
    }
    /**
     * 顺序切换一组关键词
     */
    private void zoomIn() {
        // Steps back one page. From -1, as set by searchTheme, it goes to page 0 and redraws; on
        // page 0 it returns without redrawing.
        if(pageKeywords < 0)
            pageKeywords = 0;
        else if(pageKeywords > 0)
            pageKeywords--;
        else
            return;
        // Clears the tags already shown before feeding the new page.
        keywordsFlow.rubKeywords();
        feedKeywordsFlow(keywordsFlow, keywords);
        keywordsFlow.go2Show(1);
    }

    /**
     * 逆序切换一组关键词
     */
    private void zoomOut() {
        // Advances only while another page exists, i.e. (page+1)*15 < results. With 24 results,
        // page 0 checks 15 < 24 and moves to page 1; page 1 checks 30 < 24 and stays.
        if(pageKeywords < 0)
            pageKeywords = 0;
        else if((pageKeywords + 1) * 15 < keywords.size())
            pageKeywords++;
        else
            return;
        keywordsFlow.rubKeywords();
        feedKeywordsFlow(keywordsFlow, keywords);
        // Shows the new page with argument 2 where zoomIn uses 1.
        keywordsFlow.go2Show(2);
    }

    /**
     * 每组关键词的数量
     */
    private static final int MAX = 15;
    /**
     * 当前组关键词
     */
    private void feedKeywordsFlow(KeywordsFlow keywordsFlow, List<ThemeDTO> data) {
        // Feeds the slice from page*MAX of at most MAX items; the last page is partial. With 24
        // items, page 1 feeds indices 15 to 23 (size 24 - 15 = 9). Empty data feeds nothing.
        int size = 0;
        if(data.size() > 0) {
            if(data.size() < (pageKeywords + 1) * MAX)
                size = data.size() - pageKeywords*MAX;
            else
                size = MAX;

            int startIndex = pageKeywords*MAX;
            for (int i = startIndex; i < startIndex+size; i++) {
                String temp = data.get(i).getTheme();
                keywordsFlow.feedKeyword(temp);
            }
        }
    }
    private EditText mSearchTheme;
    private void initEditText(){
        mSearchTheme = (EditText)fragView.findViewById(R.id.theme_search_et);
        mSearchTheme.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action runs a search with the box text and hides the
                // keyboard; returning true consumes the action, and other actions return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchTheme(mSearchTheme.getText().toString());
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchTheme.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        final ImageView btnClearSearch = (ImageView)fragView.findViewById(R.id.btn_clear_search);
        btnClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText also fires afterTextChanged, which searches "" as well; searchSeq makes
                // only the reply to the later of the two calls count.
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
                // The clear button is shown only while the box has text, and every edit starts a
                // new search.
                if(s.length() == 0){
                    btnClearSearch.setVisibility(View.GONE);
                }else{
                    btnClearSearch.setVisibility(View.VISIBLE);
                }
                searchTheme(s.toString());
            }
        });
    }

    /** Number of the latest theme search; replies to older ones are dropped. */
    private int searchSeq = 0;

    private void searchTheme(String symbol) {
        // Each call takes a new number. Typing "a" then "ab" gives 1 and 2, so a late reply to the
        // first sees searchSeq 2 and is dropped.
        final int seq = ++searchSeq;
        ThemeService.instance().search(getActivity(), symbol, paginator, new ThemeService.ListCallback(getActivity(), paginator) {
            @Override
            public void refresh(ArrayList<ThemeDTO> result) {
                // Only the reply to the latest search is shown.
                if (seq != searchSeq) {
                    return;
                }
                // With no results, the cloud is hidden and no_theme_txt is shown; keywords and the
                // page index keep their old values.
                if(result == null || result.size() == 0) {
                    noTheme.setVisibility(View.VISIBLE);
                    keywordsFlow.setVisibility(View.GONE);
                }
                else {
                    noTheme.setVisibility(View.GONE);
                    keywordsFlow.setVisibility(View.VISIBLE);
                    // New results replace keywords; setting the page to -1 and calling zoomIn
                    // lands on page 0 and redraws the cloud.
                    keywords = result;
                    pageKeywords = -1;
                    zoomIn();
                }
            }
        });
    }


    /**
     * 点击＋号按钮， 添加主题
     * @param v
     */
    public void onAddTheme(View v) {
        // The add dialog opens only while fewer than themeMax themes are selected; otherwise the
        // limit message is toasted.
        if (mThemeList.size() < themeMax)
            showDialog(ID_CREATE_THEME_DIALOG);
        else {
            String toastNotesString = getResources().getString(R.string.cp_add_theme_max_length_notes);
            showToast(toastNotesString);
        }
    }

    /**
     * Exact name match among the selected themes only; returns null when none matches.
     */
    private ThemeDTO findThemeByNameFromThemeList(String name){
        for(ThemeDTO dto : mThemeList){
            if(dto.getTheme().equals(name))
                return dto;
        }
            return null;
    }

    /**
     * 点击主题按钮，　删除主题
     * @param v
     */
    public void onDeleteTheme(View v) {
        // Removes the tapped theme and then compacts the buttons. With themes A, B, C and B
        // tapped, the list becomes A, C, buttons 0 and 1 show A and C, and button 2 is hidden.
        v.setVisibility(View.INVISIBLE);
        CharSequence theme = ((Button) v).getText();
        ThemeDTO dto = findThemeByNameFromThemeList(theme.toString());
        int size = mThemeList.size();
        mThemeList.remove(dto);
        reSetThemeButton();
        // size was read before the removal, so size-1 is the old last slot, which no theme uses
        // any more.
        mThemeButtonList.get(size-1).setVisibility(View.INVISIBLE);
    }

    public void onDone(View v) {
        Intent i = new Intent();
        // Returns the selected themes to the host activity under "themes" with RESULT_OK, then
        // finishes it.
        i.putExtra("themes", (Serializable)mThemeList);
        getActivity().setResult(Activity.RESULT_OK, i);
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        // The add button opens the add path; any of Theme1 to Theme11 deletes the theme it shows.
        switch (v.getId()){
            case R.id.Theme_add:
                onAddTheme(v);
                break;
            case R.id.Theme1:
            case R.id.Theme2:
            case R.id.Theme3:
            case R.id.Theme4:
            case R.id.Theme5:
            case R.id.Theme6:
            case R.id.Theme7:
            case R.id.Theme8:
            case R.id.Theme9:
            case R.id.Theme10:
            case R.id.Theme11:
                onDeleteTheme(v);
                break;
            default:
                break;
        }
    }
}
