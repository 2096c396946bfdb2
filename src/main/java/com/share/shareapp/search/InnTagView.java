/*
 * Tag cloud that shows the first seven tags of a list across three horizontal lines. The lines are
 * inflated in onFinishInflate, so the view works only when inflated from XML. setTags then clears
 * the lines and refills them in one of four fixed arrangements picked at random, storing each tag
 * view by index in tagViews. Tapping a tag passes its TagItem to the registered TagClickListener
 * and hides the selection icon on the other tags. setSelectView shows the icon on one index and
 * hides it on the rest.
 */
package com.share.shareapp.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

public class InnTagView extends LinearLayout {

    /**
     * TagItem uses this as its default normal fill.
     */
    public final static int SELECTED_COLOR = Color.parseColor("#00BFFF");
    /**
     * TagItem uses this as its default pressed fill.
     */
    public final static int NORMAL_COLOR = Color.parseColor("#88363636");


    private Context context;
    /**
     * Holds the three LinearLayouts made by initLines and stays null until onFinishInflate.
     */
    private List lines;
    /**
     * Expected to hold TagItem objects, because the fill methods cast indexes 0 to 6 to TagItem.
     */
    private List tags;

    private LayoutAnimationController layoutAnimation;
    /**
     * Slot i holds the view built for tags.get(i). Every arrangement fills all seven slots, so
     * each refill overwrites them.
     */
    private View[] tagViews = new View[7];
    private TagClickListener clickListener;

    public InnTagView(Context context) {
        super(context);
        this.context = context;
    }

