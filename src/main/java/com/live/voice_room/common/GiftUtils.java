/*
 * Draws a gift-send count as image-based digits in one of five visual tiers, chosen from the total
 * diamond count. setNumber picks the tier, sets a matching background drawable and decoration
 * image on the views passed in, and then, if asked, refills the digit row. setComboNumber uses the
 * same tier thresholds only to restyle a digit row. Both fill a LinearLayout the same way: clear
 * it, add a tier-specific prefix image, then add one ImageView per character of the decimal
 * number, left to right. No state is kept between calls, so the same container can be reused for
 * every update.
 */
package com.live.voice_room.common;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.live.voice_room.R;

/**
 * Holds two static helpers that change views directly; Android views may only be changed from the
 * thread that created them, so callers must run these on that thread.
 */
public class GiftUtils {

  /**
   * 根据钻石总数设置礼物背景，并按需显示数量数字
   */
  public static void setNumber(Context context, View fl_bg, ImageView iv_bg, LinearLayout ll_gift_number, int diamondNumTotal, int baseNum, boolean isSetBaseNum) {
    // type records the tier chosen below, so the digit section can pick its image set without
    // testing the thresholds again. Each bound is inclusive: 96 gives tier 1, 97 tier 2, 500 tier
    // 2, 501 tier 3, 999 tier 3, 1000 tier 4, 5000 tier 4 and 5001 tier 5. Zero and negative
    // totals fall into tier 1.
    int type;
    if (diamondNumTotal <= 96) {
      // Tier 1 has no decoration image, so iv_bg is cleared to drop any image from an earlier,
      // higher tier.
      fl_bg.setBackgroundResource(R.drawable.gift_send_bg0);
      iv_bg.setImageDrawable(null);
      type = 1;
    } else if (diamondNumTotal <= 500) {
      // Tiers 2 to 5 each replace both the background drawable and the decoration image, so
      // whatever an earlier call left on fl_bg and iv_bg is overwritten.
      fl_bg.setBackgroundResource(R.drawable.gift_send_bg1);
      iv_bg.setImageResource(R.mipmap.lg_50_99);
      type = 2;
    } else if (diamondNumTotal <= 999) {
      fl_bg.setBackgroundResource(R.drawable.gift_send_bg2);
      iv_bg.setImageResource(R.mipmap.lg_100_499);
      type = 3;
    } else if (diamondNumTotal <= 5000) {
      fl_bg.setBackgroundResource(R.drawable.gift_send_bg3);
      iv_bg.setImageResource(R.mipmap.lg_500_999);
      type = 4;
    } else {
      fl_bg.setBackgroundResource(R.drawable.gift_send_bg4);
      iv_bg.setImageResource(R.mipmap.lg_1000);
      type = 5;
    }

    // The background and decoration are already applied by this point. Returning here leaves
    // ll_gift_number untouched, so digits drawn by an earlier call stay visible, possibly in a
    // different tier's style.
    if (!isSetBaseNum) {
      return;
    }

    // Clearing first keeps the row from growing on repeated calls; without it, a second call for
    // 12 would append after the first and show both numbers side by side.
    ll_gift_number.removeAllViews();
    // Exactly one of the five branches runs, because type is always set to a value from 1 to 5
    // above. The branches differ only in the image family used for the prefix and the digits.
    if (type == 1) {
      // The prefix image is added before any digit, so it always comes first in the row.
      ImageView iv_x = new ImageView(context);
      iv_x.setImageResource(R.mipmap.bx);
      ll_gift_number.addView(iv_x);
      //<editor-fold desc="依次显示数字">
      String base_number = String.valueOf(baseNum);
      // Digits come from the decimal string of baseNum, most significant first. A baseNum of 0
      // yields the single character "0", and 305 yields three views for 3, 0 and 5 in that order.
      for (int i = 0, size = base_number.length(); i < size; i++) {
        char c = base_number.charAt(i);

        ImageView iv = new ImageView(context);
        // A character other than 0 to 9, such as the minus sign of a negative baseNum, matches no
        // branch, so this ImageView is still added but has no image set.
        if (c == '0') {
          iv.setImageResource(R.mipmap.b0);
        } else if (c == '1') {
          iv.setImageResource(R.mipmap.b1);
        } else if (c == '2') {
          iv.setImageResource(R.mipmap.b2);
        } else if (c == '3') {
          iv.setImageResource(R.mipmap.b3);
        } else if (c == '4') {
          iv.setImageResource(R.mipmap.b4);
        } else if (c == '5') {
          iv.setImageResource(R.mipmap.b5);
        } else if (c == '6') {
          iv.setImageResource(R.mipmap.b6);
        } else if (c == '7') {
          iv.setImageResource(R.mipmap.b7);
        } else if (c == '8') {
          iv.setImageResource(R.mipmap.b8);
        } else if (c == '9') {
          iv.setImageResource(R.mipmap.b9);
        }
        // Worked example: tier 1 with baseNum 12 leaves the row as bx, b1, b2.
        ll_gift_number.addView(iv);
      }
      //</editor-fold>
    } else if (type == 2) {
      // Tier 2 uses the l-prefixed image set. For a total of 300 and a baseNum of 7, the row
      // becomes lx then l7.
      ImageView iv_x = new ImageView(context);
      iv_x.setImageResource(R.mipmap.lx);
      ll_gift_number.addView(iv_x);
      //<editor-fold desc="依次显示数字">
      String base_number = String.valueOf(baseNum);
      for (int i = 0, size = base_number.length(); i < size; i++) {
        char c = base_number.charAt(i);

        ImageView iv = new ImageView(context);
        if (c == '0') {
          iv.setImageResource(R.mipmap.l0);
        } else if (c == '1') {
          iv.setImageResource(R.mipmap.l1);
        } else if (c == '2') {
          iv.setImageResource(R.mipmap.l2);
        } else if (c == '3') {
          iv.setImageResource(R.mipmap.l3);
        } else if (c == '4') {
          iv.setImageResource(R.mipmap.l4);
        } else if (c == '5') {
          iv.setImageResource(R.mipmap.l5);
        } else if (c == '6') {
          iv.setImageResource(R.mipmap.l6);
        } else if (c == '7') {
          iv.setImageResource(R.mipmap.l7);
        } else if (c == '8') {
          iv.setImageResource(R.mipmap.l8);
        } else if (c == '9') {
          iv.setImageResource(R.mipmap.l9);
        }
        ll_gift_number.addView(iv);
      }
      //</editor-fold>
    } else if (type == 3) {
      // Tier 3 (totals from 501 to 999) uses the z-prefixed images for both the prefix and the
      // digits.
      ImageView iv_x = new ImageView(context);
      iv_x.setImageResource(R.mipmap.zx);
      ll_gift_number.addView(iv_x);
      //<editor-fold desc="依次显示数字">
      String base_number = String.valueOf(baseNum);
      for (int i = 0, size = base_number.length(); i < size; i++) {
        char c = base_number.charAt(i);

        ImageView iv = new ImageView(context);
        if (c == '0') {
          iv.setImageResource(R.mipmap.z0);
        } else if (c == '1') {
          iv.setImageResource(R.mipmap.z1);
        } else if (c == '2') {
          iv.setImageResource(R.mipmap.z2);
        } else if (c == '3') {
          iv.setImageResource(R.mipmap.z3);
        } else if (c == '4') {
          iv.setImageResource(R.mipmap.z4);
        } else if (c == '5') {
          iv.setImageResource(R.mipmap.z5);
        } else if (c == '6') {
          iv.setImageResource(R.mipmap.z6);
        } else if (c == '7') {
          iv.setImageResource(R.mipmap.z7);
        } else if (c == '8') {
          iv.setImageResource(R.mipmap.z8);
        } else if (c == '9') {
          iv.setImageResource(R.mipmap.z9);
        }
        ll_gift_number.addView(iv);
      }
      //</editor-fold>
    } else if (type == 4) {
      // Tier 4 (totals from 1000 to 5000) uses the h-prefixed images, with the same row layout as
      // the other tiers.
      ImageView iv_x = new ImageView(context);
      iv_x.setImageResource(R.mipmap.hx);
      ll_gift_number.addView(iv_x);
      //<editor-fold desc="依次显示数字">
      String base_number = String.valueOf(baseNum);
      for (int i = 0, size = base_number.length(); i < size; i++) {
        char c = base_number.charAt(i);

        ImageView iv = new ImageView(context);
        if (c == '0') {
          iv.setImageResource(R.mipmap.h0);
        } else if (c == '1') {
          iv.setImageResource(R.mipmap.h1);
        } else if (c == '2') {
          iv.setImageResource(R.mipmap.h2);
        } else if (c == '3') {
          iv.setImageResource(R.mipmap.h3);
        } else if (c == '4') {
          iv.setImageResource(R.mipmap.h4);
        } else if (c == '5') {
          iv.setImageResource(R.mipmap.h5);
        } else if (c == '6') {
          iv.setImageResource(R.mipmap.h6);
        } else if (c == '7') {
          iv.setImageResource(R.mipmap.h7);
        } else if (c == '8') {
          iv.setImageResource(R.mipmap.h8);
        } else if (c == '9') {
          iv.setImageResource(R.mipmap.h9);
        }
        ll_gift_number.addView(iv);
      }
      //</editor-fold>
    } else if (type == 5) {
      // Tier 5 (totals above 5000) uses the c-prefixed images.
      ImageView iv_x = new ImageView(context);
      iv_x.setImageResource(R.mipmap.cx);
      ll_gift_number.addView(iv_x);
      //<editor-fold desc="依次显示数字">
      String base_number = String.valueOf(baseNum);
      for (int i = 0, size = base_number.length(); i < size; i++) {
        char c = base_number.charAt(i);

        ImageView iv = new ImageView(context);
        if (c == '0') {
          iv.setImageResource(R.mipmap.c0);
        } else if (c == '1') {
          iv.setImageResource(R.mipmap.c1);
        } else if (c == '2') {
          iv.setImageResource(R.mipmap.c2);
        } else if (c == '3') {
          iv.setImageResource(R.mipmap.c3);
        } else if (c == '4') {
          iv.setImageResource(R.mipmap.c4);
        } else if (c == '5') {
          iv.setImageResource(R.mipmap.c5);
        } else if (c == '6') {
          iv.setImageResource(R.mipmap.c6);
        } else if (c == '7') {
          iv.setImageResource(R.mipmap.c7);
        } else if (c == '8') {
          iv.setImageResource(R.mipmap.c8);
        } else if (c == '9') {
          iv.setImageResource(R.mipmap.c9);
        }
        ll_gift_number.addView(iv);
      }
      //</editor-fold>
    }
  }

