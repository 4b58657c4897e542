package com.callarix.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.LocationSettings;
import com.callarix.R;
import com.callarix.app.login.OtherLoginActivity;
import com.callarix.app.main.HomeActivity;
import com.callarix.app.main.fragment.ArticlesByNewestFragment;
import com.callarix.app.main.fragment.HomePageFragment;
import com.callarix.app.post.EditPhotoActivity;
import com.callarix.app.post.EditTagActivity;
import com.callarix.app.post.ResizePictureActivity;
import com.callarix.app.post.SelectPhotoActivity;
import com.callarix.app.post.TakePhotoActivity;
import com.callarix.app.post.managers.PhotoOperationRecord;
import com.callarix.app.post.managers.PhotoRecordGroup;
import com.callarix.app.widget.dialog.WMUnlockDialog;
import com.callarix.app.widget.tags.TagDataEntity;
import com.callarix.config.Profile;
import com.callarix.model.Drafts;
import com.callarix.model.PostArticle;
import com.callarix.model.UserInfo;
import com.callarix.net.ServerConfig;
import com.callarix.pb.SollanorProto;
import com.callarix.widget.tags.TagMarkView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;

import standin.ArticleCommands;

/** Posting a food photo, from the centre button to the post in the newest list. */
public class PostJobsTest extends PostJobsBase {
    /** A place the test lets the map stand-in find. */
    private LocationSettings.Place place;

    @After
    public void forgetPlace() {
        LocationSettings.places.remove(place);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void startAPost() throws Exception {
        launch();
        tap(postButton(home));
        assertTrue(go() instanceof OtherLoginActivity);
        logIn(user("发帖人"));
        tap(postButton(home));
        Activity select = go();
        assertTrue(select instanceof SelectPhotoActivity);
        assertTrue(texts(select).contains(select.getString(R.string.select_photo)));
    }

    @Test
    public void pickPhotos() throws Exception {
        logIn(user("发帖人"));
        writePhotos(3, 1, "Camera");
        String[] food = writePhotos(2, 2, "美食");
        Activity select = openSelect();
        GridView grid = grid(select, 6);
        TextView directory = select.findViewById(R.id.directory);
        assertEquals("所有图片(5)", directory.getText().toString());
        // the folder popup lists the albums; picking one shows its photos only
        tap(directory);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ListView albums = popup.getContentView().findViewById(R.id.list);
        shadowOf(albums).populateItems();
        clickItem(albums, rowOf(albums, "美食"));
        grid = grid(select, 3);
        assertEquals("美食(2)", directory.getText().toString());
        clickItem(grid, 0);
        clickItem(grid, 1);
        assertTrue(texts(select).toString(), texts(select).contains("下一步(2/5)"));
        tap(select.findViewById(R.id.right_item));
        Activity resize = go();
        assertTrue(resize instanceof ResizePictureActivity);
        assertEquals(list(food[0], food[1]), resize.getIntent().getStringArrayListExtra("image_op_recorders"));
    }

    @Test
    @Config(shadows = CameraWithLens.class)
    public void takeAPhoto() throws Exception {
        logIn(user("发帖人"));
        writePhotos(1, 1, "Camera");
        Activity select = openSelect();
        GridView grid = grid(select, 2);
        clickItem(grid, 1);
        TakePhotoActivity camera = (TakePhotoActivity) go();
        SurfaceView preview = find(camera.getWindow().getDecorView(), SurfaceView.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, 0, 320, 320);
        }
        tap(find(camera, "拍照"));
        assertTrue(camera.isFinishing());
        assertEquals(TakePhotoActivity.RESULT_CODE_SUCCESS, shadowOf(camera).getResultCode());
        String taken = shadowOf(camera).getResultIntent().getStringExtra(TakePhotoActivity.EXTRA_IMAGE_PATH);
        Bitmap photo = BitmapFactory.decodeFile(taken);
        assertEquals(photo.getWidth(), photo.getHeight());
        returnTo(select, camera);
        assertTrue(go() instanceof EditPhotoActivity);
        assertEquals(taken, PhotoRecordGroup.getInstance().getCurrentRecord().getSrcPath());
    }

