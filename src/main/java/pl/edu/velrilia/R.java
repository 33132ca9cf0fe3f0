package pl.edu.velrilia;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int background = 2131034141;

    public static int highlightBackground = 2131034176;

    public static int textColor = 2131034214;

    public static int textSecondaryColor = 2131034215;

    public static int textTertiaryColor = 2131034216;
  }

  public static final class drawable {
    private drawable() {}

    public static int android12branding = 2131165264;

    public static int android12splash = 2131165265;

    public static int android12splash_alt = 2131165266;

    public static int android12splash_alt2 = 2131165267;

    public static int background = 2131165268;

    public static int background_gray_circle = 2131165269;

    public static int branding = 2131165270;

    public static int ic_attendances = 2131165284;

    public static int ic_chevron_left = 2131165291;

    public static int ic_chevron_right = 2131165292;

    public static int ic_exam = 2131165293;

    public static int ic_grades = 2131165294;

    public static int ic_homework = 2131165295;

    public static int ic_launcher_foreground = 2131165296;

    public static int ic_lesson_completed = 2131165297;

    public static int ic_lesson_completed_dark_theme = 2131165298;

    public static int ic_lucky_number = 2131165299;

    public static int ic_meetings = 2131165300;

    public static int ic_messages = 2131165301;

    public static int ic_notes = 2131165302;

    public static int ic_notification = 2131165303;

    public static int ic_payments = 2131165304;

    public static int ic_plan = 2131165305;

    public static int ic_school_announcements = 2131165306;

    public static int launch_background = 2131165307;

    public static int lesson_completed = 2131165308;

    public static int splash = 2131165323;

    public static int splash_alt = 2131165324;

    public static int splash_alt2 = 2131165325;

    public static int widget_messages_preview = 2131165348;

    public static int widget_notifications_preview = 2131165349;

    public static int widget_plan_preview = 2131165350;
  }

  public static final class id {
    private id() {}

    public static int lessonImage = 2131230865;

    public static int lessonLayout = 2131230866;

    public static int lessonNameText = 2131230867;

    public static int lessonPositionText = 2131230868;

    public static int lessonTimeSlotText = 2131230869;

    public static int messageItemContent = 2131230879;

    public static int messageItemDate = 2131230880;

    public static int messageItemTime = 2131230881;

    public static int messageItemTitle = 2131230882;

    public static int messageLayout = 2131230883;

    public static int messagePersonLetterBackground = 2131230884;

    public static int messagePersonLetterText = 2131230885;

    public static int notificationDescription = 2131230891;

    public static int notificationImage = 2131230892;

    public static int notificationImageBackground = 2131230893;

    public static int notificationInfo = 2131230894;

    public static int notificationLayout = 2131230895;

    public static int widgetLessonPlanDateText = 2131231011;

    public static int widgetLessonPlanErrorText = 2131231012;

    public static int widgetLessonPlanList = 2131231013;

    public static int widgetLessonPlanText = 2131231014;

    public static int widgetLessonPlanToolbar = 2131231015;

    public static int widgetLessonPlanUserText = 2131231016;

    public static int widgetMessageErrorText = 2131231017;

    public static int widgetMessageList = 2131231018;

    public static int widgetMessageNewButton = 2131231019;

    public static int widgetMessagesText = 2131231020;

    public static int widgetMessagesToolbar = 2131231021;

    public static int widgetMessagesUserText = 2131231022;

    public static int widgetMinusDayButton = 2131231023;

    public static int widgetNotificationErrorText = 2131231024;

    public static int widgetNotificationList = 2131231025;

    public static int widgetNotificationsText = 2131231026;

    public static int widgetNotificationsToolbar = 2131231027;

    public static int widgetNotificationsUserText = 2131231028;

    public static int widgetPlusDayButton = 2131231029;
  }

  public static final class layout {
    private layout() {}

    public static int activity_new_message_click_widget = 2131427357;

    public static int item_lesson_widget = 2131427366;

    public static int item_message_widget = 2131427367;

    public static int item_notification_widget = 2131427368;

    public static int widget_lesson_plan = 2131427402;

    public static int widget_messages = 2131427403;

    public static int widget_notifications = 2131427404;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131558400;

    public static int ic_launcher_alt = 2131558401;

    public static int ic_launcher_demeter = 2131558402;

    public static int ic_launcher_round = 2131558403;

    public static int ic_launcher_round_alt = 2131558404;

    public static int ic_launcher_round_demeter = 2131558405;

    public static int ic_launcher_round_skytale = 2131558406;

    public static int ic_launcher_sandbox = 2131558407;

    public static int ic_launcher_skytale = 2131558408;
  }

  public static final class raw {
    private raw() {}

    public static int certum = 2131623936;

    public static int certum_root = 2131623937;

    public static int eduvulcan = 2131623938;

    public static int keep = 2131623939;
  }

  public static final class string {
    private string() {}

    public static int com_google_firebase_crashlytics_mapping_file_id = 2131689508;

    public static int default_web_client_id = 2131689511;

    public static int firebase_database_url = 2131689517;

    public static int gcm_defaultSenderId = 2131689518;

    public static int google_api_key = 2131689519;

    public static int google_app_id = 2131689520;

    public static int google_crash_reporting_api_key = 2131689521;

    public static int google_storage_bucket = 2131689522;

    public static int project_id = 2131689541;

    public static int today = 2131689547;

    public static int tomorrow = 2131689548;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2131755013;

    public static int LaunchTheme = 2131755172;

    public static int NormalTheme = 2131755173;

    public static int Theme_Transparent = 2131755310;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 2131886082;

    public static int widget_messages_info = 2131886084;

    public static int widget_notifications_info = 2131886085;

    public static int widget_plan_info = 2131886086;
  }
}
