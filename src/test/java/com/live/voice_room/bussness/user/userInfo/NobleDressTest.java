package com.live.voice_room.bussness.user.userInfo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.live.voice_room.AppStart;
import com.live.voice_room.Finger;
import com.live.voice_room.R;
import com.live.voice_room.bussness.pay.activity.RechargeChannelActivity;
import com.live.voice_room.bussness.user.UserTestEnv;
import com.live.voice_room.bussness.user.nobleCenter.activity.NobleNewActivity;
import com.live.voice_room.bussness.user.nobleCenter.dialog.NobleDynamicBgPreviewDialog;
import com.live.voice_room.bussness.user.nobleCenter.dialog.NobleFeaturePreviewDialog;
import com.live.voice_room.bussness.user.personalized.activity.PersonalizedDressActivity;
import com.live.voice_room.bussness.user.personalized.fragment.PersonalizedBubbleFragment;
import com.live.voice_room.bussness.user.personalized.fragment.PersonalizedCarFragment;
import com.live.voice_room.bussness.user.personalized.fragment.PersonalizedMedalFragment;
import com.live.voice_room.bussness.user.userInfo.activity.UserSetActivity;
import com.live.voice_room.main.view.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.live.voice_room.bussness.login.LoginTestEnv;

import java.util.Arrays;
import java.util.Map;

