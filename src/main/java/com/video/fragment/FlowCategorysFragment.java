/*
 * Shows a category's space-separated items as a wrapping flow of tappable labels. setupList splits
 * the items string, binds each entry through a BaseRecyclerViewAdapter delegate, and lays them out
 * with FlowLayoutManager. Label text and clicks are handed to the CX_Adapter.AdapterCallback given
 * in newInstance. The root view is built once and reused on later onCreateView calls.
 */
package com.video.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.share.ui.FlowLayoutManager;
import com.smart.edge_screen_song.R;
import com.fenvilin.tools.recyclerview.BaseRecyclerViewAdapter;
import com.fenvilin.tools.recyclerview.BaseViewHolder;
import com.fenvilin.tools.recyclerview.RecyclerItemDelegate;
import com.video.adapter.CX_Adapter;
import com.video.bean.Category;
import com.video.ui.SpaceItemDecoration;
import com.video.ui.VideoRingWallpaperTabActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class FlowCategorysFragment extends Fragment {

	public Category category;
	public String titlePrefix;
	public String filter = "";
	private BaseRecyclerViewAdapter<String> adapter;
	private RecyclerView recyclerView;
	private View rootView;
	private CX_Adapter.AdapterCallback itemListener;

	public static FlowCategorysFragment newInstance(String prefix, Category cat, String filter, int spanCount, CX_Adapter.AdapterCallback onItemListener) {
		FlowCategorysFragment f = new FlowCategorysFragment();
		f.category = cat;
		f.filter = filter;
		f.itemListener = onItemListener;
		f.titlePrefix = prefix;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		if (rootView == null) {
			rootView = View.inflate(getActivity(), R.layout.fragment_categorys_media, null);
			recyclerView = rootView.findViewById(R.id.recycler_view);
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
	 * A missing category or items string leaves the list without an adapter.
	 */
	private void setupList() {
		if (category == null)
			return;
		final String items = category.getItems();
		if (items == null)
			return;
		adapter = new BaseRecyclerViewAdapter<String>();
		adapter.setDelegate(new RecyclerItemDelegate<String>() {

			@Override
			public int getLayoutRes(int viewType) {
				return R.layout.item_desired_job_title;
			}

			@Override
			public int getItemViewType(int position) {
				return 0;
			}

			@Override
			public long getItemIdFor(String item, int position) {
				return position;
			}

			@Override
			public void bindViewHolder(BaseViewHolder holder, int position, String item) {
				final TextView categoryTextView = holder.getView(R.id.tv_item_name);
				// The callback sets the label text; this class only styles it and wires the click
				// afterwards.
				itemListener.bindTitle(categoryTextView, position, item);

				categoryTextView.setTextColor(Color.WHITE);
				// A new random background is picked from the first four ringHeaderDrawables on
				// every bind, so a label's colour can change when it is rebound.
				categoryTextView.setBackgroundResource(VideoRingWallpaperTabActivity.ringHeaderDrawables[Math.abs(new Random().nextInt()) % 4]);

				holder.itemView.setOnClickListener(v -> {
					handleItemClick(position, item, v);
				});
			}

			private void handleItemClick(int position, String item, View v) {
				// Only the position and item reach the callback; the first two arguments are null.
				itemListener.onItemClick(null, null, position, item);
			}

			@Override
			public boolean areContentsTheSame(String oldData, String newData) {
				try {
					// A null oldData throws inside equals; the exception is caught and the items
					// count as different.
					return oldData.equals(newData);
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			public boolean areItemsTheSame(String oldData, String newData) {
				try {
					return oldData.equals(newData);
				} catch (Exception e) {
					return false;
				}
			}
		});

		// The string is split on single spaces: "pop rock jazz" gives three labels, while doubled
		// spaces give empty entries.
		String[] split = items.split(" ");
		List<String> items2 = new ArrayList<>();
		Arrays.asList(split)
				.forEach(it -> items2.add(it));

		adapter.setItems(items2);

		// The decoration is added only once, so repeated setup does not stack the gaps; it adds 10
		// px on the left and right and nothing above or below.
		if (recyclerView.getItemDecorationCount() == 0) {
			recyclerView.addItemDecoration(new SpaceItemDecoration(10, 10, 0, 0));
		}

		recyclerView.setLayoutManager(new FlowLayoutManager(getContext(), false));
		recyclerView.setAdapter(adapter);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
