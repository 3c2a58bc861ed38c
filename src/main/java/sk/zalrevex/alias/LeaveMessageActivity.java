/*
 * Runs a feedback screen where the user picks a category from a radio group and types a message.
 * Pressing send opens an email client chooser with a mailto URI whose subject carries the category
 * and whose body carries the message plus device model and screen size from Box. The category
 * field is shared between the two listeners: the radio listener writes it and the send listener
 * reads it, so a category must be checked before sending. The underlined privacy link opens
 * PolicyActivity.
 */
package sk.zalrevex.alias;

import Utils.Box;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class LeaveMessageActivity extends AppCompatActivity {

    private RadioGroup chooseFrom;
    private EditText description;
    private TextView privacyLink;
    private Button send;
    /**
     * Stays null until the radio listener maps a checked button; it is only read when the send URI
     * is built.
     */
    private String category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leave_message);

        send =  findViewById(R.id.send_mail);
        privacyLink = findViewById(R.id.privacy_link);
        chooseFrom = findViewById( R.id.radio_all);
        description = findViewById( R.id.edit_message );

        // OR-ing the underline flag keeps the paint flags the view already had.
        privacyLink.setPaintFlags(privacyLink.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);

        // Only these three ids are mapped; any other checked id leaves category unchanged.
        chooseFrom.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){

                    case R.id.radio_error:
                        category = "Error";
                        break;

                    case R.id.radio_idea:
                        category = "Idea";
                        break;

                    case R.id.radio_other:
                        category = "Other";
                        break;
                }

            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RadioGroup reports -1 when no button is checked, so this guard runs before the
                // text length is checked.
                if (chooseFrom.getCheckedRadioButtonId()==-1) {

                    toastMessage(getResources().getString(R.string.leave_jednapolozka));
                } else {
                    // Needs more than 5 characters, so a 5-character message is rejected; spaces
                    // count toward the length.
                    if (description.getText().length() > 5) {
                        // Uri.encode percent-encodes subject and body so spaces, slashes,
                        // ampersands and newlines stay inside their query parameters; for example,
                        // category "Idea" gives a subject of "Alias%2FIdea".
                        Uri uri = Uri.parse("mailto:feedback@mail.example?subject="
                                + Uri.encode("Alias/" + category) + "&body="
                                + Uri.encode(description.getText().toString() + "<br><br>Model:\n" + Box.getNameModelDevice(getApplicationContext(), true)+ "<br>Screen size:\n"+ Box.getScreenSize(LeaveMessageActivity.this)));
                        // ACTION_SENDTO with mailto data limits the chooser to apps that handle
                        // mailto links.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setData(uri);
                        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
                    } else {
                        toastMessage(getResources().getString(R.string.leave_5pismen));
                    }
                }
            }
        });


        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PolicyActivity.class);
                startActivity(intent);
            }
        });
    }

    public  void toastMessage(String message){
        Toast.makeText(getApplicationContext(), message,Toast.LENGTH_SHORT).show();
    }
}
