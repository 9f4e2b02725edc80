/*
 * Pages groups of recommendation cards. Each page is inflated fresh from view_hotel_item and bound
 * from one inner list: the first Recommend fills a large card, and the second fills a small card
 * plus a show-all link. Instantiated pages record their CardView in cardViews by position and
 * destroyed pages clear it, so getView and getCardView return null for pages not currently alive.
 * Clicks on either image open a RealSceneDialog for the tagged Recommend; the order buttons and
 * show-all only show notices. Each text field is chosen in Chinese or English by
 * MyUtil.isChineseLanguage().
 */
package com.dorbetor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorbetor.R;
import com.dorbetor.bean.Recommend;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.tool.SystemNotification;
import com.dorbetor.tool.ui.ImageUtils;
import com.dorbetor.ui.dialog.RealSceneDialog;
import com.dorbetor.view.RoundImageView;
import com.dorbetor.view.widget.MyTypeFaceTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * 酒店卡片适配器
 */

public class HotelPagerAdapter extends PagerAdapter implements View.OnClickListener,CardAdapter {

    /**
     * One inner list per page; only its first two entries are shown.
     */
    private ArrayList<ArrayList<Recommend>> groups;
    /**
     * Same size as groups, with null wherever no page is instantiated.
     */
    private List<CardView> cardViews;
    /**
     * Taken from the first instantiated card and shared by all pages; it is 0 until then.
     */
    private float elevation;
    /**
     * Cast to Activity for image loading and dialogs, so it must be an Activity.
     */
    private Context context;

