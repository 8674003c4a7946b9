/*
 * Runs a four-step guide for following recommended portfolios, hot themes, investment experts and
 * top stocks, with a progress image on top and either a grid or a fragment below. The static
 * currentStep drives everything: refreshView picks the progress image and calls
 * initFocusguidgridView, which loads the step's grid data from FocusGuideService or shows the
 * step's fragment. The next button first sends the current step's selection to the server, then
 * moves the step on by one. Grid taps add ids to or remove them from the shared checkList, which
 * each step change clears. The static helpers decode drawable resources and scale or center-crop
 * bitmaps to a square of DEFAULT_IMGSIZE.
 */
package com.xs.portfolio.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.internal.ViewCompat;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.FocusGuideBestStock;
import com.xs.portfolio.bean.FocusGuideInfo;
import com.xs.portfolio.bean.FocusGuideInvestMaster;
import com.xs.portfolio.bean.FocusGuidePortFolio;
import com.xs.portfolio.fragment.GuideContactsFragment;
import com.xs.portfolio.fragment.GuideThemeFragment;
import com.xs.portfolio.fragment.GuideUserFragment;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.persistence.ViewHolder;
import com.xs.portfolio.services.FocusGuideService;
import com.xs.portfolio.util.ImageLoaderUtil;
import com.xs.portfolio.web.Function;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 关注指引
 *
 */
public class FocusGuideActivity extends BaseActivity {

    /**
     * Static, so every instance shares it; onCreate resets it to 0. It holds one of the step_
     * constants and is read both by the click switch and by the adapter at bind time, so rows
     * render according to the step current when they are drawn.
     */
    private static int currentStep = 0;
    /**
     * 进度条图片，共4个
     */
    private static int[] guid_progress_imgs = {R.drawable.focusguid_progress_1,
            R.drawable.focusguid_progress_2,
            R.drawable.focusguid_progress_3,
            R.drawable.focusguid_progress_4};

    /**
     * 图片默认边长
     */
    public static int DEFAULT_IMGSIZE = 180;
    /**
     * 取不到图片时的默认图片，为8张
     */
    private static int[] default_gridview_imgs = {R.drawable.default_portfolio_head_1,
            R.drawable.default_portfolio_head_2,
            R.drawable.default_portfolio_head_3,
            R.drawable.default_portfolio_head_4,
            R.drawable.default_portfolio_head_5,
            R.drawable.default_portfolio_head_6,
            R.drawable.default_portfolio_head_7,
            R.drawable.default_portfolio_head_8};
    /**
     * 第一步标题的半透明背景颜色
     */
    private static int[] colors = { -1869545217, -1872649438, -1873697793, -1872677825, -1873697793, -1876822225, -1875794945, -1874734097 };
    /**
     * 第四步 显示 最优股图片，为6张
     */
    private Bitmap[] best_gridview_imgs = null;

    /**
     * The step constants are consecutive because the next button advances by adding one to
     * currentStep.
     */
    public static final int step_focus_recommendgroup = 0;

    public static final int step_focus_hottheme = 1;

    public static final int step_focus_investmaster = 2;

    public static final int step_focus_beststock = 3;

    public static final int step_focus_finally = 4;

    /**
     * Ids of grid items the user has toggled on in steps 0 and 3. Taps add or remove ids, so an id
     * is held at most once; initFocusguidgridView clears the list on every step change, and the
     * service callbacks clear it after a submit.
     */
    private List<Long> checkList = new ArrayList<Long>();

    private Context mContext = null;

    /**
     * Both fragments are created once per activity, so showFragment reuses them and their
     * selections are still there when the next button reads them.
     */
    private GuideThemeFragment themeFragment = new GuideThemeFragment();

    private GuideUserFragment userFragment = new GuideUserFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext must be set before the bitmaps below are decoded, because scaleBitmap reads
        // resources through it.
        mContext = this;

        // Android requires requestWindowFeature to be called before setContentView, otherwise it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.focus_guide);