    @Test
    public void cropAndResize() throws Exception {
        logIn(user("发帖人"));
        String[] photos = writePhotos(2, 1, "Camera");
        openEdit(2);
        assertEquals(2, PhotoRecordGroup.getInstance().getRecordsCount());
        assertFalse(PhotoRecordGroup.getInstance().getItem(0).getSrcPath()
                .equals(PhotoRecordGroup.getInstance().getItem(1).getSrcPath()));
        for (int i = 0; i < 2; i++) {
            PhotoOperationRecord record = PhotoRecordGroup.getInstance().getItem(i);
            assertEquals(photos[i], record.getAlbumPath());
            // a square as wide as the photo (its pixels can't be checked: the JVM's legacy graphics draws no scaled copy)
            Bitmap cut = BitmapFactory.decodeFile(record.getSrcPath());
            assertEquals(400, cut.getWidth());
            assertEquals(400, cut.getHeight());
        }
    }

    @Test
    public void filters() throws Exception {
        logIn(user("发帖人"));
        writePhotos(2, 1, "Camera");
        EditPhotoActivity edit = openEdit(2);
        tap(edit.findViewById(R.id.filter));
        RecyclerView strip = edit.findViewById(R.id.filter_list);
        tap(item(strip, "回味"));
        assertEquals("回味", PhotoRecordGroup.getInstance().getCurrentRecord().getFiltername());
        Activity comment = openComment(edit);
        ArrayList<PhotoOperationRecord> made = comment.getIntent().getParcelableArrayListExtra("image_op_recorders");
        assertEquals(2, made.size());
        // the filtered photo changed, the other is its crop (whose pixels the JVM's legacy graphics leaves black)
        assertFalse(close(centre(made.get(0).getSrcPath()), centre(made.get(0).getFilterPath())));
        assertTrue(close(centre(made.get(1).getSrcPath()), centre(made.get(1).getFilterPath())));
    }

