/*
 * Supplies a PagerAdapter of welcome pages, with one full-size background image for each resource
 * id in pageImageIds. instantiateItem inflates a page, decodes its image, and keeps the bitmap
 * both in the bitmaps list and as the page's tag. destroyItem uses that tag to drop and recycle
 * the bitmap, and release recycles whatever is left. Only the last page carries the enter button,
 * which bounces and calls the listener's enterApp unless hideEnterButton is set. release nulls the
 * ids and context that getCount and instantiateItem read, so it belongs after the pager is done
 * with the adapter.
 */
package com.dorbetor.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorbetor.R;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.tool.ui.ImageUtils;
import com.dorbetor.ui.uiinterface.IWelcomeBtnClicked;
import com.dorbetor.view.TopNavigationView;

import java.util.ArrayList;
import java.util.List;

public class WelcomePageAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<Integer> pageImageIds;
    private IWelcomeBtnClicked welcomeBtnListener;
    /**
     * When true, even the last page shows no enter button, so no page offers a way into the app.
     */
    private boolean hideEnterButton = false;
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();//保存要回收的bitmap

    public WelcomePageAdapter(Context context, ArrayList<Integer> pageImageIds, IWelcomeBtnClicked welcomeBtnListener,boolean hideEnterButton) {
        this.context = context;
        this.pageImageIds = pageImageIds;
        this.welcomeBtnListener = welcomeBtnListener;
        this.hideEnterButton=hideEnterButton;
    }

    /**
     * Recycles every bitmap still held, then nulls the list, the ids, the listener and the
     * context. pageImageIds is the same list object the caller passed in, so clear() empties the
     * caller's list as well.
     */
    public void release() {
        if (bitmaps != null && bitmaps.size() > 0) {
            for (int i = 0; i < bitmaps.size(); i++) {
                bitmaps.get(i).recycle();
            }
        }
        bitmaps.clear();
        bitmaps =null;
        pageImageIds.clear();
        pageImageIds = null;
        welcomeBtnListener = null;
        context = null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page's bitmap is recycled with it; instantiateItem decodes a new one if it comes back.
        container.removeView((View) object);
        // The tag was set in instantiateItem. Removing the bitmap from the list before recycling
        // it keeps release from recycling it a second time.
        Bitmap bitmap = (Bitmap) ((View) object).getTag();
        bitmaps.remove(bitmap);
        bitmap.recycle();
    }

    @Override
    public int getCount() {
        return pageImageIds.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        RelativeLayout layoutView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_welcome_page_item, container, false);
        ImageView bgImg = (ImageView) layoutView.findViewById(R.id.welcome_bg_image);
        ImageView tiyanBtn = (ImageView) layoutView.findViewById(R.id.tiyan_btn);
        // The button artwork is chosen by the current language on each instantiation.
        if (MyUtil.isChineseLanguage()) {
            tiyanBtn.setBackgroundResource(R.drawable.cn_tiyan_btn);
        } else {
            tiyanBtn.setBackgroundResource(R.drawable.en_tiyan_btn);
        }
        // Decoded with sample size 1 at full ARGB_8888 quality. The bitmap is kept in the list, and
        // on the page as its tag, so destroyItem or release can recycle it later.
        Bitmap bitmap = ImageUtils.decodeSampledBitmap(context, pageImageIds.get(position), Bitmap.Config.ARGB_8888, 1);
        bitmaps.add(bitmap);
        bgImg.setImageBitmap(bitmap);
        layoutView.setTag(bitmap);
        // Only the final position gets a button, for example position 2 when three ids are given.
        // Every other page hides it.
        if (position == pageImageIds.size() - 1) {
            if(hideEnterButton){
                tiyanBtn.setVisibility(View.GONE);
            }else {
                // The bounce repeats without end, restarting from the beginning of each cycle.
                ObjectAnimator animator = TopNavigationView.createBounceAnimator(tiyanBtn);
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                animator.setRepeatMode(ObjectAnimator.RESTART);
                animator.start();
                tiyanBtn.setVisibility(View.VISIBLE);
                tiyanBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After release the listener is null, so a click then does nothing.
                        if (welcomeBtnListener != null) {
                            welcomeBtnListener.enterApp();
                            return;
                        }
                    }
                });
            }

        } else {
            tiyanBtn.setVisibility(View.GONE);
        }

        // The page view is returned as its own key object, which is why isViewFromObject can
        // compare by identity.
        container.addView(layoutView);
        return layoutView;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the inflated view itself as the key.
        return view == object;
    }

}
