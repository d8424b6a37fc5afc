/*
 * Feed tests for the dynamics screens: the followed and square pages, the anchor's own page,
 * posting text and photos, comments, likes, deleting, full-screen pictures and another user's
 * feed. Accounts and posts are made straight on StandInServers, then the app logs in and opens
 * DynamicActivity from the find tab. Results are checked through the fragments' views, the list
 * adapters and the server's post lists. Gallery answers the photo picker's image query from a
 * static path list. Failures are produced by changing server state under the app: a new login on
 * the server, or a deletion.
 */
package com.cydero.m95xiu.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.DynamicActivity;
import com.cydero.m95xiu.DynamicDetailActivity;
import com.cydero.m95xiu.DynamicOfTa;
import com.cydero.m95xiu.View.NormalInputView;
import com.cydero.m95xiu.img.BrowserBigImgActivity;
import com.cydero.m95xiu.img.SelectPhotoActivity;
import com.cydero.m95xiu.login.UserActivityV2;
import com.cydero.m95xiu.DynamicEditActivity;
import com.cydero.m95xiu.fragment.AttenDynamicFragment;
import com.cydero.m95xiu.fragment.MyDynamicFragment;
import com.cydero.m95xiu.fragment.SquareDynamicFragment;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.DynamicBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveDataCache;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A tall screen, so a post and the rows below it are laid out together. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class FeedTest {

    private StandInServers servers;
    private Application app;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers();
        app = RuntimeEnvironment.getApplication();
        LiveDataCache.resetVisit();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /**
     * Signs up and applies the register reply as a one-key-register login. The reply's msg holds
     * the id and session_id that callers read. It is static so other tests in the package can use
     * it.
     */
    static JSONObject logIn(StandInServers servers, String account) throws Exception {
        JSONObject reply = servers.post("/user/registerv4.php", "username", account, "password", "secret1",
                "register_type", "1");
        assertEquals(1, reply.optInt("result"));
        AppPreferences.getInstance().applyLoginResult(AppPreferences.LoginType.pt_oneKeyReg, reply);
        AppPreferences.getInstance().saveUser();
        AppPreferences.getInstance().setLogin(true);
        return reply;
    }

    /**
     * An anchor's account logged in. The stand-in signs up viewers only (user_type 0), so the saved
     * user type is set to 1 as an anchor's login reply sets it.
     */
    private JSONObject anchor(String account) throws Exception {
        JSONObject reply = logIn(servers, account);
        // The type is set and then saved again, so the stored user is an anchor too. Only anchors
        // get the send button, which the viewer test finds GONE.
        AppPreferences.getInstance().getUser().setuType(1);
        AppPreferences.getInstance().saveUser();
        return reply;
    }

    /**
     * Unlike FamilyTestBase.find, this one also matches hidden views, so a null result means the
     * text is nowhere in the tree. shows() adds the visibility check.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private Intent nextStarted(Class<?> cls) throws Exception {
        final Intent[] next = new Intent[1];
        // Polls the application-wide queue. Each poll pops one intent and drops it if it names
        // another class, until one for cls turns up.
        StandInServers.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(cls.getName()));
        return next[0];
    }

    /**
     * Kept so that tests can pause and resume the feed, which makes it load its pages again.
     */
    private ActivityController<DynamicActivity> feedController;

    private DynamicActivity openFeedFromFindTab() throws Exception {
        Intent start = new Intent(app, MainActivity.class).putExtra("login_type", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        main.findViewById(R.id.iv_find).performClick();
        // Waits for the find tab to draw its dynamics entry before clicking that entry's text.
        StandInServers.waitFor(() -> find(main.getWindow().getDecorView(), "动态") != null);
        find(main.getWindow().getDecorView(), "动态").performClick();
        feedController = Robolectric.buildActivity(DynamicActivity.class, nextStarted(DynamicActivity.class)).setup();
        return feedController.get();
    }

    /** Another account, signed up and posting straight on the stand-in; returns {uid, session_id}. */
    private String[] other(String account, String... posts) throws Exception {
        JSONObject msg = servers.post("/user/registerv4.php", "username", account, "password", "secret1",
                "register_type", "1").optJSONObject("msg");
        String[] who = {msg.optString("id"), msg.optString("session_id")};
        // Every post is sent with from 1 and has to come back with result 1.
        for (String text : posts) {
            assertEquals(1, servers.post("/circle/add_weibo.php", "uid", who[0], "session_id", who[1], "from", "1",
                    "content", text).optInt("result"));
        }
        return who;
    }

    private static View pageOf(DynamicActivity feed, Class<?> type) {
        for (Fragment f : feed.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment of the given type, or null if there is none. Its view is
            // null until the fragment has created one.
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    /** The texts of the posts the feed list on a page holds, top first (rows below the screen too). */
    private static List<String> posts(View page) {
        // The square and followed pages use prs_dynamic and the own page uses prs_mine, whichever
        // the page has.
        View lv = page.findViewById(R.id.prs_dynamic) != null ? page.findViewById(R.id.prs_dynamic) : page.findViewById(R.id.prs_mine);
        ListView list = ((PullToRefreshListView) lv).getRefreshableView();
        // The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter. Unwrapping gives
        // every DynamicBean, including rows that are off screen and not in the view tree.
        Adapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(((DynamicBean) adapter.getItem(i)).getContent());
        }
        return texts;
    }

    private static boolean shows(View view, String text) {
        View v = find(view, text);
        return v != null && v.isShown();
    }

    @Test
    public void theFollowedFeedShowsThePostsOfWhomTheUserFollowsAndTheSquareShowsAll() throws Exception {
        String[] followed = other("writer01", "今天去爬山了");
        other("writer02", "新歌上线");
        String[] reader = other("reader01");
        // reader01 follows writer01 on the server before the app logs in, so the follow is already
        // in the login reply.
        servers.post("/user/edit_follow.php", "uid", reader[0], "fid", followed[0], "action", "add", "session_id", reader[1]);
        // the app logs in with that account; the login reply carries its follow list
        AppPreferences.getInstance().applyLoginResult(AppPreferences.LoginType.pt_normalLogin,
                servers.post("/user/loginv2.php", "user", "reader01", "pass", "secret1"));
        AppPreferences.getInstance().saveUser();
        AppPreferences.getInstance().setLogin(true);
        // With a single follow, the saved follow list is just that uid.
        assertEquals(followed[0], AppPreferences.getInstance().getUser().getuAttnOthersIds());

        DynamicActivity feed = openFeedFromFindTab();
        ViewPager pager = (ViewPager) feed.findViewById(R.id.vp);
        // A user who follows someone starts on page 0. Compare squareShowing, where a user with no
        // follows starts on page 1.
        assertEquals(0, pager.getCurrentItem());
        StandInServers.waitFor(() -> shows(pageOf(feed, AttenDynamicFragment.class), "今天去爬山了"));
        // find ignores visibility, so null means the unfollowed writer's post is missing from the
        // followed page altogether.
        assertNull(find(pageOf(feed, AttenDynamicFragment.class), "新歌上线"));

        pager.setCurrentItem(1);
        StandInServers.waitFor(() -> shows(pageOf(feed, SquareDynamicFragment.class), "新歌上线"));
        // Newest first: writer02 posted after writer01, so their post comes on top.
        assertEquals(Arrays.asList("新歌上线", "今天去爬山了"), posts(pageOf(feed, SquareDynamicFragment.class)));
        // The account is a viewer (user_type 0), so there is no send button.
        assertEquals(View.GONE, feed.findViewById(R.id.iv_send_dynamic).getVisibility());
    }

    @Test
    public void withoutFollowsTheFollowedFeedRecommendsAnchorsToFollow() throws Exception {
        logIn(servers, "reader02");
        DynamicActivity feed = openFeedFromFindTab();
        // With no follows, the followed page shows recommended anchors such as 小鹿 instead of
        // posts.
        StandInServers.waitFor(() -> shows(pageOf(feed, AttenDynamicFragment.class), "小鹿"));
        feed.findViewById(R.id.tv_atten_click).performClick();
        // Following with nothing selected is refused at once, so the toast can be checked without
        // waiting.
        assertEquals("您还未选中任何主播", ShadowToast.getTextOfLatestToast());

        GridView grid = (GridView) pageOf(feed, AttenDynamicFragment.class).findViewById(R.id.gv_recomment);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        feed.findViewById(R.id.tv_atten_click).performClick();
        StandInServers.waitFor(() -> ShadowToast.showedToast("关注成功"));
        // Selecting the first grid cell and following saves that anchor's id, 100001, as the whole
        // follow list.
        assertEquals("100001", AppPreferences.getInstance().getUser().getuAttnOthersIds());
        // After a successful follow, the recommendation panel is hidden.
        assertEquals(View.GONE, feed.findViewById(R.id.view_recomment).getVisibility());
    }

    @Test
    public void followAllFollowsEveryRecommendedAnchor() throws Exception {
        JSONObject me = logIn(servers, "reader08").optJSONObject("msg");
        DynamicActivity feed = openFeedFromFindTab();
        StandInServers.waitFor(() -> shows(pageOf(feed, AttenDynamicFragment.class), "小鹿"));
        GridView grid = (GridView) pageOf(feed, AttenDynamicFragment.class).findViewById(R.id.gv_recomment);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            shown.add(String.valueOf(((AnchorBean) grid.getAdapter().getItem(i)).anchorId));
        }
        // With more than one anchor listed, following all is distinguishable from following a
        // single one.
        assertTrue(shown.size() > 1);

        find(pageOf(feed, AttenDynamicFragment.class), "关注全部").performClick();
        StandInServers.waitFor(() -> ShadowToast.showedToast("关注成功"));
        List<String> followed = Arrays.asList(AppPreferences.getInstance().getUser().getuAttnOthersIds().split(","));
        // The saved list is comma-separated, and it is compared as a set so that order does not
        // matter.
        assertEquals(new HashSet<String>(shown), new HashSet<String>(followed));
        JSONArray rows = servers.post("/myprofile/follow_list.php", "uid", me.optString("id"), "page_size", "50")
                .optJSONArray("user_info");
        // The server's follow list, fetched with a page size of 50, holds one row per recommended
        // anchor. So every follow reached the server.
        assertEquals(shown.size(), rows.length());
        assertEquals(View.GONE, feed.findViewById(R.id.view_recomment).getVisibility());
    }

    @Test
    public void anAnchorPostsTextAndSeesItInMyFeed() throws Exception {
        anchor("anchor01");
        DynamicActivity feed = openFeedFromFindTab();
        feed.findViewById(R.id.iv_send_dynamic).performClick();
        DynamicEditActivity edit = Robolectric.buildActivity(DynamicEditActivity.class, nextStarted(DynamicEditActivity.class)).setup().get();

        edit.findViewById(R.id.tv_send_dynamic).performClick();
        // Empty content is refused without any request, so the toast is checked straight away.
        assertEquals("动态内容不能为空", ShadowToast.getTextOfLatestToast());

        // a "]" typed with no emoji before it is taken back alone by the emoji panel's delete
        EditText content = (EditText) edit.findViewById(R.id.edit_content);
        content.setText("第一条动态]");
        content.setSelection(content.length());
        edit.onDeleteClick(null);
        assertEquals("第一条动态", content.getText().toString());
        content.setText("第一条动态");
        edit.findViewById(R.id.tv_send_dynamic).performClick();
        // On success the editor finishes itself, which is the signal that the post went through.
        StandInServers.waitFor(() -> edit.isFinishing());
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming the feed makes it reload, and after that the new post shows on the
        // own page.
        feedController.pause().resume();
        StandInServers.waitFor(() -> shows(pageOf(feed, MyDynamicFragment.class), "第一条动态"));

        feed.findViewById(R.id.iv_send_dynamic).performClick();
        DynamicEditActivity again = Robolectric.buildActivity(DynamicEditActivity.class, nextStarted(DynamicEditActivity.class)).setup().get();
        // the account logs in on another device, which ends this session
        assertEquals(1, servers.post("/user/loginv2.php", "user", "anchor01", "pass", "secret1").optInt("result"));
        ((EditText) again.findViewById(R.id.edit_content)).setText("第二条动态");
        again.findViewById(R.id.tv_send_dynamic).performClick();
        StandInServers.waitFor(() -> "发送动态失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed send, the editor stays open.
        assertFalse(again.isFinishing());
    }

    /** The device's gallery (MediaStore images) as the photo picker reads it. */
    public static class Gallery extends ContentProvider {
        /**
         * This list is static and shared across tests, so any test that uses it clears it first.
         */
        static final List<String> paths = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            for (String path : paths) {
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void anAnchorPostsAPhotoPickedFromTheGallery() throws Exception {
        File photo = new File(app.getCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 60×40 JPEG is written to the cache directory. Its width of 60 is checked again
            // once the picture opens full screen.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.paths.clear();
        Gallery.paths.add(photo.getPath());
        // Registers Gallery under the media authority before the picker is started.
        Robolectric.setupContentProvider(Gallery.class, "media");
        anchor("anchor02");
        DynamicActivity feed = openFeedFromFindTab();
        feed.findViewById(R.id.iv_send_dynamic).performClick();
        DynamicEditActivity edit = Robolectric.buildActivity(DynamicEditActivity.class, nextStarted(DynamicEditActivity.class)).setup().get();

        edit.findViewById(R.id.iv_picture1).performClick();
        // The photo slot starts the picker for a result, so the intent is taken from the
        // for-result queue.
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(SelectPhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class, pick.intent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gv_imgs);
        // Waits until the grid shows two cells, and takes the one at index 1 as the gallery's
        // single photo.
        StandInServers.waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).findViewById(R.id.iv_selected).performClick();
        TextView done = (TextView) picker.findViewById(R.id.tv_send_dynamic);
        // The done button reads "1/3": one photo picked out of the three allowed.
        assertEquals("完成1/3", done.getText().toString());
        done.performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not pass results between activities built separately, so the picker's
        // result intent is handed to the editor by hand.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The first slot holds the picked path as its tag, and the second slot appears, ready for
        // the next photo.
        assertEquals(photo.getPath(), edit.findViewById(R.id.iv_picture1).getTag());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.iv_picture2).getVisibility());

        edit.findViewById(R.id.tv_send_dynamic).performClick();
        StandInServers.waitFor(() -> edit.isFinishing());
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        feedController.pause().resume();
        StandInServers.waitFor(() -> pageOf(feed, MyDynamicFragment.class).findViewById(R.id.iv_dynamic_picture1) != null
                && pageOf(feed, MyDynamicFragment.class).findViewById(R.id.iv_dynamic_picture1).isShown());
        // The server lists the user's posts newest first. The first one's big image url ends in
        // the file name that was uploaded.
        JSONObject post = servers.post("/circle/person_dynamics.php", "uid", "" + AppPreferences.getInstance().getUser().getuId())
                .optJSONArray("weibo").optJSONObject(0);
        assertTrue(post.optJSONObject("content").optJSONArray("bigimg_urls").optString(0).endsWith("beach.jpg"));

        // the stand-in serves the uploaded bytes back at that url: the picture opens full screen
        pageOf(feed, MyDynamicFragment.class).findViewById(R.id.iv_dynamic_picture1).performClick();
        // open waits on the feed activity's own queue for the viewer that the picture click
        // starts.
        BrowserBigImgActivity viewer = open(feed, BrowserBigImgActivity.class);
        StandInServers.waitFor(() -> viewer.findViewById(R.id.iv_big) != null && viewer.findViewById(R.id.iv_big).isShown());
        ImageView big = (ImageView) viewer.findViewById(R.id.iv_big);
        // The intrinsic width matches the 60-pixel bitmap written above, which shows that the
        // server's bytes were decoded.
        assertEquals(60, big.getDrawable().getIntrinsicWidth());
        assertFalse(viewer.findViewById(R.id.tv_reload).isShown());
    }

    /** The square feed of a viewer who follows nobody, once it shows the given post. */
    private DynamicActivity squareShowing(String text) throws Exception {
        DynamicActivity feed = openFeedFromFindTab();
        // A viewer with no follows starts on the square page, index 1.
        assertEquals(1, ((ViewPager) feed.findViewById(R.id.vp)).getCurrentItem());
        StandInServers.waitFor(() -> shows(pageOf(feed, SquareDynamicFragment.class), text));
        return feed;
    }

    private <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        final Intent[] next = new Intent[1];
        // Unlike nextStarted, this waits on the given activity's own queue and fails if the first
        // intent there names another class.
        StandInServers.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    @Test
    public void aViewerOpensAPostCommentsAndLikesIt() throws Exception {
        String[] writer = other("writer03", "求点赞");
        logIn(servers, "reader03");
        DynamicActivity feed = squareShowing("求点赞");
        // The first post content view on the square page belongs to the only post shown.
        pageOf(feed, SquareDynamicFragment.class).findViewById(R.id.v_dynamic_content).performClick();
        DynamicDetailActivity detail = open(feed, DynamicDetailActivity.class);
        StandInServers.waitFor(() -> shows(detail.getWindow().getDecorView(), "求点赞"));
        NormalInputView input = (NormalInputView) detail.findViewById(R.id.v_input);

        detail.findViewById(R.id.btn_send_comment).performClick();
        // An empty comment is refused at once with a toast, and nothing is sent.
        assertEquals("亲，评论内容不能为空哦~", ShadowToast.getTextOfLatestToast());
        input.getEditText().setText("写得好");
        detail.findViewById(R.id.btn_send_comment).performClick();
        // The comment appears in the detail view together with the success toast.
        StandInServers.waitFor(() -> shows(detail.getWindow().getDecorView(), "写得好") && ShadowToast.showedToast("评论成功"));

        detail.findViewById(R.id.ll_praise_num).performClick();
        StandInServers.waitFor(() -> "赞 成功".equals(ShadowToast.getTextOfLatestToast()));
        // The like count goes to 1. A second tap is refused locally, so its toast is checked
        // without waiting.
        assertEquals("1", ((TextView) detail.findViewById(R.id.tv_praise_num)).getText().toString());
        detail.findViewById(R.id.ll_praise_num).performClick();
        assertEquals("您已经赞过哦~", ShadowToast.getTextOfLatestToast());
        JSONObject row = servers.post("/circle/person_dynamics.php", "uid", writer[0]).optJSONArray("weibo").optJSONObject(0);
        // The server's counters agree: one like and one comment on the writer's post.
        assertEquals(1, row.optInt("praise_count"));
        assertEquals(1, row.optInt("comment_count"));

        // the writer deletes the post meanwhile: the stand-in refuses the next comment
        servers.post("/circle/delete_weibo.php", "weibo_id", row.optString("id"), "uid", writer[0], "session_id", writer[1]);
        input.getEditText().setText("还在吗");
        detail.findViewById(R.id.btn_send_comment).performClick();
        // The server refuses a comment on the deleted post, and the app shows a network-error
        // toast.
        StandInServers.waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anAnchorDeletesAPostFromMyFeed() throws Exception {
        JSONObject me = anchor("anchor03").optJSONObject("msg");
        // Posted in this order, 新动态 ends up newest and heads the own page.
        for (String text : new String[] {"旧动态", "新动态"}) {
            servers.post("/circle/add_weibo.php", "uid", me.optString("id"), "session_id", me.optString("session_id"),
                    "content", text);
        }
        DynamicActivity feed = openFeedFromFindTab();
        StandInServers.waitFor(() -> shows(pageOf(feed, MyDynamicFragment.class), "新动态"));
        assertEquals(Arrays.asList("新动态", "旧动态"), posts(pageOf(feed, MyDynamicFragment.class)));
        // On the user's own posts, this view reads 删除, and the first one found belongs to the top
        // row.
        TextView delete = (TextView) pageOf(feed, MyDynamicFragment.class).findViewById(R.id.tv_dynamic_atten);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        // Deleting asks for confirmation in a dialog, and the deletion happens only after tv_ok.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        StandInServers.waitFor(() -> !shows(pageOf(feed, MyDynamicFragment.class), "新动态"));
        assertEquals(Arrays.asList("旧动态"), posts(pageOf(feed, MyDynamicFragment.class)));
        JSONArray left = servers.post("/circle/person_dynamics.php", "uid", me.optString("id")).optJSONArray("weibo");
        // The server also holds only the one older post now.
        assertEquals(1, left.length());

        // deleted on another device first: the stand-in refuses the second delete
        servers.post("/circle/delete_weibo.php", "weibo_id", left.optJSONObject(0).optString("id"), "uid", me.optString("id"),
                "session_id", me.optString("session_id"));
        pageOf(feed, MyDynamicFragment.class).findViewById(R.id.tv_dynamic_atten).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // Deleting a post that is already gone is refused by the server, and the app toasts the
        // failure.
        StandInServers.waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPictureOfAPostOpensFullScreen() throws Exception {
        String[] writer = other("writer05");
        // The image is given only by name with image[0], so the server lists a url for it but
        // holds no bytes.
        servers.post("/circle/add_weibo.php", "uid", writer[0], "session_id", writer[1], "content", "看海",
                "image[0]", "sea.jpg");
        logIn(servers, "reader05");
        DynamicActivity feed = squareShowing("看海");
        pageOf(feed, SquareDynamicFragment.class).findViewById(R.id.iv_dynamic_picture1).performClick();
        BrowserBigImgActivity viewer = open(feed, BrowserBigImgActivity.class);
        // One picture in the post gives the counter 1/1.
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.tv_img_num)).getText().toString());
        String url = servers.post("/circle/person_dynamics.php", "uid", writer[0]).optJSONArray("weibo").optJSONObject(0)
                .optJSONObject("content").optJSONArray("bigimg_urls").optString(0);
        // that post was sent with no picture bytes, so the page offers to load it again, and saving fails
        StandInServers.waitFor(() -> viewer.findViewById(R.id.tv_reload) != null && viewer.findViewById(R.id.tv_reload).isShown());
        // The viewer's first fragment gets the server's url as its imgurl argument.
        assertEquals(url, viewer.getSupportFragmentManager().getFragments().get(0).getArguments().getString("imgurl"));
        // On this screen tv_send_dynamic saves the picture. Since nothing loaded, saving fails
        // with a toast.
        viewer.findViewById(R.id.tv_send_dynamic).performClick();
        StandInServers.waitFor(() -> "图片保存失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aViewerOpensAnotherUsersFeedFromTheirProfile() throws Exception {
        other("writer07", "别人的动态");
        // writer06 posts last, so their post heads the square, and the first v_anchor_info found
        // belongs to writer06.
        other("writer06", "周末愉快");
        logIn(servers, "reader06");
        DynamicActivity feed = squareShowing("周末愉快");
        pageOf(feed, SquareDynamicFragment.class).findViewById(R.id.v_anchor_info).performClick();
        UserActivityV2 profile = open(feed, UserActivityV2.class);
        StandInServers.waitFor(() -> shows(profile.getWindow().getDecorView(), "writer06"));
        profile.findViewById(R.id.rl_dynamic).performClick();
        // The profile's dynamics row opens DynamicOfTa for that user.
        DynamicOfTa ta = open(profile, DynamicOfTa.class);
        StandInServers.waitFor(() -> shows(ta.getWindow().getDecorView(), "周末愉快"));
        // find ignores visibility, so null means writer07's post is nowhere in writer06's feed.
        assertNull(find(ta.getWindow().getDecorView(), "别人的动态"));
    }
}
