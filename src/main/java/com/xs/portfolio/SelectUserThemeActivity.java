/*
 * Lets the user pick up to ten themes for a portfolio, either by tapping names in a searchable
 * theme cloud or by typing a custom theme into a dialog. onCreate takes the portfolio from a
 * service load when a nonzero "portfolio_id" extra is given, or otherwise from the application
 * context, then sets up the search box, the cloud and the ten theme buttons, in that order. Every
 * search goes through ThemeService with the shared paginator, and only the newest reply refills
 * keywords, which zoomIn and zoomOut reshuffle into the KeywordsFlow. Chosen themes live in
 * mThemeList, and entry i is shown on button i of mThemeButtonList.
 */
package com.xs.portfolio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.xs.portfolio.bean.NewPortfolioDTO;
import com.xs.portfolio.bean.ThemeDTO;
import com.xs.portfolio.persistence.KeywordsFlow;
import com.xs.portfolio.services.Paginator;
import com.xs.portfolio.services.PortfolioService;
import com.xs.portfolio.services.ThemeService;
import com.xs.portfolio.ui.CreatePortfolioActivity;
import com.xs.portfolio.ui.UIHelper;
import com.xs.portfolio.web.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 选择主题页面
 */
public class SelectUserThemeActivity extends Activity {

	/**
	 * onCreate sets its page size to keywordMax, and every search reuses this one instance.
	 */
	private Paginator paginator = new Paginator(); // 用于分页加载

	private AppContext appContext;

	/**
	 * keywordMax is the search page size, while themeMax is both the number of theme buttons and
	 * the most themes that can be chosen.
	 */
	private static final int keywordMax = 24;
	private static final int themeMax = 10;

	/**
	 * When the portfolio already has a theme list, initThemeList puts that same list object here,
	 * so adds and removes change the portfolio's list directly.
	 */
	List<ThemeDTO> mThemeList = new ArrayList<ThemeDTO>(themeMax);
	List<Button> mThemeButtonList = new ArrayList<Button>(themeMax);

	private ImageButton mBtnCrateTheme;

	TextView noTheme;

	int themeIndex = 0;

	/**
	 * A single Toast is reused, so a new message replaces the one on screen instead of queuing
	 * behind it.
	 */
	private Toast mToast;
	/** 接收传值进的作品类 **/
	private NewPortfolioDTO mPortfolio;

	private EditText mSearchTheme;

