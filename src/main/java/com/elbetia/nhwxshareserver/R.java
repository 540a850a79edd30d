package com.elbetia.nhwxshareserver;

public final class R {
  public static final class drawable {
    public static final int end_01 = 0x7f060000;
    public static final int end_02 = 0x7f060001;
    public static final int end_03 = 0x7f060002;
    public static final int end_04 = 0x7f060003;
    public static final int end_05 = 0x7f060004;
    public static final int ic_close = 0x7f060005;
    public static final int start = 0x7f060020;
    public static final int start_01 = 0x7f060021;
    public static final int start_02 = 0x7f060022;
    public static final int stop = 0x7f060023;
  }
  public static final class id {
    public static final int setting = 0x7f07002e;
    public static final int setting1 = 0x7f07002f;
    public static final int text = 0x7f070033;
  }
  public static final class layout {
    public static final int float_view = 0x7f090004;
  }
  public static final class string {
    public static final int app_name = 0x7f0a0000;
    public static final int wx_share_dialog_message = 0x7f0a0015;
    public static final int wx_share_dialog_negative_button_text = 0x7f0a0016;
    public static final int wx_share_dialog_positive_button_text = 0x7f0a0017;
    public static final int wx_share_dialog_title = 0x7f0a0018;
    public static final int wx_share_multi_image_service_helper = 0x7f0a0019;
    public static final int wx_share_multi_image_service_label = 0x7f0a001a;
  }
  public static final class xml {
    public static final int provider_paths = 0x7f0d0000;
    public static final int wx_share_accessibility_service_config = 0x7f0d0001;
  }
}
