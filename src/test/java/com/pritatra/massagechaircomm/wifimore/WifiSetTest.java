/*
 * Tests the Wi-Fi set-up flow of the app under Robolectric, from the user-centre row through the
 * instruction and set screens to the success and fail screens. Each test's network state comes
 * from joinWifi, which writes it into the shadowed Wi-Fi and connectivity services and broadcasts
 * the change, so the set screen reacts as it would to the system. The module's side is played by
 * two routes: calling the listener the screen registered on the MulticastSmartLinker singleton, or
 * letting the main looper's clock run toward the linker's timeout. Dialogs, toasts and started
 * activities are then read back through Robolectric shadows.
 */
package com.pritatra.massagechaircomm.wifimore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.pritatra.massagechaircomm.Host;
import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.ServerTest;
import com.pritatra.massagechaircomm.ui.homepage.MainActivity;
import com.pritatra.massagechaircomm.ui.wifi.WifiInstructionActivity;
import com.pritatra.massagechaircomm.ui.wifi.WifiSetActivity;
import com.pritatra.massagechaircomm.ui.wifi.WifiSetFailActivity;
import com.pritatra.massagechaircomm.ui.wifi.WifiSetSuccActiviyt;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** J29: Wi-Fi set-up of a chair's module, from the user centre row to the success and fail screens. */
public class WifiSetTest extends ServerTest {
    /**
     * One application instance serves every helper, so the services joinWifi shadows are the same
     * ones the activities under test query.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test begins on "ChairNet", which is why the tests expect that name already filled
        // into EditText_name.
        joinWifi("ChairNet");
    }

    /** The host's part: the phone is on a Wi-Fi network (or leaves it), as the system reports it. */
    private void joinWifi(String ssid) {
        // Builds the connection info from scratch; with a null ssid no SSID is set, leaving the
        // shadow's default.
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // A null ssid stands for having left Wi-Fi, so the network reports DISCONNECTED and not
        // connected; any name reports CONNECTED.
        NetworkInfo.DetailedState state = ssid != null ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        // The arguments are the detailed state, the type, subtype 0, available true, and connected
        // only when an SSID was given.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, ssid != null));
        // Updating the shadows alone notifies nothing; the broadcast is what lets a receiver
        // registered by the open screen notice the change.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast and whatever it posts before the caller's assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WifiSetActivity startSet() {
        // Opens the set screen directly, skipping the user-centre path that the first test walks
        // through.
        return Host.start(new Intent(app, WifiSetActivity.class));
    }

    private static EditText field(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    private static String text(Activity a, int id) {
        return field(a, id).getText().toString();
    }

    @Test
    public void setUpFromUserCentreEndsInSuccess() {
        MainActivity main = Host.login("admin", "admin123");
        main.findViewById(R.id.LinearLayout_Control_User).performClick();
        // Lets the work posted by the user-centre click run before the approve row inside it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.layout_about_approve).performClick();
        WifiInstructionActivity instr = Host.next(main);
        instr.findViewById(R.id.Button_next).performClick();
        WifiSetActivity set = Host.next(instr);
        // Moving on from the instruction screen closes it, so Back from the set screen does not
        // return to it.
        assertTrue(instr.isFinishing());
        assertEquals("ChairNet", text(set, R.id.EditText_name));
        assertTrue(set.findViewById(R.id.Button_next).isEnabled());

        field(set, R.id.EditText_psw).setText("chair-pass");
        set.findViewById(R.id.Button_next).performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message is compared character for character, so changing that string breaks this
        // test.
        assertEquals("正在配置wifi，请稍等……", shadowOf(dialog).getMessage().toString());

        // The device's part: a module answers through the listener the screen gave the linker.
        OnSmartLinkListener linked = ReflectionHelpers.getField(MulticastSmartLinker.getInstance(), "listener");
        // The screen registered this listener on the singleton when Next was pressed; calling
        // onCompleted here plays a module that finished linking.
        linked.onCompleted();
        WifiSetSuccActiviyt succ = Host.next(set);
        // A completed link has to dismiss the progress dialog and close the set screen as it opens
        // the success screen.
        assertFalse(dialog.isShowing());
        assertTrue(set.isFinishing());
        assertTrue(Host.texts(succ.getWindow().getDecorView()).contains("配置成功"));
        succ.findViewById(R.id.Button_next).performClick();
        assertTrue(succ.isFinishing());
    }

    @Test
    public void noAnswerTimesOutToFailScreenWhoseRetryStartsAgain() {
        WifiSetActivity set = startSet();
        field(set, R.id.EditText_psw).setText("chair-pass");
        set.findViewById(R.id.Button_next).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With TIMEOUT_MS at 60000 this advances 59000 ms, one second short of when the linker
        // posts onTimeOut, so the fail screen must not have started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MulticastSmartLinker.TIMEOUT_MS - 1000));
        assertNull(shadowOf(set).getNextStartedActivity());
        WifiSetFailActivity fail = Host.next(set);
        assertFalse(dialog.isShowing());
        assertTrue(set.isFinishing());
        assertTrue(Host.texts(fail.getWindow().getDecorView()).contains("配置失败"));
        fail.findViewById(R.id.Button_next).performClick();
        WifiSetActivity again = Host.next(fail);
        assertTrue(fail.isFinishing());
        // The retried set screen fills in the name again from the current connection, which is
        // still "ChairNet" from setUp.
        assertEquals("ChairNet", text(again, R.id.EditText_name));
    }

    @Test
    public void emptySsidAndEmptyPasswordAreRefused() {
        WifiSetActivity set = startSet();
        // Each field is tested on its own: an empty name with a valid password, then a valid name
        // with an empty password, and each has its own toast.
        field(set, R.id.EditText_name).setText("");
        field(set, R.id.EditText_psw).setText("chair-pass");
        set.findViewById(R.id.Button_next).performClick();
        assertEquals("请输入wifi名称", ShadowToast.getTextOfLatestToast());
        field(set, R.id.EditText_name).setText("ChairNet");
        field(set, R.id.EditText_psw).setText("");
        set.findViewById(R.id.Button_next).performClick();
        assertEquals("请输入有效密码", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt may open the progress dialog or start the linker.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eyeShowsAndMasksThePassword() {
        WifiSetActivity set = startSet();
        EditText psw = field(set, R.id.EditText_psw);
        psw.setText("chair-pass");
        assertTrue(psw.getTransformationMethod() instanceof PasswordTransformationMethod);
        set.findViewById(R.id.ImageView_eye).performClick();
        assertFalse(psw.getTransformationMethod() instanceof PasswordTransformationMethod);
        set.findViewById(R.id.ImageView_eye).performClick();
        assertTrue(psw.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Toggling only swaps the transformation method; the typed text must survive both clicks.
        assertEquals("chair-pass", psw.getText().toString());
    }

    @Test
    public void nextFollowsTheWifiConnection() {
        WifiSetActivity set = startSet();
        field(set, R.id.EditText_psw).setText("chair-pass");
        set.findViewById(R.id.Button_next).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Losing Wi-Fi during set-up must disable Next and dismiss the running progress dialog.
        joinWifi(null);
        assertFalse(set.findViewById(R.id.Button_next).isEnabled());
        assertFalse(dialog.isShowing());
        joinWifi("Lobby");
        assertTrue(set.findViewById(R.id.Button_next).isEnabled());
        // Joining another network enables Next again and replaces the name with the new SSID.
        assertEquals("Lobby", text(set, R.id.EditText_name));
    }
}
