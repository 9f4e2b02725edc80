/*
 * Reacts to the outcome of unpacking a downloaded zip, and deletes the archive either way. On
 * success it tells the main screen the scene data are ready. On failure it removes the partly
 * filled target folder and hides the download progress.
 */
package com.dorbetor.tool;

import com.dorbetor.ui.uiinterface.IMainActivityView;

import java.io.File;

/**
 * 解压监听器
 */

public class UnzipListener implements ZipUtil.ZipOperationListener {

    private IMainActivityView mainView;
    private File zipFile;
    private File targetDir;

    public UnzipListener(File zipFile, File targetDir, IMainActivityView mainView) {
        this.mainView = mainView;
        this.zipFile = zipFile;
        this.targetDir = targetDir;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess() {
        if (zipFile.exists()) {
            zipFile.delete();
        }
        if (mainView != null) {
            mainView.onSceneDataReady();
        }
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onFailure(String errMsg) {
        if (zipFile.exists()) {
            zipFile.delete();
        }
        if (targetDir.exists()) {
            FileUtils.deleteFolder(targetDir);
        }
        if (mainView != null) {
            mainView.hideDownloadProgress();
        }
    }

    /**
     * After detaching, callbacks still clean up files but no longer touch the screen.
     */
    public void detachView() {
        mainView = null;
    }
}