	/** Number of the most recently started theme search. */
	private int searchSeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		// An id of 0 also covers a missing extra, and in that case the portfolio held by the
		// application context is used instead.
		final long id = getIntent().getLongExtra("portfolio_id", 0);
		if (getIntent().getLongExtra("portfolio_id", 0) != 0) {
			PortfolioService.instance().load(this, id,
					new Function<NewPortfolioDTO>() {
						public void apply(NewPortfolioDTO t) {
							mPortfolio = t;
							// The loaded portfolio is also stored in the application context, so
							// later screens read the same object.
							appContext.setPortfolio(mPortfolio);
						}
					});
		} else {
			mPortfolio = appContext.getPortfolio();
		}
		// The page size must be set before initTagCloud starts the first search.
		paginator.setPageSize(keywordMax);
		// The layout must be set before the init methods, because they all look up views from it.
		setContentView(R.layout.activity_select_user_theme);
		initEditText();
		initTagCloud();
		initThemeList();

	}

	/**
	 * 初始化主题列表
	 */
	private void initThemeList() {

		mBtnCrateTheme = (ImageButton) findViewById(R.id.Theme_add);

		// The buttons are added in order Theme1 to Theme10, because reSetThemeButton and
		// onDeleteTheme match list index i to button i.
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
		if (mPortfolio != null && mPortfolio.getpThemeList() != null) {
			mThemeList = mPortfolio.getpThemeList();
			reSetThemeButton();
		}
	}

	/**
	 * 重新设置主题现实控件的内容
	 */
	private void reSetThemeButton() {
		// Shows the first size() buttons with the theme names in list order. It never hides the
		// buttons after them, so callers such as onDeleteTheme hide any leftover button
		// themselves.
		for (int i = 0; i < mThemeList.size(); i++) {
			Button themeButton = mThemeButtonList.get(i);
			themeButton.setText(mThemeList.get(i).getTheme());
			themeButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * zoomIn and zoomOut both clear the cloud and feed it a fresh random draw, and differ only in
	 * the argument passed to go2Show.
	 */
	private void zoomIn() {
		keywordsFlow.rubKeywords();
		feedKeywordsFlow(keywordsFlow, keywords);
		keywordsFlow.go2Show(1);
	}

	private void zoomOut() {
		keywordsFlow.rubKeywords();
		feedKeywordsFlow(keywordsFlow, keywords);
		keywordsFlow.go2Show(2);
	}

	private KeywordsFlow keywordsFlow;
	/** 主题云控件显示的内容 **/
	private List<ThemeDTO> keywords = new ArrayList<ThemeDTO>(keywordMax);
	private GestureDetector mGestureDetector;

	/**
	 * 初始化主题云
	 */
	private void initTagCloud() {

		// noTheme must be looked up before the search below, because the search reply toggles it.
		noTheme = (TextView) findViewById(R.id.no_theme_txt);
		// 获得页面内容
		searchTheme("");
		keywordsFlow = (KeywordsFlow) findViewById(R.id.select_theme_keywordsflow);
		keywordsFlow.setDuration(800);
		// 添加监听
		keywordsFlow.setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = ((TextView) v).getText().toString();
				// Once ten themes are chosen, a tap only shows the limit message.
				if (mThemeList.size() == themeMax) {
					String error = getResources().getString(
							R.string.cp_add_theme_max_length_notes);
					showToast(error);
				} else {
					addTheme(findThemeByName(keyword));
				}
			}
		});
		// feedKeywordsFlow adds nothing while keywords is still empty.
		feedKeywordsFlow(keywordsFlow, keywords);
		keywordsFlow.go2Show(1);
		// 添加滑动监听功能
		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// 速度过慢的滑动视为已处理，不交给父类
						if (Math.abs(velocityY) < 100) {
							return true;
						}
						// A downward move of more than 200 px calls zoomOut, and an upward one
						// calls zoomIn. For example, a fling from y=300 to y=550 moves 250 px
						// down, so it zooms out. A fast fling that moves 200 px or less vertically
						// goes to the default handler.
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
	 * 查询主题名称
	 */
	private ThemeDTO findThemeByName(String keyword) {
		// Searches the cloud's current themes first, then the chosen ones, and returns the first
		// theme whose name matches exactly, or null when neither list has it.
		for (int i = 0; i < keywords.size(); i++) {
			ThemeDTO tmp = keywords.get(i);
			if (tmp.getTheme().equals(keyword)) {
				return tmp;
			}
		}
		for (ThemeDTO themeDTO : mThemeList) {
			if (themeDTO.getTheme().equals(keyword)) {
				return themeDTO;
			}
		}
		return null;
	}

	private static final int ID_CREATE_THEME_DIALOG = 0x0;

	/* 创建dialog */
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

	/**
	 * 创建自定义主题的Dialog
	 */
	private Dialog createAddThemeDialog() {
		final EditText input = new EditText(SelectUserThemeActivity.this);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				SelectUserThemeActivity.this);
		builder.setTitle("添加自定义主题").setView(input)
				.setCancelable(true)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String themeName = input.getText().toString();
						// Every typed theme gets id 0 and the raw text as its name.
						int themeId = 0;
						ThemeDTO theme = new ThemeDTO();
						theme.setTheme(themeName);
						theme.setId(themeId);
						addTheme(theme);
						// The keyboard is hidden using the search field's window token.
						InputMethodManager imm = (InputMethodManager) SelectUserThemeActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								mSearchTheme.getWindowToken(), 0);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

						InputMethodManager imm = (InputMethodManager) SelectUserThemeActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								mSearchTheme.getWindowToken(), 0);
					}
				});
		Dialog dialog = builder.create();
		return dialog;
	}

	/**
	 * 添加主题
	 */
	private void addTheme(ThemeDTO theme) {
		// Duplicates are judged by ThemeDTO.equals. The name goes on the first button that is not
		// VISIBLE, whether INVISIBLE or GONE.
		if (!mThemeList.contains(theme)) {
			for (int i = 0; i < mThemeButtonList.size(); i++) {
				Button themeButton = mThemeButtonList.get(i);
				if (themeButton.getVisibility() != View.VISIBLE) {
					themeButton.setText(theme.getTheme());
					themeButton.setVisibility(View.VISIBLE);
					break;
				}
			}
			mThemeList.add(theme);
		} else {
			showToast(theme.getTheme() + "已经添加,无需重复添加");
		}
	}

	/**
	 * 显示普通Toast
	 */
	public void showToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	/**
	 * 隐藏Toast
	 */
	public void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		cancelToast();
		super.onBackPressed();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	private void feedKeywordsFlow(KeywordsFlow keywordsFlow, List<ThemeDTO> arr) {
		if (arr.size() > 0) {
			Random random = new Random();
			// Makes 15 draws with replacement, so names can repeat. For example, 3 themes still
			// yield 15 feeds.
			for (int i = 0; i < 15; i++) {
				int ran = random.nextInt(arr.size());
				String tmp = arr.get(ran).getTheme();
				keywordsFlow.feedKeyword(tmp);
			}
		}

	}

	/**
	 * 初始化搜索框
	 */
	private void initEditText() {
		mSearchTheme = (EditText) findViewById(R.id.theme_search_et);
		// 添加搜索点击后的监听
		mSearchTheme.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the IME search action starts a search; other actions return false and keep
				// their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchTheme(mSearchTheme.getText().toString());
					InputMethodManager imm = (InputMethodManager) SelectUserThemeActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchTheme.getWindowToken(),
							0);
					handled = true;
				}
				return handled;
			}
		});
		final ImageView btnClearSearch = (ImageView) findViewById(R.id.btn_clear_search);
		btnClearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text also fires afterTextChanged, which starts another search, and
				// searchSeq makes sure only the later reply is used.
				mSearchTheme.setText("");
				searchTheme("");
			}
		});
		mSearchTheme.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					btnClearSearch.setVisibility(View.GONE);
				} else {
					btnClearSearch.setVisibility(View.VISIBLE);
				}
				// Every edit starts a search, so one search runs per keystroke.
				searchTheme(s.toString());
			}
		});
	}

	/**
	 * 查询主题
	 */
	private void searchTheme(String symbol) {
		// Each search gets a new number, and a reply is applied only if no newer search has
		// started since. For example, typing "ab" starts searches 1 and 2, so a reply to search 1
		// that arrives after search 2 began is dropped.
		final int seq = ++searchSeq;
		ThemeService.instance().search(this, symbol, paginator,
				new ThemeService.ListCallback<ThemeDTO>(this, paginator) {
					@Override
					public void refresh(ArrayList<ThemeDTO> rs) {
						// Only the reply to the most recent search updates the cloud.
						if (seq != searchSeq) {
							return;
						}
						if (rs == null || rs.size() == 0) {
							noTheme.setVisibility(View.VISIBLE);
							keywordsFlow.setVisibility(View.GONE);
						} else {
							noTheme.setVisibility(View.GONE);
							keywordsFlow.setVisibility(View.VISIBLE);
							// A reply replaces keywords, and zoomIn redraws the cloud from it.
							keywords = rs;
							zoomIn();
						}
					}
				});
	}

	public void onClickBack(View view) {
		UIHelper.showActivityWithoutFinish(this, CreatePortfolioActivity.class);
	}

	public void onThemeSupport(View view) {

	}

	public void onAddTheme(View view) {
		// The custom-theme dialog opens only while fewer than ten themes are chosen.
		if (mThemeList.size() < themeMax) {
			showDialog(ID_CREATE_THEME_DIALOG);
		} else {
			String error = getResources().getString(
					R.string.cp_add_theme_max_length_notes);
			showToast(error);
		}
	}

	public void onDeleteTheme(View view) {
		// Hides the tapped button, removes its theme, and writes the remaining names back onto the
		// first buttons. It then hides the button at the old last index. For example, with A, B, C
		// chosen, tapping B leaves A and C on buttons 0 and 1 and hides button 2.
		view.setVisibility(View.INVISIBLE);
		CharSequence theme = ((Button) view).getText();
		ThemeDTO dto = findThemeByName(theme.toString());
		int max = mThemeList.size();
		mThemeList.remove(dto);
		reSetThemeButton();
		mThemeButtonList.get(max - 1).setVisibility(View.INVISIBLE);
	}

	public void onDone(View view) {
		Intent intent = new Intent();
		// -1 is Activity.RESULT_OK. The returned intent carries no extras.
		setResult(-1, intent);
		finish();
	}
}