        // The six backgrounds for the top-stock grid are decoded and stretched to 180x180 once
        // here, and the adapter cycles through them by position.
        best_gridview_imgs = new Bitmap[]{
                scaleBitmap(mContext, R.drawable.focusguid_rect_1, DEFAULT_IMGSIZE),
                scaleBitmap(mContext, R.drawable.focusguid_rect_2, DEFAULT_IMGSIZE),
                scaleBitmap(mContext, R.drawable.focusguid_rect_3, DEFAULT_IMGSIZE),
                scaleBitmap(mContext, R.drawable.focusguid_rect_4, DEFAULT_IMGSIZE),
                scaleBitmap(mContext, R.drawable.focusguid_rect_5, DEFAULT_IMGSIZE),
                scaleBitmap(mContext, R.drawable.focusguid_rect_6, DEFAULT_IMGSIZE)
        };

        // Reset, because the static value may still hold the step an earlier instance reached.
        currentStep = 0;
        ImageButton backImageButton = (ImageButton) findViewById(R.id.id_focusguid_back);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Unlike the hardware back key in onKeyDown, this button also finishes the
                // activity after opening home.
                UIHelper.showHome(FocusGuideActivity.this);
                finish();
            }
        });
        final TextView nextTextView = (TextView) findViewById(R.id.id_focusguid_nextstep);
        // Shows progress image 1 and starts loading the step-0 grid before the listener exists.
        refreshView();

        nextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //完成之前，需要把选中的参数 传递到服务器
                switch (currentStep) {
                    case step_focus_recommendgroup:
                        //传送 推荐组合
                        if (checkList.size() > 0) {
                            // Nothing is sent when no item is selected. The callback clears
                            // checkList whether or not the request completed.
                            FocusGuideService.instance().setRecommendGroup(FocusGuideActivity.this, checkList, new Function<Boolean>() {
                                @Override
                                public void apply(Boolean complete) {
                                    if (complete) {
                                        Toast.makeText(FocusGuideActivity.this, "关注组合成功", Toast.LENGTH_SHORT).show();
                                    }
                                    checkList.clear();
                                }
                            });
                        }
                        break;
                    case step_focus_hottheme:
                        //传送 主题投资 服务器
                        themeFragment.saveToServer();
                        break;
                    case step_focus_investmaster:
                        //传送 投资达人
                        List<Long> userList = userFragment.getSelectedUser();
                        if (userList.size() > 0) {
                            FocusGuideService.instance().setInvestMaster(FocusGuideActivity.this, userList, new Function<Boolean>() {
                                @Override
                                public void apply(Boolean complete) {
                                    if (complete) {
                                        Toast.makeText(FocusGuideActivity.this, "关注达人成功", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                        break;
                    case step_focus_beststock:
                        //传送 最优股
                        if (checkList.size() > 0) {
                            FocusGuideService.instance().setBestStock(FocusGuideActivity.this, checkList, new Function<Boolean>() {
                                @Override
                                public void apply(Boolean complete) {

                                    if (complete) {
                                        Toast.makeText(FocusGuideActivity.this, "关注最妖股成功", Toast.LENGTH_SHORT).show();
                                    }
                                    checkList.clear();
                                }
                            });
                        }
                        // Runs whether or not anything was selected and without waiting for the
                        // server reply; the guide closes behind the contacts step either way.
                        ActivityForFragment.startFragment(FocusGuideActivity.this, GuideContactsFragment.class);
                        finish();
                        break;
                }
                // Advances only from steps 0 to 2; step 3 launches the contacts screen and
                // finishes instead. Example: from step 0 it becomes 1, and refreshView shows
                // progress image 2 and the theme fragment.
                if (currentStep < step_focus_beststock) {
                    currentStep += 1;
                    refreshView();
                }
            }
        });
    }

    private void refreshView() {
        ImageView focusguidnextimgView = (ImageView) findViewById(R.id.id_focusguid_nextimg);
        // Steps 0 to 3 map to progress images 1 to 4; the modulo keeps any step value in range,
        // for example 4 % 4 = 0.
        focusguidnextimgView.setImageDrawable(new BitmapDrawable(getResources(), readBitMap(mContext, guid_progress_imgs[currentStep % guid_progress_imgs.length])));

        initFocusguidgridView();
    }

    /**
     * Swaps visibility so the fragment container shows and the grid hides, then replaces the
     * container's fragment, tagged with its class name. commitAllowingStateLoss does not throw if
     * the activity state was already saved.
     */
    private void showFragment(Fragment fragment) {
        findViewById(R.id.id_content).setVisibility(View.VISIBLE);
        findViewById(R.id.id_focusguid_gridview).setVisibility(View.GONE);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.id_content, fragment, fragment.getClass().getName());
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commitAllowingStateLoss();
    }

    /**
     * The inverse of showFragment: it only toggles visibility and leaves the current fragment
     * attached in the hidden container.
     */
    private void hidFragment() {
        findViewById(R.id.id_focusguid_gridview).setVisibility(View.VISIBLE);
        findViewById(R.id.id_content).setVisibility(View.GONE);
    }

    /**
     * Clears the selection and the adapter first, so the previous step's rows and checks are gone
     * while new data loads. Steps 0 and 3 fetch asynchronously and set an adapter only for a
     * non-empty list; otherwise the grid stays empty. Steps 1 and 2 show their fragments over the
     * grid.
     */
    private void initFocusguidgridView() {
        final GridView focusguidgridView = (GridView) findViewById(R.id.id_focusguid_gridview);
        checkList.clear();
        focusguidgridView.setAdapter(null);
        hidFragment();
        switch (currentStep) {
            case step_focus_recommendgroup:
                FocusGuideService.instance().getRecommendGroup(FocusGuideActivity.this, new Function<List<FocusGuideInfo>>() {
                    @Override
                    public void apply(List<FocusGuideInfo> list) {
                        if (list != null && list.size() > 0) {
                            FocusGuideGridViewAdapter adapter = new FocusGuideGridViewAdapter(mContext, list);
                            focusguidgridView.setAdapter(adapter);
                        }
                    }
                });
                break;
            case step_focus_hottheme:
                showFragment(themeFragment);
                break;
            case step_focus_investmaster:
                showFragment(userFragment);
                break;
            case step_focus_beststock:
                FocusGuideService.instance().getBestStock(FocusGuideActivity.this, new Function<List<FocusGuideInfo>>() {
                    @Override
                    public void apply(List<FocusGuideInfo> list) {
                        if (list != null && list.size() > 0) {
                            FocusGuideGridViewAdapter adapter = new FocusGuideGridViewAdapter(mContext, list);
                            focusguidgridView.setAdapter(adapter);
                        }
                    }
                });
                break;
            case step_focus_finally:
                //do nothing

                break;
        }
    }

    /**
     * 设置背景图片
     */
    private void setBackground(View view, Drawable background) {
        if (background != null) {
            ViewCompat.setBackground(view, background);
        }
    }

    /**
     * 设置背景图片
     */
    private void setBackground(View view, int drawableId) {
        // Decodes the resource through readBitMap, so it gets the same RGB_565 settings.
        Bitmap bm = readBitMap(this, drawableId);
        Drawable background = new BitmapDrawable(getResources(), bm);
        if (background != null) {
            ViewCompat.setBackground(view, background);
        }
    }


    /**
     * 从资源文件中获取图像
     */
    private static Bitmap readBitMap(Context context, int resId) {
        // RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888 and drops alpha. inPurgeable
        // and inInputShareable let older Android versions reclaim the pixel memory; newer versions
        // ignore them.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;// 这里感觉用565就够了，所以不用arg的argb8888
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        try {
            // BitmapFactory returns null when it cannot decode the stream. The finally block
            // closes the stream even if decoding throws, and ignores any error on close.
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public static Bitmap scaleBitmap(Context context, int id, int defaultImgSize) {
        // Stretches to an exact square without keeping the aspect ratio, using filtering; for
        // example 300x200 becomes 180x180.
        return Bitmap.createScaledBitmap(FocusGuideActivity.readBitMap(context, id), defaultImgSize, defaultImgSize, true);
    }

    public static Bitmap clipBitmap(Bitmap bitmap, int defaultImgSize) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // The result is always a defaultImgSize square taken from the center. If the shorter side
        // is larger, a defaultImgSize square is cut out unscaled: for 400x300 at 180, retX = 110
        // and retY = 60, giving a 180x180 crop. Otherwise the center wh square is cut and scaled
        // up.
        int wh = w > h ? h : w;// 裁切后所取的正方形区域边长
        Bitmap bitmap1;
        if (wh > defaultImgSize) {// 如果正方形边长大于默认边长，则取中间的defaultImgSize*defaultImgSize大小的图片
            int retX = (w - defaultImgSize) / 2;
            int retY = (h - defaultImgSize) / 2;
            bitmap1 = Bitmap.createBitmap(bitmap, retX, retY, defaultImgSize,
                    defaultImgSize, null, false);
        } else {// 不够默认边长，则取正中间边长大小，放大到默认边长情况
            // Example: 100x150 at 180 gives wh = 100, so the crop starts at (0, 25) and is scaled
            // by 1.8 to 180x180.
            int retX = (w - wh) / 2;
            int retY = (h - wh) / 2;
            Bitmap bm = Bitmap.createBitmap(bitmap, retX, retY, wh, wh, null,
                    false);
            Matrix matrix = new Matrix();
            float scale = (float) defaultImgSize / (float) wh;
            matrix.postScale(scale, scale);
            // The matrix scales the wh square by defaultImgSize/wh, so the output side is
            // defaultImgSize, up to float rounding.
            bitmap1 = Bitmap.createBitmap(bm, 0, 0, wh, wh, matrix, true);
        }
        return bitmap1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens home and consumes the key without finishing the activity; every other key
        // gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UIHelper.showHome(FocusGuideActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds FocusGuideInfo items for the steps that use the grid (0 and 3). It reads currentStep
     * and checkList from the activity when each row is bound, and a tap on a row's image toggles
     * that row's id in checkList.
     */
    class FocusGuideGridViewAdapter extends BaseAdapter {
        private Context mContext;
        private List<FocusGuideInfo> list;

        public FocusGuideGridViewAdapter(Context context, List<FocusGuideInfo> list) {
            mContext = context;
            this.list = list;
        }


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public FocusGuideInfo getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position; item identity for selection uses fgi.getId().
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every visibility below is set again on each bind rather
            // than relying on the inflated defaults.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.focus_guide_gridview, parent, false);
            }

            final TextView focusguidgridtitleView = ViewHolder.get(convertView, R.id.id_focusguid_gridtitle);
            // Hidden by default; only the step-0 portfolio and step-3 stock branches show it
            // again.
            focusguidgridtitleView.setVisibility(View.GONE);

            final FocusGuideInfo fgi = getItem(position);

            final ImageView focusguidgridimgView = ViewHolder.get(convertView, R.id.id_focusguid_gridimg);
            //设置图片
            ImageLoaderUtil.getImage(fgi.getImagePath(), new Function<Bitmap>() {
                @Override
                public void apply(Bitmap photo) {
                    if (photo != null) {
                        setBackground(focusguidgridimgView, new BitmapDrawable(getResources(), FocusGuideActivity.clipBitmap(photo, DEFAULT_IMGSIZE)));
                    } else {//默认图片
                        // Math.random() is in [0, 1), so the product floored lies in 0 to 7,
                        // always a valid index.
                        int x = (int) (Math.random() * default_gridview_imgs.length);
                        setBackground(focusguidgridimgView, new BitmapDrawable(getResources(), FocusGuideActivity.clipBitmap(readBitMap(mContext, default_gridview_imgs[x]), DEFAULT_IMGSIZE)));
                    }
                }
            });

            final ImageView focusguidgridselectView = ViewHolder.get(convertView, R.id.id_focusguid_gridselect);
            // Restores the check mark from checkList on each bind, so recycled rows show the
            // correct state.
            focusguidgridselectView.setVisibility(checkList.contains(fgi.getId()) ? View.VISIBLE : View.INVISIBLE);
            focusguidgridimgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (checkList.contains(fgi.getId())) {//包含，则去掉
                        // Long.valueOf makes remove act on the value, matching the Long stored,
                        // rather than on an index.
                        checkList.remove(Long.valueOf(fgi.getId()));
                        focusguidgridselectView.setVisibility(View.GONE);
                    } else {
                        checkList.add(fgi.getId());//不包含，则添加
                        focusguidgridselectView.setVisibility(View.VISIBLE);
                    }
                }
            });

            final TextView gridimgcontentView = ViewHolder.get(convertView, R.id.id_focusguid_gridimgcontent);
            final TextView gridimgtitleView = ViewHolder.get(convertView, R.id.id_focusguid_gridimgtitle);
            //设置内容
            switch (currentStep) {
                case step_focus_recommendgroup:
                    gridimgtitleView.setVisibility(View.VISIBLE);
                    gridimgtitleView.setTextColor(Color.WHITE);
                    // The colour is picked again at random on every bind, so a row's title colour
                    // can change when it is redrawn.
                    int x = (int) (Math.random() * colors.length);
                    //设置半透明背景色
                    gridimgtitleView.setBackgroundColor(colors[x]);
                    gridimgcontentView.setVisibility(View.INVISIBLE);
                    if (fgi instanceof FocusGuidePortFolio) {
                        FocusGuidePortFolio fgpf = (FocusGuidePortFolio) fgi;
                        focusguidgridtitleView.setText(fgpf.getName());
                        focusguidgridtitleView.setVisibility(View.VISIBLE);

                        // The ratio is read as a fraction and shown as a percentage with two
                        // decimals: "0.1234" gives 12.34 and "年化率:12.34%". Double.parseDouble
                        // throws on null or non-numeric text.
                        String yearRatio = String.format("%.2f", Double.parseDouble(fgpf.getYearRatio()) * 100);
                        gridimgtitleView.setText("年化率:" + yearRatio + "%");
                    }
                    break;
                case step_focus_hottheme:
                    // Steps 1 and 2 show fragments over the grid, so these branches only style
                    // rows that are bound while one of those steps is current.
                    gridimgtitleView.setVisibility(View.INVISIBLE);
                    gridimgcontentView.setVisibility(View.INVISIBLE);
                    break;
                case step_focus_investmaster:
                    gridimgtitleView.setVisibility(View.INVISIBLE);
                    gridimgcontentView.setVisibility(View.INVISIBLE);
                    if (fgi instanceof FocusGuideInvestMaster) {
                        FocusGuideInvestMaster fgim = (FocusGuideInvestMaster) fgi;
                        focusguidgridtitleView.setText(fgim.getNickName());
                    }
                    break;
                case step_focus_beststock:
                    gridimgtitleView.setVisibility(View.VISIBLE);
                    gridimgtitleView.setTextColor(Color.BLUE);
                    gridimgtitleView.setBackgroundColor(Color.TRANSPARENT);
                    gridimgcontentView.setVisibility(View.VISIBLE);
                    gridimgcontentView.setTextColor(Color.BLUE);
                    gridimgcontentView.setBackgroundColor(Color.TRANSPARENT);

                    //设置背景图片
                    setBackground(focusguidgridimgView, new BitmapDrawable(getResources(), best_gridview_imgs[position % best_gridview_imgs.length]));
                    if (fgi instanceof FocusGuideBestStock) {
                        FocusGuideBestStock fgbs = (FocusGuideBestStock) fgi;
                        gridimgtitleView.setText(fgbs.getStockName());
                        gridimgcontentView.setText(fgbs.getStockCode());

                        // For a top stock the row's top title holds the reason, while the name and
                        // code go in the two text lines over the image.
                        focusguidgridtitleView.setText(fgbs.getReason());
                        focusguidgridtitleView.setVisibility(View.VISIBLE);
                    }
                    break;
            }

            return convertView;
        }

    }
}