import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The noble centre from the Me tab, opening a tier up to the pay step, and dress-up from the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NobleDressTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer(server);
    }

    private static NobleNewActivity nobleCentre(String phone) {
        MainActivity main = UserTestEnv.meTab(server, phone);
        UserTestEnv.tapText(main, main.getString(R.string.user_main_noble));
        return UserTestEnv.open(NobleNewActivity.class);
    }

    /** Each tier's page (its tab tapped) counts the privileges that the server gives it; higher tiers unlock more; a privilege's preview opens, its page filling the pager,
     *  and the card's preview, open while the device turns, still shows the cards of tiers 2 to 5. */
    @Test
    public void nobleTiersShowTheirPrivileges() {
        NobleNewActivity noble = nobleCentre("13800000001");
        UserTestEnv.waitForTexts(noble, noble.getString(R.string.noble_txt_1, 8, 18));
        UserTestEnv.tapText(noble, noble.getString(R.string.noble_3));
        UserTestEnv.waitForTexts(noble, noble.getString(R.string.noble_txt_1, 14, 18));
        tapPrivilege(noble, 4, noble.getString(R.string.noble_t_5));   // Chat bubble
        DialogFragment bubbles = previewOpens(noble, NobleFeaturePreviewDialog.class);
        ViewPager2 pager = bubbles.requireView().findViewById(R.id.viewPager);
        View picture = bubbles.requireView().findViewById(R.id.img);
        assertEquals("the bubble's picture fills its page", pager.getWidth() + "x" + pager.getHeight(), picture.getWidth() + "x" + picture.getHeight());
        Finger.tap(UserTestEnv.find(bubbles.getDialog().getWindow().getDecorView(), noble.getString(R.string.noble_4)));   // its tab shows the fourth tier's bubble
        AppStart.waitUntil(() -> pager.getCurrentItem() == 3);
        bubbles.dismiss();
        tapPrivilege(noble, 8, noble.getString(R.string.noble_t_16));   // Profile background, which the server gives the tier
        DialogFragment background = previewOpens(noble, NobleDynamicBgPreviewDialog.class);
        ViewPager2 bgPager = background.requireView().findViewById(R.id.viewPager);
        View sign = bgPager.findViewById(R.id.tv_my_sign);   // the profile's last words lie over the player, inside the pager
        android.graphics.Rect r = new android.graphics.Rect(0, 0, sign.getWidth(), sign.getHeight());
        bgPager.offsetDescendantRectToMyCoords(sign, r);
        assertTrue("the signature (" + sign.getHeight() + " px tall, bottom " + r.bottom + ") shows within the pager's " + bgPager.getHeight(), sign.getHeight() > 0 && r.bottom <= bgPager.getHeight());
        background.dismiss();
        ((RecyclerView) onScreen(noble.getWindow().getDecorView(), R.id.recyclerView_noble)).scrollToPosition(13);   // its free room passes
        UserTestEnv.waitForTexts(noble, noble.getString(R.string.noble_t_1717_2, "5"));
        UserTestEnv.tapText(noble, noble.getString(R.string.noble_5));
        UserTestEnv.waitForTexts(noble, noble.getString(R.string.noble_txt_1, 18, 18));
        tapPrivilege(noble, 9, noble.getString(R.string.noble_t_9));   // Noble card
        previewOpens(noble, NobleFeaturePreviewDialog.class);
        NobleNewActivity turned = UserTestEnv.recreate(noble);   // the device turns with the card's preview open
        DialogFragment cards = previewOpens(turned, NobleFeaturePreviewDialog.class);
        assertEquals(Arrays.asList(turned.getString(R.string.noble_2), turned.getString(R.string.noble_3), turned.getString(R.string.noble_4), turned.getString(R.string.noble_5), turned.getString(R.string.noble_card)),
                UserTestEnv.texts(cards.getDialog().getWindow().getDecorView()));
    }

    /** Opening the third tier shows its price, the pay screen names it, and the order stays unpaid on the server. */
    @Test
    public void openingATierStopsAtThePayStepUnpaid() {
        Store.User kai = UserTestEnv.user(server, 13800000002L);
        NobleNewActivity noble = nobleCentre("13800000002");
        UserTestEnv.waitForTexts(noble, noble.getString(R.string.noble_open2) + noble.getString(R.string.noble_1));
        UserTestEnv.tapText(noble, noble.getString(R.string.noble_open2) + noble.getString(R.string.noble_1));
        UserTestEnv.tap(noble, "hjView");
        UserTestEnv.waitForTexts(noble, noble.getString(R.string.noble_pay, "500"));
        UserTestEnv.tap(noble, "tv_pay");
        RechargeChannelActivity pay = UserTestEnv.open(RechargeChannelActivity.class);
        assertEquals(pay.getString(R.string.noble_tab_open) + pay.getString(R.string.noble_3), text(pay, R.id.rechargeLabelTv));
        RecyclerView channels = pay.findViewById(R.id.payRv);
        AppStart.waitUntil(() -> channels.getChildCount() == 2);
        UserTestEnv.click(channels.getChildAt(0).findViewById(R.id.payItemLL));   // WeChat, which this device lacks
        UserTestEnv.tap(pay, "confirmBtn");
        AppStart.waitUntil(() -> pay.getString(R.string.not_install_wechat).equals(LoginTestEnv.toast()));
        assertEquals(null, order(kai));
        UserTestEnv.click(channels.getChildAt(1).findViewById(R.id.payItemLL));   // Alipay
        UserTestEnv.tap(pay, "confirmBtn");
        AppStart.waitUntil(() -> order(kai) != null);
        Map<String, Object> order = order(kai);
        assertEquals(3L, ((Number) order.get("nobleType")).longValue());
        assertEquals(500.0, ((Number) order.get("money")).doubleValue(), 0.001);
        assertEquals(0, ((Number) order.get("orderStatus")).intValue());
        assertEquals(0, kai.nobleType);
    }

    /** A noble renewing her own tier is offered the renewal price, and the unpaid order asks that. */
    @Test
    public void renewingMyTierAsksTheRenewalPrice() {
        Store.User rex = server.store.newUser(false);
        rex.phone = 13900000301L;
        rex.pwd = "123456";
        rex.nickname = "Rex";
        rex.sex = 2;
        rex.nobleType = 3;
        rex.nobleExpire = System.currentTimeMillis() + 10L * 86_400_000L;
        NobleNewActivity noble = nobleCentre("13900000301");
        UserTestEnv.tapText(noble, noble.getString(R.string.noble_tab_renew));
        UserTestEnv.tap(noble, "hjView");
        UserTestEnv.waitForTexts(noble, noble.getString(R.string.noble_pay2, "400"));
        UserTestEnv.tap(noble, "tv_pay");
        RechargeChannelActivity pay = UserTestEnv.open(RechargeChannelActivity.class);
        RecyclerView channels = pay.findViewById(R.id.payRv);
        AppStart.waitUntil(() -> channels.getChildCount() == 2);
        UserTestEnv.click(channels.getChildAt(1).findViewById(R.id.payItemLL));   // Alipay
        UserTestEnv.tap(pay, "confirmBtn");
        AppStart.waitUntil(() -> order(rex) != null);
        assertEquals(400.0, ((Number) order(rex).get("money")).doubleValue(), 0.001);
        assertEquals(0, ((Number) order(rex).get("orderStatus")).intValue());
    }

    /** Dress-up wears an owned avatar frame; the server keeps it and the button turns to taking it off. */
    @Test
    public void dressUpWearsAnAvatarFrame() {
        Store.User mia = UserTestEnv.user(server, 13800000003L);
        PersonalizedDressActivity dress = dressUp("13800000003");
        UserTestEnv.waitForTexts(dress, "Gold frame", "Rare");   // its grade tag (lableType 2)

        tapItem(dress, "Silver frame");
        UserTestEnv.tapText(dress, dress.getString(R.string.commit_used));
        AppStart.waitUntil(() -> Long.valueOf(1).equals(mia.wearing.get(1)));
        UserTestEnv.waitForTexts(dress, dress.getString(R.string.remove2));
    }

    /** The entry car, medal and chat bubble tabs each wear an owned one (a medal on its tap, the others by the use button); the server keeps them. */
    @Test
    public void dressUpWearsACarAMedalAndABubble() {
        Store.User luna = UserTestEnv.user(server, 13800000001L);
        PersonalizedDressActivity dress = dressUp("13800000001");

        UserTestEnv.tapText(dress, dress.getString(R.string.car_frame));
        View header = page(dress, PersonalizedCarFragment.class).findViewById(R.id.personalizedHeaderView);
        AppStart.waitUntil(() -> header.findViewById(R.id.carLayout).isShown());   // the header shows only the car's section
        for (int id : new int[]{R.id.avatarView, R.id.bubbleLayout, R.id.medalLayout, R.id.medalImg1}) assertFalse(header.findViewById(id).isShown());
        tapItem(dress, "Bicycle");
        UserTestEnv.click(page(dress, PersonalizedCarFragment.class).findViewById(R.id.commitBtn));
        AppStart.waitUntil(() -> Long.valueOf(3).equals(luna.wearing.get(2)));
        UserTestEnv.tapText(dress, dress.getString(R.string.medal));
        assertFalse(page(dress, PersonalizedMedalFragment.class).findViewById(R.id.commitBtn).isShown());   // a medal is worn on its tap
        tapItem(dress, "Newcomer");
        AppStart.waitUntil(() -> luna.medals.equals(java.util.Collections.singletonList(5L)));
        UserTestEnv.tapText(dress, dress.getString(R.string.bubble));
        tapItem(dress, "Blue bubble");
        UserTestEnv.click(page(dress, PersonalizedBubbleFragment.class).findViewById(R.id.commitBtn));
        AppStart.waitUntil(() -> Long.valueOf(7).equals(luna.wearing.get(4)));
    }

    /** Logs the user in and opens dress-up from the settings reached by the Me tab's title icon. */
    private static PersonalizedDressActivity dressUp(String phone) {
        MainActivity main = UserTestEnv.meTab(server, phone);
        UserTestEnv.tapText(main, main.getString(R.string.title_icon_my_more));
        UserSetActivity set = UserTestEnv.open(UserSetActivity.class);
        UserTestEnv.tap(set, "bv_0");
        return UserTestEnv.open(PersonalizedDressActivity.class);
    }

    /** Taps the privilege row of the shown tier's page (its list scrolled to the row). */
    private static void tapPrivilege(NobleNewActivity noble, int position, String name) {
        RecyclerView privileges = (RecyclerView) onScreen(noble.getWindow().getDecorView(), R.id.recyclerView_noble);
        privileges.scrollToPosition(position);
        View[] row = new View[1];
        AppStart.waitUntil(() -> (row[0] = UserTestEnv.find(privileges, name)) != null);
        Finger.tap(row[0]);
    }

    /** Waits for the preview dialog that a privilege's row opened and checks that its first page fills the pager. */
    private static <T extends DialogFragment> T previewOpens(FragmentActivity a, Class<T> type) {
        Object[] f = new Object[1];
        AppStart.waitUntil(() -> (f[0] = fragment(a.getSupportFragmentManager(), type)) != null && ((T) f[0]).getDialog() != null && ((T) f[0]).getDialog().isShowing());
        ViewPager2 pager = type.cast(f[0]).requireView().findViewById(R.id.viewPager);
        ViewGroup pages = (ViewGroup) pager.getChildAt(0);
        AppStart.waitUntil(() -> pages.getChildCount() > 0 && pages.getChildAt(0).getHeight() > 0);
        assertEquals(pager.getHeight(), pages.getChildAt(0).getHeight());
        return type.cast(f[0]);
    }

    private static Fragment fragment(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return f;
            Fragment c = f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (c != null) return c;
        }
        return null;
    }

    private static View page(PersonalizedDressActivity dress, Class<? extends Fragment> type) {
        for (Fragment f : dress.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.requireView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the shown item that carries this name (the cell, rootView, holds its picture and name). */
    private static void tapItem(Activity a, String name) {
        View[] cell = new View[1];
        AppStart.waitUntil(() -> {
            cell[0] = null;
            for (View v : a.getWindow().getDecorView().getTouchables()) {
                if (v.getId() == R.id.rootView && v.isShown() && UserTestEnv.texts(v).contains(name)) cell[0] = v;
            }
            return cell[0] != null;
        });
        UserTestEnv.click(cell[0]);
    }

    /** The view of this id that the screen shows now (the pager's current page, not its neighbours beside the screen). */
    private static View onScreen(View v, int id) {
        if (v.getId() == id && v.getGlobalVisibleRect(new android.graphics.Rect())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = onScreen(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Map<String, Object> order(Store.User u) {
        for (Map<String, Object> o : server.store.orders.values()) if (Long.valueOf(u.id).equals(o.get("userId"))) return o;
        return null;
    }


    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
