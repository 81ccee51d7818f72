/*
 * Holds the app's shared settings and lookup tables as public static fields. They include on/off
 * switches and numeric choices with their starting values, the string keys that go with them,
 * fixed address strings, a sysfs path, and seven drawable tables indexed by battery level. No
 * method guards these fields, so whichever code writes last wins and every reader sees that value.
 * A new process starts every field at the initializer written here until something writes it
 * again. Each icon table has 101 entries in ascending order, so position i holds the image for
 * level i.
 */
package com.elravia.battery;

/**
 * Final and made up only of static members, so it cannot be subclassed and an instance would carry
 * no state. Its static initializer builds the icon tables when the class is first used, and every
 * field below belongs to that single class-level copy.
 */
public final class BatteryConstants {
    /**
     * 1 while charging, 2 while discharging or not charging; 0 until the first battery broadcast
     * sets it.
     */
    public static int chargingState = 0;
    /**
     * Starts true, so this switch reads as on until a stored value is copied in. The field is not
     * volatile, so a write on one thread is not guaranteed to be seen at once by another without
     * other synchronization; the same holds for every plain field in this class.
     */
    public static boolean notificationsEnabled = true;
    /**
     * Starts true while chargeStatusTip on the next line starts false. Before any saved choice is
     * loaded, only the first of these two tip switches reads as enabled.
     */
    public static boolean powerFullTip = true;
    public static boolean chargeStatusTip = false;
    /**
     * Starts true, like notificationsEnabled and powerFullTip. It is one of the few switches that
     * is on in a fresh process.
     */
    public static boolean importantInfo = true;
    /**
     * Starts false, so this option stays off until something sets it to true.
     */
    public static boolean keepScreenOn = false;
    /**
     * Starts false; its saved value, if any, is looked up with onePercentKey.
     */
    public static boolean onePercent = false;
    /**
     * Starts false, so this option is off in a fresh process until something sets it to true.
     */
    public static boolean vibrateOnAlert = false;
    /**
     * Temperatures shown in Fahrenheit, saved under fahrenheitTempKey.
     */
    public static boolean fahrenheitTemp = false;
    /**
     * Starts false; its saved value, if any, is looked up with defenseTipsKey.
     */
    public static boolean defenseTips = false;
    /**
     * Starts false; this is the switch that poweroffBatteryLevel and poweroffCommandType further
     * down depend on.
     */
    public static boolean autoPoweroff = false;
    /**
     * Starts true, together with animateIcon on the next line. Both of these icon switches begin
     * enabled.
     */
    public static boolean statusBarIconEnabled = true;
    public static boolean animateIcon = true;
    /**
     * These key strings are not final. If code reassigns one, every later lookup made with it uses
     * the new text, and anything kept under the old text is not moved to the new one.
     */
    public static String showNotificationKey = "ShowNotification";
    public static String powerFullTipKey = "PowerFullTip";
    public static String chargeStatusTipKey = "ChargeStatusTip";
    public static String importantInfoKey = "ImportantInfo";
    public static String onePercentKey = "OnePercent";
    /**
     * Its value is looked up for the freeMemory switch declared at the end of this class, even
     * though it sits here among the other keys.
     */
    public static String freeMemoryKey = "FreeMemory";
    public static String fahrenheitTempKey = "FahrenheitTemp";
    public static String defenseTipsKey = "DefenseTips";
    /**
     * This key text does not match the name of the flag it goes with, autoPoweroff. Search for the
     * key by its text rather than by the flag's name.
     */
    public static String powerOffKey = "Poweroff";
    /**
     * No flag for this key is declared in this class; only the key string lives here.
     */
    public static String helpScreenKey = "HelpScreen";
    /**
     * The floating window's animation, window and content types, saved under "AnimationType",
     * "WindowType" and "ContentType".
     */
    public static int animationType = 0;
    /**
     * Starts at 0 like animationType. All three floating-window choices therefore begin at the
     * same value until a saved choice replaces it.
     */
    public static int windowType = 0;
    public static int contentType = 0;
    /**
     * Starts false and is a plain boolean. Nothing in this class ties it to contentType, so it
     * must be kept in step by whatever code writes both.
     */
    public static boolean levelContentPicked = false;
    /**
     * The notification style, saved under "NotificationType".
     */
    public static int notificationType = 0;
    /**
     * The app list order, saved under "SortApp": 1 sorts by total usage, 2 by comparison. A
     * fresh process starts at 1.
     */
    public static int sortApp = 1;
    /**
     * How often the Wi-Fi tip comes, saved under "WifiTipType"; 0 turns it off.
     */
    public static int wifiTipType = 1;
    /**
     * The level at which the phone is turned off, saved under "PoweroffBatteryLevel" while
     * autoPoweroff (powerOffKey) is on. Minus one means no level has been set, so check for it
     * before use.
     */
    public static int poweroffBatteryLevel = -1;
    /**
     * The shell command that turns the phone off (0, 1 or 2), saved under
     * "PoweroffBatteryCommandTypeKey".
     */
    public static int poweroffCommandType = 0;
    /**
     * These four address strings are plain data. Nothing in this class opens, checks or rebuilds
     * them, and like the keys they are not final.
     */
    public static String officialWebsiteUrl = "http://www.productsite.example";
    public static String forumThreadUrl = "http://forum.xda-developers.com/showthread.php?t=1947559";
    public static String developerSiteUrl = "http://www.exampledev.example";
    public static String playStoreUrl = "https://play.google.com/store/apps/developer?id=ExampleDev+Studio";
    /**
     * Path of a sysfs power-supply attribute. Such a node exists only where the kernel driver
     * exports it, so a read of this path can find no file.
     */
    public static String chargeCounterPath = "/sys/class/power_supply/battery/charge_counter";
    /**
     * A one-element array. Final fixes only the array reference, so the single element can still
     * be reassigned at runtime.
     */
    public static final int[] chargeCounterFormat = {8201};
    /**
     * 101 entries, with position i holding white_stat_battery_i. For example, level 57 picks
     * white_stat_battery_57. A level of -1 or 101 throws ArrayIndexOutOfBoundsException, so the
     * index must stay within 0 to 100.
     */
    public static final int[] whiteStatIcons = {R.drawable.white_stat_battery_0, R.drawable.white_stat_battery_1, R.drawable.white_stat_battery_2, R.drawable.white_stat_battery_3,
            R.drawable.white_stat_battery_4, R.drawable.white_stat_battery_5, R.drawable.white_stat_battery_6, R.drawable.white_stat_battery_7, R.drawable.white_stat_battery_8,
            R.drawable.white_stat_battery_9, R.drawable.white_stat_battery_10, R.drawable.white_stat_battery_11, R.drawable.white_stat_battery_12, R.drawable.white_stat_battery_13,
            R.drawable.white_stat_battery_14, R.drawable.white_stat_battery_15, R.drawable.white_stat_battery_16, R.drawable.white_stat_battery_17, R.drawable.white_stat_battery_18,
            R.drawable.white_stat_battery_19, R.drawable.white_stat_battery_20, R.drawable.white_stat_battery_21, R.drawable.white_stat_battery_22, R.drawable.white_stat_battery_23,
            R.drawable.white_stat_battery_24, R.drawable.white_stat_battery_25, R.drawable.white_stat_battery_26, R.drawable.white_stat_battery_27, R.drawable.white_stat_battery_28,
            R.drawable.white_stat_battery_29, R.drawable.white_stat_battery_30, R.drawable.white_stat_battery_31, R.drawable.white_stat_battery_32, R.drawable.white_stat_battery_33,
            R.drawable.white_stat_battery_34, R.drawable.white_stat_battery_35, R.drawable.white_stat_battery_36, R.drawable.white_stat_battery_37, R.drawable.white_stat_battery_38,
            R.drawable.white_stat_battery_39, R.drawable.white_stat_battery_40, R.drawable.white_stat_battery_41, R.drawable.white_stat_battery_42, R.drawable.white_stat_battery_43,
            R.drawable.white_stat_battery_44, R.drawable.white_stat_battery_45, R.drawable.white_stat_battery_46, R.drawable.white_stat_battery_47, R.drawable.white_stat_battery_48,
            R.drawable.white_stat_battery_49, R.drawable.white_stat_battery_50, R.drawable.white_stat_battery_51, R.drawable.white_stat_battery_52, R.drawable.white_stat_battery_53,
            R.drawable.white_stat_battery_54, R.drawable.white_stat_battery_55, R.drawable.white_stat_battery_56, R.drawable.white_stat_battery_57, R.drawable.white_stat_battery_58,
            R.drawable.white_stat_battery_59, R.drawable.white_stat_battery_60, R.drawable.white_stat_battery_61, R.drawable.white_stat_battery_62, R.drawable.white_stat_battery_63,
            R.drawable.white_stat_battery_64, R.drawable.white_stat_battery_65, R.drawable.white_stat_battery_66, R.drawable.white_stat_battery_67, R.drawable.white_stat_battery_68,
            R.drawable.white_stat_battery_69, R.drawable.white_stat_battery_70, R.drawable.white_stat_battery_71, R.drawable.white_stat_battery_72, R.drawable.white_stat_battery_73,
            R.drawable.white_stat_battery_74, R.drawable.white_stat_battery_75, R.drawable.white_stat_battery_76, R.drawable.white_stat_battery_77, R.drawable.white_stat_battery_78,
            R.drawable.white_stat_battery_79, R.drawable.white_stat_battery_80, R.drawable.white_stat_battery_81, R.drawable.white_stat_battery_82, R.drawable.white_stat_battery_83,
            R.drawable.white_stat_battery_84, R.drawable.white_stat_battery_85, R.drawable.white_stat_battery_86, R.drawable.white_stat_battery_87, R.drawable.white_stat_battery_88,
            R.drawable.white_stat_battery_89, R.drawable.white_stat_battery_90, R.drawable.white_stat_battery_91, R.drawable.white_stat_battery_92, R.drawable.white_stat_battery_93,
            R.drawable.white_stat_battery_94, R.drawable.white_stat_battery_95, R.drawable.white_stat_battery_96, R.drawable.white_stat_battery_97, R.drawable.white_stat_battery_98,
            R.drawable.white_stat_battery_99, R.drawable.white_stat_battery_100};
    /**
     * Same layout as the white table: index 0 to 100 maps straight to orange_stat_battery_0 to
     * orange_stat_battery_100. Removing or inserting an entry would shift every later level by one
     * image.
     */
    public static final int[] orangeStatIcons = {R.drawable.orange_stat_battery_0, R.drawable.orange_stat_battery_1, R.drawable.orange_stat_battery_2, R.drawable.orange_stat_battery_3, R.drawable.orange_stat_battery_4,
            R.drawable.orange_stat_battery_5, R.drawable.orange_stat_battery_6, R.drawable.orange_stat_battery_7, R.drawable.orange_stat_battery_8, R.drawable.orange_stat_battery_9,
            R.drawable.orange_stat_battery_10, R.drawable.orange_stat_battery_11, R.drawable.orange_stat_battery_12, R.drawable.orange_stat_battery_13, R.drawable.orange_stat_battery_14,
            R.drawable.orange_stat_battery_15, R.drawable.orange_stat_battery_16, R.drawable.orange_stat_battery_17, R.drawable.orange_stat_battery_18, R.drawable.orange_stat_battery_19,
            R.drawable.orange_stat_battery_20, R.drawable.orange_stat_battery_21, R.drawable.orange_stat_battery_22, R.drawable.orange_stat_battery_23, R.drawable.orange_stat_battery_24,
            R.drawable.orange_stat_battery_25, R.drawable.orange_stat_battery_26, R.drawable.orange_stat_battery_27, R.drawable.orange_stat_battery_28, R.drawable.orange_stat_battery_29,
            R.drawable.orange_stat_battery_30, R.drawable.orange_stat_battery_31, R.drawable.orange_stat_battery_32, R.drawable.orange_stat_battery_33, R.drawable.orange_stat_battery_34,
            R.drawable.orange_stat_battery_35, R.drawable.orange_stat_battery_36, R.drawable.orange_stat_battery_37, R.drawable.orange_stat_battery_38, R.drawable.orange_stat_battery_39,
            R.drawable.orange_stat_battery_40, R.drawable.orange_stat_battery_41, R.drawable.orange_stat_battery_42, R.drawable.orange_stat_battery_43, R.drawable.orange_stat_battery_44,
            R.drawable.orange_stat_battery_45, R.drawable.orange_stat_battery_46, R.drawable.orange_stat_battery_47, R.drawable.orange_stat_battery_48, R.drawable.orange_stat_battery_49,
            R.drawable.orange_stat_battery_50, R.drawable.orange_stat_battery_51, R.drawable.orange_stat_battery_52, R.drawable.orange_stat_battery_53, R.drawable.orange_stat_battery_54,
            R.drawable.orange_stat_battery_55, R.drawable.orange_stat_battery_56, R.drawable.orange_stat_battery_57, R.drawable.orange_stat_battery_58, R.drawable.orange_stat_battery_59,
            R.drawable.orange_stat_battery_60, R.drawable.orange_stat_battery_61, R.drawable.orange_stat_battery_62, R.drawable.orange_stat_battery_63, R.drawable.orange_stat_battery_64,
            R.drawable.orange_stat_battery_65, R.drawable.orange_stat_battery_66, R.drawable.orange_stat_battery_67, R.drawable.orange_stat_battery_68, R.drawable.orange_stat_battery_69,
            R.drawable.orange_stat_battery_70, R.drawable.orange_stat_battery_71, R.drawable.orange_stat_battery_72, R.drawable.orange_stat_battery_73, R.drawable.orange_stat_battery_74,
            R.drawable.orange_stat_battery_75, R.drawable.orange_stat_battery_76, R.drawable.orange_stat_battery_77, R.drawable.orange_stat_battery_78, R.drawable.orange_stat_battery_79,
            R.drawable.orange_stat_battery_80, R.drawable.orange_stat_battery_81, R.drawable.orange_stat_battery_82, R.drawable.orange_stat_battery_83, R.drawable.orange_stat_battery_84,
            R.drawable.orange_stat_battery_85, R.drawable.orange_stat_battery_86, R.drawable.orange_stat_battery_87, R.drawable.orange_stat_battery_88, R.drawable.orange_stat_battery_89,
            R.drawable.orange_stat_battery_90, R.drawable.orange_stat_battery_91, R.drawable.orange_stat_battery_92, R.drawable.orange_stat_battery_93, R.drawable.orange_stat_battery_94,
            R.drawable.orange_stat_battery_95, R.drawable.orange_stat_battery_96, R.drawable.orange_stat_battery_97, R.drawable.orange_stat_battery_98, R.drawable.orange_stat_battery_99,
            R.drawable.orange_stat_battery_100};
    /**
     * The uncoloured stat_battery set, again 101 entries where position equals level. A full
     * battery at 100 reads the last element, index 100.
     */
    public static final int[] defaultStatIcons = {R.drawable.stat_battery_0, R.drawable.stat_battery_1, R.drawable.stat_battery_2, R.drawable.stat_battery_3, R.drawable.stat_battery_4, R.drawable.stat_battery_5,
            R.drawable.stat_battery_6, R.drawable.stat_battery_7, R.drawable.stat_battery_8, R.drawable.stat_battery_9, R.drawable.stat_battery_10, R.drawable.stat_battery_11, R.drawable.stat_battery_12,
            R.drawable.stat_battery_13, R.drawable.stat_battery_14, R.drawable.stat_battery_15, R.drawable.stat_battery_16, R.drawable.stat_battery_17, R.drawable.stat_battery_18, R.drawable.stat_battery_19,
            R.drawable.stat_battery_20, R.drawable.stat_battery_21, R.drawable.stat_battery_22, R.drawable.stat_battery_23, R.drawable.stat_battery_24, R.drawable.stat_battery_25, R.drawable.stat_battery_26,
            R.drawable.stat_battery_27, R.drawable.stat_battery_28, R.drawable.stat_battery_29, R.drawable.stat_battery_30, R.drawable.stat_battery_31, R.drawable.stat_battery_32, R.drawable.stat_battery_33,
            R.drawable.stat_battery_34, R.drawable.stat_battery_35, R.drawable.stat_battery_36, R.drawable.stat_battery_37, R.drawable.stat_battery_38, R.drawable.stat_battery_39, R.drawable.stat_battery_40,
            R.drawable.stat_battery_41, R.drawable.stat_battery_42, R.drawable.stat_battery_43, R.drawable.stat_battery_44, R.drawable.stat_battery_45, R.drawable.stat_battery_46, R.drawable.stat_battery_47,
            R.drawable.stat_battery_48, R.drawable.stat_battery_49, R.drawable.stat_battery_50, R.drawable.stat_battery_51, R.drawable.stat_battery_52, R.drawable.stat_battery_53, R.drawable.stat_battery_54,
            R.drawable.stat_battery_55, R.drawable.stat_battery_56, R.drawable.stat_battery_57, R.drawable.stat_battery_58, R.drawable.stat_battery_59, R.drawable.stat_battery_60, R.drawable.stat_battery_61,
            R.drawable.stat_battery_62, R.drawable.stat_battery_63, R.drawable.stat_battery_64, R.drawable.stat_battery_65, R.drawable.stat_battery_66, R.drawable.stat_battery_67, R.drawable.stat_battery_68,
            R.drawable.stat_battery_69, R.drawable.stat_battery_70, R.drawable.stat_battery_71, R.drawable.stat_battery_72, R.drawable.stat_battery_73, R.drawable.stat_battery_74, R.drawable.stat_battery_75,
            R.drawable.stat_battery_76, R.drawable.stat_battery_77, R.drawable.stat_battery_78, R.drawable.stat_battery_79, R.drawable.stat_battery_80, R.drawable.stat_battery_81, R.drawable.stat_battery_82,
            R.drawable.stat_battery_83, R.drawable.stat_battery_84, R.drawable.stat_battery_85, R.drawable.stat_battery_86, R.drawable.stat_battery_87, R.drawable.stat_battery_88, R.drawable.stat_battery_89,
            R.drawable.stat_battery_90, R.drawable.stat_battery_91, R.drawable.stat_battery_92, R.drawable.stat_battery_93, R.drawable.stat_battery_94, R.drawable.stat_battery_95, R.drawable.stat_battery_96,
            R.drawable.stat_battery_97, R.drawable.stat_battery_98, R.drawable.stat_battery_99, R.drawable.stat_battery_100};
    /**
     * Green stat_battery images, 101 entries in ascending order. Level 0 maps to
     * green_stat_battery_0 and level 100 to green_stat_battery_100.
     */
    public static final int[] greenStatIcons = {R.drawable.green_stat_battery_0, R.drawable.green_stat_battery_1, R.drawable.green_stat_battery_2, R.drawable.green_stat_battery_3, R.drawable.green_stat_battery_4,
            R.drawable.green_stat_battery_5, R.drawable.green_stat_battery_6, R.drawable.green_stat_battery_7, R.drawable.green_stat_battery_8, R.drawable.green_stat_battery_9,
            R.drawable.green_stat_battery_10, R.drawable.green_stat_battery_11, R.drawable.green_stat_battery_12, R.drawable.green_stat_battery_13, R.drawable.green_stat_battery_14,
            R.drawable.green_stat_battery_15, R.drawable.green_stat_battery_16, R.drawable.green_stat_battery_17, R.drawable.green_stat_battery_18, R.drawable.green_stat_battery_19,
            R.drawable.green_stat_battery_20, R.drawable.green_stat_battery_21, R.drawable.green_stat_battery_22, R.drawable.green_stat_battery_23, R.drawable.green_stat_battery_24,
            R.drawable.green_stat_battery_25, R.drawable.green_stat_battery_26, R.drawable.green_stat_battery_27, R.drawable.green_stat_battery_28, R.drawable.green_stat_battery_29,
            R.drawable.green_stat_battery_30, R.drawable.green_stat_battery_31, R.drawable.green_stat_battery_32, R.drawable.green_stat_battery_33, R.drawable.green_stat_battery_34,
            R.drawable.green_stat_battery_35, R.drawable.green_stat_battery_36, R.drawable.green_stat_battery_37, R.drawable.green_stat_battery_38, R.drawable.green_stat_battery_39,
            R.drawable.green_stat_battery_40, R.drawable.green_stat_battery_41, R.drawable.green_stat_battery_42, R.drawable.green_stat_battery_43, R.drawable.green_stat_battery_44,
            R.drawable.green_stat_battery_45, R.drawable.green_stat_battery_46, R.drawable.green_stat_battery_47, R.drawable.green_stat_battery_48, R.drawable.green_stat_battery_49,
            R.drawable.green_stat_battery_50, R.drawable.green_stat_battery_51, R.drawable.green_stat_battery_52, R.drawable.green_stat_battery_53, R.drawable.green_stat_battery_54,
            R.drawable.green_stat_battery_55, R.drawable.green_stat_battery_56, R.drawable.green_stat_battery_57, R.drawable.green_stat_battery_58, R.drawable.green_stat_battery_59,
            R.drawable.green_stat_battery_60, R.drawable.green_stat_battery_61, R.drawable.green_stat_battery_62, R.drawable.green_stat_battery_63, R.drawable.green_stat_battery_64,
            R.drawable.green_stat_battery_65, R.drawable.green_stat_battery_66, R.drawable.green_stat_battery_67, R.drawable.green_stat_battery_68, R.drawable.green_stat_battery_69,
            R.drawable.green_stat_battery_70, R.drawable.green_stat_battery_71, R.drawable.green_stat_battery_72, R.drawable.green_stat_battery_73, R.drawable.green_stat_battery_74,
            R.drawable.green_stat_battery_75, R.drawable.green_stat_battery_76, R.drawable.green_stat_battery_77, R.drawable.green_stat_battery_78, R.drawable.green_stat_battery_79,
            R.drawable.green_stat_battery_80, R.drawable.green_stat_battery_81, R.drawable.green_stat_battery_82, R.drawable.green_stat_battery_83, R.drawable.green_stat_battery_84,
            R.drawable.green_stat_battery_85, R.drawable.green_stat_battery_86, R.drawable.green_stat_battery_87, R.drawable.green_stat_battery_88, R.drawable.green_stat_battery_89,
            R.drawable.green_stat_battery_90, R.drawable.green_stat_battery_91, R.drawable.green_stat_battery_92, R.drawable.green_stat_battery_93, R.drawable.green_stat_battery_94,
            R.drawable.green_stat_battery_95, R.drawable.green_stat_battery_96, R.drawable.green_stat_battery_97, R.drawable.green_stat_battery_98, R.drawable.green_stat_battery_99,
            R.drawable.green_stat_battery_100};
    /**
     * Follows the same index rule with the blue_battery_status images: level 42 reads
     * blue_battery_status_42. This table also has exactly 101 entries, so length - 1 is 100.
     */
    public static final int[] blueStatusIcons = {R.drawable.blue_battery_status_0, R.drawable.blue_battery_status_1, R.drawable.blue_battery_status_2, R.drawable.blue_battery_status_3, R.drawable.blue_battery_status_4,
            R.drawable.blue_battery_status_5, R.drawable.blue_battery_status_6, R.drawable.blue_battery_status_7, R.drawable.blue_battery_status_8, R.drawable.blue_battery_status_9,
            R.drawable.blue_battery_status_10, R.drawable.blue_battery_status_11, R.drawable.blue_battery_status_12, R.drawable.blue_battery_status_13, R.drawable.blue_battery_status_14,
            R.drawable.blue_battery_status_15, R.drawable.blue_battery_status_16, R.drawable.blue_battery_status_17, R.drawable.blue_battery_status_18, R.drawable.blue_battery_status_19,
            R.drawable.blue_battery_status_20, R.drawable.blue_battery_status_21, R.drawable.blue_battery_status_22, R.drawable.blue_battery_status_23, R.drawable.blue_battery_status_24,
            R.drawable.blue_battery_status_25, R.drawable.blue_battery_status_26, R.drawable.blue_battery_status_27, R.drawable.blue_battery_status_28, R.drawable.blue_battery_status_29,
            R.drawable.blue_battery_status_30, R.drawable.blue_battery_status_31, R.drawable.blue_battery_status_32, R.drawable.blue_battery_status_33, R.drawable.blue_battery_status_34,
            R.drawable.blue_battery_status_35, R.drawable.blue_battery_status_36, R.drawable.blue_battery_status_37, R.drawable.blue_battery_status_38, R.drawable.blue_battery_status_39,
            R.drawable.blue_battery_status_40, R.drawable.blue_battery_status_41, R.drawable.blue_battery_status_42, R.drawable.blue_battery_status_43, R.drawable.blue_battery_status_44,
            R.drawable.blue_battery_status_45, R.drawable.blue_battery_status_46, R.drawable.blue_battery_status_47, R.drawable.blue_battery_status_48, R.drawable.blue_battery_status_49,
            R.drawable.blue_battery_status_50, R.drawable.blue_battery_status_51, R.drawable.blue_battery_status_52, R.drawable.blue_battery_status_53, R.drawable.blue_battery_status_54,
            R.drawable.blue_battery_status_55, R.drawable.blue_battery_status_56, R.drawable.blue_battery_status_57, R.drawable.blue_battery_status_58, R.drawable.blue_battery_status_59,
            R.drawable.blue_battery_status_60, R.drawable.blue_battery_status_61, R.drawable.blue_battery_status_62, R.drawable.blue_battery_status_63, R.drawable.blue_battery_status_64,
            R.drawable.blue_battery_status_65, R.drawable.blue_battery_status_66, R.drawable.blue_battery_status_67, R.drawable.blue_battery_status_68, R.drawable.blue_battery_status_69,
            R.drawable.blue_battery_status_70, R.drawable.blue_battery_status_71, R.drawable.blue_battery_status_72, R.drawable.blue_battery_status_73, R.drawable.blue_battery_status_74,
            R.drawable.blue_battery_status_75, R.drawable.blue_battery_status_76, R.drawable.blue_battery_status_77, R.drawable.blue_battery_status_78, R.drawable.blue_battery_status_79,
            R.drawable.blue_battery_status_80, R.drawable.blue_battery_status_81, R.drawable.blue_battery_status_82, R.drawable.blue_battery_status_83, R.drawable.blue_battery_status_84,
            R.drawable.blue_battery_status_85, R.drawable.blue_battery_status_86, R.drawable.blue_battery_status_87, R.drawable.blue_battery_status_88, R.drawable.blue_battery_status_89,
            R.drawable.blue_battery_status_90, R.drawable.blue_battery_status_91, R.drawable.blue_battery_status_92, R.drawable.blue_battery_status_93, R.drawable.blue_battery_status_94,
            R.drawable.blue_battery_status_95, R.drawable.blue_battery_status_96, R.drawable.blue_battery_status_97, R.drawable.blue_battery_status_98, R.drawable.blue_battery_status_99,
            R.drawable.blue_battery_status_100};
    /**
     * A 101-entry table whose element i is the digit image numbered i. A level can be shown by
     * indexing it directly, as long as it lies within 0 to 100.
     */
    public static final int[] helloKittyDigitIcons = {R.drawable.hello_kitty_digit_0, R.drawable.hello_kitty_digit_1, R.drawable.hello_kitty_digit_2, R.drawable.hello_kitty_digit_3, R.drawable.hello_kitty_digit_4,
            R.drawable.hello_kitty_digit_5, R.drawable.hello_kitty_digit_6, R.drawable.hello_kitty_digit_7, R.drawable.hello_kitty_digit_8, R.drawable.hello_kitty_digit_9,
            R.drawable.hello_kitty_digit_10, R.drawable.hello_kitty_digit_11, R.drawable.hello_kitty_digit_12, R.drawable.hello_kitty_digit_13, R.drawable.hello_kitty_digit_14,
            R.drawable.hello_kitty_digit_15, R.drawable.hello_kitty_digit_16, R.drawable.hello_kitty_digit_17, R.drawable.hello_kitty_digit_18, R.drawable.hello_kitty_digit_19,
            R.drawable.hello_kitty_digit_20, R.drawable.hello_kitty_digit_21, R.drawable.hello_kitty_digit_22, R.drawable.hello_kitty_digit_23, R.drawable.hello_kitty_digit_24,
            R.drawable.hello_kitty_digit_25, R.drawable.hello_kitty_digit_26, R.drawable.hello_kitty_digit_27, R.drawable.hello_kitty_digit_28, R.drawable.hello_kitty_digit_29,
            R.drawable.hello_kitty_digit_30, R.drawable.hello_kitty_digit_31, R.drawable.hello_kitty_digit_32, R.drawable.hello_kitty_digit_33, R.drawable.hello_kitty_digit_34,
            R.drawable.hello_kitty_digit_35, R.drawable.hello_kitty_digit_36, R.drawable.hello_kitty_digit_37, R.drawable.hello_kitty_digit_38, R.drawable.hello_kitty_digit_39,
            R.drawable.hello_kitty_digit_40, R.drawable.hello_kitty_digit_41, R.drawable.hello_kitty_digit_42, R.drawable.hello_kitty_digit_43, R.drawable.hello_kitty_digit_44,
            R.drawable.hello_kitty_digit_45, R.drawable.hello_kitty_digit_46, R.drawable.hello_kitty_digit_47, R.drawable.hello_kitty_digit_48, R.drawable.hello_kitty_digit_49,
            R.drawable.hello_kitty_digit_50, R.drawable.hello_kitty_digit_51, R.drawable.hello_kitty_digit_52, R.drawable.hello_kitty_digit_53, R.drawable.hello_kitty_digit_54,
            R.drawable.hello_kitty_digit_55, R.drawable.hello_kitty_digit_56, R.drawable.hello_kitty_digit_57, R.drawable.hello_kitty_digit_58, R.drawable.hello_kitty_digit_59,
            R.drawable.hello_kitty_digit_60, R.drawable.hello_kitty_digit_61, R.drawable.hello_kitty_digit_62, R.drawable.hello_kitty_digit_63, R.drawable.hello_kitty_digit_64,
            R.drawable.hello_kitty_digit_65, R.drawable.hello_kitty_digit_66, R.drawable.hello_kitty_digit_67, R.drawable.hello_kitty_digit_68, R.drawable.hello_kitty_digit_69,
            R.drawable.hello_kitty_digit_70, R.drawable.hello_kitty_digit_71, R.drawable.hello_kitty_digit_72, R.drawable.hello_kitty_digit_73, R.drawable.hello_kitty_digit_74,
            R.drawable.hello_kitty_digit_75, R.drawable.hello_kitty_digit_76, R.drawable.hello_kitty_digit_77, R.drawable.hello_kitty_digit_78, R.drawable.hello_kitty_digit_79,
            R.drawable.hello_kitty_digit_80, R.drawable.hello_kitty_digit_81, R.drawable.hello_kitty_digit_82, R.drawable.hello_kitty_digit_83, R.drawable.hello_kitty_digit_84,
            R.drawable.hello_kitty_digit_85, R.drawable.hello_kitty_digit_86, R.drawable.hello_kitty_digit_87, R.drawable.hello_kitty_digit_88, R.drawable.hello_kitty_digit_89,
            R.drawable.hello_kitty_digit_90, R.drawable.hello_kitty_digit_91, R.drawable.hello_kitty_digit_92, R.drawable.hello_kitty_digit_93, R.drawable.hello_kitty_digit_94,
            R.drawable.hello_kitty_digit_95, R.drawable.hello_kitty_digit_96, R.drawable.hello_kitty_digit_97, R.drawable.hello_kitty_digit_98, R.drawable.hello_kitty_digit_99,
            R.drawable.hello_kitty_digit_100};
    /**
     * The seventh table with this layout: green_battery_0 through green_battery_100, one per
     * level. Any new table that is meant to be swapped with these needs the same 101 ascending
     * entries.
     */
    public static final int[] greenBatteryIcons = {R.drawable.green_battery_0, R.drawable.green_battery_1, R.drawable.green_battery_2, R.drawable.green_battery_3,
            R.drawable.green_battery_4, R.drawable.green_battery_5, R.drawable.green_battery_6, R.drawable.green_battery_7, R.drawable.green_battery_8, R.drawable.green_battery_9, R.drawable.green_battery_10,
            R.drawable.green_battery_11, R.drawable.green_battery_12, R.drawable.green_battery_13, R.drawable.green_battery_14, R.drawable.green_battery_15, R.drawable.green_battery_16, R.drawable.green_battery_17,
            R.drawable.green_battery_18, R.drawable.green_battery_19, R.drawable.green_battery_20, R.drawable.green_battery_21, R.drawable.green_battery_22, R.drawable.green_battery_23, R.drawable.green_battery_24,
            R.drawable.green_battery_25, R.drawable.green_battery_26, R.drawable.green_battery_27, R.drawable.green_battery_28, R.drawable.green_battery_29, R.drawable.green_battery_30, R.drawable.green_battery_31,
            R.drawable.green_battery_32, R.drawable.green_battery_33, R.drawable.green_battery_34, R.drawable.green_battery_35, R.drawable.green_battery_36, R.drawable.green_battery_37, R.drawable.green_battery_38,
            R.drawable.green_battery_39, R.drawable.green_battery_40, R.drawable.green_battery_41, R.drawable.green_battery_42, R.drawable.green_battery_43, R.drawable.green_battery_44, R.drawable.green_battery_45,
            R.drawable.green_battery_46, R.drawable.green_battery_47, R.drawable.green_battery_48, R.drawable.green_battery_49, R.drawable.green_battery_50, R.drawable.green_battery_51, R.drawable.green_battery_52,
            R.drawable.green_battery_53, R.drawable.green_battery_54, R.drawable.green_battery_55, R.drawable.green_battery_56, R.drawable.green_battery_57, R.drawable.green_battery_58, R.drawable.green_battery_59,
            R.drawable.green_battery_60, R.drawable.green_battery_61, R.drawable.green_battery_62, R.drawable.green_battery_63, R.drawable.green_battery_64, R.drawable.green_battery_65, R.drawable.green_battery_66,
            R.drawable.green_battery_67, R.drawable.green_battery_68, R.drawable.green_battery_69, R.drawable.green_battery_70, R.drawable.green_battery_71, R.drawable.green_battery_72, R.drawable.green_battery_73,
            R.drawable.green_battery_74, R.drawable.green_battery_75, R.drawable.green_battery_76, R.drawable.green_battery_77, R.drawable.green_battery_78, R.drawable.green_battery_79, R.drawable.green_battery_80,
            R.drawable.green_battery_81, R.drawable.green_battery_82, R.drawable.green_battery_83, R.drawable.green_battery_84, R.drawable.green_battery_85, R.drawable.green_battery_86, R.drawable.green_battery_87,
            R.drawable.green_battery_88, R.drawable.green_battery_89, R.drawable.green_battery_90, R.drawable.green_battery_91, R.drawable.green_battery_92, R.drawable.green_battery_93, R.drawable.green_battery_94,
            R.drawable.green_battery_95, R.drawable.green_battery_96, R.drawable.green_battery_97, R.drawable.green_battery_98, R.drawable.green_battery_99, R.drawable.green_battery_100};

