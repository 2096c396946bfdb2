/*
 * Lays out the shared ShortCutManager.screenItems array as groups of twenty icons on a 4×5 grid,
 * places up to four groups in slots around a ring, and draws that ring with OpenGL ES 1.0
 * fixed-function calls. The constructor sizes the groups, writes each sprite's page index and grid
 * offsets, and fills groupOrder around the static activeGroup, so it must run before any hit test,
 * snap or draw. hitTest and snapDraggedTile select a sprite and drag-reorder it within the active
 * group, passing the selection through DesktopConfig. The five draw variants share one per-frame
 * pattern: place each slot with its own transform, use the drag, lock and scroll flags to decide
 * whether a group is drawn and with vertex colors, then decay momentum; all but drawScrolled first
 * consume a pending reset. Momentum, the flags and the color buffer are DesktopConfig statics
 * shared with the rest of the program.
 */
package com.allarel.carousel;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;

import com.allarel.opengl.GlQuad;
import com.allarel.opengl.item.AppIconSprite;
import com.allarel.shortcut.ShortCutManager;
import com.allarel.util.DesktopConfig;
import com.share.AppConfig;
import com.share.shareapp.log.EventReporter;

/**
 * Layout offsets use a centered space where x runs from -halfWidth to +halfWidth and y grows
 * upward, which is why hitTest shifts and flips touch coordinates.
 */
public class TileRing 
{
	public float radius;
	public float depth;
	public float startAngle;
	public float tiltAngle;
	public float spinOffset;
	/**
	 * Number of 20-item groups, rounded up: 45 items give 2 + 1 = 3.
	 */
	public int groupCount;
	/**
	 * Ring slots that are drawn: 4 when groupCount is at least 4, otherwise groupCount.
	 */
	public int visibleCount = 0;
	/**
	 * Group shown in each ring slot; only the first visibleCount entries are filled, and four
	 * entries cover the largest visibleCount.
	 */
	public int[] groupOrder = new int[4];
	
	/**
	 * Static, so the front group is shared by every TileRing; the constructor reads it to build
	 * groupOrder, and hit tests, snaps and the draw filters all key on it.
	 */
	public static int activeGroup = 0;
	
	/**
	 * Item count per group; every group but the last holds 20.
	 */
	int[] groupSizes;
	/**
	 * Index in screenItems of each group's first item, the running sum of groupSizes.
	 */
	int[] groupStarts;
	/**
	 * These three are the draw loops' counters, kept as fields and reassigned by each draw
	 * variant; tileOffset walks screenItems from a group's start.
	 */
	int tileIndex;
	int tileOffset;
	int ringIndex;
	
	/// <summary>
	/// Angular step between visible groups (degrees); 90 when there are four or more groups.
	/// </summary>
	public int stepAngle = 90;

	/// <summary>
	/// Angular step between all groups around the ring (360 / groupCount).
	/// </summary>
	int fullStepAngle = 90;
	
