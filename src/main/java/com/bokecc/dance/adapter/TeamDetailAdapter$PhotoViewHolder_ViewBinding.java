/*
 * Finds the views of one feed row of TeamDetailAdapter.PhotoViewHolder by resource id in the
 * inflated row layout and assigns them to the holder's fields. unbind clears those fields again.
 * ButterKnife.bind(this, itemView) in the holder's constructor creates this object before the
 * holder's initListeners, which uses tvUploadPhoto. The row's fields are: a divider, the author
 * avatar and name, the time, delete and upload buttons, and nine photo cells split over three row
 * layouts.
 */
package com.bokecc.dance.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class TeamDetailAdapter$PhotoViewHolder_ViewBinding<T extends TeamDetailAdapter.PhotoViewHolder> implements Unbinder {
    /**
     * Null after unbind; unbind checks that to refuse a second call.
     */
    protected T target;

    /**
     * All eighteen lookups are required. A missing id or a view of another class throws, naming
     * the quoted field, so the row layout must keep every id listed here.
     */
    @UiThread
    public TeamDetailAdapter$PhotoViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // vTopLine is a plain View, so it is looked up without a type check.
        target.vTopLine = Utils.findRequiredView(source, R.id.v_top_line, "field 'vTopLine'");
        target.ivHeader = Utils.findRequiredViewAsType(source, R.id.iv_header, "field 'ivHeader'", ImageView.class);
        // This id comes from another module's R class. It must stay in step with the @BindView on
        // PhotoViewHolder.tvName.
        target.tvName = Utils.findRequiredViewAsType(source, com.bokecc.tinyvideo.R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.tvDeletePhoto = Utils.findRequiredViewAsType(source, R.id.tv_delete_photo, "field 'tvDeletePhoto'", TextView.class);
        target.tvUploadPhoto = Utils.findRequiredViewAsType(source, R.id.tv_upload_photo, "field 'tvUploadPhoto'", TextView.class);
        // bindPhoto reaches the photo cells through the row layouts' children rather than through
        // these fields, so the cells' order inside each row matters too.
        target.ivPhoto1 = Utils.findRequiredViewAsType(source, R.id.iv_photo1, "field 'ivPhoto1'", ImageView.class);
        target.ivPhoto2 = Utils.findRequiredViewAsType(source, R.id.iv_photo2, "field 'ivPhoto2'", ImageView.class);
        target.ivPhoto3 = Utils.findRequiredViewAsType(source, R.id.iv_photo3, "field 'ivPhoto3'", ImageView.class);
        target.llPhotos1 = Utils.findRequiredViewAsType(source, R.id.ll_photos1, "field 'llPhotos1'", LinearLayout.class);
        target.ivPhoto4 = Utils.findRequiredViewAsType(source, R.id.iv_photo4, "field 'ivPhoto4'", ImageView.class);
        target.ivPhoto5 = Utils.findRequiredViewAsType(source, R.id.iv_photo5, "field 'ivPhoto5'", ImageView.class);
        target.ivPhoto6 = Utils.findRequiredViewAsType(source, R.id.iv_photo6, "field 'ivPhoto6'", ImageView.class);
        target.llPhotos2 = Utils.findRequiredViewAsType(source, R.id.ll_photos2, "field 'llPhotos2'", LinearLayout.class);
        target.ivPhoto7 = Utils.findRequiredViewAsType(source, R.id.iv_photo7, "field 'ivPhoto7'", ImageView.class);
        target.ivPhoto8 = Utils.findRequiredViewAsType(source, R.id.iv_photo8, "field 'ivPhoto8'", ImageView.class);
        target.ivPhoto9 = Utils.findRequiredViewAsType(source, R.id.iv_photo9, "field 'ivPhoto9'", ImageView.class);
        target.llPhotos3 = Utils.findRequiredViewAsType(source, R.id.ll_photos3, "field 'llPhotos3'", LinearLayout.class);
    }

    /**
     * Overriding subclasses must call this. It releases every view reference the constructor
     * stored in the holder.
     */
    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Throws on a second call instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.vTopLine = null;
        target.ivHeader = null;
        target.tvName = null;
        target.tvTime = null;
        target.tvDeletePhoto = null;
        target.tvUploadPhoto = null;
        target.ivPhoto1 = null;
        target.ivPhoto2 = null;
        target.ivPhoto3 = null;
        target.llPhotos1 = null;
        target.ivPhoto4 = null;
        target.ivPhoto5 = null;
        target.ivPhoto6 = null;
        target.llPhotos2 = null;
        target.ivPhoto7 = null;
        target.ivPhoto8 = null;
        target.ivPhoto9 = null;
        target.llPhotos3 = null;

        // Cleared last so a repeated call trips the check above.
        this.target = null;
    }
}
