/*
 * Connects a music list row's holder to its three child views. The constructor finds the icon, the
 * selection marker and the name label by id in the row layout and stores them in the holder's
 * fields. unbind clears those same fields and the stored holder.
 */
package com.bokecc.tinyvideo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.tinyvideo.R;

/**
 * 音乐列表项的ViewBinding类，用于绑定列表项的UI组件
 * @param <T> 泛型类型参数，表示相册音乐的MyViewHolder类型
 */
public class AlbumMusicFragment$MyAdapter$MyViewHolder_ViewBinding<T extends AlbumMusicFragment.MyAdapter.MyViewHolder> implements Unbinder {

  // 指向当前绑定的视图持有者的引用
  protected T target;

  /**
   * 构造方法，初始化ViewBinding并绑定视图组件
   * @param target 要绑定的视图持有者
   * @param source 包含要绑定视图的根布局
   */
  @UiThread
  public AlbumMusicFragment$MyAdapter$MyViewHolder_ViewBinding(T target, View source) {
    // Kept so that unbind can later clear the fields of this same holder.
    this.target = target;

    // 绑定音乐图标图片视图
    target.mIvMusic = Utils.findRequiredViewAsType(source, R.id.iv_music, "field 'mIvMusic'", ImageView.class);
    // 绑定当前选中状态图标视图
    target.mIvCurrent = Utils.findRequiredViewAsType(source, R.id.iv_current, "field 'mIvCurrent'", ImageView.class);
    // 绑定音乐名称文本视图
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
  }

  /**
   * 解除视图绑定方法，清空视图引用
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already null and throws, so each binding may be unbound at
    // most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // 清空音乐图标图片视图引用
    target.mIvMusic = null;
    // 清空当前选中状态图标视图引用
    target.mIvCurrent = null;
    // 清空音乐名称文本视图引用
    target.mTvName = null;

    this.target = null;
  }
}
