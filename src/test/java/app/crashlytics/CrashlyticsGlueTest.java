/*
 * Checks two small adapters: a breadcrumb handler that passes its message into the log list of a
 * CrashlyticsCore, and a TaskContinuation that copies a finished task's result or exception into
 * its TaskCompletionSource.
 */
package app.crashlytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashlyticsGlueTest {

    @Test
    public void breadcrumbsAreLoggedAndFinishedTasksCompleteTheSource() {
        CrashlyticsCore core = new CrashlyticsCore();
        new CrashlyticsBreadcrumbHandler(core).handleBreadcrumb("opened store list");
        assertEquals("opened store list", core.logs.get(0));

        TaskCompletionSource<Object> first = new TaskCompletionSource<>();
        // With 0 as the first argument, the successful task's result "report" must reach the
        // source unchanged.
        new TaskContinuation(0, first).then(Tasks.forResult("report"));
        assertEquals("report", first.getTask().getResult());

        IOException failure = new IOException("upload");
        TaskCompletionSource<Object> second = new TaskCompletionSource<>();
        new TaskContinuation(2, second).then(Tasks.forException(failure));
        // assertSame demands the very exception object on the source, not a wrapper around it.
        assertSame(failure, second.getTask().getException());
    }
}
