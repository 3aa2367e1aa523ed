/*
 * Holds four parallel tables of UI texts, one per language, and picks one by index. languageFor
 * turns a locale string into that index, and strings returns the table for it. Every table has 102
 * entries in the same order, so an index names the same message in each language. Callers that
 * read a table by a fixed index depend on this order being kept.
 */
package unnamed;

import multime.MultiME;

/**
 * The Bluetooth file manager's texts: English, Czech, Slovak and Russian, in the order of the
 * language choice. Indexes 78, 79, 81 and 82 are not read.
 */
public final class Localization {

    static {
        // Runs once when the class is initialized; staticClinitSuperClone makes the same call.
        MultiME.classLoaded("unnamed.Localization");
    }

    /**
     * Entries 0 to 18 are command labels, 19 and 20 are the missing-API notices, 21 to 40 are the
     * about screen, settings and device search texts, and from 41 on come progress texts,
     * questions, properties and errors. Index 70 is the folder-creation error, 77 the rename
     * error, 80 the folder-open error and 91 the open error that is followed by a name. Both 29
     * and 32 are "Language", and both 39 and 93 are "Search", in separate slots. Any new text must
     * be added at the same index in all four tables.
     */
    private static final String[] ENGLISH = {
        "OK", "Back", "Info", "Exit", "Stop", "New folder", "Delete", "Yes", "No", "Mark",
        "Mark all", "Rename", "Copy", "Yes to all", "Cancel", "Move", "Disconnect", "Settings", "About",
        "The Bluetooth API (JSR-82) is missing on this phone.",
        "The file API (JSR-75) is missing on this phone.",
        "Author:", "E-mail:", "Web:", "Version:", "BT File Manager", "Phone", "Bluetooth device",
        "Search devices", "Language", "Navigation", "Connection", "Language", "Navigation style",
        "\"..\" entry", "Back key", "Both", "Keep the session open", "Buffer size", "Search",
        "No device was found. Switch on Bluetooth on the other device and search again.",
        "Progress", "Copying files...", "Copying folder...", "Connection lost", "Moving files...",
        "Moving folder...", "Cannot read", "Please wait...", "Deleting...", "Deleting folder...",
        "Cannot write", "This file already exists. Overwrite it?", "Question",
        "Delete this file?", "Delete the marked files?", "Delete this folder with all its contents?",
        "Name", "Type", "Folder", "File", "Size", "Searching", "Looking for devices...", "Devices",
        "Error", "Enter a name.", "A name must not contain these characters:",
        "This name is already used.", "Source and destination are the same folder.",
        "Cannot create the folder", "Cannot copy", "Cannot delete", "Cannot delete the folder",
        "Not enough space for", "Cannot connect to the device.", "The device search failed.",
        "Cannot rename.", "", "", "Cannot open the folder.", "", "", "Exit the program?",
        "Stopping...", "A folder cannot be copied into itself.", "Save", "Saved devices", "Connect",
        "Delete this device?", "A device with this name is already saved.", "Cannot open", "Date",
        "Search", "Time zone", "Your local time", "Sizes in kB and MB", "Main menu",
        "This folder already exists. Write into it?", "Refresh", "Skip all", "Save device"
    };

