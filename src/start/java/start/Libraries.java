/*
 * Runs one JUnit test that exercises image-loading, GIF and upload parts of the libraries directly
 * on a plain Activity's ImageView, with no app screens involved. Setup builds the display options,
 * a lazily opened disc cache, a file-backed record cache and a byte pool. Three optional sections
 * follow, one per system property, and each one saves what it handled in the disc cache and
 * records its elapsed milliseconds under a key of the form uri_startMillis. The end lists the
 * cache folder and flushes the records to their file, waiting until the file holds as many records
 * as the cache held.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.example.meitu.imageloaderlib.R;
import com.google.gson.Gson;
import com.renvozo.library.application.BaseApplication;
import com.nostra13.universalimageloader.cache.custompool.LruBytesPool;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.LazyLoadDiscCache;
import com.nostra13.universalimageloader.core.BytesLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.LoadLocalImageTask;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.decode.GifAnim;
import com.nostra13.universalimageloader.core.decode.GifDecoder;
import com.nostra13.universalimageloader.core.decode.GifHeaderParser;
import com.nostra13.universalimageloader.core.decode.GifTaskExecutor;
import com.nostra13.universalimageloader.core.imageaware.BaseBitmapDrawable;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.UIUtils;
import com.nostra13.universalimageloader.core.provider.CustomBitmapProvider;
import com.nostra13.universalimageloader.network.analysis.FileRecordAnalysisCache;
import com.nostra13.universalimageloader.utils.ConfigurationUtils;
import com.renvozo.mtuploader.MtUploadCallback;
import com.renvozo.mtuploader.QnUploadManager;
import com.renvozo.mtuploader.bean.MtTokenItem;
import com.renvozo.mtuploader.bean.MtUploadBean;
import com.renvozo.mtuploader.statistic.StatisticUploadBean;
import com.renvozo.mtuploader.statistic.StatisticUploadUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The example of the library parts that no class of the app calls (README, "The libraries' example"),
 * run without the app (a plain BaseApplication): the image in -Dimage is shown in an ImageView (the fail
 * image if it is none), the GIF in -Dgif plays its frames once, the file in -Dupload goes to the up host
 * in -Dhost (the stand-in); the images are kept in a disc cache and the time of each job in the analysis
 * records, both under BUILD_DIR/libraries. It prints what each part gave back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Libraries {

    /**
     * shown gets one "#rrggbb" entry for each drawable put in the ImageView; told gets one entry
     * for each upload callback, in the order they arrive.
     */
    private final List<String> shown = new ArrayList<>(), told = new ArrayList<>();

    /** Lets the main thread run until the check holds (30 s at most). */
    private static void idleUntil(java.util.function.BooleanSupplier check) {
        // The check runs before any idling, so an already true check costs nothing; the 30 s limit
        // is wall-clock time, while each pass moves the main looper on by only 10 ms.
        for (long end = System.currentTimeMillis() + 30000; !check.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The disc cache's store, a file per uri in the folder (the project has no cache of its own to give it). */
    private static DiskCache inDir(File dir) {
        // The folder is created up front so that save can write into it.
        dir.mkdirs();
        // Dynamic proxy: getDirectory answers the folder, save(key, stream, ...) copies the stream
        // into a file named after key.hashCode() (overwriting a file of the same name) and answers
        // whether any bytes were copied, and every other method answers null.
        return (DiskCache) Proxy.newProxyInstance(DiskCache.class.getClassLoader(), new Class<?>[]{DiskCache.class},
                (p, m, a) -> m.getName().equals("getDirectory") ? dir : m.getName().equals("save")
                        ? Files.copy((InputStream) a[1], new File(dir, "" + a[0].hashCode()).toPath(), StandardCopyOption.REPLACE_EXISTING) > 0 : null);
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        activity.setContentView(view);
        ImageAware aware = new ImageAware() {
            public View getWrappedView() { return view; }
            public boolean isCollected() { return false; }
            public boolean setImageBitmap(Bitmap bitmap) { return setImageDrawable(new BitmapDrawable(view.getResources(), bitmap)); }
            public boolean setImageDrawable(Drawable drawable) {
                view.setImageDrawable(drawable);
                // Only the low 24 bits of pixel (0,0) are kept, so alpha is dropped: an opaque red
                // 0xffff0000 is recorded as "#ff0000".
                shown.add(String.format("#%06x", ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0) & 0xffffff));
                return true;
            }
        };
        // Runs before any of the three sections; the GIF section reads
        // ImageLoader.getInstance().getConfiguration().
        ConfigurationUtils.initCommonConfiguration(activity, false);
        // The fail image default_scene is what LoadLocalImageTask hands back when a file won't
        // decode, and these options also supply the decoding options and the displayer.
        DisplayImageOptions options = new DisplayImageOptions.Builder().completeFailBitmap(true).showImageOnFail(R.drawable.default_scene).build();
        // Output goes under the build.dir property, or "target" when it is unset, so with no
        // property it lands in target/libraries.
        File out = new File(System.getProperty("build.dir", "target"), "libraries").getAbsoluteFile();
        // the disc cache answers at once from a first folder; the real one is opened on another thread
        LazyLoadDiscCache disc = new LazyLoadDiscCache(inDir(new File(activity.getCacheDir(), "first")));
        // The loader runs on its own thread and gives the disc cache the folder out/images; it is
        // joined at 281, so every save and the final listing happen after it has finished.
        Thread opening = new Thread(disc.new LazyLoader() {
            public DiskCache getDiskCache() { return inDir(new File(out, "images")); }
        });
        opening.start();
        File recordFile = new File(out, "analysis.txt");
        // The old record file is deleted so that the final wait and the printout count only this
        // run's records.
        recordFile.delete();
        FileRecordAnalysisCache records = new FileRecordAnalysisCache(1024, recordFile.getPath());
        // The pool holds at most 1 << 20 = 1,048,576 bytes of arrays for reuse.
        LruBytesPool pool = new LruBytesPool(1 << 20);
        opening.join();

        String image = System.getProperty("image", "");
        if (!image.isEmpty()) {
            long start = System.currentTimeMillis();
            File file = new File(image).getAbsoluteFile();
            int length = (int) file.length();
            // The pool may hand back a larger array than asked for (the printout at 307 shows its
            // real length), so every later read and decode uses length and not bytes.length.
            byte[] bytes = pool.get(length);
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                // readFully either fills exactly length bytes or throws, so a file that shrinks
                // while being read ends the test instead of decoding stale bytes.
                in.readFully(bytes, 0, length);
            }
            // decodeByteArray returns null for data that is not an image, which selects the
            // fail-image branch.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, length, options.getDecodingOptions());
            if (bitmap != null) {
                options.getDisplayer().display(UIUtils.transformDrawable(view.getResources(), bitmap), aware, LoadedFrom.MEMORY_CACHE);
                disc.save("file://" + file, new ByteArrayInputStream(bytes, 0, length), null);
            } else {
                // A one-slot array lets the callback lambda, which runs on the task's thread, hand
                // its drawable back to this thread.
                BaseBitmapDrawable[] failed = new BaseBitmapDrawable[1];
                LoadLocalImageTask task = new LoadLocalImageTask(view.getResources(), "file://" + file, view, options, (uri, v, d) -> failed[0] = d);
                task.start();
                // Waits at most 5 s; if the task has not called back by then, failed[0] is still
                // null when it is displayed.
                task.join(5000);
                options.getDisplayer().display(failed[0], aware, LoadedFrom.MEMORY_CACHE);
                System.out.println("-- image: " + file + " is no image; LoadLocalImageTask gave the fail image");
            }
            // The array goes back to the pool so the printout can check whether a smaller request
            // gets the same array again.
            pool.put(bytes);
            // The record's value is the elapsed time in ms, measured from reading the file through
            // display and save.
            records.put("file://" + file + "_" + start, System.currentTimeMillis() - start);
            Bitmap showing = ((BitmapDrawable) view.getDrawable()).getBitmap();
            System.out.println("-- image: " + showing.getWidth() + "x" + showing.getHeight() + " shown in ImageView, read into a pooled "
                    + bytes.length + "-byte array; the pool hands it back for " + (bytes.length - 1) + " bytes: " + (pool.get(bytes.length - 1) == bytes));
        }

        String gif = System.getProperty("gif", "");
        if (!gif.isEmpty()) {
            long start = System.currentTimeMillis();
            String uri = "file://" + new File(gif).getAbsolutePath();
            // Reads the whole GIF into memory through the configuration set at 268.
            byte[] data = new BytesLoader().loadGifBytesLocal(ImageLoader.getInstance().getConfiguration(), uri, options);
            GifDecoder decoder = new GifDecoder(new CustomBitmapProvider(options));
            // The parsed header and the same bytes go to the decoder, with 1 as the last argument.
            decoder.setData(new GifHeaderParser().setData(data).parseHeader(), ByteBuffer.wrap(data), 1);
            GifAnim anim = new GifAnim(decoder, aware, uri, options, 1, true, null, new GifTaskExecutor(1));
            ImageLoader.getInstance().addGifAnimCache(view.hashCode(), anim);
            // Clearing the list drops the colour from the image section, so the list counts only
            // GIF frames.
            shown.clear();
            anim.start();
            // Waits for one display more than the frame count, which is a full pass plus the first
            // frame again; with 8 frames it waits for 9 entries, or for 30 s at most.
            idleUntil(() -> shown.size() > decoder.getFrameCount());
            anim.stop();
            System.out.println("-- gif: " + decoder.getFrameCount() + " frames of " + anim.getCurrentFrame().getWidth() + "x" + anim.getCurrentFrame().getHeight()
                    + ", played " + shown.size() + " in ImageView (colour at 0,0): " + String.join(" ", shown) + "; stopped, playing " + anim.isPlaying());
            anim.destroy();
            disc.save(uri, new ByteArrayInputStream(data), null);
            records.put(uri + "_" + start, System.currentTimeMillis() - start);
        }

        String upload = System.getProperty("upload", "");
        if (!upload.isEmpty()) {
            long start = System.currentTimeMillis();
            File file = new File(upload).getAbsoluteFile();
            String host = System.getProperty("host", "http://127.0.0.1:8090");
            // the upload token as the server hands it out; the stand-in checks only its deadline
            MtTokenItem tokenItem = new Gson().fromJson("{\"url\":\"" + host.replaceFirst("^https?://", "") + "\"}", MtTokenItem.class);
            // The deadline is in seconds, one hour after the start: a start at 5000 ms gives 5 +
            // 3600 = 3605.
            String policy = "{\"scope\":\"example\",\"deadline\":" + (start / 1000 + 3600) + "}";
            // URL_SAFE | NO_WRAP gives base64 with '-' and '_' and no line breaks, so the token
            // stays a single header-safe string.
            String token = "ak:sign:" + Base64.encodeToString(policy.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
            // A one-slot holder, because the progress callback is created before the bean that
            // owns the statistics; it is filled at 352, before upload starts, so the callback
            // never sees it empty.
            StatisticUploadBean[] statistics = new StatisticUploadBean[1];
            MtUploadBean bean = new MtUploadBean("1", "example", "video", "0", file.getPath(), new MtUploadCallback() {
                public void onUploadStarted(String id) { told.add("started"); }
                public void onUploadProgressUpdate(String id, int progress) {
                    if (!told.contains(progress + "%")) {
                        told.add(progress + "%"); // each percent once
                    }
                    statistics[0].setProgress(progress);
                }
                public void onUploadSuccess(String id, String result) { told.add("success " + result); }
                public void onUploadFailed(String id, int errorCode, String message) { told.add("failed " + errorCode + " " + message); }
            });
            statistics[0] = bean.getStatisticUploadBean();
            statistics[0].setFileSize(StatisticUploadUtil.getFileLength(file));
            statistics[0].setStartTime(start);
            statistics[0].addDomain(host);
            QnUploadManager.getInstance(bean, tokenItem).upload(bean, "example/" + file.getName(), token);
            // Upload is done once the newest callback entry starts with "success " or "failed ".
            idleUntil(() -> !told.isEmpty() && told.get(told.size() - 1).matches("(success|failed) .*"));
            statistics[0].setEndTime(System.currentTimeMillis());
            records.put(host + "/example/" + file.getName() + "_" + start, System.currentTimeMillis() - start);
            System.out.println("-- upload: " + String.join(", ", told));
            System.out.println("-- upload statistics: " + StatisticUploadUtil.toJson(bean));
        }

        String[] cached = disc.getDirectory().list();
        System.out.println("-- disc cache: " + cached.length + " files in " + disc.getDirectory() + ": " + Arrays.toString(cached));
        // The record count is taken before eviction, because evictAll empties the cache.
        int count = records.snapshot().size();
        records.evictAll(); // the evicted records are written to the file
        // Splitting with limit -1 keeps the trailing empty piece, so pieces minus one equals the
        // number of " ms;" marks: "a 5 ms;b 7 ms;" splits into 3 pieces, giving 2 records.
        idleUntil(() -> count == new String(readAll(recordFile)).split(" ms;", -1).length - 1);
        System.out.println("-- analysis records in " + recordFile + ":\n" + new String(readAll(recordFile)).trim());
    }

    /**
     * Any read failure, such as the file not existing yet, gives an empty array, so the wait at
     * 368 simply polls again.
     */
    private static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
