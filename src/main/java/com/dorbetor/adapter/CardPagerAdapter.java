/*
 * Pages a fixed list of event cards. Every card view is built once in the constructor and the same
 * views are reused as the pager adds and removes pages. The event list is padded with a copy of
 * its last item in front and a copy of its first item at the end, so the page count is the event
 * count plus two. Each card's image is fetched with Glide, saved as a JPEG in the app files
 * directory, and then shown. Touches play a press-scale animation and, outside a 500 ms debounce
 * window, report the tapped event to itemTouchListener.
 */
package com.dorbetor.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorbetor.R;
import com.dorbetor.bean.GzEvent;
import com.dorbetor.okhttp3.OkHttpManager;
import com.dorbetor.tool.MyAnimationUtil;
import com.dorbetor.view.CardPagerItemView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CardPagerAdapter extends PagerAdapter implements View.OnTouchListener,CardAdapter  {

    /**
     * Holds one root view per padded event, in the same order; getCount, instantiateItem and
     * getView all index into it.
     */
    private List<View> views = new ArrayList<>();
    private float elevation;

    private List<GzEvent> events;

    private WeakReference<Context> contextRef;

    /**
     * Time of the last accepted ACTION_UP; DOWN, UP and CANCEL all ignore touches within 500 ms of
     * it.
     */
    private long lastTouchTime;

    /**
     * Shrink animator from the last accepted ACTION_DOWN; ACTION_UP checks it to decide whether to
     * wait before restoring.
     */
    private Animator currentAnimator;

    //手指触摸资讯卡
    public interface ItemViewTouchListener {
        public void onItemTouch(View view, GzEvent event);
    }

    /**
     * Public field; when it is null, taps still animate but report nothing.
     */
    public ItemViewTouchListener itemTouchListener;

    /**
     * The passed list is copied, so the caller's list is not padded. The list must not be empty,
     * because get(size - 1) throws on an empty list.
     */
    public CardPagerAdapter(Context context,ArrayList<GzEvent> events){
        if (this.events == null) this.events = new ArrayList<>(events);
        // For example, [A, B, C] becomes [C, A, B, C] here; the entry now at index 1 (A, the
        // original first) is then appended, giving [C, A, B, C, A]. A single event [A] becomes [A,
        // A, A].
        this.events.add(0, this.events.get(this.events.size() - 1));
        this.events.add(this.events.size(), this.events.get(1));
        this.contextRef = new WeakReference<>(context);
        for (int i = 0; i < this.events.size();i++){
            final GzEvent event = this.events.get(i);
            CardPagerItemView itemView = new CardPagerItemView(context);
            View view = itemView.getmRootView();
            view.setOnTouchListener(this);
            view.setTag(event);
            final ImageView imageView = itemView.getmImageView();
            if (contextRef.get() != null){
                Glide.with(contextRef.get())
                        .asBitmap()
                        .load(OkHttpManager.localUrl(event.image_uri))
                        .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        try {
                            // The file name is the last "/" segment of image_uri, slash included,
                            // so "x/img/pic.jpg" is saved as filesDir + "/pic.jpg".
                            File file = new File(contextRef.get().getFilesDir().getPath() + event.image_uri.substring(
                                    event.image_uri.lastIndexOf("/"),event.image_uri.length()));
                            FileOutputStream fos = new FileOutputStream(file);
                            // Re-encodes at the highest JPEG quality. The bitmap is set on the
                            // card only after the write succeeds, so an I/O error leaves the card
                            // without its image.
                            resource.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                            fos.close();
                            imageView.setImageBitmap(resource);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            views.add(view);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in views and instantiateItem adds it back.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Returns the prebuilt view for this position; that same View object is the page key that
        // isViewFromObject compares by identity.
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public float getElevation() {
        return elevation;
    }

    @Override
    public View getView(int position) {
        return views.get(position);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The event comes from the tag set in the constructor; the listener receives the inner
        // cardView, not the touched root view.
        final GzEvent gzEvent = (GzEvent) v.getTag();
        final View cardView = v.findViewById(R.id.cardView);
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:{
                // For example, after an UP accepted at t = 1000 ms, a DOWN at 1300 ms does not
                // shrink and its UP at 1400 ms is ignored, while a DOWN at 1600 ms shrinks again.
                if (System.currentTimeMillis() - lastTouchTime > 500) {
                    currentAnimator = MyAnimationUtil.scaleAnimator(v,200,1.0f,0.95f);
                    currentAnimator.start();
                }
                break;
            }
            case MotionEvent.ACTION_UP:{
                final Animator restoreAnimator;
                if (System.currentTimeMillis() - lastTouchTime > 500){//暂定0.5秒，过滤多次无效点击
                    lastTouchTime = System.currentTimeMillis();
                    restoreAnimator = MyAnimationUtil.scaleAnimator(v,200,0.95f,1.0f);
                    // If the 200 ms shrink is still running, the restore and the callback wait
                    // until it ends, so the two scale animations never overlap.
                    if (currentAnimator.isRunning()){
                        currentAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                restoreAnimator.start();
                                //抬起事件
                                if (itemTouchListener != null){
                                    itemTouchListener.onItemTouch(cardView,gzEvent);
                                }
                            }
                        });
                    }else {
                        restoreAnimator.start();
                        //抬起事件
                        if (itemTouchListener != null){
                            itemTouchListener.onItemTouch(cardView,gzEvent);
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:{
                if (System.currentTimeMillis() - lastTouchTime > 500){//暂定0.5秒，过滤多次无效点击
                    MyAnimationUtil.scaleAnimator(v,200,0.95f,1.0f).start();
                }
                break;
            }
        }
        // Returning true for ACTION_DOWN is what keeps the later UP and CANCEL events coming to
        // this listener.
        return true;
    }


}
