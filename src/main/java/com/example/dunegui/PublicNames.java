package com.example.dunegui;

/** The public names the server shows for the setting's canon names. */
public final class PublicNames {
    private PublicNames() {}

    private static final String[][] NAMES = {{"Arrakis", "Arrakduin"}, {"Atreides", "Aerdrecht"}, {"Harkonnen", "Harkveen"},
            {"Corrino", "Korenholt"}, {"Ordos", "Oordwijk"}, {"Fremen", "Vrijduin"}};

    /** Replaces each canon name, matched with its case; other text is unchanged. */
    public static String text(String text) {
        for (String[] name : NAMES) text = text.replace(name[0], name[1]);
        return text;
    }
}
