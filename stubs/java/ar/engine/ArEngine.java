package ar.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the AR engine (camera, target recognition, rendering). There is no camera: the
 * camera view is a plain dark panel, and a picture is put before it with the stand-in-only
 * {@link #present(String, String, String)}. Cloud recognition reports every picture presented;
 * local recognition reports those whose name is among the loaded targets. Drawing shows on the
 * camera view what it was asked to draw: a line of text for each element or video, and the image
 * of an element when its file is one.
 */
public class ArEngine {

    /** Told of each recognised target, on the thread that presented it. */
    public interface TargetListener {
        /** metadata is the cloud target's metadata text; null for a local target. */
        void onTargetFound(String targetId, String targetName, String metadata);
    }

    /** The engine whose camera is on: the one present() reaches. */
    private static ArEngine running;

    private final Context context;
    private final LinearLayout cameraView;
    private final TargetListener listener;
    private boolean cloudRecognition;
    private final Set<String> localTargets = new HashSet<String>();

    public ArEngine(Context context, TargetListener listener) {
        this.context = context;
        this.listener = listener;
        cameraView = new LinearLayout(context);
        cameraView.setOrientation(LinearLayout.VERTICAL);
        cameraView.setBackgroundColor(Color.DKGRAY);
    }

    /** The camera picture with what was drawn over it; the screen puts it in its layout. */
    public View getCameraView() {
        return cameraView;
    }

    /** Recognises pictures through the cloud target database. */
    public void startCloudRecognition() {
        cloudRecognition = true;
    }

    /** Loads a device target database of these target names; returns how many were loaded. */
    public int loadLocalTargets(Collection<String> names) {
        localTargets.clear();
        localTargets.addAll(names);
        return localTargets.size();
    }

    /** Camera on: this engine sees what is presented. */
    public void start() {
        running = this;
    }

    /** Camera off. */
    public void stop() {
        if (running == this) {
            running = null;
        }
    }

    /** Draws one scene element on the tracked target: its name, and its image when it has one. */
    public void draw(String name, String file) {
        addText(name);
        Bitmap image = file == null ? null : BitmapFactory.decodeFile(file);
        if (image != null) {
            ImageView view = new ImageView(context);
            view.setImageBitmap(image);
            cameraView.addView(view);
        }
    }

    /** Plays a video on the tracked target. */
    public void playVideo(String url) {
        addText("\u25B6 " + url);
    }

    /** Removes everything drawn. */
    public void clear() {
        cameraView.removeAllViews();
    }

    /** The camera picture with the drawing over it, as the screen shows it now. */
    public Bitmap capture() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, cameraView.getWidth()),
                Math.max(1, cameraView.getHeight()), Bitmap.Config.ARGB_8888);
        cameraView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Stand-in only: puts a picture before the camera of the running engine. Returns whether it
     * was recognised (and its listener told).
     */
    public static boolean present(String targetId, String targetName, String metadata) {
        ArEngine engine = running;
        if (engine == null) {
            return false;
        }
        if (engine.cloudRecognition) {
            engine.listener.onTargetFound(targetId, targetName, metadata);
            return true;
        }
        if (engine.localTargets.contains(targetName)) {
            engine.listener.onTargetFound(targetId, targetName, null);
            return true;
        }
        return false;
    }

    private void addText(String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        cameraView.addView(view);
    }
}
