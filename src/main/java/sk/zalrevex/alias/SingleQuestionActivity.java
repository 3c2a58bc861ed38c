/*
 * Shows a yes/no prompt in one of two modes, chosen by the intent extras. By default it asks
 * whether to delete the player given by the "nick" and "id" extras. Confirm calls
 * DatabaseHelper.DeleteUser and returns to SingleMainActivity, and cancel just returns there. When
 * "finished_questions" is "YES", it instead reports that the word database is used up. Confirm
 * then resets words and points and restarts SingleCardActivity with "reset_database" set, while
 * the relabelled cancel button opens TopListActivity.
 */
package sk.zalrevex.alias;

import Utils.Animatoo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import sk.zalrevex.alias.Model.DatabaseHelper;

public class SingleQuestionActivity extends Activity {

    private TextView question_text;
    private TextView cancel_del;
    private TextView confirm_del;
    private String LOG_TAG = SingleQuestionActivity.class.getSimpleName();
    DatabaseHelper dbase;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qsingle);
        cancel_del= findViewById(R.id.cancel_del);
        confirm_del= findViewById(R.id.confirm_del);

        question_text= findViewById(R.id.question_text);

        Intent Single = getIntent();
        final String name = Single.getStringExtra("nick");
        // A missing "id" extra falls back to 0, which is the id later passed to DeleteUser.
        final int id =  Single.getIntExtra("id", 0);
        // The default delete prompt puts the nick between two string resources, one per line; a
        // missing nick is concatenated as the text "null".
        String iQuestion = getResources().getString(R.string.qsingle_zmazat) +"\n"+ name+"\n"+getResources().getString(R.string.qsingle_hraca);

        if (Single.hasExtra("finished_questions")) {
            if (Single.getStringExtra("finished_questions").equals("YES")) {
                iQuestion = getResources().getString(R.string.singlecard_finishedDatabase);
                // Only the label changes here; the click handler below checks the same extra again
                // to decide where the button leads.
                cancel_del.setText(getResources().getString(R.string.singlecard_finalranking));
            }
        }
        question_text.setText(iQuestion);
        // Created after the text is set because only the click handlers use it.
        dbase = new DatabaseHelper(getApplicationContext());

        cancel_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Single.hasExtra("finished_questions")) {
                    if (Single.getStringExtra("finished_questions").equals("YES")) {
                        Intent activityTop = new Intent(getApplicationContext(), TopListActivity.class);
                        startActivity(activityTop);
                    }
                } else {
                    Intent activityEdit = new Intent(getApplicationContext(), SingleMainActivity.class);
                    startActivity(activityEdit);
                }
                // The fade runs after startActivity so it applies to this screen change.
                Animatoo.animateFade(SingleQuestionActivity.this);
            }
        });

        //Delete user
        confirm_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Single.hasExtra("finished_questions")) {
                    if (Single.getStringExtra("finished_questions").equals("YES")) {
                        Intent activityCard = new Intent(getApplicationContext(), SingleCardActivity.class);
                        activityCard.putExtra("reset_database", "YES");
                        // Words and points are reset before the card screen starts, so that screen
                        // opens on fresh data.
                        dbase.resetSingleWordsAndPoints();
                        // finishAffinity closes this activity and those below it in the task, so
                        // back from the new screen can't return here.
                        finishAffinity();
                        startActivity(activityCard);
                    }
                } else {
                    // A false result only raises a toast; the screen still goes back to
                    // SingleMainActivity.
                    if (!dbase.DeleteUser(id)) {
                        toastMessage("something went wrong to delete " + name + ".");
                    }
                    Intent activityEdit = new Intent(getApplicationContext(), SingleMainActivity.class);
                    finishAffinity();
                    startActivity(activityEdit);
                }
                Animatoo.animateFade(SingleQuestionActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back finishes this screen and the ones below it, then reopens SingleMainActivity with
        // "activity" set to "single_question" so it can tell where it came from.
        super.onBackPressed();
        finishAffinity();
        finish();
        Intent intent = new Intent(getApplicationContext(), SingleMainActivity.class);
        intent.putExtra("activity", "single_question");
        startActivity(intent);
    }

    /**
     * Uses the long toast duration, unlike StartActivity's short one.
     */
    public void toastMessage(String message){
        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();
    }

}
