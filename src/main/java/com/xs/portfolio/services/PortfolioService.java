/*
 * A lazily created singleton that turns portfolio actions into flat string parameter maps, sends
 * them through the request helpers inherited from BaseService, and uses fastjson to parse the JSON
 * replies into beans handed to callbacks. Search and user-list replies go through ListCallback,
 * which reads a paginated "records" object and builds beans of the class given as the subclass's
 * type argument. ListCallback2 does the same for a bare JSON array. create can first upload the
 * cover bitmap as a JPEG and then continues with edit or save. load sends two requests that fill
 * one shared NewPortfolioDTO, and each reply calls the given function.
 */
package com.xs.portfolio.services;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.bean.CategoryStockData;
import com.xs.portfolio.bean.CurrentPortfilio;
import com.xs.portfolio.bean.HomeFeedResultDTO;
import com.xs.portfolio.bean.MasterData;
import com.xs.portfolio.bean.MyPortfolio;
import com.xs.portfolio.bean.NewPortfolioDTO;
import com.xs.portfolio.bean.ObjectPair;
import com.xs.portfolio.bean.PortFolioBase;
import com.xs.portfolio.bean.PortFolioDetails;
import com.xs.portfolio.bean.StockItem;
import com.xs.portfolio.bean.ThemeDTO;
import com.xs.portfolio.fragment.HomeFragment;
import com.xs.portfolio.persistence.Constant;
import com.xs.portfolio.ui.SelectedListActivity;
import com.xs.portfolio.util.ImageLoaderUtil;
import com.xs.portfolio.util.UpYunHelper;
import com.xs.portfolio.web.Callback;
import com.xs.portfolio.web.Function;
import com.xs.portfolio.web.JsonRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortfolioService extends BaseService {
	private static PortfolioService instance = null;

	/**
	 * The instance is created on the first call with no locking, and every later call returns that
	 * same object.
	 */
	public static PortfolioService instance() {
		if (null == instance) {
			instance = new PortfolioService();
		}
		return instance;
	}

	/**
	 * Searches with empty criteria and a fresh paginator. Before refresh runs, ListCallback has
	 * already copied the total record count into that paginator, so the criteria, the paginator
	 * and the first page all reach SelectedListActivity as extras for further paging.
	 */
	public void open(final Activity ctx) {
		final PortfolioCriteria criteria = new PortfolioCriteria();
		final Paginator paginator = new Paginator();
		search(ctx, criteria, paginator, new ListCallback<CurrentPortfilio>(ctx, paginator) {
			@Override
			public void refresh(ArrayList<CurrentPortfilio> rs) {
				Intent i = new Intent(ctx, SelectedListActivity.class);
				i.putExtra("criteria", criteria);
				i.putExtra("paginator", paginator);
				i.putExtra("data", rs);
				ctx.startActivity(i);
			}
		});
	}

	/**
	 * Each criteria field and the paginator's fields become request parameters. The no-progress
	 * request variant is chosen by page size: a size of 20 skips the progress indicator, while a
	 * size of 1 goes through runRequest.
	 */
	public void search(Activity ctx, PortfolioCriteria criteria, Paginator paginator, Callback<String> callback) {
		String url = Constant.API_PORTFOLIO_SEARCH;
		Map<String, String> params = new HashMap<>();
		put(params, "symbol", criteria.symbol);
		put(params, "userId", criteria.userId);
		put(params, "createUserId", criteria.createUserId);
		put(params, "style", criteria.style);
		put(params, paginator);
		if (paginator.getPageSize() > 1) {
			noShowProgressRunRequest(ctx, url, params, callback);
		} else {
			runRequest(ctx, url, params, callback);
		}
	}

	/**
	 * Sends the same full field set that save builds, only to the adjust endpoint.
	 */
	public void adjust(Activity ctx, NewPortfolioDTO dto, Callback<String> callback) {
		save(ctx, dto, callback, Constant.API_PORTFOLIO_ADJUST_NEW);
	}

	/**
	 * When the upload flag is set and a bitmap exists, the bitmap is written to a temp file in the
	 * cache dir and uploaded before the save or edit request is sent. Upload failures and
	 * exceptions reach the caller as a message string through the same callback.apply that
	 * normally receives the server reply.
	 */
	public void create(final Activity ctx,final NewPortfolioDTO dto,final boolean edit, final Callback<String> callback) {
		if (dto.isUploadFace() && dto.getpFace() != null) {
			showProgressDialog(ctx, "图片上传中...");
			try {
				final File file = File.createTempFile("portfolio", "jpeg", ctx.getCacheDir());
				FileOutputStream out = new FileOutputStream(file);
				dto.getpFace().compress(Bitmap.CompressFormat.JPEG, 100, out);
				// The stream is closed before the upload starts, so the whole JPEG is on disk when
				// the helper reads it by path.
				out.close();
				String sourcePath = file.getAbsolutePath();
				UpYunHelper.upload(ctx, null, 100, sourcePath, new UpYunHelper.UpYunUploadCallback() {
					@Override
					public void onUploadSuccess(String path, String msg) {
						file.delete();
						// The returned path is appended to a fixed image host to make the head
						// icon URL. The URL is recorded in HomeFragment's map under the portfolio
						// id, and its cached image is cleared so screens load the new picture
						// instead of a stale one.
						String url = "http://images.example" + path;
						dto.setHeadIcon(url);
						HomeFragment.sPortfolioImgMap.put(dto.getId(), url);
						ImageLoaderUtil.cleanCache(url);
						if (edit) {
							edit(ctx, dto, callback);
						} else {
							save(ctx, dto, callback, Constant.API_PORTFOLIO_CREATE);
						}
					}

					@Override
					public void onUploadFailed(String msg) {
						file.delete();
						callback.apply(msg);
					}
				});
			} catch (Exception e) {
				callback.apply(e.getMessage());
			}
		} else {
			if (edit) {
				edit(ctx, dto, callback);
			} else {
				save(ctx, dto, callback, Constant.API_PORTFOLIO_CREATE);
			}
		}
	}

	/**
	 * Sends the full save field set to the follow-adjust endpoint.
	 */
	public void followAdjust(Activity ctx, NewPortfolioDTO dto, Callback<String> callback) {
		save(ctx, dto, callback, Constant.API_PORTFOLIO_FOLLOW_ADJUST);
	}

	/**
	 * Sends only the basic fields and the themes. Stocks, invest money, progress and the other
	 * fields that save sends are not included.
	 */
	public void edit(Activity ctx, NewPortfolioDTO dto, Callback<String> callback) {
		Map<String, String> params = new HashMap<>();
		put(params, "protofilioID", dto.getId());
		put(params, "name", dto.getName());
		put(params, "img", dto.getHeadIcon());
		put(params, "description", dto.getDescription());
		put(params, "style", dto.getpStyle());
		List<ThemeDTO> themes = dto.getpThemeList();
		if (themes != null && themes.size() != 0) {
			// The index advances only for non-null themes, so the keys stay contiguous. For
			// example, [A, null, B] produces themes[0] and themes[1].
			int i = 0;
			for (ThemeDTO item : themes) {
				if (item != null) {
					put(params, "themes[" + i + "].id", item.getId());
					put(params, "themes[" + i + "].theme", item.getTheme());
					i++;
				}
			}
		}
		runRequest(ctx, Constant.API_PORTFOLIO_EDIT_BASIC, params, callback);
	}

	/**
	 * The target URL is chosen by the caller: create, adjust or follow-adjust. The method flattens
	 * the DTO, its themes and all its category stock lists into indexed form keys.
	 */
	public void save(Activity ctx, NewPortfolioDTO dto, Callback<String> callback, String url) {
		Map<String, String> params = new HashMap<>();
		put(params, "protofilioID", dto.getId());
		put(params, "name", dto.getName());
		put(params, "img", dto.getHeadIcon());
		put(params, "description", dto.getDescription());
		put(params, "style", dto.getpStyle());
		put(params, "styleDesc", dto.getStyleDes());
		put(params, "progress", dto.getProgress());
		put(params, "originalPortfolioId", dto.getOriginalPortfolioId());
		put(params, "concentRatio", dto.getConcentRatio());
		// A null or zero amount leaves the investMoney key out of the request entirely.
		if (dto.getInvestMoney() != null && dto.getInvestMoney() != 0) {
			put(params, "investMoney", dto.getInvestMoney());
		}
		List<ThemeDTO> themes = dto.getpThemeList();
		if (themes != null && themes.size() != 0) {
			int i = 0;
			for (ThemeDTO item : themes) {
				if (item != null) {
					put(params, "themes[" + i + "].id", item.getId());
					put(params, "themes[" + i + "].theme", item.getTheme());
					i++;
				}
			}
		}
		put(params, "userId", dto.getUserId());
		List<CategoryStockData> stocks = dto.getLvGeneralData();
		if (stocks != null && stocks.size() != 0) {
			// Stocks from every category are merged into one list of (id, ratio) pairs, so the
			// category grouping is lost in the request.
			List<ObjectPair<Long, Double>> objs = new ArrayList<>();
			for (CategoryStockData item : stocks) {
				List<StockItem> stockList = item.getStockList();
				if (stockList != null && stockList.size() != 0) {
					for (StockItem stock : stockList) {
						// Stocks with id 0 are skipped. The rest keep their category order and are
						// numbered stocks[0], stocks[1] and so on across all categories.
						if (!(0 == stock.getId())) {
							objs.add(new ObjectPair<Long, Double>(Long.valueOf(stock.getId()), Double.valueOf(stock.getCurrent_ratio())));
						}
					}
				}
			}
			int i = 0;
			for (ObjectPair<Long, Double> pair : objs) {
				if (pair != null && pair.getObject1() != null) {
					put(params, "stocks[" + i + "].stockId", pair.getObject1());
					put(params, "stocks[" + i + "].percent", pair.getObject2());
					i++;
				}
			}
		}
		runRequest(ctx, url, params, callback);
	}

	/**
	 * Unlike search, the progress indicator here is chosen by page index: page 1, or a null
	 * paginator, goes through runRequest, and page 2 onward goes without progress.
	 */
	public void my(final Activity ctx, Integer type, Long userId, final Paginator paginator, final ListCallback<MyPortfolio> callback) {
		Map<String, String> params = new HashMap<>();
		put(params, "type", type);
		put(params, "userId", userId);
		put(params, paginator);
		if (paginator != null && paginator.getPageIndex() > 1) {
			noShowProgressRunRequest(ctx, API_USER_PORTFOLIO, params, callback);
		} else {
			runRequest(ctx, API_USER_PORTFOLIO, params, callback);
		}
	}
	/**
	 * Both requests share the same params and dto and run independently. Whichever reply arrives
	 * first calls fun with a dto that still lacks the other reply's fields, and fun is called
	 * again when the second reply arrives.
	 */
	public void load(final Activity ctx, Long id,final  Function<NewPortfolioDTO> fun) {
		super.showProgressDialog(ctx);
		Map<String, String> params = new HashMap<>();
		put(params, "protofilioId", id);
		final NewPortfolioDTO dto = new NewPortfolioDTO();
		//投资组合构成
				JsonRequest<String> stocksReq = new JsonRequest<>(API_PORTFOLIO_STOCK, params, new Callback.StringCallback(ctx) {
					protected void success(String response) {
						super.success(response);
						List<CategoryStockData> stocks = new ArrayList<>();
						JSONArray arr = JSON.parseArray(response);
						// The int ratio is truncated after each compound addition. Starting from 0
						// with percents 12.5 and 7.8, the steps are 0+12.5 giving 12, then 12+7.8
						// giving 19.
						int ratio = dto.getInvestRatio();
						for(int i = 0; i < arr.size(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							CategoryStockData item = new CategoryStockData(obj.getIntValue("themeId"));
							item.setCategoryName(obj.getString("themeWord"));
							item.setCategoryRatio(obj.getString("percent"));
							JSONArray list = obj.getJSONArray("list");
							List<StockItem> stockList = new ArrayList<>();
							for(int j = 0; j < list.size(); j++) {
								JSONObject stock = list.getJSONObject(j);
								StockItem stockItem = new StockItem();
								stockItem.setId(stock.getLongValue("stockId"));
								stockItem.setIndex(stock.getString("stockCode"));
								stockItem.setItmeName(stock.getString("stockName"));
								// Each stock takes its category from the enclosing theme's
								// CategoryStockData, which was built from themeId.
								stockItem.setCategory(item.getCategory());
								stockItem.setCurrent_ratio(stock.getDouble("percent"));
								ratio += stock.getDouble("percent");
								stockList.add(stockItem);
							}
							item.setStockList(stockList);
							stocks.add(item);
						}
						dto.setInvestRatio(ratio);
						dto.setLvGeneralData(stocks);			
						fun.apply(dto);
					}
				});
				runRequest(ctx, stocksReq);
		JsonRequest<String> req = new JsonRequest<>(API_PORTFOLIO_INFO, params, new Callback.StringCallback(ctx) {
			protected void success(String response) {
				super.success(response);
				JSONObject json = JSON.parseObject(response);
				dto.setId(json.getLong("protofilioID"));
				dto.setName(json.getString("name"));
				dto.setHeadIcon(json.getString("img"));
				dto.setDescription(json.getString("description"));
				dto.setpStyle(json.getInteger("style"));
				dto.setStyleDes(json.getString("styleDesc"));
				dto.setProgress(json.getInteger("progress"));
				// userId is copied only when the key is present and not null, so otherwise the dto
				// keeps whatever value it already had.
				if(json.containsKey("userId")){
				 Long  value = json.getLong("userId");
				 if(value!=null){
					 dto.setUserId(value);
				 }
				}
			
				
				// The theme list is rebuilt from the reply and replaces any earlier list on the
				// dto.
				List<ThemeDTO> themes = new ArrayList<>();
				JSONArray list = json.getJSONArray("themes");
				for (int j = 0; j < list.size(); j++) {
					JSONObject obj = list.getJSONObject(j);
					ThemeDTO item = new ThemeDTO();
					item.setId(obj.getInteger("id"));
					item.setTheme(obj.getString("theme"));
					themes.add(item);
				}
				dto.setpThemeList(themes);
				fun.apply(dto);
			}
		});
		runRequest(ctx, req);
	}

	/**
	 * Builds a fresh PortFolioDetails from the info endpoint. The getXxxValue calls turn missing
	 * numbers into 0, while getInteger for followerCount can give null.
	 */
	public void loadBaseInfo(Activity ctx, Long id, Long userId, final Function<PortFolioDetails> fun) {
		Map<String, String> params = new HashMap<>();
		put(params, "protofilioId", id);
		put(params, "userId", userId);
		runRequest(ctx, API_PORTFOLIO_INFO, params, new Callback.StringCallback(ctx) {
			protected void success(String response) {
				super.success(response);
				PortFolioDetails dto = new PortFolioDetails();
				JSONObject json = JSON.parseObject(response);
				dto.setId(json.getLong("protofilioID"));
				dto.setName(json.getString("name"));
				dto.setHeadIcon(json.getString("img"));
				dto.setDescription(json.getString("description"));
				dto.setpStyle(json.getInteger("style"));
				dto.setStyleDes(json.getString("styleDesc"));
				dto.setAnnualYield(json.getFloatValue("yearRatio"));
				dto.setVolatility(json.getFloatValue("volatility"));
				dto.setInvestmentValue(json.getIntValue("investmentValue"));
				dto.setOwner(json.getString("owner"));
				dto.setCreateTime(json.getString("createTime"));
				dto.setFollowerNumber(json.getInteger("followerCount"));
				dto.setBearNumber(json.getIntValue("votedBearCount"));
				dto.setBullNumber(json.getIntValue("votedBullCount"));
				dto.setProgress(json.getIntValue("progress"));
				
				dto.setProfitDay(json.getFloatValue("dayRevenue"));
				dto.setProfitRank(json.getIntValue("rank"));

				// A missing net worth is treated as 1.0, which gives 0% total profit. A net worth
				// of 1.235 gives 1.235*100-100 = 23.5 as profitSum, and 1.235 itself is stored as
				// profitValue.
				Double lastNetworth = json.getDouble("lastNetworth");
				if(lastNetworth == null) {
					lastNetworth = (double) 1;
				}
				Double increasePercent = lastNetworth*100 - 100;
				dto.setProfitSum(increasePercent.floatValue());
				dto.setProfitValue(lastNetworth.doubleValue());

				List<ThemeDTO> themes = new ArrayList<>();
				JSONArray list = json.getJSONArray("themes");
				for (int j = 0; j < list.size(); j++) {
					JSONObject obj = list.getJSONObject(j);
					ThemeDTO item = new ThemeDTO();
					item.setId(obj.getInteger("id"));
					item.setTheme(obj.getString("theme"));
					themes.add(item);
				}
				dto.setpThemeList(themes);
				
				dto.setFollowType(json.getIntValue("followType"));
				dto.setUserId(json.getLongValue("userId"));
				
				
				fun.apply(dto);
			}
		});
	}

	/**
	 * Parses the same stock reply as load but does not total any ratio, and getDoubleValue turns a
	 * missing percent into 0.0.
	 */
	public void loadStocks(Activity ctx, Long id,final Function<List<CategoryStockData>> fun) {
		Map<String, String> params = new HashMap<>();
		put(params, "protofilioId", id);
		runRequest(ctx,API_PORTFOLIO_STOCK,params, new Callback.StringCallback(ctx) {
					protected void success(String response) {
						super.success(response);
						List<CategoryStockData> stocks = new ArrayList<>();
						JSONArray arr = JSON.parseArray(response);
						for (int i = 0; i < arr.size(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							CategoryStockData item = new CategoryStockData(obj
									.getIntValue("themeId"));
							item.setCategoryName(obj.getString("themeWord"));
							item.setCategoryRatio(obj.getString("percent"));
							JSONArray list = obj.getJSONArray("list");
							List<StockItem> stockList = new ArrayList<>();
							for (int j = 0; j < list.size(); j++) {
								JSONObject stock = list.getJSONObject(j);
								StockItem stockItem = new StockItem();
								stockItem.setId(stock.getLongValue("stockId"));
								stockItem.setIndex(stock
										.getString("stockCode"));
								stockItem.setItmeName(stock
										.getString("stockName"));
								stockItem.setCategory(item.getCategory());
								stockItem.setCurrent_ratio(stock
										.getDoubleValue("percent"));
								stockList.add(stockItem);
							}
							item.setStockList(stockList);
							stocks.add(item);
						}
						fun.apply(stocks);
					}
				});
	}

	/**
	 * The user id comes from CommonUtils rather than from a parameter. The reply text becomes true
	 * only when it equals "true" ignoring case, and any other body gives false.
	 */
	public void updateInvestValue(final Activity ctx,final Long id, Double money,final Function<Boolean> fun) {
		final Map<String, String> params = new HashMap<>();
		put(params, "portfolioId", id);
		put(params, "money", money);
		put(params, "userId", Long.valueOf(CommonUtils.getUserId(ctx)));
		runRequest(ctx, API_PORTFOLIO_INVEST, params, new Callback.StringCallback(ctx) {
			protected void success(String response) {
				fun.apply(Boolean.valueOf(response));
			}
		});
	}

	 /**
	  * Boolean.valueOf maps the reply to true only for the text "true", ignoring case.
	  */
	 public void  delete(Activity ctx,Long id, Long userId, final Function<Boolean> fun){
		final Map<String, String> params = new HashMap<>();
		put(params, "portfolioId", id);
		put(params, "userId",userId);
		runRequest(ctx, API_PORTFOLIO_DELETE, params, new Callback.StringCallback(ctx) {
			protected void success(String response) {
				fun.apply(Boolean.valueOf(response));
			}
		});
	}
	 public void related(Activity ctx,Long protofilioId, Integer size,Long time,final Function<HomeFeedResultDTO> fun) {
			// The map starts from buildParams(null) rather than an empty map, and the reply is
			// bound as a whole onto HomeFeedResultDTO by fastjson.
			Map<String, String> params = buildParams(null);
			put(params, "protofilioid", protofilioId);
			put(params, "size", size);
			put(params, "time",time);
			runRequest(ctx, API_PORTFOLIO_RELATED, params, new Callback.StringCallback(ctx) {
				protected void success(String response) {
					HomeFeedResultDTO rs = JSON.parseObject(response, HomeFeedResultDTO.class);
					fun.apply(rs);
				}
			});
	}
	 
	 
     /**
      * The parsed JSON object is passed to fun without mapping it to a bean.
      */
     public  void earnRatio(Activity ctx, Long id,final Function<JSONObject> fun){
    	 Map<String, String> params = new HashMap<>();
 		 put(params, "protofilioid", id);
			runRequest(ctx, API_PORTFOLIO_EARNRATIO, params, new Callback.StringCallback(ctx) {
				protected void success(String response) {
					fun.apply(JSONObject.parseObject(response));
				}
			});
     }
     
     public void getRecentPortfilio(Activity ctx,ListCallback2 function){
    	 Map<String, String> params = new HashMap<>();
    	 // The only parameter is a fixed test flag. The reply is a bare JSON array, which is why
    	 // ListCallback2 is used here.
    	 put(params, "test", true);
    	 runRequest(ctx, API_BET_RECPORTFOLIO,params, function);
     }
	/**
	 * Serializable so that open can put it into an Intent as an extra. Null fields are still
	 * handed to put.
	 */
	public static class PortfolioCriteria implements Serializable {
		private static final long serialVersionUID = 1L;
		public String symbol;
		public Integer style;
		public Long userId;
		public Long createUserId;
	}

	/**
	 * Reads the bean class from the type argument of the runtime class's direct superclass. It
	 * therefore only works when subclassed directly with a concrete class, as in the anonymous
	 * ListCallback<CurrentPortfilio> in open; a raw or type-variable argument makes the cast in
	 * the constructor throw.
	 */
	public static abstract class ListCallback<V extends PortFolioBase> extends Callback<String> {
		protected Paginator paginator;
		private Class<V> clz;

		public abstract void refresh(ArrayList<V> rs);

		@SuppressWarnings("unchecked")
		public ListCallback(Activity ctx, Paginator paginator) {
			super(ctx, String.class);
			this.paginator = paginator;
			Type t = getClass().getGenericSuperclass();
			Type[] paramz = ((ParameterizedType) t).getActualTypeArguments();
			this.clz = (Class<V>) paramz[0];
		}

		@SuppressWarnings("hiding")
		protected void success(String response) {
			// The total record count is written into the shared paginator before any records are
			// parsed. An empty records array still calls refresh with an empty list.
			if (response != null) {
				ArrayList<V> rs = new ArrayList<>();
				JSONObject data = JSON.parseObject(response);
				Paginator p = data.getObject("paginator", Paginator.class);
				paginator.setTotalRecords(p.getTotalRecords());
				JSONArray arr = data.getJSONArray("records");
				for (int i = 0; i < arr.size(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					// When the type argument is not one of the three classes newInstance knows,
					// this returns without calling refresh, so the caller gets no result at all.
					V dto = newInstance();
					if (dto == null) {
						return;
					}
					dto.setId(obj.getLong("id"));
					dto.setName(obj.getString("name"));
					dto.setHeadIcon(obj.getString("img"));
					dto.setDescription(obj.getString("description"));
					dto.setpStyle(obj.getInteger("style"));
					dto.setStyleDes(obj.getString("styleDes"));
					dto.setAnnualYield(obj.getFloatValue("yearRatio"));
					dto.setVolatility(obj.getFloatValue("volatility"));
					dto.setInvestmentValue(obj.getIntValue("investmentValue"));
					dto.setOwner(obj.getString("owner"));
					dto.setCreateTime(obj.getString("createTime"));
					dto.setFollowerNumber(obj.getInteger("followerCount"));
					dto.setFollowType(obj.getIntValue("followerType"));
					dto.setUserId(obj.getLongValue("userId"));
					dto.setDayRevenue(obj.getDouble("dayRevenue"));
					//收益率
					dto.setLastNetworth(obj.getDouble("lastNetworth"));

					rs.add(dto);
					// ext runs after the add so that data.indexOf(dto) can find this bean's
					// position in the page.
					ext(dto, obj, rs);
				}
				refresh(rs);
			}
		}

		/**
		 * A protected hook that fills subtype-only fields, chosen by instanceof checks. A subclass
		 * can override it to read other keys from the same record.
		 */
		protected void ext(V dto, JSONObject obj, List<V> data) {
			if(dto instanceof CurrentPortfilio) {
				((CurrentPortfilio)dto).setBullNumber(obj.getInteger("votedBullCount"));
				((CurrentPortfilio)dto).setBearNumber(obj.getInteger("votedBearCount"));
			}
			if(dto instanceof MyPortfolio) {
				((MyPortfolio)dto).setType(obj.getIntValue("type"));
				((MyPortfolio)dto).setProgress(obj.getIntValue("progress"));
			}
			if(dto instanceof MasterData) {
				((MasterData)dto).setIdx(paginator.getStartIndex() + data.indexOf(dto) + 1);
				((MasterData)dto).setmSumProfit(obj.getDoubleValue("lastNetworth"));
			}
		}
		
		/**
		 * Maps the captured class to one of three concrete beans and returns null for any other
		 * class.
		 */
		public V newInstance() {
			if(CurrentPortfilio.class.equals(clz)) {
				return (V)new CurrentPortfilio();
			}else if(MyPortfolio.class.equals(clz)) {
				return (V)new MyPortfolio();
			}else if(MasterData.class.equals(clz)) {
				return (V) new MasterData();
			}else {
				return null;
			}
		}

	}

	/**
	 * Parses a bare JSON array instead of a paginated object, so it has no paginator and no ext
	 * hook. The owner is read from the "creater" key.
	 */
	public static abstract class ListCallback2<V extends PortFolioBase> extends Callback<String> {
		private Class<V> clz;
		public abstract void refresh(ArrayList<V> rs);

		@SuppressWarnings("unchecked")
		public ListCallback2(Activity ctx) {
			super(ctx, String.class);
			Type t = getClass().getGenericSuperclass();
			Type[] paramz = ((ParameterizedType) t).getActualTypeArguments();
			this.clz = (Class<V>) paramz[0];
		}

		protected void success(String response) {
			if (response != null) {
				ArrayList<V> rs = new ArrayList<>();
				JSONArray arr = JSONArray.parseArray(response);
				for (int i = 0; i < arr.size(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					V dto = newInstance();
					if (dto == null) {
						return;
					}
					dto.setId(obj.getLong("id"));
					dto.setName(obj.getString("name"));
					dto.setHeadIcon(obj.getString("img"));
					dto.setDescription(obj.getString("description"));
					dto.setpStyle(obj.getInteger("style"));
					dto.setStyleDes(obj.getString("styleDes"));
					dto.setAnnualYield(obj.getFloatValue("yearRatio"));
					dto.setVolatility(obj.getFloatValue("volatility"));
					dto.setInvestmentValue(obj.getIntValue("investmentValue"));
					dto.setOwner(obj.getString("creater"));
					dto.setCreateTime(obj.getString("createTime"));
					
					// The follower fields are set only when their keys exist, so the bean's
					// defaults survive replies that leave them out.
					if(obj.containsKey("followerCount")){
						dto.setFollowerNumber(obj.getInteger("followerCount"));
					}
					if(obj.containsKey("followerType")){
						dto.setFollowType(obj.getIntValue("followerType"));
					}
					
					dto.setUserId(obj.getLongValue("userId"));
					dto.setDayRevenue(obj.getDouble("dayRevenue"));
					dto.setLastNetworth(obj.getDouble("lastNetworth"));
					rs.add(dto);
				}
				refresh(rs);
			}
		} 
		
		public V newInstance() {
			if(CurrentPortfilio.class.equals(clz)) {
				return (V)new CurrentPortfilio();
			}else if(MyPortfolio.class.equals(clz)) {
				return (V)new MyPortfolio();
			}else if(MasterData.class.equals(clz)) {
				return (V) new MasterData();
			}else {
				return null;
			}
		}

	}
}