    /**
     * Must keep the English table's order and length, since the same index reads this table when
     * language 1 is chosen.
     */
    private static final String[] CZECH = {
        "OK", "Zpět", "Info", "Konec", "Stop", "Nová složka", "Smazat", "Ano", "Ne", "Označit",
        "Označit vše", "Přejmenovat", "Kopírovat", "Ano pro vše", "Zrušit", "Přesunout", "Odpojit",
        "Nastavení", "O programu",
        "V telefonu chybí Bluetooth API (JSR-82).",
        "V telefonu chybí API souborů (JSR-75).",
        "Autor:", "E-mail:", "Web:", "Verze:", "BT Správce souborů", "Telefon", "Zařízení Bluetooth",
        "Hledat zařízení", "Jazyk", "Navigace", "Spojení", "Jazyk", "Způsob navigace",
        "Položka \"..\"", "Tlačítko Zpět", "Obojí", "Nechat relaci otevřenou", "Velikost bufferu",
        "Hledat",
        "Žádné zařízení nebylo nalezeno. Zapněte Bluetooth na druhém zařízení a hledejte znovu.",
        "Průběh", "Kopíruji soubory...", "Kopíruji složku...", "Spojení přerušeno",
        "Přesouvám soubory...", "Přesouvám složku...", "Nelze číst", "Prosím čekejte...",
        "Mažu...", "Mažu složku...", "Nelze zapsat", "Soubor již existuje. Přepsat?", "Dotaz",
        "Smazat tento soubor?", "Smazat označené soubory?", "Smazat složku i s obsahem?",
        "Název", "Typ", "Složka", "Soubor", "Velikost", "Hledání", "Hledám zařízení...", "Zařízení",
        "Chyba", "Zadejte název.", "Název nesmí obsahovat tyto znaky:", "Tento název již existuje.",
        "Zdroj a cíl jsou stejná složka.", "Nelze vytvořit složku", "Nelze kopírovat",
        "Nelze smazat", "Nelze smazat složku", "Nedostatek místa pro",
        "Nelze se připojit k zařízení.", "Hledání zařízení selhalo.", "Nelze přejmenovat.", "", "",
        "Složku nelze otevřít.", "", "", "Ukončit program?", "Zastavuji...",
        "Složku nelze kopírovat do sebe samé.", "Uložit", "Uložená zařízení", "Připojit",
        "Smazat toto zařízení?", "Zařízení s tímto názvem již je uloženo.", "Nelze otevřít", "Datum",
        "Hledat", "Časové pásmo", "Váš místní čas", "Velikosti v kB a MB", "Hlavní nabídka",
        "Složka již existuje. Zapisovat do ní?", "Obnovit", "Přeskočit vše", "Uložit zařízení"
    };

    /**
     * Must keep the English table's order and length; language 2 reads it.
     */
    private static final String[] SLOVAK = {
        "OK", "Späť", "Info", "Koniec", "Stop", "Nový priečinok", "Zmazať", "Áno", "Nie", "Označiť",
        "Označiť všetko", "Premenovať", "Kopírovať", "Áno pre všetko", "Zrušiť", "Presunúť",
        "Odpojiť", "Nastavenia", "O programe",
        "V telefóne chýba Bluetooth API (JSR-82).",
        "V telefóne chýba API súborov (JSR-75).",
        "Autor:", "E-mail:", "Web:", "Verzia:", "BT Správca súborov", "Telefón",
        "Zariadenie Bluetooth", "Hľadať zariadenia", "Jazyk", "Navigácia", "Spojenie", "Jazyk",
        "Spôsob navigácie", "Položka \"..\"", "Tlačidlo Späť", "Oboje", "Nechať reláciu otvorenú",
        "Veľkosť buffera", "Hľadať",
        "Nenašlo sa žiadne zariadenie. Zapnite Bluetooth na druhom zariadení a hľadajte znova.",
        "Priebeh", "Kopírujem súbory...", "Kopírujem priečinok...", "Spojenie prerušené",
        "Presúvam súbory...", "Presúvam priečinok...", "Nedá sa čítať", "Prosím čakajte...",
        "Mažem...", "Mažem priečinok...", "Nedá sa zapísať", "Súbor už existuje. Prepísať?",
        "Otázka", "Zmazať tento súbor?", "Zmazať označené súbory?",
        "Zmazať priečinok aj s obsahom?", "Názov", "Typ", "Priečinok", "Súbor", "Veľkosť",
        "Hľadanie", "Hľadám zariadenia...", "Zariadenia", "Chyba", "Zadajte názov.",
        "Názov nesmie obsahovať tieto znaky:", "Tento názov už existuje.",
        "Zdroj a cieľ sú ten istý priečinok.", "Nedá sa vytvoriť priečinok", "Nedá sa kopírovať",
        "Nedá sa zmazať", "Nedá sa zmazať priečinok", "Nedostatok miesta pre",
        "Nedá sa pripojiť k zariadeniu.", "Hľadanie zariadení zlyhalo.", "Nedá sa premenovať.",
        "", "", "Priečinok sa nedá otvoriť.", "", "", "Ukončiť program?", "Zastavujem...",
        "Priečinok sa nedá kopírovať sám do seba.", "Uložiť", "Uložené zariadenia", "Pripojiť",
        "Zmazať toto zariadenie?", "Zariadenie s týmto názvom je už uložené.", "Nedá sa otvoriť",
        "Dátum", "Hľadať", "Časové pásmo", "Váš miestny čas", "Veľkosti v kB a MB", "Hlavné menu",
        "Priečinok už existuje. Zapisovať doň?", "Obnoviť", "Preskočiť všetko", "Uložiť zariadenie"
    };

