package com.zenrabex.wellbing.scheduler.service;

import android.content.Intent;

import com.zenrabex.wellbing.database.dao.SettingsUnitDao;
import com.zenrabex.wellbing.database.dao.UsersDao;
import com.zenrabex.wellbing.server.StandInServer;
import com.zenrabex.wellbing.ui.SignedUpTestCase;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SyncDataTest extends SignedUpTestCase {

    private Intent sync(int syncType) {
        return new Intent(app, SyncData.class).putExtra("uuid", "").putExtra("location", "0,0")
                .putExtra("reqType", 3).putExtra("syncType", syncType);
    }

    @Test
    public void anUploadTheServerRefusesLeavesTheRowPending() throws Exception {
        signUp();   // leaves the settings and profile rows unsynced
        runService(sync(1));
        assertTrue(allSynced(SettingsUnitDao.class));

        StandInServer.reset();   // the server no longer knows the user: it answers 400
        runService(sync(2));
        assertFalse(allSynced(UsersDao.class));
    }
}
