/*
 * Pull-to-refresh list fragment that pages items of type T from a subclass loader and drives one
 * footer view through loading, end-of-list and empty states. refreshData, reached by a pull-down
 * or by onResume after a background stop, waits 300 ms, resets page and datas and starts a
 * BaseAsyncTask through TaskExecutor; scrolling near the end starts later pages. onSuccess stops
 * the refresh indicator, clears currentTask and passes the result to handleResult. handleResult
 * appends the batch, picks the footer state from the batch size against pagesize and advances
 * page. The footer methods read views set in initLoadMoreView, so that method must run before any
 * result is handled.
 */
package com.bokecc.dance.interfacepack;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.AppUtils;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.views.ScrollTabHolderFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collection;

public abstract class BaseSpaceVideoListFragment<T> extends ScrollTabHolderFragment
		implements AbsListView.OnScrollListener, TaskCallback, PullToRefreshBase.OnRefreshListener2 {

	protected PullToRefreshListView listView;
	protected LayoutInflater inflater;
	/**
	 * Filled from Videoinfo batches through an unchecked cast, so the element types are not
	 * checked at runtime.
	 */
	protected ArrayList<T> datas = new ArrayList<T>();
	protected BaseAdapter adapter;
	/**
	 * refreshData sets this false right away to block scroll loading during its 300 ms delay, then
	 * true when the refresh task starts; any short batch clears it again.
	 */
	protected boolean hasMore;
	protected BaseAsyncTask currentTask;
	protected int page = 1;
	protected View loadMoreView;
	public int totalCount;
	/**
	 * Set false when the fragment stops while the app is in the background; onResume then
	 * refreshes and resets it.
	 */
	protected boolean needsReload = true;
	/**
	 * Created and hidden by initEmptyView; shown only when a first page comes back with null
	 * datas.
	 */
	private View emptyContainer;
	private final Object lock = new Object();
	protected View rootView;
	/**
	 * The text showEmptyState writes into emptyText; handleResult sets it before the calls that
	 * depend on it.
	 */
	String emptyMessage = "暂时还没有视频哦";

	@Override
	protected void lazyLoad() {
		Log.i("BaseSpaceVideoListFragment", "lazyLoad");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		rootView = inflater.inflate(getLayoutId(), container, false);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
		// 通用布局
		if (null == rootView) {
			createCommonView(inflater);
		}

		initViews();
		initData();
		// No load starts here; the first one comes through refreshData.
		return rootView;
	}

	private void createCommonView(LayoutInflater inflater) {
		Log.i("BaseSpaceVideoListFragment", "initCommon");
		rootView = inflater.inflate(R.layout.common_view, null);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes on return from the background, as flagged by onStop.
		if (!needsReload) {
			refreshDelayed();
			needsReload = true;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (!AppUtils.isAppInForeground()) {
			needsReload = false;
		}
	}

	/**
	 * 延迟刷新
	 */
	protected void refreshDelayed() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Failures while starting the refresh are printed rather than thrown from the
				// Handler callback.
				try {
					if (listView != null) {
						refreshData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 200);
	}

	protected abstract int getLayoutId();

	protected abstract void initViews();

	protected abstract void initData();

	protected abstract Object loadInBackground();

	protected abstract String getEmptyText();

	@Override
	public void onSuccess(Object result) {
		Log.i("BaseSpaceVideoListFragment", "onPostExecute");
		// The task slot is freed before handleResult, and every result, null included, is passed
		// on, since there is no separate error path.
		onLoadComplete();
		// 锁定线程
		synchronized (lock) {
			// handleResult runs while holding lock, so two callers cannot interleave changes to
			// datas and page.
			handleResult(result);
		}

	}

	@Override
	public Object execute(String... params) {
		return loadInBackground();
	}

	@Override
	public void onCancel(Object result) {
		Log.i("BaseSpaceVideoListFragment", "onCancelled");
		// Only the task slot is cleared; the footer keeps whatever state it had.
		currentTask = null;

	}

	@SuppressWarnings("unchecked")
	protected void handleResult(Object result) {
		Log.i("BaseSpaceVideoListFragment", "getRequestComplete");
		// A null result shows the empty state with the default message, replacing any message left
		// by an earlier null-datas response.
		if (result == null) {
			emptyMessage = "暂时还没有视频哦";
			showEmptyState();
		} else if (result instanceof Videoinfo.VideoinfoRequestData) {
			Videoinfo.VideoinfoRequestData data = (Videoinfo.VideoinfoRequestData) result;
			if (data.datas != null) {
				// On the first page datas is replaced. For example, 0 items gives the empty state,
				// 5 of 20 gives the compact end footer, and 20 of 20 keeps the spinner.
				if (page == 1) {
					datas.clear();
					datas.addAll((Collection<? extends T>) data.datas);
					totalCount = data.datas.size();
					if (data.datas.size() < data.pagesize) {
						hasMore = false;
						if (data.datas.size() < 1) {
							showEmptyState();
						} else {
							showLoadingDataSmall();
						}
					} else {
						showLoadingData();
					}

				} else {
					// Later pages are appended, and a short batch hides the footer entirely.
					datas.addAll((Collection<? extends T>) data.datas);
					if (data.datas.size() < data.pagesize) {
						hasMore = false;
						hideLoading();
					} else {
						showLoadingData();
					}
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// page advances only for responses whose datas is non-null.
				page++;

			} else {
				// Null datas on page 1 shows emptyContainer and the empty state with a different
				// message; on later pages it only hides the footer.
				if (page == 1) {
					emptyContainer.setVisibility(View.VISIBLE);
					emptyMessage = "暂时还没有收藏的舞蹈哦";

					showEmptyState();
				} else {
					hideLoading();
				}
			}
		}

	}

	/**
	 * 小于1页加载完成
	 */
	protected void showLoadingDataSmall() {
		Log.i("BaseSpaceVideoListFragment", "initLoadingData1_2");
		// Shows the end footer with loadingImage at 0 dp height, and with the spinner and loading
		// text hidden.
		loadMoreView.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.GONE);
		loadingImage.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loadingImage.getLayoutParams();
		params.height = AppUtils2.dp2px(getActivity(), 0.0F);
		loadingImage.setLayoutParams(params);
		loadingText.setText(R.string.loading_text);
		loadingText.setVisibility(View.GONE);
	}

	/**
	 * 空白页
	 */
	protected void showEmptyState() {
		Log.i("BaseSpaceVideoListFragment", "initLoadingData");
		// Shows the footer with the image and with emptyText holding emptyMessage; the spinner and
		// loading text are hidden.
		loadMoreView.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.GONE);
		loadingImage.setVisibility(View.VISIBLE);
		emptyText.setVisibility(View.VISIBLE);
		emptyText.setText(emptyMessage);
		loadingText.setText(R.string.loading_text);
		loadingText.setVisibility(View.GONE);
	}

	/**
	 * 隐藏
	 */
	protected void hideLoading() {
		Log.i("BaseSpaceVideoListFragment", "initLoadingData1");
		// Hides the whole footer once the last page is in.
		loadMoreView.setVisibility(View.GONE);
		loadingProgress.setVisibility(View.GONE);
		loadingImage.setVisibility(View.GONE);
		loadingText.setText(R.string.loading_text);
		loadingText.setVisibility(View.GONE);
	}

	/**
	 * 显示加载中
	 */
	protected void showLoadingData() {
		Log.i("BaseSpaceVideoListFragment", "initLoadingData2");
		// Shows the spinner and loading text while more pages may follow.
		loadMoreView.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.VISIBLE);
		loadingImage.setVisibility(View.GONE);
		loadingText.setText(R.string.loading_text);
		loadingText.setVisibility(View.VISIBLE);
	}

	private TextView emptyText;
	private TextView loadingText;
	private ProgressBar loadingProgress;
	private ImageView loadingImage;

	/**
	 * 初始化加载更多view
	 */
	protected void initLoadMoreView() {
		Log.i("BaseSpaceVideoListFragment", "initLoadMoreView");
		// All footer views are looked up once here, and each footer state method depends on them.
		loadMoreView = inflater.inflate(R.layout.com_loadmore, null);
		loadingProgress = (ProgressBar) loadMoreView.findViewById(R.id.progressBar1);
		loadingText = (TextView) loadMoreView.findViewById(R.id.tvLoadingMore);
		loadingImage = (ImageView) loadMoreView.findViewById(R.id.ivphoto);
		loadingImage.setVisibility(View.VISIBLE);
		loadMoreView.setVisibility(View.GONE);
		// 空白页
		emptyText = (TextView) loadMoreView.findViewById(R.id.tvempty);
		emptyText.setVisibility(View.GONE);
	}

	/**
	 * 请求完后结束
	 */
	protected void onLoadComplete() {
		Log.i("BaseSpaceVideoListFragment", "initViewComplete");
		if (listView != null) {
			listView.onRefreshComplete();
		}
		if (null != currentTask) {
			currentTask = null;
		}
	}

	/**
	 * 初始化空界面
	 */
	protected void initEmptyView() {
		Log.i("BaseSpaceVideoListFragment", "setEmptyView");
		// Inflated against listView for layout params but not attached here.
		emptyContainer = inflater.inflate(R.layout.empty_view, listView, false);
		ImageView ivphoto = (ImageView) emptyContainer.findViewById(R.id.ivphoto);
		try {
			// A failure while setting the image is printed, and setup continues.
			ivphoto.setImageResource(R.drawable.kongbaiye);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (listView != null) {
			TextView textView = (TextView) emptyContainer.findViewById(com.bokecc.tinyvideo.R.id.tvrotate);

			textView.setText(getEmptyText());
			emptyContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		Log.e("BaseSpaceVideoListFragment", "onPullDownToRefresh");
		refreshData();

	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		// Nothing starts while a request is in flight.
		if (currentTask == null) {
			try {
				if (getActivity() != null) {
					if (getActivity() != null && NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
						// 刷新延迟
						hasMore = false;
						// After 300 ms the callback resets page to 1, reopens hasMore, empties
						// datas and the adapter, and starts the task only if the fragment is still
						// attached.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								page = 1;
								hasMore = true;
								datas.clear();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}

								if (getActivity() != null) {
									currentTask = new BaseAsyncTask(getActivity().getApplicationContext(),
											BaseSpaceVideoListFragment.this);
									Log.e("BaseSpaceVideoListFragment", "BaseSpaceVideoListFragment  onPullDownToRefresh  mBaseTask " + currentTask.toString());
									TaskExecutor.execute(currentTask, new String[]{""});
								}

							}
						}, 300);

					} else {
						// Offline: after 500 ms, and only if the fragment is still attached, a
						// toast is shown and onLoadComplete stops the refresh indicator.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (getActivity() != null) {
									ToastUtils.getInstance().showToast(getActivity().getApplicationContext(), "网络连接失败!请检查网络是否打开");
									onLoadComplete();
								}

							}
						}, 500);

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// 上拉时会调用,此处暂不需要处理
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.e("BaseSpaceVideoListFragment", "onScrollStateChanged");
		try {
			// Loads the next page when the last visible row is within five of the end; getActivity
			// is checked first, so a detached fragment does nothing.
			if (getActivity() != null
					&& listView.getRefreshableView().getLastVisiblePosition() >= listView.getRefreshableView()
							.getCount() - 5) {
				if (NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
					// Unlike a refresh, this does not clear datas or change the footer until the
					// result arrives.
					if (hasMore && currentTask == null) {
						currentTask = new BaseAsyncTask(getActivity().getApplicationContext(), this);
						TaskExecutor.execute(currentTask, new String[]{""});
					}
				} else {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (getActivity() != null) {
								ToastUtils.getInstance().showToast(getActivity().getApplicationContext(), "网络连接失败!请检查网络是否打开");
							}
						}
					}, 500);

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		Log.e("BaseSpaceVideoListFragment", "onScroll");
	}

}
