/*
 * Loader contract for screens, icon map, folders, hotseat and folder names.
 */
package com.allarel.model.framework;

public interface AppLoaderInterface {

    void loadMainScreen();

    void loadEdgeScreen();

    void loadAppIconMap();

    String getFolderName(int folderId);

    void loadFolder();

    void loadHotSeat();
}
