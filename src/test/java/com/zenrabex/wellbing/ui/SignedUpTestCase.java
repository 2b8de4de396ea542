package com.zenrabex.wellbing.ui;

import android.content.Intent;

import com.zenrabex.wellbing.AppTestCase;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zenrabex.wellbing.database.dao.BaseDao;
import com.zenrabex.wellbing.database.db.DatabaseHelper;
import com.zenrabex.wellbing.model.SettingUnit;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job tests that need a signed-up user (signUp()): the unit settings it hands to HomeActivity, running SyncData. */
public abstract class SignedUpTestCase extends AppTestCase {

    /** The unit settings sign-up hands to HomeActivity. */
    protected SettingUnit units() {
        return homeIntent.getParcelableExtra("unit_settings");
    }

    /** True when every row of the table is marked synced (and there is one). */
    protected boolean allSynced(Class<? extends BaseDao> table) throws Exception {
        List<? extends BaseDao> rows = OpenHelperManager.getHelper(app, DatabaseHelper.class).getDao(table).queryForAll();
        for (BaseDao row : rows) {
            if (!row.isSync()) {
                return false;
            }
        }
        return !rows.isEmpty();
    }

    /** Runs the SyncData the screen started last. */
    protected Intent runSync() throws Exception {
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals("com.zenrabex.wellbing.scheduler.service.SyncData", sync.getComponent().getClassName());
        runService(sync);
        return sync;
    }
}
