package com.allarel.ui.drag;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * Only accepts a FolderItemTouchHelperCallback, so the folder's drag behaviour is fixed at
 * construction.
 */
public class FolderItemTouchHelper extends ItemTouchHelper {
    /**
     * Creates an ItemTouchHelper that will work with the given Callback.
     *
     * @param callback The Callback which controls the behavior of this touch helper.
     */
    public FolderItemTouchHelper(@NonNull FolderItemTouchHelperCallback callback) {
        super(callback);
    }


}
