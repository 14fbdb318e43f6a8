/*
 * Checks that getInstance always returns the same object, so stands set through one call are the
 * identical array read back later.
 */
package com.fensaria.bibliotecavirtual.utils;

import static org.junit.Assert.assertSame;

import org.json.JSONArray;
import org.junit.Test;

public class DataManagerTest {

    @Test
    public void everyCallerSharesOneStore() {
        JSONArray stands = new JSONArray();
        DataManager.getInstance().setDataStands(stands);
        assertSame(DataManager.getInstance(), DataManager.getInstance());
        assertSame(stands, DataManager.getInstance().getDataStands());
    }
}
