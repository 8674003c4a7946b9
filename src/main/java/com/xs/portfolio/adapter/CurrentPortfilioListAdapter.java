/*
 * Binds a list of portfolios to rows that show the name, owner, bull and bear counts, follower
 * count and annual yield, and turns taps into follow or unfollow requests, a follow-buy amount
 * flow, or a jump to the portfolio detail screen. Each row's ViewHolder is its own click listener
 * and reads the row position that getView stores on it. The follow-buy tap records the position on
 * the activity and calls showDialog(0). createFollowBuyDialog builds an amount dialog for a row,
 * and prepareFollowBuyDialog rebinds an existing one to another row. Confirming an amount goes
 * through showConfirmDialog and getInvestLister, which send it to FollowService and, on success,
 * update the row and the user's remaining money held in AppContext.
 */
package com.xs.portfolio.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.xs.portfolio.AppContext;
import com.xs.portfolio.AuthorityUtil;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.CurrentPortfilio;
import com.xs.portfolio.fragment.SelectedListFragment;
import com.xs.portfolio.model.UserDTO;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.services.FollowService;
import com.xs.portfolio.ui.AddStockActivity;
import com.xs.portfolio.ui.LoginActivity;
import com.xs.portfolio.ui.PortFolioDetailsActivity;
import com.xs.portfolio.ui.UIHelper;
import com.xs.portfolio.util.GuideManager;
import com.xs.portfolio.util.ImageLoaderUtil;
import com.xs.portfolio.web.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * 跟投页面列表适配器（投资组合列表）
 */
public class CurrentPortfilioListAdapter extends BaseAdapter {
	/**
	 * Fallback head images are picked by position modulo the array length, so neighbouring rows
	 * differ; for example, position 10 uses the third entry.
	 */
	private static final int[] DEFAULT_PORTFOLIO_DRAWABLES = {
			R.drawable.default_portfolio_head_1, R.drawable.default_portfolio_head_2,
			R.drawable.default_portfolio_head_3, R.drawable.default_portfolio_head_4,
			R.drawable.default_portfolio_head_5, R.drawable.default_portfolio_head_6,
			R.drawable.default_portfolio_head_7, R.drawable.default_portfolio_head_8,
	};
	/**
	 * Kept by reference, not copied, so refresh and add change the caller's list as well.
	 */
	List<CurrentPortfilio> list;
	BaseActivity context;
	LayoutInflater inflater;
	RequestQueue requestQueue;//投资组合头像加载请求队列
	/**
	 * Ceiling the add button clamps the typed amount to.
	 */
	int maxValue = 100000;//加仓减仓最大值
	/**
	 * Step that the add and decrease buttons test against before changing the amount.
	 */
	int delValue = 1000;//加仓减仓增减值
	//关注第一个投资组合后用于显示引导
	SelectedListFragment fragContainer;
	/**
	 * Without a fragment, fragContainer stays null and the first-follow guide is never shown. All
	 * adapters share the application's Volley request queue.
	 */
	public CurrentPortfilioListAdapter(BaseActivity context, List<CurrentPortfilio> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		requestQueue = ((AppContext) context.getApplication()).getRequestQueue();
		fragContainer = null;
	}

