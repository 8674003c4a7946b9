/*
 * Builds the first screen for creating a bet, where the user picks a stock, a portfolio or a user
 * threshold as the subject. A RadioGroup shows one of three containers at a time, and switching to
 * the stock or portfolio tab loads recent items once. The lists in each container share one click
 * listener, which writes the choice into a label, stores the chosen object in a view tag and makes
 * the label visible. That visibility is the selection flag that `onClick` checks for `next`, which
 * then starts the matching follow-up fragment with values taken from the tag or from the radio
 * state. Each search field runs a remote search when the keyboard's search action fires and fills
 * a separate search list.
 */
package com.xs.portfolio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.MasterData;
import com.xs.portfolio.bean.StockSeachResult;
import com.xs.portfolio.persistence.BaseFragment;
import com.xs.portfolio.services.Paginator;
import com.xs.portfolio.services.PortfolioService;
import com.xs.portfolio.services.PortfolioService.PortfolioCriteria;
import com.xs.portfolio.services.StockService;
import com.xs.portfolio.services.StockService.ListCallback;
import com.xs.portfolio.ui.ActivityForFragment;
import com.xs.portfolio.util.ImageLoaderUtil;
import com.xs.portfolio.widget.BetNumericView;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives `onValueChanged` from both `BetNumericView`s so the user-tab label can follow the
 * edited threshold.
 */
public class BetCreateFragment extends BaseFragment implements OnClickListener, IValueChangeLisner{

    private View fragView;
    
    private View stock_container;
    
    private View portfilio_container;
    
    private View user_container;
    
    /**
     * Visible only after a stock row is clicked, and its tag then holds that `StockSeachResult`;
     * `next` relies on both.
     */
    private TextView stock_selected;
  
    /**
     * Shown once a portfolio is picked, but the picked `MasterData` is kept on `name`'s tag, not
     * on this view.
     */
    private View portfilio_selected;
  
    private TextView user_selected;
    
    /**
     * `radio1` and `radio2` are kept mutually exclusive by the click listener built in
     * `onCreateView`, and `next` maps them to bet type 1 and 2.
     */
    private RadioButton radio1;
    
    private RadioButton radio2;
    
    private EditText stock_search_et;
    
    private EditText portfilio_search_et;
    
    private ListView stock_list;
    
    private ListView stocksearch_list;
    
    private ListView portfilio_list;
    
    private ListView portfilio_search_list;
    
    private BetNumericView radio1_value;
    
    private BetNumericView radio2_value;
    
    private TextView name;
    
    private TextView user;
    
    private TextView userTitle;
    
    /**
     * Search and recent lists have separate adapters, so results from a search never overwrite the
     * recent items.
     */
    private PotfilioListAdapter searchPotfilioAdapter;
    
    private PotfilioListAdapter recentPotfilioAdapter;
    
    private StockListAdapter searchStockAdapter;
    
    private StockListAdapter recentStockAdapter;
    
