package com.nostra13.universalimageloader.core;

import com.nostra13.universalimageloader.core.decode.GifAnim;
import com.nostra13.universalimageloader.utils.L;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton holding the loader's configuration and the GIF animations that are showing, keyed
 * by the hash code of their view.
 */
public class ImageLoader {

    private static volatile ImageLoader instance;

    private volatile ImageLoaderConfiguration configuration;
    private final Map<Integer, GifAnim> gifAnimCache = new ConcurrentHashMap<Integer, GifAnim>();
    private volatile boolean networkAnalysisEnable = false;

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    protected ImageLoader() {
    }

    /**
     * Takes the configuration only the first time; call {@link #destroy()} before giving
     * another one.
     */
    public synchronized void init(ImageLoaderConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("ImageLoader configuration can not be initialized with null");
        }
        if (this.configuration == null) {
            L.writeDebugLogs(configuration.writeLogs);
            this.configuration = configuration;
        }
    }

    public boolean isInited() {
        return configuration != null;
    }

    public ImageLoaderConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Stops and drops every GIF animation and forgets the configuration.
     */
    public synchronized void destroy() {
        Iterator<GifAnim> iterator = gifAnimCache.values().iterator();
        while (iterator.hasNext()) {
            iterator.next().destroy(iterator);
        }
        configuration = null;
    }

    public GifAnim getGifAnimByKey(Integer viewHashCode) {
        return viewHashCode == null ? null : gifAnimCache.get(viewHashCode);
    }

    /**
     * Keeps a GIF animation shown in the view of this hash code; it plays only while kept here.
     */
    public void addGifAnimCache(Integer viewHashCode, GifAnim gifAnim) {
        if (viewHashCode != null && gifAnim != null) {
            gifAnimCache.put(viewHashCode, gifAnim);
        }
    }

    public void removeGifAnimCache(Integer viewHashCode) {
        if (viewHashCode != null) {
            gifAnimCache.remove(viewHashCode);
        }
    }

    /**
     * @return true when request times of images are recorded (see NetworkAnalysisUtils)
     */
    public boolean isNetworkAnalysisEnable() {
        return networkAnalysisEnable;
    }
}
