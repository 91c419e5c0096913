/*
 * Adapts one Kotlin function to both the success and failure listener interfaces of the Play
 * services task API. The function receives the task result on success or the exception on failure,
 * so a single listener class serves both sides of a task.
 */
package app.store;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import kotlin.jvm.functions.Function1;

// 非同期処理コールバック
@SuppressWarnings({"rawtypes", "unchecked"})
public final class FunctionCallbackListener
    implements
    OnSuccessListener<Object>,
    OnFailureListener {

  /**
   * コールバック
   */
  public final Function1 callback;

  /**
   * コンストラクタ
   *
   * @param callback コールバック
   */
  public FunctionCallbackListener(final Function1 callback) {
    this.callback = callback;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onSuccess(final Object result) {
    callback.invoke(result);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onFailure(@NonNull final Exception exception) {
    callback.invoke(exception);
  }
}
