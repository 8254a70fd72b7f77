/*
 * Downloads location media. Audio files go through Android's DownloadManager into the app's
 * podcasts folder, and images are fetched into the ImageLoader cache. Image URLs are collected
 * with addImageUrl first. downloadImages then binds that batch to a download id, starts one load
 * per URL, reports progress and completion to the listener, and removes the batch when the last
 * counted callback arrives. getTotalCount reports the size of the batch still being collected.
 */
package ge.lemondo.guideu.core.managers;

import android.app.DownloadManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ge.lemondo.guideu.LMDApplication;
import ge.lemondo.guideu.core.events.ImageDownloadedListener;
import ge.lemondo.guideu.ui.helpers.UIUtils;

import io.swagger.client.model.LocationDetailsModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDownloadManager {

    private int totalCount;

    private static MyDownloadManager instance;

    private int totalImageCount = 0;

    private List<String> imgUrls;

    private Map<Long, List<String>> images = new HashMap<Long, List<String>>();

    public static MyDownloadManager getInstance() {

        if (instance == null) {
            instance = new MyDownloadManager();
        }
        return instance;
    }

    /**
     * Skips locations without an audio URL and those whose file for the current language already
     * exists. The request's destination uses the same UIUtils.getAudioName name, so a finished
     * download is found by the existence check next time.
     */
    public void downloadAudios(List<LocationDetailsModel> locations) {
        for (LocationDetailsModel model : locations) {
            if (model.getAudioUrl() == null) {
                continue;
            }
            String audioPath = LMDApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PODCASTS) + "/" + UIUtils.getAudioName(model.getLocationId(), UIUtils.getLangString());
            File recordFile = new File(audioPath);
            if (recordFile.exists()) {
                continue;
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(model.getAudioUrl()));
            request.setDescription(model.getName());
            request.setTitle(model.getName());
            request.allowScanningByMediaScanner();
            request.setVisibleInDownloadsUi(false);
            request.setDestinationInExternalFilesDir(LMDApplication.getInstance(), Environment.DIRECTORY_PODCASTS, UIUtils.getAudioName(model.getLocationId(), UIUtils.getLangString()));
            LMDApplication.getInstance().getDownloadManager().enqueue(request);
        }
    }

    public void downloadImages(final ImageDownloadedListener listener, final long downloadId) {

        // Binds the URLs added through addImageUrl to this download id. If none were added, there
        // is nothing to load and the download is complete.
        images.put(downloadId, imgUrls);
        // Clearing the pending list lets the next addImageUrl calls start a new batch and drops
        // getTotalCount back to 0.
        imgUrls = null;

        if (images.get(downloadId) == null) {
            if (listener != null)
                listener.onImagesDownloaded(downloadId, true, 100);
            return;
        }


        // Each download has its own counters, so a second download started while this one's
        // callbacks are pending leaves them alone. totalCount[0] counts down once per callback;
        // totalImageCount keeps the starting size for computing progress.
        final int[] totalCount = {images.get(downloadId).size()};
        final int totalImageCount = images.get(downloadId).size();

        // Only the failed and completed callbacks count down. The one that finds totalCount[0] at
        // 1 reports completion with 100 and removes the batch.
        for (String url : images.get(downloadId)) {
            ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failure still counts toward completion but sends no progress update.
                    if (totalCount[0] == 1) {
                        Log.i("Image Downloaded", " Completed failed");
                        if (listener != null)
                            listener.onImagesDownloaded(downloadId, true,100);
                        images.remove(downloadId);
                    } else {
                        Log.i("Image Downloaded", " Failed " + totalCount[0]);
                        totalCount[0]--;
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (totalCount[0] == 1) {
                        Log.i("Image Downloaded", " Completed");
                        if (listener != null)
                            listener.onImagesDownloaded(downloadId, true,100);
                        images.remove(downloadId);
                    } else {
                        Log.i("Image Downloaded", " Left" + totalCount[0]);
                        totalCount[0]--;
                        if (listener != null && totalImageCount != 0) {
                            // Progress is the share of images already finished. With 4 images,
                            // successive completions leave 3, 2 and 1 and report 25, 50 and 75;
                            // the fourth reports done with 100.
                            listener.onImagesDownloaded(downloadId,false,100 - (int) ((double) totalCount[0] / totalImageCount * 100));
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    /**
     * Counts the URLs added since the last downloadImages call, not the totalCount field.
     */
    public int getTotalCount() {
        return imgUrls == null ? 0 : imgUrls.size();
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Adds the URL to the pending batch, creating the batch on first use. Duplicates are kept, so
     * a repeated URL is loaded and counted twice.
     */
    public void addImageUrl(String url) {
        if (imgUrls == null) {
            imgUrls = new ArrayList<String>();
        }
        imgUrls.add(url);
    }
}
