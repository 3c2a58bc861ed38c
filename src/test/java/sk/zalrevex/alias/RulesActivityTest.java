/*
 * Checks the rules screen reached from a consented menu: each of its two rule texts carries
 * exactly one bullet span over the same character range, the image view receives a drawable loaded
 * through Glide, and the top-players link starts the top list.
 */
package sk.zalrevex.alias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.BulletSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesActivityTest {

    @Test
    public void rulesFromTheMenuShowBulletedTextsImageAndTopListLink() {
        MainActivity menu = ConsentedMenu.open();
        menu.findViewById(R.id.rules).performClick();
        RulesActivity rules = AppHost.launch(AppHost.nextStarted());

        for (int id : new int[] {R.id.txt_double, R.id.txt_single}) {
            Spanned text = (Spanned) ((TextView) rules.findViewById(id)).getText();
            BulletSpan[] bullets = text.getSpans(0, text.length(), BulletSpan.class);
            assertEquals(1, bullets.length);
            // Both texts are expected to put the bullet on characters 10 to 22, with the end
            // exclusive.
            assertEquals(10, text.getSpanStart(bullets[0]));
            assertEquals(22, text.getSpanEnd(bullets[0]));
        }
        ImageView bean = rules.findViewById(R.id.rules_bean);
        // The image loads in the background, so the test polls for a drawable instead of checking
        // it at once.
        assertTrue(AppHost.idleUntil(() -> bean.getDrawable() != null, 10000));
        // Glide.with must return GlideRequests, the request manager type Glide generates for the
        // app's module.
        assertTrue(Glide.with(rules) instanceof GlideRequests);

        rules.findViewById(R.id.top_players_activity).performClick();
        assertEquals(TopListActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }
}
