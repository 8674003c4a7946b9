/*
 * Lists portfolios in my_portfolio_listitem rows, with two layouts chosen by creation progress.
 * Finished portfolios (progress 100) get an editable investment amount with minus, plus and
 * confirm buttons; unfinished ones get a progress bar and, for their owner, a continue button.
 * Each row's ViewHolder is both click listener and TextWatcher, and it finds its item through the
 * position getView stores in it. Edits go into investmentMap by portfolio id until confirmed.
 * Confirming shows a buy or sell dialog, then updates the investment through PortfolioService or
 * FollowService, and on success the item and the user's left money in AppContext.
 */
package com.xs.portfolio.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.xs.portfolio.AppContext;
import com.xs.portfolio.AuthorityUtil;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.MyPortfolio;
import com.xs.portfolio.model.UserDTO;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.services.FollowService;
import com.xs.portfolio.services.PortfolioService;
import com.xs.portfolio.ui.AddStockActivity;
import com.xs.portfolio.ui.PortFolioDetailsActivity;
import com.xs.portfolio.ui.SelectThemeActivity;
import com.xs.portfolio.ui.UserDetailsActivity;
import com.xs.portfolio.util.ImageLoaderUtil;
import com.xs.portfolio.web.Function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPortfolioAdapter extends BaseAdapter {
	/**
	 * Request code passed to startActivityForResult when an unfinished portfolio is continued, so
	 * the hosting activity can recognise the result.
	 */
	public static final int REQUESR_CODE_EDIT = 1000;
	ImageLoader.ImageCache imageCache;
    private static final int[] DEFAULT_PORTFOLIO_DRAWABLES = {
            R.drawable.default_portfolio_head_1, R.drawable.default_portfolio_head_2,
            R.drawable.default_portfolio_head_3, R.drawable.default_portfolio_head_4,
            R.drawable.default_portfolio_head_5, R.drawable.default_portfolio_head_6,
            R.drawable.default_portfolio_head_7, R.drawable.default_portfolio_head_8
    };
	BaseActivity context;
	List<MyPortfolio> list;
	LayoutInflater inflater;
	/**
	 * Pending investment per portfolio id, written by the minus and plus buttons and the
	 * TextWatcher. getView shows it instead of the stored value when present, and the confirm
	 * button reads it.
	 */
	Map<Long, Integer> investmentMap = new HashMap<Long, Integer>();
	RequestQueue requestQueue;
	public MyPortfolioAdapter(BaseActivity context, List<MyPortfolio> list){
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		requestQueue = ((AppContext) context.getApplication()).getRequestQueue();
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
		return position;
	}
	
	/**
	 * Serves one row view at a time; getView refreshes postion and userId and re-attaches the
	 * listeners, so handlers act on the item currently shown.
	 */
	public class ViewHolder implements View.OnClickListener,TextWatcher{

		TextView pName;
		TextView followerNumber;
		TextView owner;
		TextView yearOfProfit;
		TextView volatility;
		EditText investmentValue;
		TextView progressValue;
		ImageButton delteButton;
		ImageButton addButton;
		Button okButton;
        NetworkImageView portFolioFace;
		Button continueCreate;
		RelativeLayout layoutUnfinish;
		ProgressBar unfinshProgress;
		LinearLayout layoutTune;
		int postion;
		TextView myOwnerTxt;
		TextView myOwnerName;
		Long userId;
		@Override
		public void onClick(View v) {
			// The item is looked up by the position last stored by getView, not captured when the
			// listener was attached.
			final MyPortfolio data = (MyPortfolio) getItem(postion);
			if(v == delteButton){
				String value = investmentValue.getText().toString();
				int current =TextUtils.isEmpty(value) ? 0 : Integer.valueOf(value);
				// Steps down by 1000 with a floor of 0: 3000 becomes 2000, and 500 becomes 0.
				if(current - delValue < 0){
					current = 0;
				}else{
					current-=1000;
				}
				investmentValue.setText(Integer.toString(current));
				investmentMap.put(data.getId(), current);
				// Confirm is enabled only while the pending value differs from the investment
				// already stored on the item.
				okButton.setEnabled(data.getInvestmentValue() == current? false:true);
			}else if(v == addButton){
				String value = investmentValue.getText().toString();
				int current =TextUtils.isEmpty(value) ? 0 : Integer.valueOf(value);
				// Steps up by 1000 but never past maxValue: 99500 becomes 100000 rather than
				// 100500.
				if(current + delValue > maxValue ){
					current = maxValue;
				}else{
					current+=1000;
				}
				investmentValue.setText(Integer.toString(current));
				investmentMap.put(data.getId(), current);
				okButton.setEnabled(data.getInvestmentValue() == current? false:true);
			}else if(v== okButton){
				// Needs permission 1005 from AuthorityUtil, and does nothing unless investmentMap
				// holds a pending value for this portfolio.
				if(AuthorityUtil.getAuthorityValue(context,1005)){
					Integer stored = investmentMap.get(data.getId());
					if(stored != null){
						showConfirmDialog(data, stored);
					}
				}
			}else if(v == continueCreate){
				Long id = data.getId();
				Intent intent ;
				// Progress below 70 resumes at theme selection and otherwise at adding stocks; 50
				// opens SelectThemeActivity and 80 opens AddStockActivity.
				if(data.getProgress()<70){
					intent = new Intent(context, SelectThemeActivity.class);
				}else{
					intent = new Intent(context, AddStockActivity.class);
					
				}
			
				intent.putExtra("portfolio_id", id);
				context.startActivityForResult(intent,REQUESR_CODE_EDIT);
			}
			else if(v == portFolioFace){
				// The picture listener can stay on a recycled view that now shows an unfinished
				// portfolio, so progress is checked again before details open.
				if(data.getProgress()>=100){
					Intent intent = new Intent(context, PortFolioDetailsActivity.class);
					intent.putExtra("portfolio_id", data.getId() );
					context.startActivity(intent);
				}
				 
				
			}else if(v == myOwnerName || v == myOwnerTxt ){
				Intent intent = new Intent(context, UserDetailsActivity.class);
				intent.putExtra("userId", userId );
				context.startActivity(intent);
			}
		}
		
		
		/**
		 * Follow type 0 updates the investment through PortfolioService; any other type places it
		 * through FollowService with the current user's id and nickname. In both callbacks,
		 * success copies newValue onto the item, stores newLeftMoney on the user and disables
		 * confirm. Failure shows a toast and leaves the item unchanged.
		 */
		private void investByFollowType(final MyPortfolio data, final int newValue, final double newLeftMoney){
			if(data.getFollowType() == 0){
				PortfolioService.instance().updateInvestValue(context, data.getId(), (double)newValue, new Function<Boolean>(){

					@Override
					public void apply(Boolean t) {
						if(t){
							data.setInvestmentValue(newValue);
							setUserLeftMoney(newLeftMoney);
							okButton.setEnabled(false);
						}else{
							Toast.makeText(context, R.string.failed_followinvest,Toast.LENGTH_SHORT ).show();
						}
						
					}
				});
			}else{
				FollowService.instance().portfolio(context, CommonUtils.getUserId(context), data.getId(), (double)newValue, CommonUtils.getUserNickName(context), 
						data.getName(), new Function<Boolean>(){

							@Override
							public void apply(Boolean t) {
								
								if(t){
									data.setInvestmentValue(newValue);
									setUserLeftMoney(newLeftMoney);
									okButton.setEnabled(false);
								}else{
									Toast.makeText(context, R.string.failed_followinvest,Toast.LENGTH_SHORT ).show();
								}
								
							}
					
				});
			}
		}
		
		/**
		 * Reads the UserDTO held by AppContext, so this balance is shared with the rest of the
		 * app.
		 */
		private double getUserLeftMoney(){
			AppContext appContext = (AppContext) context.getApplication();
			UserDTO user = appContext.getmUserDTO();
			return user.getLeftMoney();
		}
		
		private void setUserLeftMoney(double leftMoney){
			AppContext appContext = (AppContext) context.getApplication();
			UserDTO user = appContext.getmUserDTO();
			user.setLeftMoney(leftMoney);
		}

		private void showConfirmDialog(final MyPortfolio data, final int value){
			// dValue is the change in the invested amount: positive means buying, negative means
			// selling, and zero shows no dialog.
			int dValue = value - data.getInvestmentValue();
			if(dValue != 0){
				AlertDialog.Builder alert;
				String textContent ;
				
				// The arguments fill the chosen string in order: last net worth, current
				// investment, new value, left money, and cost as |dValue| times net worth.
				textContent = context.getString(dValue>0?R.string.confirm_buy_content:R.string.confirm_sell_content, String.valueOf(data.getLastNetworth()), 
						String.valueOf(data.getInvestmentValue()), String.valueOf(value), String.valueOf(getUserLeftMoney()), String.valueOf(Math.abs(dValue)*data.getLastNetworth()));
				// Computed when the dialog opens. With value 5000, investment 3000, net worth 1.2
				// and left money 10000, dValue is 2000, cost is 2400 and newLeftMoney is 7600;
				// selling down to 1000 gives 12400.
				final double newLeftMoney = getUserLeftMoney() - (dValue) *data.getLastNetworth();
				
				// The Builder constructor that takes a theme exists only from API level 11.
				if (Build.VERSION.SDK_INT > 10) { 
					alert = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
				} else {
					alert = new AlertDialog.Builder(context);
				}
				alert.setMessage(textContent)
						.setCancelable(true)
						.setPositiveButton(
								"确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										investByFollowType(data, value, newLeftMoney);
									}
								})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								}).create().show();
			}
			
		
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}


		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}


		@Override
		public void afterTextChanged(Editable s) {
			// Empty or non-digit text is ignored, and the map keeps its previous value.
			String value = investmentValue.getText().toString();
			MyPortfolio data = (MyPortfolio) getItem(postion);
			if(!TextUtils.isEmpty(value)){
				if(TextUtils.isDigitsOnly(value)){
					int current;
					try{
						current =Integer.valueOf(value);
					}catch(NumberFormatException e){
						// A digit string too long for an int, such as 99999999999, is treated as
						// maxValue.
						current = maxValue;
					}
					// Clamped to 0..maxValue, so 250000 becomes 100000; only the map receives the
					// clamped value and the field keeps the typed text.
					if(current<0){
						current = 0;
					}else if( current > maxValue){
						current = maxValue;
					}
					
					investmentMap.put(data.getId(), current);
					okButton.setEnabled(data.getInvestmentValue() !=current);
				}
			}
		}
	}
	/**
	 * Removes the item without notifying the view, so the caller must call notifyDataSetChanged or
	 * refresh for the list to redraw.
	 */
	public void deleteItem(MyPortfolio p){
		list.remove(p);
	}
	/**
	 * Replaces the contents of the list given to the constructor in place, then redraws.
	 */
	public void refresh(List<MyPortfolio> newList){
		list.clear();
		list.addAll(newList);
		notifyDataSetChanged();
	}
	/**
	 * Upper bound for an investment and the step size that the minus and plus buttons check
	 * against.
	 */
	int maxValue = 100000;
	int delValue = 1000;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.my_portfolio_listitem, null);
			holder = new ViewHolder();
			holder.portFolioFace = (NetworkImageView) convertView.findViewById(R.id.portfolio_pic);
			holder.pName = (TextView) convertView.findViewById(R.id.portfolio_name);
			holder.followerNumber = (TextView) convertView.findViewById(R.id.my_follow_number);
			holder.owner = (TextView) convertView.findViewById(R.id.my_owner_name);
			holder.yearOfProfit = (TextView) convertView.findViewById(R.id.my_profit_of_year_value);
			holder.volatility = (TextView) convertView.findViewById(R.id.my_volatilit_ratio);
			holder.investmentValue = (EditText) convertView.findViewById(R.id.my_invest_value);
			holder.investmentValue.addTextChangedListener(holder);
			holder.progressValue = (TextView) convertView.findViewById(R.id.create_progress_value);
			holder.delteButton = (ImageButton) convertView.findViewById(R.id.delete_investment);
			holder.addButton = (ImageButton) convertView.findViewById(R.id.add_investment);
			holder.okButton = (Button) convertView.findViewById(R.id.confirmOK);
			holder.continueCreate = (Button) convertView.findViewById(R.id.continueCreate);
			holder.layoutUnfinish = (RelativeLayout) convertView.findViewById(R.id.uncompleted_protfolio);
			holder.unfinshProgress = (ProgressBar) convertView.findViewById(R.id.create_progress_bar);
			holder.layoutTune = (LinearLayout) convertView.findViewById(R.id.my_tune_layout);
			holder.myOwnerTxt = (TextView) convertView.findViewById(R.id.my_owner_txt);
			holder.myOwnerTxt.setOnClickListener(holder);
			holder.myOwnerName = (TextView) convertView.findViewById(R.id.my_owner_name);
			holder.myOwnerName.setOnClickListener(holder);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Must be set before the setText calls below: setText runs afterTextChanged on this
		// holder, which reads the item at postion and puts the shown value into investmentMap.
		holder.postion = position;
		
		MyPortfolio data = (MyPortfolio) getItem(position);
		holder.owner.setText(data.getOwner());
		holder.userId = data.getUserId();
		holder.yearOfProfit.setText(CommonUtils.transferFloatToPercent(data.getAnnualYield()));
		
		holder.volatility.setText(CommonUtils.transferFloatToPercent(data.getVolatility()));
		
    	holder.yearOfProfit.setTextColor(context.getResources().getColor(data.getAnnualYield()>0?R.color.red:R.color.green));
    	holder.volatility.setTextColor(context.getResources().getColor(data.getAnnualYield()>0?R.color.red:R.color.green));
    	
    	int finishProgress = data.getProgress();
    	// Fallback picture chosen by position, at index position % 8.
    	holder.portFolioFace.setDefaultImageResId(DEFAULT_PORTFOLIO_DRAWABLES[position % DEFAULT_PORTFOLIO_DRAWABLES.length]);
        holder.portFolioFace.setImageUrl(data.getHeadIcon(), ImageLoaderUtil.getImageLoader());
		
		holder.pName.setVisibility(View.VISIBLE);
		holder.pName.setText(data.getName());
		// Only a fully created portfolio shows the investment controls and gets the picture
		// listener. A pending edit in investmentMap is shown before the stored value, so
		// unconfirmed input survives recycling.
		if(finishProgress == 100 ){
			if(investmentMap.containsKey(data.getId())){
				holder.investmentValue.setText(String.valueOf(investmentMap.get(data.getId())));
			}else{
				holder.investmentValue.setText(String.valueOf(data.getInvestmentValue()));
			}
			holder.layoutTune.setVisibility(View.VISIBLE);
			holder.layoutUnfinish.setVisibility(View.GONE);
			holder.continueCreate.setVisibility(View.GONE);
			
			holder.portFolioFace.setOnClickListener(holder);
		}else{
			int progress = data.getProgress();
			holder.unfinshProgress.setProgress(progress);
			holder.progressValue.setText(progress+"%");
			holder.layoutTune.setVisibility(View.GONE);
        	holder.layoutUnfinish.setVisibility(View.VISIBLE);
			// Only the owner of an unfinished portfolio is offered the continue button.
			if(data.getUserId()== CommonUtils.getUserId(context)){
        		holder.continueCreate.setVisibility(View.VISIBLE);
        	}else{
        		holder.continueCreate.setVisibility(View.GONE);
        	}
			
			
		}
		
		holder.followerNumber.setText(Integer.toString(data.getFollowerNumber()));
		// Listeners are attached on every bind, and attaching the same holder again replaces the
		// previous listener.
		holder.delteButton.setOnClickListener(holder);
		holder.addButton.setOnClickListener(holder);
		holder.okButton.setOnClickListener(holder);
		holder.continueCreate.setOnClickListener(holder);
		// Confirm starts disabled when the field is empty, and enabled only when the shown amount
		// differs from the stored investment.
		String textValue = holder.investmentValue.getText().toString();
		if(TextUtils.isEmpty(textValue)){
			holder.okButton.setEnabled(false);
		}else{
			holder.okButton.setEnabled(data.getInvestmentValue()!= Integer.parseInt(textValue));
		}
		
		return convertView;
	}


}
