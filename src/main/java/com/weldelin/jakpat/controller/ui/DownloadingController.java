package com.weldelin.jakpat.controller.ui;

import android.app.Activity;
import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.weldelin.global.helper.app.GITApplication;
import com.weldelin.global.helper.network.GITRequest;
import com.weldelin.global.helper.network.GITResponseHandler;
import com.weldelin.jakpat.R;
import com.weldelin.jakpat.factories.Logger;
import com.weldelin.jakpat.helpers.ZipExtractor;
import com.weldelin.jakpat.network.loaders.AssetVersionLoader;
import com.weldelin.jakpat.network.responses.AssetResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Keeps the web assets and the four tab pages in the app's folder (R.string.dir). start() runs
 * the steps in order: the assets (a newer zip replaces the folder), then each tab page. SUCCESS
 * follows every step; a failure reports FAILED with NOT_CONNECTED and retry() goes on from there.
 */
public class DownloadingController extends Controller implements GITResponseHandler.ResponseListener {

    private static final int PAGES = 4;
    private static final int STEPS = PAGES + 1;

    private final GITApplication app;
    private boolean working;
    private boolean assetsDone;
    /**
     * Pages saved since the last clear(), and those saved but not yet shown.
     */
    private final boolean[] downloaded = new boolean[PAGES];
    private final boolean[] fresh = new boolean[PAGES];
    /**
     * Raised by clear(); answers to requests made before it are dropped.
     */
    private int generation;

    public DownloadingController(GITApplication app) {
        this.app = app;
    }

    /**
     * Progress goes to the listener. The activity is not needed: files go to the application's
     * folder.
     */
    public void setActivityAndListener(Activity activity, ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        if (working)
            return;
        if (isFinishAllDownload())
            publish(SUCCESS, null);
        else
            nextStep();
    }

    public void retry() {
        start();
    }

    private void nextStep() {
        if (!assetsDone) {
            working = true;
            new AssetVersionLoader(app, app.getSessionManager().getAssetVersion()).loadData(generation, this);
            return;
        }
        for (int i = 0; i < PAGES; i++) {
            if (!downloaded[i]) {
                working = true;
                fetchPage(i, null);
                return;
            }
        }
        working = false;
    }

    private void stepDone() {
        boolean last = isFinishAllDownload();
        if (last)
            working = false;
        publish(SUCCESS, null);
        if (!last && working)
            nextStep();
    }

    private void stepFailed() {
        working = false;
        publish(FAILED, NOT_CONNECTED);
    }

    @Override
    public void onSuccess(int reqCode, Object data) {
        if (reqCode != generation)
            return;
        final AssetResponse asset = (AssetResponse) data;
        if (asset.getVersion() <= app.getSessionManager().getAssetVersion()) {
            assetsDone = true;
            stepDone();
            return;
        }
        fetch(asset.getZipUrl(), new Fetch(null) {
            @Override
            void onFetched(byte[] zip) throws IOException {
                File zipFile = new File(app.getCacheDir(), "asset.zip");
                write(zipFile, zip);
                ZipExtractor.cleanBeforeExtract(app, folder().getAbsolutePath());
                if (!ZipExtractor.extract(app, folder().getAbsolutePath(), zipFile))
                    throw new IOException("asset zip not extracted");
                app.getSessionManager().setAssetVersion(asset.getVersion());
                assetsDone = true;
                stepDone();
            }
        });
    }

    @Override
    public void onError(int reqCode, String msg) {
        if (reqCode == generation)
            stepFailed();
    }

    public boolean isFinishAllDownload() {
        if (!assetsDone)
            return false;
        for (boolean page : downloaded)
            if (!page)
                return false;
        return true;
    }

    /**
     * 0 to 100 over the five steps.
     */
    public int getProgress() {
        int done = assetsDone ? 1 : 0;
        for (boolean page : downloaded)
            if (page)
                done++;
        return done * 100 / STEPS;
    }

    /**
     * A page saved and not yet shown answers SUCCESS at once; one that start() is about to fetch
     * is reported by start(); any other is fetched now.
     */
    public void downloadPage(int position) {
        if (fresh[position])
            publish(SUCCESS, null);
        else if (!working || downloaded[position])
            fetchPage(position, listener);
    }

    /**
     * The page has been shown, so the next downloadPage fetches it afresh.
     */
    public void finishDownloadPage(int position) {
        fresh[position] = false;
    }

    /**
     * Fetches url into localName in the app's folder, then SUCCESS or FAILED.
     */
    public void downloadPage(String url, final String localName) {
        final ProgressListener target = listener;
        fetch(url, new Fetch(target) {
            @Override
            void onFetched(byte[] page) throws IOException {
                write(new File(folder(), localName), page);
                target.progressStatus(SUCCESS, null);
            }
        });
    }

    /**
     * Stops and forgets everything; the files already saved stay.
     */
    public void clear() {
        generation++;
        working = false;
        assetsDone = false;
        Arrays.fill(downloaded, false);
        Arrays.fill(fresh, false);
        listener = null;
    }

    /**
     * With a target the page is a single request answered to it; without one it is a step of
     * start().
     */
    private void fetchPage(final int position, final ProgressListener target) {
        String[] urls = app.getResources().getStringArray(R.array.page_urls);
        String url = String.format(urls[position], app.getString(R.string.web_base_url), app.getToken(),
                app.getVersionCode(), app.getString(R.string.language));
        final String localName = app.getResources().getStringArray(R.array.local_names)[position] + ".html";
        fetch(url, new Fetch(target) {
            @Override
            void onFetched(byte[] page) throws IOException {
                write(new File(folder(), localName), page);
                downloaded[position] = true;
                fresh[position] = true;
                if (target == null)
                    stepDone();
                else
                    target.progressStatus(SUCCESS, null);
            }
        });
    }

    private void fetch(String url, Fetch callback) {
        new AQuery(app).ajax(new GITRequest.UrlBuilder(url).build(), byte[].class, callback);
    }

    private File folder() {
        return app.getDir(app.getString(R.string.dir), Context.MODE_PRIVATE);
    }

    private static void write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * A download whose answer counts only if nothing was cleared since it was asked.
     */
    private abstract class Fetch extends AjaxCallback<byte[]> {
        private final int askedIn = generation;
        private final ProgressListener target;

        Fetch(ProgressListener target) {
            this.target = target;
        }

        abstract void onFetched(byte[] data) throws IOException;

        @Override
        public void callback(String url, byte[] data, AjaxStatus status) {
            if (askedIn != generation)
                return;
            try {
                if (data == null)
                    throw new IOException(url + ": " + status.getCode() + " " + status.getMessage());
                onFetched(data);
            } catch (IOException e) {
                Logger.appendLog(app, e);
                if (target == null)
                    stepFailed();
                else
                    target.progressStatus(FAILED, NOT_CONNECTED);
            }
        }
    }
}
