/*
 * Bottom popup for the current room's host with two tabs: buying a guard tier for the host, and
 * listing the room's nobles, plus a full guard list page and a web help page. initViews binds
 * every view, sets up the WebView and both lists, and then starts three LiveApi requests: the
 * price list (get_pay), the first guard page (get_list()) and the first noble page
 * (get_list(true)). The selected tier is kept in pay as a 1-based index into priceGuards, so the
 * buy button can only act after get_pay has stored the prices. A successful purchase writes the
 * new diamond balance into LiveRoomManager's room info and posts a DiamondBus event. The show_*
 * methods switch which panel is visible.
 */
package com.live.voice_room.bussness.live.view.dialog.guard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.privador.library.util.common.NotClickDoubleUtil;
import com.privador.library.util.common.RTLUtils;
import com.privador.library.util.common.ToastUtil;
import com.privador.library.util.glide.ImageUtil;
import com.privador.library.util.http.HttpErrorException;
import com.privador.library.util.http.HttpObserver;
import com.privador.library.util.http.basebean.HttpResult;
import com.privador.library.util.language.SupportLanguageUtil;
import com.privador.library.util.rx.RxUtil;
import com.privador.library.widget.refresh.HRefreshLayout;
import com.privador.library.widget.refresh.HRefreshRecyclerLayout;
import com.privador.library.widget.shape.widget.HFrameLayout;
import com.privador.library.widget.shape.widget.HImageView;
import com.privador.library.widget.shape.widget.HTextView;
import com.live.voice_room.R;
import com.live.voice_room.app.Constant;
import com.live.voice_room.bussness.live.data.LiveApi;
import com.live.voice_room.bussness.live.data.bean.JoinGuard;
import com.live.voice_room.bussness.live.data.bean.ListGuard;
import com.live.voice_room.bussness.live.data.bean.LiveAnchorInfo;
import com.live.voice_room.bussness.live.data.bean.Noble;
import com.live.voice_room.bussness.live.data.bean.PriceGuard;
import com.live.voice_room.bussness.live.manager.LiveRoomManager;
import com.live.voice_room.bussness.live.view.dialog.UserInfoNewDialog;
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity;
import com.live.voice_room.bussness.user.nobleCenter.activity.NobleNewActivity;
import com.live.voice_room.common.data.GetWealthInfo;
import com.live.voice_room.event.DiamondBus;
import com.live.voice_room.util.UserUtil;
import com.live.voice_room.util.Utils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BottomPopupView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Opened through showDialog. The constructor flag decides which tab is shown first.
 */
@Deprecated
public class GuardDialog extends BottomPopupView {
    private HFrameLayout fl_list,  fl_rank;
    private HTextView tv_sign1, tv_sign2, tv_sign3;
    private ImageView iv_back, iv_back_wb, iv_help, iv_head;
    private TextView tv_name, tv_fans, tv_list_title, tv_guard, tv_list_size;
    private HImageView iv_head1, iv_head2, iv_head3;
    private FrameLayout fl_person1, fl_person2, fl_person3, fl_open;
    private HFrameLayout fl_pay1, fl_pay2, fl_pay3;

    private HTextView tv_pay, tv_pay_gray;
    private LinearLayout ll_main, ll_no_more;
    private FrameLayout fl_webview;
    private HRefreshRecyclerLayout rv_noble;
    private HRefreshRecyclerLayout rv_guard;

    private WebView webView;

    /**
     * 1-based tier index, used as priceGuards.get(pay - 1). It starts at 2, which matches the
     * pay2() call that get_pay makes once prices arrive.
     */
    int pay = 2;
    /**
     * Filled from the room's live user info in initViews and appended to the success toast in
     * pay(); it stays empty when there is no room info.
     */
    String guard_name = "";    // 守护主播名称
    /**
     * page is the next guard-list page to request, not the last one loaded: get_list() sends
     * page++ and so leaves it one ahead. size is the page size for both the guard and noble
     * requests.
     */
    int page = 1, size = 20;
    /**
     * Guard results collected across loaded pages; the whole list is handed to the adapter on
     * every success.
     */
    List<ListGuard.Result> list = new ArrayList<>();
    private HTextView tv_pay1;
    private HTextView tv_pay2;
    private HTextView tv_pay3;