    /**
     * Must keep the English table's order and length; language 3 reads it.
     */
    private static final String[] RUSSIAN = {
        "OK", "Назад", "Инфо", "Выход", "Стоп", "Новая папка", "Удалить", "Да", "Нет", "Отметить",
        "Отметить все", "Переименовать", "Копировать", "Да для всех", "Отмена", "Переместить",
        "Отключить", "Настройки", "О программе",
        "В телефоне нет Bluetooth API (JSR-82).",
        "В телефоне нет файлового API (JSR-75).",
        "Автор:", "E-mail:", "Сайт:", "Версия:", "BT Файловый менеджер", "Телефон",
        "Устройство Bluetooth", "Поиск устройств", "Язык", "Навигация", "Соединение", "Язык",
        "Способ навигации", "Пункт \"..\"", "Кнопка Назад", "Оба", "Держать сеанс открытым",
        "Размер буфера", "Поиск",
        "Устройства не найдены. Включите Bluetooth на другом устройстве и повторите поиск.",
        "Ход работы", "Копирование файлов...", "Копирование папки...", "Соединение потеряно",
        "Перемещение файлов...", "Перемещение папки...", "Ошибка чтения", "Подождите...",
        "Удаление...", "Удаление папки...", "Ошибка записи", "Файл уже есть. Заменить?", "Вопрос",
        "Удалить этот файл?", "Удалить отмеченные файлы?", "Удалить папку со всем содержимым?",
        "Имя", "Тип", "Папка", "Файл", "Размер", "Поиск", "Идёт поиск устройств...", "Устройства",
        "Ошибка", "Введите имя.", "Имя не должно содержать символы:", "Это имя уже занято.",
        "Источник и цель - одна и та же папка.", "Не удалось создать папку",
        "Не удалось скопировать", "Не удалось удалить", "Не удалось удалить папку",
        "Не хватает места для", "Не удалось подключиться к устройству.", "Ошибка поиска устройств.",
        "Не удалось переименовать.", "", "", "Не удалось открыть папку.", "", "",
        "Выйти из программы?", "Остановка...", "Нельзя копировать папку в саму себя.",
        "Сохранить", "Сохранённые устройства", "Подключить", "Удалить это устройство?",
        "Устройство с таким именем уже сохранено.", "Не удалось открыть", "Дата", "Поиск",
        "Часовой пояс", "Ваше местное время", "Размеры в кБ и МБ", "Главное меню",
        "Папка уже есть. Записать в неё?", "Обновить", "Пропустить все", "Сохранить устройство"
    };

    /**
     * Not instantiated; every member is static.
     */
    private Localization() {
    }

    /** The language index for a locale such as "cs-CZ": 1 Czech, 2 Slovak, 3 Russian, else English. */
    public static int languageFor(String locale) {
        // A missing locale falls back to English, index 0.
        if (locale == null) {
            return 0;
        }
        // Lower-casing first lets "CS-CZ" and "cs-CZ" both match; only the leading language code
        // is tested.
        String lang = locale.toLowerCase();
        // A prefix test, so "cs", "cs-CZ" and "cs_CZ" all give 1.
        if (lang.startsWith("cs")) {
            return 1;
        }
        // "sk-SK" gives 2, the Slovak table.
        if (lang.startsWith("sk")) {
            return 2;
        }
        // "ru-RU" gives 3, the Russian table.
        if (lang.startsWith("ru")) {
            return 3;
        }
        // Any other language, "de-DE" for example, gives English.
        return 0;
    }

    /**
     * Gives back the shared array itself, not a copy, so a caller that changes an entry changes it
     * for every later caller.
     */
    public static String[] strings(int language) {
        switch (language) {
            case 1:
                return CZECH;
            case 2:
                return SLOVAK;
            case 3:
                return RUSSIAN;
            // An index outside 1 to 3, including a negative one, gives English, so languageFor's 0
            // and any out-of-range setting both end here.
            default:
                return ENGLISH;
        }
    }

    /**
     * Makes the same call as the static initializer.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("unnamed.Localization");
    }

    /**
     * Has no body; the tables stay in place.
     */
    public static void staticSuperCleaningRoutine() {
    }
}
