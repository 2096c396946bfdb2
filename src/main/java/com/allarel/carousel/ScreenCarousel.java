/*
 * Places the desktop pages around a vertical ring, draws them with OpenGL ES, and handles picking
 * and dropping icons on the current page. updateLayout turns the page count and the static
 * currentIndex into slotScreens, sliceAngle and baseAngle, which both draw methods read each
 * frame, so they reflect currentIndex as of the last updateLayout call. The draw methods also run
 * a fade shared through DesktopConfig, setting, lowering and testing fadeAlpha and fadeFinished.
 * dropSelectedItem acts on DesktopConfig.selectedItem, the field selectItemAt fills.
 */
package com.allarel.carousel;

import java.nio.Buffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import com.allarel.model.AppDataManager;
import com.allarel.opengl.GlQuad;
import com.allarel.opengl.item.AppIcon;
import com.allarel.util.DesktopConfig;
import com.share.shareapp.log.EventReporter;

public class ScreenCarousel {
 
    /**
     * Position in this list is the page's screen id minus 100, as addItemToScreen and getScreen2
     * map it.
     */
    public ArrayList<ScreenPage> screens=new ArrayList<ScreenPage>();   
    /**
     * Static, so every carousel instance shares one current page.
     */
    public static int currentIndex;
    public int screenCount;
 
    // shared slot counter used by the layout and draw loops
    int slotIndex;
 
    public float angleStep = 90.0f;
    public float baseAngle = 0.0f;
    public float extraAngle = 0.0f;
 
    /**
     * Page index shown in each ring slot; slot i is drawn at -sliceAngle*i degrees around Y.
     */
    public int[] slotScreens = new int[4];
 
    public int visibleCount=0;

    public int sliceAngle=90;
 
    public float radius;
 
