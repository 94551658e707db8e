/*
 * Shared constants for the app: font file paths, web endpoint URLs, action strings, fragment tags
 * and short action codes. Every endpoint URL except LIVE_DETAILS_URL has a matching integer ID
 * constant declared just before it.
 */
package com.pritatix.utils;

/**
 * Holds only static fields; nothing here is computed at runtime.
 */
public class Constants {
    /**
     * These are relative paths under a fonts folder. The code that loads them decides what they
     * are resolved against.
     */
    public static final String FONT_MONT_MEDIUM = "fonts/montserrat_medium.ttf";
    public static final String FONT_MONT_LIGHT = "fonts/montserrat_light.ttf";
    public static final String FONT_MONT_REGULAR = "fonts/montserrat_regular.ttf";
    public static final String FONT_MONT_SEMI_BOLD = "fonts/montserrat_semibold.ttf";
    /**
     * Each endpoint ID sits directly above its URL. The IDs run from 111 to 134, skipping 112 and
     * 130, and no two are equal, so any code that keys on them can tell the endpoints apart.
     */
    public static final int app_version_api_id = 111;
    /**
     * Every endpoint URL begins with the BASH_PATH prefix followed by a script name. Changing the
     * host means editing each full string as well as BASH_PATH.
     */
    public static final String app_version_api = "https://www.event-portal.example/MobileAPI/version_check.php";
    public static final int DelegateArea_URl_ID = 113;
    public static final String DelegateArea_URl = "https://www.event-portal.example/MobileAPI/areaofinterest.php";
    public static final int DelegateAreaList_URl_ID = 114;
    /**
     * Ends with "?", so query parameters are meant to be appended directly to this string.
     */
    public static final String DelegateAreaList_URl = "https://www.event-portal.example/MobileAPI/delegatelist.php?";
    public static final int ForgotPassword_URL_ID = 115;
    /**
     * The %d placeholder has to be filled through a format call with an integral argument before
     * the URL is used.
     */
    public static final String ForgotPassword_URL = "https://www.event-portal.example/MobileAPI/forgot.php?username=%d";
    public static final int Get_Question_URL_ID = 116;
    public static final String Get_Question_URL = "https://www.event-portal.example/MobileAPI/question.php";
    public static final int Business_Card_Url_ID = 117;
    public static final String Business_Card_URL = "https://www.event-portal.example/MobileAPI/businesscard.php";
    public static final int List_business_card_URL_ID = 118;
    public static final String List_business_card_URL = "https://www.event-portal.example/MobileAPI/businesscard_list.php";
    public static final int CHAT_API_URL_ID = 119;
    public static final String CHAT_API_URL = "https://www.event-portal.example/MobileAPI/chat.php";
    public static final int CHAT_PAGING_URL_ID = 120;
    public static final String CHAT_PAGING_URL = "https://www.event-portal.example/MobileAPI/chat_paging.php";
    public static final int CHAT_RECENT_URL_ID = 121;
    public static final String CHAT_RECENT_URL = "https://www.event-portal.example/MobileAPI/chat_members.php";
    public static final int DELETE_CHAT_URL_ID = 122;
    public static final String DELETE_CHAT_URL = "https://www.event-portal.example/MobileAPI/chat_delete.php";
    public static final int LOGOUT_URL_ID = 123;
    public static final String LOGOUT_URL = "https://www.event-portal.example/MobileAPI/logout.php";
    public static final int SCHEDULE_URL_ID = 124;
    public static final String SCHEDULE_URL = "https://www.event-portal.example/MobileAPI/schedule.php";
    public static final int BUSINESS_CARD_REQUEST_URL_ID = 125;
    public static final String BUSINESS_CARD_REQUEST_URL = "https://www.event-portal.example/MobileAPI/businesscard_req_list.php";
    public static final int BUSINESS_CARD_ACCEPT_URL_ID = 126;
    public static final String BUSINESS_CARD_ACCEPT_URL = "https://www.event-portal.example/MobileAPI/businesscard_accept.php";
    public static final int BUSINESS_CARD_REMOVE_URL_ID = 127;
    public static final String BUSINESS_CARD_REMOVE_URL = "https://www.event-portal.example/MobileAPI/businesscard_remove.php";
    public static final int USERDETAILS_URL_ID = 128;
    public static final String USERDETAILS_URL = "https://www.event-portal.example/MobileAPI/userdetail.php";
    public static final int DELETE_CHAT_MEMBERS_URL_ID = 129;
    public static final String DELETE_CHAT_MEMBERS_URL = "https://www.event-portal.example/MobileAPI/chat_history_delete.php";
    public static final int DELEGATE_REQUEST_URL_ID = 131;
    public static final String DELEGATE_REQUEST_URL = "https://www.event-portal.example/MobileAPI/delegate_request.php";
    public static final int DELEGATE_LIST_URL_ID = 132;
    public static final String DELEGATE_LIST_URL = "https://www.event-portal.example/MobileAPI/delegate_request_list.php";
    public static final int QUESTION_DATA_ANSWER_URL_ID = 133;
    public static final String QUESTION_DATA_ANSWER_URL = "https://www.event-portal.example/MobileAPI/answer.php";
    public static final int Login_UNIQUE_URl_ID = 134;
    public static final String Login_UNIQUE_URl = "https://www.event-portal.example/MobileAPI/loginUniqueId.php";
    /**
     * Has no paired ID, and its query parameter is fixed in the string rather than supplied by a
     * caller.
     */
    public static final String LIVE_DETAILS_URL = "https://www.event-portal.example/MobileAPI/live_detail.php?id=4";
    /**
     * The value 101 lies outside the 111–134 range used by the endpoint IDs.
     */
    public static final int CAMERA_PERMISSION_ID = 101;
    /**
     * The shared prefix of the endpoint URLs above.
     */
    public static final String BASH_PATH = "https://www.event-portal.example/MobileAPI/";
    /**
     * ZERO and BLANK_STRING are named literals for zero and the empty string.
     */
    public static final int ZERO = 0;
    public static final String BLANK_STRING = "";
    /**
     * These action strings carry the package namespace as a prefix. Senders and receivers must
     * both use these constants so the strings match exactly.
     */
    public static final String ACTION_MESSAGE = "com.pritatix.ACTION_MESSAGE";
    public static final String ACTION_UPDATE_UNREAD_MSG_COUNT = "com.pritatix.ACTION_UPDATE_UNREAD_MSG_COUNT";
    public static final String ACTION_CHAT_MESSAGE = "com.pritatix.ACTION_ACTION_CHAT_MESSAGE";
    public static final String ACTION_OPEN_TAMILNADU_ACTIVITY = "com.pritatix.ACTION_OPEN_TAMILNADU_ACTIVITY";
    public static final String ACTION_OPEN_RECENT_CHAT_SCREEN = "com.pritatix.ACTION_OPEN_RECENT_CHAT_SCREEN";


