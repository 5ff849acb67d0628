package com.live.voice_room;

import android.graphics.Rect;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inspector.WindowInspector;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.view.WindowManager.LayoutParams.FIRST_SUB_WINDOW;
import static android.view.WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW;
import static org.robolectric.Shadows.shadowOf;

/**
 * A finger on the phone's screen: touches go down and up at a view's centre through the root of the topmost window at
 * that point, as the system delivers them. A control of no size, off the screen or clipped away can't be touched (the
 * tap fails at once); one under another view or window gets no touch (the view or window on top takes it, as it does
 * for a user; a touch-modal window, such as a dialog's, takes every touch).
 */
public final class Finger {
    private static long lastTap;
    private static long lastTapOnAppClock;

    private Finger() {
    }

    /** Taps the view's centre once the app's double-tap guards (up to 1 s, on the wall clock and the app's clock) have passed. */
    public static void tap(View v) {
        guard();
        int[] at = centre(v);
        touch(v.getRootView(), at[0], at[1], 0, 0, 0, 0);
        done();
    }

    /** Presses the view's centre for longer than a long press takes, then lifts. */
    public static void longPress(View v) {
        guard();
        int[] at = centre(v);
        touch(v.getRootView(), at[0], at[1], 0, 0, ViewConfiguration.getLongPressTimeout() + 200, 0);
        done();
    }

    /** Holds the view's centre for ms on the app's clock and the wall clock alike (a talk button that times the press), then lifts. */
    public static void hold(View v, long ms) {
        guard();
        int[] at = centre(v);
        long until = System.currentTimeMillis() + ms;
        touch(v.getRootView(), at[0], at[1], 0, 0, ms, until);
        done();
    }

    /** Drags from the view's centre by (dx, dy) pixels in small steps, then lifts (a swipe of a pager, wheel or list). */
    public static void swipe(View v, int dx, int dy) {
        guard();
        int[] at = centre(v);
        touch(v.getRootView(), at[0], at[1], dx, dy, 0, 0);
        done();
    }

    /** Taps the middle of the text that a clickable span covers in the text view (a name or link in a line). */
    public static void tapSpan(TextView t, ClickableSpan span) {
        guard();
        int[] at = centre(t);
        Spanned text = (Spanned) t.getText();
        int start = text.getSpanStart(span);
        int end = text.getSpanEnd(span);
        Layout layout = t.getLayout();
        int line = layout.getLineForOffset(start);
        int lineEnd = Math.min(end, layout.getLineEnd(line));
        float x = (layout.getPrimaryHorizontal(start) + (lineEnd > start ? layout.getPrimaryHorizontal(lineEnd - 1) : layout.getPrimaryHorizontal(start))) / 2;
        int[] loc = new int[2];
        t.getLocationInWindow(loc);
        int px = loc[0] + t.getTotalPaddingLeft() - t.getScrollX() + (int) x;
        int py = loc[1] + t.getTotalPaddingTop() - t.getScrollY() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2;
        if (Math.abs(py - at[1]) > t.getHeight() || Math.abs(px - at[0]) > t.getWidth()) throw new AssertionError("the span lies outside " + t);
        touch(t.getRootView(), px, py, 0, 0, 0, 0);
        done();
    }