	public TileRing()
	{
		try
		{
			// Ceiling of length / 20: 40 items give 2 + 0 = 2, 41 give 2 + 1 = 3.
			groupCount = (ShortCutManager.screenItems.length / 20)
					+ ((ShortCutManager.screenItems.length % 20 != 0) ? 1 : 0);
	
			groupSizes = new int[groupCount];
			groupStarts = new int[groupCount];
	
			// Split the items into groups of 20, the last group taking the rest
			if (groupCount != 0)
			{
				for (int group = 0; group < groupCount - 1; group++)
					groupSizes[group] = 20;
	
				// With 45 items the sizes become 20, 20, 5 and the starts 0, 20, 40.
				groupSizes[groupCount - 1] = ShortCutManager.screenItems.length
						- ((groupCount - 1) * 20);
	
				groupStarts[0] = 0;
				for (int group = 1; group < groupCount; group++)
					groupStarts[group] = groupStarts[group - 1]
							+ groupSizes[group - 1];
			}
	
			// Standard default layout (4x5 grid)
			float cellWidth = DesktopConfig.halfWidth / 2;
			// Four columns of halfWidth/2 span the full width; five rows of halfHeight/2.8 fill
			// about 89% of the height.
			float cellHeight = DesktopConfig.halfHeight / 2.8f;
			// i walks screenItems in order, so the item at index j of its group lands at row j/4,
			// column j%4.
			int i = 0;
	
			for (int idx = 0; idx < groupCount; idx++) {
				for (int j = 0; j < groupSizes[idx]; j++) {
					int row = j / 4;
					int col = j % 4;
	
					ShortCutManager.screenItems[i].pageIndex = idx;
					// Cell centers measured from the screen center: with halfWidth 240 the cell is
					// 120 wide and columns 0 to 3 sit at -180, -60, 60 and 180.
					ShortCutManager.screenItems[i].offsetX = col * cellWidth + cellWidth / 2
							- DesktopConfig.halfWidth;
					// Rows move downward from the top: with halfHeight 400, cellHeight ≈ 142.86,
					// so row 0 sits at -71.43 + 400 - 57.14 ≈ 271.43 and each later row 142.86
					// lower.
					ShortCutManager.screenItems[i].offsetY = -(row * cellHeight + cellHeight / 2)
							+ DesktopConfig.halfHeight - cellHeight / 2.5f;
	
					i++;
				}
			}
	
			// With no items groupCount is 0 and this division throws ArithmeticException, so the
			// catch reports it and radius, depth and visibleCount stay 0, leaving the draw loops
			// with no slots.
			fullStepAngle = 360 / groupCount;
	
			// halfWidth / tan 30° = halfWidth·√3. For a width of 480 this is about 831.4, and
			// depth is about 1039.2.
			radius = (float) (DesktopConfig.halfWidth / Math.tan(Math.toRadians(30)));
			depth = radius * 1.25f;
	
			// Four or more groups use four slots a quarter turn apart; fewer groups each get a
			// slot and split the full circle, e.g. 3 groups at 120°.
			if (groupCount >= 4) {
				visibleCount = 4;
				stepAngle = 90;
			} else {
				visibleCount = groupCount;
				stepAngle = fullStepAngle;
			}
	
			groupOrder[0] = activeGroup;
			startAngle = 0;
	
			if (visibleCount >= 4) {
				// Slots at 0°, 90°, 180° and 270° hold the active group, the next two and the
				// previous one, wrapped: 5 groups with activeGroup 0 give 0, 1, 2, 4.
				groupOrder[1] = (activeGroup + 1) % groupCount;
				groupOrder[2] = (activeGroup + 2) % groupCount;
				groupOrder[3] = (activeGroup - 1 < 0) ? ((activeGroup - 1) + groupCount) : (activeGroup - 1);
			} else {
				// With fewer than four groups the slots keep natural order and the start angle
				// turns the active one forward: 3 groups with activeGroup 2 give 240°.
				startAngle = activeGroup * stepAngle;
				for (int group = 0; group < groupCount; group++)
					groupOrder[group] = group;
			}
		}
		catch(Exception e)
		{
			// A failure mid-setup is reported, and fields not yet assigned keep their defaults.
			EventReporter.reportError(e);
		}
	}

	public void release()
	{
		try
		{
			// After release, the methods that index these arrays throw into their catch blocks:
			// hitTest returns false, indexOf returns -1 and the draws report the error.
			groupSizes = null;
			groupStarts = null;
			groupOrder = null;
		}
		catch(Exception e)
		{
			EventReporter.reportError(e);
		}
	}
	
	/**
	 * Tests only the active group's items, in array order, and selects the first whose square
	 * contains the touch.
	 */
	public boolean hitTest(float x, float y)
	{
		try
		{
			for (int i = groupStarts[activeGroup]; i < (groupStarts[activeGroup] + groupSizes[activeGroup]); ++i)
			{
				if (ShortCutManager.screenItems[i] != null)
				{
					// Touch coordinates are shifted into the item space: x − halfWidth, and y
					// flipped as halfHeight − y. Each hit box is a square with half-size
					// halfWidth / 6 on both axes.
					if (x - DesktopConfig.halfWidth > ShortCutManager.screenItems[i].offsetX - DesktopConfig.halfWidth / 6.0f &&
						x - DesktopConfig.halfWidth < ShortCutManager.screenItems[i].offsetX + DesktopConfig.halfWidth / 6.0f &&
						-y + DesktopConfig.halfHeight > ShortCutManager.screenItems[i].offsetY - DesktopConfig.halfWidth / 6.0f &&
						-y + DesktopConfig.halfHeight < ShortCutManager.screenItems[i].offsetY + DesktopConfig.halfWidth / 6.0f &&
						!DesktopConfig.isLocked)
					{
						// While DesktopConfig.isLocked is set no item can be hit; a hit stores the
						// sprite that snapDraggedTile later moves.
						DesktopConfig.hasSelection = true;
						DesktopConfig.selectedSprite = ShortCutManager.screenItems[i];
						break;
					}
				}
			}

			// hasSelection is set here but never cleared, so a selection from an earlier call also
			// yields true.
			return DesktopConfig.hasSelection;
		}
		catch(Exception e)
		{
			EventReporter.reportError(e);
			return false;
		}
	}

	/**
	 * Matches by reference and returns the position inside the active group (0 to size − 1), the
	 * cell index snapDraggedTile uses; a sprite from another group gives -1.
	 */
	public int indexOf(AppIconSprite sprite) 
	{
		try
		{
			for (int i = groupStarts[activeGroup]; i < groupStarts[activeGroup] + groupSizes[activeGroup]; ++i) 
			{
				if (sprite == ShortCutManager.screenItems[i])
					return i - groupStarts[activeGroup];
			}
		}
		catch(Exception e)
		{
			EventReporter.reportError(e);
			
		}
		return -1;
	}

