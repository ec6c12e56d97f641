package app.callatra.android;

public final class R {
  private R() {
  }

  public static final class color {
    public static int mc_ink = 2131099729;

    public static int mc_mustard = 2131099730;

    public static int mc_paper = 2131099731;

    private color() {
    }
  }

  public static final class drawable {
    public static int ic_launcher_foreground = 2131230841;

    private drawable() {
    }
  }

  public static final class font {
    public static int anton_regular = 2131296256;

    private font() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 2131623936;

    public static int ic_launcher_round = 2131623937;

    private mipmap() {
    }
  }

  public static final class string {
    public static int app_name = 2131755040;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_CallaTra = 2131820822;

    public static int Theme_CallaTra_Starting = 2131820823;

    public static int Theme_CallaTra_Translucent = 2131820824;

    private style() {
    }
  }

  public static final class xml {
    public static int data_extraction_rules = 2131951616;

    public static int file_paths = 2131951617;

    public static int network_security_config = 2131951619;

    public static int shortcuts = 2131951620;

    private xml() {
    }
  }
}