    /** Types the text into the box as a keyboard does, committed through the box's input connection, in place of what it holds. */
    public static void type(EditText box, String text) {
        InputConnection ic = box.onCreateInputConnection(new EditorInfo());
        ic.beginBatchEdit();
        ic.setSelection(0, box.length());
        ic.commitText(text, 1);
        ic.endBatchEdit();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses the keyboard's action key on the box: the action that the box's EditorInfo offers, performed through its
     * input connection, or where it offers none (no action, or IME_FLAG_NO_ENTER_ACTION) a line break, as Enter types.
     */
    public static void pressImeKey(EditText box) {
        EditorInfo info = new EditorInfo();
        InputConnection ic = box.onCreateInputConnection(info);
        int action = info.imeOptions & EditorInfo.IME_MASK_ACTION;
        if (action != EditorInfo.IME_ACTION_NONE && action != EditorInfo.IME_ACTION_UNSPECIFIED
                && (info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0) {
            ic.performEditorAction(action);
        } else {
            ic.commitText("\n", 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits out the app's double-tap guards (a tap waits for them itself; a caller that looks a view up after them calls this first). */
    public static void guard() {
        long until = lastTap + 1100;
        long onAppClock = lastTapOnAppClock;
        // a new test sets the app's clock back: a tap well before the last one is as far from it as one after
        AppStart.waitUntil(() -> System.currentTimeMillis() > until && Math.abs(SystemClock.uptimeMillis() - onAppClock) > 1100);
    }

    private static void done() {
        shadowOf(Looper.getMainLooper()).idle();
        lastTap = System.currentTimeMillis();
        lastTapOnAppClock = SystemClock.uptimeMillis();
    }

    /**
     * The view's centre in its window, after its scrolling parents have brought it into view (as a user scrolls to it);
     * fails when the view has no size, or its centre lies off the screen or outside a parent that clips it.
     */
    private static int[] centre(View v) {
        if (!v.isShown()) throw new AssertionError("not shown, so no finger reaches it: " + describe(v));
        if (v.getWidth() == 0 || v.getHeight() == 0) throw new AssertionError("no size, so no finger reaches it: " + describe(v));
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        int x = loc[0] + v.getWidth() / 2;
        int y = loc[1] + v.getHeight() / 2;
        Rect seen = new Rect();
        View root = v.getRootView();
        int screenW = root.getResources().getDisplayMetrics().widthPixels;
        int screenH = root.getResources().getDisplayMetrics().heightPixels;
        Rect window = root.getLayoutParams() instanceof WindowManager.LayoutParams ? frame(root) : new Rect(0, 0, root.getWidth(), root.getHeight());
        if (!v.getGlobalVisibleRect(seen) || !seen.contains(x, y) || x >= root.getWidth() || y >= root.getHeight()
                || !new Rect(0, 0, screenW, screenH).contains(window.left + x, window.top + y)) {
            throw new AssertionError("its centre (" + x + ", " + y + ") lies off the " + screenW + "x" + screenH + " screen or is clipped away (seen " + seen + "): " + describe(v));
        }
        return new int[]{x, y};
    }

    /**
     * Down at (x, y) of the window whose root is given, moves by (dx, dy) in steps, held for holdMs (and until the wall
     * clock passes wallUntil), then up: one gesture through the root of the window that the system hands it to.
     */
    private static void touch(View root, int x, int y, int dx, int dy, long holdMs, long wallUntil) {
        Rect from = frame(root);
        View target = topmostAt(root, from.left + x, from.top + y);
        if (target != root) {
            System.out.println("Finger: the touch at (" + (from.left + x) + ", " + (from.top + y) + ") goes to the window above: " + describe(target));
            Rect to = frame(target);
            x += from.left - to.left;
            y += from.top - to.top;
            root = target;
        }
        long down = SystemClock.uptimeMillis();
        send(root, down, MotionEvent.ACTION_DOWN, x, y);
        int steps = dx == 0 && dy == 0 ? 0 : 10;
        for (int i = 1; i <= steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            send(root, down, MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps);
        }
        if (holdMs > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        AppStart.waitUntil(() -> System.currentTimeMillis() > wallUntil);
        send(root, down, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** The window that a touch at (sx, sy) on the screen reaches, among the windows of the given root's screen; tells those above that watch for it. */
    private static View topmostAt(View root, int sx, int sy) {
        List<View> windows = zOrder(root);
        for (int i = windows.size() - 1; i >= 0; i--) {
            View w = windows.get(i);
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) w.getLayoutParams();
            if ((p.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) continue;
            Rect f = frame(w);
            boolean modal = (p.flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0;
            if (f.contains(sx, sy) || modal) return w;
            if ((p.flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0) {
                send(w, SystemClock.uptimeMillis(), MotionEvent.ACTION_OUTSIDE, sx - f.left, sy - f.top);
            }
        }
        return root;
    }

    /**
     * The shown windows of the root's screen (its activity's windows, with their dialogs and popups, and the system's),
     * bottom first: application windows in the order they were added, each with its panels right above it.
     */
    private static List<View> zOrder(View root) {
        List<View> all = new ArrayList<>();
        for (View w : WindowInspector.getGlobalWindowViews()) {
            if (w.isAttachedToWindow() && w.getVisibility() == View.VISIBLE && w.getLayoutParams() instanceof WindowManager.LayoutParams) all.add(w);
        }
        IBinder screen = appToken(root);
        List<View> order = new ArrayList<>();
        for (View w : all) {
            if (type(w) < FIRST_SUB_WINDOW && appToken(w) == screen) {
                order.add(w);
                for (View sub : all) {
                    WindowManager.LayoutParams p = (WindowManager.LayoutParams) sub.getLayoutParams();
                    if (isPanel(p.type) && p.token == w.getWindowToken()) order.add(sub);
                }
            }
        }
        for (View w : all) if (type(w) >= FIRST_SYSTEM_WINDOW) order.add(w);
        return order;
    }

    private static boolean isPanel(int type) {
        return type >= FIRST_SUB_WINDOW && type < FIRST_SYSTEM_WINDOW
                && type != WindowManager.LayoutParams.TYPE_APPLICATION_MEDIA && type != WindowManager.LayoutParams.TYPE_APPLICATION_MEDIA_OVERLAY;
    }

    private static int type(View w) {
        return ((WindowManager.LayoutParams) w.getLayoutParams()).type;
    }

    /** The activity token that a window belongs to: its own, or for a panel its parent window's. */
    private static IBinder appToken(View w) {
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) w.getLayoutParams();
        View parent = parentOf(p);
        return parent != null ? appToken(parent) : p.token;
    }

    /** The window that a sub-window (a panel) was added over: the one whose window token it holds; none for others. */
    private static View parentOf(WindowManager.LayoutParams p) {
        if (p.type < FIRST_SUB_WINDOW || p.type >= FIRST_SYSTEM_WINDOW) return null;
        for (View w : WindowInspector.getGlobalWindowViews()) if (w.getWindowToken() == p.token) return w;
        return null;
    }

    /**
     * Where the window lies on the screen: placed by its gravity and offsets as the window manager places it (the host
     * leaves every window at its offsets); a panel moves with its parent, since it was placed from the parent's views.
     */
    private static Rect frame(View w) {
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) w.getLayoutParams();
        android.util.DisplayMetrics d = w.getResources().getDisplayMetrics();
        Rect f = new Rect();
        Gravity.apply(p.gravity, w.getWidth(), w.getHeight(), new Rect(0, 0, d.widthPixels, d.heightPixels), p.x, p.y, f);
        View parent = parentOf(p);
        if (parent != null) {
            int[] hostAt = new int[2];
            parent.getLocationOnScreen(hostAt);
            Rect pf = frame(parent);
            f.offset(pf.left - hostAt[0], pf.top - hostAt[1]);
        }
        return f;
    }

    private static void send(View root, long downTime, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    private static String describe(View v) {
        String id = "";
        try {
            if (v.getId() != View.NO_ID) id = v.getResources().getResourceEntryName(v.getId()) + " ";
        } catch (android.content.res.Resources.NotFoundException e) {
            id = v.getId() + " ";
        }
        return id + v.getClass().getSimpleName() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "")
                + " " + v.getWidth() + "x" + v.getHeight();
    }
}
