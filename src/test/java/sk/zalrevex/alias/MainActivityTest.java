package sk.zalrevex.alias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import Utils.GlobalVars;
import sk.zalrevex.alias.Model.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstLaunchImportsTheWordsAndOpensTheMenu() {
        MainActivity menu = AppHost.firstLaunch();
        DatabaseHelper db = new DatabaseHelper(AppHost.app());
        assertEquals(GlobalVars.SINGLEPLAY_QUESTIONS, db.checkCountAll());
        assertFalse(menu.findViewById(R.id.singleplay).isEnabled());
    }
}
