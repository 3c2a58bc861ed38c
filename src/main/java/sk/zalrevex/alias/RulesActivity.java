/*
 * Shows the game rules. It loads an illustration with Glide, formats two rule strings with a
 * bullet span, and opens TopListActivity from a button. Box.topFrameOn(this, 0) runs in both
 * onCreate and onResume, so the top frame is set up again whenever the screen returns.
 */
package sk.zalrevex.alias;

import Utils.AutoResizeTextView;
import Utils.Box;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

public class RulesActivity extends AppCompatActivity {

    private Context context;
    private AutoResizeTextView txtDouble;
    private AutoResizeTextView txtSingle;
    private ImageView bean;
    private Button top_players_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rules);
        context = getApplicationContext();
        txtDouble = findViewById(R.id.txt_double);
        txtSingle = findViewById(R.id.txt_single);
        bean = findViewById(R.id.rules_bean);

        Box.topFrameOn(this, 0);
        top_players_activity = findViewById(R.id.top_players_activity);

        // Glide skips its in-memory cache for this image, so the image is decoded again each time
        // the screen opens.
        Glide.with(context)
                .load(R.drawable.fazulka_rules_new)
                .skipMemoryCache(true)
                .into(bean);


        SpannableString spannableString = new SpannableString(getResources().getString(R.string.rules_double));
        // The bullet, with a 40 px gap, covers characters 10 to 22 of the string. The string must
        // be at least 22 characters long, or setSpan throws. Exclusive flags keep text inserted at
        // either edge outside the span.
        spannableString.setSpan(new BulletSpan(40), 10, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtDouble.setText(spannableString);

        SpannableString spannableString1 = new SpannableString(getResources().getString(R.string.rules_single));
        spannableString1.setSpan(new BulletSpan(40), 10, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtSingle.setText(spannableString1);

        top_players_activity.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent i = new Intent( RulesActivity.this, TopListActivity.class);
                startActivity(i);
            }
        });
    }


    /**
     * Returns the text with one leading-margin span over its whole length. The first line is
     * indented by marginFirstLine pixels and every later line by marginNextLines.
     */
    private static SpannableString createIndentedText(String text, int marginFirstLine, int marginNextLines) {
        SpannableString result=new SpannableString(text);
        result.setSpan(new LeadingMarginSpan.Standard(marginFirstLine, marginNextLines),
                0,text.length(),0);
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Box.topFrameOn(this, 0);
    }

    @Override
    protected void onDestroy() {
        txtDouble = null;
        txtSingle = null;
        super.onDestroy();
    }
}
