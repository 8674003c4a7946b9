/*
 * Runs the first screen of the create or edit flow for a portfolio: name, description, investment
 * style and a cropped header picture. onCreate picks the draft NewPortfolioDTO from one of three
 * places: a server load by id, a PortFolioDetails parcel, or the shared draft kept in AppContext.
 * Only after that do the three init methods bind the views. Picture picking chains three activity
 * results: camera or gallery, then crop, then display. applyTicket and nextStep both copy the form
 * into the draft through setNewPortfolio. They then either create the portfolio on the server or
 * move on to SelectThemeActivity.
 */
package com.xs.portfolio.ui;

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
import android.view.View;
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
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.services.PortfolioService;
import com.xs.portfolio.ui.wanted.AddWantedActivity;
import com.xs.portfolio.util.ImageLoaderUtil;
import com.xs.portfolio.util.StringUtils;
import com.xs.portfolio.web.Callback.StringCallback;
import com.xs.portfolio.web.Function;

import java.io.File;

public class CreatePortfolioActivity extends BaseActivity {
    private static final String IMAGE_FILE_NAME = "portfolio.jpg";
    private static final String CROP_ACTION = "com.android.camera.action.CROP";

    /**
     * Held as a constant so the style listener's switch can use it as a case label next to the
     * other R.id values.
     */
    private static final int ID_RADIO_BUTTON_GROWTH = R.id.btn_cp_style_growth;

    public static final String NEW_PORTFOLITO_KEY = "new_portfolio";
    /**
     * Request codes sent through startActivityForResult and matched again in onActivityResult;
     * each one must stay distinct.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;

    private RadioGroup mGbSelStyle;

    Button btncpNextButton, cprstcokNextButtons;

    EditText etName;
    EditText etDes;
    TextView etStyleDes, inputNameEmptyHint, inputNameTxtHint;

    private NewPortfolioDTO mPortfolio;
    private int mIconHeight; // 图标高度
    private int mIconWidth; // 图标宽度
    private LinearLayout mLayoutImage;

    private TextView mTextHint;
    private ImageView mIconHint;
    /**
     * Labels for the picture dialog, read from a string array; position 0 starts the camera and
     * position 1 opens the gallery.
     */
    private String[] items;
    private String dialogTitle;

    private AppContext appContext;
    String operate;
    /**
     * Set to true only when a crop result arrives, and copied into the draft's upload flag on
     * every image shown after that.
     */
    boolean isNewHeaderImag = false;
    PortFolioDetails portFolioDetails;
    /**
     * True when operate is "copy_edit"; that mode clears the loaded name and picture and hides the
     * restock button.
     */
    private boolean isCopyEdit = false;

    /**
     * Maps each style to its description string. The numeric style codes (1 Value, 2 Growth, 3
     * Balanced) come from the switches below, not from the enum order.
     */
    public enum StyleDes {
        Value(R.string.cp_style_description_vaule),
        Growth(R.string.cp_style_description_growth),
        Balanced(R.string.cp_style_description_balanced);

        private int styleValue;

        private StyleDes(int style) {
            this.styleValue = style;
        }

        public int getStyleValue() {
            return this.styleValue;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.create_portfolio_page);
        this.appContext = (AppContext) this.getApplication();

