/*
 * Shows the policy string resource, parsed as HTML, as styled text in one TextView; fromHtml uses
 * legacy mode, which separates block-level elements with two newlines.
 */
package sk.zalrevex.alias;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

public class PolicyActivity extends Activity {

    private TextView mytext;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy);
        context = getApplicationContext();
        mytext = findViewById(R.id.mytext);

        String source = getString(R.string.policy);

        mytext.setText(fromHtml(source));

    }

    public static Spanned fromHtml(String source) {
        return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
    }
}
