package app.callatra.android;

/**
 * Field injection entry point for McApp; the component's implementation is empty because McApp
 * has no injected fields.
 */
public interface McApp_GeneratedInjector {
  void injectMcApp(McApp mcApp);
}