  /**
   * Restyles and refills only the digit row for a combo count. Unlike setNumber, it touches no
   * background or decoration view and always redraws the number. Example: a total of 600 and a
   * number of 5 pick tier 3, giving zx then z5.
   */
  public static void setComboNumber(Context context, LinearLayout ll_combo_number, int diamondNumTotal, int number) {
    // A null container makes the whole call a no-op: no tier is computed and nothing is drawn.
    if (ll_combo_number == null) {
      return;
    }
    // The row is cleared before the tier is known, so digits from an earlier combo count never
    // remain beside the new ones.
    ll_combo_number.removeAllViews();


    int type;//按钻石总数分档 1 到 5，决定数字图片样式
    // These thresholds repeat the ones in setNumber. A change to one must be copied to the other,
    // or a combo count and its gift background could show different tiers for the same total.
    if (diamondNumTotal <= 96) {
      type = 1;
    } else if (diamondNumTotal <= 500) {
      type = 2;
    } else if (diamondNumTotal <= 999) {
      type = 3;
    } else if (diamondNumTotal <= 5000) {
      type = 4;
    } else {
      type = 5;
    }

    if (type == 1) {
      ImageView iv_x = new ImageView(context);
      iv_x.setImageResource(R.mipmap.bx);
      ll_combo_number.addView(iv_x);
      //<editor-fold desc="依次显示数字">
      String base_number = String.valueOf(number);
      // number is drawn digit by digit from its decimal string; a combo count of 10 gives the
      // prefix, then the images for 1 and 0.
      for (int i = 0, size = base_number.length(); i < size; i++) {
        char c = base_number.charAt(i);

        // As in setNumber, a minus sign from a negative number leaves this view without an image,
        // but it is still added.
        ImageView iv = new ImageView(context);
        if (c == '0') {
          iv.setImageResource(R.mipmap.b0);
        } else if (c == '1') {
          iv.setImageResource(R.mipmap.b1);
        } else if (c == '2') {
          iv.setImageResource(R.mipmap.b2);
        } else if (c == '3') {
          iv.setImageResource(R.mipmap.b3);
        } else if (c == '4') {
          iv.setImageResource(R.mipmap.b4);
        } else if (c == '5') {
          iv.setImageResource(R.mipmap.b5);
        } else if (c == '6') {
          iv.setImageResource(R.mipmap.b6);
        } else if (c == '7') {
          iv.setImageResource(R.mipmap.b7);
        } else if (c == '8') {
          iv.setImageResource(R.mipmap.b8);
        } else if (c == '9') {
          iv.setImageResource(R.mipmap.b9);
        }
        ll_combo_number.addView(iv);
      }
      //</editor-fold>
    } else if (type == 2) {
      // Tier 2 builds the same row from the l-prefixed images.
      ImageView iv_x = new ImageView(context);
      iv_x.setImageResource(R.mipmap.lx);
      ll_combo_number.addView(iv_x);
      //<editor-fold desc="依次显示数字">
      String base_number = String.valueOf(number);
      for (int i = 0, size = base_number.length(); i < size; i++) {
        char c = base_number.charAt(i);

        ImageView iv = new ImageView(context);
        if (c == '0') {
          iv.setImageResource(R.mipmap.l0);
        } else if (c == '1') {
          iv.setImageResource(R.mipmap.l1);
        } else if (c == '2') {
          iv.setImageResource(R.mipmap.l2);
        } else if (c == '3') {
          iv.setImageResource(R.mipmap.l3);
        } else if (c == '4') {
          iv.setImageResource(R.mipmap.l4);
        } else if (c == '5') {
          iv.setImageResource(R.mipmap.l5);
        } else if (c == '6') {
          iv.setImageResource(R.mipmap.l6);
        } else if (c == '7') {
          iv.setImageResource(R.mipmap.l7);
        } else if (c == '8') {
          iv.setImageResource(R.mipmap.l8);
        } else if (c == '9') {
          iv.setImageResource(R.mipmap.l9);
        }
        ll_combo_number.addView(iv);
      }
      //</editor-fold>
    } else if (type == 3) {
      // Tier 3 builds the same row from the z-prefixed images.
      ImageView iv_x = new ImageView(context);
      iv_x.setImageResource(R.mipmap.zx);
      ll_combo_number.addView(iv_x);
      //<editor-fold desc="依次显示数字">
      String base_number = String.valueOf(number);
      for (int i = 0, size = base_number.length(); i < size; i++) {
        char c = base_number.charAt(i);

        ImageView iv = new ImageView(context);
        if (c == '0') {
          iv.setImageResource(R.mipmap.z0);
        } else if (c == '1') {
          iv.setImageResource(R.mipmap.z1);
        } else if (c == '2') {
          iv.setImageResource(R.mipmap.z2);
        } else if (c == '3') {
          iv.setImageResource(R.mipmap.z3);
        } else if (c == '4') {
          iv.setImageResource(R.mipmap.z4);
        } else if (c == '5') {
          iv.setImageResource(R.mipmap.z5);
        } else if (c == '6') {
          iv.setImageResource(R.mipmap.z6);
        } else if (c == '7') {
          iv.setImageResource(R.mipmap.z7);
        } else if (c == '8') {
          iv.setImageResource(R.mipmap.z8);
        } else if (c == '9') {
          iv.setImageResource(R.mipmap.z9);
        }
        ll_combo_number.addView(iv);
      }
      //</editor-fold>
    } else if (type == 4) {
      // Tier 4 builds the same row from the h-prefixed images.
      ImageView iv_x = new ImageView(context);
      iv_x.setImageResource(R.mipmap.hx);
      ll_combo_number.addView(iv_x);
      //<editor-fold desc="依次显示数字">
      String base_number = String.valueOf(number);
      for (int i = 0, size = base_number.length(); i < size; i++) {
        char c = base_number.charAt(i);

        ImageView iv = new ImageView(context);
        if (c == '0') {
          iv.setImageResource(R.mipmap.h0);
        } else if (c == '1') {
          iv.setImageResource(R.mipmap.h1);
        } else if (c == '2') {
          iv.setImageResource(R.mipmap.h2);
        } else if (c == '3') {
          iv.setImageResource(R.mipmap.h3);
        } else if (c == '4') {
          iv.setImageResource(R.mipmap.h4);
        } else if (c == '5') {
          iv.setImageResource(R.mipmap.h5);
        } else if (c == '6') {
          iv.setImageResource(R.mipmap.h6);
        } else if (c == '7') {
          iv.setImageResource(R.mipmap.h7);
        } else if (c == '8') {
          iv.setImageResource(R.mipmap.h8);
        } else if (c == '9') {
          iv.setImageResource(R.mipmap.h9);
        }
        ll_combo_number.addView(iv);
      }
      //</editor-fold>
    } else if (type == 5) {
      // Tier 5 builds the same row from the c-prefixed images.
      ImageView iv_x = new ImageView(context);
      iv_x.setImageResource(R.mipmap.cx);
      ll_combo_number.addView(iv_x);
      //<editor-fold desc="依次显示数字">
      String base_number = String.valueOf(number);
      for (int i = 0, size = base_number.length(); i < size; i++) {
        char c = base_number.charAt(i);

        ImageView iv = new ImageView(context);
        if (c == '0') {
          iv.setImageResource(R.mipmap.c0);
        } else if (c == '1') {
          iv.setImageResource(R.mipmap.c1);
        } else if (c == '2') {
          iv.setImageResource(R.mipmap.c2);
        } else if (c == '3') {
          iv.setImageResource(R.mipmap.c3);
        } else if (c == '4') {
          iv.setImageResource(R.mipmap.c4);
        } else if (c == '5') {
          iv.setImageResource(R.mipmap.c5);
        } else if (c == '6') {
          iv.setImageResource(R.mipmap.c6);
        } else if (c == '7') {
          iv.setImageResource(R.mipmap.c7);
        } else if (c == '8') {
          iv.setImageResource(R.mipmap.c8);
        } else if (c == '9') {
          iv.setImageResource(R.mipmap.c9);
        }
        // After the loop, the row holds one prefix plus one view per character; a number of 1234
        // gives five views in all.
        ll_combo_number.addView(iv);
      }
      //</editor-fold>
    }
  }
}
