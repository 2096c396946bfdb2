/*
 * Binds a list of EntertainmentData to image rows held in MyViewHolder: each item's main filename
 * goes through the caller's UrlResolver, and ImageLoader loads the result into the row's parallax
 * image. All rows share one click listener. Any exception while binding or counting goes to
 * EventReporter instead of propagating.
 */
package com.share.shareapp.recycleview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.share.shareapp.glide.ImageLoader;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;
import com.video.bean.EntertainmentData;

import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;

	View.OnClickListener clickListener;

	UrlResolver urlResolver;

	/**
	 * Overwritten on every bind, so it holds the last item bound, not any particular visible row.
	 */
	EntertainmentData currentItem;

	List<EntertainmentData> items;

	public MyAdapter(Context context, List<EntertainmentData> items, View.OnClickListener clickListener, UrlResolver urlResolver) {
		this.context = context;
		this.items = items;
		this.clickListener = clickListener;
		this.urlResolver = urlResolver;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_recycle, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		try {
			// A position past the end binds nothing, for example position 5 with four items.
			if (items == null || position + 1 > items.size()) {
				return;
			}
			MyViewHolder viewHolder = (MyViewHolder) holder;
			// The shared listener can read the row index back from this tag.
			viewHolder.itemView.setTag(position);
			viewHolder.itemView.setOnClickListener(clickListener);
			viewHolder.image.reset();
			currentItem = items.get(position);
			ImageLoader.getInstance().load(urlResolver.resolveUrl(currentItem.main), viewHolder.image);
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}

	@Override
	public int getItemCount() {
		try {
			if (items != null) {
				return items.size();
			}
			return 0;
		} catch (Exception s) {
			EventReporter.reportError(s);
			return 0;
		}
	}

	public interface UrlResolver {
		String resolveUrl(String filename);
	}
}
