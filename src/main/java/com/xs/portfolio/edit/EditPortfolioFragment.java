/*
 * Drives the first step of a portfolio create-or-edit flow. It fills a NewPortfolioDTO draft in
 * one of three ways: from a server load, from a PortFolioDetails object, or from the draft held by
 * AppContext. It then binds the name, description, style and cover image views to that draft. The
 * draft lives in mPortfolio and is also stored on AppContext, so later steps and the create call
 * see the same object. The cover image goes through a chooser dialog, a camera or gallery
 * activity, then a crop activity, and each result arrives in onActivityResult by request code.
 * nextStep and applyTicket both validate the name and copy the form into the draft through
 * setNewPortfolio before moving on or submitting it.
 */
package com.xs.portfolio.edit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.xs.portfolio.AppContext;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.NewPortfolioDTO;
import com.xs.portfolio.bean.PortFolioDetails;
import com.xs.portfolio.services.PortfolioService;
import com.xs.portfolio.ui.UIHelper;
import com.xs.portfolio.ui.wanted.AddWantedActivity;
import com.xs.portfolio.util.ImageLoaderUtil;
import com.xs.portfolio.util.StringUtils;
import com.xs.portfolio.web.Callback;
import com.xs.portfolio.web.Function;

import java.io.File;

/**
 * callBack, fragView, mPortFolioDetails, findViewById and showToast are inherited, and the views
 * they reach are only bound once onCreateView has run, so click handlers depend on that order.
 */
public class EditPortfolioFragment extends StepFragment {

    /**
     * Intent action passed by startPhotoZoom to launch an external crop activity.
     */
    private static final String CROP_ACTION = "com.android.camera.action.CROP";
    private static final int ID_RADIO_BUTTON_GROWTH = R.id.btn_cp_style_growth;
    /* 请求识别码 */
    private static final int IMAGE_REQUEST_CODE = 0;
    /**
     * Request codes tie each result in onActivityResult back to its step: gallery pick, camera
     * capture, then the crop that returns the final bitmap.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    /* 头像名称 */
    private static final String IMAGE_FILE_NAME = "portfolio.jpg";
    public static final String NEW_PORTFOLITO_KEY = "new_portfolio";

    private LinearLayout mLayoutImage;
    private ImageView mIconHint;
    private TextView mTextHint;
    private RadioGroup mGbSelStyle;
    /**
     * Working draft shared with AppContext. It is set in onCreateView and cleared in
     * onDestroyView, which is why the async image callback checks it for null.
     */
    private NewPortfolioDTO mPortfolio;
    Button btncpNextButton;
    Button cprstcokNextButtons;

    /**
     * Set only when a cropped image comes back, and copied into the draft's upload flag by
     * setImageToView. Images restored from the draft or loaded from a URL before that keep it
     * false.
     */
    boolean isNewHeaderImag = false;
    /**
     * Compared case-insensitively with "edit". In that mode the second next button is hidden and
     * progress is left unchanged.
     */
    String operate;
    /**
     * When non-null, the form is seeded from this object instead of from a server load or the
     * AppContext draft.
     */
    PortFolioDetails portFolioDetails;

    EditText etName;
    TextView inputNameEmptyHint;
    TextView inputNameTxtHint;
    EditText etDes;
    TextView etStyleDes;
    private String dialogTitle;
    private String[] items;

    /**
     * Target cover size in pixels, read from dimension resources. startPhotoZoom derives the crop
     * aspect and output size from these two values.
     */
    private int mIconHeight;
    private int mIconWidth;
    private AppContext appContext;
    private boolean isCopyEdit = false;  //是否为组合拷贝

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must implement CallBackHander, or this cast throws a
        // ClassCastException.
        callBack = (CallBackHander) getActivity();
        appContext = (AppContext) getActivity().getApplication();
        mPortFolioDetails = callBack.getCachedPortFolioDetails();
        fragView = inflater.inflate(R.layout.create_portfolio_page, container, false);

