/*
 * Checks HomeRankView fed from the RankData singleton. The upgrade and safe texts show the
 * thresholds around the current value, and the upgrade tip hides for type S. A value below the
 * first threshold keeps the same shader on the progress ring. Updates to the RankData after
 * setRankData reach the view without a second call.
 */
package com.lorvevio.wewars.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.RankData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeRankViewTest {

    @Test
    public void rankPageShowsTheThresholdsAndHidesTheUpgradeTipForTypeS() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HomeRankView view = new HomeRankView(activity);
        RankData data = RankData.getInstance();
        // With thresholds 0, 100, 300, 600 and value 350, the next threshold up (600) is the
        // upgrade target and the one below (300) is the safe mark.
        data.update(new int[] {0, 100, 300, 600}, 350, 0, "");
        view.setRankData(data);

        TextView upgrade = (TextView) view.findViewById(R.id.home_center_rank_text_upgrade);
        TextView safe = (TextView) view.findViewById(R.id.home_center_rank_text_safe);
        assertEquals(activity.getString(R.string.home_center_rank_upgrade_target, 600), upgrade.getText().toString());
        assertEquals(activity.getString(R.string.home_center_rank_safe_target, 300), safe.getText().toString());
        assertEquals(View.VISIBLE, upgrade.getVisibility());

        data.update(new int[] {0, 100, 300, 600}, 350, 0, "S");
        // setRankData is not called again, so the change reaches the view through the data's
        // update.
        assertEquals(View.GONE, upgrade.getVisibility());
    }

    @Test
    public void aValueBelowTheFirstThresholdStaysInTheDemoteZone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HomeRankView view = new HomeRankView(activity);
        RankData data = RankData.getInstance();
        int[] thresholds = {100, 200, 300, 400, 500, 600};
        data.update(thresholds, 150, 0, "");
        view.setRankData(data);
        RoundProgress ring = (RoundProgress) view.findViewById(R.id.home_center_rank_round_progress);
        // Keeps the shader chosen for 150, which lies between the first two thresholds.
        RoundProgress.IShaderSupport demote = ring.getShaderSupprt();

        data.update(thresholds, 50, 0, "");
        // 50 is below the first threshold of 100, and the very same shader object must stay.
        assertSame(demote, ring.getShaderSupprt());
    }
}
