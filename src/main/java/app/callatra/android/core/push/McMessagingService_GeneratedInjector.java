/*
 * Declares the hook that injects fields into an McMessagingService instance.
 */
package app.callatra.android.core.push;

public interface McMessagingService_GeneratedInjector {
  void injectMcMessagingService(McMessagingService mcMessagingService);
}
