/*
 * Holds one desktop page: a 5-row, 4-column occupancy grid and the icons on it, kept in step as
 * icons are added and removed by cell, and drawn in list order each under its own pushed matrix.
 */
package com.allarel.carousel;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import com.allarel.opengl.item.AppIcon;
import com.share.shareapp.log.EventReporter;

public class ScreenPage {
 
    /**
     * Indexed [row][column]; ScreenCarousel.dropSelectedItem also edits it directly.
     */
    public boolean[][] occupied;
 
 
    private List<AppIcon> items;   
 
  
    public ScreenPage()  {
    occupied = new boolean[5][4];
    items = new ArrayList<AppIcon>();
    }
    
    /**
     * Afterwards draw, addItem and the removes only report an error on the null fields.
     */
    public void release() {
		try {
			occupied = null;
			items = null;
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}
     
    public void draw(GL10 gl) {
    	try {
			for (AppIcon icon:items){
				gl.glPushMatrix();
				try {
					icon.draw(gl);
				} catch (Exception e) {
					EventReporter.reportError(e);
				}
				
				 gl.glPopMatrix();
			}
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
    }
 
 
    public void addItem(AppIcon item) {
	    	try {
				// A second icon for a taken cell is logged and not added.
				if(occupied[item.row][item.column]) {
					Log.d("MainSurface", "item info "+item.appInfo2);
					new Exception("MainSurface add double time").printStackTrace();
					return;
				}
				occupied[item.row][item.column]=true;
				items.add(item);
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
	}
    
    /**
     * Removes every icon in the item's cell, not only this object.
     */
    public void removeItem(AppIcon item) {
    	if(item == null)return;
    	try {
    		occupied[item.row][item.column]=false;
    		Iterator<AppIcon> iterator=items.iterator();
    		while (iterator.hasNext()){
    			AppIcon icon=iterator.next();
    			if (icon.row==item.row && icon.column==item.column) iterator.remove();
    		}
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
    }
    
    public void removeItemAt(int index) {
		try {
			// Index 9 is row 2, column 1.
			int row=index/4;
			int col=index%4;
			occupied[row][col]=false;
			Iterator<AppIcon> iterator=items.iterator();
			while (iterator.hasNext()){
				AppIcon icon=iterator.next();
				if (icon.row==row && icon.column==col) iterator.remove();
			}
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
    }
     
    /**
     * Returns the live list itself, so callers see later changes.
     */
    public List<AppIcon> getItems() {
    	try {
			return items;
		} catch (Exception e) {
			EventReporter.reportError(e);
			
		}
    	return null;
    }
    
    public AppIcon findItemById(int index){
    	try {
			for (AppIcon icon:items){
				// First match wins; null when none.
				if (icon.index==index) return icon;
			}
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
    	return null;
    	
    }
}
