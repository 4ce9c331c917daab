/*
 * Opens InitInfoActivity over a user and one period record prepared in setUp, saves it from the
 * menu, then reads back the stored user and period. setUp clears the period table before
 * inserting, so period() always reads that single record. Only the regularity choice is changed on
 * the form, so the other saved values come from the form loading the stored user.
 */
package com.norrivo.older;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.InitInfoActivity;
import com.norrivo.db.table.PhysicalPeriodRecord;
import com.norrivo.db.table.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** InitInfoActivity: the cycle and age saved into the user, the cycle's ovulation day worked out again. */
@RunWith(RobolectricTestRunner.class)
public class InitInfoTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        // A regular cycle (ismensesregular "0") of 30 days, last starting 2026-12-01, with
        // birthday "1990"; the period record starts on the same day.
        User user = AppContext.getDbUser();
        user.setBirthday("1990");
        user.setIsmensesregular("0");
        user.setMinmenseduration("30");
        user.setLastmensestime("2026-12-01 00:00:00");
        AppContext.setUser(user);
        PhysicalPeriodRecord period = new PhysicalPeriodRecord();
        period.setYjstarttime("2026-12-01 00:00:00");
        AppContext.getDbHelper().delete("thysical_period_record");
        AppContext.getDbHelper().insert("thysical_period_record", period);
    }

    private static PhysicalPeriodRecord period() {
        return AppContext.getDbHelper().query("thysical_period_record", PhysicalPeriodRecord.class, null, null);
    }

    @Test
    public void savingARegularCycleMovesTheOvulationDay() {
        InitInfoActivity a = Robolectric.buildActivity(InitInfoActivity.class).setup().get();
        // The form opens on rb0 because the stored user has ismensesregular "0".
        assertEquals(R.id.init_menses_regular_rb0, ((RadioGroup) a.findViewById(R.id.init_menses_regular)).getCheckedRadioButtonId());
        shadowOf(a).clickMenuItem(R.id.menu_save);
        User user = AppContext.getDbUser();
        assertEquals("0", user.getIsmensesregular());
        assertEquals("30", user.getMinmenseduration());
        assertEquals("1990", user.getBirthday());
        // a 30-day cycle: ovulation 14 days before the next period, on day 17
        assertEquals("2026-12-17", period().getOvulatorydate().substring(0, 10));
    }

    @Test
    public void anIrregularCycleKeepsItsRange() {
        InitInfoActivity a = Robolectric.buildActivity(InitInfoActivity.class).setup().get();
        ((RadioButton) a.findViewById(R.id.init_menses_regular_rb1)).setChecked(true);
        shadowOf(a).clickMenuItem(R.id.menu_save);
        User user = AppContext.getDbUser();
        assertEquals("1", user.getIsmensesregular());
        // The stored minimum of 30 is replaced by 10, and a maximum of 28 is set alongside it.
        assertEquals("10", user.getMinmenseduration());
        assertEquals("28", user.getMaxmenseduration());
    }
}
