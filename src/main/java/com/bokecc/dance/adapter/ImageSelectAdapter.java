/*
 * Shows a grid of local images and keeps the user's picks in selectedImages. A tap on a row's
 * select icon toggles that image. In single mode a new pick replaces the old one, and maxCount
 * caps the number of picks, with zero or less meaning no limit. Each change goes through
 * addSelected or removeSelected, which report it with the new count. setImages supplies the data,
 * and restoreSelection re-marks images by path without reporting, so it has an effect only after
 * the images are set.
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.Image;

import java.io.File;
import java.util.ArrayList;

public class ImageSelectAdapter extends RecyclerView.Adapter<ImageSelectAdapter.ImageViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Zero or negative means no limit; otherwise it is the cap enforced by the click handler and
     * isSelectionFull.
     */
    private int maxCount;
    private boolean singleMode;
    /**
     * Membership, removal and lookup rely on Image equality through contains, remove and indexOf.
     */
    private ArrayList<Image> selectedImages = new ArrayList<>();
    private ArrayList<Image> images;
    // 选图监听器
    private OnSelectChangeListener selectListener;
    // 图片被点击监听器
    private OnItemClickListener itemClickListener;

    public ImageSelectAdapter(Context context, int maxCount, boolean singleMode) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.maxCount = maxCount;
        this.singleMode = singleMode;
    }

    // 创建ViewHolder
    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_images_item, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        // images must be set; getItemCount reports 0 while it is null, so no bind happens before
        // setImages.
        final Image image = images.get(position);
        ImageLoader.loadLocalImage(context, new File(image.getPath()), holder.image);
        // 设置图片选中状态
        setSelectState(holder, selectedImages.contains(image));

        // 用户选图
        holder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deselection is checked first, so an already selected image can always be
                // removed, even at the cap or in single mode.
                if (selectedImages.contains(image)) {
                    removeSelected(image);
                    setSelectState(holder, false);
                    return;
                }

                if (singleMode) {
                    // Drops the earlier pick and redraws its row before adding this one, so only
                    // one image stays selected.
                    clearSelection();
                    addSelected(image);
                    setSelectState(holder, true);
                    return;
                }

                // Example: with maxCount 3 and three images selected, the toast shows 3 and
                // nothing is added.
                if ((maxCount <= 0) || (selectedImages.size() < maxCount)) {
                    addSelected(image);
                    setSelectState(holder, true);
                } else if (selectedImages.size() >= maxCount) {
                    ToastUtils.getInstance().show(context, "最多选择" + maxCount + "张图片");
                }
            }
        });

        // 图片被点击
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != itemClickListener) {
                    // The position is read at tap time, so it reflects moves since binding and can
                    // be RecyclerView.NO_POSITION while changes are pending.
                    itemClickListener.onItemClick(image, holder.getAdapterPosition());
                }
            }
        });
    }

    private void addSelected(Image image) {
        selectedImages.add(image);
        if (null != selectListener) {
            // The count is taken after adding, so the first pick reports 1.
            selectListener.onSelectChanged(image, true, selectedImages.size());
        }
    }

    private void removeSelected(Image image) {
        selectedImages.remove(image);
        if (null != selectListener) {
            selectListener.onSelectChanged(image, false, selectedImages.size());
        }
    }

    @Override
    public int getItemCount() {
        return null == images ? 0 : images.size();
    }

    /**
     * 设置数据源
     *
     * @param newImages 图片集合
     */
    public void setImages(ArrayList<Image> newImages) {
        images = newImages;
        notifyDataSetChanged();
    }

    /**
     * 设置图片选中状态
     *
     * @param holder 设置holder
     */
    private void setSelectState(ImageViewHolder holder, boolean isSelected) {
        if (isSelected)
            holder.selectIcon.setImageResource(R.drawable.image_select);
        else
            holder.selectIcon.setImageResource(R.drawable.image_un_select);
    }

    /**
     * 单选时清除选中列表
     */
    private void clearSelection() {
        // Acts only when exactly one image is selected; its row is redrawn when it is found in images.
        if (null != images && 1 == selectedImages.size()) {
            int position = images.indexOf(selectedImages.get(0));
            selectedImages.clear();
            // If the old pick is not in the current images, no row needs redrawing.
            if (-1 != position) {
                notifyItemChanged(position);
            }
        }
    }

    /**
     * 恢复图片选中状态
     *
     * @param selectedPaths 已选路径
     */
    public void restoreSelection(ArrayList<String> selectedPaths) {
        if ((null == images) || (null == selectedPaths)) {
            return;
        }

        // Paths are matched in order until the selection is full. Example: in single mode with two
        // paths, only the first match is restored.
        for (String path : selectedPaths) {
            if (isSelectionFull()) {
                return;
            }

            for (Image image : images) {
                // The first image with a matching path wins, and an image already selected is not
                // added twice.
                if (path.equals(image.getPath())) {
                    if (!selectedImages.contains(image)) {
                        selectedImages.add(image);
                    }
                    break;
                }
            }
        }
        // Listeners are not told about restored picks; only the full rebind shows them.
        notifyDataSetChanged();
    }

    /**
     * Full means one pick in single mode, or exactly maxCount picks when a cap is set;
     * restoreSelection checks this before each path.
     */
    private boolean isSelectionFull() {
        return (singleMode && (1 == selectedImages.size())) ||
                ((maxCount > 0) && (selectedImages.size() == maxCount));
    }

    public ArrayList<Image> getSelectedImages() {
        // Returns the adapter's own list, so changes the caller makes to it change the selection
        // directly.
        return selectedImages;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnSelectChangeListener {
        /**
         * 选图发生变化
         *
         * @param image      此次被选中或取消选中的图片
         * @param isSelected 状态
         * @param count      总共选择图片数量
         */
        void onSelectChanged(Image image, boolean isSelected, int count);
    }

    public interface OnItemClickListener {
        /**
         * 某张图片被点击
         *
         * @param image 被点击的图片
         */
        void onItemClick(Image image, int position);
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView selectIcon;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            selectIcon = (ImageView) itemView.findViewById(R.id.iv_select);
        }
    }
}