	/**
	 * Drops the selected sprite on the grid cell under its current offsets and swaps it with the
	 * item there, or sends it back to its own cell.
	 */
	public void snapDraggedTile() 
	{
		try
		{
			// Holds this ring's monitor while the array is rearranged.
			synchronized(this)
			{
				// Reverses the layout's offsetY formula (halfHeight/2.8/2.5 equals cellHeight/2.5)
				// to get the distance below the grid's top, then divides by
				// AppIconSprite.iconCenterY for a row; xSnap measures from the left edge over
				// iconCenterX for a column.
				float ySnap = (-((AppIconSprite) DesktopConfig.selectedSprite).offsetY + DesktopConfig.halfHeight - DesktopConfig.halfHeight / 2.8f / 2.5f) / AppIconSprite.iconCenterY;
				float xSnap = (((AppIconSprite) DesktopConfig.selectedSprite).offsetX - (-DesktopConfig.halfWidth)) / AppIconSprite.iconCenterX;
	
				// The int cast truncates toward zero, so a sprite slightly above or left of the
				// grid (−0.5) still maps to row or column 0.
				int newYOff = (int) ySnap;
				int newXOff = (int) xSnap;
	
				// Only a cell of the 4×5 grid is a drop target; anything else takes the final else
				// and returns to its own cell.
				if (newYOff >= 0 && newYOff < 5 && newXOff >= 0 && newXOff < 4)
				{
	
					// Target index, e.g. row 1, column 2 in a group starting at 20 gives 26; since
					// every group but the last holds 20 items and the last ends the array, an
					// index below length stays in the active group.
					int currI = groupStarts[activeGroup] + newYOff * 4 + newXOff;
					if(currI < ShortCutManager.screenItems.length)
					{
						((AppIconSprite) DesktopConfig.selectedSprite).offsetX = ShortCutManager.screenItems[currI].offsetX;
						((AppIconSprite) DesktopConfig.selectedSprite).offsetY = ShortCutManager.screenItems[currI].offsetY;
	
						// indexOf compares references, so it still finds the sprite's old slot
						// after its offsets were just changed.
						int prevI = indexOf((AppIconSprite) DesktopConfig.selectedSprite);
	
						if (prevI != -1) 
						{
							int prevYOff = prevI / 4;
							int prevXOff = prevI % 4;
	
							float cellWidth = DesktopConfig.halfWidth / 2;
							float cellHeight = DesktopConfig.halfHeight / 2.8f;
	
							// The displaced item takes over the dragged sprite's old cell
							// position.
							ShortCutManager.screenItems[currI].offsetX = prevXOff * cellWidth + cellWidth / 2 - DesktopConfig.halfWidth;
							ShortCutManager.screenItems[currI].offsetY = - (prevYOff * cellHeight + cellHeight / 2) + DesktopConfig.halfHeight - cellHeight / 2.5f;
						}   			
						
						// Swapping the entries keeps array order equal to grid order, which
						// indexOf, hitTest and the draw loops depend on.
						AppIconSprite tmp = ShortCutManager.screenItems[currI];
						ShortCutManager.screenItems[currI] = (AppIconSprite) DesktopConfig.selectedSprite;
						ShortCutManager.screenItems[groupStarts[activeGroup] + prevI] = tmp;
					}
					else
					{
	
						// The target cell lies past the last item of a partly filled last group,
						// so the sprite just returns to its previous cell.
						int prevI = indexOf((AppIconSprite) DesktopConfig.selectedSprite);
	
						if (prevI != -1) 
						{
							int prevYOff = prevI / 4;
							int prevXOff = prevI % 4;
	
							float cellWidth = DesktopConfig.halfWidth / 2;
							float cellHeight = DesktopConfig.halfHeight / 2.8f;
	
							((AppIconSprite) DesktopConfig.selectedSprite).offsetX = prevXOff * cellWidth + cellWidth / 2 - DesktopConfig.halfWidth;
							((AppIconSprite) DesktopConfig.selectedSprite).offsetY = - (prevYOff * cellHeight + cellHeight / 2) + DesktopConfig.halfHeight - cellHeight / 2.5f;
						}    					
					}
				}
				else
				{
	
					// Dropped outside the grid: the sprite returns to its previous cell.
					int prevI = indexOf((AppIconSprite) DesktopConfig.selectedSprite);
	
					if (prevI != -1) 
					{
						int prevYOff = prevI / 4;
						int prevXOff = prevI % 4;
	
						float cellWidth = DesktopConfig.halfWidth / 2;
						float cellHeight = DesktopConfig.halfHeight / 2.8f;
	
						((AppIconSprite) DesktopConfig.selectedSprite).offsetX = prevXOff * cellWidth + cellWidth / 2 - DesktopConfig.halfWidth;
						((AppIconSprite) DesktopConfig.selectedSprite).offsetY = - (prevYOff * cellHeight + cellHeight / 2) + DesktopConfig.halfHeight - cellHeight / 2.5f;
					}   		
				}
			}			
		}
		catch(Exception e)
		{
			EventReporter.reportError(e);
		}
	}
	
