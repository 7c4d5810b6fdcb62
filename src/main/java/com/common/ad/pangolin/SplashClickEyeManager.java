/*
 * Holds, as one process-wide instance, the splash ad, its view and the decor size captured when
 * the ad arrives, and animates that view from full screen down into a small eye window near a
 * bottom corner. setCSJSplashInfo stores these values and computes the eye size, so it has to run
 * before an animation is started; startSplashClickEyeAnimation scales and moves the view, then
 * re-parents it into a new eye-sized FrameLayout placed where the animation ended.
 * clearCSJSplashStaticData drops the ad and view references once the eye has been shown or closed.
 * The support flag is a plain boolean that callers set and read.
 */
package com.common.ad.pangolin;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.common.ad.utils.UIUtils;

import java.lang.ref.SoftReference;

public class SplashClickEyeManager {

    private static final String TAG = "SplashClickEyeManager";

    /**
     * Values for mClickEyeViewPos; the constructor selects RIGHT.
     */
    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile SplashClickEyeManager mInstance;

    /**
     * Whichever context reaches getInstance first is kept; contexts passed on later calls are
     * ignored.
     */
    private Context context;
    private SoftReference<CSJSplashAd> mCSJSplashAdRef;

    /**
     * Held strongly until clearCSJSplashStaticData, unlike the ad, which is held through a
     * SoftReference.
     */
    private View mSplashShowView;

    /**
     * Decor width and height are used when the animation container reports zero size, such as
     * before it has been laid out.
     */
    private int mDecorViewWidth;
    private int[] mOriginSplashPos = new int[2];
    private int mDecorViewHeight;

    private boolean mIsSupportSplashClickEye = false;

    // 点睛view 左右边距
    private int mClickEyeViewMargin;
    // 点睛view 下边距
    private int mClickEyeViewMarginBottom;
    // 点睛View 宽度
    private int mClickEyeViewWidth;
    // 点睛view 高度
    private int mClickEyeViewHeight;
    // 点睛view 动画时间
    private int mClickEyeViewAnimationTime;
    // 点睛view 左右边界设置 LEFT\RIGHT
    private int mClickEyeViewPos;


