package ge.lemondo.guideu.core.events;

/**
 * Progress of preloading the images of one download. isDownloaded is true once every image has
 * been handled (progress 100); before that progress is the percentage done.
 */
public interface ImageDownloadedListener {

    void onImagesDownloaded(long downloadId, boolean isDownloaded, int progress);
}
