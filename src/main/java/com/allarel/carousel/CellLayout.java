/*
 * Splits ShortCutManager.screenItems into Column objects of up to four icons each. Each column
 * gets a screen position on a grid four columns wide, and the icons are dealt into cells
 * round-robin.
 */
package com.allarel.carousel;

import com.allarel.shortcut.ShortCutManager;
import com.allarel.util.DesktopConfig;
import com.share.shareapp.log.EventReporter;

public class CellLayout {

	public Column[] columns;
	public int columnGroups;
	public int rowIndex = 0;
	public int colIndex = 0;

	public CellLayout() {
		try {
			if (ShortCutManager.screenItems != null) {
				// Both counts round up: 10 items give 3 columns, and 3 columns give 1 group.
				int count = ShortCutManager.screenItems.length
						/ 4;
				if ((ShortCutManager.screenItems.length % 4) != 0) {
					count += 1;
				}
				columns = new Column[count];
				columnGroups = columns.length
						/ 4;
				if ((columns.length % 4) != 0) {
					columnGroups += 1;
				}

				for (int i = 0; i < columns.length; i++) {
					columns[i] = new Column();
					int row = i / 4;
					int column = i % 4;

					// Spacing is halfWidth/2 across and halfHeight/2.8 down; with halfWidth 360,
					// column 0 sits at 90 − 360 = −270.
					float left = DesktopConfig.halfWidth / 2.0f;
					float top = DesktopConfig.halfHeight / 2.8f;
					columns[i].left = (left / 2 + column * left)
							- (DesktopConfig.halfWidth);
					columns[i].top = -(top / 2 + row * top)
							+ DesktopConfig.halfHeight - DesktopConfig.halfHeight
							/ 8.0f;
				}
				int iconCount = 0;
				// Cell 0 of every column fills first, then cell 1, and so on; with 10 items and 3
				// columns, items 0–2 go to cell 0 of columns 0–2. Each icon records its cell
				// index.
				for (int i = 0; i < 4; i++) {
					for (int col = 0; col < columns.length; col++) {
						if (iconCount < ShortCutManager.screenItems.length) {
							columns[col].cells[i] = ShortCutManager.screenItems[iconCount];
							columns[col].cells[i].folderIndex = i;
							iconCount++;
						} else
							break;
					}
				}
			}

		} catch (Exception ex) {
			EventReporter.reportError(ex);
		}
	}

	/**
	 * A failure clearing one column is reported and the rest still clear.
	 */
	public void release() {
		try {
			for (Column column : columns) {
				try {
					column.clear();
				} catch (Exception ex) {
					EventReporter.reportError(ex);
				}
			}
			columns = null;

		} catch (Exception ex) {
			EventReporter.reportError(ex);
		}

	}

}