        // A non-zero id with no portFolioDetails means an existing portfolio. It is loaded from
        // the service, and the views are bound only once the data arrives.
        Long id = mPortFolioDetails.getId();
        if (id != 0l&&portFolioDetails==null) {
            PortfolioService.instance().load(getActivity(), id, new Function<NewPortfolioDTO>() {

                @Override
                public void apply(NewPortfolioDTO portfolio) {
                    mPortfolio = portfolio;
                    if (isCopyEdit && mPortfolio != null) {  //拷贝后进行编辑，名称和头像部分要清掉
                        mPortfolio.setpFace(null);
                        mPortfolio.setName("");
                        mPortfolio.setHeadIcon(null);
                    }
                    // Publishing the loaded draft to AppContext lets later steps read the same
                    // object.
                    appContext.setPortfolio(mPortfolio);
                    // 名称和描述
                    initNameAndDescription();
                    // 选择投资策略
                    initSelectStyleButton();

                    initLayoutImage();
                }
            });
        } else {
            // Copies only the fields the form and later steps use; every other DTO field keeps its
            // default.
            if (portFolioDetails != null) {
                mPortfolio = new NewPortfolioDTO();
                mPortfolio.setUserId(portFolioDetails.getUserId());
                mPortfolio.setId(portFolioDetails.getId());
                mPortfolio.setName(portFolioDetails.getName());
                mPortfolio.setHeadIcon(portFolioDetails.getHeadIcon());
                mPortfolio.setpStyle(portFolioDetails.getpStyle());
                mPortfolio.setDescription(portFolioDetails.getDescription());
                mPortfolio.setProgress(portFolioDetails.getProgress());
            } else {
                // Reuses an in-progress draft from AppContext, so returning to this step keeps
                // earlier input. A fresh draft is created and registered only when none exists.
                mPortfolio = appContext.getPortfolio();
                if (mPortfolio == null) {
                    mPortfolio = new NewPortfolioDTO();
                    appContext.setPortfolio(mPortfolio);
                    mPortfolio.setUserId(CommonUtils.getUserId(getActivity()));
                }
            }
            // 名称和描述
            initNameAndDescription();
            // 选择投资策略
            initSelectStyleButton();

            initLayoutImage();
        }

