/*
 * Copies every leaf asset under a directory of the APK's assets into a folder on the device,
 * keeping each asset's relative path. installASRBundle first walks the asset tree with
 * getAssetList to collect leaf paths, then syncAssets copies them one by one through copy. The
 * AssetManager taken from the context in the constructor is the only shared state. The first
 * failed copy stops the install and its exception is rethrown.
 */
package com.zenvovio.keenasr;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class KASRBundle {

    private static final String TAG = "KeenASR.KASRBundle";

    private final AssetManager assetManager;

    public KASRBundle(Context context) {
        this.assetManager = context.getAssets();
    }
    /**
     * Returns true only after every asset is copied and throws otherwise; a bundle path with no
     * children is rejected with an IOException instead of being installed as a single file.
     */
    public boolean installASRBundle(String bundlePath, String appContextPath) throws IOException{
        ArrayList<String> assetList = new ArrayList<>();
        if (!getAssetList(assetList, bundlePath)) {
            throw new IOException(String.format("No assets found in the APK using specified bundle name %s", bundlePath));
        } else {
            Log.i(TAG, String.format("Installing ASR Bundle to %s (total of %d assets)", appContextPath, assetList.size()));
            return syncAssets(assetList, appContextPath);
        }
    }

    /**
     * Returns false when bundlePath has no children, which the recursive caller takes to mean a
     * file; for "b" holding "x/y.bin" and "z.txt", the list gains "b/x/y.bin" and "b/z.txt".
     */
    private boolean getAssetList(ArrayList<String> assetList, String bundlePath) throws IOException {
        String[] assets = assetManager.list(bundlePath);
        if (assets == null) {
            throw new IOException(String.format("Error getting assets from %s for installing", bundlePath));
        } else if (assets.length == 0) {
            // No children: the path is treated as a single asset
            return false;
        }
        for (String asset : assets) {
            String path = bundlePath + "/" + asset;
            if (!getAssetList(assetList, path)) {
                // paths without children are added to the list to be copied
                assetList.add(path);
            }
        }
        return true;
    }

    private boolean copy(String path, String destFile) throws IOException {
        InputStream is = assetManager.open(new File(path).getPath());
        try {
            // The asset's full relative path is kept under destFile, so "b/z.txt" lands at
            // destFile/b/z.txt; the parent directories are made first so the output stream can
            // open.
            File dest = new File(destFile, path);
            dest.getParentFile().mkdirs();
            OutputStream os = new FileOutputStream(dest);
            try {
                final byte[] buf = new byte[1024 * 1024];
                for (; ; ) {
                    int count = is.read(buf);
                    if (count == -1) {
                        break;
                    } else if (count == 0) {
                        int b = is.read();
                        if (b < 0) {
                            break;
                        }
                        os.write(b);
                    } else {
                        os.write(buf, 0, count);
                    }
                }
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
        return true;
    }

    /**
     * Copies in list order; a failure is logged and rethrown, leaving the files already copied in
     * place.
     */
    private boolean syncAssets(ArrayList<String> assetList, String destFolder) throws IOException {
        for (String asset : assetList) {
            try {
                copy(asset, destFolder);
            } catch (IOException e) {
                Log.w(TAG, String.format("Unable to copy asset %s to %s", asset, destFolder));
                throw e;
            }
            Log.i(TAG, String.format("Copying asset %s to %s", asset, destFolder));
        }
        return true;
    }

}
