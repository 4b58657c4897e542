package com.callarix.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.callarix.R;
import com.callarix.app.login.StartingActivity;
import com.callarix.app.main.HomeActivity;
import com.callarix.app.post.EditPhotoActivity;
import com.callarix.app.post.managers.PhotoRecordGroup;
import com.callarix.pb.SollanorProto;
import com.callarix.picupload.BizService;
import com.callarix.testing.AppTestBase;
import com.callarix.util.DraweeHandler;
import com.callarix.util.PostProcessHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.World;

/**
 * What the posting job tests share: the host's part (a device with a media store, OpenGL ES 2, a camera lens and a
 * task of screens as Android keeps it) and the steps a user takes on the screens.
 */
abstract class PostJobsBase extends AppTestBase {
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * The host's part: a device with OpenGL ES 2 (GPUImageView asks for it) and a media store; and, as in a new
     * process, the posting singletons start empty (they'd otherwise hang on the last test's event bus).
     */
    @Before
    public void device() throws Exception {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        Robolectric.setupContentProvider(PhotoStore.class, MediaStore.AUTHORITY);
        // used by a finger: lists keep a header that can't be selected in view
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        for (Object[] single : new Object[][] {{PostProcessHelper.class, "instance"},
                {PhotoRecordGroup.class, "instance"}, {DraweeHandler.class, "instance"}, {BizService.class, "sIntance"},
                {BizService.class, "ENVIRONMENT"}}) {
            Field f = ((Class<?>) single[0]).getDeclaredField((String) single[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    protected static void tap(View v) {
        assertNotNull(v);
        assertTrue("tapped a disabled view", v.isEnabled());
        v.performClick();
        idle();
    }

    /** Types the text key by key into the emptied field. */
    protected static void type(Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        field.requestFocus();
        field.setText("");
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
        idle();
    }

    protected static void search(Activity a, int id, String text) {
        type(a, id, text);
        ((EditText) a.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    protected static void clickItem(AdapterView<?> list, int position) {
        shadowOf(list).populateItems();
        int first = list.getFirstVisiblePosition();
        View row = list.getChildAt(position - first);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The laid-out item of a strip, by position or by its text (scrolled into view first). */
    protected static View item(RecyclerView strip, Object which) {
        idle();
        for (int pos = 0; pos < strip.getAdapter().getItemCount(); pos++) {
            RecyclerView.ViewHolder h = strip.findViewHolderForAdapterPosition(pos);
            if (h == null) {
                strip.scrollToPosition(pos);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                h = strip.findViewHolderForAdapterPosition(pos);
            }
            if (h != null && (which.equals(pos) || texts(h.itemView).contains(which))) {
                View tagged = withTag(h.itemView);
                return tagged != null ? tagged : h.itemView;
            }
        }
        throw new AssertionError("no item " + which);
    }

    protected static View withTag(View v) {
        if (v.getTag(R.id.image_tag) != null) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withTag(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (texts(list.getChildAt(i - list.getFirstVisiblePosition())).toString().contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The first text of each row. */
    protected static List<String> rows(ListView list) {
        shadowOf(list).populateItems();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> t = texts(list.getChildAt(i));
            out.add(t.isEmpty() ? "" : t.get(0));
        }
        return out;
    }

    protected static View button(Dialog dialog, String text) {
        assertNotNull("no dialog", dialog);
        return find(dialog.getWindow().getDecorView(), text);
    }

    protected static View waitForView(Activity a, int id) throws Exception {
        waitFor("view " + a.getResources().getResourceEntryName(id), () -> {
            View v = a.findViewById(id);
            return v != null && v.isShown();
        });
        return a.findViewById(id);
    }

    /** The text of the last toast (the app's toasts are views of their own). */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : String.join("", texts(t.getView()));
    }

    /** The user waits (the app's delayed steps run). */
    protected static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts a screen over the current one (which stops, as on a device). The new screen gets a copy of the intent, as
     * Android passes it through the system: its extras are written to a parcel and read back.
     */
    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        sweep();
        if (!screens.isEmpty()) {
            screens.get(screens.size() - 1).pause().stop();
        }
        intent.setComponent(new android.content.ComponentName(app(), screen));
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(screen.getClassLoader());
        ActivityController<T> c = Robolectric.buildActivity(screen, copy).setup();
        screens.add(c);
        idle();
        return c.get();
    }

    /** Finished screens go away, as Android destroys them. */
    protected void sweep() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = screens.get(i);
            if (c.get().isFinishing()) {
                screens.remove(i);
                c.pause().stop().destroy();
            }
        }
    }

    /**
     * Brings up the screen the app started, as Android's task would: a single-top screen already in the task, asked
     * for with CLEAR_TOP, gets the intent (the screens over it close); otherwise a new screen starts.
     */
    protected Activity go() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        Intent intent = next[0];
        ActivityInfo info = app().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        boolean singleTop = info.launchMode != ActivityInfo.LAUNCH_MULTIPLE
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = screens.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = screens.get(i);
                if (c.get().getClass().getName().equals(intent.getComponent().getClassName()) && !c.get().isFinishing()) {
                    for (int j = screens.size() - 1; j > i; j--) {
                        screens.get(j).get().finish();
                    }
                    if (singleTop) {
                        sweep();
                        c.newIntent(intent);
                        c.restart().start().resume();
                        idle();
                        return c.get();
                    }
                    c.get().finish();
                    break;
                }
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** The screen finished (with a result): it goes, and its caller gets the result and comes back. */
    protected void returnTo(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        sweep();
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        for (ActivityController<? extends Activity> c : screens) {
            if (c.get() == caller && !caller.isFinishing()) {
                c.restart().start().resume();
            }
        }
        idle();
    }

    @SafeVarargs
    protected static <T> ArrayList<T> list(T... items) {
        ArrayList<T> out = new ArrayList<>();
        for (T t : items) {
            out.add(t);
        }
        return out;
    }

    protected static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA,
            Color.WHITE};

    // ---------------------------------------------------------------- the walk from the launcher

    /** The home screen the launcher brought up. */
    protected HomeActivity home;

    /** The launcher path (StartingActivity; a guest passes the guide's 随便逛逛) up to HomeActivity, kept in the task. */
    @Override
    protected HomeActivity launch() throws Exception {
        start(StartingActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Activity screen = go();
        if (!(screen instanceof HomeActivity)) {
            tap(find(screen.getWindow().getDecorView(), "随便逛逛"));
            screen = go();
        }
        return home = (HomeActivity) screen;
    }

    /** Launcher, then home's centre button: the photo picker. */
    protected Activity openSelect() throws Exception {
        launch();
        tap(postButton(home));
        return go();
    }

    /** The picker's first photos, 下一步, the crop's 下一步: the edit screen over them. */
    protected EditPhotoActivity openEdit(int photos) throws Exception {
        Activity select = openSelect();
        GridView grid = grid(select, photos + 1);
        for (int i = 0; i < photos; i++) {
            clickItem(grid, i);
        }
        tap(select.findViewById(R.id.right_item));
        Activity resize = go();
        waitFor("the photos to load", () -> resize.findViewById(R.id.right_item).isEnabled());
        tap(resize.findViewById(R.id.right_item));
        waitFor("the crop", () -> shadowOf(app()).peekNextStartedActivity() != null);
        return (EditPhotoActivity) go();
    }

    /** The edit screen's 下一步: the comment screen over the finished photos. */
    protected Activity openComment(Activity edit) throws Exception {
        tap(edit.findViewById(R.id.right_item));
        waitFor("the finished photos", () -> shadowOf(app()).peekNextStartedActivity() != null);
        return go();
    }

    /** The round button the home screen lays over its tab bar. */
    protected static View postButton(HomeActivity home) throws Exception {
        ViewGroup content = home.findViewById(R.id.content);
        waitFor("the post button", () -> content.getChildAt(content.getChildCount() - 1) instanceof android.widget.ImageView);
        return content.getChildAt(content.getChildCount() - 1);
    }

    protected static GridView grid(Activity select, int cells) throws Exception {
        GridView grid = select.findViewById(R.id.grid_view);
        waitFor(cells + " cells", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == cells);
        shadowOf(grid).populateItems();
        return grid;
    }

    /** The user posts an article (10) in the topic, as their own client sends it. */
    protected void postInTopic(World.User u, String title, SollanorProto.TopicInfo topic) throws Exception {
        SollanorProto.CSPostArticle body = SollanorProto.CSPostArticle.newBuilder().setTitle(title).setComment(title)
                .setStarlevel(4).addPicList(SollanorProto.PicInfo.newBuilder().setUrl("/pics/" + u.id + ".jpg"))
                .addTopicList(topic).build();
        assertEquals(0, sendCommand(u, 10, body, SollanorProto.SCPostArticleRet.getDefaultInstance())[0]);
    }

    /** Photos of different colours in an album of the media store, as a camera or download leaves them. */
    protected static String[] writePhotos(int n, int album, String albumName) throws Exception {
        File dir = new File(app().getExternalFilesDir(null), "DCIM/" + album);
        dir.mkdirs();
        String[] paths = new String[n];
        for (int i = 0; i < n; i++) {
            Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(COLOURS[i % COLOURS.length]);
            File file = new File(dir, "food" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATA, file.getPath());
            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, album);
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, albumName);
            app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            paths[i] = file.getPath();
        }
        return paths;
    }

    /** The media store Robolectric lacks: the images table of a device's media provider. */
    public static class PhotoStore extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images (_id integer primary key autoincrement, _data text, bucket_id integer,"
                    + " bucket_display_name text, title text, _display_name text, date_modified integer,"
                    + " _size integer, mime_type text)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("images");
            Cursor c = qb.query(db, projection, selection, args, null, null, order);
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert("images", null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("images", values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("images", selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    /** The camera's lens: Robolectric's camera takes no picture, this one hands over a 640x480 JPEG. */
    @Implements(Camera.class)
    public static class CameraWithLens extends ShadowCamera {
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(200, 120, 40));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }
}
