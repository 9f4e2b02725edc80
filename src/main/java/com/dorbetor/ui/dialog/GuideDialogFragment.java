/*
 * Shows a full-screen guide with two tabs, each of which loads a JSON file through ReadGuide and
 * lists its entries. onCreate builds the reader and registers this fragment as its listener, and
 * onActivityCreated loads the hotel file by default. Tab clicks load the other file and move the
 * underline. When the reader reports the parsed list, onGuideLoaded rebuilds the content layout:
 * entries without an image become text views, the rest become image views, and each is placed by
 * its top margin.
 */
package com.dorbetor.ui.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorbetor.R;
import com.dorbetor.bean.GuideData;
import com.dorbetor.tool.DensityUtil;
import com.dorbetor.tool.ReadGuide;
import com.dorbetor.ui.base.BaseDialogFragment;
import com.dorbetor.view.widget.MyTypeFaceTextView;

import java.util.ArrayList;

public class GuideDialogFragment extends BaseDialogFragment implements ReadGuide.ReadCompleteListener {

    private MyTypeFaceTextView hotelTab, trafficTab;

    private View hotelLine, trafficLine;

    private LinearLayout contentLayout;

    /**
     * Created in onCreate and reused for every tab switch; its listener is this fragment.
     */
    private ReadGuide guideReader;


    @Override
    protected int getLayoutId() {
        return R.layout.view_guide_dialog;
    }

    /**
     * Only the underline visibility changes here; the content itself is replaced when
     * onGuideLoaded runs for the new file.
     */
    @Override
    protected void onChildClick(View v) {
        switch (v.getId()) {
            case R.id.guide_zhusu:
                guideReader.loadFile("wz_data/guide_hotel_ch.json");
                trafficLine.setVisibility(View.INVISIBLE);
                hotelLine.setVisibility(View.VISIBLE);
                break;
            case R.id.guide_jiaotong:
                guideReader.loadFile("wz_data/guide_traffic.json");
                trafficLine.setVisibility(View.VISIBLE);
                hotelLine.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onGuideLoaded(final ArrayList<GuideData> guides) {
        // Posting to the layout puts the rebuild on the view's UI thread queue, so the reader may
        // call this from another thread. removeAllViews runs first, so each load replaces the list
        // and does not append to it.
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                contentLayout.removeAllViews();
                for (GuideData data : guides) {
                    // An empty img name marks a text entry; any other value is taken as a drawable
                    // resource name.
                    if (data.img.isEmpty()) {
                        MyTypeFaceTextView tv = new MyTypeFaceTextView(getActivity());
                        tv.setText(data.name);
                        tv.setTextSize(12);
                        // Adds 5 dp of extra line spacing, converted to pixels, with a multiplier
                        // of 1.
                        tv.setLineSpacing(DensityUtil.dip2px(5), 1);
                        tv.setTextColor(getResources().getColor(R.color.day_discovery_title_color));
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // data.top is used directly as the top margin in pixels.
                        params.topMargin = data.top;
                        tv.setLayoutParams(params);
                        contentLayout.addView(tv);
                    } else {
                        ImageView iv = new ImageView(getActivity());
                        // Looks the drawable up by name at runtime in this app's package.
                        int id = getResources().getIdentifier(data.img,
                                "drawable", getActivity().getPackageName());
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first decode reads only the size into options and allocates no
                        // pixels. The flag is then cleared so that the second decode loads the
                        // bitmap itself.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeResource(getResources(), id, options);
                        int width = options.outWidth;
                        int height = options.outHeight;
                        options.inJustDecodeBounds = false;
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id, options);
                        // Scales to the width and height read in the bounds pass, with filtering
                        // on.
                        Bitmap mutable = Bitmap.createScaledBitmap(bitmap, width, height, true);
                        // createScaledBitmap may hand back the source itself when the size is unchanged
                        if (mutable != bitmap) {
                            bitmap.recycle();
                        }
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        iv.setImageBitmap(mutable);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.topMargin = data.top;
                        iv.setLayoutParams(params);
                        contentLayout.addView(iv);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        guideReader.loadFile("wz_data/guide_hotel_ch.json");
    }

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelableOnTouchOutside(true);
        setStyle(BaseDialogFragment.STYLE_NORMAL, R.style.DialogThemeFullscreen);
        guideReader = new ReadGuide(getActivity());
        guideReader.listener = this;
    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        hotelTab = view.findViewById(R.id.guide_zhusu);
        trafficTab = view.findViewById(R.id.guide_jiaotong);
        hotelTab.setOnClickListener(this);
        trafficTab.setOnClickListener(this);

        hotelLine = view.findViewById(R.id.line_zhusu);
        trafficLine = view.findViewById(R.id.line_jiaotong);

        contentLayout = view.findViewById(R.id.guide_content);

        return view;
    }

}