    public InnTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public InnTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        this.context = context;
    }

    /**
     * Inflates one tag into the given line, using the alternate item layout when the flag is true.
     * It gives the tag a background built from the item's colours, stores the TagItem as the
     * view's tag and adds the view to the line. The caller keeps the returned view in tagViews.
     */
    private View createTagView(final TagItem tagItem, LinearLayout line, Boolean useAlternateLayout) {

        FrameLayout tagView =null;
        if (useAlternateLayout.booleanValue())
        {
            // Inflating with the line as parent but without attaching gives the view the line's
            // layout params; it is added to the line explicitly below.
            tagView = (FrameLayout) LayoutInflater.from(this.context).inflate(R.layout.inntagview_item2, line, false);
        }
        else {
            tagView = (FrameLayout) LayoutInflater.from(this.context).inflate(R.layout.inntagview_item, line, false);
        }



        int sdk = Build.VERSION.SDK_INT;
        // View.setBackground exists only from API 16, so older devices get no custom background
        // here.
        if (sdk >= 16)
        {

            tagView.setBackground(createTagBackground(tagItem));
        }


        // The click handler reads the TagItem back from this tag instead of capturing it.
        tagView.setTag(tagItem);
        tagView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if ((clickListener != null) && (clickListener instanceof TagClickListener))
                {
                    if (v != null)
                    {
                        Object tag = v.getTag();
                        if ((tag != null) && ((tag instanceof TagItem)))
                        {
                            TagItem clickedItem = (TagItem) tag;
                            // The tapped view is attached to the item so the listener can reach
                            // it.
                            clickedItem.view = v;
                            clickListener.onTagClick(clickedItem);
                        }

                        // hide the selection mark on all other tags
                        for (int i = 0; i < 7; i++) {
                            // This compares the item's position with each slot index, so position
                            // must equal the tag's index in tags for its own icon to stay. The
                            // tapped tag's icon is not made visible here.
                            if ((((TagItem) tag).position != i) && (tagViews[i] != null) && (tagViews[i].findViewById(R.id.select_icon) != null))
                            {
                                tagViews[i].findViewById(R.id.select_icon).setVisibility(View.GONE);


                            }
                        }
                    }
                }
            }
        });

        TextView textView = tagView.findViewById(R.id.tv_tag_item_contain);
        textView.setText(tagItem.getText());
        line.addView(tagView);
        return tagView;
    }

    private void fillLayoutVariant1(int lineIndex, LinearLayout line) {
        switch (lineIndex) {
            case 0:
                this.tagViews[0] = createTagView((TagItem) this.tags.get(0), line, Boolean.valueOf(false));
                this.tagViews[1] = createTagView((TagItem) this.tags.get(1), line, Boolean.valueOf(true));
                return;
            case 1:
                this.tagViews[2] = createTagView((TagItem) this.tags.get(2), line, Boolean.valueOf(true));
                this.tagViews[3] = createTagView((TagItem) this.tags.get(3), line, Boolean.valueOf(false));
                return;
            case 2:
                this.tagViews[4] = createTagView((TagItem) this.tags.get(4), line, Boolean.valueOf(false));
                this.tagViews[5] = createTagView((TagItem) this.tags.get(5), line, Boolean.valueOf(false));
                this.tagViews[6] = createTagView((TagItem) this.tags.get(6), line, Boolean.valueOf(false));
                return;
            // Line indexes above 2 get no tags, since initLines creates only three lines.
            default:

        }
    }

    /**
     * Uses the same 2, 2, 3 split as arrangement 1, but tags 0 and 3 use the alternate layout.
     */
    private void fillLayoutVariant2(int lineIndex, LinearLayout line) {
        switch (lineIndex) {
            case 0:
                this.tagViews[0] = createTagView((TagItem) this.tags.get(0), line, Boolean.valueOf(true));
                this.tagViews[1] = createTagView((TagItem) this.tags.get(1), line, Boolean.valueOf(false));
                return;
            case 1:
                this.tagViews[2] = createTagView((TagItem) this.tags.get(2), line, Boolean.valueOf(false));
                this.tagViews[3] = createTagView((TagItem) this.tags.get(3), line, Boolean.valueOf(true));
                return;
            case 2:
                this.tagViews[4] = createTagView((TagItem) this.tags.get(4), line, Boolean.valueOf(false));
                this.tagViews[5] = createTagView((TagItem) this.tags.get(5), line, Boolean.valueOf(false));
                this.tagViews[6] = createTagView((TagItem) this.tags.get(6), line, Boolean.valueOf(false));
                return;
            default:

        }
    }

    /**
     * A 2, 3, 2 split in which tags 0 and 6 use the alternate layout.
     */
    private void fillLayoutVariant3(int i, LinearLayout linearLayout) {
        switch (i) {
            case 0:
                this.tagViews[0] = createTagView((TagItem) this.tags.get(0), linearLayout, Boolean.valueOf(true));
                this.tagViews[1] = createTagView((TagItem) this.tags.get(1), linearLayout, Boolean.valueOf(false));
                return;
            case 1:
                this.tagViews[2] = createTagView((TagItem) this.tags.get(2), linearLayout, Boolean.valueOf(false));
                this.tagViews[3] = createTagView((TagItem) this.tags.get(3), linearLayout, Boolean.valueOf(false));
                this.tagViews[4] = createTagView((TagItem) this.tags.get(4), linearLayout, Boolean.valueOf(false));
                return;
            case 2:
                this.tagViews[5] = createTagView((TagItem) this.tags.get(5), linearLayout, Boolean.valueOf(false));
                this.tagViews[6] = createTagView((TagItem) this.tags.get(6), linearLayout, Boolean.valueOf(true));
                return;
            default:

        }
    }

    /**
     * A 3, 2, 2 split in which tags 3 and 6 use the alternate layout.
     */
    private void fillLayoutVariant4(int lineIndex, LinearLayout line) {
        switch (lineIndex) {
            case 0:
                this.tagViews[0] = createTagView((TagItem) this.tags.get(0), line, Boolean.valueOf(false));
                this.tagViews[1] = createTagView((TagItem) this.tags.get(1), line, Boolean.valueOf(false));
                this.tagViews[2] = createTagView((TagItem) this.tags.get(2), line, Boolean.valueOf(false));
                return;
            case 1:
                this.tagViews[3] = createTagView((TagItem) this.tags.get(3), line, Boolean.valueOf(true));
                this.tagViews[4] = createTagView((TagItem) this.tags.get(4), line, Boolean.valueOf(false));
                return;
            case 2:
                this.tagViews[5] = createTagView((TagItem) this.tags.get(5), line, Boolean.valueOf(false));
                this.tagViews[6] = createTagView((TagItem) this.tags.get(6), line, Boolean.valueOf(true));
                return;
            default:

        }
    }

    /**
     * State lists match their entries in order, and the empty state set matches any state. It must
     * therefore be added last, or the first entry would never be used.
     */
    private StateListDrawable createTagBackground(TagItem tagItem) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        int[] arrayOfInt1 = new int[1];
        arrayOfInt1[0] = 16842919;
        stateListDrawable.addState(arrayOfInt1, createDrawable(tagItem.getPressedColor(), tagItem.getCornerRadius()));
        int[] arrayOfInt2 = new int[0];
        stateListDrawable.addState(arrayOfInt2, createDrawable(tagItem.getNormalColor(), tagItem.getCornerRadius()));


        return stateListDrawable;

    }

    private Drawable createDrawable(int color, int cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The radius is in pixels, so TagItem's default of 5 is not scaled for screen density.
        drawable.setCornerRadius(cornerRadius);

        return drawable;
    }

    private void initLines() {
        // One controller, built from the appear animation, is shared by all three lines.
        this.layoutAnimation = new LayoutAnimationController(AnimationUtils.loadAnimation(getContext(), R.anim.innjoo_hot_word_appear));
        this.layoutAnimation.setOrder(2);
        this.lines = new ArrayList();
        for (int i = 0; i < 3; i++) {
            View line = LayoutInflater.from(this.context).inflate(R.layout.inntagview_line, this, false);
            addView(line);
            this.lines.add((LinearLayout) line);
        }
    }

    private void fillTags() {
        // Nothing happens until the lines exist and tags holds at least seven TagItems. Every
        // variant reads indexes 0–6, so tags must hold at least seven TagItems.
        if ((this.lines != null) && (this.lines.size() > 0) && (this.tags != null) && (this.tags.size() >= 7)) {
            // pick one of the four layouts at random
            int i = (int) (1.0D + 4.0D * Math.random());
            // The arrangement is chosen once, before this loop, so all three lines follow the same
            // one.
            for (int j = 0; j < this.lines.size(); j++) {
                LinearLayout line = (LinearLayout) this.lines.get(j);
                if (line == null) {
                    continue;
                }
                // Clearing first means that repeated setTags calls replace the tags rather than
                // add to them.
                line.removeAllViews();
                line.setLayoutAnimation(this.layoutAnimation);
                // i lies between 1 and 4 because Math.random() is in [0, 1). For example, 0.6
                // gives 1 + 2.4 = 3.4, which casts to 3, so arrangement 3 is used.
                switch (i) {
                    case 1:
                        fillLayoutVariant1(j, line);
                        break;
                    case 2:
                        fillLayoutVariant2(j, line);
                        break;
                    case 3:
                        fillLayoutVariant3(j, line);
                        break;
                    case 4:
                        fillLayoutVariant4(j, line);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public TagClickListener getInnTagClickListem() {
        return this.clickListener;
    }

    public List getTags() {
        return this.tags;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lines are created only here, so a view built in code has no lines, and setTags
        // leaves it empty.
        initLines();
    }

    public void setInnTagClickListem(TagClickListener listener) {
        this.clickListener = listener;
    }

    public void setTags(List tags) {
        this.tags = tags;
        // Tags must be set after inflation finishes. If set earlier, fillTags finds no lines and
        // does nothing, and onFinishInflate does not fill them later.
        fillTags();
    }

    /**
     * Shows the selection icon only on slot position and hides it on the others. A position
     * outside 0 to 6 hides every icon, and slots with no view or icon are skipped.
     */
    public void setSelectView(int position) {
        for (int i = 0; i < 7; i++) {
            if ((tagViews[i] == null) || (tagViews[i].findViewById(R.id.select_icon) == null)) {
                continue;
            }
            if (i != position) {
                tagViews[i].findViewById(R.id.select_icon).setVisibility(View.GONE);
            } else {
                tagViews[i].findViewById(R.id.select_icon).setVisibility(View.VISIBLE);
            }
        }
    }
}