    /**
     * Margins are converted from 16 dp at the sides and 100 dp at the bottom to pixels once; the
     * animation lasts 300 ms.
     */
    private SplashClickEyeManager(Context context) {

        this.context = context;
        mClickEyeViewMargin = UIUtils.dp2px(context, 16);
        mClickEyeViewMarginBottom = UIUtils.dp2px(this.context, 100);
        mClickEyeViewPos = RIGHT;
        mClickEyeViewAnimationTime = 300;
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static SplashClickEyeManager getInstance(Context context) {

        if (mInstance == null) {

            synchronized (SplashClickEyeManager.class) {

                if (mInstance == null) {

                    mInstance = new SplashClickEyeManager(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * 初始化sdk返回的点睛view宽高数据，默认为16：9
     *
     * @param context
     */
    private void initCSJSplashClickEyeViewData(Context context) {
        float realHeight = UIUtils.getScreenHeightInPx(context);
        float realWidth = UIUtils.getScreenWidthInPx(context);
        // Taking the minimum gives the shorter screen side in either orientation. Example:
        // 1080×2340 gives a width of 324 and a height of round(324*16/9) = 576.
        float scaleSize = Math.min(realHeight, realWidth);
        // 点睛View默认宽为屏幕短边的30%
        mClickEyeViewWidth = Math.round(scaleSize * 0.3f);

        // 默认16：9
        mClickEyeViewHeight = Math.round(mClickEyeViewWidth * 16 / 9.0f);

        // 根据SDK返回的期望宽高处理
        if (mCSJSplashAdRef != null && mCSJSplashAdRef.get() != null
                && mCSJSplashAdRef.get().getSplashClickEyeSizeToDp() != null) {
            // A size supplied by the SDK replaces the default; index 0 is the width and index 1
            // the height, both converted from dp to pixels.
            mClickEyeViewWidth = UIUtils.dp2px(context, mCSJSplashAdRef.get().
                    getSplashClickEyeSizeToDp()[0]);
            mClickEyeViewHeight = UIUtils.dp2px(context, mCSJSplashAdRef.get().
                    getSplashClickEyeSizeToDp()[1]);
        }
    }

    /**
     * 设置穿山甲开屏点睛需要的数据
     *
     * @param splashAd 穿山甲开屏广告返回类
     * @param showView 穿山甲开屏广告View
     * @param decorView DecorView 广告要添加在该View上
     */
    public void setCSJSplashInfo(CSJSplashAd splashAd, View showView, View decorView) {

        mCSJSplashAdRef = new SoftReference<>(splashAd);
        mSplashShowView = showView;
        // Stores the view's current x and y on screen into the array.
        mSplashShowView.getLocationOnScreen(mOriginSplashPos);
        // Measured at call time; a decor view that is not yet laid out gives zero here.
        mDecorViewWidth = decorView.getWidth();
        mDecorViewHeight = decorView.getHeight();
        // Must follow the ad assignment, because the SDK-supplied eye size is read from the stored
        // ad.
        initCSJSplashClickEyeViewData(context);
    }

    /**
     * 清除开屏点睛需要的数据
     */
    public void clearCSJSplashStaticData() {

        // Only the ad and view references are dropped; the sizes and the recorded position stay.
        mCSJSplashAdRef = null;
        mSplashShowView = null;
    }

    /**
     * 获取穿山甲开屏广告实例类
     *
     * @return CSJSplashAd
     */
    public CSJSplashAd getCSJSplashAd() {

        if (mCSJSplashAdRef != null) {

            return mCSJSplashAdRef.get();
        }

        return null;
    }

    /**
     * 使用已保存的开屏view启动点睛动画
     *
     * @param splashViewContainer 添加开屏view和最终点睛的View都添加在该父容器ViewGroup中
     */
    public ViewGroup startSplashClickEyeAnimationInTwoActivity(ViewGroup splashViewContainer, AnimationCallBack callBack) {

        if (splashViewContainer == null) {
            return null;
        }

        if (mSplashShowView == null) {
            return null;
        }

        // Reuses the view stored by setCSJSplashInfo; returns null when that view was cleared or
        // the container is missing.
        return startSplashClickEyeAnimation(mSplashShowView, splashViewContainer, callBack);
    }

    /**
     * @param splashShowView      从哪个view开始动画，一般传入穿山甲SDK返回的view即可
     * @param splashViewContainer 添加开屏view和最终点睛的View都添加在该父容器ViewGroup中
     */
    public ViewGroup startSplashClickEyeAnimation(final View splashShowView, final ViewGroup splashViewContainer, final AnimationCallBack callBack) {



        if (splashShowView == null) {
            return null;
        }

        if (splashViewContainer == null) {
            return null;
        }

        // 获取点睛动画开始view的宽高及在屏幕上的位置
        final int[] splashScreenPos = new int[2];
        // The start position is taken before the view is moved, and the end callback uses it to
        // place the eye window.
        splashShowView.getLocationOnScreen(splashScreenPos);

        Context context = splashViewContainer.getContext();
        final int splashViewWidth = splashShowView.getWidth();
        final int splashViewHeight = splashShowView.getHeight();

        int width = splashViewContainer.getWidth();
        int height = splashViewContainer.getHeight();
        // Zero-size containers fall back to the decor size recorded by setCSJSplashInfo.
        if (width == 0) {
            width = mDecorViewWidth;
        }

        if (height == 0) {
            height = mDecorViewHeight;
        }

        // 点睛View缩放比例
        final float scaleX = mClickEyeViewWidth / (float) splashViewWidth;
        // Each axis scales separately, e.g. a 1080 by 2340 view shrinking to 324 by 576 gives
        // scaleX 0.3 and scaleY about 0.246.
        final float scaleY = mClickEyeViewHeight / (float) splashViewHeight;

        // animation end
        // 左：margin ； 右 ：screenWidth - margin - eyeViewWidth
        final float animationDistX;
        if (mClickEyeViewPos == LEFT) {
            animationDistX = mClickEyeViewMargin;
        } else {
            // The target x is the eye's left edge: with the right side chosen, a width of 1080, a
            // 48 px margin and a 324 px eye, this gives 1080 − 48 − 324 = 708.
            animationDistX = width - mClickEyeViewMargin - mClickEyeViewWidth;
        }

        // The target y puts the eye above the bottom margin, e.g. 2340 − 300 − 576 = 1464.
        final float animationDistY = height - mClickEyeViewMarginBottom - mClickEyeViewHeight;


        // The view is moved into the container at its full size, so the animated x and y are in
        // the container's coordinates.
        UIUtils.removeFromParent(splashShowView);
        FrameLayout.LayoutParams splashParams = new FrameLayout.LayoutParams(splashViewWidth, splashViewHeight);
        splashViewContainer.addView(splashShowView, splashParams);

        final FrameLayout splashViewLayout = new FrameLayout(context);

        // A top-left pivot keeps the scaled view's corner at its x and y, so the target
        // coordinates mark the eye's top-left corner.
        splashShowView.setPivotX(0);
        splashShowView.setPivotY(0);
        // An OvershootInterpolator with tension 0.0 does not overshoot, so the view settles
        // directly on its target.
        splashShowView.animate()
                .scaleX(scaleX)
                .scaleY(scaleY)
                .x(animationDistX)
                .y(animationDistY)
                .setInterpolator(new OvershootInterpolator(0.0f))
                .setDuration(mClickEyeViewAnimationTime)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                        if (callBack != null) {
                            callBack.animationStart(mClickEyeViewAnimationTime);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                        // The transforms are reset, so the view can fill the eye-sized wrapper at
                        // normal scale.
                        UIUtils.removeFromParent(splashShowView);
                        splashShowView.setScaleX(1.0f);
                        splashShowView.setScaleY(1.0f);
                        splashShowView.setX(0f);
                        splashShowView.setY(0f);

                        int[] parentViewScreenPos = new int[2];
                        splashViewContainer.getLocationOnScreen(parentViewScreenPos);

                        // 获取处理开屏点睛view需要移动的x,y
                        final float translationX = (animationDistX - parentViewScreenPos[0] +
                                splashScreenPos[0]);
                        // The target point is shifted by the container's and the view's start
                        // screen positions, e.g. both at (0, 0) leave a translation of (708,
                        // 1464).
                        final float translationY = (animationDistY - parentViewScreenPos[1] +
                                splashScreenPos[1]);

                        // The view fills the eye-sized wrapper.
                        splashViewLayout.addView(splashShowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        FrameLayout.LayoutParams layoutParams =
                                new FrameLayout.LayoutParams(mClickEyeViewWidth, mClickEyeViewHeight);
                        // The wrapper takes the eye's size and sits at the translated spot where
                        // the animation ended.
                        splashViewContainer.addView(splashViewLayout, layoutParams);
                        splashViewLayout.setTranslationX(translationX);
                        splashViewLayout.setTranslationY(translationY);

                        if (callBack != null) {
                            callBack.animationEnd();
                        }

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
        // Returned at once, while the animation is still running; the wrapper stays empty until
        // the end callback fills it.
        return splashViewLayout;
    }

    /**
     * 判断是否支持开屏点睛动画
     */
    public boolean isSupportSplashClickEye() {

        return mIsSupportSplashClickEye;
    }

    /**
     * 设置是否支持开屏点睛动画
     *
     * @param supportSplashClickEye
     */
    public void setSupportSplashClickEye(boolean supportSplashClickEye) {

        // Stored as given; isSupportSplashClickEye returns it unchanged.
        mIsSupportSplashClickEye = supportSplashClickEye;
    }

    /**
     * 开屏动画执行情况回调
     */
    public interface AnimationCallBack {

        /**
         * 动画开始时调用
         */
        void animationStart(int animationTime);

        /**
         * 动画结束时调用
         */
        void animationEnd();
    }
}
