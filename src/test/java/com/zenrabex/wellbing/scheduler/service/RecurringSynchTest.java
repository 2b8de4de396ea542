package com.zenrabex.wellbing.scheduler.service;

import android.content.Intent;

import com.zenrabex.wellbing.database.dao.BloodGlucoseDao;
import com.zenrabex.wellbing.database.dao.CarbsDao;
import com.zenrabex.wellbing.scheduler.SyncJobCase;
import com.zenrabex.wellbing.server.StandInServer;
import com.zenrabex.wellbing.utils.AppPreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecurringSynchTest extends SyncJobCase {

    @Test
    public void theTwiceDailyAlarmUploadsUnsyncedRowsAndALaterLoginGetsThemBack() throws Exception {
        signUp();
        logBg("123");
        logCarbs("45");

        fireAlarm(RecurringSynch.class);
        runService(shadowOf(app).getNextStartedService());

        assertTrue(AppPreference.getBoolean("synch_done", false, app));
        assertFalse(AppPreference.getBoolean("error_in_sync", true, app));
        String[] bg = StandInServer.stored(EMAIL, "bloodglucose");
        assertEquals(1, bg.length);
        long serverId = new JSONObject(bg[0]).getLong("server_id");
        assertEquals(1, StandInServer.stored(EMAIL, "carbohydrate").length);
        int[] unsynced = {0};
        JSONArray local = readings(BloodGlucoseDao.class, unsynced);
        assertEquals(serverId, local.getJSONObject(0).getLong("server_id"));
        readings(CarbsDao.class, unsynced);
        assertEquals(0, unsynced[0]);

        logInAfterReinstall();
        JSONArray restored = readings(BloodGlucoseDao.class, unsynced);
        assertEquals(1, restored.length());
        assertEquals(serverId, restored.getJSONObject(0).getLong("server_id"));
        assertEquals(1, readings(CarbsDao.class, unsynced).length());
    }
}
