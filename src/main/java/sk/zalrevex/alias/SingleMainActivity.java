/*
 * Runs the single-play player screen. showUsers reads every user row into UserModel objects for
 * the list and shows the active player's name. showGender and showSet change the highlighting and
 * record the choice. The gender lives only in a field and is used when a player is added. The word
 * set is written to the database at once through setGenderClicked, where SingleCardActivity reads
 * it. A tap makes a player active, a long press opens SingleQuestionActivity with that player's
 * nick and id, and play needs an active player.
 */
package sk.zalrevex.alias;

import Utils.Animatoo;
import Utils.Installation;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import sk.zalrevex.alias.Model.DatabaseHelper;
import sk.zalrevex.alias.Model.UserModel;
import sk.zalrevex.alias.Model.UsersAdapter;

/**
 * Single play: the players. Adds a player, picks the active one and the word set (0 women's, 1
 * men's, 2 all), deletes through SingleQuestionActivity and starts SingleCardActivity.
 */
public class SingleMainActivity extends AppCompatActivity {

    private ListView list;
    private EditText nick;
    private TextView man, woman, active_player;
    private TextView[] sets;
    private Button add, play;
    /**
     * 1 for a man, 0 for a woman; starts at 1 and changes only through showGender.
     */
    private int gender = 1;
    private Context context;
    DatabaseHelper dbase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singlemain);
        context = getApplicationContext();
        dbase = new DatabaseHelper(context);

        list = findViewById(R.id.single_users);
        nick = findViewById(R.id.single_nick);
        man = findViewById(R.id.single_man);
        woman = findViewById(R.id.single_woman);
        active_player = findViewById(R.id.single_active);
        add = findViewById(R.id.single_add);
        play = findViewById(R.id.single_play);
        // The index of each view is its word set.
        sets = new TextView[]{findViewById(R.id.set_women), findViewById(R.id.set_men), findViewById(R.id.set_all)};

        showUsers();
        showGender(gender);
        // Highlights the word set stored in the database, not a default.
        showSet(dbase.getGenderClicked());

        man.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showGender(1);
            }
        });
        woman.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showGender(0);
            }
        });
        for (int i = 0; i < sets.length; i++) {
            // Copy of the loop index that the listener can capture, since a lambda or inner class
            // needs an effectively final value.
            final int set = i;
            sets[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dbase.setGenderClicked(set);
                    showSet(set);
                }
            });
        }

        add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Trimmed first, so a name of only spaces is refused with a message.
                String name = nick.getText().toString().trim();
                if (name.isEmpty()) {
                    toastMessage(getResources().getString(R.string.singlemain_noname));
                    return;
                }
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // The new player gets the installation id, the chosen gender and the network
                // country ISO code from the telephony service.
                dbase.AddUser(name, Installation.id(context), gender, tm.getNetworkCountryIso());
                // The field is cleared and the list rebuilt, so the new row shows at once.
                nick.setText("");
                showUsers();
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are the UserModel objects built in showUsers; the list is rebuilt so the
                // active name updates.
                dbase.setActiveUser(((UserModel) parent.getItemAtPosition(position)).getId());
                showUsers();
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                UserModel user = (UserModel) parent.getItemAtPosition(position);
                Intent question = new Intent(context, SingleQuestionActivity.class);
                question.putExtra("nick", user.getName());
                question.putExtra("id", user.getId());
                startActivity(question);
                Animatoo.animateFade(SingleMainActivity.this);
                return true;
            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Play is refused without an active player, since SingleCardActivity reads that
                // player's name and gender.
                if (dbase.getActiveUser() == null) {
                    toastMessage(getResources().getString(R.string.toplist_nouser));
                    return;
                }
                startActivity(new Intent(context, SingleCardActivity.class));
                Animatoo.animateFade(SingleMainActivity.this);
            }
        });
    }

    private void showUsers() {
        ArrayList<UserModel> users = new ArrayList<>();
        Cursor c = dbase.getUsers();
        while (c.moveToNext()) {
            // Columns read: 0 id, 1 name, 2 gender, 3 identification, 4 points, 6 country; passed
            // is 0 and updated is empty, as for any local user.
            users.add(new UserModel(c.getInt(0), c.getString(1), c.getString(6), c.getInt(2), c.getString(3), c.getInt(4), 0, ""));
        }
        c.close();
        list.setAdapter(new UsersAdapter(context, users));
        UserModel user = dbase.getActiveUser();
        active_player.setText(user == null ? "" : user.getName());
    }

    private void showGender(int g) {
        gender = g;
        // The chosen gender is shown fully opaque and the other is dimmed to 0.75 alpha.
        man.setAlpha(g == 1 ? 1f : 0.75f);
        woman.setAlpha(g == 0 ? 1f : 0.75f);
    }

    private void showSet(int set) {
        // Only the view whose index equals set gets the green rounded border, and the rest are
        // cleared to transparent, so exactly one is highlighted for 0 to 2 and none otherwise.
        for (int i = 0; i < sets.length; i++) {
            if (i == set) {
                sets[i].setBackgroundResource(R.drawable.rounded_green_border);
            } else {
                sets[i].setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    public void toastMessage(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