	/**
	 * Starts false. It is declared apart from the other switches, but it follows the same plain
	 * static rules.
	 */
	public static boolean limitIO = false;
	/**
	 * Starts false; its saved value, if any, is looked up with showHiddenFeatureKey on the next
	 * line.
	 */
	public static boolean showHiddenFeature = false;
	public static String showHiddenFeatureKey = "ShowHiddenFeature";

	/**
	 * The Wi-Fi scan interval in seconds, saved under "WiFiInterval".
	 */
	public static int wifiInterval = 15;

	/**
	 * Whether the Wi-Fi scan interval is applied, saved under "RunWiFiInterval".
	 */
	public static boolean runWifiInterval = true;

	/**
	 * The Cloud, CloudDefence, RunBoot and FreeMemory switches of the settings screen, saved
	 * under those keys (the last under freeMemoryKey).
	 */
	public static boolean cloud = true;
	/**
	 * Starts true, like cloud above it, so both of these switches begin enabled in a fresh
	 * process.
	 */
	public static boolean cloudDefence = true;
	/**
	 * Starts false, so this switch is off until a saved value or other code sets it to true.
	 */
	public static boolean runBoot = false;
	/**
	 * Starts false; its value is paired with freeMemoryKey declared among the keys near the top of
	 * the class.
	 */
	public static boolean freeMemory = false;

}
