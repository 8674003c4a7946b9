/*
 * Lets the user choose up to ten themes, shown on ten fixed buttons, either from a floating
 * keyword cloud filled by server search or from names typed into a dialog. A search runs on each
 * text change, on the keyboard action and on clear. Each search is numbered so that only the
 * latest reply replaces keywords. The cloud then shows its first page of fifteen, and vertical
 * flings step through later pages. mThemeList and the buttons stay aligned, with button i showing
 * entry i. Done returns the list under "themes" with RESULT_OK, and an incoming "themes" extra
 * preloads it.
 */
package com.xs.portfolio.ui.personal;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xs.portfolio.R;
import com.xs.portfolio.bean.ThemeDTO;
import com.xs.portfolio.persistence.KeywordsFlow;
import com.xs.portfolio.services.Paginator;
import com.xs.portfolio.services.ThemeService;
import com.xs.portfolio.ui.UIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectUserThemeActivity extends Activity {

    private EditText mSearchTheme = null;
    TextView  noTheme;
    private Toast mToast;
    private KeywordsFlow keywordsFlow;
    /**
     * Shared by every search call; its page size is set to keywordMax in onCreate, before the
     * first search starts.
     */
    private Paginator paginator = new Paginator();//搜索参数


    /**
     * The ten-entry limit is not enforced here but by the checks in the cloud click handler and in
     * onAddTheme.
     */
    List<ThemeDTO> mThemeList = new ArrayList<ThemeDTO>(10);//已选主题列表
    List<Button> mThemeButtonList = new ArrayList<Button>(10);
    int themeIndex = 0;

    /**
     * keywordMax is the page size sent to the search, while the cloud shows only 15 keywords at a
     * time.
     */
    private static final int   keywordMax = 24;
    private static final int   themeMax = 10;
    private List<ThemeDTO> keywords = new ArrayList<ThemeDTO>(keywordMax);
    private static final int ID_CREATE_THEME_DIALOG = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before initTagCloud, which starts the first search with this paginator.
        paginator.setPageSize(keywordMax);
        setContentView(R.layout.activity_select_user_theme);
        initEditText();
        initTagCloud();
        initThemeList();
    }



    private void initThemeList() {
        mThemeButtonList.add((Button)findViewById(R.id.Theme1));
        mThemeButtonList.add((Button)findViewById(R.id.Theme2));
        mThemeButtonList.add((Button)findViewById(R.id.Theme3));
        mThemeButtonList.add((Button)findViewById(R.id.Theme4));
        mThemeButtonList.add((Button)findViewById(R.id.Theme5));
        mThemeButtonList.add((Button)findViewById(R.id.Theme6));
        mThemeButtonList.add((Button)findViewById(R.id.Theme7));
        mThemeButtonList.add((Button)findViewById(R.id.Theme8));
        mThemeButtonList.add((Button)findViewById(R.id.Theme9));
        mThemeButtonList.add((Button)findViewById(R.id.Theme10));

        Serializable themes = getIntent().getSerializableExtra("themes");

        // The preloaded list may hold at most ten entries, because reSetThemeButton looks up one
        // of the ten buttons by each entry's position.
        if( themes != null && themes instanceof List){
            mThemeList = (List<ThemeDTO>)themes;
            reSetThemeButton();
        }
    }

    /**
     * Only the first size buttons are written and shown; buttons past the end are left as they
     * are, so callers hide any that are stale.
     */
    private void reSetThemeButton(){
        for (int i = 0; i < mThemeList.size(); i++) {
            Button themeButton = mThemeButtonList.get(i);
            themeButton.setText(mThemeList.get(i).getTheme());
            themeButton.setVisibility(View.VISIBLE);
        }
    }
    private void initTagCloud() {
        noTheme = (TextView) findViewById(R.id.no_theme_txt);
        // Starts with an empty query; the reply arrives later through the callback, which replaces
        // keywords and redraws the cloud.
        searchTheme("");

        keywordsFlow = (KeywordsFlow) findViewById(R.id.select_theme_keywordsflow);
        keywordsFlow.setDuration(800l);
        keywordsFlow.setOnItemClickListener(new View.OnClickListener() {//点击主题后的处理事件
            @Override
            public void onClick(View v) {
                String keyword = ((TextView) v).getText().toString();
                // Tapping a keyword at ten chosen themes only shows the limit message.
                if(mThemeList.size() == 10){
                    String error = getResources().getString(R.string.cp_add_theme_max_length_notes);
                    showToast(error);
                }else{
                    addTheme(findThemeByName(keyword));
                }
            }
        });
        // keywords is still empty here, so count stays 0 and nothing is fed until a search reply
        // arrives.
        feedKeywordsFlow(keywordsFlow, keywords);
        keywordsFlow.go2Show(1);

        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Vertical speed under 100 is consumed without action. Otherwise a drag of more
                // than 200 pixels down shows the next page, and one of more than 200 pixels up
                // shows the previous page.
                if (Math.abs(velocityY) < 100) {//竖直速度过小，视为已处理
                    return true;
                }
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
     * Searches current keywords first, then the chosen list, so a chosen custom theme that is not
     * in the cloud can still be matched. Returns null if neither list holds the name.
     */
    private ThemeDTO findThemeByName(String name){
        for (int i = 0; i < keywords.size(); i++) {
            ThemeDTO t = keywords.get(i);
            if(t.getTheme().equals(name)){
                return t;
            }
        }
        for(ThemeDTO t: mThemeList){
            if(t.getTheme().equals(name)){
                return t;
            }
        }
        return null;
    }


    /**
     * showDialog builds each dialog once and reuses it later, so the input field keeps the text
     * from its last use.
     */
    @Override protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case ID_CREATE_THEME_DIALOG:
                dialog = createAddThemeDialog();
                break;
        }
        return dialog;
    }

    private Dialog createAddThemeDialog(){
        final EditText input = new EditText(this);
        AlertDialog.Builder builder ;
        // The two-argument builder with a theme exists only from API 11 on.
        if (Build.VERSION.SDK_INT > 10) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("添加自定义主题").setView(input)
                .setCancelable(true)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final String themeName = input.getText().toString();
                        // An empty name closes the dialog without adding anything.
                        if(themeName.length() == 0){
                            return;
                        }
                        if(mThemeList.size() > 0){
                            for(ThemeDTO t: mThemeList){
                                if(t.getTheme().equals(themeName)){
                                    showToast(themeName+"已经添加,无需重复添加");
                                    return;
                                }
                            }
                        }
                        ThemeDTO theme = new ThemeDTO();
                        theme.setTheme(themeName);
                        // Custom themes carry id 0, which sets them apart from themes that come
                        // from search results.
                        theme.setId(0);
                        addTheme(theme);

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden through the search field's window token.
                        imm.hideSoftInputFromWindow(mSearchTheme.getWindowToken(), 0);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mSearchTheme.getWindowToken(), 0);
                    }
                });

        return builder.create();
    }

    /**
     * Compares by name, not id. It fills the first button that is not visible, whether INVISIBLE
     * or GONE, then appends the theme. It does not check the ten-theme limit itself, so callers
     * must check first.
     */
    private void addTheme(ThemeDTO theme){
        for(ThemeDTO t: mThemeList){
            if(t.getTheme().equals(theme.getTheme())){
                showToast(theme.getTheme()+"已经添加,无需重复添加");
                return;
            }
        }
        for (int i = 0; i < mThemeButtonList.size(); i++) {
            Button themeButton = mThemeButtonList.get(i);
            if(themeButton.getVisibility() != View.VISIBLE){
                themeButton.setText(theme.getTheme());
                themeButton.setVisibility(View.VISIBLE);
                break;
            }
        }

        mThemeList.add(theme);

    }

    /**
     * A single Toast is reused, so a quick second message replaces the first instead of queuing
     * behind it.
     */
    public void showToast(String text) {
        if(mToast == null) {
            mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        }else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public void cancelToast() {
        if (mToast != null)
            mToast.cancel();
    }

    @Override
    public void onBackPressed() {
        cancelToast();
        super.onBackPressed();
    }

    private GestureDetector mGestureDetector;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is ignored, so flings never stop the default handling.
        mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Index of the 15-keyword page shown in the cloud. A search reply sets it to -1 so that zoomIn
     * resets it to 0 and redraws.
     */
    int pageKeywords;
    private void zoomIn() {
        // A negative page is reset to 0 and redrawn. Page 0 returns without a redraw. Any higher
        // page steps back one.
        if (pageKeywords < 0) {
            pageKeywords = 0;
        } else if (pageKeywords <= 0) {
            return;
        } else {
            pageKeywords--;
        }
        keywordsFlow.rubKeywords();
        feedKeywordsFlow(keywordsFlow, keywords);
        keywordsFlow.go2Show(1);
    }

    private void zoomOut() {
        if (pageKeywords < 0) {
            pageKeywords = 0;
        } else if ((pageKeywords + 1) * 15 >= keywords.size()) {
            return;
        } else {
            pageKeywords++;
        }
        keywordsFlow.rubKeywords();
        feedKeywordsFlow(keywordsFlow, keywords);
        keywordsFlow.go2Show(2);
    }

    /**
     * Feeds one page of up to 15 names. With 24 keywords on page 1, count = 24 − 15 = 9, and
     * indexes 15 to 23 are fed.
     */
    private void feedKeywordsFlow(KeywordsFlow keywordsFlow, List<ThemeDTO> arr) {
        int count = 0;
        if (arr.size() > 0) {
            if (arr.size() < (pageKeywords + 1) * 15) {
                count = arr.size() - (pageKeywords) * 15;
            } else {
                count = 15;
            }
        }
        int tMax = pageKeywords * 15 + count;
        for (int i = pageKeywords * 15; i < tMax; i++) {
            String tmp = arr.get(i).getTheme();
            keywordsFlow.feedKeyword(tmp);
        }
    }


    /**
     * 初始化编辑框控制
     */
    private void initEditText() {
        mSearchTheme = (EditText)findViewById(R.id.theme_search_et);
        mSearchTheme.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only editor action id 3 starts a search, hides the keyboard and consumes the
                // event; any other action falls through.
                if (actionId == 3) {
                    searchTheme(mSearchTheme.getText().toString());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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
                // setText also fires afterTextChanged, which starts a second search; the sequence
                // check makes sure only the last reply is shown.
                mSearchTheme.setText("");
                searchTheme("");
            }
        });
        mSearchTheme.addTextChangedListener(new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 0) {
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
     * 搜索主题
     */
    private void searchTheme(String symbol) {
        // Each call takes a new number; a reply whose number is no longer the latest is dropped in
        // the callback.
        final int seq = ++searchSeq;
        ThemeService.instance().search(SelectUserThemeActivity.this, symbol, paginator, new ThemeService.ListCallback(SelectUserThemeActivity.this, paginator) {
            @Override
            public void refresh(ArrayList<ThemeDTO> rs) {
                // Only the reply to the latest search is shown.
                if (seq != searchSeq) {
                    return;
                }
                // An empty or null reply hides the cloud and shows the no-theme text, leaving
                // keywords as they were.
                if(rs == null || rs.size() == 0) {
                    noTheme.setVisibility(View.VISIBLE);
                    keywordsFlow.setVisibility(View.GONE);
                } else {
                    noTheme.setVisibility(View.GONE);
                    keywordsFlow.setVisibility(View.VISIBLE);
                    keywords = rs;
                    pageKeywords = -1;
                    zoomIn();
                }
            }
        });
    }


    public void onClickBack(View view) {
        UIHelper.showActivityWithoutFinish(this, EditProfileActivity.class);
    }


    public void onThemeSupport(View view) {

    }



    /**
     * Opens the custom-theme dialog only while fewer than ten themes are chosen.
     */
    public void onAddTheme(View view) {

        if(mThemeList.size()<10){
            showDialog(ID_CREATE_THEME_DIALOG);
        }else{
            String error = getResources().getString(R.string.cp_add_theme_max_length_notes);
            showToast(error);
        }

    }

    private ThemeDTO findThemeByNameFromThemeList(String name){
        for(ThemeDTO t: mThemeList){
            if(t.getTheme().equals(name)){
                return t;
            }
        }
        return null;
    }

    /**
     * Removes the tapped theme by its text, rewrites the remaining names onto the first buttons,
     * then hides the button that held the old last entry. For A, B, C with B tapped, A and C move
     * to buttons 0 and 1 and button 2 is hidden.
     */
    public void onDeleteTheme(View view) {
        // If the tapped button is not the last in use, reSetThemeButton shows it again with the
        // next name.
        view.setVisibility(View.INVISIBLE);
        Button b = (Button)view;
        final CharSequence theme = b.getText();
        ThemeDTO dto = findThemeByNameFromThemeList(theme.toString());
        // The size is taken before removal, so max − 1 is the button that held the old last entry.
        int max = mThemeList.size();
        mThemeList.remove(dto);
        reSetThemeButton();
        mThemeButtonList.get(max-1).setVisibility(View.INVISIBLE);
    }

    public void onDone(View view) {
        Intent intent = new Intent();
        intent.putExtra("themes", (Serializable)mThemeList);
        setResult(RESULT_OK, intent);

        finish();
    }
}
