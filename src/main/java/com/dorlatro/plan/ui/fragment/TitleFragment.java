/*
 * Title bar fragment that an activity embeds to show a back button, a centered title and a
 * configurable right side: plain text, one or two images, or an image with a label. onCreateView
 * inflates the layout and looks up every view, and only then does onActivityCreated attach the
 * click listeners, so any setter that touches a view needs the view to exist first. Taps other
 * than back and close are passed as view ids to the host activity through
 * TitleViewClickLinstener.disposeTitleBarBtn. Lifecycle events and clicks are also reported to the
 * Sensors Data tracking helper.
 */
package com.dorlatro.plan.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorlatro.plan.R;
import com.dorlatro.plan.tracking.SafeClickListener;
import com.dorlatro.plan.view.click.DebouncedClickListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class TitleFragment extends Fragment implements View.OnClickListener  {
    /**
     * 标题栏后退
     */
    ImageView titleBack;

    /**
     * Right-side image shown by setRightBeforeImg, setRightTxtAndImg and setRightTwoImgs; its taps
     * reach the host by id.
     */
    ImageView sure;
    ImageView more;
    /**
     * 右上角单独imageView控件
     */
    ImageView rightImg;
    ImageView rightImg2;
    /**
     * 标题
     */
    TextView titleText;
    /**
     * 右上角文本
     */
    TextView titleRightText;

    /**
     * Label beside sure, shown by setRightTxtAndImg; it has no click listener of its own.
     */
    TextView iconText;

    /**
     * 右上角容器view
     */
    RelativeLayout titleRightLy;
    RelativeLayout mainLayout;
    /**
     * Close control that finishes the host activity outright instead of going back.
     */
    View titleClose;
    /**
     * 后退键是否要处理自己的逻辑
     */
    private boolean overBack;
    /**
     * Host activity, captured in onActivityCreated; every listener reads it, so it stays null
     * until then.
     */
    private Activity mContext;
    /**
     * Interval passed to the SafeClickListener on titleRightText; the default is 800.
     */
    private int time = 800;

    /**
     * A GONE title is made visible before it is returned (INVISIBLE is left as is), so callers can
     * set text without a separate show call.
     */
    public TextView getCenterTitleTextView() {
        if (titleText.getVisibility() == TextView.GONE) {
            titleText.setVisibility(TextView.VISIBLE);
        }
        return titleText;
    }

    public RelativeLayout getMainLayout() {
        return mainLayout;
    }

    /**
     * A GONE image is made visible before it is returned, but it is not re-enabled, so after
     * hideRightImg it stays disabled until setRightImg.
     */
    public ImageView getRightImg() {
        if (rightImg.getVisibility() == ImageView.GONE) {
            rightImg.setVisibility(ImageView.VISIBLE);
        }
        return rightImg;
    }

    public TextView getRightTv() {
        return titleRightText;
    }

    /**
     * 隐藏右边的图片
     */
    public void hideRightImg() {
        // Disabling as well as hiding blocks clicks even if something later makes it visible;
        // setHideRightImg only hides it.
        rightImg.setEnabled(false);
        rightImg.setVisibility(ImageView.GONE);
    }

    /**
     * 隐藏标题栏
     */
    public void hideTitleBar() {
        mainLayout.setVisibility(RelativeLayout.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must implement TitleViewClickLinstener for the right text and the right images,
        // whose listeners cast mContext without an instanceof check.
        mContext = this.getActivity();
        titleBack.setOnClickListener(DebouncedClickListener.of(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With overBack set, the back tap is handed to the host with the back button's id;
                // if the host does not implement the interface, the tap does nothing.
                if (overBack) {
                    if (mContext instanceof TitleViewClickLinstener) {
                        ((TitleViewClickLinstener) mContext).disposeTitleBarBtn(v.getId());
                    }
                } else {
                    mContext.onBackPressed();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }));
        titleClose.setOnClickListener(DebouncedClickListener.of(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes the activity without going through onBackPressed, so overBack does
                // not apply here.
                mContext.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }));
        sure.setOnClickListener(DebouncedClickListener.of(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mContext instanceof TitleViewClickLinstener) {
                    ((TitleViewClickLinstener) mContext)
                            .disposeTitleBarBtn(v.getId());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        }));
        more.setOnClickListener(DebouncedClickListener.of(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mContext instanceof TitleViewClickLinstener) {
                    ((TitleViewClickLinstener) mContext)
                            .disposeTitleBarBtn(v.getId());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        }));
        // time is read once here, so setCommonClickTime only takes effect if it is called before
        // this runs; setClickTime rebuilds this listener instead.
        titleRightText.setOnClickListener(DebouncedClickListener.of(new SafeClickListener(time, getActivity()) {

            @Override
            public void singleClick(View v) {

                ((TitleViewClickLinstener) mContext).disposeTitleBarBtn(v.getId());

            }
        }));
        rightImg.setOnClickListener(DebouncedClickListener.of((new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((TitleViewClickLinstener) mContext).disposeTitleBarBtn(v.getId());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        })));

        rightImg2.setOnClickListener(DebouncedClickListener.of((new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((TitleViewClickLinstener) mContext).disposeTitleBarBtn(v.getId());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        })));
    }

    /**
     * The fragment's own click handler only reports the click; the title bar buttons use the
     * listeners set in onActivityCreated.
     */
    @Override
    public void onClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 标题栏按钮点击回调
     */
    public interface TitleViewClickLinstener {
        /**
         * Receives the id of the tapped view, for example R.id.sure or R.id.more, so one host
         * method can tell the buttons apart.
         */
        public void disposeTitleBarBtn(int id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_titlebar_layout,
                container, false);
        titleBack = view.findViewById(R.id.titleBack);
        sure = view.findViewById(R.id.sure);
        more = view.findViewById(R.id.more);
        rightImg = view.findViewById(R.id.rightImg);
        rightImg2 = view.findViewById(R.id.rightImg2);
        titleText = view.findViewById(R.id.titleText);
        titleRightText = view.findViewById(R.id.titleRightText);
        iconText = view.findViewById(R.id.iconText);
        titleRightLy = view.findViewById(R.id.titleRightLy);
        mainLayout = view.findViewById(R.id.mainLayout);
        titleClose = view.findViewById(R.id.titleClase);
        return view;
    }

    /**
     * 显示标题栏
     */
    public void showTitleBar() {
        mainLayout.setVisibility(RelativeLayout.VISIBLE);
    }

    /**
     * 设置标题栏背景
     */
    public void setTitleBarStyle(int backgroundResId, int titleTextColorResId,
                                 int rightTextColorResId) {
        mainLayout.setBackgroundResource(backgroundResId);
        // The arguments are color resource ids resolved through getResources, which needs the
        // fragment to be attached.
        titleText.setTextColor(getResources().getColor(titleTextColorResId));
        titleRightText.setTextColor(getResources().getColor(rightTextColorResId));
    }

    public void setOverBack(boolean overBack) {
        this.overBack = overBack;
    }

    /**
     * Only stores the value; unlike setClickTime, it does not rebuild the listener.
     */
    public void setCommonClickTime(int time) {
        this.time = time;
    }

    /**
     * 设置居中标题文本
     */
    public void setCenterTitleText(String titleStr) {
        // Only this setter guards against being called before onCreateView; the others dereference
        // the views directly.
        if (null != titleText) {
            titleText.setText(titleStr);
        }
    }

    public void setCenterTitleText(int titleResId) {
        titleText.setText(titleResId);
    }

    /**
     * 设置右边图片栏目的图片资源
     */
    public void setRightImg(int resId) {
        // Hides the right text so the image takes its place, and re-enables the image in case
        // hideRightImg disabled it.
        titleRightText.setVisibility(View.GONE);
        rightImg.setVisibility(View.VISIBLE);
        rightImg.setImageResource(resId);
        rightImg.setEnabled(true);
    }

    /**
     * Unlike setRightImg, this leaves the image's enabled state untouched.
     */
    public void setRightImg2(int resId) {
        titleRightText.setVisibility(View.GONE);
        rightImg2.setVisibility(View.VISIBLE);
        rightImg2.setImageResource(resId);
    }

    public void setLeftImg(int resId) {
        this.titleBack.setBackgroundResource(resId);
    }

    public void setRightText(String titleStr) {
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText(titleStr);
        // Showing the text hides the right container, so text mode and the container's image modes
        // are not shown together.
        titleRightLy.setVisibility(View.GONE);
    }

    public void setRightTextColor(int id) {
        titleRightText.setTextColor(getResources().getColor(id));
    }

    public void setClickTime(int time) {
        this.time = time;
        // Replaces the listener set in onActivityCreated with one built from the new interval,
        // passing true as an extra argument.
        titleRightText.setOnClickListener(DebouncedClickListener.of(new SafeClickListener(time, getActivity(), true) {

            @Override
            public void singleClick(View v) {

                ((TitleViewClickLinstener) mContext).disposeTitleBarBtn(v.getId());

            }
        }));
    }

    public void setRightText(int tvId) {
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText(tvId);
        titleRightLy.setVisibility(View.GONE);
    }

    public void setHideRightLayout() {
        titleRightLy.setVisibility(View.GONE);
    }

    public void setRightTextIsShow(boolean isShow) {
        titleRightText.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setSureIsShow(boolean isShow) {
        sure.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setBgAndCenterTvColor() {
        mainLayout.setBackgroundColor(getResources().getColor(R.color.bg_f9f9f9));
        titleText.setTextColor(getResources().getColor(R.color.black_333333));
    }

    /**
     * Takes color values, not resource ids, unlike setTitleBarStyle and the no-argument overload.
     */
    public void setBgAndCenterTvColor(int background, int color) {
        mainLayout.setBackgroundColor(background);
        titleText.setTextColor(color);
    }

    /*
     * 设置右边只有一个图片的title样式
     */
    public void setRightBeforeImg(int resId) {
        titleRightLy.setVisibility(View.VISIBLE);
        // Zeroes the container padding so the single image sits flush.
        titleRightLy.setPadding(0, 0, 0, 0);
        sure.setVisibility(View.VISIBLE);
        iconText.setVisibility(View.GONE);
        more.setVisibility(View.GONE);
        sure.setImageResource(resId);
    }

    public void setRightTxtAndImg(String iconTxt, int resId) {
        titleRightLy.setVisibility(View.VISIBLE);
        sure.setVisibility(View.VISIBLE);
        iconText.setVisibility(View.VISIBLE);
        more.setVisibility(View.GONE);
        iconText.setText(iconTxt);
        sure.setImageResource(resId);
    }

    public void setRightTxtAndImg(int tvId, int resId) {
        titleRightLy.setVisibility(View.VISIBLE);
        sure.setVisibility(View.VISIBLE);
        iconText.setVisibility(View.VISIBLE);
        more.setVisibility(View.GONE);
        iconText.setText(tvId);
        sure.setImageResource(resId);
    }

    public void setRightTwoImgs(int sureId, int moreId) {
        titleRightLy.setVisibility(View.VISIBLE);
        titleRightLy.setPadding(0, 0, 0, 0);
        sure.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the label's space, so the two images keep the same
        // positions as in the label layout.
        iconText.setVisibility(View.INVISIBLE);
        more.setVisibility(View.VISIBLE);
        sure.setImageResource(sureId);
        more.setImageResource(moreId);
    }

    /**
     * 隐藏标题栏后退键
     */
    public void setHideBackImg() {
        titleBack.setVisibility(ImageView.GONE);
    }

    /**
     * 隐藏标题栏右边图片
     */
    public void setHideRightImg() {
        rightImg.setVisibility(ImageView.GONE);
    }

    public void setSurePadding(int px) {
        // Sets only the right padding and zeroes the other three sides.
        sure.setPadding(0, 0, px, 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Forwards each lifecycle event below to the tracking helper after the superclass call.
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
