/*
 * Tests how PreferenceModel builds its static model list from three parallel lists of titles,
 * descriptions and preference types. Equal sizes yield one model per index, in order, and a size
 * mismatch leaves the list empty. Each test starts from an emptied shared list.
 */
package org.galrotro.wifisentinel.models;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PreferenceModelTest {

    /**
     * Clearing the list that getModels returns resets what earlier tests left behind, so the
     * emptiness checks do not depend on test order.
     */
    @Before
    public void clearSharedList() {
        PreferenceModel.getModels().clear();
    }

    @Test
    public void arraysOfOneSizeAddOneModelEachInOrder() {
        assertTrue(PreferenceModel.isModelsEmpty());

        PreferenceModel.setModelsFromArrays(
                new ArrayList<>(Arrays.asList("Notify", "Service")),
                new ArrayList<>(Arrays.asList("Notify on connect", "Run the check")),
                new ArrayList<>(Arrays.asList(PreferenceModel.PREFERENCE_TYPE_CHECKBOX, PreferenceModel.PREFERENCE_TYPE_SWITCH)));

        assertFalse(PreferenceModel.isModelsEmpty());
        assertEquals(2, PreferenceModel.getModels().size());
        assertEquals("Notify", PreferenceModel.getModels().get(0).getTitle());
        assertEquals("Run the check", PreferenceModel.getModels().get(1).getDescription());
        assertEquals(PreferenceModel.PREFERENCE_TYPE_SWITCH, PreferenceModel.getModels().get(1).getPreferenceType());
    }

    @Test
    public void arraysOfDifferentSizesAddNone() {
        // Two titles, one description and two types: the lengths differ, so no model is added, not
        // even for index 0, which all three lists share.
        PreferenceModel.setModelsFromArrays(
                new ArrayList<>(Arrays.asList("Notify", "Service")),
                new ArrayList<>(Arrays.asList("Notify on connect")),
                new ArrayList<>(Arrays.asList(PreferenceModel.PREFERENCE_TYPE_CHECKBOX, PreferenceModel.PREFERENCE_TYPE_SWITCH)));

        assertTrue(PreferenceModel.isModelsEmpty());
    }
}
