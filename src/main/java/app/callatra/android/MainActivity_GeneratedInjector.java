package app.callatra.android;

/**
 * Field injection entry point for MainActivity, which Android creates itself instead of through a
 * constructor.
 */
public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
