/*
 * Edits the current user's profile: the profile is loaded from UserService into the data field,
 * shown through EditProfileAdapter and ten theme buttons, and each list row opens a sub-screen,
 * picker or avatar source whose result is written back into that same object. An avatar change
 * goes camera or gallery, then a crop activity, then a temporary PNG file; the save button first
 * uploads that file if one was made, then sends the whole profile to the server and reopens
 * MainActivity. Most handlers dereference data, so they assume the profile load has already called
 * back.
 */
package com.xs.portfolio.ui.personal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.sharesdk.framework.utils.UIHandler;

import com.xs.portfolio.AppContext;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.MainActivity;
import com.xs.portfolio.R;
import com.xs.portfolio.adapter.personal.EditProfileAdapter;
import com.xs.portfolio.bean.IndustryDTO;
import com.xs.portfolio.bean.IndustryData;
import com.xs.portfolio.bean.ThemeDTO;
import com.xs.portfolio.bean.UserProfileDTO;
import com.xs.portfolio.fragment.HomeFragment;
import com.xs.portfolio.fragment.UserProfileFragment;
import com.xs.portfolio.model.UserDTO;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.persistence.DatePickerFragment;
import com.xs.portfolio.persistence.Env;
import com.xs.portfolio.services.UserService;
import com.xs.portfolio.ui.EditLongTextActivity;
import com.xs.portfolio.util.AppUtil;
import com.xs.portfolio.util.DateUtil;
import com.xs.portfolio.util.ImageLoaderUtil;
import com.xs.portfolio.util.StringUtils;
import com.xs.portfolio.util.UpYunHelper;
import com.xs.portfolio.web.Function;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 编辑个人资料
 *
 */
