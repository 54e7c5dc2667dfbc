/*
 * Stand-in for the outside ad service: it fetches nothing and puts one plain placeholder banner
 * into the ad area, in place of what the area held.
 */
package psg.wallpapers.fondos;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdLoader {

    private static final int BANNER_HEIGHT_DP = 50;

    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout) {
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.LTGRAY);
        int height = Math.round(BANNER_HEIGHT_DP
                * activity.getResources().getDisplayMetrics().density);
        adLayout.removeAllViews();
        adLayout.addView(banner, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
