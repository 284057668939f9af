/*
 * Gives the app its own checked exception type and static helpers that show any throwable as a
 * long Toast. Every showToast overload ends in the StringProducer version, which uses the
 * throwable's own message when it has one and the producer's text otherwise.
 */
package com.ixvibex.digadeshud.connection;

import android.content.Context;
import android.widget.Toast;

import io.reactivex.rxjava3.exceptions.OnErrorNotImplementedException;

public class HUDException extends Exception {
    public interface StringProducer {
        String get(Throwable throwable);
    }

    public static void showToast(Context context, Throwable throwable) {
        showToast(context, throwable, e -> e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
    }

    public static void showToast(Context context, Throwable throwable, int stringID) {
        showToast(context, throwable, e -> context.getString(stringID));
    }

    public static void showToast(Context context, Throwable throwable, StringProducer stringProducer) {
        // RxJava wraps errors that have no handler in OnErrorNotImplementedException, so the
        // cause's message is shown instead.
        if (throwable instanceof OnErrorNotImplementedException && throwable.getCause() != null) {
            throwable = throwable.getCause();
        }
        // The producer is called only when the message is null, so the default overload
        // effectively shows the simple class name.
        if (throwable.getMessage() != null) {
            Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, stringProducer.get(throwable), Toast.LENGTH_LONG).show();
        }
    }

    public HUDException() {
        super();
    }

    public HUDException(String message) {
        super(message);
    }

    public HUDException(String message, Throwable cause) {
        super(message, cause);
    }

    public HUDException(Throwable cause) {
        super(cause);
    }
}
