package com.brilalia.cuotibang.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.view.BadgeView;

/**
 * Red points for new replies (review), new messages and a new version (setting). Screens register
 * their views here; updataRedPoint() shows a badge on each registered view whose flag is set. The
 * home menu button shows one when any flag is set.
 */
public class ShowRedPoint {
    /**
     * The flags are read only when updataRedPoint() runs, so callers set them first and then call
     * it.
     */
    public static boolean is_homeMessage = false;
    public static boolean is_reviewToday = false;
    public static boolean is_setting = false;

    /**
     * A single instance. getPoint never reads context.
     */
    private static ShowRedPoint point;

    /**
     * Each Badge holds one view. Registering another view moves the badge there and leaves the old
     * BadgeView in place.
     */
    private Badge mianBack = new Badge();
    private Badge homeReviewToday = new Badge();
    private Badge homeMessage = new Badge();
    private Badge homeSetting = new Badge();
    private Badge setting = new Badge();

    public static ShowRedPoint getPoint(Context context) {
        if (point == null) {
            point = new ShowRedPoint();
        }
        return point;
    }

    public void setMianBack(ImageButton view) {
        mianBack.attach(view);
        // By the menu icon in the middle of the button, not at the button's corner.
        mianBack.badge.setBadgeMargin(DensityUtils.dp2px(view.getContext(), 6),
                DensityUtils.dp2px(view.getContext(), 8));
    }

    public void setHomeReviewToday(TextView view) {
        homeReviewToday.attach(view);
    }

    public void setHomeMessage(TextView view) {
        homeMessage.attach(view);
    }

    public void setHomeSetting(TextView view) {
        homeSetting.attach(view);
    }

    public void setSetting(RelativeLayout view) {
        setting.attach(view);
        // In the middle of the settings row, left of its arrow.
        setting.badge.setBadgeMargin(DensityUtils.dp2px(view.getContext(), 28),
                DensityUtils.dp2px(view.getContext(), 20));
    }

    public void updataRedPoint() {
        // The menu button's dot is the OR of all three flags.
        mianBack.show(is_homeMessage || is_reviewToday || is_setting);
        homeReviewToday.show(is_reviewToday);
        homeMessage.show(is_homeMessage);
        homeSetting.show(is_setting);
        setting.show(is_setting);
    }

    /** The badge of one registered view. */
    private static class Badge {
        private View target;
        private BadgeView badge;

        void attach(View view) {
            // Registering the same view again is skipped, so its parent is not wrapped a second
            // time.
            if (view == null || view == target) {
                return;
            }
            target = view;
            // BadgeView wraps view in a FrameLayout inside its parent. A view with no parent yet
            // gets a badge that never appears.
            badge = new BadgeView(view.getContext(), view);
            badge.setBackgroundResource(R.drawable.red_point);
            // A small text size lets the dot keep its picture's size instead of a text line's height.
            badge.setTextSize(4);
        }

        void show(boolean flag) {
            // Before attach there is nothing to show. The flag takes effect on the next
            // updataRedPoint() after registration.
            if (badge == null) {
                return;
            }
            if (flag) {
                badge.show();
            } else {
                badge.hide();
            }
        }
    }
}
