/*
 * Keeps the named sizes of one image, keyed by version name, and picks the version that best fits
 * the device screen. The version map is converted to and from the core ImageVersions2 model. It is
 * parceled by hand as a count followed by key and value pairs. It is also sorted once by height
 * into a cached list, which the aspect ratio and preferred-version methods read. Display size is
 * read from the default display and cached in a static field shared by all instances, so the first
 * read holds until a caller asks to overwrite it.
 */
package uk.co.valroro.model;

import android.content.Context;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.valroro.application.DiscipleApplication;
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2;
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2;

import app.logging.AppLog;

public class ImageVersions implements Parcelable {

    /**
     * Orders versions by ascending height, so getImages puts the shortest first and the tallest
     * last.
     */
    public static class ImageVersionHeightComparator implements Comparator<ImageVersion> {

        private ImageVersionHeightComparator() {
        }

        @Override
        public int compare(ImageVersion lhs, ImageVersion rhs) {
            return compareTo(lhs, rhs);
        }

        /**
         * Returns -1, 0 or 1 by comparing rather than subtracting, so extreme heights cannot
         * overflow; heights 160 and 320 give -1.
         */
        public static int compareTo(ImageVersion image, ImageVersion anotherImage) {
            int imageHeight = image.getHeight();
            int anotherImageHeight = anotherImage.getHeight();

            return (imageHeight < anotherImageHeight ? -1 : (imageHeight == anotherImageHeight ? 0 : 1));
        }

    }

    public static final float MAX_ZOOM = 1.33F;
    /**
     * Display size in pixels, shared by every instance and filled lazily by the getDisplaySize
     * methods; it stays null until one of them runs.
     */
    public static Point size;

    /**
     * Sorted view of versions, built on the first getImages call; transient so Gson skips it, and
     * it is not parceled either.
     */
    public transient List<ImageVersion> imageVersionList;

    /**
     * Gson's LinkedTreeMap iterates in insertion order, so toCore and writeToParcel walk keys in
     * the order they were added.
     */
    public Map<String, ImageVersion> versions = new LinkedTreeMap<>();

    /**
     * Converts each core version; the result is backed by a HashMap, so key order is not kept,
     * though getImages sorts by height regardless.
     */
    public static ImageVersions fromCore(ImageVersions2 core) {
        Map<String, ImageVersion2> coreMap = core.getVersions();

        HashMap<String, ImageVersion> imageVersionHashMap = new HashMap<>();

        for (String key : coreMap.keySet()) {
            imageVersionHashMap.put(key, ImageVersion.fromCore(coreMap.get(key)));
        }

        return new ImageVersions(imageVersionHashMap);
    }

    /**
     * Uses the application context and the cached size, so a screen change is not seen until
     * getDisplaySize runs with overwrite set.
     */
    public static int getDisplayHeight() {
        getDisplaySize(DiscipleApplication.getAppContext());
        return size.y;
    }

