/*
 * Activity-component Hilt entry point; its single method hands a MessageDetailActivity to the
 * graph for field injection.
 */
package message;

import com.lorrolia.app.ui.message.MessageDetailActivity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@GeneratedEntryPoint
public interface MessageDetailInjector {
  void injectMessageDetailActivity(MessageDetailActivity activity);
}
