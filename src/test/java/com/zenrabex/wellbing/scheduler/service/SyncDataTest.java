package com.zenrabex.wellbing.scheduler.service;

import com.zenrabex.wellbing.database.dao.BloodGlucoseDao;
import com.zenrabex.wellbing.server.StandInServer;
import com.zenrabex.wellbing.ui.LoggedInCase;
import com.zenrabex.wellbing.utils.DateTimeUtils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SyncDataTest extends LoggedInCase {

    /** Error path: the server refuses the upload (it no longer knows the account); the run ends and the day stays pending. */
    @Test
    public void aRefusedUploadLeavesTheDayPending() throws Exception {
        signUp();
        logBg("120");
        StandInServer.reset();
        runStartedSync();
        assertFalse(row(BloodGlucoseDao.class, DateTimeUtils.getTodayMidNightMillis()).isSync());
        assertTrue(stored("bloodglucose").isEmpty());
    }
}