    @Test
    public void watermarkUnlockedBySharing() throws Exception {
        logIn(user("发帖人"));
        writePhotos(1, 1, "Camera");
        EditPhotoActivity edit = openEdit(1);
        RecyclerView templates = edit.findViewById(R.id.wm_template_list);
        assertEquals(View.GONE, item(edit.findViewById(R.id.wm_list), 0).findViewById(R.id.lock_icon).getVisibility());
        tap(item(templates, "心情"));
        // the strip of the chosen template (the card lays out a new one)
        View locked = item(edit.findViewById(R.id.wm_list), 0);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.lock_icon).getVisibility());
        tap(locked);
        Dialog unlock = ShadowDialog.getLatestDialog();
        assertTrue(unlock instanceof WMUnlockDialog && unlock.isShowing());
        tap(unlock.findViewById(R.id.ok));
        idle();
        assertFalse(unlock.isShowing());
        assertTrue(Profile.isUnLocked(edit));
        assertEquals(View.GONE, item(edit.findViewById(R.id.wm_list), 0).findViewById(R.id.lock_icon).getVisibility());
    }

    @Test
    public void tagADish() throws Exception {
        logIn(user("发帖人"));
        writePhotos(1, 1, "Camera");
        EditPhotoActivity edit = openEdit(1);
        tap(edit.findViewById(R.id.tagmark));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.addTagLayout).getVisibility());
        tap(edit.findViewById(R.id.nice_layout));
        EditTagActivity tag = (EditTagActivity) go();
        type(tag, R.id.name_input, "红烧肉");
        type(tag, R.id.hint_input, "招牌菜");
        type(tag, R.id.price_input, "38.55");
        assertEquals("38.5", ((TextView) tag.findViewById(R.id.price_input)).getText().toString());
        tap(tag.findViewById(R.id.item_best));
        tap(tag.findViewById(R.id.right_item));
        returnTo(edit, tag);
        TagDataEntity dish = PhotoRecordGroup.getInstance().getCurrentRecord().getTag();
        assertEquals("红烧肉", dish.getName());
        assertEquals("招牌菜", dish.getHint());
        assertEquals(3850, dish.getPrice());
        assertEquals(4, dish.getSupport_type());
        ViewGroup photo = edit.findViewById(R.id.widgetController);
        TagMarkView bubble = find(photo, TagMarkView.class);
        assertNotNull(bubble);
        assertEquals(View.GONE, edit.findViewById(R.id.addTagLayout).getVisibility());
        // a long press on the bubble deletes the tag
        float x = bubble.getLeft() + bubble.getWidth() / 2f;
        float y = bubble.getTop() + bubble.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        later(1);
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 1000, android.view.MotionEvent.ACTION_UP, x, y, 0));
        tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertNull(PhotoRecordGroup.getInstance().getCurrentRecord().getTag());
        assertNull(find(photo, TagMarkView.class));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.addTagLayout).getVisibility());
    }

    @Test
    public void titleTextAndStars() throws Exception {
        logIn(user("发帖人"));
        writePhotos(1, 1, "Camera");
        Activity comment = openComment(openEdit(1));
        type(comment, R.id.post_et_title, "周末的红烧肉和狮子头真好吃呀还想再来");
        assertEquals(16, ((EditText) comment.findViewById(R.id.post_et_title)).getText().length());
        assertEquals(comment.getString(R.string.postLast_titleLint, "16"), toast());
        type(comment, R.id.post_et_content, "肥而不腻，入口即化");
        ((RatingBar) comment.findViewById(R.id.post_rb_rating)).setRating(4);
        tap(comment.findViewById(R.id.right_item));
        SollanorProto.ArticleInfo post = awaitPost();
        assertEquals("周末的红烧肉和狮子头真好吃呀还想", post.getArticleName());
        assertEquals("肥而不腻，入口即化", post.getArticleText());
        assertEquals(4, post.getStartLevel());
    }

    @Test
    public void pickTheRestaurant() throws Exception {
        logIn(user("发帖人"));
        writePhotos(1, 1, "Camera");
        Activity comment = openComment(openEdit(1));
        tap(comment.findViewById(R.id.post_tv_location));
        Activity position = go();
        // located at the stand-in's fix: the restaurants nearby
        ListView list = position.findViewById(R.id.list);
        waitFor("the nearby restaurants", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("北京", ((TextView) position.findViewById(R.id.select_city_name)).getText().toString());
        assertEquals(list("慢时光咖啡"), rows(list));
        // another city
        tap(position.findViewById(R.id.city_select));
        Activity cities = go();
        ListView cityList = cities.findViewById(R.id.list);
        shadowOf(cityList).populateItems();
        clickItem(cityList, rowOf(cityList, "上海"));
        returnTo(position, cities);
        waitFor("the city's restaurants", () -> rows(list).equals(list("南翔小笼(豫园店)")));
        assertEquals("上海", ((TextView) position.findViewById(R.id.select_city_name)).getText().toString());
        clickItem(list, 0);
        returnTo(comment, position);
        assertEquals("南翔小笼(豫园店)", ((TextView) comment.findViewById(R.id.post_tv_location)).getText().toString());
        tap(comment.findViewById(R.id.right_item));
        assertEquals("南翔小笼(豫园店)", awaitPost().getRestaurantName());
    }

    @Test
    public void addAnUnlistedRestaurant() throws Exception {
        logIn(user("发帖人"));
        place = new LocationSettings.Place("胡同里", "北京市东城区南锣鼓巷8号", "北京市", 39.937, 116.403);
        LocationSettings.places.add(place);
        writePhotos(1, 1, "Camera");
        Activity comment = openComment(openEdit(1));
        tap(comment.findViewById(R.id.post_tv_location));
        Activity position = go();
        ListView list = position.findViewById(R.id.list);
        waitFor("the nearby restaurants", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        position.findViewById(R.id.search_bar).performClick();
        search(position, R.id.editText, "老王烤鸭");
        waitFor("the search", () -> rows(list).contains(position.getString(R.string.cereate_define_restaurant, "老王烤鸭")));
        clickItem(list, 0);
        Activity create = go();
        assertEquals("老王烤鸭", ((TextView) create.findViewById(R.id.restaurant_name)).getText().toString());
        tap(create.findViewById(R.id.right_item));
        assertEquals(create.getString(R.string.restraurant_address_null), toast());
        assertFalse(create.isFinishing());
        search(create, R.id.restaurant_address, "南锣鼓巷");
        ListView addresses = create.findViewById(R.id.list);
        idle();
        clickItem(addresses, 0);
        tap(create.findViewById(R.id.right_item));
        idle();
        assertTrue(create.isFinishing());
        returnTo(position, create);
        assertTrue(position.isFinishing());
        returnTo(comment, position);
        tap(comment.findViewById(R.id.right_item));
        SollanorProto.ArticleInfo post = awaitPost();
        assertEquals("老王烤鸭", post.getRestaurantName());
        assertEquals("北京市东城区南锣鼓巷8号", post.getRestaurantAddress());
    }

    @Test
    public void reviewAndRemovePhotos() throws Exception {
        logIn(user("发帖人"));
        writePhotos(2, 1, "Camera");
        Activity comment = openComment(openEdit(2));
        GridView photos = comment.findViewById(R.id.post_gv_img);
        shadowOf(photos).populateItems();
        clickItem(photos, 0);
        Activity gallery = go();
        assertTrue(texts(gallery).contains("1/2"));
        tap(gallery.findViewById(R.id.right_item));
        tap(button(ShadowDialog.getLatestDialog(), gallery.getString(R.string.confirm)));
        assertTrue(texts(gallery).contains("1/1"));
        gallery.onBackPressed();
        returnTo(comment, gallery);
        assertEquals(1, photoCount(photos));
        // removing the last photo leaves nothing to publish
        clickItem(photos, 0);
        Activity again = go();
        tap(again.findViewById(R.id.right_item));
        tap(button(ShadowDialog.getLatestDialog(), again.getString(R.string.confirm)));
        assertTrue(again.isFinishing());
        returnTo(comment, again);
        assertEquals(0, photoCount(photos));
        assertFalse(comment.findViewById(R.id.right_item).isEnabled());
    }

    @Test
    public void publish() throws Exception {
        logIn(user("发帖人"));
        writePhotos(2, 1, "Camera");
        EditPhotoActivity edit = openEdit(2);
        tap(edit.findViewById(R.id.tagmark));
        tap(edit.findViewById(R.id.nice_layout));
        EditTagActivity tag = (EditTagActivity) go();
        type(tag, R.id.name_input, "狮子头");
        tap(tag.findViewById(R.id.right_item));
        returnTo(edit, tag);
        Activity comment = openComment(edit);
        type(comment, R.id.post_et_title, "周末小聚");
        tap(comment.findViewById(R.id.right_item));
        org.junit.Assert.assertSame(home, go());
        SollanorProto.ArticleInfo post = awaitPost();
        assertEquals("周末小聚", post.getArticleName());
        assertEquals(2, post.getPicListCount());
        for (SollanorProto.PicInfo pic : post.getPicListList()) {
            assertTrue(pic.getUrl(), pic.getUrl().startsWith(server.httpBase() + "/files/"));
        }
        assertEquals(list("狮子头"), post.getTagListList());
        // the score toast, then the share prompt
        waitFor("the local post to clear", () -> PostArticle.getCurPostArticle() == null);
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains(home.getString(R.string.post_success)));
        later(3);
        waitFor("the share prompt", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(home.getString(R.string.post_success_then_share_to)));
        assertEquals(-1, Profile.getPostId(home));
        assertTrue(new com.activeandroid.query.Select().from(Drafts.class).execute().isEmpty());
        assertEquals(1, UserInfo.loadByUserId(Profile.getUserId(home)).postCount);
        // the edited photos went to the camera album
        waitFor("the photos in the album", () -> {
            int scanned = 0;
            for (Intent b : new ArrayList<>(shadowOf(app()).getBroadcastIntents())) {
                if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(b.getAction()) && new File(b.getData().getPath()).isFile()) {
                    scanned++;
                }
            }
            return scanned == 2;
        });
        // the newest list the stand-in serves has it
        assertEquals(post.getArticleId(), server.world.get(ArticleCommands.class).articles(null).get(0).getArticleId());
    }

    @Test
    public void retryAFailedPost() throws Exception {
        logIn(user("发帖人"));
        writePhotos(2, 1, "Camera");
        Activity comment = openComment(openEdit(2));
        int picPort = ServerConfig.pic_port;
        ServerConfig.pic_port = deadPort();
        type(comment, R.id.post_et_title, "重发");
        tap(comment.findViewById(R.id.right_item));
        go();
        later(1);
        View retry = waitForView(home, R.id.retry);
        assertNull(PostArticle.getCurPostArticle().getPicInfos().get(0).picUrl);
        // a new post waits while this one is pending
        tap(postButton(home));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(home.getString(R.string.has_post_task_please_wait)));
        ServerConfig.pic_port = picPort;
        tap(retry);
        assertNotNull(home.findViewById(R.id.number_progress_bar));
        assertEquals("重发", awaitPost().getArticleName());
        waitFor("the post to finish", () -> PostArticle.getCurPostArticle() == null);
        assertNull(home.findViewById(R.id.number_progress_bar));
        assertNull(home.findViewById(R.id.retry));
    }

    @Test
    public void cancelAFailedPostAndKeepOrDropTheDraft() throws Exception {
        logIn(user("发帖人"));
        writePhotos(1, 1, "Camera");
        Activity comment = openComment(openEdit(1));
        int picPort = ServerConfig.pic_port;
        ServerConfig.pic_port = deadPort();
        type(comment, R.id.post_et_title, "草稿");
        ((RatingBar) comment.findViewById(R.id.post_rb_rating)).setRating(3);
        tap(comment.findViewById(R.id.right_item));
        go();
        later(1);
        View failed = (View) waitForView(home, R.id.retry).getParent();
        tap(failed.findViewById(R.id.cancel));
        PopupWindow confirm = shadowOf(app()).getLatestPopupWindow();
        tap(find(confirm.getContentView(), home.getString(R.string.confirm_delete)));
        assertNull(PostArticle.getCurPostArticle());
        ServerConfig.pic_port = picPort;
        // the centre button brings the draft back; leaving it, the user keeps it
        tap(postButton(home));
        Activity draft = go();
        assertEquals("草稿", ((TextView) draft.findViewById(R.id.post_et_title)).getText().toString());
        assertEquals(3f, ((RatingBar) draft.findViewById(R.id.post_rb_rating)).getRating(), 0f);
        type(draft, R.id.post_et_title, "草稿二");
        draft.onBackPressed();
        tap(button(ShadowDialog.getLatestDialog(), draft.getString(R.string.save)));
        assertTrue(draft.isFinishing());
        // ... and next time drops it
        tap(postButton(home));
        Activity again = go();
        assertEquals("草稿二", ((TextView) again.findViewById(R.id.post_et_title)).getText().toString());
        again.onBackPressed();
        tap(button(ShadowDialog.getLatestDialog(), again.getString(R.string.postlast_quit)));
        assertTrue(new com.activeandroid.query.Select().from(Drafts.class).execute().isEmpty());
        tap(postButton(home));
        assertTrue(go() instanceof SelectPhotoActivity);
    }

    @Test
    public void postIntoATopic() throws Exception {
        SollanorProto.TopicInfo topic = SollanorProto.TopicInfo.newBuilder().setTopicId(2).setTopicText("深夜食堂").build();
        postInTopic(user("夜猫子"), "豚骨拉面", topic);
        logIn(user("发帖人"));
        writePhotos(1, 1, "Camera");
        // the topic under a post of 最新
        launch();
        tap(find(home.findViewById(R.id.tabs), "最新"));
        ListView newest = ((PullToRefreshListView) ((HomePageFragment) home.getSupportFragmentManager()
                .findFragmentByTag(HomeActivity.HOME_PAGE)).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ArticlesByNewestFragment).findFirst().get().getView()
                .findViewById(R.id.list)).getRefreshableView();
        waitFor("the topic's post", () -> rowTexts(newest).contains("#深夜食堂#"));
        TextView label = null;
        for (View row : rows((AbsListView) newest)) {
            label = label != null ? label : (TextView) find(row, "#深夜食堂#");
        }
        ((Spanned) label.getText()).getSpans(0, label.length(), ClickableSpan.class)[0].onClick(label);
        Activity detail = go();
        tap(detail.findViewById(R.id.join_btn));
        Activity select = go();
        GridView grid = grid(select, 2);
        clickItem(grid, 0);
        tap(select.findViewById(R.id.right_item));
        Activity resize = go();
        waitFor("the photo to load", () -> resize.findViewById(R.id.right_item).isEnabled());
        tap(resize.findViewById(R.id.right_item));
        waitFor("the crop", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Activity edit = go();
        tap(edit.findViewById(R.id.right_item));
        waitFor("the finished photo", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Activity comment = go();
        assertEquals("#深夜食堂#", ((TextView) comment.findViewById(R.id.post_tag_label)).getText().toString());
        RatingBar stars = comment.findViewById(R.id.post_rb_rating);
        assertEquals(stars.getNumStars(), stars.getRating(), 0f);
        tap(comment.findViewById(R.id.right_item));
        org.junit.Assert.assertSame(detail, go());
        SollanorProto.ArticleInfo post = awaitPost();
        assertEquals("深夜食堂", post.getTopicList(0).getTopicText());
        assertEquals(post.getArticleId(), server.world.get(ArticleCommands.class).byTopic(2).get(0).getArticleId());
    }

    @Test
    public void moreThanFivePhotos() throws Exception {
        logIn(user("发帖人"));
        writePhotos(7, 1, "Camera");
        Activity select = openSelect();
        GridView grid = grid(select, 8);
        for (int i = 0; i < 6; i++) {
            clickItem(grid, i);
        }
        assertEquals(select.getString(R.string.selected_photo_max_count_tip, "5"), toast());
        assertTrue(texts(select).contains("下一步(5/5)"));
        clickItem(grid, 0);
        clickItem(grid, 5);
        assertTrue(texts(select).contains("下一步(5/5)"));
        tap(select.findViewById(R.id.right_item));
        assertEquals(5, go().getIntent().getStringArrayListExtra("image_op_recorders").size());
    }

    // ---------------------------------------------------------------- steps

    /** The post the stand-in stored (the newest). */
    /** The poster's own post, newest on the server (other users' posts may come before it). */
    private SollanorProto.ArticleInfo awaitPost() throws Exception {
        ArticleCommands articles = server.world.get(ArticleCommands.class);
        waitFor("the post on the server", () -> !articles.articles(null).isEmpty()
                && articles.articles(null).get(0).getArtype() == 0
                && "发帖人".equals(articles.articles(null).get(0).getAuthorName()));
        return articles.articles(null).get(0);
    }

    private static int photoCount(GridView grid) {
        return ((com.callarix.app.post.adapter.PostLastGridAdapter) grid.getAdapter()).getTrueCount();
    }

    private static int deadPort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    private static int centre(String path) {
        Bitmap bmp = BitmapFactory.decodeFile(path);
        return bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
    }

    private static boolean close(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff)) >= 24) {
                return false;
            }
        }
        return true;
    }
}
