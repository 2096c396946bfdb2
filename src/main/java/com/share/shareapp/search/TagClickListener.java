/*
 * Callback that InnTagView invokes with the TagItem of a tapped tag.
 */
package com.share.shareapp.search;

public abstract interface TagClickListener
{
  public abstract void onTagClick(TagItem tagItem);
}