        // An id of 0 means no stored portfolio was requested.
        Long id = getIntent().getLongExtra("portfolio_id", 0L);
        operate = getIntent().getStringExtra("operate");
        if (getIntent().hasExtra("portdetail"))
            portFolioDetails = (PortFolioDetails) getIntent().getParcelableExtra("portdetail");
        isCopyEdit =("copy_edit".equals(operate));
        // A parcel takes precedence over the id. The server load runs only when no details were
        // passed, and the views are bound inside its callback, so they stay unbound until the load
        // returns.
        if (id != 0L && portFolioDetails == null) {
            PortfolioService.instance().load(this, id, new Function<NewPortfolioDTO>() {
                @Override
                public void apply(NewPortfolioDTO t) {
                    mPortfolio = t;
                    // Copy-edit keeps the style and description but blanks the name and both
                    // picture fields, so the copy starts without the source's name or image.
                    if(isCopyEdit && mPortfolio!=null){
                        mPortfolio.setpFace(null);
                        mPortfolio.setName("");
                        mPortfolio.setHeadIcon(null);
                    }
                    appContext.setPortfolio(mPortfolio);
                    initNameAndDescription();
                    initSelectStyleButton();
                    initLayoutImage();
                }
            });
        } else {
            // Only the seven fields copied here reach the draft; any other details from the parcel
            // are not carried over.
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
                // Reuses the shared draft, so coming back to this screen keeps any values that
                // setNewPortfolio stored earlier; a fresh draft is registered and stamped with the
                // current user id.
                this.mPortfolio = this.appContext.getPortfolio();
                if (this.mPortfolio == null) {
                    this.mPortfolio = new NewPortfolioDTO();
                    this.appContext.setPortfolio(mPortfolio);
                    this.mPortfolio.setUserId(CommonUtils.getUserId(this));
                }
            }
            this.initNameAndDescription();
            this.initSelectStyleButton();
            this.initLayoutImage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting this to null lets the image loader callback below detect that the activity is
        // gone and skip its update.
        this.mPortfolio = null;

    }

