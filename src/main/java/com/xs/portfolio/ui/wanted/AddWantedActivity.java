/*
 * Lets the user build a ticket request for one portfolio: search themes, pick them, set a wanted
 * count for each and a coin award, then submit. Search text goes to searchTheme, whose latest
 * reply fills liData and the result list. Tapping a result adds a row to liDataNumeric, which
 * backs the editable list of chosen themes. The NumericView2 callbacks increase and decrease write
 * counts back into those rows and drop a row when its count reaches zero. Submit turns the rows
 * into a JSON array and, on success, goes back to MainActivity.
 */
package com.xs.portfolio.ui.wanted;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.MainActivity;
import com.xs.portfolio.R;
import com.xs.portfolio.adapter.wanted.EditWantedThemeAdapter;
import com.xs.portfolio.bean.Coordinate;
import com.xs.portfolio.bean.RequriedStockQuestionDTO;
import com.xs.portfolio.bean.ThemeDTO;
import com.xs.portfolio.fragment.NavigationControlFragment;
import com.xs.portfolio.fragment.NumericFieldFragment2;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.services.LocationService;
import com.xs.portfolio.services.Paginator;
import com.xs.portfolio.services.RequriedService;
import com.xs.portfolio.services.ThemeService;
import com.xs.portfolio.util.LocationUtil;
import com.xs.portfolio.web.Callback;
import com.xs.portfolio.widget.NumericView2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddWantedActivity extends BaseActivity implements NumericView2.ViewHolder {
	NavigationControlFragment fragNavigation;
	Context ctx;
	Button btnSubmit;
	
	RelativeLayout rlSearchTtheme;
	EditText edtSearchKey;
	ImageView btnClearSearch;
	LinearLayout llMajor;
	LinearLayout llFooterMajor;
	ListView listSearchResult;
	ListView listWantedTheme;
	
	NumericFieldFragment2 fragNumericAward2;
	/**
	 * Current search results as _id/name maps, cleared and refilled on every accepted search
	 * reply; the result list adapter reads this list.
	 */
	List<Map<String, String>> liData = new ArrayList<Map<String, String>>();
	/**
	 * Chosen themes, each a map with _id, name and amount (a count kept as a string).
	 * EditWantedThemeAdapter is built over this same list, so changing it and calling
	 * notifyDataSetChanged refreshes the on-screen list.
	 */
	List<Map<String, String>> liDataNumeric = new ArrayList<Map<String, String>>();

	SimpleAdapter dataAdapter;
	SimpleAdapter dataAdapterNumeric;
	EditWantedThemeAdapter dataAdapterEditAmount;
	
	private String imgUrl;
	private String portfolioName;
	private Long portfolioId;//持仓id
	
	/**
	 * The same Paginator is passed to every theme search and to its callback.
	 */
	private Paginator paginator = new Paginator();
	private static final int themeResultMax = 10;
	private List<ThemeDTO> themeList = new ArrayList<ThemeDTO>(themeResultMax);	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_wanted);
		// portfolioId is 0 when the starting intent carries no such extra.
		portfolioId = this.getIntent().getLongExtra("portfolioId", 0);
		portfolioName = this.getIntent().getStringExtra("portfolioName");
		imgUrl = this.getIntent().getStringExtra("imgUrl");
		
		this.setTitle("选择您求票的主题");
		this.ctx = this;
    	
    	this.initView();
	}
	
    private void initView() {
    	btnSubmit = (Button)findViewById(R.id.btn_submit);
    	btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At least one chosen theme is needed before anything is sent.
				if(liDataNumeric == null || liDataNumeric.size() == 0){
					AddWantedActivity.this.showToast("请添加您需要的主题及需求数量");
					return;
				}
				
				RequriedStockQuestionDTO data = new RequriedStockQuestionDTO();
				data.setUserId(CommonUtils.getUserId(AddWantedActivity.this));
				data.setPortfolioId(portfolioId);
				data.setPortfolioName(portfolioName);
				data.setPortfolioImgUrl(imgUrl);
				data.setOfferCoinNumber(fragNumericAward2.getValue());
				
				// Without a location fix the request goes out with latitude and longitude both 0.
				Coordinate coor = new Coordinate();
				coor.setLatitude(0d);
				coor.setLongitude(0d);
				LocationUtil.Coordinate2D coordinate2D = LocationService.instance().getLocation(AddWantedActivity.this);
				if (coordinate2D != null) {
					coor.setLatitude(coordinate2D.getLatitude());
					coor.setLongitude(coordinate2D.getLongitude());
				}
				data.setCoordinate(coor);
				
				// Builds one entry per chosen row with the theme name under "hangye" and the
				// parsed count under "number". For example, the rows {name A, amount "3"} and
				// {name B, amount "1"} serialize to a two-element JSON array with numbers 3 and 1.
				// Amounts are only ever set to "1" or to an Integer's toString, so parseInt
				// accepts them.
				List<Map<String, Object>> listWanted = new ArrayList<Map<String,Object>>(liDataNumeric.size());
				for (int i = 0; i < liDataNumeric.size(); i++) {
					Map<String,Object> wanted = new HashMap<String, Object>();
					Map<String, String> item = liDataNumeric.get(i);
					wanted.put("hangye", item.get("name"));
					wanted.put("number", Integer.parseInt(item.get("amount")));
					listWanted.add(wanted);
				}
				String content = JSONObject.toJSONString(listWanted);
				data.setContent(content);
				
				RequriedService.instance().createQuestion(AddWantedActivity.this, data, new Callback<String>(AddWantedActivity.this, String.class) {
					@Override
					public void success(String response) {
						AddWantedActivity.this.showToast("创建成功");
						// With CLEAR_TOP and SINGLE_TOP, if MainActivity is already in the task,
						// the activities above it, this one included, are closed and that instance
						// gets the intent through onNewIntent instead of being recreated.
						Intent intent = new Intent(AddWantedActivity.this, MainActivity.class);
						// clear previous stack
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						
						intent.putExtra("startWantedHome", true);
						AddWantedActivity.this.startActivity(intent);
					}
				});
			}
		});
    	fragNumericAward2 = (NumericFieldFragment2) getSupportFragmentManager().findFragmentById(R.id.num_field_award);
        llMajor = (LinearLayout)findViewById(R.id.ll_major);
        llFooterMajor = (LinearLayout)findViewById(R.id.ll_footer_action);
        listSearchResult = (ListView)findViewById(R.id.list_search_result);
        listWantedTheme = (ListView)findViewById(R.id.list_wanted_theme);
        
        // initSearch attaches a listener to listSearchResult, so it must run after the view
        // lookups above.
        this.initSearch();
	}
    
    private void initSearch(){
		edtSearchKey = (EditText)findViewById(R.id.edt_search_key);
    	edtSearchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
    	    @Override  
    	    public boolean onEditorAction(TextView v, int actionId,  
    	            KeyEvent event) {  
    	        // Only the keyboard's search action is handled here; any other action returns
    	        // false so the default handling still runs.
    	        if ( actionId == EditorInfo.IME_ACTION_SEARCH ) {  
    	        	// 处理事件  
    	        	AddWantedActivity.this.searchTheme(edtSearchKey.getText().toString());
    	        	AddWantedActivity.this.hideKeyboard();
    	        	
    	           return true;  
    	        }  
    	        return false;  
    	    }  
    	});
    	
    	btnClearSearch = (ImageView)findViewById(R.id.btn_clear_search);
    	btnClearSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edtSearchKey.setText("");
				displaySearchResult(false);
			}
		});
    	
    	edtSearchKey.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is visible only while the field holds text.
				if (s.length() == 0) {
					btnClearSearch.setVisibility(View.GONE);
				}
				else {
					btnClearSearch.setVisibility(View.VISIBLE);
				}
				// Text that is only whitespace hides the results instead of searching. Any other
				// edit starts a new search, so requests can overlap; searchSeq makes sure only the
				// newest reply is shown.
				if (s.toString().trim().length() == 0) {
					displaySearchResult(false);
				}else {
					searchTheme(s.toString());
				}

			}
		});
    	
    	listSearchResult.setOnItemClickListener(new OnItemClickListenerImpl());
    	
    }
    
    private void hideKeyboard(){
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtSearchKey.getWindowToken(), 0);

    }
    
    /**
     * Called only while dataAdapterEditAmount is null, so the editable list gets one adapter over
     * liDataNumeric; later changes just notify it.
     */
    private void resetNumericList(List<Map<String, String>> dataList) {
    	dataAdapterEditAmount = new EditWantedThemeAdapter(this, dataList);
        listWantedTheme.setAdapter(dataAdapterEditAmount);
    }
    
    /**
     * Builds a new SimpleAdapter for each accepted reply and binds each map's name into txv_title
     * of list_simple_option.
     */
    private void resetResultList(List<Map<String, String>> dataList) {
    	String[] key = {"name"};
        int[] field = { R.id.txv_title };
      
        dataAdapter = new SimpleAdapter(this, dataList, R.layout.list_simple_option,
        	key, field);
        listSearchResult.setAdapter(dataAdapter);
    }

    /**
     * Switches between the main area and the search results; only one of the two is visible at a
     * time.
     */
    private void displaySearchResult(boolean flag) {
    	if (flag) {
    		llMajor.setVisibility(View.GONE);
    		listSearchResult.setVisibility(View.VISIBLE);
    	}
    	else {
    		llMajor.setVisibility(View.VISIBLE);
    		listSearchResult.setVisibility(View.GONE);
    	}
    }
    
    private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped item is one of the liData maps, because dataAdapter is built over liData.
			Map<String, String> map = (Map<String, String>)dataAdapter.getItem(position);
			String _id = map.get("_id");
			String name = map.get("name");
			
			if (liDataNumeric != null && liDataNumeric.size() > 0) {
				for (int i = 0; i < liDataNumeric.size(); i++) {
					Map<String, String> theme = (Map<String, String>)liDataNumeric.get(i);
					// A theme counts as already added if either its _id or its name matches. A
					// result with a new _id but the same name as a chosen row is still rejected.
					if(theme.get("_id").equals(_id) || theme.get("name").equals(name)) {
						AddWantedActivity.this.showToast("已添加该主题，请勿重复添加");
						AddWantedActivity.this.displaySearchResult(false);
						AddWantedActivity.this.hideKeyboard();
						
						return;
					}
				}
			}

	    	Map<String, String> mapTheme = new HashMap<String, String>();
	    	mapTheme.put("_id", _id);
			mapTheme.put("name", name);
			// A new theme starts with a count of 1.
			mapTheme.put("amount", "1");
			
			liDataNumeric.add(mapTheme);
			 
	    	// The first pick creates the editable list adapter, and later picks only notify it.
	    	if(dataAdapterEditAmount == null) {
	    		resetNumericList(liDataNumeric);
			} else {
				dataAdapterEditAmount.notifyDataSetChanged();
			}
	    	
			displaySearchResult(false);
		}
	}

	/**
	 * Adds one to the row's shown value, then stores the same number in the data row with that
	 * _id.
	 */
	@Override
	public void increase(NumericView2 view, String _id) {
		Integer val = view.getValue();
		val += 1;
		view.setValue(val);
		updateNumericDataSource(_id, val);
	}

	@Override
	public void decrease(NumericView2 view, String _id) {
		Integer val = view.getValue();
		val -= 1;
		view.setValue(val);
		updateNumericDataSource(_id, val);
	}
    
	/**
	 * Finds the first row with a matching _id and stores the new count as a string. The adapter is
	 * notified only when a row is removed. For other changes the NumericView2 already shows the
	 * value set in increase or decrease. break stops the loop right after a removal, so no index
	 * is used after the list has shrunk.
	 */
	private void updateNumericDataSource(String _id, Integer val) {
		
		for (int i = 0; i < liDataNumeric.size(); i++) {
			Map<String, String> item = liDataNumeric.get(i);
			
			if(item.get("_id").equals(_id)) {
				item.put("amount", val.toString());
				if (val == 0) {
					liDataNumeric.remove(item);
					dataAdapterEditAmount.notifyDataSetChanged();
				}
				break;
			}
		}
	}
	
	/** Number of the latest theme search; replies to older ones are dropped. */
	private int searchSeq = 0;

	private void searchTheme(String symbol) {
        // The number is taken before the request is sent, so a search started later always holds a
        // higher number than any reply still pending.
        final int seq = ++searchSeq;
        ThemeService.instance().search(this, symbol, paginator, new ThemeService.ListCallback(this, paginator) {
            @Override
            public void refresh(ArrayList<ThemeDTO> rs) {
            	// Only the reply to the latest search is shown.
            	if (seq != searchSeq) {
            		return;
            	}
            	// An empty or null reply shows the main area again, like
            	// displaySearchResult(false).
            	if ( rs == null || rs.size() == 0 ) {
            		llMajor.setVisibility(View.VISIBLE);
                	listSearchResult.setVisibility(View.GONE);
            	}
            	else {
            		llMajor.setVisibility(View.GONE);
                	listSearchResult.setVisibility(View.VISIBLE);

            		// themeList is replaced by the reply. liData is rebuilt from it with each id
            		// turned into a string, because the list maps hold only strings.
            		themeList = rs;
                	liData.clear();
            		for (int x = 0; x < themeList.size(); x++) {
        		    	Map<String, String> map = new HashMap<String, String>();
        		    	ThemeDTO theme = (ThemeDTO)themeList.get(x);
        		    	map.put("_id", theme.getId().toString());
        		    	map.put("name", theme.getTheme());
            			liData.add(map);
            		}
            		AddWantedActivity.this.resetResultList(liData);
            	}
            
        }});
    }
    
}