	/**
	 * Draws the ring spun about Y and tilted about X, with an optional shadow quad under it.
	 */
	public void draw(GL10 gl, GlQuad reflectShadow, float tiltAngle, float spinOffset)
	{
		float x = spinOffset;
		
		try
		{	
			// A pending reset is consumed once: motion stops, the ring counts as settled and
			// scrolling is set, so later frames take the fade-and-skip path for other groups.
			if(DesktopConfig.resetPending)
			{
				DesktopConfig.momentum=0;
				DesktopConfig.isSettled = true;
				DesktopConfig.resetPending = false;
				DesktopConfig.isDragging = false;
				DesktopConfig.isScrolling = true;
			}
			
			if(!DesktopConfig.isSettled)
			{
				// While unsettled, momentum goes into every fourth value (indices 3 to 23), the
				// fourth component of six four-value color entries, and the buffer is rewound so
				// GL reads it from the start.
				DesktopConfig.colorValues[23]=DesktopConfig.colorValues[19]=DesktopConfig.colorValues[15]=DesktopConfig.colorValues[11]=DesktopConfig.colorValues[7]=DesktopConfig.colorValues[3]=DesktopConfig.momentum;
				DesktopConfig.colorBuffer.put(DesktopConfig.colorValues);
				((Buffer) DesktopConfig.colorBuffer).position(0);
			}
			
			// The shadow is drawn under the opposite spin in its own push/pop, so it stays put
			// while the ring turns; it appears only while unsettled and locked.
			gl.glPushMatrix();
			gl.glRotatef(-x, 0f, 1f, 0f);

			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			if (reflectShadow != null) 
				if (!DesktopConfig.isSettled && DesktopConfig.isLocked) 
					reflectShadow.draw(gl);	
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			
			gl.glPopMatrix();
			// Tilt about X, then spin by x about Y; with no push around them they remain on the
			// caller's matrix after this call.
			gl.glRotatef(tiltAngle, 1f, 0f, 0f);  			
			gl.glRotatef(x, 0f, 1f, 0f);

			for (ringIndex = 0; ringIndex < visibleCount; ringIndex++) 
			{

				gl.glPushMatrix();

				// Each slot turns a further stepAngle and moves out by radius, e.g. slot 1 with
				// stepAngle 90 sits at −90°.
				gl.glRotatef(-(stepAngle * ringIndex), 0f, 1f, 0f);  				
				gl.glTranslatef(0, 0, radius);   

				// Branch order matters: the first three cover dragging while locked and every
				// unlocked case, so the later branches run only when locked and not dragging;
				// dragging while locked shows every group without vertex colors at full momentum.
				if(DesktopConfig.isDragging && DesktopConfig.isLocked)
				{
					gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
					DesktopConfig.momentum = 0xffff;
					DesktopConfig.isSettled = false;
				}				
				else if(DesktopConfig.isDragging && !DesktopConfig.isLocked)
				{
					// Unlocked, only the active group is drawn.
					if(groupOrder[ringIndex] != activeGroup)
					{
						gl.glPopMatrix();
						continue;
					}
					else
					{
						gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
					}
				}				
				else if(!DesktopConfig.isDragging && !DesktopConfig.isLocked)
				{
					if(groupOrder[ringIndex] != activeGroup)
					{
						gl.glPopMatrix();
						continue;
					}
					else
					{
						gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
					}
				}			
				else if(!DesktopConfig.isScrolling)
				{
					// Locked, not dragging and not scrolling: every group is drawn and momentum is
					// held at 0xffff.
					gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
					DesktopConfig.momentum = 0xffff;
					DesktopConfig.isSettled = false;
				}	
				else if(DesktopConfig.isScrolling && !DesktopConfig.isDragging && groupOrder[ringIndex] != activeGroup)
				{				
					// Locked scrolling: other groups fade through the color array while momentum
					// is above zero, get one last colored frame at zero that marks the ring
					// settled, and are skipped after that.
					if(DesktopConfig.momentum != 0)
					{
						gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
					}
					else
					{
						if(!DesktopConfig.isSettled)
						{
							DesktopConfig.momentum = 0;
							gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
							DesktopConfig.isSettled = true;
						}
						else if(DesktopConfig.isSettled)
						{
							gl.glPopMatrix();
							continue;
						}
					}
				}	
				else if(DesktopConfig.isScrolling && !DesktopConfig.isDragging && groupOrder[ringIndex] == activeGroup)
				{					
					// In this state the active group is drawn without vertex colors.
					gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
				}

				// tileOffset starts at the slot's group and steps through it; each sprite draws
				// inside its own push/pop and try, so one failing sprite does not stop the rest.
				tileOffset = groupStarts[groupOrder[ringIndex]];

				if (visibleCount < 4) 
				{
					int numItemsInGroup = groupSizes[groupOrder[ringIndex]];

					for (tileIndex = 0; tileIndex < numItemsInGroup; tileIndex++)
					{
						gl.glPushMatrix();

						try
						{
							ShortCutManager.screenItems[tileOffset++].draw(gl);
						}
						catch(Exception e)
						{
							EventReporter.reportError(e);
						}

						gl.glPopMatrix();
					}

				}
				else
				{
					int numItemsInGroup = groupSizes[groupOrder[ringIndex]];

					for (tileIndex = 0; tileIndex < numItemsInGroup; tileIndex++) 
					{
						gl.glPushMatrix();

						try
						{
							ShortCutManager.screenItems[tileOffset++].draw(gl);
						}
						catch(Exception e)
						{
							EventReporter.reportError(e);
						}

						gl.glPopMatrix();
					}
				}

				gl.glPopMatrix();
			}
			
			// Momentum decays once per frame, not per slot, and snaps to 0 below 2: momentum 5
			// with a decayRate of 4 leaves 1, and the next frame sets 0.
			if(DesktopConfig.momentum >= 2)
			{
			
				DesktopConfig.momentum -= DesktopConfig.decayRate;
			}
			else
			{
				DesktopConfig.momentum = 0;
			}
		}
		catch(Exception e)
		{
			EventReporter.reportError(e);
		}			
	}
	