    private void initNameAndDescription() {
        this.inputNameEmptyHint = (TextView) this.findViewById(R.id.input_name_empty);
        this.inputNameTxtHint = (TextView) this.findViewById(R.id.input_name_txt);
        this.inputNameTxtHint.setVisibility(View.VISIBLE);
        this.inputNameEmptyHint.setVisibility(View.GONE);

        this.etName = (EditText) this.findViewById(R.id.input_name_edit);
        this.etDes = (EditText) this.findViewById(R.id.input_description_edit);
        this.etStyleDes = (TextView) this.findViewById(R.id.input_style_description_edit);
        this.btncpNextButton = (Button) this.findViewById(R.id.btn_cp_next);
        cprstcokNextButtons = (Button) this.findViewById(R.id.btn_rstock_cp_next);

        if (this.mPortfolio.getName() != null) {
            this.etName.setText(this.mPortfolio.getName());
        }

        if (this.mPortfolio.getDescription() != null) {
            this.etDes.setText(mPortfolio.getDescription());
        }

        // Switches between the normal hint and the empty-name warning as the user types, using the
        // same rule that applyTicket and nextStep apply when a button is pressed.
        this.etName.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    inputNameTxtHint.setVisibility(View.GONE);
                    inputNameEmptyHint.setVisibility(View.VISIBLE);
                } else {
                    inputNameTxtHint.setVisibility(View.VISIBLE);
                    inputNameEmptyHint.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before,
                                      int count) {
            }
        });

        // Both edit and copy-edit hide the second next button; only a brand-new portfolio shows
        // it.
        if (isCopyEdit) {
            cprstcokNextButtons.setVisibility(View.GONE);
        } else if ("edit".equalsIgnoreCase(operate)) {
            cprstcokNextButtons.setVisibility(View.GONE);
        }
    }

    private void initLayoutImage() {
        this.dialogTitle = this.getResources().getString(R.string.cp_input_pic_profile_dialog_title);
        this.items = this.getResources().getStringArray(R.array.input_picture_items);
        this.mIconHint = (ImageView) this.findViewById(R.id.input_pic);
        this.mTextHint = (TextView) this.findViewById(R.id.input_pic_hint);
        this.mIconHeight = (int) this.getResources()
                .getDimension(R.dimen.portfolio_head_height);
        this.mIconWidth = (int) this.getResources().getDimension(
                R.dimen.portfolio_head_width);

        this.mLayoutImage = (LinearLayout) this
                .findViewById(R.id.layout_input_pic);
        // Tapping the picture area opens the camera/gallery chooser built by showDialog.
        this.mLayoutImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog();
            }
        });


        // An in-memory bitmap wins over the URL. A remote icon is fetched asynchronously and also
        // cached into the draft, so a later rebuild of the screen does not fetch it again.
        if (this.mPortfolio.getpFace() != null) {
            setImageToView(this.mPortfolio.getpFace());
        } else if (StringUtils.isNotBlank(this.mPortfolio.getHeadIcon())) {
            ImageLoaderUtil.getImage(this.mPortfolio.getHeadIcon(), new Function<Bitmap>() {

                @Override
                public void apply(Bitmap photo) {
                    // The fetch can finish after onDestroy has set the draft to null; returning
                    // here avoids writing to a dropped draft.
                    if (mPortfolio == null) {
                        return;
                    }
                    mPortfolio.setpFace(photo);
                    setImageToView(photo);
                }
            });
        }
    }

    private void initSelectStyleButton() {
        this.mGbSelStyle = (RadioGroup) this.findViewById(R.id.styleGroup);
        // The listener is registered before the initial radio button is checked below, so that
        // programmatic check also runs through here to draw the marker and write the style code.
        this.mGbSelStyle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A negative id means the selection was cleared, and then nothing is redrawn.
                int id = checkedId;
                if (id > 0) {
                    // Walks every child. The checked button gets right padding and the selected
                    // drawable, and every other button is reset, so only one marker is visible.
                    for (int i = 0; i < mGbSelStyle.getChildCount(); i++) {
                        RadioButton radio = (RadioButton) mGbSelStyle.getChildAt(i);
                        if (radio.getId() == id) {
                            int dp = (int) getResources().getDimension(R.dimen.cp_style_button_paddingRight);
                            radio.setPadding(0, 0, dp, 0);
                            // Below API level 14 the marker is placed in the top slot; on newer
                            // versions it goes in the end slot with its natural size.
                            if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                                radio.setCompoundDrawables(null,
                                        getResources().getDrawable(R.drawable.cp_style_selected),
                                        null, null);
                            } else {
                                radio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.cp_style_selected, 0);
                            }
                            switch (id) {
                                case ID_RADIO_BUTTON_GROWTH:
                                    mPortfolio.setpStyle(2);
                                    etStyleDes.setText(getResources().getString(
                                            StyleDes.Growth.getStyleValue()));
                                    break;
                                case R.id.btn_cp_style_value:
                                    mPortfolio.setpStyle(1);
                                    etStyleDes.setText(getResources().getString(
                                            StyleDes.Value.getStyleValue()));
                                    break;
                                case R.id.btn_cp_style_balanced:
                                    mPortfolio.setpStyle(3);
                                    etStyleDes.setText(getResources().getString(
                                            StyleDes.Balanced.getStyleValue()));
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

        // A missing style defaults to Value (1). A stored 0 skips the block below, so no button is
        // checked and the description text is not set. Any other unknown code falls back to
        // Growth.
        Integer style = this.mPortfolio.getpStyle();
        if (style == null) {
            style = 1;
            this.etStyleDes.setText(this.getResources().getString(StyleDes.Value.getStyleValue()));
        }


        if (style != 0) {
            int id;
            switch (style) {
                case 1:
                    id = R.id.btn_cp_style_value;
                    this.etStyleDes.setText(getResources().getString(StyleDes.Value.getStyleValue()));
                    break;
                case 2:
                    id = R.id.btn_cp_style_growth;
                    this.etStyleDes.setText(getResources().getString(StyleDes.Growth.getStyleValue()));
                    break;
                case 3:
                    id = R.id.btn_cp_style_balanced;
                    this.etStyleDes.setText(this.getResources().getString(StyleDes.Balanced.getStyleValue()));
                    break;
                default:
                    id = R.id.btn_cp_style_growth;
                    this.etStyleDes.setText(this.getResources().getString(StyleDes.Growth.getStyleValue()));
                    break;
            }
            // Checking the button fires the listener above, which sets the same style code and
            // description again and draws the marker.
            RadioButton radioButton = (RadioButton) this.mGbSelStyle.findViewById(id);
            radioButton.setChecked(true);

        }
    }

    private void showDialog() {
        AlertDialog.Builder builder = null;
        // The Holo light dialog theme is used only when the API level is above 10; older versions
        // get the default builder.
        if (Build.VERSION.SDK_INT > 10) {
            builder = new AlertDialog.Builder(this,
                    AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(dialogTitle)
                .setItems(items,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        Intent intentFromCapture = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        // With external storage present, the camera writes its
                                        // full image to a fixed file. onActivityResult reads that
                                        // same path back, so both places must use IMAGE_FILE_NAME.
                                        if (CommonUtils.hasSDcard()) {
                                            intentFromCapture.putExtra(
                                                    MediaStore.EXTRA_OUTPUT,
                                                    Uri.fromFile(new File(Environment
                                                            .getExternalStorageDirectory(),
                                                            IMAGE_FILE_NAME)));
                                        }
                                        startActivityForResult(intentFromCapture,
                                                CAMERA_REQUEST_CODE);
                                        break;
                                    case 1:
                                        Intent intentFromGallery = new Intent(
                                                Intent.ACTION_PICK,
                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        intentFromGallery.setType("image/*"); // 设置文件类型
                                        startActivityForResult(intentFromGallery,
                                                IMAGE_REQUEST_CODE);
                                        break;
                                }
                            }
                        })
                .setNegativeButton("\u53d6\u6d88",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than cancel is handled. Each branch moves one step along the chain: a
        // gallery pick or camera shot goes to startPhotoZoom, and the crop result goes to
        // setImageToView.
        if (resultCode != RESULT_CANCELED)
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    startPhotoZoom(data.getData());
                    break;
                case CAMERA_REQUEST_CODE:
                    if (CommonUtils.hasSDcard()) {
                        File tempFile = new File(
                                Environment.getExternalStorageDirectory(),
                                IMAGE_FILE_NAME);
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        // Without external storage the camera could not have saved to the fixed
                        // file, so only a toast is shown and no crop starts.
                        showToast("\u672a\u627e\u5230\u5b58\u50a8\u5361\uff0c\u65e0\u6cd5\u5b58\u50a8\u7167\u7247\uff01");
                    }

                    break;
                case RESULT_REQUEST_CODE:
                    if (data != null) {
                        // The upload flag is raised before the image is shown, so setImageToView
                        // marks this picture as new.
                        isNewHeaderImag = true;
                        setImageToView(data);
                    }
                    break;
            }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片方法实现
     *
     */
    public void startPhotoZoom(Uri uri) {
        if (uri == null) {
            Log.i(TAG, "The uri is not exist.");
        }

        Intent intent = new Intent(CROP_ACTION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX , aspectY :宽高的比例
        int aspectX = this.mIconWidth / this.mIconHeight;
        int aspectY = 1;
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        // outputX , outputY : 裁剪图片宽高
        intent.putExtra("outputX", this.mIconWidth);
        intent.putExtra("outputY", this.mIconHeight);

        // Asks the crop activity to return the bitmap inside the result extras under "data", which
        // is where setImageToView(Intent) reads it.
        intent.putExtra("return-data", true);

        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * 显示裁剪之后的图片数据
     */
    private void setImageToView(Intent data) {
        Bundle extras = data.getExtras();
        // Result intents without extras are ignored and the current image stays.
        if (extras != null) {

            Bitmap photo = (Bitmap) extras.getParcelable("data");
            setImageToView(photo);
        }
    }

    private void setImageToView(Bitmap photo) {
        // Stores the bitmap in the draft together with the current upload flag. An image loaded
        // from an existing URL before any crop is therefore recorded as not new.
        this.mPortfolio.setpFace(photo);
        this.mPortfolio.setUploadFace(isNewHeaderImag);

        // The bitmap becomes the background of the picture area, and both placeholder hints are
        // hidden.
        Drawable drawable = new BitmapDrawable(photo);
        this.mLayoutImage.setBackgroundDrawable(drawable);
        this.mIconHint.setVisibility(View.GONE);
        this.mTextHint.setVisibility(View.GONE);
    }

    public void onClickBack(View view) {
        // Clears the shared draft before finishing, so leaving discards anything entered;
        // onBackPressed goes through here as well.
        this.appContext.cleanPortFolio();
        finish();
    }

    public void applyTicket(View view) {

        // The views are still unbound while the server load from onCreate is pending, so a tap
        // before then does nothing.
        if (this.etName == null) {
            return;
        }
        String name = this.etName.getText().toString();
        // An empty name only shows the warning; no request is sent.
        if (name == null || name.isEmpty()) {
            this.inputNameTxtHint.setVisibility(View.GONE);
            this.inputNameEmptyHint.setVisibility(View.VISIBLE);
        } else {
            this.setNewPortfolio();
            // Creates the portfolio directly from the draft. On success the new id is read from
            // the "protofilioID" key of the JSON response and passed on with the name and header
            // URL; this screen then closes and the shared draft is cleared.
            PortfolioService.instance().create(this, this.mPortfolio, false, new StringCallback(this) {
                @Override
                protected void success(String response) {
                    Long portfolioId = JSON.parseObject(response).getLong("protofilioID");
                    String portfolioName = mPortfolio.getName();
                    String imgUrl = mPortfolio.getHeadIcon();

                    Intent intent = new Intent(CreatePortfolioActivity.this, AddWantedActivity.class);
                    intent.putExtra("portfolioId", portfolioId);
                    intent.putExtra("portfolioName", portfolioName);
                    intent.putExtra("imgUrl", imgUrl);

                    UIHelper.showActivityWithFinish(CreatePortfolioActivity.this, intent);
                    appContext.cleanPortFolio();
                }

                @Override
                protected boolean error(VolleyError error, String msg) {
                    return super.error(error, msg);
                }
            });
        }

    }

    /**
     * Checks the name the same way as applyTicket, but keeps this activity on the back stack and
     * passes the draft to the next screen through AppContext instead of sending a request.
     */
    public void nextStep(View view) {
        if (this.etName == null) {
            return;
        }
        String name = this.etName.getText().toString();
        if (name == null || name.isEmpty()) {
            this.inputNameTxtHint.setVisibility(View.GONE);
            this.inputNameEmptyHint.setVisibility(View.VISIBLE);
        } else {
            this.setNewPortfolio();

            // The operate value is passed on unchanged so SelectThemeActivity knows whether it is
            // editing, copy-editing or creating.
            if ("edit".equalsIgnoreCase(operate)) {
                Intent intent = new Intent(this, SelectThemeActivity.class);
                intent.putExtra("operate", "edit");
                UIHelper.showActivityWithoutFinish(this, intent);
            } else if (isCopyEdit) {
                Intent intent = new Intent(this, SelectThemeActivity.class);
                intent.putExtra("operate", "copy_edit");
                UIHelper.showActivityWithoutFinish(this, intent);
            } else {
                UIHelper.showActivityWithoutFinish(this, SelectThemeActivity.class);
            }
        }
    }

    private void setNewPortfolio() {
        String tyeString;
        // Reads the style from the checked button rather than from the draft. No checked button
        // (-1) falls to the default case, which records Growth (2).
        switch (this.mGbSelStyle.getCheckedRadioButtonId()) {
            case R.id.btn_cp_style_growth:
                this.mPortfolio.setpStyle(2);
                etStyleDes.setText(this.getResources().getString(
                        StyleDes.Growth.getStyleValue()));
                tyeString = this.getString(R.string.portfolio_style_growth_txt);
                break;
            case R.id.btn_cp_style_value:
                this.mPortfolio.setpStyle(1);
                etStyleDes.setText(this.getResources().getString(
                        StyleDes.Value.getStyleValue()));
                tyeString = this.getString(R.string.portfolio_style_value_txt);
                break;
            case R.id.btn_cp_style_balanced:
                this.mPortfolio.setpStyle(3);
                etStyleDes.setText(this.getResources().getString(
                        StyleDes.Balanced.getStyleValue()));
                tyeString = this
                        .getString(R.string.portfolio_style_balanced_txt);
                break;
            default:
                this.mPortfolio.setpStyle(2);
                etStyleDes.setText(this.getResources().getString(
                        StyleDes.Growth.getStyleValue()));
                tyeString = this
                        .getString(R.string.portfolio_style_growth_txt);
                break;

        }

        this.mPortfolio.setName(this.etName.getText().toString());

        // An empty description is replaced by a formatted default built from the style label and
        // the name, for example the Growth label together with the typed name.
        if (TextUtils.isEmpty(this.etDes.getText().toString())) {
            this.mPortfolio
                    .setDescription(this.getString(
                            R.string.create_portfolio_default_description,
                            tyeString, this.mPortfolio.getName()));
        } else {
            this.mPortfolio.setDescription(this.etDes.getText().toString());

        }

        // Every mode except plain edit resets progress to 30, including copy-edit.
        if (!"edit".equalsIgnoreCase(operate))
            this.mPortfolio.setProgress(30);
        this.appContext.setPortfolio(mPortfolio);
    }

    @Override
    public void onBackPressed() {
        // Back is sent through onClickBack, so the hardware key also clears the shared draft.
        this.onClickBack(null);
    }

}
