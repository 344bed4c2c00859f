/*
 * Pull-to-refresh list fragment that pages Videoinfo items from a loader supplied by subclasses. A
 * pull-down, or the 200 ms delayed refresh after view creation, resets paging and starts a
 * BaseAsyncTask through TaskExecutor; execute hands the work to loadInBackground, and onSuccess or
 * onCancel finish it. handleResult appends each batch to datas, stamps each item's page and
 * running position, advances page and clears hasMore on a short batch, while scrolling near the
 * end starts the next page. A non-null currentTask stops a second request from starting.
 * Subclasses must call initLoadMoreView and initEmptyView before results arrive.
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
import android.widget.ProgressBar;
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

public abstract class BaseListFragment<T> extends ScrollTabHolderFragment implements AbsListView.OnScrollListener,
		TaskCallback, PullToRefreshBase.OnRefreshListener2 {

	protected View rootView;
	protected PullToRefreshListView listView;
	protected LayoutInflater inflater;
	/**
	 * Rows of every page loaded since the last page-1 result; this list is what updateList and
	 * onDataLoaded receive.
	 */
	protected ArrayList<Videoinfo> datas = new ArrayList<Videoinfo>();
	protected BaseAdapter adapter;
	/**
	 * Cleared when a batch is shorter than its pagesize or has no data; scroll loading runs only
	 * while it is true.
	 */
	protected boolean hasMore;
	/**
	 * Non-null while a request is in flight; pull-down and scroll loading start nothing until
	 * onLoadComplete or onCancel clears it.
	 */
	protected BaseAsyncTask currentTask;
	protected View emptyView;
	protected View loadMoreView;
	protected TextView jumpText;
	public int totalCount;
	/**
	 * 数据页时,data赋值pos
	 */
	private int position = 1;
	/**
	 * Taken from endid of each response that carries data, and reset to null on every pull-down
	 * refresh.
	 */
	protected String endId;
	/**
	 * Page the next result belongs to; 1 means the result replaces datas, and handleResult
	 * increments it after each batch.
	 */
	protected int page = 1;
	/**
	 * Set false when the fragment stops while the app is in the background; onResume then
	 * refreshes and sets it back to true.
	 */
	protected boolean needsReload = true;
	private final Object lock = new Object();

	@Override
	protected void lazyLoad() {
		Log.i("BaseListFragment", "lazyLoad");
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
		// Runs the first load once views and data are set up, through the same path as a
		// pull-down.
		refreshDelayed();
		return rootView;
	}

	private void createCommonView(LayoutInflater inflater) {
		Log.i("BaseListFragment", "initCommon");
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
		// The refresh fires 200 ms later and is skipped if listView is still null at that point.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listView != null) {
					onPullDownToRefresh(listView);
				}
			}
		}, 200);
	}

	protected abstract void updateList(ArrayList<Videoinfo> datas);

	protected abstract int getLayoutId();

	protected abstract void onDataLoaded(ArrayList<Videoinfo> datas);

	protected abstract void initViews();

	protected abstract void initData();

	protected abstract Object loadInBackground();

	protected abstract Exception getError();

	protected abstract String getEmptyText();

	@Override
	public void onSuccess(Object result) {
		Log.i("BaseListFragment", "onPostExecute");
		try {
			// An error reported by the subclass takes priority over result: the refresh stops, the
			// empty view shows, and a toast carries the message formatted with
			// R.string.CommonError.
			if (getError() == null) {
				onLoadComplete();
				// A null result with no error is shown as an empty list.
				if (result == null) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					// 锁定线程
					synchronized (lock) {
						// handleResult runs while holding lock, so two callers cannot interleave
						// changes to datas, page and position.
						handleResult(result);
					}

				}
			} else {
				onLoadComplete();
				emptyView.setVisibility(View.VISIBLE);
				String errorMessage = AppUtils2.getFormattedErrorMessage(getActivity().getApplicationContext(),
						getError(), R.string.CommonError);
				ToastUtils.getInstance().showToast(getActivity(), errorMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public Object execute(String... params) {
		// The task's work is delegated to the subclass loader.
		return loadInBackground();
	}

	@Override
	public void onCancel(Object result) {
		Log.i("BaseListFragment", "onCancelled");
		// Clearing the task lets the next pull-down or scroll start a request.
		currentTask = null;
		// 取消加载更多
		hideLoadMore();

	}

	/**
	 * 执行请求回调
	 *
	 * @param result
	 */
	protected void handleResult(Object result) {
		if (result instanceof Videoinfo.VideoinfoRequestData) {
			Videoinfo.VideoinfoRequestData data = (Videoinfo.VideoinfoRequestData) result;
			if (data.datas != null) {
				endId = data.endid;

				// The first page replaces the list and restarts positions at 1, and totalCount
				// holds only this batch's size.
				if (page == 1) {
					datas.clear();
					position = 1;
					datas.addAll(assignPageInfo(data.datas));
					totalCount = data.datas.size();
				} else {
					datas.addAll(assignPageInfo(data.datas));
				}
				if (datas.size() > 0) {
					updateList(datas);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// For example, after the first batch page goes from 1 to 2, so the items of the
				// next scroll load are stamped page 2.
				page++;

				// A short batch ends paging; for example, 12 items with pagesize 20 hides the
				// footer and stops scroll loading.
				if (data.datas.size() < data.pagesize) {
					hasMore = false;
					hideLoadMore();
				}
				// page equals 2 only right after a first-page batch, so onDataLoaded fires once
				// per refresh that returns data, 500 ms later.
				if (page == 2) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							onDataLoaded(datas);
						}
					}, 500);

				}
			} else {
				// A response with null datas ends paging, and on the first page it also shows the
				// empty view.
				hasMore = false;
				hideLoadMore();
				if (page == 1) {
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	protected void hideLoadMore() {
		Log.i("BaseListFragment", "initLoadingNoData");
		try {
			// Requires initLoadMoreView; any exception from the footer views is caught and
			// printed.
			loadMoreView.setVisibility(View.GONE);
			loadMoreProgress.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void showLoadMore() {
		Log.i("BaseListFragment", "initLoadingData");
		// Requires initLoadMoreView to have run, since the footer views are used directly.
		loadMoreView.setVisibility(View.VISIBLE);
		loadMoreProgress.setVisibility(View.VISIBLE);
		loadMoreText.setText(R.string.loading_text);
	}

	private TextView loadMoreText;
	private ProgressBar loadMoreProgress;

	/**
	 * 初始化加载更多view
	 */
	protected void initLoadMoreView() {
		Log.i("BaseListFragment", "initLoadMoreView");
		// The footer is inflated without a parent and starts hidden until showLoadMore.
		loadMoreView = inflater.inflate(R.layout.com_loadmore, null);
		loadMoreText = (TextView) loadMoreView.findViewById(R.id.tvLoadingMore);
		loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.progressBar1);
		loadMoreView.setVisibility(View.GONE);
	}

	/**
	 * 请求完后结束
	 */
	protected void onLoadComplete() {
		Log.i("BaseListFragment", "initViewComplete");
		if (listView != null) {
			// Stops the pull-to-refresh indicator and frees the request slot for the next load.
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
		Log.i("BaseListFragment", "setEmptyView");
		// Inflated against listView for layout params but not attached; the list uses it as its
		// empty view, and it stays hidden until a load result shows it.
		emptyView = inflater.inflate(R.layout.empty_moreview, listView, false);
		if (listView != null) {
			listView.setEmptyView(emptyView);
			TextView textView = (TextView) emptyView.findViewById(com.bokecc.tinyvideo.R.id.tvrotate);
			jumpText = (TextView) emptyView.findViewById(R.id.tv_jump);
			textView.setText(getEmptyText());
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		Log.e("BaseListFragment", "onPullDownToRefresh");
		if (currentTask == null) {
			if (getActivity() != null) {
				if (NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
					// A refresh restarts paging from page 1, reopens hasMore and drops endId
					// before the task starts.
					page = 1;
					hasMore = true;
					endId = null;
					currentTask = new BaseAsyncTask(getActivity().getApplicationContext(), this);
					TaskExecutor.execute(currentTask, new String[]{""});
				} else {
					// Offline: after 500 ms, and only if the fragment is still attached, a toast
					// is shown and onLoadComplete stops the refresh indicator.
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

		}

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// 上拉时会调用,此处暂不需要处理
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.e("BaseListFragment", "onScrollStateChanged");
		// Loads the next page when the last visible row is within five of the end; for example,
		// with 30 rows, reaching row 25 triggers it.
		if (listView.getRefreshableView().getLastVisiblePosition() >= listView.getRefreshableView().getCount() - 5) {
			if (NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
				// Only one request runs at a time, and none starts after the last page.
				if (hasMore && currentTask == null) {
					showLoadMore();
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
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		Log.e("BaseListFragment", "onScroll");
	}

	private ArrayList<Videoinfo> assignPageInfo(ArrayList<Videoinfo> datas) {
		if (datas != null && datas.size() > 0) {
			for (int i = 0; i < datas.size(); i++) {
				// The page stamped here is the one being handled, because page is only incremented
				// after this call.
				datas.get(i).page = page + "";
				// position continues across the pages of one refresh, so two pages of 10 items get
				// positions 1 to 20.
				datas.get(i).position = position++ + "";
			}
		}
		return datas;
	}
}
