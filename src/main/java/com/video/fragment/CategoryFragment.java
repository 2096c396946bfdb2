/*
 * Shows one category's items as a grid. items are paged through a VideoPager and displayed by a
 * CX_Adapter inside a pull-to-refresh layout. onCreateView builds the view once and calls
 * setupList, which configures the grid, then wires pull-down to refreshList and push-up and
 * scroll-to-end to loadMore, then loads the first page. Item width is computed from the screen
 * width so that spanCount columns plus one-dp gaps fill the row.
 */
package com.video.fragment;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.share.data.app.MyApplication;
import com.share.shareapp.log.EventReporter;
import com.share.ui.LoadingIndicatorLayout;
import com.share.ui.WavelySwipRefreshLayout;
import com.share.util.PrefsHelper;
import com.smart.edge_screen_song.R;
import com.video.adapter.CX_Adapter;
import com.video.adapter.VideoPager;
import com.video.bean.Category;
import com.video.ui.VideoRingWallpaperTabActivity;
import com.video.view.OnRecyclerViewScrollListener;

import java.util.HashMap;
import java.util.List;

public class CategoryFragment extends Fragment {

	/**
	 * Source of the items string and the page title; while it is null, setupList leaves the grid
	 * empty.
	 */
	public Category category;
	public String titlePrefix;
	private CX_Adapter adapter;
	/**
	 * Holds the paging position; refreshList and loadMore read earlier or later items from it.
	 */
	private VideoPager listLoader;
	private GridLayoutManager layoutManager;
	private RecyclerView recyclerView;
	private View rootView;
	private CX_Adapter.AdapterCallback itemListener;
	private String filter = "";
	private WavelySwipRefreshLayout refreshLayout;
	/**
	 * Number of grid columns; it also sets the divisor in computeItemWidth.
	 */
	private int spanCount = 3;

	/**
	 * State is put straight into fields rather than the arguments bundle, which stays empty.
	 */
	public static CategoryFragment newInstance(String ttle, Category cat, String filter, int spanCount, CX_Adapter.AdapterCallback onItemListener) {

		Bundle b = new Bundle();
		CategoryFragment f = new CategoryFragment();
		f.category = cat;
		f.filter = filter;
		f.setArguments(b);
		f.spanCount = spanCount;
		f.itemListener = onItemListener;
		f.titlePrefix = ttle;
		return f;
	}

	public CategoryFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		if (rootView == null) {
			// The inflated view is cached, so the list is set up only once per fragment instance
			// and later calls reuse it.
			rootView = View.inflate(getActivity(), R.layout.activity_hot, null);

			recyclerView = rootView.findViewById(R.id.recycler_view);
			refreshLayout = rootView.findViewById(R.id.pull_refresh);
			setupList();
		}

		// Detach the cached root view from its previous parent before reusing it.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * The layout manager is attached before the null checks, so even an empty category gets a
	 * configured grid.
	 */
	private void setupList() {
		setupLayoutManager();
		if (category == null)
			return;
		final String items = category.getItems();
		if (items == null)
			return;
		// Each cell is given a pixel width precomputed from the screen, so the adapter does not
		// need to measure.
		adapter = new CX_Adapter(computeItemWidth(), filter, items, spanCount, itemListener);
		recyclerView.setAdapter(adapter);
		// The pager is keyed by the title prefix joined to the category name.
		listLoader = new VideoPager(titlePrefix + category.getName(), items);

		LoadingIndicatorLayout headerView = new LoadingIndicatorLayout(refreshLayout.getContext());
		LoadingIndicatorLayout footerView = new LoadingIndicatorLayout(refreshLayout.getContext());
		refreshLayout.setHeaderView(headerView);
		refreshLayout.setFooterView(footerView);
		refreshLayout.initLayout();
		refreshLayout.setOnPullRefreshListener(new WavelySwipRefreshLayout.OnPullRefreshListener() {

			@Override
			public void onRefresh() {

				refreshList();

			}

			@Override
			public void onPullDistance(int percent) {
			}

			@Override
			public boolean canRefresh() {
				boolean ret = true;
				try {
					// Pull-to-refresh is allowed only while the activity's appBarOffset is zero or
					// more; if the cast or the field access throws, the error is reported and
					// refresh stays allowed.
					ret = ((VideoRingWallpaperTabActivity) getActivity()).appBarOffset < 0 ? false : true;
				} catch (Exception e) {
					EventReporter.reportError(e);
				}
				return ret;
			}

			@Override
			public void onPullEnable(boolean toTop) {
			}

		});
		refreshLayout.setOnPushLoadMoreListener(new WavelySwipRefreshLayout.OnPushLoadMoreListener() {

			@Override
			public void onLoadMore() {

				loadMore();

			}

			@Override
			public void onPushDistance(int percentY) {
			}

			@Override
			public void onPushEnable(boolean toBottom) {
			}

		});
		// Fills the grid for the first time; with an empty adapter this takes the getCurrent
		// branch.
		refreshList();

	}