    public HotelPagerAdapter(Context context, ArrayList<ArrayList<Recommend>> groups) {
        this.context = context;
        this.groups = groups;
        // nCopies returns an immutable list, so it is copied into an ArrayList to allow set().
        this.cardViews = new ArrayList<>(Collections.nCopies(groups.size(), (CardView) null));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.hotel_big_img :
            case R.id.hotel_small_img :
                // Each image carries its Recommend under the discovery_item tag key, which
                // bindCards sets.
                Recommend recommend = (Recommend) v.getTag(R.id.discovery_item);
                RealSceneDialog dialog = new RealSceneDialog();
                dialog.setRecommend(recommend);
                // A context that is not an Activity makes this cast throw ClassCastException.
                dialog.show(((Activity) context).getFragmentManager(),"real_scene_dialog");
                break;
            case R.id.hotel_big_order_btn :
            case R.id.hotel_small_order_btn :
                SystemNotification.getInstance().show("订酒店");
                break;
            case R.id.show_all_layout:
                SystemNotification.getInstance().show("查看全部");
                break;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * Binds in stages. A null or empty list binds nothing, not even the title. One entry fills the
     * big card and the title; two or more also fill the small card and wire show-all. Entries
     * after the second are ignored.
     */
    private void bindCards(ArrayList<Recommend> recommends, View view){
        MyTypeFaceTextView item_title = (MyTypeFaceTextView) view.findViewById(R.id.item_title);
        if (recommends != null && recommends.size() > 0){
            Recommend recommend = recommends.get(0);
            RoundImageView hotel_big_img = (RoundImageView)view.findViewById(R.id.hotel_big_img);
            hotel_big_img.setTag(R.id.discovery_item,recommend);
            MyTypeFaceTextView hotel_big_name = (MyTypeFaceTextView)view.findViewById(R.id.hotel_big_name);
            MyTypeFaceTextView hotel_big_description = (MyTypeFaceTextView)view.findViewById(R.id.hotel_big_description);
            MyTypeFaceTextView hotel_big_order_btn = (MyTypeFaceTextView)view.findViewById(R.id.hotel_big_order_btn);
            hotel_big_order_btn.setOnClickListener(this);
            hotel_big_img.setOnClickListener(this);
            hotel_big_order_btn.setTextContain("yu_ding");
            // The page title comes from the first entry's titleType.
            item_title.setTextContain(recommend.titleType);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.hotel_big_foreground_bg);
            hotel_big_img.setForeground(new BitmapDrawable(context.getResources(),bitmap));
            // The big card loads bg_uri, while the small card loads icon_uri.
            ImageUtils.loadImage((Activity)context,recommend.bg_uri,hotel_big_img);
            if (MyUtil.isChineseLanguage()){
                hotel_big_name.setText(recommend.name_ch);
                hotel_big_description.setText(recommend.subtitle_ch);
            }else {
                hotel_big_name.setText(recommend.name_en);
                hotel_big_description.setText(recommend.subtitle_en);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hotel_big_order_btn.getLayoutParams();
                // English makes the order button 50% wider; for example, a width of 100 px becomes
                // 150. Each page's view is freshly inflated, so the widening is applied once per
                // view.
                layoutParams.width = (int) (layoutParams.width * 1.5);
                hotel_big_order_btn.setLayoutParams(layoutParams);
            }
            if (recommends != null && recommends.size() > 1){
                Recommend recommend_small = recommends.get(1);
                RoundImageView hotel_small_img = (RoundImageView) view.findViewById(R.id.hotel_small_img);
                hotel_small_img.setTag(R.id.discovery_item,recommend_small);
                MyTypeFaceTextView hotel_small_name = (MyTypeFaceTextView)view.findViewById(R.id.hotel_small_name);
                MyTypeFaceTextView hotel_small_description = (MyTypeFaceTextView)view.findViewById(R.id.hotel_small_description);
                MyTypeFaceTextView hotel_small_order_btn = (MyTypeFaceTextView)view.findViewById(R.id.hotel_small_order_btn);
                hotel_small_order_btn.setOnClickListener(this);
                hotel_small_img.setOnClickListener(this);
                hotel_small_order_btn.setTextContain("yu_ding");
                Bitmap bitmap_small = BitmapFactory.decodeResource(context.getResources(),R.drawable.show_big_img);
                hotel_small_img.setForeground(new BitmapDrawable(context.getResources(),bitmap_small));
                ImageUtils.loadImage((Activity)context,recommend_small.icon_uri,hotel_small_img);
                if (MyUtil.isChineseLanguage()){
                    hotel_small_name.setText(recommend_small.name_ch);
                    hotel_small_description.setText(recommend_small.subtitle_ch);
                }else {
                    hotel_small_name.setText(recommend_small.name_en);
                    hotel_small_description.setText(recommend_small.subtitle_en);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hotel_small_order_btn.getLayoutParams();
                    layoutParams.width = (int) (layoutParams.width * 1.5);
                    hotel_small_order_btn.setLayoutParams(layoutParams);
                }
                // Show-all is wired only when a second entry exists.
                LinearLayout show_all_layout = (LinearLayout) view.findViewById(R.id.show_all_layout);
                MyTypeFaceTextView show_all = (MyTypeFaceTextView) view.findViewById(R.id.show_all);
                show_all.setTextContain("show_all");
                show_all_layout.setOnClickListener(this);
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Clearing the slot keeps getCardView from returning a card that is no longer attached.
        cardViews.set(position, null);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // Each call inflates a new page, so no view is reused across instantiations.
        View view = inflater.inflate(R.layout.view_hotel_item, container, false);
        container.addView(view);
        bindCards(groups.get(position),view);
        CardView cardView = (CardView) view.findViewById(R.id.cardView);

        // For example, a card elevation of 4 makes the shared elevation 4 and every card's maximum
        // elevation 8.
        if (elevation == 0) {
            elevation = cardView.getCardElevation();
        }

        cardView.setMaxCardElevation(elevation * 2.0f);
        cardViews.set(position, cardView);
        return view;
    }

    @Override
    public float getElevation() {
        return elevation;
    }

    @Override
    public View getView(int position) {
        // Returns the CardView rather than the page root, or null when the page is not
        // instantiated.
        return getCardView(position);
    }

    public CardView getCardView(int position) {
        return cardViews.get(position);
    }

}
