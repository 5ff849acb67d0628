/*
 * Shows a bottom popup that ranks the senders of one gift to one user. It fetches pages from
 * UserApi.getGiftRank into a RecyclerView and pins the viewer's own rank, count and naming text
 * below the list. onCreate binds the views, keeps tv_my_rank's original style and requests an
 * automatic refresh; the refresh listener drives getGiftWall. pageNo and list are shared by that
 * listener, the network callback and MyAdapter: page 1 clears the list, and each success that
 * carries rank data appends rows and advances pageNo. getUserStatus2 runs once at creation and may
 * hide the send button, while tapping send calls getUserStatus, which can open a live room with
 * gift parameters.
 */
package com.live.voice_room.bussness.user.userInfo.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privador.library.util.common.LogUtil;
import com.privador.library.util.common.NotClickDoubleUtil;
import com.privador.library.util.common.ToastUtil;
import com.privador.library.util.glide.ImageUtil;
import com.privador.library.util.http.HttpErrorException;
import com.privador.library.util.http.HttpObserver;
import com.privador.library.util.rx.RxUtil;
import com.privador.library.widget.refresh.HRefreshLayout;
import com.privador.library.widget.shape.widget.HTextView;
import com.live.voice_room.R;
import com.live.voice_room.bussness.chat.view.dialog.ChatDialog;
import com.live.voice_room.bussness.live.LiveStartConfigBuilder;
import com.live.voice_room.bussness.live.LiveStartHelperNew;
import com.live.voice_room.bussness.live.manager.LiveRoomManager;
import com.live.voice_room.bussness.user.userInfo.data.UserApi;
import com.live.voice_room.bussness.user.userInfo.data.bean.GiftWallRank;
import com.live.voice_room.bussness.user.userInfo.data.bean.RankDataResult;
import com.live.voice_room.bussness.user.userInfo.data.bean.UserGiveGiftStatus;
import com.live.voice_room.util.UserUtil;
import com.live.voice_room.util.Utils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GiftRankDialog extends BottomPopupView {

    private ImageView iv_icon;
    private TextView tv_gift_name;
    private TextView tv_gift_diamond;
    private TextView tv_help;
    private ImageView iv_head;
    private TextView tv_my_name;
    private TextView tv_my_naming;
    private HTextView tv_send;

    private String userId;
    private String giftId;
    private String giftName;
    private String giftUrl;
    private String userName;
    private String userHead;
    private FrameLayout fl_bottom;
    /**
     * When true, the send button only dismisses the dialog and skips the status request. It stays
     * false unless setIs_come_from_giftDialog is called, and showDialog never calls it.
     */
    private boolean is_come_from_giftDialog;
    private HRefreshLayout refreshLayout;
    /**
     * Rank rows accumulated across pages; MyAdapter reads them shifted by the two header rows.
     */
    private List<RankDataResult> list = new ArrayList<>();
    private RecyclerView rv_rank;
    private MyAdapter adapter;
    private String rankHead;
    /**
     * Copied from the latest response; in the TOP row a value of 2 shows the bundled avatar
     * resource instead of rankHead.
     */
    private int rankMysteryFlag;
    private View view;
    private TextView tv_my_rank;
    /**
     * These three hold tv_my_rank's layout-defined style, so a ranked result can restore it after
     * the unranked case stripped it.
     */
    private Drawable rankBackground;
    private float rankTextSize;
    private ColorStateList rankTextColors;
    private TextView tv_my_number;
    private FrameLayout fl_main;
    /**
     * Set to true when the page just loaded equals the reported total page count, and reset on
     * refresh.
     */
    private boolean is_page_end;
    /**
     * The next page to request: it starts at 1, refresh resets it, and each successful response
     * with rank data increments it.
     */
    private int pageNo = 1;
    private int totalPage;
    private FrameLayout fl_help;

    /**
     * giftId and userId are kept as strings but must hold integer text, because getUserStatus
     * parses them as int and long.
     */
    public GiftRankDialog(@NonNull Context context, String userId, String giftId, String giftName, String giftUrl, String userName, String userHead) {
        super(context);
        this.userId = userId;
        this.giftId = giftId;
        this.giftName = giftName;
        this.giftUrl = giftUrl;
        this.userName = userName;
        this.userHead = userHead;
    }

    public void setIs_come_from_giftDialog(boolean is_come_from_giftDialog) {
        this.is_come_from_giftDialog = is_come_from_giftDialog;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.user_dialog_gift_rank;
    }

    /**
     * Returns null when the double-click guard reports a repeated tap, so callers must check for
     * null before using the result.
     */
    public static GiftRankDialog showDialog(Context context, String userId, String giftId, String giftName, String giftUrl, String userName, String userHead) {
        if (NotClickDoubleUtil.isFastDoubleClick()) {
            return null;
        }
        GiftRankDialog window = new GiftRankDialog(context, userId, giftId, giftName, giftUrl, userName, userHead);
        new XPopup.Builder(context).hasShadowBg(true).enableDrag(false).asCustom(window).show();
        return window;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // The original background, pixel text size and colors are read before any response can
        // change them.
        tv_my_rank = findViewById(R.id.tv_my_rank);
        rankBackground = tv_my_rank.getBackground();
        rankTextSize = tv_my_rank.getTextSize();
        rankTextColors = tv_my_rank.getTextColors();
        iv_icon = findViewById(R.id.iv_icon);
        tv_gift_name = findViewById(R.id.tv_gift_name);
        tv_gift_diamond = findViewById(R.id.tv_gift_diamond);
        tv_help = findViewById(R.id.tv_help);
        iv_head = findViewById(R.id.iv_head);
        tv_my_name = findViewById(R.id.tv_my_name);
        tv_my_number = findViewById(R.id.tv_my_number);
        tv_my_naming = findViewById(R.id.tv_my_naming);
        tv_send = findViewById(R.id.tv_send);
        fl_bottom = findViewById(R.id.fl_bottom);
        view = findViewById(R.id.view);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Refresh restarts paging at page 1. Load more reuses pageNo, which already points at the
        // next unread page after the previous success.
        refreshLayout.setOnRefreshListener(new HRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                is_page_end = false;
                pageNo = 1;
                getGiftWall();
            }

            @Override
            public void onLoadMore() {
                getGiftWall();
            }
        });
        refreshLayout.enableLoadMore(true);
        refreshLayout.autoRefreshLayout();
        findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        fl_help = findViewById(R.id.fl_help);
        fl_help.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fl_help.setVisibility(View.GONE);
            }
        });
        // The help button toggles the overlay, and tapping the overlay itself also hides it.
        findViewById(R.id.tv_help).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fl_help.isShown()) {
                    fl_help.setVisibility(GONE);
                } else {
                    fl_help.setVisibility(VISIBLE);
                }
            }
        });
        fl_main = findViewById(R.id.fl_main);
        // fl_main starts hidden; the scroll listener shows it once the TOP row at position 0 has
        // scrolled off.
        fl_main.setVisibility(View.GONE);
        rv_rank = findViewById(R.id.rv_rank);
        rv_rank.setAdapter(adapter = new MyAdapter());
        rv_rank.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Requires rv_rank's layout manager to be a LinearLayoutManager, which this class
                // never sets itself. Example: a first visible position of 1 (the TITLE row) shows
                // fl_main, and 0 hides it again.
                int firstIndex = ((LinearLayoutManager) rv_rank.getLayoutManager()).findFirstVisibleItemPosition();

                if (firstIndex > 0) {
                    fl_main.setVisibility(View.VISIBLE);
                } else {
                    fl_main.setVisibility(View.GONE);
                }
            }
        });
        tv_send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NotClickDoubleUtil.isFastDoubleClick()) {
                    return;
                }
                // dismiss runs in both branches, so the status request is sent while the dialog is
                // closing.
                if (!is_come_from_giftDialog) {
                    getUserStatus();
                }
                dismiss();
            }
        });

        // The logged-in id is converted to a string before comparing; if it matches this ranking's
        // userId, fl_bottom is hidden.
        if (String.valueOf(UserUtil.getUserId()).equals(userId)) {
            fl_bottom.setVisibility(View.GONE);
        } else {
            fl_bottom.setVisibility(View.VISIBLE);
        }

        ImageUtil.loadImg(getContext(), iv_icon, giftUrl);
        tv_gift_name.setText(giftName);
        getUserStatus2();
    }

    /**
     * Requests page pageNo of this gift's ranking for userId, also passing the viewer's id. The
     * response fills the list and the personal rank area, and every success or error ends the
     * refresh animation.
     */
    void getGiftWall() {
        UserApi.getInstance().getGiftRank(userId, giftId, UserUtil.getUserId(), pageNo).as(RxUtil.bindLifecycle()).subscribe(new HttpObserver<GiftWallRank>() {
            @Override
            public void onError(HttpErrorException e) {
                refreshLayout.finishRefreshLayout();
                // Errors with code 1 are silent, and any other code shows the server message.
                if (e.getCode() != 1) {
                    ToastUtil.showMsg(e.getMessage());
                }
            }

            @Override
            public void onSuccess(GiftWallRank giftWallRank) {
                refreshLayout.finishRefreshLayout();
                if (giftWallRank != null) {
                    rankHead = giftWallRank.getRankHeadImgUrl();
                    rankMysteryFlag = giftWallRank.getRankMysteryFlag();

                    // Clearing only on page 1 makes a refresh replace the rows, while load more
                    // appends to them.
                    if (pageNo == 1) {
                        list.clear();
                    }

                    if (giftWallRank.getDiamondNum() != null) {
                        tv_gift_diamond.setText(Utils.getFormatNumber2(giftWallRank.getDiamondNum()) + getContext().getString(R.string.diamond));
                    } else {
                        // A missing diamond count shows a bare "0" without the diamond suffix.
                        tv_gift_diamond.setText("0");
                    }

                    if (giftWallRank.getRankData() != null) {
                        // Example: with totalPage 3 and pageNo 2, load more stays enabled because
                        // 2 < 3, and pageNo becomes 3. The next response makes is_page_end true,
                        // disables load more and moves pageNo to 4. With null rank data, paging
                        // state and rows are left unchanged.
                        is_page_end = giftWallRank.getRankData().getTotalPage() == pageNo;
                        LogUtil.e("test", "pageNo = " + pageNo + " " + (pageNo <= giftWallRank.getRankData().getTotalPage()));
                        refreshLayout.setEnableLoadMore(pageNo < giftWallRank.getRankData().getTotalPage());
                        pageNo++;
                        list.addAll(giftWallRank.getRankData().getResult());
                        adapter.notifyDataSetChanged();
                    }

                    // The personal area always shows the logged-in user's avatar and nickname, not
                    // the ranked user's.
                    ImageUtil.loadCircleImg(getContext(), iv_head, UserUtil.INSTANCE.getHeadImg());
                    tv_my_name.setText(UserUtil.INSTANCE.getNickname());
                    tv_my_number.setText(giftWallRank.getGiveGiftNum() + getContext().getString(R.string.a));
                    tv_my_naming.setText(getContext().getString(R.string.gift_rank_naming, giftWallRank.getDisparityNum()));

                    // A personal rank of 0 shows the gift_rank_no text at 9sp with no background.
                    // Any other rank restores the captured style, using COMPLEX_UNIT_PX because
                    // getTextSize returns pixels.
                    if (giftWallRank.getPersonalRank() == 0) {
                        tv_my_rank.setText(getContext().getString(R.string.gift_rank_no));
                        tv_my_rank.setBackground(null);
                        tv_my_rank.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                        tv_my_rank.setTextColor(rankTextColors);
                    } else {
                        tv_my_rank.setBackground(rankBackground);
                        tv_my_rank.setTextSize(TypedValue.COMPLEX_UNIT_PX, rankTextSize);
                        tv_my_rank.setTextColor(rankTextColors);
                        // Rank 1 shows the extra view, uses white text and replaces the naming
                        // line set above with the gift_naming_first string. Other ranks hide the
                        // view again, because this runs on every page load.
                        if (giftWallRank.getPersonalRank() == 1) {
                            view.setVisibility(View.VISIBLE);
                            if (list.size() > 0) {
                                int firstNum = Integer.parseInt(list.get(0).getGiftNum());
                                int leadOverSecond = 0;
                                if (list.size() > 1) {
                                    leadOverSecond = firstNum - Integer.parseInt(list.get(1).getGiftNum());
                                }
                            }
                            tv_my_rank.setTextColor(Color.WHITE);
                            tv_my_naming.setText(getContext().getString(R.string.gift_naming_first, giftWallRank.getDisparityNum()));
                        } else {
                            view.setVisibility(View.GONE);
                        }
                        tv_my_rank.setText(String.valueOf(giftWallRank.getPersonalRank()));
                    }
                }
            }
        });
    }

    /**
     * Asks the server whether userId can receive giftId. On success with a room id, it opens that
     * live room with the gift parameters and posts an event to dismiss ChatDialog. A null status
     * or a missing room id shows gift_cant_send.
     */
    void getUserStatus() {
        UserApi.getInstance().getUserStatus(userId, giftId).as(RxUtil.bindLifecycle()).subscribe(new HttpObserver<UserGiveGiftStatus>() {
            @Override
            public void onError(HttpErrorException e) {
                // Codes 5, 6 and 7 map to fixed string resources, code 1 shows nothing, and other
                // codes show the server message.
                if (e.getCode() != 1) {
                    if (e.getCode() == 5) {
                        ToastUtil.showMsg(getContext().getString(R.string.gift_error_5));
                    } else if (e.getCode() == 6) {
                        ToastUtil.showMsg(getContext().getString(R.string.gift_error_6));
                    } else if (e.getCode() == 7) {
                        ToastUtil.showMsg(getContext().getString(R.string.gift_cant_send));
                    } else {
                        ToastUtil.showMsg(e.getMessage());
                    }
                }
            }

            @Override
            public void onSuccess(UserGiveGiftStatus userGiveGiftStatus) {

                if (userGiveGiftStatus != null && userGiveGiftStatus.getRoomId() != null) {
                    LiveStartConfigBuilder liveStartConfigBuilder = new LiveStartConfigBuilder();
                    // The action value and room id go into a new config, together with the room
                    // info LiveRoomManager currently holds.
                    liveStartConfigBuilder.setAction(4);
                    liveStartConfigBuilder.setRoomId(Long.parseLong(userGiveGiftStatus.getRoomId()));
                    liveStartConfigBuilder.setRoomInfo(LiveRoomManager.Companion.getInstance().getRoomInfo());

                    // The gift id is parsed as an int and the user id as a long, so both must be
                    // numeric strings or parsing throws.
                    LiveStartConfigBuilder.OpenGiftExt openGiftExt = new LiveStartConfigBuilder.OpenGiftExt(Integer.parseInt(giftId), Long.parseLong(userId), userName, userHead);
                    liveStartConfigBuilder.setOpenGiftExt(openGiftExt);
                    LiveStartHelperNew.INSTANCE.enterLiveActivity(getContext(), liveStartConfigBuilder);

                    EventBus.getDefault().post(new ChatDialog.ChatDialogDismiss(""));
                } else {
                    ToastUtil.showMsg(getContext().getString(R.string.gift_cant_send));
                }
            }
        });
    }

    /**
     * Sends the same status request as getUserStatus, but only to decide whether tv_send stays
     * visible. Error codes 5 and 6 hide it, while success and all other errors leave it unchanged.
     */
    void getUserStatus2() {
        UserApi.getInstance().getUserStatus(userId, giftId).as(RxUtil.bindLifecycle()).subscribe(new HttpObserver<UserGiveGiftStatus>() {
            @Override
            public void onError(HttpErrorException e) {
                if (e.getCode() != 1) {
                    if (e.getCode() == 5) {
                        tv_send.setVisibility(View.GONE);
                    } else if (e.getCode() == 6) {
                        tv_send.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onSuccess(UserGiveGiftStatus userGiveGiftStatus) {
            }
        });
    }


    /**
     * Lays out position 0 as TOP and position 1 as TITLE. After those come one ITEM per list
     * entry, or a single EMPTY row when the list is empty. Example: 5 results give 7 rows, with
     * positions 2 to 6 showing list indexes 0 to 4, and an empty list gives 3 rows.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        final int TOP = 0;
        final int TITLE = 1;
        final int ITEM = 2;
        final int EMPTY = 3;

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            if (viewType == TOP) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_item_gift_rank_0, parent, false);
            } else if (viewType == TITLE) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_item_gift_rank_1, parent, false);
            } else if (viewType == ITEM) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_item_gift_rank_2, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_item_gift_rank_3, parent, false);
            }
            return new GiftRankDialog.MyAdapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            if (getItemViewType(position) == TOP) {
                // An empty rankHead shows the fl_no_naming frame; otherwise fl_naming shows a
                // circular head image.
                if (TextUtils.isEmpty(rankHead)) {
                    holder.fl_naming.setVisibility(View.GONE);
                    holder.fl_no_naming.setVisibility(View.VISIBLE);
                } else {
                    holder.fl_naming.setVisibility(View.VISIBLE);
                    holder.fl_no_naming.setVisibility(View.GONE);
                    if (rankMysteryFlag == 2) {
                        ImageUtil.loadCircleImg(getContext(), holder.iv_head, R.mipmap.ic_mystery_man_avatar);
                    } else {
                        ImageUtil.loadCircleImg(getContext(), holder.iv_head, Utils.handleImg(rankHead));
                    }
                }
            }
            if (getItemViewType(position) == ITEM) {
                // Subtracting the two header rows gives the list index, so position 2 reads
                // list[0] and displays rank 1.
                RankDataResult result = list.get(position - 2);
                // A mystery flag of 2 replaces the row's name and head with the str_hide_person
                // string and the bundled avatar.
                if (result.getMysteryFlag() == 2) {
                    holder.tv_name.setText(getContext().getString(R.string.str_hide_person));
                    ImageUtil.loadCircleImg(getContext(), holder.iv_head, R.mipmap.ic_mystery_man_avatar);
                } else {
                    holder.tv_name.setText(result.getUserName());
                    ImageUtil.loadCircleImg(getContext(), holder.iv_head, Utils.handleImg(result.getHeadImg()));
                }

                int rank = position - 2 + 1;
                holder.tv_rank.setText(String.valueOf(rank));

                // Both branches set the view visibility and text color, so a recycled holder never
                // keeps the rank-1 styling.
                if (rank == 1) {
                    holder.view.setVisibility(View.VISIBLE);
                    holder.tv_rank.setTextColor(Color.WHITE);
                } else {
                    holder.view.setVisibility(View.GONE);
                    holder.tv_rank.setTextColor(Color.parseColor("#ffd2d3d3"));
                }

                holder.tv_number.setText(result.getGiftNum() + getContext().getString(R.string.a));
            }
        }

        @Override
        public int getItemCount() {
            // An empty list still yields three rows, so the EMPTY layout appears under the
            // headers.
            if (list.size() > 0) {
                return list.size() + 2;
            } else {
                return 3;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TOP;
            } else if (position == 1) {
                return TITLE;
            } else if (list.size() > 0) {
                return ITEM;
            } else {
                return EMPTY;
            }
        }

        /**
         * Every field is looked up in whichever of the four layouts was inflated. IDs absent from
         * that layout come back null, so each view type touches only its own fields.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_rank;
            private ImageView iv_head;
            private TextView tv_name;
            private TextView tv_number;
            private View view;
            private View fl_naming;
            private View fl_no_naming;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                tv_rank = itemView.findViewById(R.id.tv_rank);
                iv_head = itemView.findViewById(R.id.iv_head);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_number = itemView.findViewById(R.id.tv_number);
                view = itemView.findViewById(R.id.view);
                fl_naming = itemView.findViewById(R.id.fl_naming);
                fl_no_naming = itemView.findViewById(R.id.fl_no_naming);
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
