package com.zenrabex.wellbing.ui;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.server.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AddMedicationTest extends MedicationTestBase {

    @Test
    public void addsAnOralMedicineWithItsDoseAlarmsAndUploadsIt() throws Exception {
        signUp();
        MedicationActivity med = openMedication();
        AddMedicationActivity add = addOral(med, "", form -> pickDrug(form.findViewById(R.id.ed), "Metf"),
                new int[]{8, 0}, new int[]{20, 30});
        saved(med, add);

        assertEquals("Medicine added to your schedule successfully", ShadowToast.getTextOfLatestToast());
        waitFor("today's list", () -> todayRows(med).size() == 2);
        assertEquals(Arrays.asList("Metformin 500 mg, 08:00 AM, Pending", "Metformin 500 mg, 08:30 PM, Pending"), todayRows(med));
        assertEquals(Arrays.asList(next(0, 8, 0), next(1, 20, 30)), medAlarms());

        runSync(7);
        String[] uploaded = StandInServer.stored(EMAIL, "medication");
        assertEquals(1, uploaded.length);
        assertTrue(uploaded[0], uploaded[0].contains("\"medicineName\":\"Metformin 500 mg\""));
        assertTrue(uploaded[0], uploaded[0].matches(".*\"hours\":8,\"mins\":0.*\"hours\":20,\"mins\":30.*"));
    }
}
