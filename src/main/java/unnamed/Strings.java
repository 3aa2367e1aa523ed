/*
 * Holds each visible label as a public static field that load fills from one row of a text table,
 * then passes the yes/no, OK and back texts on to Labels. Until load runs, every label field is
 * null; a later load overwrites them all, so a language switch needs no other reset.
 */
package unnamed;

import multime.MultiME;

/** MiniCommander's labels, in English (0) or Slovak (1); load switches the language. */
public final class Strings {

    static {
        MultiME.classLoaded("unnamed.Strings");
    }
    /**
     * The order of these declarations does not matter; a label's meaning comes only from where
     * load assigns it from the table.
     */
    public static String settingsFormTitle, backLabel, okLabel, languageLabel, languageOption0, languageOption1, scaleLabel, scaleModeOption, subtitleOption, alignLabel, alignOption0, alignOption1, alignOption2, zoomLabel, zoomOption0, zoomOption1, zoomOption2, zoomOption3, zoomOption4, frameLabel, frameOption0, frameOption1, frameOption2, orientationLabel, orientationOption0, orientationOption1, orientationOption2, speedLabel, speedOption0, speedOption1, panDelayLabel, panRepeatLabel, cacheLabel, sizeUnit, retryLabel, viewerLabel, showHintsOption, showThumbnailOption, deleting, errorTitle, infoLabel, infoText, loadFailed, paintFailed, settingsLabel, deleteLabel, yesLabel, noLabel, exitLabel;

    /**
     * Both rows must keep the same column order and 49 entries each, one per field, because load
     * walks them with a running index; an entry added or dropped in one row shifts every later
     * label of that language by one, and a missing one makes load fail at the end of the row.
     */
    private static final String[][] TEXTS = {
        {"Settings", "Back", "OK", "Language", "English", "Slovensky", "Video", "Fit large videos", "Subtitles", "Video alignment", "Centre", "Top", "Bottom", "List zoom", "Smallest", "Small", "Normal", "Large", "Largest", "Frame rate", "Normal", "Half", "Quarter", "Orientation", "Normal", "Turned right", "Turned left", "Overlay", "Off", "On", "Pan delay (ms)", "Pan repeat (ms)", "Cache", "kB", "Retries", "Viewer", "Animate and show hints", "EXIF thumbnail", "Deleting", "Error", "Info", "MiniCommander 1.0: files, images and videos", "Cannot load", "Cannot draw", "Settings", "Delete", "Yes", "No", "Exit"},
        {"Nastavenia", "Späť", "OK", "Jazyk", "English", "Slovensky", "Video", "Zmenšiť veľké videá", "Titulky", "Zarovnanie videa", "Stred", "Hore", "Dole", "Veľkosť zoznamu", "Najmenšia", "Malá", "Normálna", "Veľká", "Najväčšia", "Snímková frekvencia", "Normálna", "Polovičná", "Štvrtinová", "Orientácia", "Normálna", "Otočená doprava", "Otočená doľava", "Údaje na obraze", "Vypnuté", "Zapnuté", "Oneskorenie posunu (ms)", "Opakovanie posunu (ms)", "Vyrovnávacia pamäť", "kB", "Pokusy", "Prehliadač", "Animovať a ukazovať tipy", "Náhľad EXIF", "Mažem", "Chyba", "Info", "MiniCommander 1.0: súbory, obrázky a videá", "Nedá sa načítať", "Nedá sa vykresliť", "Nastavenia", "Zmazať", "Áno", "Nie", "Koniec"}};

    public static void load(int language) {
        // Only 1 selects the second row; 0, 2 or -1 all fall back to the first, so no language
        // number can index outside the table.
        String[] t = TEXTS[language == 1 ? 1 : 0];
        // After settingsFormTitle, backLabel and okLabel take columns 0 to 2, i is 3, so
        // languageLabel gets the fourth column, and so on down to exitLabel at column 48.
        int i = 0;
        settingsFormTitle = t[i++];
        backLabel = t[i++];
        okLabel = t[i++];
        languageLabel = t[i++];
        languageOption0 = t[i++];
        languageOption1 = t[i++];
        scaleLabel = t[i++];
        scaleModeOption = t[i++];
        subtitleOption = t[i++];
        alignLabel = t[i++];
        alignOption0 = t[i++];
        alignOption1 = t[i++];
        alignOption2 = t[i++];
        zoomLabel = t[i++];
        zoomOption0 = t[i++];
        zoomOption1 = t[i++];
        zoomOption2 = t[i++];
        zoomOption3 = t[i++];
        zoomOption4 = t[i++];
        frameLabel = t[i++];
        frameOption0 = t[i++];
        frameOption1 = t[i++];
        frameOption2 = t[i++];
        orientationLabel = t[i++];
        orientationOption0 = t[i++];
        orientationOption1 = t[i++];
        orientationOption2 = t[i++];
        speedLabel = t[i++];
        speedOption0 = t[i++];
        speedOption1 = t[i++];
        panDelayLabel = t[i++];
        panRepeatLabel = t[i++];
        cacheLabel = t[i++];
        sizeUnit = t[i++];
        retryLabel = t[i++];
        viewerLabel = t[i++];
        showHintsOption = t[i++];
        showThumbnailOption = t[i++];
        deleting = t[i++];
        errorTitle = t[i++];
        infoLabel = t[i++];
        infoText = t[i++];
        loadFailed = t[i++];
        paintFailed = t[i++];
        settingsLabel = t[i++];
        deleteLabel = t[i++];
        yesLabel = t[i++];
        noLabel = t[i++];
        exitLabel = t[i++];
        // Runs only after every label is set, so the combined reply is built from the current row,
        // for example "Yes / No" from the first; a later load with the other language rewrites
        // these three too.
        Labels.yesNoReply = yesLabel + " / " + noLabel;
        Labels.okReply = okLabel;
        Labels.backReply = backLabel;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("unnamed.Strings");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
