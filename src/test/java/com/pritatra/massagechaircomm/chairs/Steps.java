package com.pritatra.massagechaircomm.chairs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pritatra.massagechaircomm.Host;
import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.protocol.EquipmentData;
import com.pritatra.massagechaircomm.protocol.EquipmentListInfo;
import com.pritatra.massagechaircomm.ui.commdialog.CommPopupWindow;
import com.pritatra.massagechaircomm.ui.homepage.LoginActivity;
import com.pritatra.massagechaircomm.ui.homepage.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the chair tests: log in, open the devices tab, answer dialogs, read toasts. */
final class Steps {
    private Steps() {
    }

    /** Host.login, but returns MainActivity's controller, for pause/resume. */
    static ActivityController<MainActivity> login(String user, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.EditText_Mobile)).setText(user);
        ((EditText) login.findViewById(R.id.EditText_Login_Pwd)).setText(pwd);
        login.findViewById(R.id.Button_Login).performClick();
        Intent[] next = new Intent[1];
        Host.runUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null, 20000);
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
    }

    /** Opens the devices tab and waits for its first page. */
    static ExpandableListView devices(MainActivity main) {
        main.findViewById(R.id.LinearLayout_Control_Device).performClick();
        ExpandableListView[] list = new ExpandableListView[1];
        Host.runUntil(() -> (list[0] = main.findViewById(R.id.ExpandableListView)) != null
                && list[0].getExpandableListAdapter().getGroupCount() > 0, 20000);
        return list[0];
    }

    /** Owner and MACs of each group, e.g. "海岸城门店[A0B1C2D3E401, A0B1C2D3E402]", one a line. */
    static String groups(ExpandableListView list) {
        StringBuilder sb = new StringBuilder();
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            sb.append(((EquipmentListInfo) a.getGroup(g)).getUserName()).append('[');
            for (int c = 0; c < a.getChildrenCount(g); c++)
                sb.append(c > 0 ? ", " : "").append(((EquipmentData) a.getChild(g, c)).getmEquipmentMac());
            sb.append("]\n");
        }
        return sb.toString();
    }

    /** Waits until the list holds those groups (see groups), else fails showing what it holds. */
    static void awaitGroups(ExpandableListView list, String expected) {
        try {
            Host.runUntil(() -> groups(list).equals(expected), 20000);
        } catch (AssertionError e) {
            assertEquals(expected, groups(list));
        }
    }

    /** A pull that ends the gesture: the host can't run SwipeRefreshLayout's drag animation, so its listener is called as the release would. */
    static void pullToRefresh(SwipeRefreshLayout swipe) {
        try {
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
            Host.runUntil(() -> !swipe.isRefreshing(), 20000);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The shown child row of that MAC in the list (its group must be open). */
    static View row(ExpandableListView list, String mac) {
        Host.runUntil(() -> true, 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            TextView t = v.findViewById(R.id.TextView_Addr);
            if (t != null && t.getText().toString().equals(mac)) return v;
        }
        throw new AssertionError("no row for " + mac + " in\n" + groups(list));
    }

    /** Types into the shown CommEditDialog (or any dialog with et_Content) and taps OK. */
    static void enter(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_Content)).setText(text);
        d.findViewById(R.id.tv_Ok).performClick();
    }

    /** Picks province, city and district on the area wheels (CommAddrPopupWindow) and taps "确定". */
    static void pickArea(Activity a, String... names) {
        a.findViewById(R.id.et_addr).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (String n : names) text(pop, n).performClick();
        text(pop, "确定").performClick();
    }

    /** Opens the model list (loaded once from the server) and taps the mark of that model. */
    static void pickModel(Activity a, String name) {
        a.findViewById(R.id.et_num).performClick();
        TextView[] row = new TextView[1];
        Host.runUntil(() -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p instanceof CommPopupWindow && (row[0] = text(p.getContentView(), name)) != null;
        }, 20000);
        ((View) row[0].getParent()).findViewById(R.id.ImageView_Main_Select).performClick();
    }

    /** The rows of the price modes list as "level:duration:money", space-separated. */
    static String modes(Activity a) {
        ListView lv = a.findViewById(R.id.ListView);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View r = lv.getChildAt(i);
            sb.append(i > 0 ? " " : "").append(((TextView) r.findViewById(R.id.TextView_id)).getText()).append(':')
                    .append(((TextView) r.findViewById(R.id.TextView_time)).getText()).append(':')
                    .append(((TextView) r.findViewById(R.id.TextView_money)).getText());
        }
        return sb.toString();
    }

    static void awaitModes(Activity a, String expected) {
        try {
            Host.runUntil(() -> modes(a).equals(expected), 20000);
        } catch (AssertionError e) {
            assertEquals(expected, modes(a));
        }
    }

    static int dialogs() {
        return ShadowDialog.getShownDialogs().size();
    }

    /** Waits until n dialogs have been shown in all and the last one is closed again (each call shows a progress dialog). */
    static void awaitDialogs(int n) {
        Host.runUntil(() -> dialogs() >= n && !ShadowDialog.getLatestDialog().isShowing(), 20000);
    }

    /** Waits for the next toast after `before` shown ones and returns its text. */
    static String toastAfter(int before) {
        Host.runUntil(() -> ShadowToast.shownToastCount() > before, 20000);
        return ShadowToast.getTextOfLatestToast();
    }

    static int toasts() {
        return ShadowToast.shownToastCount();
    }

    /** The view showing exactly that text under root, or null. */
    static TextView text(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = text(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    static String texts(Activity a) {
        return Host.texts(a.getWindow().getDecorView());
    }
}
