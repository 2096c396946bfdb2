/*
 * Lays out folder columns of app icons around a cylinder drawn with OpenGL ES, and handles
 * picking, dropping and removing icons in them. layoutColumns must run after the column list or
 * its children change. It rebuilds each column's 5x4 occupancy grid and sets the visible slot
 * count, the angle between slots and the radii that drawInner and drawOuter use. Each draw call
 * rotates to every visible slot, moves out by a radius and draws the column that slotIndexes maps
 * to that slot. Non-selected columns fade through alpha state shared in DesktopConfig. Hit tests
 * and drops act on the column at the static selectedIndex.
 */
package com.allarel.carousel;

import com.allarel.model.bean.AppInfo;
import com.allarel.opengl.GlQuad;
import com.allarel.opengl.item.AppIconSprite;
import com.allarel.opengl.item.folder.FolderIcon;
import com.allarel.shortcut.ShortCutManager;
import com.allarel.util.CollectionUtils;
import com.allarel.util.DesktopConfig;
import com.share.shareapp.log.EventReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class Carousel {
	public List<FolderIcon> columns = new ArrayList<FolderIcon>();
	/**
	 * Degrees per column; layoutColumns recomputes it as 360 / columnCount.
	 */
	public float viewHeight = 360 / 4;
	public float angleOffset = 0;
	public float radius;
	public float outerRadius;

	public float baseOffset = 0;
	/**
	 * Static, so it is shared by every instance; it indexes columns.
	 */
	public static  int selectedIndex;
	public int columnCount;
	/**
	 * Maps each visible slot to a column index; four entries because visibleCount never exceeds
	 * four.
	 */
	public int[] slotIndexes = new int[4];

	/**
	 * Scratch loop counter reused by layoutColumns, drawOuter and drawInner.
	 */
	int currentSlot;
	public int visibleCount = 0;
	public int angleStep = 90;

	/**
	 * Empties each column's children and gives it a blank grid, then drops the arrays; later calls
	 * that iterate columns throw, and most of them catch and report it.
	 */
	public void release() {
		try {
			slotIndexes = null;
			try {
				for (FolderIcon column : this.columns) {
					if (column.children != null) {
						column.children.clear();
					}
					column.occupied = new boolean[5][4];
				}
			} catch (Exception ex) {
				EventReporter.reportError(ex);
			}

			this.columns = null;

		} catch (Exception ex) {
			EventReporter.reportError(ex);
		}
	}


	/**
	 * Moves the touch into coordinates centred on the screen with y pointing up, then tests a
	 * square of side halfWidth/3 around each icon. With halfWidth 360 and halfHeight 640, a touch
	 * at (400, 600) becomes (40, 40) and hits an icon whose cellX and cellY are both within 60 of
	 * 40. The first hit wins, overview mode never selects, and the returned shared flag is only
	 * ever set here, never cleared.
	 */
	public boolean hitTest(float x, float y) {
		try {
			if (this.columns != null) {
				for (AppIconSprite item : this.columns.get(selectedIndex).children) {
					if (item != null) {
						if (x - DesktopConfig.halfWidth > item.cellX - DesktopConfig.halfWidth / 6.0f && x - DesktopConfig.halfWidth < item.cellX + DesktopConfig.halfWidth / 6.0f) {
							if ((-y) + DesktopConfig.halfHeight > item.cellY - DesktopConfig.halfWidth / 6.0f
									&& ((-y) + DesktopConfig.halfHeight < item.cellY + DesktopConfig.halfWidth / 6.0f) && !DesktopConfig.overviewMode) {
								DesktopConfig.itemSelected = true;
								DesktopConfig.selectedItem = item;

								break;
							}
						}

					}
				}

			}
			return DesktopConfig.itemSelected;
		} catch (Exception ex) {
			EventReporter.reportError(ex);
			return false;
		}
	}

	/**
	 * Maps the icon's cell to a grid cell: row = (0.85·halfHeight − cellY) / iconCenterY and col =
	 * (cellX + halfWidth) / iconCenterX, truncated toward zero. With halfWidth 360, iconCenterX
	 * 180 and cellX 0, col is 2. A free cell takes the icon, an occupied cell swaps with its icon,
	 * and anything off the 5x4 grid snaps back.
	 */
	public void dropItem() {
		synchronized (this) {
			try {
				AppIconSprite item = (AppIconSprite) DesktopConfig.selectedItem;
				float yOff = (-item.cellY + DesktopConfig.halfHeight
						* 0.85f)
						/ AppIconSprite.iconCenterY;
				float xOff = (item.cellX - (-DesktopConfig.halfWidth))
						/ AppIconSprite.iconCenterX;
				int row = (int) yOff;
				int col = (int) xOff;

				if (row >= 0 && row < 5
						&& col >= 0 && col < 4
						&& columns != null && columns.get(selectedIndex) != null
						&& columns.get(selectedIndex).occupied != null
						&& !(columns.get(selectedIndex).occupied[row][col])) {
					int old_row = item.row;
					int old_column = item.column;
					// Free the old cell before marking the new one; linear positions are
					// row*4+col, from 0 to 19.
					columns.get(selectedIndex).occupied[old_row][old_column] = false;
					item.rightInfo
							.setPosition(row * 4
									+ col);
					item.setPosition(row * 4 + col,
							item.leftInfo, item.rightInfo);
					columns.get(selectedIndex).occupied[row][col] = true;
					// Record the move in the shortcut store, on the same screen, so it matches the
					// grid.
					ShortCutManager.getInstance().moveFolderShortCut(
							item.rightInfo.getScreen(), old_row
									* 4 + old_column,
							item.rightInfo.getScreen(), row
									* 4 + col);

				} else if (row >= 0 && row < 5
						&& col >= 0 && col < 4
						&& columns != null
						&& columns.get(selectedIndex) != null
						&& columns.get(selectedIndex).occupied != null
						&& columns.get(selectedIndex).occupied[row][col]) {// 是否有重叠的应用，若有，则互换位置
					try {
						int old_row = item.row;
						int old_column = item.column;
						FolderIcon column = columns.get(selectedIndex);
						int newPostion = row * 4
								+ col;
						// The occupant is looked up by linear position; if none is found, the
						// dragged icon moves in without a partner.
						AppIconSprite destItem = column
								.findChildById(newPostion);
						if (destItem != null) {
							// item.position still holds the old slot here, so the occupant takes
							// it before the dragged icon is updated; both cells stay occupied, so
							// the grid is left unchanged.
							destItem.rightInfo.setPosition(item.position);
							destItem.setPosition(item.position,
									destItem.leftInfo,
									destItem.rightInfo);
						}

						item.rightInfo.setPosition(newPostion);
						item.setPosition(newPostion, item.leftInfo,
								item.rightInfo);

						ShortCutManager.getInstance()
								.moveFolderShortCut(
										item.rightInfo.getScreen(),
										old_row * 4
												+ old_column,
										item.rightInfo.getScreen(),
										row * 4
												+ col);
					} catch (Exception ex) {
						EventReporter.reportError(ex);
					}
				} else {

					// Off the grid: re-apply the current position to snap the icon back.
					item.rightInfo.setPosition(item.position);
					item.setPosition(item.position, item.leftInfo,
							item.rightInfo);
				}

			} catch (Exception ex) {
				EventReporter.reportError(ex);
			}
		}

	}

	public void onReset() {

	}

	/**
	 * The occupancy grids keep their marks; layoutColumns rebuilds them.
	 */
	public void clearItems() {
		try {
			for (FolderIcon column : this.columns) {
				column.children.clear();
			}
		} catch (Exception ex) {
			EventReporter.reportError(ex);
		}
	}

	public void layoutColumns() {

		try {
			for (FolderIcon column : this.columns) {
				currentSlot = 0;
				// A fresh grid each pass keeps marks from moved or removed icons from lingering.
				column.occupied = new boolean[5][4];
				for (AppIconSprite child : column.children) {
					// a column holds at most 5 x 4 icons
					if (currentSlot < 20) {
						// Position p marks row p/4 and column p%4, so 13 marks row 3, column 1; a
						// position outside 0..19 throws, and the exception is reported, which ends
						// the layout.
						child.setPosition(child.rightInfo.getPosition(), column.appInfo2,
								child.rightInfo);
						column.occupied[child.rightInfo.getPosition()
								/ 4][child.rightInfo
								.getPosition() % 4] = true;
						currentSlot += 1;
					}
				}
			}
			columnCount = this.columns.size();
			// With no columns the float division gives infinity instead of throwing, and
			// visibleCount becomes 0, so the draw loops do nothing.
			viewHeight = 360.0f / columnCount;
			// Four or more columns show four slots 90° apart; fewer columns are all shown, spread
			// evenly, so three columns sit 120° apart.
			if (columnCount >= 4) {
				visibleCount = 4;
				angleStep = 360 / visibleCount;
			} else {
				visibleCount = columnCount;
				angleStep = (int) viewHeight;
			}
			slotIndexes[0] = this.selectedIndex;
			this.angleOffset = 0;
			if (visibleCount >= 4) {
				// Slots 0–2 hold the selected column and the next two, and slot 3 the previous
				// one, wrapping round; with 6 columns and 0 selected this gives 0, 1, 2, 5.
				slotIndexes[1] = (selectedIndex + 1) % columnCount;
				slotIndexes[2] = (selectedIndex + 2) % columnCount;

				slotIndexes[3] = (this.selectedIndex - 1) < 0 ? (this.selectedIndex - 1 + columnCount)
						: (this.selectedIndex - 1);
			} else {
				// With fewer than four columns, slots map straight to columns, and angleOffset
				// holds the selected column's angle.
				this.angleOffset = selectedIndex * angleStep;
				currentSlot = 0;
				while (currentSlot < columnCount) {
					slotIndexes[currentSlot] = currentSlot;
					currentSlot += 1;
				}
			}
			// radius = halfWidth / tan 30° ≈ 1.732·halfWidth; with halfWidth 360 this is about
			// 623.5, and outerRadius is about 779.4.
			this.radius = (float) (DesktopConfig.halfWidth / Math.tan(Math
					.toRadians(30.0)));
			this.outerRadius = this.radius * 1.25f;
		} catch (Exception ex) {
			EventReporter.reportError(ex);
		}
	}

	/**
	 * firstFrame sets up the fade state once; drawInner checks the same flag, so whichever runs
	 * first consumes it.
	 */
	public void drawOuter(GL10 gl, GlQuad quad, float rotAngleX,
			float rotAngleY) {
		try {
			if (DesktopConfig.firstFrame) {
				DesktopConfig.fadeAlpha = 0;
				DesktopConfig.fadeFinished = true;
				DesktopConfig.firstFrame = false;
				DesktopConfig.fadeRestart = false;
				DesktopConfig.fadeActive = true;
			}
			if (!DesktopConfig.fadeFinished) {
				// alpha component of each of the six vertex colours
				DesktopConfig.fadeColors[3] = DesktopConfig.fadeAlpha;
				DesktopConfig.fadeColors[7] = DesktopConfig.fadeAlpha;
				DesktopConfig.fadeColors[11] = DesktopConfig.fadeAlpha;
				DesktopConfig.fadeColors[15] = DesktopConfig.fadeAlpha;
				DesktopConfig.fadeColors[19] = DesktopConfig.fadeAlpha;
				DesktopConfig.fadeColors[23] = DesktopConfig.fadeAlpha;
				// put advances the buffer position, so it is rewound to let GL read the colours
				// from the start.
				DesktopConfig.fadeColorBuffer.put(DesktopConfig.fadeColors);
				DesktopConfig.fadeColorBuffer.position(0);
			}
			// The quad has its own pushed matrix, so its rotation does not carry into the slot
			// transforms set after the pop.
			gl.glPushMatrix();
			gl.glRotatef(-rotAngleY, 0, 1, 0);
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			try {
				if (quad != null) {
					if (!DesktopConfig.fadeFinished && DesktopConfig.overviewMode) {
						quad.draw(gl);
					}
				}
			} catch (Exception ex) {
				EventReporter.reportError(ex);
			}
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			gl.glPopMatrix();

			// These rotations apply to every slot drawn below.
			gl.glRotatef(rotAngleX, 1, 0, 0);
			gl.glRotatef(rotAngleY, 0, 1, 0);

			currentSlot = 0;

			while (currentSlot < visibleCount) {
				gl.glPushMatrix();

				// Rotate to the slot, move out to outerRadius, then rotate back by the slot angle
				// and rotAngleY; the net Y rotation is zero, so icons keep an unrotated
				// orientation.
				gl.glRotatef(-angleStep * currentSlot, 0, 1, 0);
				gl.glTranslatef(0, 0, this.outerRadius); // 放到圆柱体外层
				gl.glRotatef(angleStep * currentSlot + (-rotAngleY), 0, 1, 0);

				// During a restart in overview mode, alpha is reset to full (0xffff) and the fade
				// starts again. Outside overview mode only the selected column is drawn, and every
				// skipped slot pops its matrix to keep the stack balanced.
				if (DesktopConfig.fadeRestart && DesktopConfig.overviewMode) {

					gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
					DesktopConfig.fadeAlpha = 0xffff;
					DesktopConfig.fadeFinished = false;
				}

				else if (DesktopConfig.fadeRestart
						&& !DesktopConfig.overviewMode) {
					if (this.slotIndexes[currentSlot] != (this.selectedIndex)) {
						gl.glPopMatrix();
						currentSlot += 1;
						continue;
					} else {
						gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
					}

				}

				else if (!DesktopConfig.fadeRestart && !DesktopConfig.overviewMode) {
					if (this.slotIndexes[currentSlot] != (this.selectedIndex)) {
						gl.glPopMatrix();
						currentSlot += 1;
						continue;
					} else {
						gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
					}
				}

				else if (!DesktopConfig.fadeActive) {
					gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
					DesktopConfig.fadeAlpha = 0xffff;
					DesktopConfig.fadeFinished = false;
				}

				else if (DesktopConfig.fadeActive && !DesktopConfig.fadeRestart
						&& this.slotIndexes[currentSlot] != selectedIndex) {

					// While alpha is nonzero, other columns draw with the colour array. When alpha
					// reaches zero they draw one more frame and mark the fade finished, and after
					// that they are skipped.
					if (DesktopConfig.fadeAlpha != 0) {
						gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
					} else {
						if (!DesktopConfig.fadeFinished) {
							gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
							DesktopConfig.fadeFinished = true;
						} else if (DesktopConfig.fadeFinished) {
							gl.glPopMatrix();
							currentSlot += 1;
							continue;
						}
					}
				} else if (DesktopConfig.fadeActive
						&& !DesktopConfig.fadeRestart
						&& this.slotIndexes[currentSlot] == (this.selectedIndex)) {
					gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
				}
				try {
					if (visibleCount < 4) {
						if (this.slotIndexes[currentSlot] < this.columns.size()) {
							this.columns.get(this.slotIndexes[currentSlot])
									.drawChildren(gl);
						}
					} else {
						if (this.slotIndexes[currentSlot] < this.columns.size()) {
							this.columns.get(this.slotIndexes[currentSlot])
									.drawChildren(gl);
						}
					}
				} catch (Exception ex) {
					EventReporter.reportError(ex);
				}
				gl.glPopMatrix();
				currentSlot += 1;
			}
			// Alpha drops by fadeStep once per call and is set to 0 once it falls below 2.
			if (DesktopConfig.fadeAlpha >= 2) {
				DesktopConfig.fadeAlpha -= DesktopConfig.fadeStep;
			} else {
				DesktopConfig.fadeAlpha = 0;
			}

		} catch (Exception ex) {
			EventReporter.reportError(ex);
		}

	}

	/**
	 * Follows the same fade rules as drawOuter, nested differently, on the inner radius.
	 */
	public void drawInner(GL10 gl, GlQuad quad, float rotAngleX, float rotAngleY) {
		try {
			if (DesktopConfig.firstFrame) {
				DesktopConfig.fadeAlpha = 0;
				DesktopConfig.fadeFinished = true;
				DesktopConfig.firstFrame = false;
				DesktopConfig.fadeRestart = false;
				DesktopConfig.fadeActive = true;

			}
			if (!DesktopConfig.fadeFinished) {
				// alpha component of each of the six vertex colours
				DesktopConfig.fadeColors[3] = DesktopConfig.fadeAlpha;
				DesktopConfig.fadeColors[7] = DesktopConfig.fadeAlpha;
				DesktopConfig.fadeColors[11] = DesktopConfig.fadeAlpha;
				DesktopConfig.fadeColors[15] = DesktopConfig.fadeAlpha;
				DesktopConfig.fadeColors[19] = DesktopConfig.fadeAlpha;
				DesktopConfig.fadeColors[23] = DesktopConfig.fadeAlpha;
				DesktopConfig.fadeColorBuffer.put(DesktopConfig.fadeColors);
				DesktopConfig.fadeColorBuffer.position(0);
			}
			gl.glPushMatrix();

			gl.glRotatef(-rotAngleY, 0, 1, 0);
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			if (quad != null) {
				if (!DesktopConfig.fadeFinished && DesktopConfig.overviewMode) {
					quad.draw(gl);
				}
			}
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			gl.glPopMatrix();

			gl.glRotatef(rotAngleX, 1, 0, 0);
			gl.glRotatef(rotAngleY, 0, 1, 0);

			currentSlot = 0;
			while (currentSlot < visibleCount) {
				gl.glPushMatrix();
				gl.glRotatef(-angleStep * currentSlot, 0, 1, 0);
				// Unlike drawOuter there is no rotation back, so each column stays turned by its
				// slot angle, on the cylinder's surface.
				gl.glTranslatef(0, 0, this.radius);

				if (DesktopConfig.fadeRestart) {
					if (DesktopConfig.overviewMode) {

						gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
						DesktopConfig.fadeAlpha = 0xffff;
						DesktopConfig.fadeFinished = false;
					} else {
						if (this.slotIndexes[currentSlot] != (this.selectedIndex)) {
							gl.glPopMatrix();
							currentSlot += 1;
							continue;
						} else {
							gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
						}
					}
				}
				else {
					if (!DesktopConfig.overviewMode) {
						if (this.slotIndexes[currentSlot] != (this.selectedIndex)) {
							gl.glPopMatrix();
							currentSlot += 1;
							continue;
						} else {
							gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
						}
					} else {
						if (!DesktopConfig.fadeActive) {
							gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
							DesktopConfig.fadeAlpha = 0xffff;
							DesktopConfig.fadeFinished = false;
						} else if (DesktopConfig.fadeActive && !DesktopConfig.fadeRestart
								&& this.slotIndexes[currentSlot] != (this.selectedIndex)) {
							if (DesktopConfig.fadeAlpha != 0) {
								gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
							} else {
								if (!DesktopConfig.fadeFinished) {
									DesktopConfig.fadeAlpha = 0;
									gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
									DesktopConfig.fadeFinished = true;
								} else if (DesktopConfig.fadeFinished) {
									gl.glPopMatrix();
									currentSlot += 1;
									continue;
								}
							}
						} else if (DesktopConfig.fadeActive
								&& !DesktopConfig.fadeRestart
								&& this.slotIndexes[currentSlot] == (this.selectedIndex)) {
							gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
						}

					}
				}
				try {
					if (visibleCount < 4) {
						if (this.slotIndexes[currentSlot] < this.columns
								.size()) {
							this.columns.get(this.slotIndexes[currentSlot])
									.drawChildren(gl);
						}

					} else {
						if (this.slotIndexes[currentSlot] < this.columns
								.size()) {
							this.columns.get(this.slotIndexes[currentSlot])
									.drawChildren(gl);
						}
					}
				} catch (Exception ex) {
					EventReporter.reportError(ex);
				}

				gl.glPopMatrix();
				currentSlot += 1;
			}
			if (DesktopConfig.fadeAlpha >= 2) {
				DesktopConfig.fadeAlpha -= DesktopConfig.fadeStep;
			} else {
				DesktopConfig.fadeAlpha = 0;
			}

		} catch (Exception ex) {
			EventReporter.reportError(ex);
		}
	}

	/**
	 * Removes every child with the sprite's position from columns whose folder container matches
	 * the sprite's. It returns true only when a column becomes empty and is dropped. Returning
	 * straight after that removal keeps the for-each loop from running on the changed list.
	 * Otherwise layout is rebuilt and the scan continues, ending in false even after a removal.
	 */
	public boolean removeItem(final AppIconSprite sprite) {
		if (sprite != null) {
			AppInfo info = sprite.leftInfo;
			if (info != null) {
				final int container = info.getContainer();
				for (FolderIcon column : this.columns) {
					if (column != null && column.appInfo2 != null
							&& column.appInfo2.getContainer() == container) {
						if (column.children != null) {
							CollectionUtils.forEachItem(column.children,
									new CollectionUtils.ItemAction() {

										@Override
										public void accept(Integer index,
												AppIconSprite child,
												Iterator it) {
											if (child.position == sprite.position) {
												it.remove();
											}
										}
									});
							if (column.children.size() == 0) {
								this.columns.remove(column);
								layoutColumns();
								return true;
							}
							layoutColumns();

						}
					}
				}

			}
		}
		return false;
	}

	/**
	 * Returns the first child, in the first matching column, whose stored position equals pos, or
	 * null.
	 */
	public AppIconSprite findItem(int container, int pos) {
		if (this.columns == null)
			return null;
		for (FolderIcon column : this.columns) {
			if (column != null && column.appInfo2 != null
					&& column.appInfo2.getContainer() == container) {
				if (column.children != null) {
					for (AppIconSprite child : column.children) {
						if (child.rightInfo.getPosition() == pos) {

							return child;
						}
					}
				}
			}

		}
		return null;
	}
}
