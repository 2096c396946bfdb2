/*
 * Shows seven tags in three rows inside a vertical LinearLayout. Once inflated, onFinishInflate
 * builds the three empty row layouts; setTags then stores the list and picks one of four
 * arrangements at random, inflating one item view per tag into the rows. Each item view is
 * recorded in tagViews by slot, so the click handler and setSelectView can show or hide every
 * tag's select icon. setTags only takes effect after inflation has created the rows and when at
 * least seven tags are given.
 */
package com.common.tool.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.edge_screen_song.R;

import java.util.ArrayList;
import java.util.List;

// 热门Tag标签view
public class InnTagView extends LinearLayout {
	public final static int MASK_COLOR = Color.parseColor("#88363636");
	public final static int HIGHLIGHT_COLOR = Color.parseColor("#00BFFF");

	/**
	 * When null, tapping a tag does nothing: no callback, and no icon changes.
	 */
	private InnTagClickListener tagClickListener;
	// 当前整个view的标签信息
	private List tags;
	// 二级view
	private List lines;
	// 三级view
	private View[] tagViews = new View[7];
	// 动画控制器
	private LayoutAnimationController layoutAnimation;
	/**
	 * Kept from the constructor and used to get the LayoutInflater for rows and items.
	 */
	private Context context;

	/*
	 * =================================================== Inner Methods
	 * ===================================================
	 */
	public InnTagView(Context context) {
		super(context);
		this.context = context;
	}

	public InnTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public InnTagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * 创建单个标签view
	 */
	private View createTagView(InnTag tag, LinearLayout lineView,
			Boolean ishighlight) {
		int resID;
		// 是否高亮
		if (ishighlight) {
			resID = R.layout.inntagview_item2;
		} else {
			resID = R.layout.inntagview_item;
		}
		FrameLayout hotWordItem = (FrameLayout) LayoutInflater.from(context)
				.inflate(resID, lineView, false);
		// setBackground exists only from API 16, so older devices keep the background from the
		// item layout.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			hotWordItem.setBackground(createTagBackground(tag));
		}
		// The InnTag is stored on the view so the shared click handler can get it back from
		// whichever view was tapped.
		hotWordItem.setTag(tag);

		// 填充字体容器内容
		TextView tv_tag_item_contain = (TextView) hotWordItem
				.findViewById(R.id.tv_tag_item_contain);
		tv_tag_item_contain.setText(tag.getText());
		boolean b = Boolean.FALSE;
		if (b) {
			tv_tag_item_contain.setTypeface(null);
		}

