/*
 * Hosts a two-page ViewPager fed by SwipeAdapter and opens it on page 1. A fragment may register
 * one OnBackClickListener to handle back presses first; otherwise back closes the whole task. When
 * DoubleMainActivity.isDoubleClientUsed is set, onStart asks for microphone permission if it isn't
 * granted yet. Box.topFrameOn is called with 0 on resume and with 2 on every touch the activity
 * itself receives.
 */
package sk.zalrevex.alias;

import Utils.Box;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

public class StartActivity extends AppCompatActivity {

    ViewPager viewPager;
    public final String LOG_TAG = StartActivity.class.getName();

    // Интерфейс обработчика нажатий
    public interface OnBackClickListener {
        /**
         * Returns true when the press was handled, which stops onBackPressed from closing the
         * activity.
         */
        boolean onBackClick();
    }
    // Обработчик нажатий
    private OnBackClickListener onBackClickListener;
    /**
     * Holds a single listener: a new call replaces the old one, and null restores the default back
     * behaviour.
     */
    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }

    /**
     * Request code handed to requestPermissions to identify this microphone request in the result
     * callback.
     */
    private static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 1;
    @Override
    protected void onStart() {
        super.onStart();
        // Double klient potrebuje zaradit na mikrofon
        if (DoubleMainActivity.isDoubleClientUsed)
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_RECORD_AUDIO);

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doubleplay);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // permitAll lifts StrictMode's thread checks, so disk or network work on the main thread
        // isn't flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        viewPager = findViewById(R.id.view_pager);
        // With only two pages, a limit of 1 keeps both fragments alive while either is shown.
        viewPager.setOffscreenPageLimit(1);
        SwipeAdapter swipeAdapter = new SwipeAdapter(getSupportFragmentManager());
        viewPager.setAdapter(swipeAdapter);
        // Index 1 is the PanelActivity page in SwipeAdapter, so the screen opens there rather than
        // on the card page.
        viewPager.setCurrentItem(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        Box.topFrameOn(this, 2);
        return super.onTouchEvent(motionEvent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Box.topFrameOn(this, 0);
    }

    @Override
    public void onBackPressed() {
        if (onBackClickListener == null || !onBackClickListener.onBackClick()) {
            super.onBackPressed();
            finishAffinity();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        viewPager.removeAllViews();
        viewPager = null;
        super.onDestroy();
    }

    public void setCurrentItem (Integer item, boolean smoothScroll) {
        // Looks the pager up by id instead of reading viewPager, which onDestroy sets to null; a
        // null item throws on unboxing.
        ViewPager pager = this.findViewById(R.id.view_pager);
        pager.setCurrentItem(item,smoothScroll);
    }

    public void toastMessage(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
