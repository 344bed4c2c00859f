/*
 * Requests the next page of DanceTinyPagerData and reports it through a PageCallback, which
 * carries a page number, starting at 0, that the loader can read and set between calls.
 */
package com.bokecc.dance.interfacepack;

import com.bokecc.dance.models.DanceTinyPagerData;

import java.util.List;

public interface PageLoader {
	void nextPage(PageCallback callback);

	public abstract class PageCallback {
		private int page = 0;

		public int getPage() {
			return page;
		}

		public void setPage(int page) {
			this.page = page;
		}

		public abstract void onPageLoaded(List<DanceTinyPagerData> list);

		public abstract void onFailed();

	}
}