		// 点击时回调监听器，并隐藏其他标签的选中图标
		hotWordItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tagClickListener != null
						&& tagClickListener instanceof InnTagClickListener) {
					// 点击了所载view
					if (v != null) {
						// This returns the InnTag set above, and its view field is filled in
						// before the callback so the listener can reach the tapped view.
						Object tag = v.getTag();
						if (tag != null && tag instanceof InnTag) {

							InnTag innTag = (InnTag) tag;
							innTag.view = v;
							((InnTagClickListener) tagClickListener)
									.onTagClick(innTag);
						}
						// Hides the select icon on every recorded tag whose slot differs from the
						// tapped tag's index field, and leaves the tapped tag's icon as it is.
						for (int i = 0; i < 7; i++) {
							if (((InnTag) tag).index != i && tagViews[i] != null) {
								if (tagViews[i].findViewById(R.id.select_icon) != null) {
									tagViews[i].findViewById(R.id.select_icon)
											.setVisibility(View.GONE);
								}
							}
						}
					}

				}
			}
		});
		lineView.addView(hotWordItem);
		return hotWordItem;
	}

	/** 根据标签数据创建标签颜色状态 */
	private StateListDrawable createTagBackground(InnTag tag) {
		StateListDrawable bg = new StateListDrawable();
		int normalColor = tag.getNormalColor(); // normal时背景色
		int pressedColor = tag.getPressedColor(); // press时背景色

		GradientDrawable normal = new GradientDrawable();
		normal.setColor(normalColor);
		normal.setCornerRadius(tag.getCornerRadius());

		GradientDrawable pressed = new GradientDrawable();
		pressed.setColor(pressedColor);
		pressed.setCornerRadius(tag.getCornerRadius());

		// StateListDrawable uses the first state that matches, and the empty set matches
		// everything, so the pressed state has to be added first or it would never show.
		bg.addState(new int[] { android.R.attr.state_pressed }, pressed);
		bg.addState(new int[] {}, normal);
		return bg;
	}

	/**
	 * 第一种排列方式：每行：2 2 3
	 */
	private void fillLineStyle1(int i, LinearLayout lineView) {
		// Row i takes tags 0-1, 2-3 or 4-6 in list order; only the highlighted positions differ
		// between styles, here tags 1 and 2.
		switch (i) {
		case 0:
			tagViews[0] = createTagView((InnTag) tags.get(0), lineView,
					Boolean.FALSE);
			tagViews[1] = createTagView((InnTag) tags.get(1), lineView,
					Boolean.TRUE);
			break;
		case 1:
			tagViews[2] = createTagView((InnTag) tags.get(2), lineView,
					Boolean.TRUE);
			tagViews[3] = createTagView((InnTag) tags.get(3), lineView,
					Boolean.FALSE);
			break;
		case 2:
			tagViews[4] = createTagView((InnTag) tags.get(4), lineView,
					Boolean.FALSE);
			tagViews[5] = createTagView((InnTag) tags.get(5), lineView,
					Boolean.FALSE);
			tagViews[6] = createTagView((InnTag) tags.get(6), lineView,
					Boolean.FALSE);
			break;
		default:
			break;
		}
	}

	/**
	 * 第二种排列方式：每行：2 2 3
	 */
	private void fillLineStyle2(int i, LinearLayout lineView) {
		// Same rows as style 1, but tags 0 and 3 are highlighted.
		switch (i) {
		case 0:
			tagViews[0] = createTagView((InnTag) tags.get(0), lineView,
					Boolean.TRUE);
			tagViews[1] = createTagView((InnTag) tags.get(1), lineView,
					Boolean.FALSE);
			break;
		case 1:
			tagViews[2] = createTagView((InnTag) tags.get(2), lineView,
					Boolean.FALSE);
			tagViews[3] = createTagView((InnTag) tags.get(3), lineView,
					Boolean.TRUE);
			break;
		case 2:
			tagViews[4] = createTagView((InnTag) tags.get(4), lineView,
					Boolean.FALSE);
			tagViews[5] = createTagView((InnTag) tags.get(5), lineView,
					Boolean.FALSE);
			tagViews[6] = createTagView((InnTag) tags.get(6), lineView,
					Boolean.FALSE);
			break;
		default:
			break;
		}
	}

	/**
	 * 第三种排列方式：每行：2 3 2
	 */
	private void fillLineStyle3(int i, LinearLayout lineView) {
		// Rows hold 2, 3 and 2 tags, with tags 0 and 6 highlighted.
		switch (i) {
		case 0:
			tagViews[0] = createTagView((InnTag) tags.get(0), lineView,
					Boolean.TRUE);
			tagViews[1] = createTagView((InnTag) tags.get(1), lineView,
					Boolean.FALSE);
			break;
		case 1:
			tagViews[2] = createTagView((InnTag) tags.get(2), lineView,
					Boolean.FALSE);
			tagViews[3] = createTagView((InnTag) tags.get(3), lineView,
					Boolean.FALSE);
			tagViews[4] = createTagView((InnTag) tags.get(4), lineView,
					Boolean.FALSE);
			break;
		case 2:
			tagViews[5] = createTagView((InnTag) tags.get(5), lineView,
					Boolean.FALSE);
			tagViews[6] = createTagView((InnTag) tags.get(6), lineView,
					Boolean.TRUE);
			break;
		default:
			break;
		}
	}

	/**
	 * 第四种排列方式：每行：3 2 2
	 */
	private void fillLineStyle4(int i, LinearLayout lineView) {
		// Rows hold 3, 2 and 2 tags, with tags 3 and 6 highlighted.
		switch (i) {
		case 0:
			tagViews[0] = createTagView((InnTag) tags.get(0), lineView,
					Boolean.FALSE);
			tagViews[1] = createTagView((InnTag) tags.get(1), lineView,
					Boolean.FALSE);
			tagViews[2] = createTagView((InnTag) tags.get(2), lineView,
					Boolean.FALSE);
			break;
		case 1:
			tagViews[3] = createTagView((InnTag) tags.get(3), lineView,
					Boolean.TRUE);
			tagViews[4] = createTagView((InnTag) tags.get(4), lineView,
					Boolean.FALSE);
			break;
		case 2:
			tagViews[5] = createTagView((InnTag) tags.get(5), lineView,
					Boolean.FALSE);
			tagViews[6] = createTagView((InnTag) tags.get(6), lineView,
					Boolean.TRUE);
			break;
		default:
			break;
		}
	}

	/**
	 * 标签栏初始化
	 */
	private void initLines() {
		// One animation controller is shared by all rows; random order makes the items in a row
		// appear in a shuffled sequence.
		layoutAnimation = new LayoutAnimationController(
				AnimationUtils.loadAnimation(getContext(),
						R.anim.innjoo_hot_word_appear));
		layoutAnimation.setOrder(LayoutAnimationController.ORDER_RANDOM);
		lines = new ArrayList();
		// 3--行数
		for (int i = 0; i < 3; i++) {
			// Inflating with this view as parent but not attaching keeps the row's layout params
			// from its XML; the row is then added by hand.
			View inntagview_line = LayoutInflater.from(context).inflate(
					R.layout.inntagview_line, InnTagView.this, false);
			addView(inntagview_line);
			lines.add((LinearLayout) inntagview_line);
		}
	}

	/**
	 * 根据随机值选择Tag排列方式。
	 */
	private void fillLinesRandomly() {
		// 安全检查
		if (lines == null || lines.size() <= 0 || tags == null
				|| tags.size() < tagViews.length) {
			// Needs the rows from initLines and at least seven tags, because the fill methods read
			// indices 0 to 6; otherwise nothing is drawn.
			return;
		}
		// Math.random() is in [0,1), so the value lies in [1,5) and truncates to 1-4. For example,
		// 0.6 gives 3.4, which becomes style 3.
		int seed = (int) (1 + 4 * Math.random());
		for (int i = 0; i < lines.size(); i++) {
			LinearLayout line = (LinearLayout) lines.get(i);
			if (line != null) {
				// Clearing first means a second setTags replaces the old tags instead of adding to
				// them.
				line.removeAllViews();
				line.setLayoutAnimation(layoutAnimation);
				// The same seed is used for all three rows, so the rows together form one complete
				// arrangement.
				switch (seed) {
				case 1:
					fillLineStyle1(i, line);
					break;
				case 2:
					fillLineStyle2(i, line);
					break;
				case 3:
					fillLineStyle3(i, line);
					break;
				case 4:
					fillLineStyle4(i, line);
					break;
				default:
					break;
				}
			}
		}
	}

	/*
	 * =================================================== GT Methods
	 * ===================================================
	 */
	public InnTagClickListener getInnTagClickListem() {
		return tagClickListener;
	}

	public List getTags() {
		return tags;
	}

	/*
	 * =================================================== Override Methods
	 * ===================================================
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The rows are built here, so calling setTags before inflation finishes finds lines null
		// and draws nothing.
		initLines();
	}

	/*
	 * =================================================== Public Methods
	 * ===================================================
	 */
	public void setInnTagClickListem(InnTagClickListener clickListom) {
		this.tagClickListener = clickListom;
	}

	public void setTags(List tags) {
		this.tags = tags;
		// Each call picks a new random arrangement.
		fillLinesRandomly();
	}

	/** 设置选中那一项 */
	public void setSelectView(int position) {
		// A position outside 0-6 hides every icon. Slots with no view, or views without a
		// select_icon, are skipped.
		for (int i = 0; i < 7; i++) {
			if (tagViews[i] != null) {
				if (tagViews[i].findViewById(R.id.select_icon) != null) {
					if (i != position) {
						tagViews[i].findViewById(R.id.select_icon)
								.setVisibility(View.GONE);
					} else {
						tagViews[i].findViewById(R.id.select_icon)
								.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
}