public class EditProfileActivity extends BaseActivity implements
		DatePickerFragment.DatePickerHolder {

	/* 请求识别码 */
	private static final int IMAGE_REQUEST_CODE = 101;
	/**
	 * Request codes for the avatar flow; they differ from the list positions 2, 3, 5 and the theme
	 * code 10 that are also used as request codes, so onActivityResult can tell the results apart.
	 */
	private static final int CAMERA_REQUEST_CODE = 102;
	private static final int RESULT_REQUEST_CODE = 103;

	/** 裁剪 */
	private static final String CROP_ACTION = "com.android.camera.action.CROP";
	/**
	 * The camera writes its photo under this name in the external storage root, and the camera
	 * result handler reads the same file back for cropping.
	 */
	private static final String IMAGE_FILE_NAME = "useravatar.jpg";

	/**
	 * Side length in pixels asked of the crop activity; width and height are both 40, so the crop
	 * is square.
	 */
	private static final int AVATAR_SIZE = 40;

	private EditProfileAdapter dataAdapter;

	ListView listMenuUp;

	/**
	 * Set once a cropped avatar has been written to disk and cleared after a successful upload;
	 * uploadAvatar skips the upload while it is false.
	 */
	boolean avatarUpdated;
	String avatarPath;

	private int mIconHeight = AVATAR_SIZE;
	private int mIconWidth = AVATAR_SIZE;

	/**
	 * The loaded profile; every edit on this screen mutates it and saveToServer sends it as it
	 * stands. It stays null until loadProfile calls back.
	 */
	private UserProfileDTO data = null;
	/**
	 * Serves both as the number of theme buttons and as the request code for the theme picker.
	 */
	private static final int themeMax = 10;

	List<Button> mThemeButtonList = new ArrayList<Button>(themeMax);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);
		avatarUpdated = false;
		initView();
		// The theme buttons are looked up here but only filled once the asynchronous profile load
		// calls reSetThemeButton.
		initThemeList();
	}

	private void initView() {
		setTitle("编辑资料");
		Button btnEdit = (Button) findViewById(R.id.btn_right_action);
		btnEdit.setText("保存");
		btnEdit.setBackgroundResource(0);
		btnEdit.setVisibility(View.VISIBLE);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress dialog covers only the upload; it is dismissed before saveToServer
				// runs, and saving happens only when the upload reports true or no upload was
				// needed.
				showProgressDialog();

				uploadAvatar(new Function<Boolean>() {
					@Override
					public void apply(Boolean flag) {
						dismissProgressDialog();
						if (flag) {
							saveToServer();
						}
					}
				});
			}
		});

		listMenuUp = (ListView) findViewById(R.id.list_profile);
		dataAdapter = new EditProfileAdapter(this);

		initViewData();

		listMenuUp.setAdapter(dataAdapter);
		listMenuUp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Each row opened for a result uses its own position as request code, which
				// onActivityResult matches on 2, 3 and 5; position 1 does nothing here and
				// position 4 reports back through onDateSeleted instead.
				switch (position) {
				case 0: // 头像
					showDialog();
					break;
				case 1: // 昵称
					break;
				case 2: // 简介
				case 3: // 风格
				case 4: // 生日
				case 5: { // 所在行业
					final Context ctx = EditProfileActivity.this;
					if (2 == position)// 简介
					{
						Intent intent = new Intent(EditProfileActivity.this,
								EditLongTextActivity.class);
						intent.putExtra("hintText", "请输入简介");
						intent.putExtra("maxLength", 500);
						intent.putExtra("title", "简介");
						intent.putExtra(
								"content",
								data == null ? null : data.getIntro());
						startActivityForResult(intent, position);
					} else if (3 == position) // 风格
					{
						Intent intent = new Intent(EditProfileActivity.this,
								UserStyleActivity.class);
						intent.putExtra(
								"selectedStyle",
								data == null || data.getStyle() == null ? 0
										: data.getStyle());
						startActivityForResult(intent, position);
					} else if (4 == position) { // 生日
						// A blank birth date opens the picker on the current date.
						Date date = StringUtils.isNotBlank(data.getBirthDate()) ? DateUtil
								.parseToDate(data.getBirthDate()) : (new Date());
						DatePickerFragment newFragment = new DatePickerFragment(
								date);
						newFragment.show(getFragmentManager(), "datePicker");
					} else if (5 == position) // 所在行业
					{
						// The industry list is fetched before the picker opens and loaded into
						// IndustryData so onActivityResult can turn the chosen id back into a
						// name.
						UserService.instance().industry(ctx,
								new Function<List<IndustryDTO>>() {
									@Override
									public void apply(List<IndustryDTO> data) {
										IndustryData.instance().init(data);

										Intent intent = new Intent(
												EditProfileActivity.this,
												IndustryListActivity.class);
										// EditProfileActivity.this.data names the profile field,
										// which the callback parameter of the same name would
										// otherwise shadow.
										if (EditProfileActivity.this.data != null) {
											intent.putExtra(
													"industryId",
													EditProfileActivity.this.data
															.getIndustryId());
										}
										startActivityForResult(intent, position);
									}
								});
					}
				}
				}
			}
		});
	}

	private void initViewData() {
		// The adapter and theme buttons are refreshed only after the avatar image fetch returns; a
		// null bitmap still triggers the refresh, just without setting an avatar.
		UserService.instance().loadProfile(this, CommonUtils.getUserId(this),
				new Function<UserProfileDTO>() {
					@Override
					public void apply(final UserProfileDTO data) {
						EditProfileActivity.this.data = data;
						ImageLoaderUtil.getImage(data.getProfileImageUrl(),
								new Function<Bitmap>() {
									@Override
									public void apply(Bitmap t) {
										if (t != null) {
											data.setAvatar(t);
										}
										dataAdapter.refresh(data);
										reSetThemeButton();
									}
								});
					}
				});
	}

	protected void saveToServer() {
		UserService.instance().profile(EditProfileActivity.this, data,
				new Function<Boolean>() {
					@Override
					public void apply(Boolean t) {
						// The boolean result is not read here; the cached user in AppContext gets
						// the new avatar URL and nickname so other screens see them without a
						// reload.
						EditProfileActivity.this.showToastOnly("保存成功!");
						UserProfileFragment.updateData();
						AppContext appContext = (AppContext) getApplication();
						UserDTO userDto = appContext.getmUserDTO();
						userDto.setAvatarUrl(EditProfileActivity.this.data
								.getProfileImageUrl());
						userDto.setNickName(EditProfileActivity.this.data
								.getNickName());
						// After 500 ms this screen closes and MainActivity is started with extras
						// asking it to open the user profile and refresh.
						UIHandler.sendEmptyMessageDelayed(0, 500,
								new Handler.Callback() {
									@Override
									public boolean handleMessage(Message msg) {
										finish();
										Intent intent = new Intent(
												EditProfileActivity.this,
												MainActivity.class);
										intent.putExtra("startUserProfile",
												true);
										intent.putExtra("refresh", true);
										startActivity(intent);
										return true;
									}
								});
					}
				});
	}

	public void onDeleteTheme(View view) {
	}

	public void onAddTheme(View view) {
		Intent intent = new Intent(this, SelectUserThemeActivity.class);
		intent.putExtra("themes", data == null ? null
				: (Serializable) data.getThemes());
		// themeMax is the request code, so the picker's result lands in the themeMax case of
		// onActivityResult.
		startActivityForResult(intent, themeMax);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Avatar results are handled first and only when not cancelled; the second switch below
		// then handles the list-row and theme results, whose codes never overlap these.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// A gallery pick returns the chosen image's URI, which goes straight to cropping.
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				// The camera was told to write to the fixed external file, so the result intent is
				// not read and that file is cropped instead.
				if (CommonUtils.hasSDcard()) {
					File tempFile = new File(
							Environment.getExternalStorageDirectory(),
							IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					showToast("未找到存储卡，无法存储照片！");
				}
				break;
			case RESULT_REQUEST_CODE:
				if (data != null) {
					setImageToView(data);
				}
				break;
			}
		}
		// These results carry their values in extras, so a null intent skips them all.
		if (data != null) {
			switch (requestCode) {
			case 5: // 所在行业
				if (resultCode == RESULT_OK) {
					// The industry id is read from the extra named selectedStyle, defaulting to 0,
					// and its display name comes from the IndustryData cache filled before the
					// picker opened.
					Long industryId = data.getLongExtra(
							"selectedStyle", 0L);
					this.data.setIndustryId(industryId);
					this.data.setIndustry(IndustryData.instance().getName(
							industryId));
					dataAdapter.notifyDataSetChanged();
				}
				break;
			case 3: // 风格
				if (resultCode == RESULT_OK) {
					this.data.setStyle(data.getIntExtra(
							"selectedStyle", 0));
					dataAdapter.notifyDataSetChanged();
				}
				break;
			case 2: // 简介
				if (resultCode == RESULT_OK) {
					String text = data
							.getStringExtra("longTextContent");
					this.data.setIntro(text);
					dataAdapter.notifyDataSetChanged();
				}
				break;
			case themeMax: // 主题
				if (resultCode == RESULT_OK) {
					Serializable themes = data.getSerializableExtra("themes");
					// The cast is unchecked and guarded only by the instanceof List test; the
					// theme buttons are then redrawn from the new list.
					if (themes != null && themes instanceof List) {
						this.data.setThemes((List<ThemeDTO>) themes);
						reSetThemeButton();
					}
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showDialog() {
		AlertDialog.Builder builder;
		// The builder constructor that takes a theme argument exists only from API level 11, hence
		// the version check.
		if (Build.VERSION.SDK_INT > 10) {
			Context context = this;
			builder = new AlertDialog.Builder(context, 3);
		} else {
			builder = new AlertDialog.Builder(this);
		}
		builder.setTitle(R.string.cp_input_pic_dialog_title)
				.setItems(R.array.input_picture_items,
						new WebactiveUploadListener()).setCancelable(true)
				.setNegativeButton("取消", new CancelListener())
				.show();
	}

	class WebactiveUploadListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the index chosen from input_picture_items: 0 opens the camera, 1 the
			// gallery.
			switch (which) {
			case 0:
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断存储卡是否可以用，可用进行存储
				if (CommonUtils.hasSDcard()) {
					// Without external storage no output file is set, and the camera result later
					// only shows the missing-storage toast.
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
							.fromFile(new File(Environment
									.getExternalStorageDirectory(),
									IMAGE_FILE_NAME)));
				}

				startActivityForResult(intentFromCapture,
						CAMERA_REQUEST_CODE);
				break;
			case 1:
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intentFromGallery.setType("image/*"); // 设置文件类型
				startActivityForResult(intentFromGallery,
						IMAGE_REQUEST_CODE);
				break;
			}
		}
	}

	class CancelListener implements android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}

	}

	public void startPhotoZoom(Uri uri) {
		if (uri == null) {
			Log.i(TAG, "The uri is not exist.");
		}
		Intent intent = new Intent(CROP_ACTION);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", mIconWidth / mIconHeight);
		intent.putExtra("aspectY", 1);
		// outputX，outputY 是裁剪图片宽高
		intent.putExtra("outputX", mIconWidth);
		intent.putExtra("outputY", mIconHeight);
		// return-data asks the crop activity to put the cropped bitmap into the result extras,
		// where setImageToView reads it under the key data.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	private void setImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The bitmap is shown in the list at once and also written to disk so uploadAvatar has
			// a file to send.
			Bitmap photo = extras.getParcelable("data");
			setImageToView(photo);
			saveToStorage(photo);
		}
	}

	private void saveToStorage(Bitmap photo) {
		avatarUpdated = true;
		// avatarPath and the saved file are both built from the temporary directory and the user
		// id, so for user id 42 both name 42.png in that directory.
		avatarPath = String.format("%s%d.png", Env.getTmpPath(this),
				data.getUserId());
		String fileName = String.format("%d.png", data.getUserId());
		AppUtil.saveBitmap(photo, Env.getTmpPath(this), fileName);
	}

	private void setImageToView(Bitmap photo) {
		data.setAvatar(photo);
		dataAdapter.notifyDataSetChanged();
	}

	public void uploadAvatar(final Function<Boolean> fun) {
		// With no new avatar the callback gets true at once, so saving does not wait on an upload.
		if (avatarUpdated) {
			if (StringUtils.isBlank(avatarPath)) {
				avatarUpdated = false;
			} else {
				int type = 201;
				UpYunHelper.upload(this, data.getUserId(), type, avatarPath,
						new UpYunHelper.UpYunUploadCallback() {
							@Override
							public void onUploadSuccess(String path, String msg) {
								// On success the flag is cleared so a later save will not upload
								// again, the public URL is built from the returned path, the home
								// header map and image cache are updated so the new picture is
								// fetched afresh, and saving then continues.
								avatarUpdated = false;
								data.setProfileImageUrl("http://avatar-bucket.example" + path);
								HomeFragment.sHeaderImgMap.put(
										data.getUserId(),
										data.getProfileImageUrl());
								ImageLoaderUtil
										.cleanCache(data.getProfileImageUrl());

								fun.apply(true);
							}

							@Override
							public void onUploadFailed(String error) {
								// A failed upload leaves avatarUpdated set, so the next save tries
								// again, and passes false so nothing is saved.
								showToast("上传失败");
								fun.apply(false);
							}
						});
			}
		} else {
			fun.apply(true);
		}
	}

	/** 生日选择器回调函数 */
	@Override
	public void onDateSeleted(int year, int month, int day) {
		Log.d("onDateSeleted", "select year:" + year + ";month:" + month
				+ ";day:" + day);
		// The month arrives zero-based and is shifted by one, and month and day are zero-padded:
		// month 2 and day 7 become -03-07.
		month++;
		data.setBirthDate(year + "-" + (month < 10 ? "0" : "") + month + "-" + (day < 10 ? "0" : "") + day);
		dataAdapter.notifyDataSetChanged();
	}
	
	private void initThemeList() {
		// The order of these adds decides which button shows which theme index.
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
	}
	
	/**
	 * Buttons for existing themes are set and shown. Buttons past the list length are made invisible.
	 */
	private void reSetThemeButton() {
		List<ThemeDTO> mThemeList = data.getThemes();
		// The loop is bounded by the ten buttons, so themes past the tenth are not shown;
		// INVISIBLE keeps the hidden buttons' space in the layout.
		for (int i = 0; i < mThemeButtonList.size(); i++) {
			Button themeButton = mThemeButtonList.get(i);
			if (i < mThemeList.size()) {
				themeButton.setText(mThemeList.get(i).getTheme());
				themeButton.setVisibility(View.VISIBLE);
			} else {
				themeButton.setVisibility(View.INVISIBLE);
			}
		}
	}

}
