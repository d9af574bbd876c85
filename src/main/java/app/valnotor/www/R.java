package app.valnotor.www;

public final class R {

  private R() {}

  public static final class color {
    public static int brand_accent=0x7f050021;
    public static int brand_background=0x7f050022;
    public static int brand_background_dark=0x7f050023;
    public static int notification_accent=0x7f0502fb;

    private color() {}
  }

  public static final class drawable {
    public static int ic_notification=0x7f0700ac;
    public static int splash_background=0x7f0700fa;
    public static int splash_background_dark=0x7f0700fb;
    public static int splash_no_icon=0x7f0700fc;
    public static int splash_wordmark=0x7f0700fd;

    private drawable() {}
  }

  public static final class id {
    public static int offline=0x7f080124;
    public static int offlineRetry=0x7f080125;
    public static int root=0x7f080151;
    public static int splash=0x7f080178;
    public static int splashBg=0x7f080179;
    public static int splashFill=0x7f08017a;
    public static int splashGhost=0x7f08017b;
    public static int splashLine=0x7f08017c;
    public static int splashTagline=0x7f08017d;
    public static int splashWrap=0x7f08017e;
    public static int swipeRefresh=0x7f080192;
    public static int viewer=0x7f0801ce;
    public static int viewerClose=0x7f0801cf;
    public static int viewerHolder=0x7f0801d0;
    public static int viewerProgress=0x7f0801d1;
    public static int viewerTitle=0x7f0801d2;
    public static int webView=0x7f0801d5;

    private id() {}
  }

  public static final class layout {
    public static int activity_main=0x7f0b001c;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher=0x7f0d0000;
    public static int ic_launcher_background=0x7f0d0001;
    public static int ic_launcher_foreground=0x7f0d0002;
    public static int ic_launcher_monochrome=0x7f0d0003;
    public static int ic_launcher_round=0x7f0d0004;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name=0x7f10001e;
    public static int default_web_client_id=0x7f100043;
    public static int download_started=0x7f100044;
    public static int download_unsupported=0x7f100045;
    public static int fill_ask_body=0x7f10004c;
    public static int fill_ask_no=0x7f10004d;
    public static int fill_ask_title=0x7f10004e;
    public static int fill_ask_yes=0x7f10004f;
    public static int gcm_defaultSenderId=0x7f100050;
    public static int google_api_key=0x7f100051;
    public static int google_app_id=0x7f100052;
    public static int google_crash_reporting_api_key=0x7f100053;
    public static int google_notice=0x7f100054;
    public static int google_storage_bucket=0x7f100055;
    public static int notification_channel_id=0x7f1000bd;
    public static int notification_channel_name=0x7f1000be;
    public static int offline_body=0x7f1000bf;
    public static int offline_retry=0x7f1000c0;
    public static int offline_title=0x7f1000c1;
    public static int page_crashed=0x7f1000c2;
    public static int project_id=0x7f1000c8;
    public static int site_url=0x7f1000cf;
    public static int splash_tagline=0x7f1000d0;
    public static int viewer_close=0x7f1000d2;

    private string() {}
  }

  public static final class style {
    public static int Theme_Valnotor=0x7f110275;

    private style() {}
  }
}