    /**
     * With overwrite true the size is read again from the default display even when already
     * cached.
     */
    public static void getDisplaySize(Context context, boolean overwrite) {
        if (size == null || overwrite) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            size = new Point();
            display.getSize(size);
        }
    }

    public static int getDisplayWidth() {
        getDisplaySize(DiscipleApplication.getAppContext());
        return size.x;
    }

    // Manual check: parses a sample image versions payload and prints it
    public static void main(String[] args) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(Date.class, new DateTypeAdapter());
        Gson gson = gsonBuilder.create();

        Map result;
        // Passing the class of a new HashMap drops the generic type, so Gson fills the map with
        // its own nested maps rather than ImageVersion objects.
        result = gson.fromJson("{\"height_160\":{\"base_url\":\"https://media.example/processing/image/f9ca518d-38cd-4902-aaa0-1d2ce60d8c1c.jpeg?X-Amz-Algorithm=AWS4-HMAC-SHA256\\u0026X-Amz-Credential=YOUR_ACCESS_KEY_ID%2F20150323%2Feu-west-1%2Fs3%2Faws4_request\\u0026X-Amz-Date=20150323T122105Z\\u0026X-Amz-Expires=900\\u0026X-Amz-SignedHeaders=host\\u0026X-Amz-Signature=YOUR_SIGNATURE\",\"extension\":\"jpeg\",\"mime_type\":\"image/jpeg\",\"width\":127,\"height\":160},\"height_320\":{\"base_url\":\"https://media.example/processing/image/4bd7042b-44da-4cc2-85a3-7bb050e4a8c3.jpeg?X-Amz-Algorithm=AWS4-HMAC-SHA256\\u0026X-Amz-Credential=YOUR_ACCESS_KEY_ID%2F20150323%2Feu-west-1%2Fs3%2Faws4_request\\u0026X-Amz-Date=20150323T122105Z\\u0026X-Amz-Expires=900\\u0026X-Amz-SignedHeaders=host\\u0026X-Amz-Signature=YOUR_SIGNATURE\",\"extension\":\"jpeg\",\"mime_type\":\"image/jpeg\",\"width\":254,\"height\":320}}", new HashMap<String, ImageVersion>().getClass());

        System.out.println(result);

        System.out.println(result.get("height_160"));
    }

    /**
     * Reads the count written by writeMapToParcel, then that many key and value pairs in the same
     * order; values load with ImageVersion's class loader. The local size hides the static display
     * size field.
     */
    public static Map<String, ? extends Parcelable> readMapFromParcel(Parcel in) {
        Map<String, Parcelable> map = new HashMap<>();
        ClassLoader classLoader = ImageVersion.class.getClassLoader();
        Integer size = in.readInt();
        for (int i = 0; i < size; i++) {
            map.put(in.readString(), in.readParcelable(classLoader));
        }
        return map;
    }

    /**
     * Writes the entry count first so readMapFromParcel knows how many key and value pairs follow.
     */
    public static void writeMapToParcel(Parcel dest, Map<String, ? extends Parcelable> map, int flags) {
        dest.writeInt(map.size());
        for (Map.Entry<String, ? extends Parcelable> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    public ImageVersion get(String key) {
        if (versions.containsKey(key)) {
            return versions.get(key);
        } else {
            return null;
        }
    }

    /**
     * Uses the first entry of the height-sorted list, the shortest version, and falls back to 1.0
     * when there are no versions.
     */
    public float getAspectRatio() {
        List<ImageVersion> imageVersionList = getImages();
        float aspectRatio = 1.0F;
        if (!imageVersionList.isEmpty()) {
            ImageVersion image = imageVersionList.get(0);
            aspectRatio = image.getAspectRatio();
        }

        return aspectRatio;
    }

    /**
     * Height that fills the display width at this image's aspect ratio, truncated; a width of 1080
     * and a ratio of 0.75 give 1440.
     */
    public int getHeight(Context context) {
        int height = (int) (getDisplayWidth(context, false) / getAspectRatio());
        AppLog.log(height);

        return height;
    }

    /**
     * The list is built once and returned on every later call, so it reflects versions as they
     * stood at the first call.
     */
    public List<ImageVersion> getImages() {
        if (imageVersionList == null && versions != null) {
            imageVersionList = new ArrayList<>(versions.values());
            Collections.sort(imageVersionList, new ImageVersionHeightComparator());
        }
        return imageVersionList;
    }

    public ImageVersion getPortrait_h1920(){
        return versions.get("portrait_h1920");
    }

    /**
     * Delegates to the height-only overload with the display-derived height from getHeight.
     */
    public ImageVersion getPreferredVersion(Context context) {
        return getPreferredVersion(getHeight());
    }

    public String getPreferredVersionUrl(Context context) {
        return getPreferredVersionUrl(getHeight());
    }

    public Map<String, ImageVersion> getVersions() {
        return versions;
    }

    /**
     * Gives the width that fills the display height. For example, a height of 1920 and a ratio of
     * 0.75 give 1440. The fraction is truncated.
     */
    public int getWidth() {
        int width = (int) (getDisplayHeight() * getAspectRatio());
        AppLog.log(width);

        return width;
    }

    public boolean isEmpty() {
        return getImages().isEmpty();
    }

    public void setVersions(Map<String, ImageVersion> versions) {
        this.versions = versions;
    }

    /**
     * Each entry is converted with toCore into a LinkedTreeMap, so the core map keeps this map's
     * iteration order.
     */
    public ImageVersions2 toCore() {
        Map<String, ImageVersion2> coreMap = new LinkedTreeMap<>();
        for (String key : versions.keySet()) {
            coreMap.put(key, versions.get(key).toCore());
        }

        ImageVersions2 result = new ImageVersions2();
        result.setVersions(coreMap);

        return result;
    }

    /**
     * A zero argument is replaced by the display-derived value. When the target is taller than
     * wide, the first version whose height reaches it wins; when wider, the first whose width
     * reaches it. For example, a 1440 by 1080 target with heights 160, 320 and 1920 returns the
     * 1920 version. Returns null when there are no versions.
     */
    public ImageVersion getPreferredVersion(float preferredHeight, float preferredWidth) {
        if (preferredHeight == 0) {
            preferredHeight = getHeight();
        }

        if (preferredWidth == 0) {
            preferredWidth = getWidth();
        }

        List<ImageVersion> images = getImages();
        if (images.isEmpty()) {
            return null;
        }

        ImageVersion result;
        if (preferredHeight > preferredWidth) {
            for (ImageVersion image : images) {
                if (image.getHeight() >= preferredHeight) {
                    result = image;
                    return result;
                }
            }
        } else if (preferredHeight < preferredWidth) {
            for (ImageVersion image : images) {
                if (image.getWidth() >= preferredWidth) {
                    result = image;
                    return result;
                }
            }
        }

        // Reached for square targets and when no version is large enough: the tallest version is
        // returned.
        result = images.get(images.size() - 1);
        return result;
    }

    public String getPreferredVersionUrl(float preferredHeight) {
        ImageVersion image = getPreferredVersion(preferredHeight);
        return image == null ? null : image.getUrl();
    }

    /**
     * Passing false reuses any cached size.
     */
    public static int getDisplayWidth(Context context, boolean overwrite) {
        getDisplaySize(context, overwrite);
        return size.x;
    }

    /**
     * Behaves as the two-argument form with overwrite false.
     */
    public static void getDisplaySize(Context context) {
        if (size == null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            size = new Point();
            display.getSize(size);
        }
    }

    @Override
    public String toString() {
        return "ImageVersions{" +
                "versions=" + versions +
                ", imageVersionList=" + imageVersionList +
                '}';
    }

    public ImageVersions() {
    }

    /**
     * A zero target becomes half the display-derived height: a display width of 1080 and a ratio
     * of 0.75 give 1440, then 720, so versions of 160, 320 and 1920 yield the 1920 one. Otherwise
     * the shortest version at least as tall as the target wins, else the tallest; null when there
     * are none.
     */
    public ImageVersion getPreferredVersion(float preferredHeight) {
        if (preferredHeight == 0) {
            preferredHeight = (getHeight() / 2);
        }
        List<ImageVersion> images = getImages();
        if (images.isEmpty()) {
            return null;
        }
        for (ImageVersion image : images) {
            if (image.getHeight() >= preferredHeight) {
                AppLog.log(preferredHeight, image.getHeight());
                return image;
            }
        }
        return images.get(images.size() - 1);
    }

    public int getHeight() {
        int height = (int) (getDisplayWidth() / getAspectRatio());

        AppLog.log(height);
        return height;
    }


    /**
     * Only versions is restored; the sorted list stays null until getImages rebuilds it.
     */
    private ImageVersions(Parcel in) {
        versions = (Map<String, ImageVersion>) readMapFromParcel(in);
    }

    public static final Creator<ImageVersions> CREATOR = new Creator<ImageVersions>() {
        public ImageVersions createFromParcel(Parcel source) {
            return new ImageVersions(source);
        }

        public ImageVersions[] newArray(int size) {
            return new ImageVersions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the version map; the cached list and the static display size are not parceled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeMapToParcel(dest, versions, flags);
    }

    /**
     * Keeps the given map itself, not a copy.
     */
    public ImageVersions(Map<String, ImageVersion> versions) {
        this.versions = versions;
    }
}