    /**
     * Opens this fragment through `ActivityForFragment` with no arguments; all of its state comes
     * from the layout and the remote services.
     */
    public static void start(Context cxt) {
        ActivityForFragment.startFragment(cxt, BetCreateFragment.class.getName());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragView = inflater.inflate(R.layout.fragment_createbet, container, false);
        
        fragView.findViewById(R.id.user_back).setOnClickListener(this);
        fragView.findViewById(R.id.next).setOnClickListener(this);
        
        stock_container = fragView.findViewById(R.id.stock_container);
        portfilio_container = fragView.findViewById(R.id.portfilio_container);
        user_container = fragView.findViewById(R.id.user_container);
        
        stock_selected = (TextView) stock_container.findViewById(R.id.stock_selected);
        // INVISIBLE rather than GONE keeps the label's space, and this state means that no stock
        // has been chosen yet.
        stock_selected.setVisibility(View.INVISIBLE);
        stock_list = (ListView) stock_container.findViewById(R.id.stock_list);
        stocksearch_list = (ListView) stock_container.findViewById(R.id.stocksearch_list);
        stock_search_et = (EditText) stock_container.findViewById(R.id.stock_search_et);
        
        portfilio_selected = portfilio_container.findViewById(R.id.portfilio_selected);
        portfilio_selected.setVisibility(View.INVISIBLE);
        name = (TextView) portfilio_container.findViewById(R.id.name);
        user = (TextView) portfilio_container.findViewById(R.id.user);
        portfilio_list = (ListView) portfilio_container.findViewById(R.id.portfilio_list);
        portfilio_search_list = (ListView) portfilio_container.findViewById(R.id.protfilio_search_list);
        portfilio_search_et = (EditText) portfilio_container.findViewById(R.id.protfilio_search_et);
        
        user_selected = (TextView) user_container.findViewById(R.id.user_selected);
        user_selected.setVisibility(View.INVISIBLE);
        radio1 = (RadioButton) user_container.findViewById(R.id.radio1);
        radio2 = (RadioButton) user_container.findViewById(R.id.radio2);
        radio1_value = (BetNumericView) user_container.findViewById(R.id.radio1_value);
        radio2_value = (BetNumericView) user_container.findViewById(R.id.radio2_value);
        userTitle = (TextView) user_container.findViewById(R.id.user_title);
        userTitle.setText(getString(R.string.bet_user_title, CommonUtils.getUserNickName(getActivity())));
        // Both numeric views report to `onValueChanged`, which rewrites the label only for the
        // view whose radio is checked.
        radio1_value.setValueChangeLisner(this);
        radio2_value.setValueChangeLisner(this);
        
        
        fragView.findViewById(R.id.btn_clear_stock_search).setOnClickListener(this);
        fragView.findViewById(R.id.btn_clear_protfilio_search).setOnClickListener(this);
      
        // Each click sets both radios so only the clicked one stays checked, then writes a label
        // with that option's current numeric value.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                radio1.setChecked(v.getId() == R.id.radio1);
                radio2.setChecked(v.getId() == R.id.radio2);
                if(v.getId() == R.id.radio1) {
                    user_selected.setText(
                        "▪已选择:  总资产 >"+radio1_value.getValue());
                }else if(v.getId() == R.id.radio2) {
                    user_selected.setText(
                        "▪已选择:  粉丝数 >"+radio2_value.getValue());
                }
                user_selected.setVisibility(View.VISIBLE);
            }
            
        };
        radio1.setOnClickListener(listener);
        radio2.setOnClickListener(listener);
        
        // Shared by the recent and search lists; `arg0.getAdapter()` returns the adapter of
        // whichever list was tapped, so the cast item comes from the right data.
        OnItemClickListener stockListener = new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index,
                    long arg3) {
                StockSeachResult result = (StockSeachResult)  arg0.getAdapter().getItem(index);
                stock_selected.setText("▪已选择:  "+result.getItmeName()+"\t\t"+result.getIndex());
                // The tag carries the whole result to `onClick`, which reads name, index and id
                // from it when `next` is pressed.
                stock_selected.setTag(result);
                stock_selected.setVisibility(View.VISIBLE);
            }
            
        };
        stock_list.setOnItemClickListener(stockListener);
        stocksearch_list.setOnItemClickListener(stockListener);
        
        searchStockAdapter = new StockListAdapter(getActivity());
        stocksearch_list.setAdapter(searchStockAdapter);
        recentStockAdapter = new StockListAdapter(getActivity());
        stock_list.setAdapter(recentStockAdapter);
        
        initSearchEditText(stock_search_et);
        
        
        // Same pattern as the stock listener, but the selection flag is `portfilio_selected` and
        // the data lives on `name`'s tag.
        OnItemClickListener portfilioListener = new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index,
                    long arg3) {
                MasterData masterData = (MasterData)arg0.getAdapter().getItem(index);
                name.setText("▪已选择: " + masterData.getName());
                user.setText("创建人："+masterData.getOwner() + "\n"+masterData.getCreateTime());
                name.setTag(masterData);
                portfilio_selected.setVisibility(View.VISIBLE);
            }
            
        };
        portfilio_list.setOnItemClickListener(portfilioListener);
        portfilio_search_list.setOnItemClickListener(portfilioListener);
        
        searchPotfilioAdapter = new PotfilioListAdapter(getActivity());
        recentPotfilioAdapter = new PotfilioListAdapter(getActivity());
        portfilio_search_list.setAdapter(searchPotfilioAdapter);
        portfilio_list.setAdapter(recentPotfilioAdapter);
         
        initSearchEditText(portfilio_search_et);
        
        RadioGroup radioGroup = (RadioGroup) fragView.findViewById(R.id.button_group);
        // Exactly one container ends up VISIBLE, matching the checked id. The user tab loads
        // nothing, and the two loaders return at once when their recent adapter already holds
        // rows.
        OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                stock_container.setVisibility(checkedId == R.id.stock ? View.VISIBLE :View.GONE);
                portfilio_container.setVisibility(checkedId == R.id.portfilio ? View.VISIBLE :View.GONE);
                user_container.setVisibility(checkedId == R.id.user ? View.VISIBLE :View.GONE);
                if(checkedId == R.id.portfilio) {
                    getRecentPortfilio();
                }else if(checkedId == R.id.stock) {
                    getRecentStock();
                }
            }
        };
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        
        // Loads recent stocks at creation so the stock container has rows without waiting for a
        // tab change.
        getRecentStock();
        
        return fragView;
    }
    
    
    /**
     * Wires a search field; because both fields go through here, each branch checks `tv`'s id to
     * choose which search to run and which list to hide.
     */
    private void initSearchEditText(final TextView tv){
        tv.clearFocus();
        tv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed (returns true); other actions return
                // false so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(tv.getId() == R.id.stock_search_et) {
                        searchStock(v.getText().toString());
                    }else if(tv.getId() == R.id.protfilio_search_et) {
                        searchPortfilio(v.getText().toString());
                    }
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Closes the soft keyboard after a search; the window token is taken from the
                    // stock field for both search fields.
                    imm.hideSoftInputFromWindow(stock_search_et.getWindowToken(), 0);
                    return true;
                }else {
                    return false;
                }
            }
          });
        
        tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
            
            @Override
            public void afterTextChanged(Editable arg0) {
                // Only an emptied field changes anything: the search list is hidden, but its
                // adapter keeps the old rows. Typing alone never starts a search.
                if(arg0.length() == 0) {
                    if(tv.getId() == R.id.stock_search_et) {
                        stocksearch_list.setVisibility(View.GONE);
                    }else if(tv.getId() == R.id.protfilio_search_et) {
                        portfilio_search_list.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * `next` checks which container is visible, stock first, then portfolio, and otherwise treats
     * the user tab as active. A Toast is shown instead when that tab has no selection.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:{
                if(stock_container.getVisibility() == View.VISIBLE){
                    if(stock_selected.getVisibility() == View.VISIBLE) {
                        StockSeachResult rs = (StockSeachResult)stock_selected.getTag();
                        // The tag set by the stock item listener is safe to cast here because the
                        // label only becomes visible in that same listener.
                        BetCreateStockFragment.start(getActivity(), rs.getItmeName(), rs.getIndex(), rs.getId());
                    }else {
                        Toast.makeText(getActivity(), "请选择股票", Toast.LENGTH_SHORT).show();
                    }
                }else if(portfilio_container.getVisibility() == View.VISIBLE){
                    if(portfilio_selected.getVisibility() == View.VISIBLE) {
                        MasterData m = (MasterData)name.getTag();
                        BetCreatePortfilioFragment.start(getActivity(), m.getId(), m.getName());
                    }else {
                        Toast.makeText(getActivity(), "请选择组合", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // Type is 1 for `radio1` and 2 for `radio2`, and the rate is the checked
                    // side's string value. For example, with `radio2` checked showing "500",
                    // `BetCreateUserFragment.start` gets (activity, 2, "500").
                    if(radio1.isChecked() || radio2.isChecked()) {
                        int type = radio1.isChecked() ? 1 : 2;
                        String rate = radio1.isChecked() ? radio1_value.getValue() :radio2_value.getValue();
                        
                        BetCreateUserFragment.start(getActivity(), type, rate);
                    }else {
                        Toast.makeText(getActivity(), "请选择竞猜类型", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case R.id.btn_clear_stock_search:{
                // Hides the search list and empties the field; `setText("")` also triggers
                // `afterTextChanged`, which hides the list again.
                stocksearch_list.setVisibility(View.GONE);
                stock_search_et.setText("");
                break;
            }
            case R.id.btn_clear_protfilio_search:{
                portfilio_search_list.setVisibility(View.GONE);
                portfilio_search_et.setText("");
                break;
            }
            case R.id.user_back: {
                // Back closes the whole hosting activity, not just this fragment.
                getActivity().finish();
                break;
            }
        }
    }
    
    /**
     * Runs a remote stock search. A non-empty result replaces the search adapter's rows and shows
     * the list, while a null or empty result leaves the earlier rows and visibility as they were.
     */
    private void searchStock(String text) {
        StockService.instance().search(getActivity(), text, new ListCallback(getActivity()) {
            @Override
            public void refresh(ArrayList<StockSeachResult> rs) {
                if(rs!=null && rs.size()>0) {
                    searchStockAdapter.addAll(rs);
                    stocksearch_list.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    
    private void searchPortfilio(String text) {
        // The criteria carry the typed text and the current user's id, and each call starts with
        // a fresh Paginator.
        PortfolioCriteria c = new PortfolioCriteria();
        c.symbol = text;
        c.userId = CommonUtils.getUserId(getActivity());
        Paginator p = new Paginator();
        // The same Paginator is passed both to the search call and to the callback's constructor.
        PortfolioService.instance().search(getActivity(), c, p, 
        new PortfolioService.ListCallback<MasterData>(getActivity(), p) {
            @Override
            public void refresh(ArrayList<MasterData> rs) {
                if(rs!=null && rs.size()>0) {
                    searchPotfilioAdapter.addAll(rs);
                    portfilio_search_list.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    
    /**
     * Fetches only while the recent adapter is empty, so tab switches don't refetch. A fetch that
     * returns nothing leaves the count at 0, and the next switch tries again.
     */
    private void getRecentStock() {
        if(recentStockAdapter.getCount() == 0) {
            StockService.instance().getRecentStock(getActivity(),  new ListCallback(getActivity()) {
                @Override
                public void refresh(ArrayList<StockSeachResult> rs) {
                    if(rs!=null && rs.size()>0) {
                        recentStockAdapter.addAll(rs);
                        stock_list.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
    
    /**
     * Portfolio counterpart of `getRecentStock`, with the same rule of fetching only when empty;
     * it uses `ListCallback2`, which takes no paginator.
     */
    private void getRecentPortfilio() {
        if(recentPotfilioAdapter.getCount() == 0) {
            PortfolioService.instance().getRecentPortfilio(getActivity(), new PortfolioService.ListCallback2<MasterData>(getActivity()) {
                @Override
                public void refresh(ArrayList<MasterData> rs) {
                    if(rs!=null && rs.size()>0) {
                        recentPotfilioAdapter.addAll(rs);
                        portfilio_list.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
    
    /**
     * Backs both portfolio lists, and `addAll` replaces the list contents instead of appending to
     * them.
     */
    public class PotfilioListAdapter extends BaseAdapter {

        List<MasterData> list = new ArrayList<MasterData>();

        Context context;

        LayoutInflater inflater;

        public PotfilioListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so it carries no identity from `MasterData`.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows and inflates a new one only when none is passed; it inflates
            // with a null parent, so no LayoutParams come from the ListView.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_betprofit, null);
            }

            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView user = (TextView) convertView.findViewById(R.id.user);
            NetworkImageView image = (NetworkImageView) convertView.findViewById(R.id.ml_portfolio_pic);

            MasterData getinfoFromActivity = (MasterData) getItem(position);

            name.setText(getinfoFromActivity.getName());
            // Uses the same creator-and-time text as the selection label in the portfolio item
            // listener.
            user.setText("创建人："+getinfoFromActivity.getOwner() + "\n"+getinfoFromActivity.getCreateTime());
            
            // The `NetworkImageView` fetches the owner's head icon through the shared Volley
            // ImageLoader from `ImageLoaderUtil`.
            image.setImageUrl(getinfoFromActivity.getHeadIcon(),ImageLoaderUtil.getImageLoader());
            return convertView;
        }
        
        public void addAll(ArrayList<MasterData> items){
            list.clear();
            list.addAll(items);
            notifyDataSetChanged();
        }

    }

    
    /**
     * Backs both stock lists; its rows show the item name and the value of `getIndex()` as the
     * code.
     */
    public class StockListAdapter extends BaseAdapter {

        private Context mContext;
        
        List<StockSeachResult> liData = new ArrayList<StockSeachResult>();


        public StockListAdapter(Context context) {
            mContext = context;
        }

        /**
         * Clears before adding, so each call shows only the latest result set.
         */
        public void addAll(List<StockSeachResult> listData) {
            liData.clear();
            liData.addAll(listData);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return liData == null ? 0 : liData.size();
        }

        @Override
        public Object getItem(int position) {
            return liData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates against `parent` without attaching, so the row keeps the ListView's
                // layout params.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_bet_stock, parent, false);
            }
            
            TextView code = (TextView) convertView.findViewById(R.id.stock_code);
            TextView name = (TextView) convertView.findViewById(R.id.stock_name);
            
            StockSeachResult data = liData.get(position);
            
            name.setText(data.getItmeName());
            code.setText(data.getIndex());

            return convertView;
        }
    }

    /**
     * Refreshes the user-tab label only when the edited view belongs to the checked radio. For
     * example, editing `radio2_value` while `radio1` is checked changes nothing. The text is built
     * from `getValue()`, not from the `value` argument.
     */
    @Override
    public void onValueChanged(View view, String value) {
        if(radio1.isChecked() && view == radio1_value) {
            user_selected.setText(
            "▪已选择:  总资产 >"+radio1_value.getValue());
        }else if(radio2.isChecked() && view == radio2_value){
            user_selected.setText(
            "▪已选择:  粉丝数 >"+radio2_value.getValue());
        }
    }
}