        return fragView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference lets pending callbacks see that the view is gone;
        // initLayoutImage's download callback returns early on null.
        mPortfolio=null;
    }

    /**
     * Binds the name and description fields to the draft and switches between the normal and
     * empty-name hints as the name changes. A null name or description leaves that field as
     * inflated.
     */
    private void initNameAndDescription() {

        inputNameEmptyHint = (TextView) findViewById(R.id.input_name_empty);
        inputNameTxtHint = (TextView) findViewById(R.id.input_name_txt);
        // Starts with the normal hint shown, even if the name field is empty.
        inputNameTxtHint.setVisibility(View.VISIBLE);
        inputNameEmptyHint.setVisibility(View.GONE);
        etName = (EditText) findViewById(R.id.input_name_edit);
        etDes = (EditText) findViewById(R.id.input_description_edit);
        etStyleDes = (TextView) findViewById(R.id.input_style_description_edit);

        btncpNextButton = (Button) findViewById(R.id.btn_cp_next);
        cprstcokNextButtons = (Button) findViewById(R.id.btn_rstock_cp_next);

        if (mPortfolio.getName() != null) {
            etName.setText(mPortfolio.getName());
        }


        if (mPortfolio.getDescription() != null) {
            etDes.setText(mPortfolio.getDescription());
        }


        TextWatcher tw = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty name swaps in the empty-name hint, the same state nextStep and
                // applyTicket force when they reject an empty name.
                if (editable.length() == 0) {
                    inputNameTxtHint.setVisibility(View.GONE);
                    inputNameEmptyHint.setVisibility(View.VISIBLE);
                } else {
                    inputNameTxtHint.setVisibility(View.VISIBLE);
                    inputNameEmptyHint.setVisibility(View.GONE);
                }
            }
        };

        etName.addTextChangedListener(tw);


        // The second next button is hidden both for copies and in edit mode.
        if (isCopyEdit) {  //组合拷贝时，该按钮隐藏
            cprstcokNextButtons.setVisibility(View.GONE);
        } else if ("edit".equalsIgnoreCase(operate)) {
            cprstcokNextButtons.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the dialog strings and cover size and makes the cover area open the image chooser. It
     * then shows a cached bitmap from the draft, or, failing that, downloads the head icon URL.
     */
    private void initLayoutImage() {
        dialogTitle = getResources().getString(R.string.cp_input_pic_profile_dialog_title);
        items = getResources().getStringArray(R.array.input_picture_items);
        mIconHint = (ImageView) findViewById(R.id.input_pic);
        mTextHint = (TextView) findViewById(R.id.input_pic_hint);
        mIconHeight = (int) getResources().getDimension(R.dimen.portfolio_head_height);
        mIconWidth = (int) getResources().getDimension(R.dimen.portfolio_head_width);
        mLayoutImage = (LinearLayout) findViewById(R.id.layout_input_pic);
        mLayoutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        // A bitmap already on the draft wins over the URL, so a picture chosen earlier in the flow
        // is not replaced by the stored icon.
        if (mPortfolio.getpFace() != null) {
            setImageToView(mPortfolio.getpFace());
        } else if (StringUtils.isNotBlank(mPortfolio.getHeadIcon())) {
            ImageLoaderUtil.getImage(mPortfolio.getHeadIcon(), new Function<Bitmap>() {

                @Override
                public void apply(Bitmap photo) {
                    // The fragment's view may have been destroyed while the download ran.
                    if (mPortfolio == null) {
                        return;
                    }
                    // Caching the bitmap on the draft avoids a second download when the view is
                    // rebuilt.
                    mPortfolio.setpFace(photo);
                    setImageToView(photo);
                }
            });
        }
    }

    /**
     * Wires the style group so the checked button gets the selected drawable and padding, the
     * others are cleared, and the style code 1, 2 or 3 and its description are written. It then
     * checks the button matching the draft's style.
     */
    private void initSelectStyleButton() {
        mGbSelStyle = (RadioGroup) findViewById(R.id.styleGroup);
        mGbSelStyle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // RadioGroup reports -1 when the selection is cleared, so only a real checked id
                // is handled.
                if (checkedId > 0) {
                    for (int i = 0; i < mGbSelStyle.getChildCount(); i++) {
                        RadioButton radio = (RadioButton) mGbSelStyle.getChildAt(i);
                        if (radio.getId() == checkedId) {
                            int dp = (int) getActivity().getResources().getDimension(R.dimen.cp_style_button_paddingRight);
                            radio.setPadding(0, 0, dp, 0);
                            radio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.cp_style_selected, 0);

                            switch (checkedId) {
                                case R.id.btn_cp_style_value:
                                    mPortfolio.setpStyle(1);
                                    etStyleDes.setText(getActivity().getResources().getString(StyleDes.Value.getStyleValue()));
                                    break;

                                case R.id.btn_cp_style_growth:
                                    mPortfolio.setpStyle(2);
                                    etStyleDes.setText(getActivity().getResources().getString(StyleDes.Growth.getStyleValue()));
                                    break;

                                case R.id.btn_cp_style_balanced:
                                    mPortfolio.setpStyle(3);
                                    etStyleDes.setText(getActivity().getResources().getString(StyleDes.Balanced.getStyleValue()));
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            radio.setPadding(0, 0, 0, 0);
                            radio.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        }
                    }
                }
            }
        });
        // A null style defaults to 1 (value) and 0 leaves no button checked. Any other number
        // outside 1 to 3, say 7, selects growth.
        Integer style = mPortfolio.getpStyle();
        if (style == null) {
            style = 1;
            etStyleDes.setText(getResources().getString(StyleDes.Value.getStyleValue()));
        }

        if (style != 0) {
            int checkedId = 0;
            switch (style) {
                case 1:
                    checkedId = R.id.btn_cp_style_value;
                    etStyleDes.setText(getResources().getString(StyleDes.Value.getStyleValue()));
                    break;
                case 2:
                    checkedId = R.id.btn_cp_style_growth;
                    etStyleDes.setText(getResources().getString(StyleDes.Growth.getStyleValue()));
                    break;
                case 3:
                    checkedId = R.id.btn_cp_style_balanced;
                    etStyleDes.setText(getResources().getString(StyleDes.Balanced.getStyleValue()));
                    break;
                default:
                    checkedId = ID_RADIO_BUTTON_GROWTH;
                    etStyleDes.setText(getResources().getString(StyleDes.Growth.getStyleValue()));
                    break;
            }
            // The listener is already attached, so setChecked also fires it, which decorates the
            // button and writes the style back onto the draft.
            RadioButton btn = (RadioButton) mGbSelStyle.findViewById(checkedId);
            btn.setChecked(true);
        }
    }


    /**
     * Shows the picture source chooser: item 0 starts the camera and item 1 the gallery, so the
     * order of the items array must match.
     */
    private void showDialog() {
        AlertDialog.Builder builder = null;
        // Above API level 10 the builder is given a theme argument; older levels use the default
        // constructor.
        if (Build.VERSION.SDK_INT > 10) {
            builder = new AlertDialog.Builder(getActivity(), 3);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setTitle(dialogTitle).setItems(items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The capture goes to a fixed file on external storage only when a
                                // card is present; onActivityResult reads the same file under
                                // IMAGE_FILE_NAME.
                                if (CommonUtils.hasSDcard()) {
                                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "portfolio.jpg")));
                                }
                                startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                                break;
                            case 1:
                                Intent intentFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                intentFromGallery.setType("image/*"); // 设置文件类型
                                startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                                break;
                            default:
                                break;
                        }
                    }
                }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    /**
     * Chains the image steps: a gallery or camera result is sent on to cropping, and the crop
     * result becomes the cover. A result code of 0, the cancelled code, is ignored for every
     * request, but the superclass still receives it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 用户进行了有效的设置操作时才处理结果
        if (resultCode != 0) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    // The gallery result carries the picked image's content URI in getData.
                    startPhotoZoom(data.getData());
                    break;
                case CAMERA_REQUEST_CODE:
                    if (CommonUtils.hasSDcard()) {
                        final File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        showToast("未找到存储卡，无法存储照片！");
                    }
                    break;
                case RESULT_REQUEST_CODE:
                    if (data != null) {
                        // Marks the cover as newly chosen before setImageToView copies the flag
                        // onto the draft.
                        isNewHeaderImag = true;
                        setImageToView(data);
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Launches the crop activity for the image at uri and asks for a bitmap of the cover size,
     * returned inline under RESULT_REQUEST_CODE.
     */
    public void startPhotoZoom(Uri uri) {
        if (uri == null) {
            Log.i(TAG, "The uri is not exist.");
        }

        Intent intent = new Intent(CROP_ACTION);
        intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
        intent.putExtra("crop", "true");
        // Whole-number division drops the remainder: a 300 by 100 cover gives 3, and 250 by 100
        // gives 2.
        int ratio = mIconWidth / mIconHeight;
        intent.putExtra("aspectX", ratio);// 裁剪框比例   width = height * ratio
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", mIconWidth);// 输出图片大小
        intent.putExtra("outputY", mIconHeight);
        // With return-data set, the cropper puts the bitmap in the "data" extra, which
        // setImageToView(Intent) reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * Does nothing when the result has no extras.
     */
    private void setImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            setImageToView(photo);
        }
    }

    /**
     * Stores the bitmap and its upload flag on the draft, shows it as the cover background, and
     * hides the placeholder icon and text.
     */
    private void setImageToView(Bitmap photo) {
        mPortfolio.setpFace(photo);
        mPortfolio.setUploadFace(isNewHeaderImag);
        Drawable drawable = new BitmapDrawable(photo);
        mLayoutImage.setBackgroundDrawable(drawable);
        mIconHint.setVisibility(View.GONE);
        mTextHint.setVisibility(View.GONE);
    }

    /**
     * Step navigation is delegated to the host through callBack; onBackPressed also routes here.
     */
    public void onClickBack(View view) {
        callBack.goToPreviousStep();
    }

    /**
     * @Title: applyTicket
     * @Description: 确认新建PF
     */
    public void applyTicket(View view) {

        // Rejects an empty name by showing the empty-name hint and returns before touching the
        // draft.
        String str = etName.getText().toString();
        if (str == null || str.isEmpty()) {
            inputNameTxtHint.setVisibility(View.GONE);
            inputNameEmptyHint.setVisibility(View.VISIBLE);
            return;
        }

        // Copies the form into the draft before sending, so the request carries the current name,
        // style and description.
        setNewPortfolio();

        PortfolioService.instance().create(getActivity(), mPortfolio, false,
                new Callback.StringCallback(getActivity()) {

                    @Override
                    protected void success(String response) {

                        // The new id is read from the response JSON and passed on to the next
                        // screen together with the draft's name and icon URL.
                        Long portfolioId = JSON.parseObject(response).getLong("protofilioID");
                        String portfolioName = mPortfolio.getName();
                        String imgUrl = mPortfolio.getHeadIcon();
                        Intent intent = new Intent(getActivity(), AddWantedActivity.class);
                        intent.putExtra("portfolioId", portfolioId);
                        intent.putExtra("portfolioName",portfolioName);
                        intent.putExtra("imgUrl",imgUrl);
                        UIHelper.showActivityWithFinish(getActivity(),intent);
                        // The AppContext draft is cleared only on success, after the next screen
                        // is started; an error leaves it in place.
                        appContext.cleanPortFolio();
                    }

                    @Override
                    protected boolean error(VolleyError err, String msg) {

                        return super.error(err, msg);
                    }
                });
    }

    /**
     * Applies the same name check as applyTicket, but on success only saves the form to the draft
     * and moves to the next step, with no network call.
     */
    public void nextStep(View view) {
        String str = etName.getText().toString();
        if (str == null || str.isEmpty()) {
            inputNameTxtHint.setVisibility(View.GONE);
            inputNameEmptyHint.setVisibility(View.VISIBLE);
            return;
        }
        setNewPortfolio();
        callBack.goToNextStep();
    }

    /**
     * Writes the checked style, the name, the description and, outside edit mode, progress onto
     * the draft, then republishes it to AppContext. With no button checked, growth (2) is used.
     */
    private void setNewPortfolio() {

        String tyeString = "";
        switch (mGbSelStyle.getCheckedRadioButtonId()) {
            case R.id.btn_cp_style_growth:
                mPortfolio.setpStyle(2);
                etStyleDes.setText(getResources().getString(StyleDes.Growth.getStyleValue()));
                tyeString = getString(R.string.portfolio_style_growth_txt);
                break;

            case R.id.btn_cp_style_value:
                mPortfolio.setpStyle(1);
                etStyleDes.setText(getResources().getString(StyleDes.Value.getStyleValue()));
                tyeString = getString(R.string.portfolio_style_value_txt);
                break;

            case R.id.btn_cp_style_balanced:
                mPortfolio.setpStyle(3);
                etStyleDes.setText(getResources().getString(StyleDes.Balanced.getStyleValue()));
                tyeString = getString(R.string.portfolio_style_balanced_txt);
                break;

            default:
                mPortfolio.setpStyle(2);
                etStyleDes.setText(getResources().getString(StyleDes.Growth.getStyleValue()));
                tyeString = getString(R.string.portfolio_style_growth_txt);
                break;
        }
        mPortfolio.setName(etName.getText().toString());
        // An empty description is filled from a format string using the style label and the name,
        // for example the growth label and a typed name.
        if (TextUtils.isEmpty(etDes.getText().toString())) {

            mPortfolio.setDescription(getString(R.string.create_portfolio_default_description, tyeString, mPortfolio.getName()));
        } else {
            mPortfolio.setDescription(etDes.getText().toString());
        }

        // On every save outside edit mode progress is set to 30; in edit mode the value copied in
        // earlier is kept.
        if (!"edit".equalsIgnoreCase(operate)) {//编辑投资组合时不修改进度
            mPortfolio.setProgress(30);
        }
        appContext.setPortfolio(mPortfolio);
    }

    /**
     * Maps each style to its description string resource. The numeric codes 1 to 3 are assigned in
     * the switches, not by enum order.
     */
    public static enum StyleDes {
        Value(R.string.cp_style_description_vaule),
        Growth(R.string.cp_style_description_growth),
        Balanced(R.string.cp_style_description_balanced);

        private int styleValue;

        StyleDes(int style) {
            styleValue = style;
        }

        public int getStyleValue() {
            return styleValue;
        }
    }

    @Override
    public void onBackPressed() {
        onClickBack(null);  //后退键作为返回键
    }
}
