/*
 * Shows picked media (images, video, audio) in a RecyclerView grid of square cells, plus a
 * trailing cell that opens the picker. The add cell is the position equal to media.size();
 * getItemCount decides whether that position exists, dropping it when maxSelectNum items are
 * present or when the only item is a video. Binding picks a display path from the crop and
 * compression flags, loads a thumbnail with Glide or shows an audio placeholder, and shows a
 * duration label with an audio or video icon. Each media cell's delete control removes the item
 * from the list in place and sends the matching change notifications.
 */
package com.dorbetor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.tools.StringUtils;
import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.tool.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class GridImageAdapter extends RecyclerView.Adapter {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Delegates so that createItemViewHolder can return the concrete ViewHolder type.
        return createItemViewHolder(viewGroup,viewType);
    }

    private Context context;
    /*
    添加图片按钮的点击事件
     */
    private onAddPicClickListener addPicListener;

    private LayoutInflater mInflater;
    /**
     * Starts empty, so a new adapter shows only the add cell: 0 < 9 gives one cell.
     */
    private List<LocalMedia> media = new ArrayList<>();
    /**
     * 点击事件
     */
    protected OnItemClickListener mItemClickListener;
    /**
     * Once media.size() reaches this value, getItemCount drops the add cell.
     */
    private int maxSelectNum = 9;//可选择图片的最大数量
    /**
     * Read by each ViewHolder when it is created, to size its cell.
     */
    private int spanCount = 3;//列数

    public GridImageAdapter(Context context, onAddPicClickListener addPicListener,int spanCount) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.spanCount = spanCount;
        this.addPicListener = addPicListener;
    }

    /**
     * 判断当前下标是否是 添加图片按钮
     */
    private boolean isAddButtonPosition(int position) {
        // The add cell's index equals the media count: with 3 items, positions 0 to 2 are media
        // and 3 is the add cell. With a full grid no bound position equals the size, so no cell is
        // treated as the add cell.
        int size = this.media.size() == 0 ? 0 : this.media.size();
        return position == size;
    }

    public void setMaxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
    }


    /**
     * An inner class, not a static one, so it can read spanCount while sizing its cell.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        LinearLayout deleteLayout;
        TextView durationText;
        ImageView deleteIcon;
        RelativeLayout itemParent;
        public ViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.fiv);
            deleteLayout = (LinearLayout) view.findViewById(R.id.ll_del);
            durationText = (TextView) view.findViewById(R.id.tv_duration);
            deleteIcon = (ImageView)view.findViewById(R.id.iv_del);
            deleteIcon.setBackgroundResource(R.drawable.delet_zhaopian_1x);
            itemParent = (RelativeLayout) view.findViewById(R.id.rl_picture_item_parent);
            RelativeLayout.LayoutParams itemParams = (RelativeLayout.LayoutParams)itemParent.getLayoutParams();
            // Side of the square = (screen width - 29dp margin - (spanCount - 1) gaps of 3.8dp) /
            // spanCount, using integer division. With spanCount 3, the width minus 29dp and two
            // 3.8dp gaps is split three ways.
            itemParams.width = itemParams.height = ((DensityUtil.screenWidth-DensityUtil.dp2px(29))-DensityUtil.dp2px(3.8f*(spanCount-1)))/spanCount;
            itemParent.setLayoutParams(itemParams);
        }
    }


    public  ViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.gv_filter_image, viewGroup, false);
        return new ViewHolder(view);
    }


    public void bindViewHolder(final ViewHolder holder,final int position) {

        // The add cell binds the picker icon, dark or light according to MyApplication.darkMode,
        // and hides its delete control with INVISIBLE, which keeps the layout space.
        if (getItemViewType(position) == TYPE_CAMERA) {
            holder.thumbnail.setImageResource(MyApplication.darkMode?R.drawable.addimg_1x_dark:R.drawable.addimg_1x);
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addPicListener.onAddPicClick();
                }
            });
            holder.deleteLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.deleteLayout.setVisibility(View.VISIBLE);
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = holder.getAdapterPosition();
                    // getAdapterPosition()可能返回-1，需要判断避免下标越界
                    if (index != RecyclerView.NO_POSITION) {
                        // The count is taken before removal so the code can tell whether the add
                        // cell reappears. With maxSelectNum 9, nine items show 9 cells; removing
                        // one gives 8 + add = 9, equal to count, so the add cell is inserted at 8.
                        // A lone video shows 1 cell; removing it gives 0 + add = 1, so it is
                        // inserted at 0.
                        int count = getItemCount();
                        media.remove(index);
                        notifyItemRemoved(index);
                        // A full grid or a single video gets its add cell back at the end.
                        if (getItemCount() == count) {
                            notifyItemInserted(media.size());
                        }
                        // Rebinds the cells from the removed index onward, so they read their new
                        // positions from media.
                        notifyItemRangeChanged(index, media.size());
                    }
                }
            });
            LocalMedia localMedia = media.get(position);
            int mimeType = localMedia.getMimeType();
            String path = "";
            // Compressed output wins over cropped output; the crop path is used only when the item
            // is cropped and not compressed.
            if (localMedia.isCut() && !localMedia.isCompressed()) {
                // 裁剪过
                path = localMedia.getCutPath();
            } else if (localMedia.isCompressed() || (localMedia.isCut() && localMedia.isCompressed())) {
                // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                path = localMedia.getCompressPath();
            } else {
                // 原图
                path = localMedia.getPath();
            }
            if (localMedia.isCompressed()){

            }
            // pictureType comes from the item's type string, separately from mimeType: the label's
            // first visibility uses pictureType, while the icon and the thumbnail use mimeType.
            int pictureType = PictureMimeType.isPictureType(localMedia.getPictureType());
            if (localMedia.isCut()){

            }
            long duration = localMedia.getDuration();
            // The duration is shown for video and always for audio. The icon chosen is
            // audio or video.
            holder.durationText.setVisibility(pictureType==PictureConfig.TYPE_VIDEO? View.VISIBLE: View.GONE);
            if (mimeType == PictureMimeType.ofAudio()){
                holder.durationText.setVisibility(View.VISIBLE);
                Drawable drawable =
                        ContextCompat.getDrawable(this.context, R.drawable.picture_audio);
                StringUtils.modifyTextViewDrawable(holder.durationText, drawable, 0);
            } else {
                Drawable drawable =
                        ContextCompat.getDrawable(this.context, R.drawable.video_icon);
                StringUtils.modifyTextViewDrawable(holder.durationText, drawable, 0);
            }
            holder.durationText.setText(DateUtils.timeParse(duration));
            if (mimeType == PictureMimeType.ofAudio()) {
                holder.thumbnail.setImageResource(R.drawable.audio_placeholder);
            } else {
                // Center-cropped into the square cell with a flat color placeholder;
                // DiskCacheStrategy.ALL caches both the source and the resized result.
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.color.color_f6)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(holder.itemView.getContext())
                        .load(path)
                        .apply(options)
                        .into(holder.thumbnail);
            }
            // The listener is attached only if one was set before binding; the position is read at
            // click time, so it follows items shifted by deletions.
            if (mItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int adapterPosition = holder.getAdapterPosition();
                        mItemClickListener.onItemClick(adapterPosition, v);
                    }
                });
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((ViewHolder) viewHolder,position);
    }

    /**
     * Stores the caller's list itself, not a copy, and sends no change notification; deletions
     * made by this adapter also remove items from that list.
     */
    public void setMedia(List<LocalMedia> media) {
        this.media = media;
    }

    @Override
    public int getItemCount() {
        // A single video fills the grid alone: one cell and no add cell.
        if (media != null && media.size() == 1) {
            LocalMedia image = media.get(0);
            String pictureType = image.getPictureType();
            boolean isVideo = PictureMimeType.isPictureType(pictureType) == PictureMimeType.ofVideo();
            if (isVideo) {
                return 1;
            }
        }
        // With maxSelectNum 9: 0 items give 1 cell, 8 items give 9 cells, and 9 items give 9 cells
        // with no add cell.
        return media.size() < maxSelectNum ? media.size() + 1 : media.size();
    }

    private static final int TYPE_CAMERA = 1;
    private static final int TYPE_PICTURE = 2;

    @Override
    public int getItemViewType(int position) {
        return isAddButtonPosition(position) ? TYPE_CAMERA : TYPE_PICTURE;
    }


    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    //添加图片按钮点击事件接口
    public interface onAddPicClickListener {
        void onAddPicClick();
    }

}