    /**
     * The fragment tags are public static but not final, so any code can reassign them at runtime,
     * and every reader then sees the new value.
     */
    public static String FRAGMENT_QR_CODE_FRAGMENT = "QRCodeFragment";
    public static String FRAGMENT_HOME = "HomeFragment";
    public static String FRAGMENT_SEARCHDELEGATE = "SearchDelegate";
    public static String FRAGMENT_MAPFRAGMENT = "MapFragment";
    public static String FRAGMENT_LOGIN = "LoginFragment";
    public static String FRAGMENT_REGISTRATION = "RegistrationFragment";
    public static String FRAGMENT_CONTACT = "ContactFragment";
    public static String FRAGMENT_SOCIAL = "SocialFragment";
    public static String FRAGMENT_SCHEDULE = "ScheduleFragment";
    public static String FRAGMENT_PRESS = "PressFragment";
    public static String FRAGMENT_LIVE = "LiveFragment";
    public static String FRAGMENT_NOTIFICATION = "NotificationFragment";
    public static String FRAGMENT_TABSFRAGMENT = "TabsFragment";
    public static String FRAGMENT_BARCODE = "BarcodeFragment";
    public static String FRAGMENT_DELIGATE = "DeligateFragment";
    public static String FRAGMENT_DELIGATELIST = "DeligateFragmentList";
    public static String FRAGMENT_WEB = "WebFragment";
    public static String FRAGMENT_BUSINESSCARDS = "BusinessCardsFragment";
    public static String FRAGMENT_CHAT_RECENT = "ChatRecentFragment";
    public static String FRAGMENT_CHAT = "ChatFragment";
    public static String FRAGMENT_BUSINESSCARD_REQUEST = "BusinessCardFragment";
    public static String FRAGMENT_DELEGATEPROFILE = "delegateProfileFragment";
    public static String FRAGMENT_DELEGATE_LIST = "DelegateListFragment";

    /**
     * The short action codes are also non-final. Each value is distinct, so they can be compared
     * with equals to tell the actions apart.
     */
    public static String SEARCH_DELEGATE_ACTION = "SD";
    public static String LIVE_STREAM = "LS";
    public static String LOGOUT_ACTION = "LG";
    public static String BUSINESS_CARD_ACTION = "BC";
    public static String CHAT_ACTION = "CH";
    public static String BUSINESS_CARD_REQUEST_ACTION = "BCR";
    public static String DELEGATE_REQUEST_ACTION = "DR";
    public static String MYPROFILE_ACTION = "MP";
}