	/**
	 * Moves the ring forward rather than rotating the matrix: the tiltAngle argument is used as a
	 * Y offset, and each sprite gets its slot angle plus spinOffset through drawRotated, with
	 * back-face culling on during the call.
	 */
	public void draw(GL10 gl, float tiltAngle, float spinOffset) {
		try {
			gl.glEnable(GL10.GL_CULL_FACE);

			if(DesktopConfig.resetPending)
			{
				DesktopConfig.momentum=0;
				DesktopConfig.isSettled = true;
				DesktopConfig.resetPending = false;
				DesktopConfig.isDragging = false;
				DesktopConfig.isScrolling = true;
			}
			
			if(!DesktopConfig.isSettled)
			{
				DesktopConfig.colorValues[23]=DesktopConfig.colorValues[19]=DesktopConfig.colorValues[15]=DesktopConfig.colorValues[11]=DesktopConfig.colorValues[7]=DesktopConfig.colorValues[3]=DesktopConfig.momentum;
				DesktopConfig.colorBuffer.put(DesktopConfig.colorValues);
				((Buffer) DesktopConfig.colorBuffer).position(0);
			}
			
			// Ring center goes out by radius minus halfWidth/5.5: with halfWidth 240 and radius ≈
			// 831.4 that is about 787.8.
			gl.glTranslatef(0, tiltAngle, radius - DesktopConfig.halfWidth / 5.5f);
			
			for (ringIndex = 0; ringIndex < visibleCount; ringIndex++) 
			{

				gl.glPushMatrix();  				

				if(DesktopConfig.isDragging && DesktopConfig.isLocked)
				{
					gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
					DesktopConfig.momentum = 0xffff;
					DesktopConfig.isSettled = false;
				}				
				else if(DesktopConfig.isDragging && !DesktopConfig.isLocked)
				{
					if(groupOrder[ringIndex] != activeGroup)
					{
						gl.glPopMatrix();
						continue;
					}
					else
					{
						gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
					}
				}				
				else if(!DesktopConfig.isDragging && !DesktopConfig.isLocked)
				{
					if(groupOrder[ringIndex] != activeGroup)
					{
						gl.glPopMatrix();
						continue;
					}
					else
					{
						gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
					}
				}			
				else if(!DesktopConfig.isScrolling)
				{
					gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
					DesktopConfig.momentum=0xffff;
					DesktopConfig.isSettled = false;
				}	
				else if(DesktopConfig.isScrolling && !DesktopConfig.isDragging && groupOrder[ringIndex] != activeGroup)
				{				
					if(DesktopConfig.momentum != 0)
					{
						gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
					}
					else
					{
						if(!DesktopConfig.isSettled)
						{
							DesktopConfig.momentum = 0;
							gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
							DesktopConfig.isSettled = true;
						}
						else if(DesktopConfig.isSettled)
						{
							gl.glPopMatrix();
							continue;
						}
					}
				}	
				else if(DesktopConfig.isScrolling && !DesktopConfig.isDragging && groupOrder[ringIndex] == activeGroup)
				{					
					gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
				}

				tileOffset = groupStarts[groupOrder[ringIndex]];

				if (visibleCount < 4) 
				{
					int numItemsInGroup = groupSizes[groupOrder[ringIndex]];

					for (tileIndex = 0; tileIndex < numItemsInGroup; tileIndex++) 
					{
						gl.glPushMatrix();

						try
						{
							// The rotation goes to the sprite: slot 1 with stepAngle 90 and
							// spinOffset 30 gets −60.
							ShortCutManager.screenItems[tileOffset++].drawRotated(gl, -(stepAngle * ringIndex) + spinOffset);
						}
						catch(Exception e)
						{
							EventReporter.reportError(e);
						}

						gl.glPopMatrix();
					}

				} 
				else 
				{
					int numItemsInGroup = groupSizes[groupOrder[ringIndex]];

					for (tileIndex = 0; tileIndex < numItemsInGroup; tileIndex++) 
					{
						gl.glPushMatrix();

						try
						{
							ShortCutManager.screenItems[tileOffset++].drawRotated(gl, -(stepAngle * ringIndex) + spinOffset);
						}
						catch(Exception e)
						{
							EventReporter.reportError(e);
						}

						gl.glPopMatrix();
					}
				}

				gl.glPopMatrix();
			}

			if(DesktopConfig.momentum >= 2)
			{
				DesktopConfig.momentum -= DesktopConfig.decayRate;
			}
			else
			{
				DesktopConfig.momentum = 0;
			}

			gl.glDisable(GL10.GL_CULL_FACE);
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}		
	
	/**
	 * Spins the ring about Z with no lock checks; dragging or not scrolling keeps every group at
	 * full momentum, and scrolling fades then hides the other groups.
	 */
	public void drawSpun(GL10 gl, float angle) {
		try {
			if(DesktopConfig.resetPending)
			{
				DesktopConfig.momentum=0;
				DesktopConfig.isSettled = true;
				DesktopConfig.resetPending = false;
				DesktopConfig.isDragging = false;
				DesktopConfig.isScrolling = true;
			}
			
			if(!DesktopConfig.isSettled)
			{
				DesktopConfig.colorValues[23]=DesktopConfig.colorValues[19]=DesktopConfig.colorValues[15]=DesktopConfig.colorValues[11]=DesktopConfig.colorValues[7]=DesktopConfig.colorValues[3]=DesktopConfig.momentum;
				DesktopConfig.colorBuffer.put(DesktopConfig.colorValues);
				((Buffer) DesktopConfig.colorBuffer).position(0);
			}			
			
			// This variant spins about the Z axis and lifts each slot by halfWidth·1.5 before pushing
			// it out by radius.
			gl.glRotatef(-angle, 0f, 0f, 1f);

			for (ringIndex = 0; ringIndex < visibleCount; ringIndex++) {
				gl.glPushMatrix();			
								
				gl.glRotatef((stepAngle * ringIndex), 0f, 0f, 1f);				
				gl.glTranslatef(0, AppConfig.screenWidth * 1.5f, radius);

				// Without an isLocked test, any drag shows every group.
				if(DesktopConfig.isDragging)
				{
					gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
					DesktopConfig.momentum = 0xffff;
					DesktopConfig.isSettled = false;
				}				
				else if(!DesktopConfig.isScrolling)
				{
					gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
					DesktopConfig.momentum = 0xffff;
					DesktopConfig.isSettled = false;
				}	
				else if(DesktopConfig.isScrolling && !DesktopConfig.isDragging && groupOrder[ringIndex] != activeGroup)
				{				
					if(DesktopConfig.momentum != 0)
					{
						gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
					}
					else
					{
						if(!DesktopConfig.isSettled)
						{
							gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
							DesktopConfig.isSettled = true;
						}
						else if(DesktopConfig.isSettled)
						{
							gl.glPopMatrix();
							continue;
						}
					}
				}	
				else if(DesktopConfig.isScrolling && !DesktopConfig.isDragging && groupOrder[ringIndex] == activeGroup)
				{					
					gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
				}

				tileOffset = groupStarts[groupOrder[ringIndex]];

				if (visibleCount < 4) 
				{
					int numItemsInGroup = groupSizes[groupOrder[ringIndex]];

					for (tileIndex = 0; tileIndex < numItemsInGroup; tileIndex++)
					{
						gl.glPushMatrix();

						try
						{
							ShortCutManager.screenItems[tileOffset++].draw(gl);
						}
						catch(Exception e)
						{
							EventReporter.reportError(e);
						}

						gl.glPopMatrix();
					}

				}
				else
				{
					int numItemsInGroup = groupSizes[groupOrder[ringIndex]];

					for (tileIndex = 0; tileIndex < numItemsInGroup; tileIndex++) 
					{
						gl.glPushMatrix();

						try
						{
							ShortCutManager.screenItems[tileOffset++].draw(gl);
						}
						catch(Exception e)
						{
							EventReporter.reportError(e);
						}

						gl.glPopMatrix();
					}
				}

				gl.glPopMatrix();
			}

			// Tests the value after decay, so momentum drops straight to 0 instead of ending
			// between 0 and 2: 5 with a decayRate of 4 gives 0 at once.
			if(DesktopConfig.momentum-DesktopConfig.decayRate >= 2)
			{
				DesktopConfig.momentum -= DesktopConfig.decayRate;
			}
			else
			{
				DesktopConfig.momentum = 0;
			}
		} catch (Exception e) {
			EventReporter.reportError(e);
		}			
	}
	
	/**
	 * Like draw, but slots sit at depth instead of radius and are turned back to face the viewer,
	 * and a failing shadow draw is reported without ending the frame.
	 */
	public void drawWithOverlay(GL10 gl, GlQuad reflectShadow, float tiltAngle, float spinOffset)
	{
		float x = spinOffset;

		try
		{	
			if(DesktopConfig.resetPending)
			{
				DesktopConfig.momentum=0;
				DesktopConfig.isSettled = true;
				DesktopConfig.resetPending = false;
				DesktopConfig.isDragging = false;
				DesktopConfig.isScrolling = true;
			}
			
			if(!DesktopConfig.isSettled)
			{
				DesktopConfig.colorValues[23]=DesktopConfig.colorValues[19]=DesktopConfig.colorValues[15]=DesktopConfig.colorValues[11]=DesktopConfig.colorValues[7]=DesktopConfig.colorValues[3]=DesktopConfig.momentum;
				DesktopConfig.colorBuffer.put(DesktopConfig.colorValues);
				((Buffer) DesktopConfig.colorBuffer).position(0);
			}
			
			gl.glPushMatrix();
			gl.glRotatef(-x, 0f, 1f, 0f);

			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			if (reflectShadow != null) 
			{
				try
				{
					if (!DesktopConfig.isSettled && DesktopConfig.isLocked) 
						reflectShadow.draw(gl);
				}
				catch(Exception e)
				{
					EventReporter.reportError(e);
				}
			}
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

			gl.glPopMatrix();
			gl.glRotatef(tiltAngle, 1f, 0f, 0f);  			
			gl.glRotatef(x, 0f, 1f, 0f);

			for (ringIndex = 0; ringIndex < visibleCount; ringIndex++) {

				gl.glPushMatrix();

				gl.glRotatef(-(stepAngle * ringIndex), 0f, 1f, 0f);  				
				gl.glTranslatef(0, 0, depth);                      
				// Cancels spin and slot angle: the net Y turn is x − step·i − x + step·i = 0, so x
				// = 30 with slot 1 at 90° gives 30 − 90 − 30 + 90 = 0.
				gl.glRotatef(-(x) + (stepAngle * ringIndex), 0f, 1f, 0f);

				if(DesktopConfig.isDragging && DesktopConfig.isLocked)
				{
					gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
					DesktopConfig.momentum = 0xffff;
					DesktopConfig.isSettled = false;
				}				
				else if(DesktopConfig.isDragging && !DesktopConfig.isLocked)
				{
					if(groupOrder[ringIndex] != activeGroup)
					{
						gl.glPopMatrix();
						continue;
					}
					else
					{
						gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
					}
				}				
				else if(!DesktopConfig.isDragging && !DesktopConfig.isLocked)
				{
					if(groupOrder[ringIndex] != activeGroup)
					{
						gl.glPopMatrix();
						continue;
					}
					else
					{
						gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
					}
				}			
				else if(!DesktopConfig.isScrolling)
				{
					gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
					DesktopConfig.momentum = 0xffff;
					DesktopConfig.isSettled = false;
				}	
				else if(DesktopConfig.isScrolling && !DesktopConfig.isDragging && groupOrder[ringIndex] != activeGroup)
				{				
					if(DesktopConfig.momentum != 0)
					{
						gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
					}
					else
					{
						if(!DesktopConfig.isSettled)
						{
							gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
							DesktopConfig.isSettled = true;
						}
						else if(DesktopConfig.isSettled)
						{
							gl.glPopMatrix();
							continue;
						}
					}
				}	
				else if(DesktopConfig.isScrolling && !DesktopConfig.isDragging && groupOrder[ringIndex] == activeGroup)
				{					
					gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
				}

				tileOffset = groupStarts[groupOrder[ringIndex]];

				if (visibleCount < 4) 
				{
					int numItemsInGroup = groupSizes[groupOrder[ringIndex]];

					for (tileIndex = 0; tileIndex < numItemsInGroup; tileIndex++)
					{
						gl.glPushMatrix();

						try
						{
							ShortCutManager.screenItems[tileOffset++].draw(gl);
						}
						catch(Exception e)
						{
							EventReporter.reportError(e);
						}

						gl.glPopMatrix();
					}

				}
				else
				{
					int numItemsInGroup = groupSizes[groupOrder[ringIndex]];

					for (tileIndex = 0; tileIndex < numItemsInGroup; tileIndex++) 
					{
						gl.glPushMatrix();

						try
						{
							ShortCutManager.screenItems[tileOffset++].draw(gl);
						}
						catch(Exception e)
						{
							EventReporter.reportError(e);
						}

						gl.glPopMatrix();
					}
				}

				gl.glPopMatrix();
			}
			
			if(DesktopConfig.momentum >= 2)
			{			
				DesktopConfig.momentum -= DesktopConfig.decayRate;
			}
			else
			{
				DesktopConfig.momentum = 0;
			}
		}		
		catch(Exception e)
		{
			EventReporter.reportError(e);
		}			
	}

	/**
	 * Draws the slots spread out along X around a Y spin, with no reset handling and no lock
	 * checks.
	 */
	public void drawScrolled(GL10 gl, float spinOffset) 
	{
		try
		{
			gl.glRotatef(spinOffset, 0f, 1f, 0f);
			
			if(!DesktopConfig.isSettled)
			{
				DesktopConfig.colorValues[23]=DesktopConfig.colorValues[19]=DesktopConfig.colorValues[15]=DesktopConfig.colorValues[11]=DesktopConfig.colorValues[7]=DesktopConfig.colorValues[3]=DesktopConfig.momentum;
				DesktopConfig.colorBuffer.put(DesktopConfig.colorValues);
				((Buffer) DesktopConfig.colorBuffer).position(0);
			}			

			for (ringIndex = 0; ringIndex < visibleCount; ringIndex++) 
			{
				gl.glPushMatrix();

				gl.glRotatef(-(stepAngle * ringIndex), 0f, 1f, 0f);

				// layoutMode 4 places slots at 2·halfWidth and turns each back to face front;
				// other modes use 1.5·halfWidth and keep the slot's turn.
				if (DesktopConfig.layoutMode == 4)
					gl.glTranslatef(DesktopConfig.halfWidth * 2, 0, 0);

				else gl.glTranslatef(DesktopConfig.halfWidth * 1.5f, 0, 0);

				if (DesktopConfig.layoutMode == 4)
					gl.glRotatef(-spinOffset + stepAngle * ringIndex, 0, 1, 0);				

				if(DesktopConfig.isDragging)
				{
					gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
					DesktopConfig.momentum = 0xffff;
					DesktopConfig.isSettled = false;
				}				
				else if(!DesktopConfig.isScrolling)
				{
					gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
					DesktopConfig.momentum = 0xffff;
					DesktopConfig.isSettled = false;
				}	
				else if(DesktopConfig.isScrolling && !DesktopConfig.isDragging && groupOrder[ringIndex] != activeGroup)
				{				
					if(DesktopConfig.momentum != 0)
					{
						gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
					}
					else
					{
						if(!DesktopConfig.isSettled)
						{
							gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
							DesktopConfig.isSettled = true;
						}
						else if(DesktopConfig.isSettled)
						{
							gl.glPopMatrix();
							continue;
						}
					}
				}	
				else if(DesktopConfig.isScrolling && !DesktopConfig.isDragging && groupOrder[ringIndex] == activeGroup)
				{					
					gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
				}

				if (visibleCount < 4) 
				{
					tileOffset = groupStarts[groupOrder[ringIndex]];
					// Indexed by ringIndex, which equals groupOrder[ringIndex] here because with
					// fewer than four groups groupOrder holds the groups in natural order.
					int numItemsInGroup = groupSizes[ringIndex];

					for (tileIndex = 0; tileIndex < numItemsInGroup; tileIndex++) 
					{
						gl.glPushMatrix();

						try
						{
							ShortCutManager.screenItems[tileOffset++].draw(gl);
						}
						catch(Exception e)
						{
							EventReporter.reportError(e);
						}

						gl.glPopMatrix();
					}

				} 
				else 
				{
					tileOffset = groupStarts[groupOrder[ringIndex]];

					int numItemsInGroup = groupSizes[groupOrder[ringIndex]];

					for (tileIndex = 0; tileIndex < numItemsInGroup; tileIndex++) 
					{
						gl.glPushMatrix();

						try
						{
							ShortCutManager.screenItems[tileOffset++].draw(gl);
						}
						catch(Exception e)
						{
							EventReporter.reportError(e);
						}

						gl.glPopMatrix();
					}

				}

				gl.glPopMatrix();
			}

			if(DesktopConfig.momentum - DesktopConfig.decayRate>= 2)
			{			
				DesktopConfig.momentum -= DesktopConfig.decayRate;
			}
			else
			{
				DesktopConfig.momentum = 0;
			}
		} 
		catch(Exception e)
		{
			EventReporter.reportError(e);
		}		
	}
}
