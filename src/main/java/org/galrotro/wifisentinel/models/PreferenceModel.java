/*
 * Describes one settings entry by a title, a description and a fixed kind taken from three type
 * constants. Every instance adds itself to one static list when constructed. getModels hands out
 * that live list, so a caller's changes to it are seen everywhere. isModelsEmpty lets callers fill
 * the list only once, for example through setModelsFromArrays from parallel lists.
 */
package org.galrotro.wifisentinel.models;

import java.util.ArrayList;

public class PreferenceModel {

    //<editor-fold desc="Fields">
    private String title;
    private String description;
    /**
     * Shared by the whole class and grown by the constructor; nothing here removes entries.
     */
    private static ArrayList<PreferenceModel> models = new ArrayList<>();
    /**
     * Final, so unlike title and description the kind cannot change after construction.
     */
    private final String preferenceType;

    public static final String PREFERENCE_TYPE_CHECKBOX = "CHECKBOX_TYPE";
    public static final String PREFERENCE_TYPE_SWITCH = "SWITCH_TYPE";
    public static final String PREFERENCE_TYPE_DEFAULT = "DEFAULT_TYPE";
    //</editor-fold>

    //<editor-fold desc="Constructors">
    // Every created model registers itself in the shared list
    public PreferenceModel(String title, String description, String preferenceType) {
        this.title = title;
        this.description = description;
        this.preferenceType = preferenceType;
        models.add(this);
    }
    //</editor-fold>

    //<editor-fold desc="Methods">
    public static boolean isModelsEmpty() {
        return models.size() == 0;
    }

    public static ArrayList<PreferenceModel> getModels() {
        return models;
    }

    public static void setModelsFromArrays(ArrayList<String> titles, ArrayList<String> descriptions, ArrayList<String> preferenceTypes) {
        // Only titles and descriptions are compared, so preferenceTypes needs at least as many
        // entries as titles. When the two sizes differ, nothing is added.
        if (titles.size() == descriptions.size()) {
            for (int i = 0; i < titles.size(); i++) {
                // The result is not kept because the constructor has already added it to the
                // shared list.
                new PreferenceModel(titles.get(i), descriptions.get(i), preferenceTypes.get(i));
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Getters & Setters">
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPreferenceType(){
        return preferenceType;
    }
    //</editor-fold>
}
