package com.xs.portfolio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** What a person sees: the host's part of the start and of the job tests. */
public final class Screens {

    private Screens() {
    }

    /**
     * Runs the main looper until the condition holds, while the server stand-in answers; then a
     * little longer, so that an answer the server has already sent reaches the screen too.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                idleFor(100);
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles the main looper until the server stand-in has answered everything and been quiet a while. */
    public static void quiesce() {
        long end = System.currentTimeMillis() + 15000, quiet = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quiet < 300) {
            if (AppRunner.server().busy()) {
                quiet = System.currentTimeMillis();
            }
            idleFor(10);
        }
    }

    /** Idles the main looper for a while so that pending requests and posts are delivered. */
    public static void settle() {
        idleFor(3000);
    }

    private static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Ends a screen's SMS-code countdown (its thread ticks the field message_time_i down for 60
     * seconds), so that no tick of it reaches a later test.
     */
    public static void endCountdown(Activity screen) {
        try {
            java.lang.reflect.Field counter = screen.getClass().getDeclaredField("message_time_i");
            counter.setAccessible(true);
            counter.setInt(screen, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idleFor(1500);
    }

    /** Releases a pull as the user would: the list shows it refreshing and calls its listener for the given end. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void pull(PullToRefreshBase list, boolean fromEnd) throws Exception {
        list.setRefreshing(false);
        java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        f.setAccessible(true);
        if (f.get(list) != null) {
            ((PullToRefreshBase.OnRefreshListener) f.get(list)).onRefresh(list);
            return;
        }
        f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(list);
        if (fromEnd) l.onPullUpToRefresh(list);
        else l.onPullDownToRefresh(list);
    }

    /** The intent of the next activity the app started, or null. */
    public static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** The intent as the system hands it to the started activity: written to a parcel and read back. */
    public static Intent handedOn(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent back = Intent.CREATOR.createFromParcel(parcel);
            back.setExtrasClassLoader(Screens.class.getClassLoader());
            return back;
        } finally {
            parcel.recycle();
        }
    }

    /** Opens the activity an intent names, as the system would (created, started, resumed). */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the app to start an activity from this one, then opens it. */
    public static Activity follow(Activity from) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(from)) != null);
        return open(next[0]);
    }

    /** Whether the image view shows the drawable made from that resource. */
    public static boolean showsIcon(Activity activity, int viewId, int drawableId) {
        android.graphics.drawable.Drawable icon = ((android.widget.ImageView) activity.findViewById(viewId)).getDrawable();
        return icon != null && shadowOf(icon).getCreatedFromResId() == drawableId;
    }

    /** The text of each visible TextView and Button, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File savePng(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