	/**
	 * An empty adapter gets the pager's current page. Otherwise, earlier items before
	 * adapter.getLoadCount() are added with the true flag and the list scrolls to position 0. The
	 * spinner is stopped in both branches.
	 */
	public void refreshList() {

		if (adapter.getItemCount() == 0) {
			List<String> itemsToLoad = listLoader.getCurrent();
			adapter.setItems(itemsToLoad);
			refreshLayout.setRefreshing(false);

		} else {

			List<String> itemsToLoad = listLoader.getPrevious(adapter.getLoadCount());
			if (!itemsToLoad.isEmpty()) {
				adapter.appendItems(itemsToLoad, true);
				PrefsHelper.scrollToItem(layoutManager, recyclerView, 0);
			}
			refreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Called both by the push-up footer and by the scroll listener; the footer spinner is stopped
	 * even when nothing new came back.
	 */
	public void loadMore() {

		List<String> itemsToLoad = listLoader.getNext();
		adapter.getItemCount();
		if (!itemsToLoad.isEmpty()) {
			adapter.appendItems(itemsToLoad, false);
		}
		refreshLayout.setLoadMore(false);
	}

	private int computeItemWidth() {
		float itemMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		// Example: a 1080 px screen at density 3 gives itemMargin 3 px; with 3 columns, (1080 −
		// 3×4) / 3 = 356 px per cell.
		int width = (int) ((getScreenWidth() - itemMargin * (spanCount + 1)) / spanCount);
		return width;
	}

	private void setupLayoutManager() {
		float itemMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

		final FragmentActivity activity = getActivity();
		// With no activity attached, this returns before any layout manager exists.
		if (activity == null)
			return;

		layoutManager = new GridLayoutManager(activity, spanCount);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Returning 3 fills the whole row, which holds only because isWideSpan is true
				// solely when spanCount is 3.
				if (isWideSpan(spanCount, position))
					return 3;
				else
					return 1;

			}
		});
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setNestedScrollingEnabled(true);
		// Every side of every item gets one dp, and the same dp is added as list padding below.
		HashMap decorations = new HashMap<String, Integer>();
		decorations.put("top_decoration", (int) itemMargin);
		decorations.put("bottom_decoration", (int) itemMargin);
		decorations.put("left_decoration", (int) itemMargin);
		decorations.put("right_decoration", (int) itemMargin);

		RecyclerViewSpacesItemDecoration decoration = new RecyclerViewSpacesItemDecoration(decorations);
		recyclerView.addItemDecoration(decoration);

		recyclerView.setPadding((int) itemMargin, (int) itemMargin, (int) itemMargin, (int) itemMargin);

		recyclerView.addOnScrollListener(new OnRecyclerViewScrollListener() {
			@Override
			public void loadMore() {
				CategoryFragment.this.loadMore();
			}
		});
	}

	/** Every 16th item spans the full width of a three-column grid. */
	public static boolean isWideSpan(int spanCount, int position) {
		// Zero-based positions 15, 31 and 47 are wide, since (15 + 1) % 16 == 0; any spanCount
		// other than 3 never widens.
		boolean ret = false;
		if (spanCount != 3)
			return false;
		ret = (position + 1) % 16 == 0;
		return ret;
	}

	private class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {
		private HashMap<String, Integer> offsets;

		public RecyclerViewSpacesItemDecoration(HashMap<String, Integer> offsets) {
			this.offsets = offsets;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// A key missing from the map leaves that side of outRect as it was.
			if (this.offsets.get("top_decoration") != null) {
				outRect.top = this.offsets.get("top_decoration");
			}
			if (this.offsets.get("left_decoration") != null) {
				outRect.left = this.offsets.get("left_decoration");
			}
			if (this.offsets.get("right_decoration") != null) {
				outRect.right = this.offsets.get("right_decoration");
			}
			if (this.offsets.get("bottom_decoration") != null) {
				outRect.bottom = this.offsets.get("bottom_decoration");
			}
		}
	}

	public int getScreenWidth() {
		// Reads the default display's full width in pixels from the application context, not the
		// width of this fragment's view.
		WindowManager w = (WindowManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

		Display d = w.getDefaultDisplay();

		Point s = new Point();
		d.getSize(s);
		int s1 = s.x;

		return s1;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