	/**
	 * Same as the two-argument constructor, but keeps the fragment so that following the first row
	 * can ask it to show a guide.
	 */
	public CurrentPortfilioListAdapter(BaseActivity context, List<CurrentPortfilio> list, SelectedListFragment frag) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		requestQueue = ((AppContext) context.getApplication()).getRequestQueue();
		fragContainer = frag;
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
		// The id is just the position, so ids are not stable across refresh or add.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are looked up and listeners attached only when a row is first inflated. Recycled
		// rows reuse the holder, which is the listener for the follow button, the follow-buy
		// button and the whole row.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.current_portfolio_listitem, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.followe_number = (TextView)convertView.findViewById(R.id.followe_number);
			viewHolder.bull = (TextView)convertView.findViewById(R.id.feel_good);
			viewHolder.bear = (TextView)convertView.findViewById(R.id.feel_bad);
			viewHolder.create_time = (TextView)convertView.findViewById(R.id.create_time);
			viewHolder.follower = convertView.findViewById(R.id.follow);
			viewHolder.follower_img = (ImageView)convertView.findViewById(R.id.follow_img);
			viewHolder.follower_text = (TextView)convertView.findViewById(R.id.follow_text);
			viewHolder.owner = (TextView)convertView.findViewById(R.id.owner_name);
			viewHolder.profitOfYear = (TextView)convertView.findViewById(R.id.profit_of_year_value);
			viewHolder.follower_buy = convertView.findViewById(R.id.follow_buy);
			viewHolder.follower_buy_img = (ImageView)convertView.findViewById(R.id.follow_buy_img);
			viewHolder.follower_buy_text = (TextView)convertView.findViewById(R.id.follow_buy_text);
			viewHolder.portfilioName = (TextView)convertView.findViewById(R.id.port_name);
			viewHolder.imgPic = (NetworkImageView) convertView.findViewById(R.id.portfolio_pic);
			viewHolder.follower.setOnClickListener(viewHolder);
			viewHolder.follower_buy.setOnClickListener(viewHolder);
			convertView.setOnClickListener(viewHolder);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder)convertView.getTag();
		CurrentPortfilio currentPortfilio = (CurrentPortfilio) getItem(position);

		String bullString = context.getString(R.string.current_portfolio_think_bull_txt,currentPortfilio.getBullNumber());
		String bearString = context.getString(R.string.current_portfolio_think_bear_txt,currentPortfilio.getBearNumber());
		
		// A recycled holder still carries its old position, so it must be overwritten on every
		// bind or clicks would act on the wrong item.
		viewHolder.position = position;
		viewHolder.bull.setText(bullString);
		viewHolder.bear.setText(bearString);
		viewHolder.create_time.setText(currentPortfilio.getCreateTime());
		viewHolder.followe_number.setText(currentPortfilio.getFollowerNumber()+ "");
		viewHolder.owner.setText(currentPortfilio.getOwner());
		viewHolder.profitOfYear.setText(CommonUtils.transferFloatToPercent(currentPortfilio.getAnnualYield()));
		//年化收益为正显示红色，否则显示绿色
		viewHolder.profitOfYear.setTextColor(context.getResources().getColor(currentPortfilio.getAnnualYield()>0?R.color.red:R.color.green));
		// Uses the same test as the colour, so a yield of exactly 0 gets the green arrow.
		Drawable drawable= context.getResources().getDrawable(currentPortfilio.getAnnualYield()>0?R.drawable.red_arrow:R.drawable.green_arrow); 
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set from
		// its minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
		viewHolder.profitOfYear.setCompoundDrawables(null, null, drawable, null);
		viewHolder.portfilioName.setText(currentPortfilio.getName());
		
		// followType 0 means not followed, 1 followed only, and 2 followed with money invested (as
		// set in getInvestLister). The follow button shows selected for 1 and 2, the buy button
		// only for 2.
		if (currentPortfilio.getFollowType()!=0) {
			viewHolder.follower_img.setImageResource(R.drawable.follow_button_sel);
		}else {
			viewHolder.follower_img.setImageResource(R.drawable.follow_button_nor);
		}
		if (currentPortfilio.getFollowType()==2) {//已经买过了
			viewHolder.follower_buy_img.setImageResource(R.drawable.follow_buy_button_sel);
		}else {
			viewHolder.follower_buy_img.setImageResource(R.drawable.follow_buy_button_nor);
		}
		// NetworkImageView shows this default until the head image from getHeadIcon loads.
		viewHolder.imgPic.setDefaultImageResId(DEFAULT_PORTFOLIO_DRAWABLES[position % DEFAULT_PORTFOLIO_DRAWABLES.length]);
		ImageLoader imageLoader = ImageLoaderUtil.getPortImageLoader(requestQueue);
		// The multiply filter darkens both the default and the loaded image.
		viewHolder.imgPic.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		viewHolder.imgPic.setImageUrl(currentPortfilio.getHeadIcon(), imageLoader);
		return convertView;
	}
	
	/**
	 * Returns null when the list is empty. Otherwise it builds a non-cancelable-on-outside-touch
	 * dialog with the amount prefilled from the row's current investment. The confirm button
	 * starts disabled and is enabled only while the typed amount differs from that investment.
	 */
	public Dialog createFollowBuyDialog(final int listPostion){
		final Dialog dialog;
		if (getCount()==0) {
			dialog=null;
		}else {
			dialog = new Dialog(context, R.style.style_custom_dialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.follow_buy_dialog_layout);
			TextView  txDialogTitle=(TextView) dialog.findViewById(R.id.follow_buy_title);
			final CurrentPortfilio data = (CurrentPortfilio)getItem(listPostion);
			String name= context.getResources().getString(R.string.sl_follow_buy_dialog_title, data.getName());
			txDialogTitle.setText(name);
			final EditText etValue=(EditText) dialog.findViewById(R.id.invest_value);
			etValue.setText(Integer.toString(data.getInvestmentValue()));
			// The row item rides on the EditText tag, so the add and decrease handlers compare
			// against whichever item prepareFollowBuyDialog last bound.
			etValue.setTag(data);
			final Button investClose=(Button) dialog.findViewById(R.id.dialog_close);
			investClose.setEnabled(false);
			final  ImageButton btnAdd=(ImageButton) dialog.findViewById(R.id.follow_buy_add);
			btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String value=etValue.getEditableText().toString();
					// An empty field counts as 0.
					if (TextUtils.isEmpty(value)) {
						value="0";
					}
					int current=Integer.valueOf(value);
					// For example, 99500 would become 100500, which is over 100000, so it clamps
					// to 100000; 5000 simply becomes 6000.
					if (delValue+current>maxValue) {
						current=maxValue;
					}else {
						current=current+1000;
					}
					etValue.setText(Integer.toString(current));
					// Reads the item from the tag rather than the captured data, so this still
					// works after the dialog is rebound to another row.
					investClose.setEnabled(((CurrentPortfilio) etValue.getTag()).getInvestmentValue()!=current);
				}
			});
			final  ImageButton btnDecrease=(ImageButton) dialog.findViewById(R.id.follow_buy_decrease);
			btnDecrease.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String value=etValue.getEditableText().toString();
					if (TextUtils.isEmpty(value)) {
						value="0";
					}
					int current=Integer.valueOf(value);
					// For example, 500 would go negative, so it becomes 0; 3000 becomes 2000.
					if (current-delValue<0) {
						current=0;
					}else {
						current=current-1000;
					}
					etValue.setText(Integer.toString(current));
					investClose.setEnabled(((CurrentPortfilio) etValue.getTag()).getInvestmentValue()!=current);
				}
			});
			ImageButton follow_close=(ImageButton) dialog.findViewById(R.id.follow_close);
			follow_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();

				}
			});
			
			// Hands the typed amount to the stock-adjust screen instead of confirming here.
			Button tune=(Button) dialog.findViewById(R.id.tune_warehouse);
			tune.setOnClickListener(getAdjustLister(data,etValue,dialog));
			
			investClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Text that cannot be parsed, or that leaves the investment unchanged, makes
					// the click do nothing and keeps the dialog open.
					String text=etValue.getText().toString();
					int newValue;
					try {
						newValue=TextUtils.isEmpty(text)?0:Integer.valueOf(text);
					} catch (NumberFormatException e) {
						return;
					}
					// The sign of the change picks the buy or sell wording. For example, with 2000
					// invested, 5000 typed and a net worth of 1.2, dValue is 3000 and the cost
					// shown is 3600.
					int dValue=newValue-data.getInvestmentValue();
					if (dValue == 0) {
						return;
					}
					String textContent = context.getString(
							dValue>0?R.string.confirm_buy_content:R.string.confirm_sell_content, 
							String.valueOf(data.getLastNetworth()), 
							String.valueOf(data.getInvestmentValue()), 
							String.valueOf(newValue), 
							String.valueOf(getUserLeftMoney()), 
							String.valueOf(Math.abs(dValue) * data.getLastNetworth()));
					// Buying lowers the balance and selling raises it: in the example above the
					// balance drops by 3600, while typing 1000 gives dValue -1000 and adds 1200.
					// The value is only applied after the server call succeeds.
					double newLeftMoney = getUserLeftMoney() - (dValue*data.getLastNetworth());
					
					showConfirmDialog(textContent, getInvestLister(data,newValue,newLeftMoney));
					// The amount dialog closes at once; the confirm dialog that follows is
					// separate.
					dialog.dismiss();
				}
			});
		}
		return dialog;
	}
	
	/**
	 * Writes to the application-wide UserDTO, so the new balance is visible to every screen that
	 * reads it.
	 */
	private void setUserLeftMoney(double leftMoney) {
		AppContext appContext = (AppContext)context.getApplication();
		UserDTO user = appContext.getmUserDTO();
		user.setLeftMoney(leftMoney);
	}

	private double getUserLeftMoney() {
		AppContext appContext = (AppContext)context.getApplication();
		UserDTO user = appContext.getmUserDTO();
		return user.getLeftMoney();
	}

	/**
	 * Rebinds an existing follow-buy dialog to another row. It resets the amount, the tag and the
	 * disabled confirm button, and replaces the confirm and adjust listeners. The add and decrease
	 * handlers are kept and follow the new row through the tag.
	 */
	public Dialog prepareFollowBuyDialog(final Dialog dialog,final int listPostion){
		final CurrentPortfilio data = (CurrentPortfilio)getItem(listPostion);
		final EditText etValue=(EditText) dialog.findViewById(R.id.invest_value);
		etValue.setText(Integer.toString(data.getInvestmentValue()));
		etValue.setTag(data);
		final Button investClose=(Button) dialog.findViewById(R.id.dialog_close);
		investClose.setEnabled(false);
		investClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text=etValue.getText().toString();
				int newValue;
				try {
					newValue=TextUtils.isEmpty(text)?0:Integer.valueOf(text);
				} catch (NumberFormatException e) {
					return;
				}
				int dValue=newValue-data.getInvestmentValue();
				if (dValue == 0) {
					return;
				}
				String textContent = context.getString(
						dValue>0?R.string.confirm_buy_content:R.string.confirm_sell_content, 
						String.valueOf(data.getLastNetworth()), 
						String.valueOf(data.getInvestmentValue()), 
						String.valueOf(newValue), 
						String.valueOf(getUserLeftMoney()), 
						String.valueOf(Math.abs(dValue) * data.getLastNetworth()));
				double newLeftMoney = getUserLeftMoney()- (dValue*data.getLastNetworth());
				
				showConfirmDialog(textContent, getInvestLister(data, newValue, newLeftMoney));
				dialog.dismiss();
			}
		});
		
		Button tune=(Button) dialog.findViewById(R.id.tune_warehouse);
		tune.setOnClickListener(getAdjustLister(data,etValue,dialog));
		
		return dialog;
	}
	
	/**
	 * Builds the listener that opens AddStockActivity with the portfolio id, the typed amount as a
	 * double and the operate flag "followinvest", then closes the dialog.
	 */
	public View.OnClickListener getAdjustLister(final CurrentPortfilio data,final EditText etValue,final Dialog dialog){
		return new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(context, AddStockActivity.class);
				intent.putExtra("portfolio_id", data.getId());
				String value=etValue.getEditableText().toString();
				// An empty field is sent as 0.
				if (TextUtils.isEmpty(value)) {
					value="0";
				}
				intent.putExtra("invsetMoney", Double.parseDouble(value));
				intent.putExtra("operate", "followinvest");
				context.startActivity(intent);
				dialog.dismiss();
			}
		};
	}
	
	private void showConfirmDialog(String textString, DialogInterface.OnClickListener sureListener) {
		AlertDialog.Builder builder = null;
        // The themed Builder constructor is used on API 11 and above; older versions get the
        // default look.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){  
        	builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        }else{  
        	builder = new AlertDialog.Builder(context);
        }  
		
		// The negative button only cancels. The positive button runs the caller's listener, which
		// then owns the follow-through.
		builder.setMessage(textString).setCancelable(true)
				.setPositiveButton("确定", sureListener)
				.setNegativeButton("取消", new DialogInterface.OnClickListener()	{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog confirmDialog = builder.create();
		confirmDialog.show();
	}
	
	/**
	 * Local state changes only when the server call succeeds. An amount of 0 means follow only
	 * (type 1), anything else means bought (type 2). The follower count rises by one only when
	 * the portfolio was not followed before. The confirm dialog closes without waiting for the reply.
	 */
	public DialogInterface.OnClickListener getInvestLister(final CurrentPortfilio data,final int value, final double newLeftMoney){
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				FollowService.instance().portfolio(context, CommonUtils.getUserId(context), data.getId(), (double) value, CommonUtils.getUserNickName(context), data.getName(),new Function<Boolean>() {
					@Override
					public void apply(Boolean t) {
						if (t) {
								// Captured before followType changes, so the follower count rises
								// only for a portfolio that was not followed.
								boolean wasFollowed = data.getFollowType()!=0;
								data.setInvestmentValue(value);
								setUserLeftMoney(newLeftMoney);
								if (value==0) {//投资为0,只关注
									data.setFollowType(1);
									data.setFollowerNumber(data.getFollowerNumber()+(wasFollowed?0:1));
								}else {
									data.setFollowType(2);
									data.setFollowerNumber(data.getFollowerNumber()+(wasFollowed?0:1));
								}
								notifyDataSetChanged();
					    	}
					   }
					});
				dialog.dismiss();
			}
		};
	}
	
	//刷新List
	public void refresh(List<CurrentPortfilio> newList){
		// Clears before copying, so newList must be a different object from the adapter's list, or
		// it would be emptied too.
		this.list.clear();
		this.list.addAll(newList);
		this.notifyDataSetChanged();
	}
	
	public void add(CurrentPortfilio portfolio){
		this.list.add(portfolio);
		this.notifyDataSetChanged();
	}
	
	public void add(ArrayList<CurrentPortfilio> portfolios){
		this.list.addAll(portfolios);
		this.notifyDataSetChanged();
	}
	
	
	/**
	 * Caches a row's views and dispatches clicks by which view was tapped: follow, follow-buy, or
	 * anything else on the row for details.
	 */
	public class ViewHolder implements View.OnClickListener{
		
		TextView followe_number;
		TextView bull;
		TextView bear;
		TextView create_time;
		TextView owner;
		TextView profitOfYear;
		ImageView follower_img;
		TextView follower_text;
		View follower;
		View follower_buy;
		TextView follower_buy_text;
		ImageView follower_buy_img;
		TextView portfilioName;
		NetworkImageView imgPic;     //投资组合头像
		int position;
		int preInvestmentValue;
		@Override
		public void onClick(final View v) {
			// The item is looked up at click time from the bound position, not captured at bind
			// time.
			final CurrentPortfilio c = (CurrentPortfilio)getItem(position);
			final long userId = CommonUtils.getUserId(context);
			// A user id of 0 sends the user to login. Otherwise the action runs only when
			// authority 1007 is granted.
			if (v==follower_text||v==follower) {
				//收藏或取消收藏以前检查用户是否登录
				if (userId == 0) {
					UIHelper.showActivityWithFinish(context, LoginActivity.class);
				} else if(AuthorityUtil.getAuthorityValue(context, 1007)) {
					//记住当前点击的position位置
					context.setListPostion(position);

				// On success it toggles type 0 to 1 with count +1, showing the guide when this is
				// row 0 and a fragment is present, or type 1 to 0 with count -1. Type 2 is left
				// unchanged.
				Function<Boolean> fun = new Function<Boolean>() {
					
					@Override
					
					public void apply(Boolean t) {
						if (t) {//收藏成功
							int followerType = c.getFollowType();
							if (followerType == 0) {
								c.setFollowType(1);
								c.setFollowerNumber(c.getFollowerNumber()+1);
								//关注第一个投资组合时显示引导
								if ((0==position) && (null != fragContainer) 
										&& GuideManager.instance().needShowSlides("guide_followed_portfolio", context)) {
									fragContainer.showGuide2();
								}								
							} else if(followerType == 1){
								c.setFollowType(0);
								c.setFollowerNumber(c.getFollowerNumber()-1);
							}
							notifyDataSetChanged();
						}
					};
				};
				// The request depends on the current type: 0 follows with a zero amount, 1 cancels
				// the follow, and 2 only shows a failure toast.
				if (c.getFollowType() == 0) {
					FollowService.instance().portfolio(context, CommonUtils.getUserId(context), c.getId(), 0.0, CommonUtils.getUserNickName(context), c.getName(),fun);
				} else if(c.getFollowType() == 1){// 取消关注
					FollowService.instance().cancelPortfolio(context, CommonUtils.getUserId(context), c.getId(), fun);
				} else if(c.getFollowType() == 2) {
					String error = context.getResources().getString(R.string.sl_follow_failed);
					context.showToastOnly(error);
				}
			  }
			} else if (v==follower_buy_text||v==follower_buy) {
			 // Same login check, gated by authority 1005. The position is stored on the activity
			 // and in the intent extra "itempostion" before dialog 0 is requested.
			 if (userId == 0) {
				UIHelper.showActivityWithFinish(context, LoginActivity.class);
			 } else if(AuthorityUtil.getAuthorityValue(context, 1005)) {
				 context.setListPostion(position);
				 context.getIntent().putExtra("itempostion", position);
					context.showDialog(0);
				}
			} else {
				
			// Any other tap on the row opens the detail screen with the item passed as an extra.
			Intent intent = new Intent(context, PortFolioDetailsActivity.class);
			intent.putExtra("portfolio", c);
			context.startActivity(intent);
			}
		}
		
	}
}
