package com.valdetix.dormivox;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 0x7f050021;

    public static int darkRed = 0x7f05002a;

    public static int eventGreen = 0x7f050031;

    public static int purple_200 = 0x7f05004c;

    public static int purple_500 = 0x7f05004d;

    public static int purple_700 = 0x7f05004e;

    public static int teal_200 = 0x7f05005b;

    public static int teal_700 = 0x7f05005c;

    public static int white = 0x7f05005f;

    private color() {}
  }

  public static final class drawable {
    public static int ic_close = 0x7f070058;

    public static int ic_launcher = 0x7f070059;

    public static int ic_launcher_background = 0x7f07005a;

    public static int ic_launcher_foreground = 0x7f07005b;

    public static int ic_launcher_round = 0x7f07005c;

    public static int landsc = 0x7f07005d;

    public static int shape_round_bg = 0x7f07006a;

    public static int shape_transparent = 0x7f07006b;

    private drawable() {}
  }

  public static final class id {
    public static int Layout_alarm_settings = 0x7f080003;

    public static int Layout_ring_settings = 0x7f080004;

    public static int Layout_short_settings = 0x7f080005;

    public static int Layout_stats_settings = 0x7f080006;

    public static int Layout_stats_settings_text = 0x7f080007;

    public static int Thres_Peak = 0x7f08000b;

    public static int Thres_Peak_seekbar = 0x7f08000c;

    public static int about = 0x7f08000d;

    public static int action_settings = 0x7f08003f;

    public static int alarm_delay = 0x7f080044;

    public static int alarm_delay_seekbar = 0x7f080045;

    public static int alarm_isPause = 0x7f080046;

    public static int audioFileName = 0x7f08004a;

    public static int audio_canvas = 0x7f08004b;

    public static int btnPause = 0x7f08004f;

    public static int btnPlay = 0x7f080050;

    public static int btnRescan = 0x7f080051;

    public static int btnStop = 0x7f080052;

    public static int btn_zoom_minus = 0x7f080053;

    public static int btn_zoom_plus = 0x7f080054;

    public static int buttonBestaetigen = 0x7f080055;

    public static int closeButton = 0x7f08005b;

    public static int confirm = 0x7f08005d;

    public static int cooldownInput = 0x7f080060;

    public static int cooldownInput_seekbar = 0x7f080061;

    public static int data_info = 0x7f080064;

    public static int data_info2 = 0x7f080065;

    public static int delete_cache = 0x7f080068;

    public static int delete_records_7d = 0x7f080069;

    public static int delete_stats_7d = 0x7f08006a;

    public static int deviceListView = 0x7f08006b;

    public static int dialogLayout = 0x7f08006c;

    public static int durationAudio = 0x7f08006f;

    public static int durationAudio_seekbar = 0x7f080070;

    public static int durationTres = 0x7f080071;

    public static int durationTres_seekbar = 0x7f080072;

    public static int eventContentText = 0x7f080075;

    public static int eventListLayout = 0x7f080076;

    public static int feedback = 0x7f080079;

    public static int info = 0x7f080083;

    public static int layout_bluetooth = 0x7f080085;

    public static int layout_bluetooth_device = 0x7f080086;

    public static int layout_bluetooth_h2 = 0x7f080087;

    public static int layout_bluetooth_h3 = 0x7f080088;

    public static int layout_bluetooth_h4 = 0x7f080089;

    public static int layout_bluetooth_main = 0x7f08008a;

    public static int layout_bluetooth_reconnect = 0x7f08008b;

    public static int layout_bluetooth_remove_device = 0x7f08008c;

    public static int layout_bluetooth_select_device = 0x7f08008d;

    public static int layout_bluetooth_settings = 0x7f08008e;

    public static int layout_bluetooth_stop = 0x7f08008f;

    public static int layout_monitoring_isPause = 0x7f080090;

    public static int layout_scroll_content = 0x7f080091;

    public static int mainButton = 0x7f080096;

    public static int mainLayout = 0x7f080097;

    public static int maintenance = 0x7f080098;

    public static int monitoring_isPause = 0x7f08009b;

    public static int my_toolbar = 0x7f08009d;

    public static int playRingtoneButton = 0x7f0800a7;

    public static int progressBarScan = 0x7f0800a8;

    public static int radio20 = 0x7f0800ac;

    public static int radio5 = 0x7f0800ad;

    public static int radio60 = 0x7f0800ae;

    public static int radioAlarmNone = 0x7f0800af;

    public static int radioAlarmTone = 0x7f0800b0;

    public static int radioGroupAlarmType = 0x7f0800b1;

    public static int radioGroupAlarmType_layout = 0x7f0800b2;

    public static int radioHigh = 0x7f0800b3;

    public static int radioLow = 0x7f0800b4;

    public static int radioMedium = 0x7f0800b5;

    public static int radioSystemTone = 0x7f0800b6;

    public static int recordingStatusText = 0x7f0800b7;

    public static int records = 0x7f0800b8;

    public static int records_length_max = 0x7f0800b9;

    public static int records_length_max_seekbar = 0x7f0800ba;

    public static int ring_length_group = 0x7f0800bd;

    public static int ring_length_group_layout = 0x7f0800be;

    public static int ringtoneLengthInput = 0x7f0800bf;

    public static int ringtoneLengthInput_seekbar = 0x7f0800c0;

    public static int ringtoneNameText = 0x7f0800c1;

    public static int rootLayout = 0x7f0800c2;

    public static int scrollRoot = 0x7f0800c6;

    public static int seekBar = 0x7f0800d2;

    public static int selectRingtoneButton = 0x7f0800d3;

    public static int short_settings_alarm = 0x7f0800d5;

    public static int short_settings_limit = 0x7f0800d6;

    public static int short_settings_set_all = 0x7f0800d7;

    public static int short_settings_set_all_layout = 0x7f0800d8;

    public static int short_settings_type = 0x7f0800d9;

    public static int stats = 0x7f0800e4;

    public static int statsCanvasLayout = 0x7f0800e5;

    public static int statsText = 0x7f0800e6;

    public static int statsText_right = 0x7f0800e7;

    public static int stats_extended = 0x7f0800e8;

    public static int switchBackground = 0x7f0800eb;

    public static int switchBluetooth = 0x7f0800ec;

    public static int switchDarkMode = 0x7f0800ed;

    public static int switch_Start_Stats = 0x7f0800ee;

    public static int switch_alarm_settings = 0x7f0800ef;

    public static int switch_bluetooth_settings = 0x7f0800f0;

    public static int switch_ring_settings = 0x7f0800f1;

    public static int switch_short_settings = 0x7f0800f2;

    public static int switch_stats_settings = 0x7f0800f3;

    public static int text_delete = 0x7f080106;

    public static int text_main = 0x7f080107;

    public static int thresholdInput = 0x7f080108;

    public static int thresholdInput_seekbar = 0x7f080109;

    public static int tv_zoom = 0x7f080110;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 0x7f0b001c;

    public static int dialog_ask_ok = 0x7f0b001e;

    public static int dialog_audio_player = 0x7f0b001f;

    public static int dialog_bluetooth_devices = 0x7f0b0020;

    public static int dialog_event_info = 0x7f0b0021;

    public static int dialog_maintenance = 0x7f0b0022;

    public static int dialog_records = 0x7f0b0023;

    public static int dialog_settings = 0x7f0b0024;

    public static int dialog_stats = 0x7f0b0025;

    public static int dialog_stats_extended = 0x7f0b0026;

    private layout() {}
  }

  public static final class menu {
    public static int main_menu = 0x7f0c0000;

    private menu() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_foreground = 0x7f0d0001;

    public static int ic_launcher_round = 0x7f0d0002;

    private mipmap() {}
  }

  public static final class string {
    public static int abbrechen = 0x7f0e0000;

    public static int alarm_delay = 0x7f0e001c;

    public static int alarm_per_hour = 0x7f0e001d;

    public static int amplitude_erreicht_thres = 0x7f0e001e;

    public static int anzahl = 0x7f0e0020;

    public static int app_name = 0x7f0e0021;

    public static int aufnahme_lauft = 0x7f0e0022;

    public static int aufnahme_status_bereit = 0x7f0e0023;

    public static int average_measuring = 0x7f0e0024;

    public static int average_post_alarm = 0x7f0e0025;

    public static int average_pre_alarm = 0x7f0e0026;

    public static int average_total = 0x7f0e0027;

    public static int bitte_akku = 0x7f0e0028;

    public static int bitte_klingelton_auswahlen = 0x7f0e0029;

    public static int cooldown_alarm = 0x7f0e002a;

    public static int cooldown_sec = 0x7f0e002b;

    public static int data = 0x7f0e002c;

    public static int datei_gespeichert = 0x7f0e002d;

    public static int datum = 0x7f0e002e;

    public static int dauer = 0x7f0e002f;

    public static int delete_cache = 0x7f0e0030;

    public static int die_aufnahme_ist_angehalten = 0x7f0e0031;

    public static int diese_aufnahme_loschen = 0x7f0e0032;

    public static int diese_statistik_loschen = 0x7f0e0033;

    public static int effizienz = 0x7f0e0034;

    public static int eingabe_bestatigen = 0x7f0e0035;

    public static int es_klingelt = 0x7f0e0036;

    public static int event = 0x7f0e0037;

    public static int exceed_limit = 0x7f0e0038;

    public static int feedback = 0x7f0e0039;

    public static int files_speicher = 0x7f0e003a;

    public static int hinweis = 0x7f0e003b;

    public static int hoch = 0x7f0e003c;

    public static int kein_klingelton_ausgewahlt = 0x7f0e003d;

    public static int keine_aufnahme_laufend = 0x7f0e003e;

    public static int keine_aufnahmen_gefunden = 0x7f0e003f;

    public static int klingelton_auswahlen = 0x7f0e0040;

    public static int klingelton_einstellungen = 0x7f0e0041;

    public static int klingelton_lange = 0x7f0e0042;

    public static int klingelton_play_stop = 0x7f0e0043;

    public static int klingelton_set = 0x7f0e0044;

    public static int klingelton_wird_eingestellt_in = 0x7f0e0045;

    public static int loschen_button_records = 0x7f0e0046;

    public static int loschen_button_stats = 0x7f0e0047;

    public static int loschen_info = 0x7f0e0048;

    public static int maintenance = 0x7f0e0049;

    public static int micro_amp = 0x7f0e004a;

    public static int mitte = 0x7f0e004b;

    public static int nachtmodus_aktivieren = 0x7f0e004c;

    public static int none_set = 0x7f0e004d;

    public static int none_set_warning = 0x7f0e004e;

    public static int pause = 0x7f0e004f;

    public static int pause_weiter = 0x7f0e0050;

    public static int peak = 0x7f0e0051;

    public static int peak_schwelle = 0x7f0e0052;

    public static int peaks = 0x7f0e0053;

    public static int puls = 0x7f0e0054;

    public static int qaverage_post_alarm = 0x7f0e0055;

    public static int qaverage_pre_alarm = 0x7f0e0056;

    public static int qlange = 0x7f0e0057;

    public static int qschwelle = 0x7f0e0058;

    public static int qtotal = 0x7f0e0059;

    public static int realtime_statistik_anzeigen = 0x7f0e005a;

    public static int record = 0x7f0e005b;

    public static int record_limit_reached = 0x7f0e005c;

    public static int records = 0x7f0e005d;

    public static int schnell_einstellungen = 0x7f0e005e;

    public static int schwelle = 0x7f0e005f;

    public static int settings = 0x7f0e0061;

    public static int starten = 0x7f0e0062;

    public static int stats = 0x7f0e0063;

    public static int stats_switch_text_graf = 0x7f0e0064;

    public static int stop = 0x7f0e0066;

    public static int stoppen_nach_min = 0x7f0e0067;

    public static int tief = 0x7f0e0068;

    public static int total = 0x7f0e0069;

    public static int typ = 0x7f0e006a;

    public static int verlauf = 0x7f0e006b;

    public static int wecker = 0x7f0e006c;

    public static int wecker_alarm_auslosen_einstellungen = 0x7f0e006d;

    public static int wecker_ein_aus = 0x7f0e006e;

    public static int wecker_pro_stunde = 0x7f0e006f;

    public static int wecker_set = 0x7f0e0070;

    public static int weiter = 0x7f0e0071;

    public static int welcome = 0x7f0e0072;

    public static int welcome2 = 0x7f0e0073;

    public static int willst_du_alle_audio_files = 0x7f0e0074;

    public static int willst_du_alle_statistiken = 0x7f0e0075;

    private string() {}
  }

  public static final class style {
    public static int AppButtonStyle = 0x7f0f0005;

    public static int AppEditTextStyle = 0x7f0f0006;

    public static int AppTextViewStyle = 0x7f0f0007;

    public static int AppTheme = 0x7f0f0008;

    public static int EditText_Number_Basic = 0x7f0f00a5;

    public static int EditText_Number_Flex = 0x7f0f00a6;

    public static int LL_HOR_Basic = 0x7f0f00a7;

    public static int MyActionMenuText = 0x7f0f00a8;

    public static int MyPopupMenuStyle = 0x7f0f00a9;

    public static int MyToolbarStyle = 0x7f0f00aa;

    public static int MyToolbarTitle = 0x7f0f00ab;

    public static int PopupMenu = 0x7f0f00b6;

    public static int PopupMenu_Transparent = 0x7f0f00b7;

    public static int Seekbar_Flex = 0x7f0f00c9;

    public static int TextView_Basic = 0x7f0f0102;

    public static int TextView_Flex = 0x7f0f0103;

    public static int Theme_dormivox = 0x7f0f011a;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f110000;

    public static int data_extraction_rules = 0x7f110001;

    private xml() {}
  }
}
