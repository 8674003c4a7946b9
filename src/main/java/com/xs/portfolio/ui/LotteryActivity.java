/*
 * Runs the lottery screen. initData reads the rule and the starting coin count from the launching
 * intent, and onCreate then wires the drawing view, the result popup, the share and score panels
 * and the phone-verification popup before initTheme picks the look. The drawing view is given
 * affairsHandler, and messages with the three status codes drive the UI: they refresh the coin
 * count, show the result popup for the drawn unit, or show the phone popup. A new draw asks
 * LotteryService for a unit and passes it back to the view. The static popSetPhoneNumber flag
 * gates the own-records button; the phone popup requests an SMS code, runs a countdown and watches
 * the SMS store to fill the code in.
 */
package com.xs.portfolio.ui;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.internal.ViewCompat;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.LotteryClass;
import com.xs.portfolio.bean.LotteryInfo;
import com.xs.portfolio.bean.LotteryResult;
import com.xs.portfolio.bean.LotteryUnit;
import com.xs.portfolio.fragment.UserProfileFragment;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.persistence.ViewHolder;
import com.xs.portfolio.services.LotteryService;
import com.xs.portfolio.services.ShareService;
import com.xs.portfolio.services.SmsService;
import com.xs.portfolio.util.ImageLoaderUtil;
import com.xs.portfolio.util.StringUtils;
import com.xs.portfolio.web.Function;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LotteryActivity extends BaseActivity {

	private LotterySurfaceView lotteryView = null;
	private ViewGroup popView = null;
	private ViewGroup popPhoneView = null;
	private EditText editVerify = null;
	private TextView contextView = null;
	private ViewGroup shareView = null;
	private ImageButton shareBtn = null;
	private ViewGroup scoreView = null;
	private TextView scoreRuleView = null;
	private TextView coinView = null;
	private TextView againView = null;
	private ImageView selfLotteryView = null;
	private ListView lotteryResultsView;
	private int initUsrCoin = 0;
	private LotteryInfo lotteryInfo = null;
	/**
	 * Maps each prize class idx to its share flag, which picks the share panel over the score
	 * panel after a win; it stays null when the intent carried no rule.
	 */
	private Map<Integer, Boolean> shareMap = null;
	/**
	 * Seconds left in the running countdown; only countdown threads write it.
	 */
	private volatile int message_time_i = 0;
	/** Number of the latest countdown; an older countdown thread stops when a new one starts. */
	private volatile int countdownRun = 0;
	/**
	 * At most one observer is registered at a time: a successful send replaces the old one, and
	 * onDestroy unregisters it.
	 */
	private CodeSmsObserver smsObserver = null;

	/**
	 * Static, so it outlives this activity and is shared by every instance; once true,
	 * isShowPhoneDlg no longer shows the phone popup.
	 */
	public static boolean popSetPhoneNumber = false;

	/**
	 * Values of Message.what that affairsHandler acts on; any other value is ignored.
	 */
	public static final int LotteryCoinStatus = 1;
	public static final int LotteryRollStatus = 2;
	public static final int LotteryPhonePopStatus = 3;

	private Handler affairsHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LotteryCoinStatus:

				// Shows the coin count the drawing view now holds, then asks the profile fragment
				// to refresh.
				coinView.setText(String.valueOf(lotteryView.getUserCoin()));
				UserProfileFragment.updateData();

				break;

			case LotteryRollStatus:

				// Swaps the drawing view for the result popup and re-enables the again button,
				// which was disabled when the draw started.
				popView.setVisibility(View.VISIBLE);
				lotteryView.setVisibility(View.GONE);
				againView.setEnabled(true);
				lotteryView.setBtnCansel(true);

				if (lotteryView.getLotteryUnit() != null) {
					
					// The drawn unit's idx looks up its share flag: true shows the share button,
					// false shows the score panel.
					if (shareMap.get(lotteryView.getLotteryUnit()
							.getIdx())) {
						shareView.setVisibility(View.VISIBLE);
						scoreView.setVisibility(View.GONE);
					} else {
						shareView.setVisibility(View.GONE);
						scoreView.setVisibility(View.VISIBLE);
					}

					contextView.setText("");
					
					// With an image URL, the loaded picture becomes the popup background and the
					// text stays empty. Without one, the unit's message is shown with each literal
					// backslash-n turned into a line break (so "a\nb" shows on two lines), or a
					// fixed fallback text is used, over a stock background.
					String url = lotteryView.getLotteryUnit()
							.getImageUrl();
					if (url != null && !url.equals("")) {
						ImageLoaderUtil.getImage(url, new Function<Bitmap>() {
							@Override
							public void apply(Bitmap photo) {
								if (photo != null) {
									Drawable background = new BitmapDrawable(
											getResources(), photo);
									setBackground(popView, background);
								}
							}
						});
					} else {
						if (lotteryView.getLotteryUnit().getMessage() != null
								&& !lotteryView.getLotteryUnit().getMessage().equals("")) {
							contextView.setText(lotteryView.getLotteryUnit()
									.getMessage().replace("\\n", "\n"));
						} else {
							contextView
									.setText("难道大奖在后面?\n抽抽抽,我要抽到大奖出现!");
						}
						
						setBackground(popView, R.drawable.lottery_pop_other_bg);
					}
				}
				break;

			// Hides the drawing view so the phone popup takes its place.
			case LotteryPhonePopStatus:
				lotteryView.setVisibility(View.GONE);
				popPhoneView.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.lottery_view);

		// Must run before the views are wired, because lotteryInfo and initUsrCoin are read just
		// below.
		initData();

		lotteryView = (LotterySurfaceView) findViewById(R.id.id_lottery_view);
		lotteryView.setLotteryInfo(lotteryInfo);
		lotteryView.setUserCoin(initUsrCoin);

		scoreView = (ViewGroup) findViewById(R.id.id_lottery_score_rl);

		scoreRuleView = (TextView) scoreView
				.findViewById(R.id.id_lottery_score_rule);
		// The score is cast to int before it is shown, so any fractional part is dropped.
		if (lotteryInfo != null)
			scoreRuleView.setText(((int) lotteryInfo.getScore()) + "积分可以抽奖一次");

		coinView = (TextView) scoreView
				.findViewById(R.id.id_lottery_score_content);
		coinView.setText(String.valueOf(initUsrCoin));

		shareView = (ViewGroup) findViewById(R.id.id_lottery_share_rl);
		shareView.setVisibility(View.GONE);

		shareBtn = (ImageButton) shareView
				.findViewById(R.id.id_lottery_share_btn);
		shareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				ShareService.instance().shareLottery(
						LotteryActivity.this,
						lotteryView.getCurrentAwardName());
			}
		});

		popPhoneView = (ViewGroup) findViewById(R.id.id_lottery_phonepop);
		editVerify = (EditText) popPhoneView.findViewById(R.id.id_lottery_phoneverifycontext);
		popPhoneView.setVisibility(View.GONE);

		popView = (ViewGroup) findViewById(R.id.id_lottery_pop_rl);
		popView.setVisibility(View.GONE);
		contextView = (TextView) popView.findViewById(R.id.id_lottery_pop_txt);

		ImageButton canselButton = (ImageButton) popView
				.findViewById(R.id.id_lottery_pop_cansel);
		canselButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Closing the popup returns to the drawing view with the score panel showing.
				popView.setVisibility(View.GONE);
				lotteryView.setVisibility(View.VISIBLE);
				shareView.setVisibility(View.GONE);
				scoreView.setVisibility(View.VISIBLE);
			}
		});

		againView = (TextView) popView.findViewById(R.id.id_lottery_pop_yes);
		againView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Compares against the view's current coin count, not initUsrCoin, so coins spent
				// during this visit are counted; lotteryInfo must be non-null here.
				if (lotteryView.getUserCoin() < lotteryInfo.getScore()) {
					Toast.makeText(LotteryActivity.this, "积分不够，再接再厉", Toast.LENGTH_LONG).show();
				} else {
					popView.setVisibility(View.GONE);
					lotteryView.setVisibility(View.VISIBLE);
					shareView.setVisibility(View.GONE);
					scoreView.setVisibility(View.VISIBLE);
					// Stays disabled until the next roll-status message, so repeated taps cannot
					// start overlapping draws.
					againView.setEnabled(false);

					// 再抽一次
					LotteryService.instance().getLotteryExecute(
							LotteryActivity.this, new Function<LotteryUnit>() {
								@Override
								public void apply(LotteryUnit luUnit) {
									lotteryView.setRollParams(luUnit);
								}
							});					
				}
			}
		});

		TextView waitView = (TextView) popView.findViewById(R.id.id_lottery_pop_no);
		waitView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// 等一会
				Intent intent = new Intent();
				// Closes with RESULT_OK and an intent that carries no extras.
				LotteryActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		lotteryResultsView = (ListView) findViewById(R.id.id_lottery_results);

		// Each result becomes one line; a nickname N, mobile M and award W give "恭喜N[M]获得W".
		LotteryService.instance().getLotteryResults(this,
				new Function<List<LotteryResult>>() {
					@Override
					public void apply(List<LotteryResult> lrList) {
						
						List<String> list = new ArrayList<String>();
						for (LotteryResult lr: lrList) {
							list.add("恭喜" + lr.getNikeName()
									+ "[" + lr.getMobile() + "]" + "获得"
									+ lr.getAwardName());
						}
						
						lotteryResultsView.setAdapter(new LotteryAwardAdapter(LotteryActivity.this, list));
					}
				});
		
		selfLotteryView = (ImageView) scoreView
		.findViewById(R.id.id_lottery_self_records);
		selfLotteryView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// isShowPhoneDlg shows the phone popup and returns true when no number is on
				// record, which blocks opening the records screen.
				if (!isShowPhoneDlg()) {
					Intent intent = new Intent(LotteryActivity.this,
							LotterySelfawardActivity.class);
					// The theme is passed along so the records screen can match this screen's
					// look.
					if (lotteryInfo != null)
						intent.putExtra("Theme", lotteryInfo.getTheme());
					startActivity(intent);			
				}
			}
		});

		// From here the drawing view can post the status messages that affairsHandler handles.
		lotteryView.setHandler(affairsHandler);

		initTheme();
		
		initPhoneInput();
		
		// A true answer from the server sets the flag; a false answer leaves it as it was.
		LotteryService.instance().haveTelephoneNumber(this, new Function<Boolean>() {
			@Override
			public void apply(Boolean has) {
				if (has)
					popSetPhoneNumber = true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Drops pending status messages so that none touch views after destruction.
		affairsHandler.removeCallbacksAndMessages(null);

		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
			smsObserver = null;
		}

		super.onDestroy();
	}

	private void initData() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();

		// The intent must carry extras. The rule may be null, in which case shareMap stays null
		// and the default theme is used.
		lotteryInfo = (LotteryInfo) bundle.getSerializable("lotteryRule");

		initUsrCoin = bundle.getInt("usrCoin");

		if (lotteryInfo != null) {
			shareMap = new HashMap<Integer, Boolean>();
			// If two classes share an idx, the later one's flag overwrites the earlier.
			for (int i = 0; i < lotteryInfo.getList().size(); i++) {
				LotteryClass lc = lotteryInfo.getList().get(i);
				shareMap.put(lc.getIdx(), lc.getShare());
			}
		}
	}

	private void initTheme() {
		if (lotteryInfo != null) {
			// Only the exact theme "father_day" selects the alternate look; null or any other
			// value gets the default.
			if (lotteryInfo.getTheme() != null && lotteryInfo.getTheme().equals("father_day"))
				changeFatherTheme();
			else {
					defaultTheme();
			}
		} else {
			defaultTheme();
		}
	}

	private void defaultTheme() {
		
		ViewGroup bgView = (ViewGroup) findViewById(R.id.id_lottery_rl);
		setBackground(bgView, R.drawable.lottery_bg);

		ImageView lotteryHeader = (ImageView) findViewById(R.id.id_lottery_header);
		lotteryHeader.setVisibility(View.VISIBLE);
		
		selfLotteryView.setVisibility(View.VISIBLE);
		
		ViewGroup scoreBgView = (ViewGroup) findViewById(R.id.id_lottery_score_bg_rl);
		scoreBgView.setVisibility(View.VISIBLE);

		TextView scoreContentView = (TextView) findViewById(R.id.id_lottery_score_content);
		scoreContentView.setBackgroundColor(0xe0fea201);
		
		
		ViewGroup resultsView = (ViewGroup) findViewById(R.id.id_lottery_results_rl);
		resultsView.setBackgroundColor(0xe061a3ff);
	}

	private void changeFatherTheme() {
		ViewGroup bgView = (ViewGroup) findViewById(R.id.id_lottery_rl);
		setBackground(bgView, R.drawable.lottery_father_bg);

		ImageView lotteryHeader = (ImageView) findViewById(R.id.id_lottery_header);
		lotteryHeader.setImageResource(R.drawable.lottery_father_header);
		lotteryHeader.setVisibility(View.VISIBLE);
		

		setBackground(selfLotteryView, R.drawable.lottery_father_self);
		selfLotteryView.setVisibility(View.VISIBLE);
		
		ViewGroup scoreBgView = (ViewGroup) findViewById(R.id.id_lottery_score_bg_rl);
		scoreBgView.setBackgroundColor(0xe0ffffff);
		scoreBgView.setVisibility(View.VISIBLE);

		int cColor = Color.rgb(0xc4, 0x90, 0x61);

		TextView scoreRuleView = (TextView) findViewById(R.id.id_lottery_score_rule);
		scoreRuleView.setTextColor(cColor);

		TextView scoreHeaderView = (TextView) findViewById(R.id.id_lottery_score_header);
		scoreHeaderView.setTextColor(cColor);

		TextView scoreContentView = (TextView) findViewById(R.id.id_lottery_score_content);
		scoreContentView.setTextColor(cColor);
		
		ViewGroup resultsView = (ViewGroup) findViewById(R.id.id_lottery_results_rl);
		resultsView.setBackgroundColor(0xe0c49061);
	}

	/**
	 * A null drawable leaves the view's current background in place.
	 */
	private void setBackground(View view, Drawable background) {

		if (background != null) {
			ViewCompat.setBackground(view, background);
		}
	}

	/**
	 * Decodes the resource through readBitMap before wrapping it as a drawable.
	 */
	private void setBackground(View view, int drawableId) {

		Bitmap bm = readBitMap(drawableId);

		Drawable background = new BitmapDrawable(getResources(), bm);

		if (background != null) {
			ViewCompat.setBackground(view, background);
		}
	}

	public Bitmap readBitMap(int id) {

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel and has no alpha channel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;

		InputStream is = getResources().openRawResource(id);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	private void initPhoneInput() {

		ImageButton btnCansel = (ImageButton) popPhoneView.findViewById(R.id.id_lottery_phonepop_cansel);

		final Button btnCommit = (Button) popPhoneView.findViewById(R.id.id_lottery_phoneverifycommit);

		final Button btnVerify = (Button) popPhoneView.findViewById(R.id.id_lottery_phoneverifyget);
		// Starts disabled; the phone field's watcher enables it once more than ten characters are
		// entered.
		btnVerify.setEnabled(false);

		final EditText editPhone = (EditText) popPhoneView.findViewById(R.id.id_lottery_phoneget);

		btnCansel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				lotteryView.setVisibility(View.VISIBLE);
				popPhoneView.setVisibility(View.GONE);
			}
		});

		btnVerify.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showProgressDialog();

				String mobile = editPhone.getEditableText().toString();

				btnVerify.setEnabled(false);

				// Counts down about 60 one-second ticks. Each posted update shows the count taken
				// when it was posted, and the update that sees 0 or less re-enables the button.
				final int run = ++countdownRun;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Each thread starts its own count at 60, overwriting whatever value an
						// earlier thread left.
						message_time_i = 60;
						while (message_time_i > 0 && run == countdownRun) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Re-checks after the sleep so that a thread replaced during that
							// second posts no update.
							if (run != countdownRun) {
								break;
							}

							message_time_i--;
							final int remain = message_time_i;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (remain <= 0) {
										btnVerify.setEnabled(true);
										btnVerify
												.setText("获取验证码");
									} else {
										btnVerify.setText("(" + remain
												+ "s)重新获取");
									}
								}
							});
						}
					}
				}).start();

				SmsService.instance().request(
						LotteryActivity.this,
						mobile,
						new Function<String>() {
							@Override
							public void apply(String str) {
								boolean messageSendFlag = StringUtils
										.isNotBlank(str);
								showToastOnly(messageSendFlag ? "验证码发送失败"
										: "发送成功。");
								if (!messageSendFlag) {
									if (smsObserver != null)
										getContentResolver().unregisterContentObserver(smsObserver);
									smsObserver = new CodeSmsObserver(
											new Handler());
									getContentResolver().registerContentObserver(
											Uri.parse("content://sms"),
											true,				
											smsObserver);
								}
							}
						});
			}
		});

		btnCommit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String phone=editPhone.getEditableText().toString();
				// Both the phone number and the code must be non-blank before anything is sent.
				if (StringUtils.isBlank(phone)) {
					showToast(getResources()
							.getString(
									R.string.login_error_phone_number_empty));
					return;
				}

				String verification_code = editVerify.getEditableText().toString();
				if (StringUtils.isBlank(verification_code)) {
					showToast("验证码不能为空!");
					return;
				}
				
				// The popup closes right away without waiting for the reply; the flag is set only
				// when the service reports true.
				LotteryService.instance().setTelephoneNumber(
						LotteryActivity.this, phone,
						verification_code, new Function<Boolean>() {
					@Override
					public void apply(Boolean commit) {
						if (commit) {
							showToast("提交成功,感谢!");
							popSetPhoneNumber = true;
						}
					}
				});

				lotteryView.setVisibility(View.VISIBLE);
				popPhoneView.setVisibility(View.GONE);
			}
		});
		
		editPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Eleven or more characters enable the button (an 11-digit number, for example);
				// any shorter text disables it.
				if (s.length() > 10)
					btnVerify.setEnabled(true);
				else
					btnVerify.setEnabled(false);
			}
		});
	}
	
	/**
	 * Returns true and shows the phone popup when no number is on record, and false with no change
	 * to the UI otherwise.
	 */
	public boolean isShowPhoneDlg() {

		boolean isShowPhoneDlg = false;
		
		if (!popSetPhoneNumber) {
			lotteryView.setVisibility(View.GONE);
			popPhoneView.setVisibility(View.VISIBLE);
			isShowPhoneDlg = true;
		}
		
		return isShowPhoneDlg;
	}

	/**
	 * Lists the prebuilt result strings one per row, showing each with toString.
	 */
	class LotteryAwardAdapter extends BaseAdapter {

		private List<String> list;
		private Context mContext;

		public LotteryAwardAdapter(Context context, List<String> list) {
			mContext = context;
			this.list = list;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when there is no recycled view to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.lottery_list, parent, false);
			}
			// 获取控件：
			TextView contentView = ViewHolder.get(convertView,
					R.id.id_lottery_result);

			// 获取数据:
			Object obj = getItem(position);

			// 改变界面：
			contentView.setText(obj.toString());

			return convertView;
		}
	}
	
	class CodeSmsObserver extends ContentObserver {
		public CodeSmsObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean bChange) {
			String[] projection = { "body" };
			// Limits the query to messages dated within the last 60,000 ms, and the sort puts the
			// newest first.
			String where = "date > "
					+ (System.currentTimeMillis() - (1000 * 60 * 1));

			Uri uri = Uri.parse("content://sms/");
			Cursor cur = null;
			try {
				cur = getContentResolver().query(uri, projection, where, null,
						"date desc");
				if (cur != null) {
					while (cur.moveToNext()) {
						String body = cur.getString(cur.getColumnIndex("body")); // 根据自己实际短信格式去过滤验证码
						// Takes the first message, newest first, whose body holds the fixed marker
						// text and a run of six digits; for example, a body with "code 123456"
						// fills in "123456".
						if (body.contains("全民金融")) {
							Pattern pattern = Pattern.compile("[0-9]{6}");
							Matcher matcher = pattern.matcher(body);
							if (matcher.find()) {
								final String res = matcher.group()
										.substring(0, 6);
								editVerify.setText(res);
								break;
							}
						}
					}
				}
			} catch (Exception e) {
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
	}
}