    /**
     * Null until get_pay succeeds. Entries 0, 1 and 2 back tiers 1, 2 and 3 and the three price
     * labels.
     */
    List<PriceGuard> priceGuards;
    /**
     * The paged guard list shown inside fl_list, separate from rv_guard.
     */
    private HRefreshRecyclerLayout refreshRecyclerView;

    /**
     * isGuard true opens on the guard tab, false on the noble tab.
     */
    public GuardDialog(Context context, boolean isGuard) {
        super(context);
        this.isGuard = isGuard;
    }

    /**
     * Shows the popup with no dimmed background and with drag-to-dismiss turned off.
     */
    public static void showDialog(Context context, boolean isGuard) {
        GuardDialog window = new GuardDialog(context, isGuard);
        new XPopup.Builder(context)
                .hasShadowBg(false)
                .enableDrag(false)
                .asCustom(window)
                .show();
    }


    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_guard;
    }

    /**
     * All view lookup and wiring happens once here, through initViews.
     */
    @Override
    protected void onCreate() {
        super.onCreate();
        initViews();
    }

    /**
     * Binds views and wires every listener. If the room info is missing it stops early, so none of
     * the host header, click handlers, requests or tab choice are set up.
     */
    void initViews() {
        rv_noble = findViewById(R.id.rv_noble);
        rv_guard = findViewById(R.id.rv_guard);


        fl_open = findViewById(R.id.fl_open);
        ll_no_more2 = findViewById(R.id.ll_no_more2);
        ll_title = findViewById(R.id.ll_title);
        fl_noble = findViewById(R.id.fl_noble);
        tv_guard = findViewById(R.id.tv_guard);
        tv_noble = findViewById(R.id.tv_noble);
        tv_tips = findViewById(R.id.tv_tips);
        tv_btn = findViewById(R.id.tv_btn);

        tv_list_title = findViewById(R.id.tv_list_title);
        tv_list_size = findViewById(R.id.tv_list_size);
        iv_back = findViewById(R.id.iv_back);
        iv_back_wb = findViewById(R.id.iv_back_wb);
        iv_help = findViewById(R.id.iv_help);
        ll_no_more = findViewById(R.id.ll_no_more);
        fl_list = findViewById(R.id.fl_list);
        fl_webview = findViewById(R.id.fl_webview);
        iv_head = findViewById(R.id.iv_head);
        tv_name = findViewById(R.id.tv_name);
        tv_fans = findViewById(R.id.tv_fans);
        iv_head1 = findViewById(R.id.iv_head1);
        fl_person1 = findViewById(R.id.fl_person1);
        iv_head2 = findViewById(R.id.iv_head2);
        fl_person2 = findViewById(R.id.fl_person2);
        iv_head3 = findViewById(R.id.iv_head3);
        fl_person3 = findViewById(R.id.fl_person3);
        fl_rank = findViewById(R.id.fl_rank);
        fl_pay1 = findViewById(R.id.fl_pay1);
        tv_sign1 = findViewById(R.id.tv_sign1);
        fl_pay2 = findViewById(R.id.fl_pay2);
        tv_sign2 = findViewById(R.id.tv_sign2);
        fl_pay3 = findViewById(R.id.fl_pay3);
        tv_sign3 = findViewById(R.id.tv_sign3);

        tv_pay = findViewById(R.id.tv_pay);
        tv_pay_gray = findViewById(R.id.tv_pay_gray);
        tv_pay1 = findViewById(R.id.tv_pay1);
        tv_pay2 = findViewById(R.id.tv_pay2);
        tv_pay3 = findViewById(R.id.tv_pay3);
        fl_webview = findViewById(R.id.fl_webview);
        ll_main = findViewById(R.id.ll_main);

        // JavaScript is enabled and caching is off, so the help page is fetched again each time
        // the popup is created. The page URL gets the app's language added as a parameter.
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        String url = Constant.H5LinkUrl.INSTANCE.getGuard();
        webView.loadUrl(SupportLanguageUtil.urlAddLanguageParam(getContext(), url));

        refreshRecyclerView = findViewById(R.id.refreshRecyclerView);
        refreshRecyclerView.enableLoadMore(true);
        // A refresh resets page to 1 before requesting. Load-more uses page as it stands, because
        // the previous request already advanced it to the next page.
        refreshRecyclerView.setOnRefreshListener(new HRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                get_list();
            }

            @Override
            public void onLoadMore() {
                get_list();
            }
        });
        refreshRecyclerView.setTDataManager(new HRefreshRecyclerLayout.DataManager<ListGuard.Result>() {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_guard_list;
            }

            @Override
            public void convertView(BaseViewHolder baseViewHolder, ListGuard.Result myListGuard) {
                baseViewHolder.setText(R.id.tv_name, myListGuard.getNickname());
                ImageUtil.loadCircleImg(getContext(), (ImageView) baseViewHolder.getView(R.id.iv_head), myListGuard.getHeadimgUrl());
                baseViewHolder.getView(R.id.fl_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserInfoNewDialog.Companion.showDialog(getContext(), myListGuard.getUserId(), false);
                    }
                });
            }
        });

        // The rank strip opens the full guard list, and the three price cells each select their
        // tier.
        fl_rank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_list();
            }
        });
        fl_pay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay1();
            }
        });
        fl_pay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay2();
            }
        });
        fl_pay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay3();
            }
        });

        // Without room info there is no host to guard, so setup ends here. The views stay in their
        // layout defaults and nothing is requested.
        if (LiveRoomManager.Companion.getInstance().getRoomInfo() == null)
            return;
        ImageUtil.loadCircleImg(getContext(), iv_head, LiveRoomManager.Companion.getInstance().getRoomInfo().getLiveUserInfo().getHeadimgUrl());
        guard_name = LiveRoomManager.Companion.getInstance().getRoomInfo().getLiveUserInfo().getNickname();
        tv_name.setText(guard_name);
        tv_list_title.setText(guard_name + getContext().getString(R.string.guards));
        //若是主播本人则不允许守护
        if (LiveRoomManager.Companion.getInstance().getRoomInfo().getLiveUserInfo().getUserId() != UserUtil.getUserId()) {
            // Click order: debounce fast double taps, block juvenile mode, then compare the
            // balance with the selected tier's discounted price. For example, a balance of 500
            // against a price of 800 opens recharge; a price of 500 goes to pay(), because an
            // equal amount counts as enough.
            tv_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NotClickDoubleUtil.isFastDoubleClick()) {
                        return;
                    }
                    if (UserUtil.isOpenJuvenileMode()) {
                        ToastUtil.showMsg(getContext().getString(R.string.str_juvenile_use_restrict));
                        return;
                    }
                    // A balance that does not parse as a long, or a selected tier with no matching
                    // price entry, throws here. The exception is only printed, so the tap does
                    // nothing.
                    try {
                        String str_diamond = UserUtil.INSTANCE.getDiamond();
                        long diamond = Long.parseLong(str_diamond);
                        // Before the prices have loaded, the tap silently does nothing.
                        if (priceGuards != null) {
                            long cost_diamond = priceGuards.get(pay - 1).getDiscountDiamondNum();
                            if (cost_diamond > diamond) {//余额不足 跳转充值
                                RechargeMasonryNewActivity.Companion.openAct(getContext());
                            } else {// 余额足的情况
                                pay();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Both back arrows, from the list page and from the help page, return to the guard panel
        // rather than the noble tab.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_main();
            }
        });
        iv_back_wb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_main();
            }
        });
        iv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_web();
            }
        });
        // The price and first guard-page requests start before the tab is chosen. This first
        // get_list() sends page 1 and moves page to 2.
        get_pay();
        get_list();
        if (isGuard) {
            show_main();
        } else {
            show_noble();
        }

        tv_guard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_main();
            }
        });
        // Guild rooms hide the guard tab label. Its click listener is still attached.
        if (LiveRoomManager.Companion.getInstance().isGuildRoom()) {
            tv_guard.setVisibility(View.GONE);
        }
        tv_noble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_noble();
            }
        });
        // The noble tab shows a count of 0 until a noble response supplies the total.
        tv_noble.setText(getContext().getString(R.string.nobles, 0));
        // This calls the boolean overload, the noble list, not the no-argument guard list.
        rv_noble.setOnLoadDataListener((isRefresh) -> get_list(isRefresh));
        rv_noble.setTDataManager(new HRefreshRecyclerLayout.DataManager<Noble.Result>() {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_noble_list;
            }

            @Override
            public void convertView(BaseViewHolder baseViewHolder, Noble.Result result) {
                ImageView iv_icon = baseViewHolder.getView(R.id.iv_icon);
                ImageView iv_head = baseViewHolder.getView(R.id.iv_head);
                TextView tv_name = baseViewHolder.getView(R.id.tv_name);
                FrameLayout fl_icon = baseViewHolder.getView(R.id.fl_icon);
                TextView tv_wealth = baseViewHolder.getView(R.id.tv_wealth);
                ImageView iv_wealth = baseViewHolder.getView(R.id.iv_wealth);
                // Types 1 to 5 pick their badge image; any other value leaves the icon view as it
                // already was.
                int noble_type = result.getNobleType();
                if (noble_type == 1) {
                    iv_icon.setImageResource(R.mipmap.noble_1);
                } else if (noble_type == 2) {
                    iv_icon.setImageResource(R.mipmap.noble_2);
                } else if (noble_type == 3) {
                    iv_icon.setImageResource(R.mipmap.noble_3);
                } else if (noble_type == 4) {
                    iv_icon.setImageResource(R.mipmap.noble_4);
                } else if (noble_type == 5) {
                    iv_icon.setImageResource(R.mipmap.noble_5);
                }

                ImageUtil.loadCircleImg(getContext(), iv_head, Utils.handleImg(result.getHeadimgUrl()));
                tv_name.setText(result.getNickname());
                // A medal status of 1 shows the wealth badge. English shows "LV." plus the level,
                // and other languages show the level title.
                if (result.getMedalStatus() == 1) {
                    fl_icon.setVisibility(View.VISIBLE);
                    GetWealthInfo.WealthInfo wealthInfo = GetWealthInfo.get(result.getWealthLevel());
                    tv_wealth.setBackgroundResource(wealthInfo.bg);
                    if (SupportLanguageUtil.isEnglishLng(getContext())) {
                        tv_wealth.setText("LV." + wealthInfo.level);
                    } else {
                        tv_wealth.setText(String.valueOf(wealthInfo.title));
                    }
                    iv_wealth.setImageResource(wealthInfo.medal);
                } else {
                    fl_icon.setVisibility(View.GONE);
                }
                baseViewHolder.getView(R.id.rl_main).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //走用户页面
                        UserInfoNewDialog.Companion.showDialog(getContext(), result.getUserId(), false);
                    }
                });
            }
        });
        tv_noble.setText(getContext().getString(R.string.nobles, 0));
        // Sets load-more back to page 1 before the first refresh below. On success that refresh
        // moves noblePage to 2.
        noblePage = 1;//请求第一页

        get_list(true);
        //点击开通或者查看权益
        fl_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In a guild room with room info, the noble screen also receives the host's id,
                // nickname and avatar; otherwise it gets only the user's noble type. The popup
                // closes either way.
                if (LiveRoomManager.Companion.getInstance().isGuildRoom()
                        && LiveRoomManager.Companion.getInstance().getRoomInfo() != null) {
                    LiveAnchorInfo anchorInfo = LiveRoomManager.Companion.getInstance().getRoomInfo().getLiveUserInfo();
                    NobleNewActivity.Companion.start(getContext(), UserUtil.INSTANCE.getNobleType(), anchorInfo.getUserId(),
                            anchorInfo.getNickname(), anchorInfo.getHeadimgUrl(), false);
                } else {
                    NobleNewActivity.Companion.start(getContext(), UserUtil.INSTANCE.getNobleType(), false);
                }
                GuardDialog.this.dismiss();
            }
        });
        // A user who already holds a noble type above 0 sees the "already noble / view rights"
        // wording instead of the layout's default text.
        if (UserUtil.INSTANCE.getNobleType() > 0) {
            tv_tips.setText(getContext().getString(R.string.i_am_noble));
            tv_btn.setText(getContext().getString(R.string.view_right));
        }
    }

    /**
     * Advanced only on a successful load. A failed load-more therefore asks for the same page
     * again.
     */
    int noblePage = 1;//默认第一页
    int size2 = 20;
    LinearLayout ll_no_more2;
    private TextView tv_noble;
    TextView tv_tips, tv_btn;
    boolean isGuard;//是否守护Tab
    LinearLayout ll_title;
    FrameLayout fl_noble;

    /**
     * Loads one page of room nobles. A refresh always requests page 1, and load-more requests
     * noblePage. Trace: refresh succeeds, so noblePage becomes 2; the next load-more requests 2,
     * and on success noblePage becomes 3.
     */
    void get_list(boolean isRefresh) {
        int tempPage;
        if (isRefresh) {
            tempPage = 1;
        } else {
            tempPage = noblePage;
        }
        LiveApi.Companion.getInstance().noble_room_list(LiveRoomManager.Companion.getInstance().getRoomId()
                , tempPage, size).as(RxUtil.bindLifecycle()).subscribe(new HttpObserver<Noble>() {
            @Override
            public void onError(HttpErrorException e) {
                rv_noble.finishRefreshLayout();
                // Error code 2 shows the empty view and clears any rows already shown. Code 3 only
                // stops load-more. Any other code shows the server message.
                switch (e.getCode()) {
                    case 2:
                        ll_no_more2.setVisibility(View.VISIBLE);
                        if (rv_noble.getAdapter().getData().size() > 0) {
                            rv_noble.getAdapter().getData().clear();
                            rv_noble.getAdapter().notifyDataSetChanged();
                        }
                        break;
                    case 3:
                        rv_noble.enableLoadMore(false);
                        break;
                    default:
                        ToastUtil.showMsg(e.getMessage());
                        break;
                }
            }

            @Override
            public void onSuccess(Noble noble) {
                rv_noble.finishRefreshLayout();
                // A refresh replaces the rows and sets the empty view from this page alone.
                // Load-more appends the rows and leaves the empty view alone.
                if (isRefresh) {
                    if (noble.getResult() != null && noble.getResult().size() != 0) {
                        ll_no_more2.setVisibility(View.GONE);
                    } else {
                        ll_no_more2.setVisibility(View.VISIBLE);
                    }
                    noblePage = 2;
                    rv_noble.replaceData(noble.getResult());
                } else {
                    noblePage++;
                    rv_noble.addData(noble.getResult());
                }
                // Load-more stays on only when a full page came back. With size 20, a page of 12
                // turns it off.
                rv_noble.enableLoadMore(noble.getResult() != null && noble.getResult().size() >= size);
                // The tab label uses the server's total count, not the number of rows loaded.
                tv_noble.setText(getContext().getString(R.string.nobles, noble.getTotalCount()));
            }
        });
    }

    /**
     * Keeps the first four characters and adds "..." after them. "Alexander" becomes "Alex...",
     * and "Ann" is returned unchanged. A null name throws.
     */
    String getFixName(String name) {
        int max_length = 4;
        if (name.length() > max_length) {
            name = name.substring(0, max_length);
            name = name + "...";
        }
        return name;
    }

    int getTextLength(String text) {
        try {
            String textTemp = new String(text.getBytes("GB2312"), "ISO-8859-1");
            textTemp.length();
            return 0;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return 0;
    }

    /**
     * 获取守护报价单
     */
    void get_pay() {
        // On success, stores the list and fills up to three tier labels. Each label shows the
        // price and a term, and its tag holds a month count: deadlineDuration / 30 with integer
        // division, so 7 becomes 0, 30 becomes 1, 180 becomes 6 and 365 becomes 12.
        LiveApi.Companion.getInstance().priceGuard().as(RxUtil.bindLifecycle()).subscribe(new HttpObserver<List<PriceGuard>>() {
            @Override
            public void onError(HttpErrorException e) {
                ToastUtil.showMsg(e.getMessage());
                // Code 2 shows ll_no_more, the same empty view the guard list uses. Every error
                // also shows the server message first.
                if (e.getCode() == 2) {
                    ll_no_more.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(List<PriceGuard> priceGuards) {
                if (priceGuards != null) {
                    GuardDialog.this.priceGuards = priceGuards;
                    if (priceGuards.size() > 0) {
                        int month = priceGuards.get(0).getDeadlineDuration() / 30;
                        tv_pay1.setText(priceGuards.get(0).getDiscountDiamondNum() + "/" + get_month(month, false));
                        tv_pay1.setTag(month);
                    }
                    if (priceGuards.size() > 1) {
                        int month = priceGuards.get(1).getDeadlineDuration() / 30;
                        tv_pay2.setText(priceGuards.get(1).getDiscountDiamondNum() + "/" + get_month(month, false));
                        tv_pay2.setTag(month);
                    }
                    if (priceGuards.size() > 2) {
                        int month = priceGuards.get(2).getDeadlineDuration() / 30;
                        tv_pay3.setText(priceGuards.get(2).getDiscountDiamondNum() + "/" + get_month(month, false));
                        tv_pay3.setTag(month);
                    }
                    // Selects the second tier by default, after the labels are filled.
                    pay2();
                    if (LiveRoomManager.Companion.getInstance().getRoomInfo() == null)
                        return;
                    // When the viewer is the host, a grayed copy of the buy button replaces the
                    // real one, because the real one has no click listener in that case.
                    if (LiveRoomManager.Companion.getInstance().getRoomInfo().getLiveUserInfo().getUserId() == UserUtil.getUserId()) {
                        tv_pay_gray.setVisibility(View.VISIBLE);
                        tv_pay_gray.setText(tv_pay.getText());
                        tv_pay.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    void get_list() {
        // page++ sends the current page and then advances it, and onError moves it back so a retry
        // asks for the same page. When onSuccess sees page == 2, the response was for page 1, so
        // the old rows are dropped first.
        LiveApi.Companion.getInstance().listGuard(LiveRoomManager.Companion.getInstance().getRoomId(), page++, size)
                .as(RxUtil.bindLifecycle()).subscribe(new HttpObserver<ListGuard>() {
            @Override
            public void onError(HttpErrorException e) {
                page--;
                // Only code 2 shows the empty view and a zero count in the header. Every error,
                // including a failed load-more, ends both spinners and sets the guard tab label to
                // 0.
                if (e.getCode() == 2) {
                    ll_no_more.setVisibility(View.VISIBLE);
                    setGuardPerson(0);
                }
                refreshRecyclerView.finishRefresh();
                refreshRecyclerView.finishLoadMore();
                tv_guard.setText(getContext().getString(R.string.guards2, 0));
            }

            @Override
            public void onSuccess(ListGuard myListGuard) {
                if (myListGuard.getResult() != null) {
                    if (page == 2) {
                        list.clear();
                    }
                    list.addAll(myListGuard.getResult());
                    // The whole accumulated list is passed each time rather than just the new
                    // page.
                    refreshRecyclerView.replaceData(list);
                    // As with nobles, load-more stays on only after a full page of size items.
                    refreshRecyclerView.enableLoadMore(myListGuard.getResult().size() >= size);
                    setGuardPerson(myListGuard.getTotalCount());
                    tv_guard.setText(getContext().getString(R.string.guards2, myListGuard.getTotalCount()));
                } else {
                    setGuardPerson(0);
                    tv_guard.setText(getContext().getString(R.string.guards2, 0));
                }
                refreshRecyclerView.finishRefresh();
                refreshRecyclerView.finishLoadMore();
                // The empty view follows the accumulated list, so an empty later page does not
                // hide rows already loaded.
                if (list.size() == 0) {
                    ll_no_more.setVisibility(View.VISIBLE);
                } else {
                    ll_no_more.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Writes the same guard count to the panel header and the list title. Right-to-left layouts
     * join the label and number directly instead of using the format string.
     */
    private void setGuardPerson(int count) {
        if (RTLUtils.INSTANCE.isRTL()) {
            tv_fans.setText(getContext().getString(R.string.guard) + count);
            tv_list_size.setText(getContext().getString(R.string.guard) + count);
        } else {
            tv_fans.setText(getContext().getString(R.string.guard_people, count));
            tv_list_size.setText(getContext().getString(R.string.guard_people, count));
        }
    }

    /**
     * Turns a month count into a term label. With isPay false, the only way it is called here: 0
     * gives the week label, 1 the month label, 6 half plus year, 12 the year label, and any other
     * value such as 3 gives "3" followed by the a and month strings. isPay true adds a leading
     * count to the week, month and year labels.
     */
    String get_month(int month, boolean isPay) {
        if (month == 0) {
            return isPay ? ("1" + getContext().getString(R.string.week)) : getContext().getString(R.string.week);
        } else if (month == 1) {
            return isPay ? (month + getContext().getString(R.string.a) + getContext().getString(R.string.month)) : getContext().getString(R.string.month);
        } else if (month == 6) {
            return getContext().getString(R.string.half) + getContext().getString(R.string.year);
        } else if (month == 12) {
            return isPay ? ("1" + getContext().getString(R.string.year)) : getContext().getString(R.string.year);
        } else
            return month + getContext().getString(R.string.a) + getContext().getString(R.string.month);
    }

    /**
     * pay1, pay2 and pay3 each mark only their own cell as selected and record its tier in pay.
     * The buy button then reads pay when it is tapped.
     */
    void pay1() {
        fl_pay1.setSelected(true);
        fl_pay2.setSelected(false);
        fl_pay3.setSelected(false);
        pay = 1;
        if (tv_pay1.getTag() == null) {
            return;
        }
        int day = (int) tv_pay1.getTag();
    }


    /**
     * Also called by get_pay once prices arrive, so the middle cell starts out selected.
     */
    void pay2() {
        fl_pay1.setSelected(false);
        fl_pay2.setSelected(true);
        fl_pay3.setSelected(false);
        pay = 2;
        if (tv_pay2.getTag() == null) {
            return;
        }
    }

    void pay3() {
        fl_pay1.setSelected(false);
        fl_pay2.setSelected(false);
        fl_pay3.setSelected(true);
        pay = 3;
        if (tv_pay3.getTag() == null) {
            return;
        }
    }

    /**
     * Buys the selected tier by sending the room id and that price entry's id. The caller has
     * already checked that priceGuards is loaded and the balance covers the price. Error code 1 is
     * silent, and other errors show their message.
     */
    void pay() {
        LiveApi.Companion.getInstance().joinGuard(LiveRoomManager.Companion.getInstance().getRoomId(), priceGuards.get(pay - 1).getId()).as(RxUtil.bindLifecycle()).subscribe(new HttpObserver<HttpResult<String>>() {

            @Override
            public void onError(HttpErrorException e) {
                if (e.getCode() == 1) return;
                ToastUtil.showMsg(e.getMessage());
            }

            @Override
            public void onSuccess(HttpResult<String> joinGuard) {
                // With no room info, nothing is updated even though the request succeeded.
                if (LiveRoomManager.Companion.getInstance().getRoomInfo() == null)
                    return;

                // subCode 4 only shows the message. subCode 3 shows the message and applies the
                // returned balance. subCode 1 is a full success. Any other subCode does nothing.
                if (joinGuard.subCode == 4) {
                    ToastUtil.showMsg(joinGuard.msg);
                }
                if (joinGuard.subCode == 3) {
                    ToastUtil.showMsg(joinGuard.msg);
                    // The obj string is parsed with fastjson into JoinGuard, and its
                    // diamondAalance becomes the room's balance. It is also broadcast as a
                    // DiamondBus so other screens update.
                    JoinGuard obj = JSON.parseObject(joinGuard.obj, JoinGuard.class);
                    LiveRoomManager.Companion.getInstance().getRoomInfo().setDiamondAalance(obj.diamondAalance);
                    DiamondBus diamondBus = new DiamondBus(obj.diamondAalance);
                    EventBus.getDefault().post(diamondBus);
                } else if (joinGuard.subCode == 1) {// 成功
                    ToastUtil.showMsg(getContext().getString(R.string.join_guard_tips) + guard_name);// 成功开通
                    // Marks the viewer as a guardian of this room, ends the guardian countdown and
                    // closes the popup. The balance update after dismiss still runs, because it
                    // touches only LiveRoomManager and the EventBus.
                    LiveRoomManager.Companion.getInstance().getRoomInfo().setRoomGuardian(1);
                    LiveRoomManager.Companion.getInstance().endGuardianCountTime();
                    GuardDialog.this.dismiss();

                    JoinGuard obj = JSON.parseObject(joinGuard.obj, JoinGuard.class);
                    LiveRoomManager.Companion.getInstance().getRoomInfo().setDiamondAalance(obj.diamondAalance);
                    DiamondBus diamondBus = new DiamondBus(obj.diamondAalance);
                    EventBus.getDefault().post(diamondBus);
                }
            }
        });
    }

    /**
     * ll_main, fl_list, fl_webview and fl_noble are shown one at a time, and the tab bar appears
     * only on the guard and noble panels. Here the guard tab gets the dark text color and the
     * noble tab the gray one.
     */
    void show_main() {
        ll_main.setVisibility(View.VISIBLE);
        fl_list.setVisibility(View.GONE);
        fl_webview.setVisibility(View.GONE);
        ll_title.setVisibility(View.VISIBLE);
        fl_noble.setVisibility(View.GONE);
        tv_noble.setTextColor(Color.parseColor("#FF999999"));
        tv_guard.setTextColor(Color.parseColor("#FF222324"));
    }

    /**
     * The reverse of show_main: the noble panel is shown and its tab label is darkened.
     */
    void show_noble() {
        ll_main.setVisibility(View.GONE);
        fl_list.setVisibility(View.GONE);
        fl_webview.setVisibility(View.GONE);
        ll_title.setVisibility(View.VISIBLE);
        fl_noble.setVisibility(View.VISIBLE);
        tv_noble.setTextColor(Color.parseColor("#FF222324"));
        tv_guard.setTextColor(Color.parseColor("#FF999999"));
    }

    /**
     * The full guard list hides the tab bar and leaves the tab colors as they were.
     */
    void show_list() {
        ll_main.setVisibility(View.GONE);
        fl_list.setVisibility(View.VISIBLE);
        fl_webview.setVisibility(View.GONE);
        ll_title.setVisibility(View.GONE);
        fl_noble.setVisibility(View.GONE);
    }

    /**
     * Shows the help page loaded in initViews, again without the tab bar.
     */
    void show_web() {
        ll_main.setVisibility(View.GONE);
        fl_list.setVisibility(View.GONE);
        fl_webview.setVisibility(View.VISIBLE);
        ll_title.setVisibility(View.GONE);
        fl_noble.setVisibility(View.GONE);
    }

    /**
     * URL loading is left to the default, so links on the help page open inside this WebView.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    };


    @Override
    public void dismiss() {
        super.dismiss();
    }


}