    public  float outerRadius;
 
 
    public ScreenCarousel() {
        try {
            ScreenPage s1 = new ScreenPage();
            ScreenPage s2 = new ScreenPage();
            screens.add(s1);
            screens.add(s2); 
            updateLayout();

            // Chosen so a page of half-width halfWidth spans 60 degrees seen from the centre:
            // halfWidth 240 gives about 415.7.
            radius=(float)(DesktopConfig.halfWidth/Math.tan(Math.toRadians(30)));
            
            outerRadius = radius * 1.25f;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

    }
 
    /**
     * With four or more pages only four are placed, a quarter turn apart, and the slots follow
     * currentIndex while baseAngle stays 0; with fewer, each page keeps its own slot and baseAngle
     * turns the ring instead.
     */
    public void updateLayout() {
        screenCount=screens.size();
        angleStep=360.0f/screenCount;
        if (screenCount>=4){
        	visibleCount=4;
        	sliceAngle=90;
        }else{
        	visibleCount=screenCount;
        	sliceAngle=(int)angleStep;
        }
       
 
        if (visibleCount >= 4) {
            
            slotScreens[0] = currentIndex;
            baseAngle = 0.0f; 
            slotScreens[1] = (currentIndex + 1) % screenCount;
            slotScreens[2] = (currentIndex + 2) % screenCount;
            // Wraps to the last page: 5 pages with currentIndex 0 give slots 0, 1, 2 and 4.
            slotScreens[3] = (currentIndex - 1) < 0 ? ((currentIndex - 1) +screenCount)
                                                        : (currentIndex - 1);
        } else {
          
            // For example 3 pages give sliceAngle 120, and currentIndex 2 gives baseAngle 240.
            baseAngle = currentIndex *sliceAngle;
            for (slotIndex = 0; slotIndex < screenCount; slotIndex++) {
                slotScreens[slotIndex] = slotIndex;
            }
        }
    }
    
    
    /**
     * Meant as the last call, since slotScreens becomes null; a failing page is reported and the
     * rest are still released.
     */
    public void release() {
    	try {
			slotScreens = null;
			for (ScreenPage s : screens) {
				try {
					s.release();
				} catch (Exception e) {
					EventReporter.reportError(e);
				}
			}
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}
    
    
    
    /**
     * Hit-tests a touch in screen pixels against the current page's icons and, outside carousel
     * mode, selects the first hit by raising it to offsetZ 5.
     */
    public boolean selectItemAt(float x, float y){
    	try {
			for (AppIcon icon:screens.get(ScreenCarousel.currentIndex).getItems()){
				if (icon==null) continue;
				// Converts to centre-origin coordinates with y up and tests a square of half-side
				// halfWidth/6 on both axes: with halfWidth 240, an icon at offsetX 0 is hit for x
				// between 200 and 280.
				if ((x-DesktopConfig.halfWidth)>icon.offsetX-DesktopConfig.halfWidth/6.0f
						&& (x-DesktopConfig.halfWidth)<icon.offsetX+DesktopConfig.halfWidth/6.0f
						&& (-y+DesktopConfig.halfHeight)>icon.offsetY-DesktopConfig.halfWidth/6.0f
						&& (-y+DesktopConfig.halfHeight)<icon.offsetY+DesktopConfig.halfWidth/6.0f) {
					if (!DesktopConfig.carouselMode){
						DesktopConfig.itemSelected=true;
						DesktopConfig.selectedItem=icon;
						icon.offsetZ=5f;
						break;
					}
				}			
			}
			// Returns the global flag, so a selection set before this call also yields true.
			return DesktopConfig.itemSelected;
		} catch (Exception e) {
			EventReporter.reportError(e);
			return false;
		}
    		
    }
    
    
    /**
     * Puts the selected icon on the current page's 5-by-4 grid: into an empty cell, by swapping
     * with the occupant of a filled cell, or, outside the grid, back at its own index.
     */
    public void dropSelectedItem() {
			synchronized (this) {
				try {
					// Row counts down from 0.9 of halfHeight, column right from the left edge; the
					// int cast truncates toward zero, so -0.5 still gives 0. With halfWidth 240,
					// cellWidth 120 and offsetX -100, col is 140/120 = 1.
					int row=(int)((-((AppIcon) DesktopConfig.selectedItem).offsetY+DesktopConfig.halfHeight*0.9f)/AppIcon.cellHeight);
					int col=(int)((((AppIcon) DesktopConfig.selectedItem).offsetX-(-DesktopConfig.halfWidth))/AppIcon.cellWidth);
					((AppIcon) DesktopConfig.selectedItem).offsetZ=0.0f;
					if (row >=0 && row< 5 
							&& col>=0 && col<4
							&& !ScreenCarousel.this.screens.get(currentIndex).occupied[row][col]){
							// The previous cell comes from row and column read before setIndex is
							// called.
							int oldRow = ((AppIcon) DesktopConfig.selectedItem).row;
							int oldCol = ((AppIcon) DesktopConfig.selectedItem).column;
							ScreenCarousel.this.screens.get(currentIndex).occupied[oldRow][oldCol]=false;
							((AppIcon) DesktopConfig.selectedItem).setIndex(row * 4 + col);
							ScreenCarousel.this.screens.get(currentIndex).occupied[row][col] = true;
							if (DesktopConfig.selectedItem instanceof AppIcon) {
								AppIcon si = (AppIcon) DesktopConfig.selectedItem;
								// Only item types 0 and 2 with app data have the move saved,
								// within the same screen.
								if (si.itemType == 0
										|| si.itemType == 2) {
									if (si.appInfo2 != null) {
										int fromScreen = si.appInfo2.getScreen();
										int fromPosition = si.appInfo2.getPosition();
										si.appInfo2.setPosition(si.index);
										AppDataManager.getInstance().appShortCutMove(fromScreen, fromPosition,
												fromScreen, si.index);
									}
								}
							}
					}else if (row >=0 && row< 5 
							&& col>=0 && col<4 
							&& ScreenCarousel.this.screens.get(currentIndex).occupied[row][col] ){
							// Filled cell, the icon's own included: the two icons exchange
							// indices, and when both have app data the move is saved with
							// positions read after setIndex. If no icon carries the target index,
							// nothing changes.
							ScreenPage o = ScreenCarousel.this.screens.get(currentIndex);
							int toIndex=row * 4 + col;
							AppIcon icon2=o.findItemById(toIndex);
							if (icon2==null){
								return;
							}
							icon2.setIndex(((AppIcon) DesktopConfig.selectedItem).index);
							((AppIcon) DesktopConfig.selectedItem).setIndex(toIndex);
							
							if (icon2.appInfo2==null){
								return;
							}else if (DesktopConfig.selectedItem==null||((AppIcon) DesktopConfig.selectedItem).appInfo2==null){
								return;
							}else{
								AppDataManager.getInstance().appShortCutMove(
										icon2.appInfo2.getScreen(), 
										icon2.appInfo2.getPosition(),
										((AppIcon) DesktopConfig.selectedItem).appInfo2.getScreen(), 
										((AppIcon) DesktopConfig.selectedItem).appInfo2.getPosition());
							}
					}else{
							((AppIcon) DesktopConfig.selectedItem).setIndex(((AppIcon) DesktopConfig.selectedItem).index);
					}
				} catch (Exception e) {
					EventReporter.reportError(e);
				}
			}
	}
    
    /**
     * Draws one frame: a background quad counter-rotated by angle2 so it does not spin, then each
     * slot turned by -sliceAngle*slot and pushed out by radius, so pages face outward.
     */
    public void drawCarousel(GL10 gl, GlQuad q,float angleX, float angle2) {
	    	try {
	    		if (DesktopConfig.fadeResetRequested) {
		         DesktopConfig.fadeAlpha=0;
		         DesktopConfig.fadeFinished=true;
		         DesktopConfig.fadeResetRequested=false;
		         DesktopConfig.touching=false;
		         DesktopConfig.fadeOutEnabled=true;
		        }
		        
		        if (!DesktopConfig.fadeFinished) {
		       	 // Writes fadeAlpha into every fourth value from index 3 to 23, only while a fade
		       	 // runs.
		       	 DesktopConfig.fadeColors[3] = DesktopConfig.fadeColors[7] = DesktopConfig.fadeColors[11] = DesktopConfig.fadeColors[15]
		                    = DesktopConfig.fadeColors[19] =DesktopConfig.fadeColors[23] =DesktopConfig.fadeAlpha;
		            try {
						DesktopConfig.fadeColorBuffer.put(DesktopConfig.fadeColors);
						((Buffer) DesktopConfig.fadeColorBuffer).position(0);
					} catch (Exception e) {
						EventReporter.reportError(e);
					}
		        }
		        gl.glPushMatrix();
		        gl.glRotatef(-angle2, 0, 1, 0);
		        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		        if (q != null) {
		       	 try {
						if (!DesktopConfig.fadeFinished&&DesktopConfig.carouselMode) {
							q.draw(gl);
						}
					} catch (Exception e) {
						EventReporter.reportError(e);
					}
		        }
		       
		        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		       
		      
		        gl.glPopMatrix();      
		      
		       
		        // Tilt and spin are applied outside any push, so they remain on the caller's
		        // matrix afterwards.
		        gl.glRotatef(angleX, 1, 0, 0);
		        gl.glRotatef(angle2, 0, 1, 0);
		        
		        for (slotIndex = 0; slotIndex < visibleCount; slotIndex++) {
		       	 
		       	 
		       	 
		            gl.glPushMatrix();
		           gl.glRotatef(-sliceAngle * slotIndex, 0, 1, 0);
		           gl.glTranslatef(0, 0, radius);
		             
		            // choose color array state and fade alpha for this slot
		            if (DesktopConfig.touching&&DesktopConfig.carouselMode) {		
		            	// Touching in carousel mode restarts the fade at full alpha each frame.
		            	gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		               DesktopConfig.fadeAlpha=0xFFFF;
		               DesktopConfig.fadeFinished=false;
		           }else if (DesktopConfig.touching&&!DesktopConfig.carouselMode) {	
		           	
		           	// Outside carousel mode only the current page's slot is drawn.
		           	if (slotScreens[slotIndex]!=ScreenCarousel.currentIndex) {
						gl.glPopMatrix();
						continue;
					}
		               
		               gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
					
				   }else if (!DesktopConfig.touching&&!DesktopConfig.carouselMode) {	
		           	
		           	if (slotScreens[slotIndex]!=ScreenCarousel.currentIndex) {
						gl.glPopMatrix();
						continue;
					}
		               
		               gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
					
				   
				   }else if (!DesktopConfig.fadeOutEnabled){
		              
		               gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		               DesktopConfig.fadeAlpha=0xFFFF;
		               DesktopConfig.fadeFinished=false;
		                	
		                 
		                    
		            }else if (DesktopConfig.fadeOutEnabled&&!DesktopConfig.touching&&slotScreens[slotIndex]!=ScreenCarousel.currentIndex){
		              
		                    // Non-current slots draw with the colour array while alpha is
		                    // non-zero, once more when it reaches 0, which ends the fade, and are
		                    // skipped after that.
		                    if (DesktopConfig.fadeAlpha!=0) {
		                   	 gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		                    }else if (!DesktopConfig.fadeFinished) {
		                   	 gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		                   	 DesktopConfig.fadeFinished=true;
		                   }else if (DesktopConfig.fadeFinished) {
		                   	gl.glPopMatrix();
		   				continue;
		               }
		                    
		            }else if (DesktopConfig.fadeOutEnabled&&!DesktopConfig.touching&&slotScreens[slotIndex]==ScreenCarousel.currentIndex){
		                gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		                
		                    
		            }
		             
		             
		             
		            
		             
		             
		            // A page that throws is reported and its matrix still popped below.
		            try {
		            	if (visibleCount<4) {
		            		screens.get(slotScreens[slotIndex]).draw(gl);;
		            	}else {
			           	 screens.get(slotScreens[slotIndex]).draw(gl);;
						}
					} catch (Exception e) {
						EventReporter.reportError(e);
					}
		            gl.glPopMatrix();
		        }
		        
		        // Lowered once per call, not per slot; below 2 it snaps to 0. fadeAlpha 3 with
		        // fadeStep 5 becomes -2 for one frame, then 0.
		        if (DesktopConfig.fadeAlpha>=2) {
		            DesktopConfig.fadeAlpha-=DesktopConfig.fadeStep;
		        }else {
		       	 DesktopConfig.fadeAlpha=0;
				}
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
	}
    
    
    /**
     * Same frame logic as drawCarousel, except every page is turned back after placement so all
     * share one orientation.
     */
    public void drawCarouselTilted(GL10 gl,GlQuad q, float angleX, float angle2) {
    	try {
			 if (DesktopConfig.fadeResetRequested) {
				 DesktopConfig.fadeAlpha=0;
				 DesktopConfig.fadeFinished=true;
				 DesktopConfig.fadeResetRequested=false;
				 DesktopConfig.touching=false;
				 DesktopConfig.fadeOutEnabled=true;
		        }
		        
		        if (!DesktopConfig.fadeFinished) {
		        	 DesktopConfig.fadeColors[3] =DesktopConfig.fadeColors[7] =DesktopConfig.fadeColors[11] =DesktopConfig.fadeColors[15]
		                    =DesktopConfig.fadeColors[19] =DesktopConfig.fadeColors[23] =DesktopConfig.fadeAlpha;
		        	 try {
							DesktopConfig.fadeColorBuffer.put(DesktopConfig.fadeColors);
							((Buffer) DesktopConfig.fadeColorBuffer).position(0);
						} catch (Exception e) {
							EventReporter.reportError(e);
						}
		        }
		        gl.glPushMatrix();
		        gl.glRotatef(-angle2, 0, 1, 0);
		        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		        if (q != null) {
		        	try {
						if (!DesktopConfig.fadeFinished&&DesktopConfig.carouselMode) {
							q.draw(gl);
						}
					} catch (Exception e) {
						EventReporter.reportError(e);
					}
		        }
		       
		        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		       
		   

		        gl.glPopMatrix();      
		       
		        

		 
		        gl.glRotatef(angleX, 1, 0, 0);
		      
		        gl.glRotatef(angle2, 0, 1, 0);
		      

		        for (slotIndex = 0; slotIndex < visibleCount; slotIndex++) {
		        	 
		        	 
		        	 
		             gl.glPushMatrix();
		            gl.glRotatef(-sliceAngle * slotIndex, 0, 1, 0);
		            gl.glTranslatef(0, 0, radius);
		            
		            
		            // Total Y turn is angle2 - sliceAngle*i - baseAngle + sliceAngle*i = angle2 -
		            // baseAngle for every slot; 3 pages with currentIndex 1 turn all pages by
		            // angle2 - 120.
		            gl.glRotatef(-baseAngle+sliceAngle * slotIndex, 0, 1, 0);
		             

		             
		         
		             
		             
		             
		             
		             if (DesktopConfig.touching&&DesktopConfig.carouselMode) {		
		             	gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		                DesktopConfig.fadeAlpha=0xFFFF;
		                DesktopConfig.fadeFinished=false;
		            }else if (DesktopConfig.touching&&!DesktopConfig.carouselMode) {	
		            	
		            	if (slotScreens[slotIndex]!=ScreenCarousel.currentIndex) {
							gl.glPopMatrix();
							continue;
						}
		                
		                gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
						
					}else if (!DesktopConfig.touching&&!DesktopConfig.carouselMode) {	
		            	
		            	if (slotScreens[slotIndex]!=ScreenCarousel.currentIndex) {
							gl.glPopMatrix();
							continue;
						}
		                
		                gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
						
		            
		            }else if (!DesktopConfig.fadeOutEnabled){
		                
		                gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		                DesktopConfig.fadeAlpha=0xFFFF;
		                DesktopConfig.fadeFinished=false;
		                 	
		                  
		                     
		             }else if (DesktopConfig.fadeOutEnabled&&!DesktopConfig.touching&&slotScreens[slotIndex]!=ScreenCarousel.currentIndex){
		               
		                     if (DesktopConfig.fadeAlpha!=0) {
		                    	 gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		                     }else if (!DesktopConfig.fadeFinished) {
		                         gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		                    	 DesktopConfig.fadeFinished=true;
		                    }else if (DesktopConfig.fadeFinished) {
		                    	gl.glPopMatrix();
		    					continue;
		                }
		                     
		             }else if (DesktopConfig.fadeOutEnabled&&!DesktopConfig.touching&&slotScreens[slotIndex]==ScreenCarousel.currentIndex){
		                 gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		                 
		                     
		             }
		           
		            try {
		            	if (visibleCount<4) {
		            		screens.get(slotScreens[slotIndex]).draw(gl);;
		            	}else {
		            		screens.get(slotScreens[slotIndex]).draw(gl);;
						}
					} catch (Exception e) {
						EventReporter.reportError(e);
					}
		            gl.glPopMatrix();
		        }

		     
		        if (DesktopConfig.fadeAlpha>=2) {
		            DesktopConfig.fadeAlpha-=DesktopConfig.fadeStep;
		        }else {
		        	DesktopConfig.fadeAlpha=0;
				}
			} catch (Exception e) {
				EventReporter.reportError(e);
			}
	}
    
	
	/**
	 * An id inside the list adds to that page; the id one past the end appends a page first, so
	 * with 2 pages id 102 creates the third. Other ids are ignored.
	 */
	public void addItemToScreen(int screenId,AppIcon item) {
		int index=screenId-100;
		if (this.screens!=null&&(index>=0&&index<this.screens.size())) {
			this.screens.get(index).addItem(item);
		}else if (this.screens!=null&&(index==this.screens.size())) {
			ScreenPage s=new ScreenPage();
			screens.add(s);
			updateLayout();
			s.addItem(item);
		}
	}
	
	/**
	 * Returns null for ids outside 100 to 99 plus the page count.
	 */
	public ScreenPage getScreen2(int screenId) {
		int index=screenId-100;
		if (this.screens!=null&&(index>=0&&index<this.screens.size())) {
			return this.screens.get(index);
		}else {
			return null;
		}
	}
	
	public void removeItem(AppIcon item) {
		// item and its appInfo2 must be non-null; nothing here catches, so a null surfaces to the
		// caller.
		ScreenPage p=getScreen2(item.appInfo2.getScreen());
		if (p!=null){
			p.removeItem(item);;
		}
	}


	/**
	 * index is a cell number, row*4+column.
	 */
	public void removeFromScreen(int screen, int index) {
		ScreenPage p=getScreen2(screen);
		if (p!=null){
			p.removeItemAt(index);;
		}
		
	}
 
   
   

}
