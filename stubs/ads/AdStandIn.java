/*
 * Stand-in for the ad network, which is not rebuilt here: a banner is a plain labelled view, and
 * an interstitial is never filled, so showing one goes straight on.
 */
package ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdStandIn {

    public static View banner(Context context, String unitId) {
        TextView label = new TextView(context);
        // The unit id only appears in the label text; nothing is requested with it.
        label.setText("AD (" + unitId + ")");
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.BLACK);
        label.setBackgroundColor(Color.LTGRAY);
        return label;
    }

    /** The interstitial is never filled: nothing is shown. */
    public static void showInterstitial(Context context, String unitId) {
    }
}
