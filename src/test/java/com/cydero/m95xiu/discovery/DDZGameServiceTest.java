/*
 * Plays the external DDZ game against the app's AIDL service. It resolves the service by its
 * action and binds it in-process. It then writes raw Binder transactions in the layout the
 * service's stub reads, first to fetch the signed-in user and then to exchange coins, whose result
 * returns through a callback binder. A second test follows the find tab's DDZ entry from the
 * download, through the package-added broadcast, to the launch of the installed game with the user
 * attached.
 */
package com.cydero.m95xiu.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Parcel;

import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.View.ConfirmDialog;
import com.cydero.m95xiu.process.aidl.AIDLExchangeCallback;
import com.cydero.m95xiu.process.aidl.DDZGameUser;
import com.cydero.m95xiu.server.AIDLDDZGameService;
import com.cydero.m95xiu.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The external DDZ game binds the app's service and asks it for the user and for a coins exchange. */
@RunWith(RobolectricTestRunner.class)
public class DDZGameServiceTest {

    /**
     * The interface descriptor serves both as the bind action and as the token written first into
     * every request parcel.
     */
    private static final String GAME = "com.cydero.m95xiu.process.aidl.AIDLDDZGame";
    private static final String CALLBACK = "com.cydero.m95xiu.process.aidl.AIDLExchangeCallback";

    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers();
    }

    @After
    public void tearDown() {
        servers.stop();
        // Clears the game settings the second test places in LiveDataCache, so they do not carry
        // into other tests.
        GameRoomsTest.gamesOpen(-1);
    }

    /** The binder the game gets when it binds the service by its action. */
    private static IBinder bind() {
        // setPackage limits the lookup to this app's own manifest, and the assertion then proves
        // the action is declared for AIDLDDZGameService.
        Intent intent = new Intent(GAME).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        assertNotNull(info);
        assertEquals(AIDLDDZGameService.class.getName(), info.serviceInfo.name);
        // onBind is called on a service created in the same process, so a transact on the returned
        // binder reaches the service's stub directly.
        return Robolectric.buildService(AIDLDDZGameService.class, intent).create().get().onBind(intent);
    }

    /** The game's exchange call: coins, goods id, its callback; waits for the callback. */
    private static Object[] exchange(IBinder service, int coins, String goods) throws Exception {
        // Slot 0 takes the error number. Slot 1 takes the message and token joined by "|", so one
        // assertion checks both.
        final Object[] result = new Object[2];
        AIDLExchangeCallback.ExchangeCallbackStub callback = new AIDLExchangeCallback.ExchangeCallbackStub() {
            @Override
            public void onExchangeResult(int errno, String errmsg, DDZGameUser user, String token) {
                result[0] = errno;
                result[1] = errmsg + "|" + token;
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The fields follow the order the service reads them: token, coin count, goods id,
        // callback binder. Code FIRST_CALL_TRANSACTION + 1 selects the interface's second method,
        // since AIDL numbers methods upward from that constant.
        data.writeInterfaceToken(GAME);
        data.writeInt(coins);
        data.writeString(goods);
        data.writeStrongBinder(callback);
        service.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);
        // readException rethrows any exception the service recorded in the reply before the test
        // starts waiting.
        reply.readException();
        // The callback can arrive after transact returns, so the test waits until the error number
        // is filled in.
        Hall.waitFor(() -> result[0] != null);
        return result;
    }

    @Test
    public void theGameReadsTheUserAndExchangesCoinsForBeans() throws Exception {
        Hall.login(servers, "ddz01");
        Hall.mainScreen();
        int uid = AppPreferences.getInstance().getUser().getuId();
        IBinder service = bind();

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(GAME);
        service.transact(IBinder.FIRST_CALL_TRANSACTION + 3, data, reply, 0);
        reply.readException();
        // An AIDL parcelable return is preceded by 1 when it is non-null. The DDZGameUser's fields
        // follow it in order: id, session id, nickname.
        assertEquals(1, reply.readInt());
        assertEquals(uid, reply.readInt());
        assertEquals(AppPreferences.getInstance().getUser().getuSessionId(), reply.readString());
        assertEquals(AppPreferences.getInstance().getUser().getuNickName(), reply.readString());

        // The new account holds no gold, so 300 coins fail with error 1 and the goods id comes
        // back as the token.
        Object[] poor = exchange(service, 300, "g1");
        assertEquals(1, poor[0]);
        assertEquals("秀币不足，请先充值|g1", poor[1]);

        // Gold is set to 1000 both on the server account and in the cached user. After 1000 - 300,
        // each must hold 700.
        servers.account(uid).put("gold", 1000);
        AppPreferences.getInstance().getUser().setuCoin(1000);
        Object[] done = exchange(service, 300, "g1");
        assertEquals(0, done[0]);
        assertEquals("兑换成功|{\"goods_id\":\"g1\",\"beans\":300}", done[1]);
        assertEquals(700, servers.account(uid).optInt("gold"));
        assertEquals(700, AppPreferences.getInstance().getUser().getuCoin());
    }
    @Test
    public void theFindTabDownloadsTheGameAndLaunchesItOnceInstalled() throws Exception {
        Hall.login(servers, "ddz02");
        GameRoomsTest.gamesOpen(0);
        MainActivity main = GameRoomsTest.findTab();
        GameRoomsTest.click(main, "95斗地主");
        // A confirm dialog may come before the download starts; pressing its sure button lets the
        // test go on in either case.
        if (ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing()) {
            ((ConfirmDialog) ShadowDialog.getLatestDialog()).getSureButton().performClick();
        }
        assertTrue(main.getDdzProcess().isDownloading());
        assertTrue(main.findViewById(com.cydero.android.gamemarket.mmshow.R.id.iv_find).isSelected());

        // Registers a game activity with a VIEW filter, so the package manager can resolve a
        // launch of com.example.ddz.
        ActivityInfo game = new ActivityInfo();
        game.packageName = "com.example.ddz";
        game.name = "com.example.ddz.MainActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(game);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(
                new ComponentName(game.packageName, game.name), new IntentFilter(Intent.ACTION_VIEW));
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.ddz")));
        // After the package-added broadcast, the next started activity must be the game, carrying
        // the user parcel under DDZGame_user.
        Intent launch = Hall.next(main);
        assertEquals("com.example.ddz.MainActivity", launch.getComponent().getClassName());
        assertNotNull(launch.getParcelableExtra("DDZGame_user"));
    }
}
